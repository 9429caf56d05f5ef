/*
 * Runs a worker loop that parks on vLock when its target has nothing to do, posts a main-thread
 * update to the Activity each pass and runs the target's background update. Other threads wake it
 * with onNotify and stop it with onCancel. The loop holds vLock for its whole pass, including the
 * 1 ms sleep, so other threads get the lock only while the worker is parked in wait or between
 * passes.
 */
package core;

import android.app.Activity;

import com.talmedor.k2_corekit.utility.Utility;

public class ThreadWrap implements Runnable {

	private  Thread vThread = new Thread(this);
	private IThreadUpdate vTarget = null;
	private Activity vActivity = null;
	private Runnable vUIThread = new Runnable(){

        @Override
        public void run() {
        	if(vTarget != null)
        	{
        		vTarget.onMainThreadUpdate();
        	}
        }
		
	};
	/**
	 * vIsOut is set from another thread.
	 */
	private volatile boolean vIsOut = false;
    //mutex＝Mutual Exclusion（共通に排他的）。排他処理。一度に1つのスレッドしか実行できなくする仕組み。
	private Object vLock = new Object();
	
	public ThreadWrap(Activity _activity, IThreadUpdate _threadUpdate) {
		vTarget = _threadUpdate;
		vActivity = _activity;
	}
	
	public ThreadWrap(IThreadUpdate _threadUpdate) {
		// Without an Activity, no main-thread update is ever posted.
		vTarget = _threadUpdate;
	}
	
	public void onStart() {
		vIsOut = false;
		Utility.debugLog(getClass().getName(), "onStart");
		if (vThread.getState() == Thread.State.TERMINATED) {
			vThread = new Thread(this);
		}
		if (vThread.isAlive() == false) {
			vThread.start();
		}
	}
	
	public void onCancel() {
		Utility.debugLog(getClass().getName(), "onCancel");
		// The flag is set before the wake-up, so a parked worker leaves wait and ends its loop on
		// the next check.
		vIsOut = true;
		synchronized(vLock)
        {
            //検査対象のオブジェクトを錠設定してwaitを出て次に行かせる　：notifyでまだ入っていなかったらそのまま抜ける
        	if(vThread != null && isWait())
        	{
        		onNotify();
        	}
        }
	}
	
	public boolean isWait() {
		boolean kResult = false;
		synchronized(vLock)
        {
			if(vThread.isAlive() == true && (
				vThread.getState() == Thread.State.WAITING ||
				vThread.getState() == Thread.State.TIMED_WAITING
				))
			{
				kResult = true;
			}
        }
		return kResult;
	}
	
	public void onWait(){
		synchronized(vLock)
        {
			// Called on the worker through the target's onWait, where the worker's own state reads
			// RUNNABLE; Thread.interrupted also clears the calling thread's interrupt flag.
			if(vThread.isAlive() == true &&
				Thread.interrupted() == false &&
				vThread.getState() != Thread.State.WAITING)
			{
				try {
					// wait releases vLock until onNotify or onCancel calls notify, then takes it
					// back before the pass goes on.
					vLock.wait();
				} catch (InterruptedException e) {
				}
			}
        }
	}
	
	public boolean isNotify(){
		boolean kResult = false;
		synchronized(vLock)
        {
			if(vThread.isAlive() == true && (
				vThread.getState() == Thread.State.RUNNABLE
				))
				{
					kResult = true;
				}
        }
		return kResult;
	}
		
	public void onNotify(){
		synchronized(vLock)
        {
			if(vThread.isAlive() == true &&
				Thread.interrupted() == false &&
				vThread.getState() != Thread.State.RUNNABLE
				){vLock.notify();}
        }
	}

	public void run() {
		Utility.debugLog(getClass().getName(), "Thread In");
		while(true != vIsOut)
		{
            //検査対象のオブジェクトを錠設定してwaitを出て次に行かせる
			synchronized(vLock)
            {
				try {
					if (vTarget != null) {
						vTarget.onWait();
					}
					
					if(vActivity!=null) {
						// The post does not wait, so the main-thread update runs alongside the
						// rest of this pass on the worker.
						vActivity.runOnUiThread(vUIThread);
					}
					
					if (vTarget != null) {
                        vTarget.onSubThreadUpdate();
                    }
                    
                    Thread.sleep(1);
				} catch (InterruptedException e) {
					Utility.debugLog("ThreadWrap run", e.toString());
				}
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
