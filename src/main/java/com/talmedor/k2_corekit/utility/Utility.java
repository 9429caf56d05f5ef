package com.talmedor.k2_corekit.utility;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.Strictness;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Logging, JSON and the byte conversions shared by the plug-ins.
 */
public class Utility {

	/**
	 * Strict, so that a value that is not JSON (for example yes for a boolean) fails to parse.
	 */
	private static final Gson gGson = new GsonBuilder().setStrictness(Strictness.STRICT).create();

	public static void debugLog(String _tag, String _message) {
		if (Define.gDebug) {
			// String.valueOf logs a null message as the text null.
			Log.d(_tag, String.valueOf(_message));
		}
	}

	/**
	 * Empty input gives null.
	 */
	public static Object jsonToObject(String _value, Class<?> _class) {
		if (_value == null || _value.isEmpty()) {
			return null;
		}
		return gGson.fromJson(_value, _class);
	}

	public static String objectToJson(Object _value) {
		return gGson.toJson(_value);
	}

	/**
	 * Base64 text to bytes.
	 */
	public static byte[] byteToString(String _value) throws UnsupportedEncodingException {
		// NO_WRAP input carries no line breaks; text that is not Base64 throws.
		return Base64.decode(_value.getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/**
	 * Bytes to Base64 text.
	 */
	public static String byteToString(byte[] _value) {
		return Base64.encodeToString(_value, Base64.NO_WRAP);
	}

	public static Bitmap byteArrayToBitmap(byte[] _value) {
		// BitmapFactory returns null for bytes that are not a decodable image.
		return BitmapFactory.decodeByteArray(_value, 0, _value.length);
	}

	public static byte[] bitmapToByteArray(Bitmap _value) {
		ByteArrayOutputStream kStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		_value.compress(Bitmap.CompressFormat.PNG, 100, kStream);
		return kStream.toByteArray();
	}

	public static Bitmap uriToBitmap(ContentResolver _resolver, Uri _uri) throws IOException {
		InputStream kStream = _resolver.openInputStream(_uri);
		try {
			return BitmapFactory.decodeStream(kStream);
		} finally {
			// Closes the stream even when decoding throws.
			kStream.close();
		}
	}
}
