/*
 * A plugin that turns command codes into Play Games commands and owns one lazily created
 * GameHelper shared by all of them. onParser maps codes 0x60000001 to 0x60000006 to command
 * objects and calls onCreate on each; any other code returns null. The activity callbacks pass
 * start, stop and results to the helper, start and stop only once setup is done. onDestroy signs
 * out and disconnects if the player is signed in. The accessors that read vHelper directly need
 * getGameHelper to have run first, or they throw NullPointerException.
 */
package com.talmedor.k2_googlegamecenter.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.talmedor.k2_corekit.utility.Define;
import com.talmedor.k2_googlegamecenter.command.AchievementCommand;
import com.talmedor.k2_googlegamecenter.command.GameDataLoadCommand;
import com.talmedor.k2_googlegamecenter.command.GameDataSaveCommand;
import com.talmedor.k2_googlegamecenter.command.LoginCommand;
import com.talmedor.k2_googlegamecenter.command.SubmitSocreCommand;
import com.talmedor.k2_googlegamecenter.command.ViewBoardCommand;
import com.talmedor.k2_googlegamecenter.utility.GameHelper;

import core.Command;
import core.CommandStream;
import core.Consent;
import core.PlugIn;

public class GoolgeGameCenter extends PlugIn
{
	/**
	 * Command codes handled in onParser are this category value plus 1 to 6, for example
	 * 0x60000004 for ViewBoardCommand.
	 */
	public static final Integer gCategory =	0x60000000;
	
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	/**
	 * CLIENT_ALL is the client value passed to the GameHelper constructor in getGameHelper.
	 */
	public static final int CLIENT_ALL = 11;
	
	/**
	 * Stays null until the first getGameHelper call and is never set back to null.
	 */
	protected GameHelper vHelper = null;

	public GoolgeGameCenter(Consent _consent)
	{
		super(_consent);
	}
	
	public GameHelper getGameHelper()
	{
		if(vHelper == null)
		{
			// Built with the activity current at the first call. Its debug logging follows
			// Define.gDebug.
			vHelper = new GameHelper(getActivity(), CLIENT_ALL);
			vHelper.enableDebugLog(Define.gDebug);
		}
		return vHelper;
	}
	
	public GoogleApiClient getApiClient()
	{
		return vHelper.getApiClient();
	}
	
	public boolean isSignedIn()
	{
		return vHelper.isSignedIn();
	}
	
	public void beginUserInitiatedSignIn()
	{
		vHelper.beginUserInitiatedSignIn();
	}
	
	public void signOut()
	{
		vHelper.signOut();
	}
	
	public void showAlert(String message)
	{
		vHelper.makeSimpleDialog(message).show();
	}
	
	public void showAlert(String title, String message)
	{
		vHelper.makeSimpleDialog(title, message).show();
	}
	
	public String getInvitationId()
	{
		return vHelper.getInvitationId();
	}
	
	public void reconnectClient()
	{
		vHelper.reconnectClient();
	}
	
	public boolean hasSignInError()
	{
		return vHelper.hasSignInError();
	}
	
	public void disConnect()
	{
		// Only acts while signed in: it signs out first and then disconnects the client.
		if(vHelper != null && true == vHelper.isSignedIn() )
		{
			vHelper.signOut();
			vHelper.disconnect();
		}
	}
	
	public GameHelper.SignInFailureReason getSignInError() 
	{
		return vHelper.getSignInError();
	}
	
	@Override
	public void onStart(Activity _activity)
	{
		super.onStart(_activity);
		// Calling getGameHelper here also builds the helper at activity start if no command has
		// built it yet.
		if(getGameHelper() != null)
		{
			// Setup is done by the first command that needs it, so before that the helper is not
			// started or stopped.
			if(true == getGameHelper().isSetupDone() )
			{
				getGameHelper().onStart(_activity);
			}
		}
	}
	
	@Override
	public void onStop(Activity _activity)
	{
		super.onStop(_activity);
		if(getGameHelper() != null)
		{
			if(true == getGameHelper().isSetupDone() )
			{
				getGameHelper().onStop();
			}
		}
	}
	
	@Override
	public void onPause(Activity _activity)
	{
		super.onPause(_activity);
	}
	
	@Override
	public void onResume(Activity _activity)
	{
		super.onResume(_activity);

	}
	
	@Override
	public void onDestroy(Activity _activity)
	{
		super.onDestroy(_activity);
		// Ends the session when the activity is destroyed, via disConnect's signed-in check.
		disConnect();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(_activity, requestCode, resultCode, data);
		if(getGameHelper() != null)
		{
			// Every activity result is passed on, including request code 0 used when the board
			// screens are opened.
			getGameHelper().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public Command onParser(Integer _comandid, CommandStream _commandStream)
	{
		super.onParser(_comandid, _commandStream);
		Command kCommand = null;
		// Each known code builds its command and calls onCreate before it is returned. The default
		// case leaves kCommand null.
		switch (_commandStream.vCode)
		{
			case 0x60000001:
			{
				kCommand = new LoginCommand(_comandid, _commandStream, this);
				kCommand.onCreate();
				break;
			}
			case 0x60000002:
			{
				kCommand =new SubmitSocreCommand(_comandid, _commandStream, this);
				kCommand.onCreate();
				break;
			}
			case 0x60000003:
			{
				kCommand =new AchievementCommand(_comandid, _commandStream, this);
				kCommand.onCreate();
				break;
			}
			case 0x60000004:
			{
				kCommand = new ViewBoardCommand(_comandid, _commandStream, this);
				kCommand.onCreate();
				break;
			}
			case 0x60000005:
			{
				kCommand = new GameDataSaveCommand(_comandid, _commandStream, this);
				kCommand.onCreate();
				break;
			}
			case 0x60000006:
			{
				kCommand = new GameDataLoadCommand(_comandid, _commandStream, this);
				kCommand.onCreate();
				break;
			}
			default:
			{
				
				break;
			}
		}
		
		return kCommand;
	}
}
