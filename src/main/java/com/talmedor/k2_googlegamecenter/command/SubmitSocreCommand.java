/*
 * Submits a score to a Google Play Games leaderboard, signing in first when needed. onParser
 * decodes the request into CommandInfo, registers this command as the GameHelper listener, and
 * then either starts sign-in, leaving submission to onSignInSucceeded, or submits at once. The
 * score text is parsed as a long and sent to vLeaderBoardID. A value type of "float" skips the
 * submission but still replies with success. Replies carry JSON true, JSON false on sign-in
 * failure, or the exception text.
 */
package com.talmedor.k2_googlegamecenter.command;

import com.google.android.gms.games.Games;
import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_googlegamecenter.plugin.GoolgeGameCenter;
import com.talmedor.k2_googlegamecenter.utility.GameHelper;

import core.Command;
import core.CommandStream;
import core.PlugIn;

public class SubmitSocreCommand extends Command implements GameHelper.GameHelperListener
{
	private GoolgeGameCenter	vGoolgeGameCenter = null;
	
	public class CommandInfo
	{
		String 		vLeaderBoardID  = "";
		String 		vValueType		= "";
		/**
		 * Score as text; for any type other than "float" it must parse as a long, so "1500"
		 * submits 1500 while "15.5" throws NumberFormatException and is answered as an error.
		 */
		String		vValue			= "";
	}
	private CommandInfo vCommandInfo = null;

	public SubmitSocreCommand(	Integer			_commandID, 
								CommandStream 	_commandStreamm,
								PlugIn			_plugin)
	{
		super(_commandID, _commandStreamm, _plugin);
		vGoolgeGameCenter = (GoolgeGameCenter) vPlugin;
	}

	@Override
	public void onParser() 
	{
		super.onParser();
		try
		{
			//Parser json string to class
			vCommandInfo = (CommandInfo) Utility.jsonToObject(vCommandStream.vValue, CommandInfo.class);
			///////Sign in//////////
			boolean kIsRequestSignIn = false;
			// The listener must be in place before sign-in starts so that onSignInSucceeded can
			// finish the submission.
			vGoolgeGameCenter.getGameHelper().setGameHelperListener(this);
			if (!vGoolgeGameCenter.getGameHelper().isSetupDone())	//Setup GameHelper
				vGoolgeGameCenter.getGameHelper().setup(this);
			if (!vGoolgeGameCenter.getGameHelper().isSignedIn())	 //Sign in
			{
				kIsRequestSignIn = true;
				vGoolgeGameCenter.getGameHelper().beginUserInitiatedSignIn();
				vGoolgeGameCenter.getGameHelper().onStart(vPlugin.getActivity());
			}
			//////////////////////
			if (!kIsRequestSignIn)		//Already sign in.
			{
				if (!vCommandInfo.vValueType.equals("float"))	//Don't support float.
				{
					Games.Leaderboards.submitScore(vGoolgeGameCenter.getGameHelper().getApiClient(), vCommandInfo.vLeaderBoardID, Long.parseLong(vCommandInfo.vValue));
				}
					// Success is reported as soon as submitScore is called; its pending result is
					// never awaited, so this reply does not reflect the server's answer.
					vIsScuccess = true;
					vIsError = false;
					vValues = Utility.objectToJson(true);
					vPlugin.pushResponse(this);
			}
		}
		catch (Exception e)
		{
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
		// Clears the listener so that sign-in events after disposal no longer reach this command.
		vGoolgeGameCenter.getGameHelper().setGameHelperListener(null);
	}

	@Override
	public void onSignInSucceeded() 
	{
		//////////////////
		try
		{
			if (!vCommandInfo.vValueType.equals("float"))	//Don't support float.
			{
				// A parse failure is answered as an error, as in onParser.
				Games.Leaderboards.submitScore(vGoolgeGameCenter.getGameHelper().getApiClient(), vCommandInfo.vLeaderBoardID, Long.parseLong(vCommandInfo.vValue));
			}
			vIsScuccess = true;
			vIsError = false;
			vValues = Utility.objectToJson(true);
		}
		catch (Exception e)
		{
			vIsScuccess = false;
			vIsError = true;
			vValues = e.toString();
		}
		// Exactly one reply is pushed here, whether the submission went through or threw.
		vPlugin.pushResponse(this);
		//////////////////////
	}

	@Override
	public void onSignInFailed() 
	{
		// Here sign-in failure is reported as an error with the value JSON false, whereas the
		// login command reports it as success.
		vIsScuccess = false;
		vIsError = true;
		vValues = Utility.objectToJson(false);
		vPlugin.pushResponse(this);
	}

}
