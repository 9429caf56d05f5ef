/*
 * GoolgeGameCenterTest sends sign-in, score, achievement and board commands under the games
 * category and checks their effect on the static state of the Games and GoogleApiClient classes on
 * the test classpath. Two static switches on GoogleApiClient make sign-in fail or supply an
 * invitation id. The @After method resets both, because static state outlives each test. The last
 * test calls the plug-in object directly to follow reconnects, sign-out and a refused sign-in
 * through the main looper.
 */
package com.talmedor.k2_googlegamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.gson.JsonObject;
import com.talmedor.k2_googlegamecenter.plugin.GoolgeGameCenter;
import com.talmedor.unity3d_plugin.PlugInTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class GoolgeGameCenterTest extends PlugInTestCase {
	/**
	 * The category for every command here. The codes below select login, score, achievement and
	 * leaderboard screens within it.
	 */
	private static final int GAMES = 0x60000000;
	private static final int LOGIN = 0x60000001;
	private static final int SCORE = 0x60000002;
	private static final int ACHIEVEMENT = 0x60000003;
	private static final int BOARD = 0x60000004;

	@After
	public void acceptSignIn() {
		// Both fields are static, so without this reset a test that refuses sign-in would make
		// every later test fail at login.
		GoogleApiClient.gRefuseSignIn = false;
		GoogleApiClient.gInvitationId = null;
	}

	private static JsonObject info(String _idName, String _id, String _type, String _value) {
		// The id key differs per command (vLeaderBoardID for scores, vAchevementID for
		// achievements), so it is passed in as spelled.
		JsonObject kInfo = new JsonObject();
		kInfo.addProperty(_idName, _id);
		kInfo.addProperty("vValueType", _type);
		kInfo.addProperty("vValue", _value);
		return kInfo;
	}

	private JsonObject score(int _id, String _board, String _value) {
		// Scores always go as type "long". The value stays a string, so the plug-in has to parse
		// it.
		return ask(_id, GAMES, SCORE, info("vLeaderBoardID", _board, "long", _value).toString());
	}

	private JsonObject achievement(int _id, String _achievement, String _type, String _value) {
		return ask(_id, GAMES, ACHIEVEMENT, info("vAchevementID", _achievement, _type, _value).toString());
	}

	@Test
	public void signInAndSignOut() {
		assertEquals("true", ask(1, GAMES, LOGIN, true).get("vValue").getAsString());
		assertEquals("false", ask(2, GAMES, LOGIN, false).get("vValue").getAsString());
		// A refused sign-in is still a successful command. Its value is "false" rather than an
		// error.
		GoogleApiClient.gRefuseSignIn = true;
		JsonObject kRefused = ask(3, GAMES, LOGIN, true);
		assertTrue(kRefused.get("vIsSuccess").getAsBoolean());
		assertEquals("false", kRefused.get("vValue").getAsString());
	}

	@Test
	public void scoresThroughSignInAndWhenSignedIn() {
		// No login is sent before this, yet the score is recorded under its board id in
		// Games.Leaderboards.vScores.
		assertEquals("true", score(1, "board_a", "120").get("vValue").getAsString());
		assertEquals(Long.valueOf(120), Games.Leaderboards.vScores.get("board_a"));
		assertEquals("true", score(2, "board_b", "77").get("vValue").getAsString());
		assertEquals(Long.valueOf(77), Games.Leaderboards.vScores.get("board_b"));
	}

	@Test
	public void scoreThatDoesNotParseIsAnErrorOnBothPaths() {
		// "12.5" and "many" both fail to parse as a long and are answered as errors. Because
		// neither is stored, board_c stays absent from the map.
		assertTrue(score(1, "board_c", "12.5").get("vIsError").getAsBoolean());
		assertTrue(score(2, "board_c", "many").get("vIsError").getAsBoolean());
		assertEquals(null, Games.Leaderboards.vScores.get("board_c"));
	}

	@Test
	public void achievementsThroughSignInAndWhenSignedIn() {
		// Type "int" with value "3" sets three steps on the achievement and does not unlock it.
		assertEquals("true", achievement(1, "ach_steps_a", "int", "3").get("vValue").getAsString());
		assertEquals(Integer.valueOf(3), Games.Achievements.vSteps.get("ach_steps_a"));
		assertFalse(Games.Achievements.vUnlocked.contains("ach_steps_a"));
		assertEquals("true", achievement(2, "ach_steps_b", "int", "5").get("vValue").getAsString());
		assertEquals(Integer.valueOf(5), Games.Achievements.vSteps.get("ach_steps_b"));
		// An empty type and value unlock the achievement instead of setting steps.
		assertEquals("true", achievement(3, "ach_unlock_a", "", "").get("vValue").getAsString());
		assertTrue(Games.Achievements.vUnlocked.contains("ach_unlock_a"));
		// After an explicit sign-out, an unlock still succeeds and is recorded.
		ask(4, GAMES, LOGIN, false);
		assertEquals("true", achievement(5, "ach_unlock_b", "", "").get("vValue").getAsString());
		assertTrue(Games.Achievements.vUnlocked.contains("ach_unlock_b"));
	}

	private Intent board(int _id, String _type, String _boardId, boolean _isAll) {
		JsonObject kInfo = new JsonObject();
		kInfo.addProperty("vBoardType", _type);
		kInfo.addProperty("vID", _boardId);
		kInfo.addProperty("vIsAll", _isAll);
		// The board command is answered only after its screen starts, so screen() is awaited
		// before reply(_id) is read.
		send(_id, request(GAMES, BOARD, kInfo.toString()));
		ShadowActivity.IntentForResult kScreen = screen();
		assertEquals("true", reply(_id).get("vValue").getAsString());
		// Masking the flags checks that FLAG_ACTIVITY_NO_HISTORY is set, whatever other flags the
		// intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, kScreen.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
		return kScreen.intent;
	}

	@Test
	public void boardsAreStartedAsTheScreensTheyName() {
		Intent kBoard = board(1, "leader", "board_a", false);
		assertEquals(Games.ACTION_VIEW_LEADERBOARD, kBoard.getAction());
		assertEquals("board_a", kBoard.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
		// With vIsAll true and an empty id, the list of all leaderboards opens rather than a
		// single board.
		assertEquals(Games.ACTION_VIEW_LEADERBOARDS, board(2, "leader", "", true).getAction());
		assertEquals(Games.ACTION_VIEW_ACHIEVEMENTS, board(3, "achievement", "", false).getAction());
	}

	@Test
	public void gameCenterCalls() throws Exception {
		// The registered plug-in object for the games category, used to call its methods directly.
		GoolgeGameCenter kGameCenter = plugIn(GAMES);
		GoogleApiClient.gInvitationId = "invitation-7";
		ask(1, GAMES, LOGIN, true);
		assertTrue(kGameCenter.isSignedIn());
		assertEquals("invitation-7", kGameCenter.getInvitationId());
		assertFalse(kGameCenter.hasSignInError());

		// reconnectClient leaves the client signed out at once. The reconnect completes only after
		// the main looper runs its posted work.
		kGameCenter.reconnectClient();
		assertFalse(kGameCenter.isSignedIn());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kGameCenter.isSignedIn());

		kGameCenter.showAlert("Title", "Message");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		kGameCenter.signOut();
		assertFalse(kGameCenter.isSignedIn());
		// With sign-in refused, a user-initiated sign-in records an error, whose service code is
		// SIGN_IN_FAILED once the looper has run.
		GoogleApiClient.gRefuseSignIn = true;
		kGameCenter.beginUserInitiatedSignIn();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kGameCenter.hasSignInError());
		assertEquals(ConnectionResult.SIGN_IN_FAILED, kGameCenter.getSignInError().getServiceErrorCode());
	}
}
