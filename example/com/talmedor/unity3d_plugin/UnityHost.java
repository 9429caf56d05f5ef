/*
 * Drives the plug-in as Unity would, inside a Robolectric test. It sends each numbered request
 * line to Unity3DConsent.onRequest, then polls for the reply that carries the same command id.
 * Between polls it runs the main looper and cancels any screen started for a result, all through
 * the one activity that setup built.
 */
package com.talmedor.unity3d_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays Unity's part under Robolectric, which is Android here: launches UnityPlayerNativeActivity,
 * sends each line "<id> <request JSON>" of the file named by -Drequests through
 * Unity3DConsent.onRequest and prints the reply with that id. A screen that a command starts for a
 * result is printed and answered as a user who backs out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		ActivityController<UnityPlayerNativeActivity> kController =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		try {
			for (String kLine : Files.readAllLines(Paths.get(System.getProperty("requests")))) {
				if (kLine.isBlank()) {
					continue;
				}
				// Each non-blank line needs a space after its id; for "7 {...}" the id is 7 and
				// the request is "{...}".
				int kSpace = kLine.indexOf(' ');
				int kId = Integer.parseInt(kLine.substring(0, kSpace));
				System.out.println("request " + kLine);
				Unity3DConsent.shared().onRequest(kId, kLine.substring(kSpace + 1));
				System.out.println("reply " + kId + " " + waitReply(kController.get(), kId));
			}
		} finally {
			// This runs even when a line throws, and takes the activity down in life-cycle order.
			kController.pause().stop().destroy();
		}
	}

	private static String waitReply(Activity _activity, int _id) throws InterruptedException {
		// The trailing comma keeps id 7 from matching a reply for id 70, whose prefix is
		// {"vCommandID":70,.
		String kTag = "{\"vCommandID\":" + _id + ",";
		Application kApplication = RuntimeEnvironment.getApplication();
		for (long kEnd = System.currentTimeMillis() + 15000; System.currentTimeMillis() < kEnd;) {
			// Runs the work queued on the main looper, such as callbacks posted from worker
			// threads, before looking for screens or replies.
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult kScreen = shadowOf(_activity).getNextStartedActivityForResult();
			Intent kSent = shadowOf(kApplication).getNextStartedActivity();
			if (kScreen != null) {
				System.out.println("screen " + kScreen.intent + ": the user backs out");
				shadowOf(_activity).callOnActivityResult(kScreen.requestCode, Activity.RESULT_CANCELED, null);
			} else if (kSent != null && shadowOf(_activity).getLastIntentSenderRequest() != null) {
				System.out.println("screen " + kSent + ": the user backs out");
				shadowOf(_activity).callOnActivityResult(
						shadowOf(_activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
			}
			synchronized (UnityPlayer.gMessages) {
				for (String kMessage : UnityPlayer.gMessages) {
					if (kMessage.startsWith(kTag)) {
						// The return right after the removal ends the walk, so the collection is
						// never iterated after it changes.
						UnityPlayer.gMessages.remove(kMessage);
						return kMessage;
					}
				}
			}
			Thread.sleep(2);
		}
		return "(no reply within 15 s)";
	}
}
