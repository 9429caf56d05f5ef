/*
 * Activity callbacks shared by Consent and Command; Consent passes each one to every registered
 * plugin, along with the activity.
 */
package core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface IAppDelegate {
	
	public void onStart(Activity _activity);
	public void onStop(Activity _activity);
	public void onPause(Activity _activity);
	public void onResume(Activity _activity);
	public void onDestroy(Activity _activity);

	public void onCreate(Bundle savedInstanceState);
	public void onActivityResult(Activity _activity,int requestCode, int resultCode, Intent data);

	
}
