package com.talmedor.k2_corekit.utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map shared between the worker threads and the UI thread; every call holds the map's lock.
 */
public class MapSafe<K, V> {

	/**
	 * LinkedHashMap, so iterator() returns entries in the order their keys were first pushed;
	 * pushing a key again keeps its place.
	 */
	private LinkedHashMap<K, V> vMap = new LinkedHashMap<K, V>();

	public synchronized boolean isExist(K _key) {
		return vMap.containsKey(_key);
	}

	/**
	 * Returns the value pushed, so that callers can chain on it.
	 */
	public synchronized V push(K _key, V _value) {
		// A second push for the same key replaces its value.
		vMap.put(_key, _value);
		return _value;
	}

	/**
	 * Null when the key is absent.
	 */
	public synchronized V get(K _key) {
		return vMap.get(_key);
	}

	/**
	 * A copy of the entries, so that the map may change while the caller walks them.
	 */
	public synchronized Iterable<Map.Entry<K, V>> iterator() {
		return new ArrayList<Map.Entry<K, V>>(vMap.entrySet());
	}

	public synchronized void allRemove() {
		vMap.clear();
	}
}
