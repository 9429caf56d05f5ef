/*
 * ConsentTest checks the request queue shared by all plug-ins: each reply echoes its command id,
 * category and code, and bad input is answered as an error without stopping later requests. It
 * also checks that starting the activity registers the device, store and games plug-ins, that
 * lifecycle calls and activity results reach them, and that the ThreadWrap and SubThread workers
 * can be started again after being cancelled.
 */
package com.talmedor.unity3d_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talmedor.k2_corekit.utility.Define;
import com.talmedor.k2_googlegamecenter.plugin.GoolgeGameCenter;

import org.junit.Test;

import core.IThreadUpdate;
import core.SubThread;
import core.ThreadWrap;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class ConsentTest extends PlugInTestCase {

	@Test
	public void requestIsAnsweredUnderItsId() {
		// The reply echoes id 300, the category and the code, so a caller can match it to its
		// request.
		JsonObject kReply = ask(300, 0x10000000, 0x10000001, false);
		assertEquals(300, kReply.get("vCommandID").getAsInt());
		assertEquals(0x10000000, kReply.get("vCategory").getAsInt());
		assertEquals(0x10000001, kReply.get("vCode").getAsInt());
		assertTrue(kReply.get("vIsSuccess").getAsBoolean());
		assertFalse(kReply.get("vIsError").getAsBoolean());
		assertEquals("false", kReply.get("vValue").getAsString());
	}

	@Test
	public void badRequestsAreAnsweredAsErrorsAndTheQueueGoesOn() {
		// Malformed JSON, an empty request, an unknown category and an unknown code are each
		// answered as errors under their own ids.
		send(201, "not json {");
		send(202, "");
		send(203, request(0x70000000, 0x70000001, ""));
		send(204, request(0x10000000, 0x10000099, ""));
		for (int kId = 201; kId <= 204; ++kId) {
			JsonObject kReply = reply(kId);
			assertTrue(kReply.get("vIsError").getAsBoolean());
			assertFalse(kReply.get("vIsSuccess").getAsBoolean());
		}
		assertTrue(ask(205, 0x10000000, 0x10000001, false).get("vIsSuccess").getAsBoolean());
		// Command 205 sent false, so gDebug ends up off.
		assertFalse(Define.gDebug);
	}

	@Test
	public void startRegistersPlugInsAndForwardsLifecycleAndResults() throws Exception {
		assertTrue(ask(1, 0x10000000, 0x10000006, "").get("vIsSuccess").getAsBoolean());
		assertTrue(ask(2, 0x40000000, 0x40000004, "{\"vBase64\":\"\"}").get("vIsSuccess").getAsBoolean());
		assertEquals("true", ask(3, 0x60000000, 0x60000001, true).get("vValue").getAsString());
		GoolgeGameCenter kGameCenter = plugIn(0x60000000);
		// Pausing and stopping the activity signs the game center out. Starting and resuming signs
		// it back in once the looper runs.
		vController.pause().stop();
		assertFalse(kGameCenter.isSignedIn());
		vController.start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kGameCenter.isSignedIn());

		send(4, request(0x60000000, 0x60000006, "{\"vIsViewUI\":true,\"vSaveName\":\"slot\"}"));
		// The picker's own request code is used to return a cancelled result, which the plug-in
		// answers as an error.
		shadowOf(vActivity).callOnActivityResult(screen().requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(reply(4).get("vIsError").getAsBoolean());
	}

	/** A worker's target that hands on the thread of each update. */
	private static IThreadUpdate updates(final BlockingQueue<Thread> _updates) {
		return new IThreadUpdate() {
			public void onSubThreadUpdate() {
				// offer on a full queue of capacity 1 drops the thread instead of blocking, so a
				// worker that updates repeatedly never stalls.
				_updates.offer(Thread.currentThread());
			}

			public void onMainThreadUpdate() {
			}

			public void onWait() {
			}
		};
	}

	@Test
	public void workersStartAgainAfterCancel() throws Exception {
		BlockingQueue<Thread> kWrapUpdates = new ArrayBlockingQueue<Thread>(1);
		BlockingQueue<Thread> kSubUpdates = new ArrayBlockingQueue<Thread>(1);
		ThreadWrap kWrap = new ThreadWrap(updates(kWrapUpdates));
		SubThread kSub = new SubThread(updates(kSubUpdates));
		kWrap.onStart();
		kSub.onStart();
		// The first update's thread is kept, so the test can join it after the cancel, waiting at
		// most 5 seconds.
		Thread kFirst = kWrapUpdates.poll(5, TimeUnit.SECONDS);
		kWrap.onCancel();
		kSub.onCancel();
		kFirst.join(5000);
		// Updates queued before the cancel are cleared, so the polls below see only updates made
		// after the restart.
		kWrapUpdates.clear();
		kSubUpdates.clear();
		kWrap.onStart();
		kSub.onStart();
		assertNotNull(kWrapUpdates.poll(5, TimeUnit.SECONDS));
		assertNotNull(kSubUpdates.poll(5, TimeUnit.SECONDS));
		kWrap.onCancel();
		kSub.onCancel();
	}
}
