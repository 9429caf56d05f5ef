package com.talmedor.k2_corekit.utility;

/**
 * Switches shared by every plug-in.
 */
public class Define {
	/**
	 * Turns the debug log on; DebugCommand switches it at run time.
	 */
	public static boolean gDebug = false;
}
