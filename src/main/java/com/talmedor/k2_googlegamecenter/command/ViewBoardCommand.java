/*
 * Opens a Play Games leaderboard or achievements screen and signs the player in first when needed.
 * onParser reads the request into CommandInfo and registers this command as the shared
 * GameHelper's listener. It then either starts sign-in, which leaves the board and the response to
 * onSignInSucceeded or onSignInFailed, or opens the board at once and pushes a success response.
 * onDispose clears the listener again.
 */
package com.talmedor.k2_googlegamecenter.command;

import android.content.Intent;

import com.google.android.gms.games.Games;
import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_googlegamecenter.plugin.GoolgeGameCenter;
import com.talmedor.k2_googlegamecenter.utility.GameHelper;

import core.Command;
import core.CommandStream;
import core.PlugIn;

public class ViewBoardCommand extends Command implements GameHelper.GameHelperListener
{
	/**
	 * Filled from the command's JSON value: vBoardType picks "leader" or "achievement", and vID is
	 * used only for one leaderboard when vIsAll is false.
	 */
	public class CommandInfo
	{
		String vBoardType = "";
		String vID = "";
		boolean vIsAll = false;
	}
	
	private GoolgeGameCenter vGoolgeGameCenter = null;
	private CommandInfo vCommandInfo = null;
	
	public ViewBoardCommand(	Integer _commandID,
			CommandStream _commandStreamm,
			PlugIn _plugin)
	{
		super(_commandID, _commandStreamm, _plugin);
		// The plugin must be a GoolgeGameCenter, or this cast throws ClassCastException.
		vGoolgeGameCenter = (GoolgeGameCenter)vPlugin;
	}

	@Override
	public void onParser()
	{
		super.onParser();
		try
		{
			vCommandInfo = (CommandInfo)Utility.jsonToObject(vCommandStream.vValue, CommandInfo.class);
			
			// The listener is set before setup and sign-in so that the sign-in callbacks reach
			// this command.
			vGoolgeGameCenter.getGameHelper().setGameHelperListener(this);
			
			// The helper is shared through the plugin, so setup runs only on the first command
			// that finds it not set up.
			if(!vGoolgeGameCenter.getGameHelper().isSetupDone() )
			{
				vGoolgeGameCenter.getGameHelper().setup(this);
			}
			
			boolean kIsRequestSignIn = false;
			if(!vGoolgeGameCenter.getGameHelper().isSignedIn() )
			{
				Utility.debugLog(getClass().getName(), "SignedIn In");
				kIsRequestSignIn = true;
				// The helper is started with the current activity before sign-in begins. The board
				// is then opened from onSignInSucceeded, not here.
				vGoolgeGameCenter.getGameHelper().onStart(vPlugin.getActivity());
				vGoolgeGameCenter.getGameHelper().beginUserInitiatedSignIn();
			}
			
			// Skipped while sign-in is pending, because the response then comes from the listener
			// callbacks.
			if(!kIsRequestSignIn)
			{
				Intent kBoardIntent = null;
				
				// Matching is exact and case-sensitive. Any other type leaves kBoardIntent null,
				// so no screen opens but success is still reported.
				if(vCommandInfo.vBoardType.equals("leader"))
				{
					if(true == vCommandInfo.vIsAll )
					{
						kBoardIntent = Games.Leaderboards.getAllLeaderboardsIntent(vGoolgeGameCenter.getApiClient() );
					}
					else
					{
						kBoardIntent = Games.Leaderboards.getLeaderboardIntent(vGoolgeGameCenter.getApiClient(), vCommandInfo.vID);
					}
				}
				else if(vCommandInfo.vBoardType.equals("achievement"))
				{
					kBoardIntent = Games.Achievements.getAchievementsIntent(vGoolgeGameCenter.getApiClient());
				}
				
				if(kBoardIntent != null)
				{
					// The board activity is kept out of the back stack, on both paths.
					kBoardIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					vPlugin.getActivity().startActivityForResult(kBoardIntent, 0);
				}

				// Success means the board activity was started, not that the player saw or closed
				// it.
				vIsScuccess = true;
				vIsError = false;
				vValues = Utility.objectToJson(true);
				vPlugin.pushResponse(this);
			}
		}
		catch(Exception e)
		{
			// Any exception, from parsing or from the Games calls, is reported with its toString
			// as the value.
			vIsScuccess = false;
			vIsError = true;
			vValues = e.toString();
			vPlugin.pushResponse(this);
		}
	}

	@Override	
	public String valueToJSon()
	{
		return super.valueToJSon();
	}	

	@Override
	public boolean update(PlugIn _plugin)
	{
		super.update(_plugin);
		return false;
	}

	@Override
	public void onDispose()
	{
		super.onDispose();
		// Detaches from the shared helper so that later sign-in events do not reach a disposed
		// command.
		vGoolgeGameCenter.getGameHelper().setGameHelperListener(null);
	}

	@Override
	public void onSignInSucceeded()
	{
		Utility.debugLog(this.getClass().getName(), "onSignInSucceeded");
		// show the requested board now that sign-in is done
		Intent kBoardIntent = null;
		// Same board choice as in onParser; both copies must change together when a board type is
		// added.
		if(vCommandInfo.vBoardType.equals("leader"))
		{
			if(true == vCommandInfo.vIsAll )
			{
				kBoardIntent = Games.Leaderboards.getAllLeaderboardsIntent(vGoolgeGameCenter.getApiClient() );
			}
			else
			{
				kBoardIntent = Games.Leaderboards.getLeaderboardIntent(vGoolgeGameCenter.getApiClient(), vCommandInfo.vID);
			}
		}
		else if(vCommandInfo.vBoardType.equals("achievement"))
		{
			kBoardIntent = Games.Achievements.getAchievementsIntent(vGoolgeGameCenter.getApiClient());
		}
		
		if(kBoardIntent != null)
		{
			kBoardIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			vPlugin.getActivity().startActivityForResult(kBoardIntent, 0);
		}
		
		vIsScuccess = true;
		vIsError = false;
		vValues = Utility.objectToJson(true);
		vPlugin.pushResponse(this);		
	}

	@Override
	public void onSignInFailed()
	{
		Utility.debugLog(this.getClass().getName(), "onSignInFailed");
		vIsScuccess = false;
		vIsError = true;
		// A failed sign-in is reported as the JSON encoding of false.
		vValues = Utility.objectToJson(false);
		vPlugin.pushResponse(this);
	}
}
