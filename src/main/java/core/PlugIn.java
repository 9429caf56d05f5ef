/*
 * Routes app lifecycle events to a list of commands and runs them on a ThreadWrap worker. Commands
 * enter through pushCommand. On each worker pass, onWait parks the worker while all three queues
 * are empty. The main-thread update then runs each command's update, sends queued answers to the
 * Consent, and drops and disposes answered commands, while the worker thread runs each command's
 * backgroundUpdate. A command finishes through pushResponse, which queues its answer and its
 * removal and wakes the worker so the work is not left waiting.
 */
package core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talmedor.k2_corekit.utility.ILifeCore;
import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_corekit.utility.VectorSafe;

public class PlugIn implements IAppDelegate, IThreadUpdate, ICommand, ILifeCore {

	protected Consent vConsent = null;
	/**
	 * Live commands in push order; every lifecycle forward and update pass walks this list by
	 * index.
	 */
	protected VectorSafe<Command> vCommands = new VectorSafe<Command>();
	/**
	 * Commands to be taken out of vCommands and disposed at the end of the next main-thread pass;
	 * isExist keeps each one in at most once.
	 */
	protected VectorSafe<Command> vRemoveCommands = new VectorSafe<Command>();
	/**
	 * Commands whose answers wait to be sent to the Consent; cleared after each main-thread pass.
	 */
	protected VectorSafe<Command> vRespones = new VectorSafe<Command>();
	protected ThreadWrap vThreadWrap = null;

	public PlugIn(Consent _consent) {
		vConsent = _consent;
		vThreadWrap = new ThreadWrap(vConsent.vActivity, this);
		// The worker starts here, so it can call back into this object before a subclass
		// constructor has finished.
		vThreadWrap.onStart();
	}

	public Consent getConsent() {
		return vConsent;
	}

	public Activity getActivity() {
		return vConsent.vActivity;
	}

	// // IAppDelegate 側 定義
	@Override
	public void onStart(Activity _activity) {
		// Each lifecycle method below logs and forwards the event to every non-null command in
		// vCommands, in list order.
		Utility.debugLog(getClass().getName(), "onStart");

		for (int i = 0; i < vCommands.count(); i++) {
			Command kCommand = vCommands.get(i);
			if (kCommand != null) {
				kCommand.onStart(_activity);
			}
		}
	}

	@Override
	public void onStop(Activity _activity) {
		Utility.debugLog(getClass().getName(), "onStop");

		for (int i = 0; i < vCommands.count(); i++) {
			Command kCommand = vCommands.get(i);
			if (kCommand != null) {
				kCommand.onStop(_activity);
			}
		}
	}

	@Override
	public void onPause(Activity _activity) {
		Utility.debugLog(getClass().getName(), "onPause");

		for (int i = 0; i < vCommands.count(); i++) {
			Command kCommand = vCommands.get(i);
			if (kCommand != null) {
				kCommand.onPause(_activity);
			}
		}
	}

	@Override
	public void onResume(Activity _activity) {
		Utility.debugLog(getClass().getName(), "onResume");

		for (int i = 0; i < vCommands.count(); i++) {
			Command kCommand = vCommands.get(i);
			if (kCommand != null) {
				kCommand.onResume(_activity);
			}
		}
	}

	@Override
	public void onDestroy(Activity _activity) {
		Utility.debugLog(getClass().getName(), "onDestroy");

		for (int i = 0; i < vCommands.count(); i++) {
			Command kCommand = vCommands.get(i);
			if (kCommand != null) {
				kCommand.onDestroy(_activity);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utility.debugLog(getClass().getName(), "onCreate");

		for (int i = 0; i < vCommands.count(); i++) {
			Command kCommand = vCommands.get(i);
			if (kCommand != null) {
				kCommand.onCreate(savedInstanceState);
			}
		}
	}

	@Override
	public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data) {
		Utility.debugLog(getClass().getName(), "onActivityResult");

		for (int i = 0; i < vCommands.count(); i++) {
			Command kCommand = vCommands.get(i);
			if (kCommand != null) {
				kCommand.onActivityResult(_activity, requestCode, resultCode, data);
			}
		}
	}

	// // Command 側 定義
	@Override
	public void pushCommand(Command _command) {
		if (_command != null) {
			// The value push returns gets onConenct, so a command is told it is connected right
			// after it is queued.
			vCommands.push(_command).onConenct();
			// 待機中のスレッドを起こす
			if (vThreadWrap.isWait()
					&& (vCommands.count() != 0
							|| vRemoveCommands.count() != 0
							|| vRespones.count() != 0)) {
				vThreadWrap.onNotify();
			}
		}
	}

	@Override
	public void updateCommand() {
		for (int i = 0; i < vCommands.count(); i++) {
			Command kCommand = vCommands.get(i);
			if (kCommand != null) {
				kCommand.update(this);
			}
		}
	}

	@Override
	public void backgrounUpdateCommand() {
		for (int i = 0; i < vCommands.count(); i++) {
			Command kCommand = vCommands.get(i);
			if (kCommand != null) {
				kCommand.backgroundUpdate(this);
			}
		}
	}

	public void pushResponse(Command _value) {
		Utility.debugLog(getClass().getName(), "pushResponse");

		// The isExist check stops a command from being answered twice; a repeat call does nothing.
		if (vRespones.isExist(_value) == false) {
			vRespones.push(_value);
			// Queuing the removal here lets one main-thread pass send the answer first and dispose
			// the command after, since updateResponse runs before updateRemoveCommand.
			pushRemoveCommand(_value);
			// 待機中のスレッドを起こす; an answer that comes after onDispose has no worker to wake.
			ThreadWrap kThreadWrap = vThreadWrap;
			if (kThreadWrap != null && kThreadWrap.isWait()
					&& (vCommands.count() != 0
							|| vRemoveCommands.count() != 0
							|| vRespones.count() != 0)) {
				kThreadWrap.onNotify();
			}
		}
	}

	public void updateResponse() {
		for (int i = 0; i < vRespones.count(); i++) {
			Command kResponse = vRespones.get(i);
			if (kResponse != null) {
				// Each answer goes out with the command's id and its valueToJSon text, read before
				// the command is disposed later in the same pass.
				vConsent.pushResponse(kResponse.vCommandID, kResponse.valueToJSon());
			}
		}

		vRespones.allRemove();
	}

	// // ThreadUpdateDelegate　側 定義
	@Override
	public void onSubThreadUpdate() {
		backgrounUpdateCommand();
	}

	@Override
	public void onMainThreadUpdate() {
		// Order matters: commands update first, then answers go out, then answered commands are
		// removed and disposed, so an answer is sent before its command's onDispose.
		updateCommand();
		updateResponse();
		updateRemoveCommand();
	}

	@Override
	public void onWait() {
		// Runs on the worker thread from ThreadWrap.run, where isWait reads false; it parks the
		// worker only when all three queues are empty.
		if (vThreadWrap.isWait() == false
				&& vCommands.count() == 0
				&& vRemoveCommands.count() == 0
				&& vRespones.count() == 0) {
			vThreadWrap.onWait();
		}
	}

	public void pushRemoveCommand(Command _command) {
		if (vRemoveCommands.isExist(_command) == false) {
			vRemoveCommands.push(_command);
			// 待機中のスレッドを起こす; after onDispose there is none.
			ThreadWrap kThreadWrap = vThreadWrap;
			// Unlike pushCommand this does not check isWait; onNotify itself skips the notify
			// while the worker is running.
			if (kThreadWrap != null && (vCommands.count() != 0
					|| vRemoveCommands.count() != 0
					|| vRespones.count() != 0)) {
				kThreadWrap.onNotify();
			}
		}
	}

	public void updateRemoveCommand() {
		for (int i = 0; i < vRemoveCommands.count(); i++) {
			Command kCommand = vRemoveCommands.get(i);
			if (kCommand != null) {
				// Taken out of vCommands first so no later update or lifecycle pass reaches a
				// disposed command.
				removeCommand(kCommand);
				kCommand.onDispose();
			}
		}

		vRemoveCommands.allRemove();
	}

	public void removeCommand(Command _value) {
		if (vCommands.isExist(_value)) {
			vCommands.remove(_value);
		}
	}

	public Command onParser(Integer _comandid, CommandStream _commandStream) {
		Utility.debugLog(getClass().getName(), "onParser");

		return null;
	}

	// // ILifeCore 側 定義
	@Override
	public void onCreate() {
		Utility.debugLog(getClass().getName(), "onCreate");
	}

	@Override
	public void onConenct() {
		Utility.debugLog(getClass().getName(), "onConenct");
	}

	@Override
	public void onDisconect() {
		Utility.debugLog(getClass().getName(), "onDisconect");
	}

	@Override
	public void onDispose() {
		Utility.debugLog(getClass().getName(), "onDispose");

		// Disposes every command held in any of the three lists and clears them, then stops the
		// worker; onCancel wakes a parked worker so its loop sees the stop flag.
		if (vCommands != null) {
			for (int i = 0; i < vCommands.count(); i++) {
				vCommands.get(i).onDispose();
			}
		}
		if (vRespones != null) {
			for (int i = 0; i < vRespones.count(); i++) {
				vRespones.get(i).onDispose();
			}
		}
		if (vRemoveCommands != null) {
			for (int i = 0; i < vRemoveCommands.count(); i++) {
				vRemoveCommands.get(i).onDispose();
			}
		}

		vCommands.allRemove();
		vRespones.allRemove();
		vRemoveCommands.allRemove();
		
		if(vThreadWrap != null)
		{
			vThreadWrap.onCancel();
		}
		vThreadWrap = null;
	}

	@Override
	protected void finalize() throws Throwable {
		Utility.debugLog(getClass().getName(), "finalize");
		super.finalize();
	}
}
