/*
 * Consent runs its queue in onMainThreadUpdate and calls its wrapper's onWait when idle.
 */
package core;

public interface IThreadUpdate {
	public void onSubThreadUpdate();

	public void onMainThreadUpdate();

	public void onWait();

}
