/*
 * Base for each request handler that a plugin builds from a CommandStream. It keeps the command
 * id, the originating stream, the owning plugin and the outcome fields that valueToJSon serializes
 * into a Response. The lifecycle and connection hooks only log, except onConenct, which runs
 * onParser so subclasses can read their stream then. The static parser and create helpers produce
 * the CommandStream objects that Consent queues.
 */
package core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talmedor.k2_corekit.utility.ILifeCore;
import com.talmedor.k2_corekit.utility.Utility;

public class Command implements IAppDelegate, ILifeCore {

	/**
	 * The field initializers below run before this body, so the constructor's values replace their
	 * defaults.
	 */
	public Command(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) {

		vCommandID = _commandID;
		vCommandStream = _commandStreamm;
		vPlugin = _plugin;
	}

	protected Integer vCommandID = 0;
	protected CommandStream vCommandStream = null;
	protected PlugIn vPlugin = null;
	/**
	 * Outcome fields copied into the Response by valueToJSon; vValues starts empty, not null.
	 */
	protected boolean vIsScuccess = false;
	protected boolean vIsError = false;
	protected String vValues = "";

	public void onParser() {
		Utility.debugLog(this.getClass().getName(), "onParser");
	};

	/**
	 * Builds a Response from this command, the two flags and vValues, then returns it as JSON.
	 */
	public String valueToJSon() {
		Utility.debugLog(this.getClass().getName(), "valueToJSon");
		String kValue = Response.classToJson(Response.create(this, vIsScuccess,
				vIsError, vValues));
		return kValue;

	}

	@Override
	public void onStart(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onStart");

	}

	@Override
	public void onStop(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onStop");

	}

	@Override
	public void onPause(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onPause");

	}

	@Override
	public void onResume(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onResume");

	}

	@Override
	public void onDestroy(Activity _activity) {
		Utility.debugLog(this.getClass().getName(), "onDestroy");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utility.debugLog(this.getClass().getName(), "onCreate");
	}

	@Override
	public void onActivityResult(Activity _activity, int requestCode,
			int resultCode, Intent data) {
		Utility.debugLog(this.getClass().getName(), "onActivityResult");

	}

	public boolean update(PlugIn _plugin) {
		return true;
	}

	public boolean backgroundUpdate(PlugIn _plugin) {
		return true;
	}

	@Override
	public void onCreate() {
		Utility.debugLog(this.getClass().getName(), "onCreate");
	}

	@Override
	public void onConenct() {
		Utility.debugLog(this.getClass().getName(), "onConenct");
		onParser();
	}

	@Override
	public void onDisconect() {
		Utility.debugLog(this.getClass().getName(), "onDisconect");
	}

	@Override
	public void onDispose() {
		Utility.debugLog(this.getClass().getName(), "onDispose");
	}

	@Override
	protected void finalize() throws Throwable {
		Utility.debugLog(this.getClass().getName(), "finalize");
		super.finalize();
	}

	/**
	 * Consent.pushCommand turns a null result into an error response, and it reports any exception
	 * thrown here as an error response too.
	 */
	public static CommandStream parser(String _value) {
		Utility.debugLog("CommandStream", "parser");
		CommandStream kCommandStream = (CommandStream) Utility.jsonToObject(_value,
				CommandStream.class);
		return kCommandStream;
	}

	/**
	 * vCommandID stays at the constructor's 0; Consent.onPushQueue overwrites it with the caller's
	 * id when the stream is queued.
	 */
	public static CommandStream create(Integer _category, Integer _code,
			String _value) {
		Utility.debugLog("CommandStream", "create");
		CommandStream kCommandStream = new CommandStream();
		kCommandStream.vCategory = _category;
		kCommandStream.vCode = _code;
		kCommandStream.vValue = _value;
		return kCommandStream;
	}
}
