/*
 * Posts itself once to the Activity's UI thread when constructed, and that thread then calls the
 * target's onMainThreadUpdate a single time; _activity must not be null.
 */
package core;

import android.app.Activity;

import com.talmedor.k2_corekit.utility.Utility;

public class UIThread implements Runnable {

	private Activity vActivity = null;
	private IThreadUpdate vTarget = null;

	public UIThread(Activity _activity, IThreadUpdate _threadUpdate) {
		
		vActivity = _activity;
		vTarget = _threadUpdate;
		vActivity.runOnUiThread(this);
	}

	@Override
	public void run() {
		if (vTarget != null) {
			vTarget.onMainThreadUpdate();
		}
	}

	protected void finalize() throws Throwable {
		Utility.debugLog(getClass().getName(), "finalize");

		super.finalize();
	}
}
