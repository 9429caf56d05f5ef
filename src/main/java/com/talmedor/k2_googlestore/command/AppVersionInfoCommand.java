/*
 * Reports the installed app version together with the version listed in the store. onParser starts
 * a BackgroundThread, which reads both values. The thread then posts vUIThread to the UI thread,
 * where the values are turned into a ResponeInfo JSON response. The two version fields are shared:
 * the background thread writes them before posting, and the runnable reads them.
 */
package com.talmedor.k2_googlestore.command;

import android.content.pm.PackageManager;

import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_googlestore.utility.MarketVersionChecker;

import core.Command;
import core.CommandStream;
import core.PlugIn;

public class AppVersionInfoCommand extends Command
{
	public class ResponeInfo
	{
		String vStoreAppVersion = "";
		String vAppVersion = "";	
	}
	
	private BackgroundThread mBackgroundThread;
	/**
	 * Written by BackgroundThread and read by vUIThread after runOnUiThread.
	 */
	private String vStore_Version = "";
	private String vDevice_Version = "";
	
	public AppVersionInfoCommand(Integer _commandID,
			CommandStream _commandStreamm,
			PlugIn _plugin)
	{
		super(_commandID, _commandStreamm, _plugin);
		
	}
	
	@Override
	public void onParser()
	{
		super.onParser();
		// Each onParser call starts a new thread, so the network lookup stays off the UI thread.
		mBackgroundThread = new BackgroundThread();
		mBackgroundThread.start();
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
		return true;
	}

	@Override
	public boolean backgroundUpdate(PlugIn _plugin)
	{
		return true;
	}
	
	private Runnable vUIThread = new Runnable()
	{		
		@Override  
		public void run() 
        {
			// The error branch runs only if versionName or getMarketVersionFast gives null. After
			// an exception both fields are "", so the success branch runs with empty strings.
			if(vStore_Version != null && vDevice_Version != null)
			{
				ResponeInfo kResponeInfo = new ResponeInfo();
				kResponeInfo.vAppVersion = vDevice_Version;
				kResponeInfo.vStoreAppVersion = vStore_Version;
				
				vIsScuccess = true;
				vIsError = false;
				vValues = Utility.objectToJson(kResponeInfo);
				vPlugin.pushResponse(AppVersionInfoCommand.this);
			}
			else
			{
				vIsScuccess = false;
				vIsError = true;
				vValues = "bad value";
				vPlugin.pushResponse(AppVersionInfoCommand.this);
			}
			
			Utility.debugLog(getClass().getName(), vValues);
        }
	};
	
	public class BackgroundThread extends Thread
	{
		public void run()
		{
			try
			{
				// Uses flags 0. If the package is not found, NameNotFoundException is thrown and
				// handled below.
				vDevice_Version = vPlugin.getActivity().getPackageManager().getPackageInfo(vPlugin.getActivity().getPackageName(), 0).versionName;
				Utility.debugLog(getClass().getName(), vDevice_Version);
				vStore_Version = MarketVersionChecker.getMarketVersionFast(vPlugin.getActivity().getPackageName());
				Utility.debugLog(getClass().getName(), vStore_Version);
			}
			catch(PackageManager.NameNotFoundException e)
			{
				Utility.debugLog(getClass().getName(), e.toString());
				vStore_Version = "";
				vDevice_Version = "";
			}
			catch(Exception e)
			{
				Utility.debugLog(getClass().getName(), e.toString());
				vStore_Version = "";
				vDevice_Version = "";
			}
			finally
			{
				// The finally block posts the runnable after success or any exception, so each run
				// leads to a response.
				vPlugin.getActivity().runOnUiThread(vUIThread);
			}
		}
	};
}
