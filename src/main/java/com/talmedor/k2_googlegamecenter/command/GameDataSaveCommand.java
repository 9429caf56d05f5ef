/*
 * Writes a save game to Google Play Games snapshots, signing the player in first when needed.
 * onParser decodes the request JSON into CommandInfo, registers this command as the GameHelper
 * listener and sets up the helper. It then either starts sign-in, so work resumes in
 * onSignInSucceeded, or proceeds at once. Proceeding means either opening the snapshot picker,
 * whose choice comes back through onActivityResult, or calling saveSnapshot with vSaveName.
 * saveSnapshot opens, writes and commits the snapshot on a background task, and every outcome is
 * reported by setting vIsScuccess, vIsError and vValues and calling pushResponse.
 */
package com.talmedor.k2_googlegamecenter.command;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_googlegamecenter.plugin.GoolgeGameCenter;
import com.talmedor.k2_googlegamecenter.utility.GameHelper;

import core.Command;
import core.CommandStream;
import core.PlugIn;

import java.io.UnsupportedEncodingException;

public class GameDataSaveCommand extends Command implements GameHelper.GameHelperListener
{
	/**
	 * Plugin from the constructor, cast so the shared GameHelper and its API client can be
	 * reached.
	 */
	private GoolgeGameCenter	vGoolgeGameCenter = null;
	
	/**
	 * Request payload decoded from vCommandStream.vValue; vSaveData and vCoverImageData are
	 * strings that Utility.byteToString turns into the bytes written, and vTitleName is the title
	 * shown in the picker.
	 */
	public class CommandInfo
	{
		/**
		 * True sends the save through the snapshot picker first; false saves straight under
		 * vSaveName.
		 */
		boolean 	vIsViewUI = false;
		
		String 		vTitleName = "";
		String 		vSaveName = "";
		String 		vSaveDesc = "";
		String 		vSaveData = "";
		String 		vCoverImageData = "";
	}
	/**
	 * Set in onParser and read by every later callback, including the background save task.
	 */
	private CommandInfo vCommandInfo = null;
	
	public GameDataSaveCommand(	Integer			_commandID, 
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
			Utility.debugLog(getClass().getName(), vCommandStream.vValue);
			///////Sign in//////////
			boolean kIsRequestSignIn = false;
			// The listener is set before setup and sign-in so that sign-in results reach this
			// command; onDispose clears it again.
			vGoolgeGameCenter.getGameHelper().setGameHelperListener(this);
			if (!vGoolgeGameCenter.getGameHelper().isSetupDone())	//Setup GameHelper
			{
				vGoolgeGameCenter.getGameHelper().setup(this);
			}
			// When sign-in is requested here, nothing is saved in this call; onSignInSucceeded
			// continues as vIsViewUI says.
			if (!vGoolgeGameCenter.getGameHelper().isSignedIn())	 //Sign in
			{
				kIsRequestSignIn = true;
				vGoolgeGameCenter.getGameHelper().onStart(vPlugin.getActivity());
				vGoolgeGameCenter.getGameHelper().beginUserInitiatedSignIn();
			}
			//////////////////////
			if (!kIsRequestSignIn)		//Already sign in.
			{
				if (true == vCommandInfo.vIsViewUI)
				{
					// The picker lists at most five saves, and the two true flags allow adding a
					// new save and deleting existing ones.
					int maxNumberOfSavedGamesToShow = 5;
					Intent intent =  Games.Snapshots.getSelectSnapshotIntent(vGoolgeGameCenter.getGameHelper().getApiClient(),
											vCommandInfo.vTitleName, true, true, maxNumberOfSavedGamesToShow);
					// vCommandID doubles as the request code so onActivityResult can pick out this
					// command's picker result.
					vPlugin.getActivity().startActivityForResult(intent, vCommandID);
				}
				else	//(false == vCommandInfo.vIsViewUI)
				{
					saveSnapshot(vCommandInfo.vSaveName);
				}
			}
			
		}
		catch (Exception e)
		{
			// Any exception from parsing, setup or starting sign-in ends the command, with the
			// exception text as its value.
			Utility.debugLog(getClass().getName(), "Error while Save: " + e.toString());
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
		vGoolgeGameCenter.getGameHelper().setGameHelperListener(null);
	}
	
	@Override
	public void onActivityResult(Activity _activity, int _requestCode, int _resultCode, Intent _data) 
	{
		super.onActivityResult(_activity, _requestCode, _resultCode, _data);
		// Results carrying another request code belong to other commands and are ignored.
		if (_requestCode == vCommandID )
		{
	        if (null != _data)	//Data from Savegame Activity.
	        {
				if (_data.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA))
				{
					// An existing save was picked; the save is written to that slot.
					SnapshotMetadata snapshotMetadata = _data.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
					saveSnapshot(snapshotMetadata.getUniqueName());
				}
				else if (_data.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW))
				{
					// A new-save choice in the picker is stored under the requested vSaveName.
					saveSnapshot(vCommandInfo.vSaveName);
				}
				else
				{
					// When the picker returns data with neither extra, or returns no data at all,
					// a failure is reported without a status code.
					onSaveFailed("Error while Save: ");
				}
	        }
	        else	//Data is null. 
	        {
	        	onSaveFailed("Error while Save: ");
	        }
		}
			
	}
	
	/**
	 * Reached only after this command started sign-in; it follows vIsViewUI as onParser does.
	 */
	@Override
	public void onSignInSucceeded() 
	{
		if (true == vCommandInfo.vIsViewUI)
		{
			//Launch Savegame UI
			int maxNumberOfSavedGamesToShow = 5;
			Intent intent =  Games.Snapshots.getSelectSnapshotIntent(vGoolgeGameCenter.getGameHelper().getApiClient(), 
																	vCommandInfo.vTitleName, true, true, maxNumberOfSavedGamesToShow);

			vPlugin.getActivity().startActivityForResult(intent, vCommandID);
		}
		else
		{
			saveSnapshot(vCommandInfo.vSaveName);
		}
	}

	@Override
	public void onSignInFailed() 
	{
		// Sign-in failure ends the command as an error whose value is JSON false.
		vIsScuccess = false;
		vIsError = true;
		vValues = Utility.objectToJson(false);
		vPlugin.pushResponse(this);
	}
	
	/**
	 * Opens the snapshot _saveName (creating it if missing) off the UI thread and writes the
	 * request's data to it.
	 */
	private void saveSnapshot(final String _saveName)
	{
		// Opening and committing use blocking await calls, so they run in doInBackground rather
		// than on the calling thread.
		AsyncTask<Void, Void, Integer> updateTask = new AsyncTask<Void, Void, Integer>() 
		{
			@Override
			protected Integer doInBackground(Void... params) 
			{
				// The true flag creates the snapshot named _saveName if it does not
				// exist.
				Snapshots.OpenSnapshotResult open = Games.Snapshots.open(vGoolgeGameCenter.getGameHelper().getApiClient(),
													_saveName, true).await();
				try
				{
					// When the open fails, nothing is written, and the status code is both
					// reported and logged.
					if (open.getStatus().isSuccess() )
					{
						Snapshot snapshot = open.getSnapshot();
						
						byte[] kGameBuffer = Utility.byteToString(vCommandInfo.vSaveData);
						
						Snapshots.CommitSnapshotResult commitSnapshotResult;
						
						// A null or empty cover string selects the description-only overload, so
						// the snapshot metadata then carries only the description.
						if (vCommandInfo.vCoverImageData != null &&
								!vCommandInfo.vCoverImageData.isEmpty())
						{
							byte[] kCoverImageData = Utility.byteToString(vCommandInfo.vCoverImageData);
							// The cover string is decoded to bytes and then to a Bitmap before it
							// is attached to the metadata change.
							commitSnapshotResult = writeSnapshot(snapshot, kGameBuffer, Utility.byteArrayToBitmap(kCoverImageData), vCommandInfo.vSaveDesc).await();
						}
						else 
						{
							commitSnapshotResult = writeSnapshot(snapshot, kGameBuffer, vCommandInfo.vSaveDesc).await();
						}
						
						// The commit status decides the reply, so the response is pushed from this
						// background thread.
						onCommitSnapshotResult(commitSnapshotResult);
						
					}
					else
					{
						onSaveFailed("Error while Save: " + open.getStatus().getStatusCode());
						Utility.debugLog(getClass().getName(), "Error while Save: " + open.getStatus().getStatusCode());
					}
				} catch (UnsupportedEncodingException e)
				{
					// The checked exception is raised by the Utility conversions and is answered
					// as a failed save carrying its text.
					onSaveFailed("Error while Save: " + e.toString());
					e.printStackTrace();
				}
				// The open status goes to onPostExecute, which ignores it, because the reply has
				// already been pushed above.
				return open.getStatus().getStatusCode();
			}
			
			@Override
			protected void onPostExecute(Integer status)
			{
			}
		};
		updateTask.execute();	
	}

	// Writes a snapshot by writing out the contents (in a byte[]), as well as adding
	// the metadata (desc, cover image).
	private PendingResult<Snapshots.CommitSnapshotResult> writeSnapshot(
	    Snapshot snapshot, byte[] data, Bitmap coverImage, String desc) 
	{
	    // Set the data payload for the snapshot.
	    snapshot.getSnapshotContents().writeBytes(data);
	
	    // Create the change operation
	    SnapshotMetadataChange metadataChange = 
	        new SnapshotMetadataChange.Builder()
	        .setCoverImage(coverImage)
	        .setDescription(desc)
	        .build();
	    // Commit the operation
	
	    return Games.Snapshots.commitAndClose(vGoolgeGameCenter.getGameHelper().getApiClient(), snapshot, metadataChange);
	}
	
	// Writes a snapshot by writing out the contents (in a byte[]), as well as adding
	// the metadata (desc).
	private PendingResult<Snapshots.CommitSnapshotResult> writeSnapshot(
	    Snapshot snapshot, byte[] data, String desc) 
	{
	    // Set the data payload for the snapshot.
	    snapshot.getSnapshotContents().writeBytes(data);
	
	    // Create the change operation
	    SnapshotMetadataChange metadataChange = 
	        new SnapshotMetadataChange.Builder()
	        .setDescription(desc)
	        .build();
	    // Commit the operation
	
	    return Games.Snapshots.commitAndClose(vGoolgeGameCenter.getGameHelper().getApiClient(), snapshot, metadataChange);
	}
	
	/**
	 * Shared failure reply: marks the command as failed and errored, stores _value as the response
	 * value and pushes it; both the UI callbacks and the background task call it.
	 */
	private void onSaveFailed(final String _value)
	{
		vIsScuccess = false;
		vIsError = true;
		vValues = _value;
		vPlugin.pushResponse(this);
	}
	
	/**
	 * Any status other than STATUS_OK is answered as a failed save.
	 */
	private void onCommitSnapshotResult(
			
	   Snapshots.CommitSnapshotResult commitSnapshotResult)
	{
	   int status = commitSnapshotResult.getStatus().getStatusCode();
	   Utility.debugLog(getClass().getName(), "Save Result status: " + status);
	
	   // For example, a conflict status is answered with the literal text
	   // STATUS_SNAPSHOT_CONFLICT, while an unlisted code n is answered as "Error while Save: n".
	   if (status == GamesStatusCodes.STATUS_OK) 
	   {
		   vIsScuccess = true;
		   vIsError = false;
		   vValues = Utility.objectToJson(true);
		   vPlugin.pushResponse(this);
	   } 
	   else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) 
	   {
		   onSaveFailed("STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE");
	   }
	   else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) 
	   {
		   onSaveFailed("STATUS_SNAPSHOT_CONFLICT");
	   }
	   else
	   {
		   onSaveFailed("Error while Save: " + status);
	   }
	}
	
	/**
	 * Returns the opened snapshot for the OK, contents-unavailable and conflict statuses, and null
	 * for any other status.
	 */
	private Snapshot onOpenSnapshotResult(
			   Snapshots.OpenSnapshotResult openSnapshotResult)
	{
		Snapshot result = null;
	   int status = openSnapshotResult.getStatus().getStatusCode();
	   Utility.debugLog(getClass().getName(), "Save Result status: " + status);
	
	   if (status == GamesStatusCodes.STATUS_OK) 
	   {
		  result = openSnapshotResult.getSnapshot();
	      
	   } 
	   else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) 
	   {
		   result = openSnapshotResult.getSnapshot();
	   }
	   else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) 
	   {
		   result = openSnapshotResult.getSnapshot();
	   }
	   return result;
	}

}
