package com.talmedor.k2_corekit.utility;

/**
 * Life cycle shared by the consent, the plug-ins, the commands and the responses.
 */
public interface ILifeCore {

	/**
	 * Implementers must match these names exactly as spelled.
	 */
	public void onCreate();
	public void onConenct();
	public void onDisconect();
	public void onDispose();

}
