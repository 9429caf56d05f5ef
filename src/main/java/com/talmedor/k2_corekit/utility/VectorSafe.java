package com.talmedor.k2_corekit.utility;

import java.util.ArrayList;

/**
 * A list shared between the worker threads and the UI thread; every call holds the list's lock.
 */
public class VectorSafe<T> {

	private ArrayList<T> vList = new ArrayList<T>();

	/**
	 * Returns the item pushed, so that callers can chain on it.
	 */
	public synchronized T push(T _value) {
		vList.add(_value);
		return _value;
	}

	public synchronized int count() {
		return vList.size();
	}

	/**
	 * Null for an index out of range.
	 */
	public synchronized T get(int _index) {
		if (_index < 0 || _index >= vList.size()) {
			return null;
		}
		return vList.get(_index);
	}

	/**
	 * An index out of range is ignored.
	 */
	public synchronized void remove(int _index) {
		if (_index >= 0 && _index < vList.size()) {
			vList.remove(_index);
		}
	}

	/**
	 * Removes only the first equal item. For VectorSafe<Integer>, remove(3) binds to remove(int)
	 * and removes by index.
	 */
	public synchronized void remove(T _value) {
		vList.remove(_value);
	}

	public synchronized boolean isExist(T _value) {
		return vList.contains(_value);
	}

	public synchronized void allRemove() {
		vList.clear();
	}
}
