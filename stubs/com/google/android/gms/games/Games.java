/*
 * Stand-in for the Play Games client (com.google.android.gms), which Maven Central does not serve
 * and whose sign-in service and game server are not on this machine. Scores and achievements are kept in
 * memory, so what a command did can be read back; each screen is an Intent that names what it
 * shows.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	public static final LeaderboardService Leaderboards = new LeaderboardService();
	public static final AchievementService Achievements = new AchievementService();
	public static final Snapshots Snapshots = new Snapshots();

	public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
	public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	/**
	 * Every call of the client needs it connected, as the real client does.
	 */
	public static void checkConnected(GoogleApiClient _client) {
		if (_client == null || !_client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static class LeaderboardService {
		/** The best score submitted to each leaderboard. */
		public final Map<String, Long> vScores = new HashMap<String, Long>();

		public synchronized void submitScore(GoogleApiClient _client, String _leaderboardId, long _score) {
			checkConnected(_client);
			Long kBest = vScores.get(_leaderboardId);
			// Keeps only the highest score; a real leaderboard set to smaller is better keeps the
			// lowest.
			if (kBest == null || _score > kBest) {
				vScores.put(_leaderboardId, _score);
			}
		}

		public Intent getLeaderboardIntent(GoogleApiClient _client, String _leaderboardId) {
			checkConnected(_client);
			return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, _leaderboardId);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient _client) {
			checkConnected(_client);
			return new Intent(ACTION_VIEW_LEADERBOARDS);
		}
	}

	public static class AchievementService {
		public final Set<String> vUnlocked = new HashSet<String>();
		public final Map<String, Integer> vSteps = new HashMap<String, Integer>();

		public synchronized void unlock(GoogleApiClient _client, String _achievementId) {
			checkConnected(_client);
			vUnlocked.add(_achievementId);
		}

		public synchronized void setSteps(GoogleApiClient _client, String _achievementId, int _steps) {
			checkConnected(_client);
			Integer kSteps = vSteps.get(_achievementId);
			if (kSteps == null || _steps > kSteps) {
				vSteps.put(_achievementId, _steps);
			}
		}

		public Intent getAchievementsIntent(GoogleApiClient _client) {
			checkConnected(_client);
			return new Intent(ACTION_VIEW_ACHIEVEMENTS);
		}
	}
}
