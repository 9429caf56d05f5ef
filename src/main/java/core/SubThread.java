/*
 * Runs a background thread that calls onSubThreadUpdate on its target about every millisecond
 * until it is cancelled.
 */
package core;

import com.talmedor.k2_corekit.utility.Utility;

public class SubThread implements Runnable {
	
	private Thread vThread = new Thread(this);	
	private IThreadUpdate vTarget = null;
	private volatile boolean vIsOut = false;
	
	public SubThread(IThreadUpdate _threadUpdate){
		vTarget = _threadUpdate;
	}
	
	public void onStart() {
		vIsOut = false;
		Utility.debugLog(getClass().getName(), "onStart");
		// A terminated Thread cannot be started again, so a fresh one replaces it before start.
		if (vThread.getState() == Thread.State.TERMINATED) {
			vThread = new Thread(this);
		}
		if (vThread.isAlive() == false) {
			vThread.start();
		}
	}
	
	public void onCancel() {
		Utility.debugLog(getClass().getName(), "onCancel");
		vIsOut = true;
		try {
			// join blocks the caller until the loop sees the flag, so this must not be called from
			// the sub thread itself, which would then wait forever.
			vThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		Utility.debugLog(getClass().getName(), "Thread In");
		while(true != vIsOut)
		{
			try {
				// An interrupt during sleep is ignored; only vIsOut ends the loop.
				Thread.sleep(1);
				if (vTarget != null) {
                   vTarget.onSubThreadUpdate();
                }
			} catch (InterruptedException e) {
			}
		}
		Utility.debugLog(getClass().getName(), "Thread Out");
	}

	protected void finalize()throws Throwable{
		Utility.debugLog(getClass().getName(), "finalize");
		onCancel();
		super.finalize();
	}
}
