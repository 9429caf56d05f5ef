/*
 * Central dispatcher that queues requests and runs them one at a time through plugins. A JSON
 * request enters pushCommand, is parsed, stamped with the caller's id and appended to
 * vCommandQueue. On each onMainThreadUpdate, onUpdateQueue starts the head stream only when
 * vRunCommands is empty: it records the stream as running and hands the command built by the
 * matching plugin to that plugin. pushResponse removes the id from both lists, which frees the
 * slot for the next stream. The worker thread waits when both lists are empty and is woken
 * whenever a push leaves work pending. Activity callbacks are passed on to each registered plugin.
 */
package core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talmedor.k2_corekit.utility.Define;
import com.talmedor.k2_corekit.utility.ILifeCore;
import com.talmedor.k2_corekit.utility.MapSafe;
import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_corekit.utility.VectorSafe;

import java.util.Map;

public class Consent implements IAppDelegate, ILifeCore, IThreadUpdate {

	public Consent(Activity _activity) {
		if (Define.gDebug) {

		}
		vActivity = _activity;
		// The wrapper gets this object as its IThreadUpdate, so its updates arrive in
		// onMainThreadUpdate and onWait below.
		vThreadWrap = new ThreadWrap(vActivity, this);
		vThreadWrap.onStart();
	}

	protected Activity vActivity = null;
	/**
	 * Plugins keyed by category; a stream reaches the plugin whose key equals its vCategory.
	 */
	protected MapSafe<Integer, PlugIn> vPlugIns = new MapSafe<Integer, PlugIn>();
	protected ThreadWrap vThreadWrap = null;
	/**
	 * Streams waiting to start, in arrival order, and the stream being dispatched; vRunCommands
	 * holds at most one entry when it is fed only by onUpdateQueue.
	 */
	protected VectorSafe<CommandStream> vCommandQueue = new VectorSafe<CommandStream>();
	protected VectorSafe<CommandStream> vRunCommands = new VectorSafe<CommandStream>();

	public Activity getActivity() {
		return vActivity;
	}

	public void pushPlugIn(Integer _key, PlugIn _plugin) {

		// A second plugin under an existing key is dropped without being connected, so the first
		// registration wins.
		if (vPlugIns.isExist(_key) == false) {
			vPlugIns.push(_key, _plugin).onConenct();
		}
	}

	public void pushCommand(Integer _comandid, String _value) {
		Utility.debugLog(this.getClass().getName(), "pushCommand");
		try {
			// A null parse result gets an error response, and so does any exception, with the
			// exception attached; in both cases nothing is queued.
			CommandStream kCommandStream = Command.parser(_value);
			if (kCommandStream == null) {

				pushResponse(_comandid, Response.classToJson(Response.create(
						_comandid, false, true, "CommandStream Value null")));
				return;
			}
			onPushQueue(_comandid, kCommandStream);
		} catch (Exception e) {

			Utility.debugLog(this.getClass().getName(), e.toString());
			pushResponse(_comandid,
					Response.classToJson(Response.create(_comandid, false,
							true, e)));

		} finally {

			// Wakes a waiting worker when either list holds work; this runs even after an error,
			// when onPushQueue was never reached.
			if (vThreadWrap.isWait()) {
				if (vCommandQueue.count() != 0 || vRunCommands.count() != 0) {
					vThreadWrap.onNotify();
				}
			}
		}

	}

	public void pushCommand(CommandStream _commandStream) {
		if (_commandStream == null) {
			return;
		}
		try {

			Utility.debugLog(this.getClass().getName(), "pushCommand CommandStream");
			// The stream is recorded as running before dispatch. Each failure path below calls
			// pushResponse, which removes it again, so a failed dispatch does not block the queue.
			vRunCommands.push(_commandStream);
			PlugIn kPlugIn = vPlugIns.get(_commandStream.vCategory);
			if (kPlugIn == null) {
				pushResponse(
						_commandStream.vCommandID,
						Response.classToJson(Response.create(
								_commandStream.vCommandID, false, true,
								"Plugin Value null")));
				return;
			}

			Command kCommand = kPlugIn.onParser(_commandStream.vCommandID, _commandStream);
			if (kCommand == null) {
				pushResponse(
						_commandStream.vCommandID,
						Response.classToJson(Response.create(
								_commandStream.vCommandID, false, true,
								"Command Value null")));
				return;
			}

			kPlugIn.pushCommand(kCommand);

		} catch (Exception e) {
			Utility.debugLog(this.getClass().getName(), e.toString());
			pushResponse(
					_commandStream.vCommandID,
					Response.classToJson(Response.create(
							_commandStream.vCommandID, false, true, e)));

		}
	}

	/**
	 * Subclasses deliver _value; the base only clears the id from both lists. Example: with queued
	 * ids [7, 9] and running [5], pushResponse(5) empties vRunCommands, and the next onUpdateQueue
	 * starts 7.
	 */
	public void pushResponse(Integer _commandid, String _value) {
		Utility.debugLog(this.getClass().getName(), "pushResponse");
		onRemoveQueue(_commandid);
	}

	@Override
	public void onStart(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onStart");
		
		for (Map.Entry<Integer, PlugIn> elem : vPlugIns.iterator()) {
			elem.getValue().onStart(_activity);
		}
	}

	@Override
	public void onStop(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onStop");
		
		for (Map.Entry<Integer, PlugIn> elem : vPlugIns.iterator()) {
			elem.getValue().onStop(_activity);
		}
	}

	@Override
	public void onPause(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onPause");
		for (Map.Entry<Integer, PlugIn> elem : vPlugIns.iterator()) {
			elem.getValue().onPause(_activity);
		}
	}

	@Override
	public void onResume(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onResume");
		for (Map.Entry<Integer, PlugIn> elem : vPlugIns.iterator()) {
			elem.getValue().onResume(_activity);
		}
	}

	@Override
	public void onDestroy(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onDestroy");
		for (Map.Entry<Integer, PlugIn> elem : vPlugIns.iterator()) {
			elem.getValue().onDestroy(_activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utility.debugLog(this.getClass().getName(), "onCreate");
		for (Map.Entry<Integer, PlugIn> elem : vPlugIns.iterator()) {
			elem.getValue().onCreate(savedInstanceState);
		}

	}

	@Override
	public void onActivityResult(Activity _activity, int requestCode,
			int resultCode, Intent data) {
		Utility.debugLog(this.getClass().getName(), "onActivityResult");
		for (Map.Entry<Integer, PlugIn> elem : vPlugIns.iterator()) {
			elem.getValue().onActivityResult(_activity, requestCode,
					resultCode, data);
		}

	}

	@Override
	public void onCreate() {
		Utility.debugLog(this.getClass().getName(), "onCreate");
	}

	@Override
	public void onConenct() {
		Utility.debugLog(this.getClass().getName(), "onConenct");
	}

	@Override
	public void onDisconect() {
		Utility.debugLog(this.getClass().getName(), "onDisconect");
	}

	@Override
	public void onDispose() {
		Utility.debugLog(this.getClass().getName(), "onDispose");
		// Plugins are disposed before the map and both lists are cleared and the worker is
		// cancelled.
		for (Map.Entry<Integer, PlugIn> elem : vPlugIns.iterator()) {
			elem.getValue().onDispose();
		}

		vPlugIns.allRemove();
		vRunCommands.allRemove();
		vCommandQueue.allRemove();
		vThreadWrap.onCancel();
		if (vThreadWrap != null) {
			vThreadWrap.onCancel();
		}
		vThreadWrap = null;
	}

	@Override
	protected void finalize() throws Throwable {
		Utility.debugLog(this.getClass().getName(), "finalize");
		super.finalize();
	}

	@Override
	public void onSubThreadUpdate() {

	}

	@Override
	public void onMainThreadUpdate() {
		onUpdateQueue();
	}

	@Override
	public void onWait() {
		if (vThreadWrap.isWait() == false) {
			// The wrapper's onWait is called only when no stream is queued or running.
			if (vCommandQueue.count() == 0 && vRunCommands.count() == 0) {
				vThreadWrap.onWait();
			}
		}
	}

	/**
	 * Ids are compared by value.
	 */
	protected boolean isExistRunningCommandStream(CommandStream _commandStream) {
		// Searches vRunCommands, unlike isExistCommandStream, which searches the waiting queue.
		boolean kresult = false;
		if (_commandStream == null) {
			return kresult;
		}

		for (int i = 0; i < vRunCommands.count(); ++i) {
			CommandStream kCommand = vRunCommands.get(i);
			if (kCommand != null
					&& kCommand.vCommandID.equals(_commandStream.vCommandID)) {
				kresult = true;
				break;
			}

		}
		return kresult;
	}

	protected boolean isExistRunningCommandStream() {
		boolean kresult = false;

		if (vRunCommands.count() != 0) {
			kresult = true;
		}
		return kresult;
	}

	protected boolean isExistCommandStream(CommandStream _commandStream) {
		boolean kresult = false;
		if (_commandStream == null) {
			return kresult;
		}

		for (int i = 0; i < vCommandQueue.count(); ++i) {
			CommandStream kCommand = vCommandQueue.get(i);
			if (kCommand != null
					&& kCommand.vCommandID.equals(_commandStream.vCommandID)) {
				kresult = true;
				break;
			}

		}
		return kresult;
	}

	/**
	 * The caller's id replaces the stream's own; a stream whose id is already queued is dropped.
	 */
	protected void onPushQueue(Integer _commandID, CommandStream _commandStream) {
		Utility.debugLog(this.getClass().getName(), "onPushQueue");
		if (_commandStream != null) {
			_commandStream.vCommandID = _commandID;
			if (isExistCommandStream(_commandStream) == false) {
				vCommandQueue.push(_commandStream);
				// Notifies here as well, so a worker that is waiting on an empty queue starts on
				// this stream.
				if (vThreadWrap.isWait()) {
					if (vCommandQueue.count() != 0 || vRunCommands.count() != 0) {
						vThreadWrap.onNotify();
					}
				}

			}
		}

	}

	protected void onUpdateQueue() {
		// One stream at a time: nothing new starts while vRunCommands holds an entry, and a null
		// head is treated as an empty queue.
		if (!isExistRunningCommandStream()) {

			CommandStream kCommand = vCommandQueue.get(0);
			if (kCommand != null) {
				// Removed from the waiting queue before dispatch, so the running record added by
				// pushCommand becomes its only remaining entry.
				vCommandQueue.remove(0);
				pushCommand(kCommand);
			}
		}
	}

	protected void onRemoveQueue(Integer _commandID) {
		int kCommandID = _commandID;
		for (int i = 0; i < vCommandQueue.count(); ++i) {
			CommandStream kCommand = vCommandQueue.get(i);
			if (kCommand == null)
				continue;
			// vCommandID unboxes here, so ids are compared by value. Only the first match in each
			// list is removed, and the loop stops before index shifts matter.
			if (kCommand.vCommandID == kCommandID) {
				vCommandQueue.remove(i);
				break;
			}

		}

		for (int i = 0; i < vRunCommands.count(); ++i) {
			CommandStream kCommand = vRunCommands.get(i);
			if (kCommand == null)
				continue;
			if (kCommand.vCommandID == kCommandID) {
				vRunCommands.remove(i);
				break;
			}

		}
	}
}
