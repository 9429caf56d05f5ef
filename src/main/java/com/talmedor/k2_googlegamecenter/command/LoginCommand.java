/*
 * Signs the player in to or out of Google Play Games to match a requested boolean, then replies
 * with the signed-in state that results. When the request already matches
 * vGoolgeGameCenter.isSignedIn(), it replies at once. A sign-out request signs out and replies in
 * the same call. A sign-in request registers this command as the GameHelper listener and starts
 * sign-in, leaving the reply to onSignInSucceeded or onSignInFailed.
 */
package com.talmedor.k2_googlegamecenter.command;

import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_googlegamecenter.plugin.GoolgeGameCenter;
import com.talmedor.k2_googlegamecenter.utility.GameHelper;

import core.Command;
import core.CommandStream;
import core.PlugIn;

public class LoginCommand extends Command implements GameHelper.GameHelperListener
{
	private GoolgeGameCenter	vGoolgeGameCenter = null;
	/**
	 * Requested state: true asks for sign-in and false for sign-out.
	 */
	private boolean				vIsLogin	=	false;
	
	public LoginCommand(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) 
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
			vIsLogin = (Boolean) Utility.jsonToObject(vCommandStream.vValue, boolean.class);
			// For example, a request of true while already signed in skips to the else branch and
			// replies with JSON true.
			if (vGoolgeGameCenter.isSignedIn() != vIsLogin)
			{
				if (true == vIsLogin )
				{
					vGoolgeGameCenter.getGameHelper().setGameHelperListener(this);
					if (!vGoolgeGameCenter.getGameHelper().isSetupDone())	//Setup GameHelper
						vGoolgeGameCenter.getGameHelper().setup(this);
					if (!vGoolgeGameCenter.getGameHelper().isSignedIn())	 //Sign in
					{
						vGoolgeGameCenter.getGameHelper().onStart(vPlugin.getActivity());
						vGoolgeGameCenter.getGameHelper().beginUserInitiatedSignIn();
					}
				}
				else
				{
					vGoolgeGameCenter.getGameHelper().signOut();
					vIsScuccess = true;
					vIsError = false;
					vValues = Utility.objectToJson(vGoolgeGameCenter.getGameHelper().isSignedIn());
					vPlugin.pushResponse(this);
				}
			}
			else
			{
				vIsScuccess = true;
				vIsError = false;
				vValues = Utility.objectToJson(vGoolgeGameCenter.getGameHelper().isSignedIn());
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
		// Clears the listener so that later sign-in events no longer reach this command once it is
		// disposed.
		vGoolgeGameCenter.getGameHelper().setGameHelperListener(null);
	}

	@Override
	public void onSignInSucceeded() 
	{
		vIsScuccess = true;
		vIsError = false;
		vValues = Utility.objectToJson(vGoolgeGameCenter.getGameHelper().isSignedIn());
		vPlugin.pushResponse(this);
	}

	@Override
	public void onSignInFailed() 
	{
		// A failed sign-in is still marked as success, so the caller reads the outcome from the
		// JSON signed-in value rather than from vIsError.
		vIsScuccess = true;
		vIsError = false;
		vValues = Utility.objectToJson(vGoolgeGameCenter.getGameHelper().isSignedIn());
		vPlugin.pushResponse(this);
	}

}
