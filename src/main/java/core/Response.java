/*
 * Builds reply records for commands and turns them into JSON. toJSon fills a ResponesStream from
 * the held command, success flag and value text through the Command overload of create. It then
 * serializes the record with Utility.objectToJson. The static create overloads differ only in
 * where the id, category, code and command text come from.
 */
package core;

import com.talmedor.k2_corekit.utility.ILifeCore;
import com.talmedor.k2_corekit.utility.Utility;

public class Response implements ILifeCore {

	protected PlugIn vPlugIn = null;
	protected Command vCommad = null;
	protected boolean vIsScuccess = false;
	protected String vValues = "";

	public Response(Command _command, PlugIn _plugin) {
		vCommad = _command;
		vPlugIn = _plugin;
	}

	public boolean update(PlugIn _plugin) {
		// Does no work and always returns false.
		return false;
	}

	public String toJSon() {
		// The error flag is always false on this path.
		return classToJson(create(vCommad, vIsScuccess, false, vValues));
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
	}

	@Override
	protected void finalize() throws Throwable {
		Utility.debugLog(getClass().getName(), "finalize");
		super.finalize();
	}

	// // 共通　定義
	public static String classToJson(ResponesStream _value) {
		return Utility.objectToJson(_value);
	}

	public static ResponesStream create(
			Integer _commandid,
			Integer _category,
			Integer _code,
			String _commandValue,
			boolean _isScuccess,
			boolean _isError,
			String _values) {
		Utility.debugLog("ResponesStream", "create 1");

		// Copies every field as given, with no defaults or checks.
		ResponesStream kResponesStream = new ResponesStream();

		kResponesStream.vCommandID = _commandid;
		kResponesStream.vCategory = _category;
		kResponesStream.vCode = _code;
		kResponesStream.vCommandStream = _commandValue;
		kResponesStream.vIsSuccess = _isScuccess;
		kResponesStream.vIsError = _isError;
		kResponesStream.vValue = _values;

		return kResponesStream;
	}

	public static ResponesStream create(
			Command _command,
			boolean _isScuccess,
			boolean _isError,
			String _values) {
		Utility.debugLog("ResponesStream", "create 2");

		ResponesStream kResponesStream = new ResponesStream();

		// Category and code come from the command's stream, and the stream itself is stored as
		// JSON text; _command and its vCommandStream must be non-null.
		kResponesStream.vCommandID = _command.vCommandID;
		kResponesStream.vCategory = _command.vCommandStream.vCategory;
		kResponesStream.vCode = _command.vCommandStream.vCode;
		kResponesStream.vCommandStream = Utility.objectToJson(_command.vCommandStream);
		kResponesStream.vIsSuccess = _isScuccess;
		kResponesStream.vIsError = _isError;
		kResponesStream.vValue = _values;

		return kResponesStream;
	}
	
	public static ResponesStream create(
			Integer _commandid,
			boolean _isScuccess,
			boolean _isError,
			Exception _e) {
		Utility.debugLog("ResponesStream", "create 3");

		ResponesStream kResponesStream = new ResponesStream();

		// Used when no command is at hand: category and code become 0 and the command text empty.
		// The value is _e.toString(), so _e must not be null.
		kResponesStream.vCommandID = _commandid;
		kResponesStream.vCategory = 0;
		kResponesStream.vCode = 0;
		kResponesStream.vCommandStream = "";
		kResponesStream.vIsSuccess = _isScuccess;
		kResponesStream.vIsError = _isError;
		kResponesStream.vValue = _e.toString();

		return kResponesStream;
	}

    public static ResponesStream create(
            Integer _commandid,
            boolean _isScuccess,
            boolean _isError,
            String _value) {
        Utility.debugLog("ResponesStream", "create 3");

        ResponesStream kResponesStream = new ResponesStream();

        // Sets the same zeroed fields as the Exception overload but takes the value text directly;
        // a bare null as the last argument matches both overloads and does not compile without a
        // cast.
        kResponesStream.vCommandID = _commandid;
        kResponesStream.vCategory = 0;
        kResponesStream.vCode = 0;
        kResponesStream.vCommandStream = "";
        kResponesStream.vIsSuccess = _isScuccess;
        kResponesStream.vIsError = _isError;
        kResponesStream.vValue = _value;

        return kResponesStream;
    }
}
