/*
 * Stand-in for Unity's player (com.unity3d.player), which is not on this machine. Unity is not
 * here: each message is printed on one line and kept, so that a test or the example can read it.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/**
	 * The messages sent so far.
	 */
	public static final List<String> gMessages = new ArrayList<String>();

	public static void UnitySendMessage(String _gameObject, String _method, String _message) {
		System.out.println("UnitySendMessage " + _gameObject + " " + _method + " " + _message);
		synchronized (gMessages) {
			// Stores only _message; the target object and method are dropped.
			gMessages.add(_message);
		}
	}
}
