/*
 * Loads a Google Play Games saved-game snapshot and returns its metadata, cover image and contents
 * as JSON. onParser decodes the request, registers this command as the GameHelper listener and,
 * once the player is signed in, takes one of two paths. With vIsViewUI set, it shows the snapshot
 * picker and handles the choice in onActivityResult, matched by the command ID. Otherwise it opens
 * the snapshot named vSaveName on an AsyncTask. Both paths end in onGameDataSuccess, which reads
 * and closes the snapshot and pushes the response, or in onSaveFailed, which pushes the error
 * text. Sign-in that has to happen first defers the same work to onSignInSucceeded.
 */
package com.talmedor.k2_googlegamecenter.command;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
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

import java.io.IOException;

public class GameDataLoadCommand extends Command implements GameHelper.GameHelperListener {


    private GoolgeGameCenter vGoolgeGameCenter = null;
    private CommandInfo vCommandInfo = null;


    public GameDataLoadCommand(Integer _commandID, CommandStream _commandStreamm, PlugIn _plugin) {
        super(_commandID, _commandStreamm, _plugin);
        // The plug-in must be a GoolgeGameCenter, or this cast throws.
        vGoolgeGameCenter = (GoolgeGameCenter) vPlugin;
    }


    @Override
    public void onParser() {
        super.onParser();

        try {

            vCommandInfo = (CommandInfo) Utility.jsonToObject(vCommandStream.vValue, CommandInfo.class);


            // The listener is set before sign-in starts so the sign-in callbacks reach this
            // command.
            vGoolgeGameCenter.getGameHelper().setGameHelperListener(this);

            if (!vGoolgeGameCenter.getGameHelper().isSetupDone()) {
                vGoolgeGameCenter.getGameHelper().setup(this);

            }

            boolean kIsRequestSignIn = false;
            if (!vGoolgeGameCenter.getGameHelper().isSignedIn()) {
                vGoolgeGameCenter.getGameHelper().onStart(vPlugin.getActivity());
                vGoolgeGameCenter.getGameHelper().beginUserInitiatedSignIn();
                // The rest of the work is left to onSignInSucceeded or onSignInFailed.
                kIsRequestSignIn = true;
            }


            if (!kIsRequestSignIn) {
                if (true == vCommandInfo.vIsViewUI) {

                    int maxNumberOfSavedGamesToShow = 5;
                    // The picker is titled with vTitleName and allows adding and deleting saves,
                    // showing at most 5; picking the add option comes back as EXTRA_SNAPSHOT_NEW.
                    Intent savedGamesIntent = Games.Snapshots.getSelectSnapshotIntent(vGoolgeGameCenter.getGameHelper().getApiClient(),
                            vCommandInfo.vTitleName, true, true, maxNumberOfSavedGamesToShow);

                    // The command ID serves as the request code, so onActivityResult can tell this
                    // picker's result apart; no response is pushed until then.
                    vPlugin.getActivity().startActivityForResult(savedGamesIntent, vCommandID);

                } else {

                    // The open call blocks on await, so it runs in doInBackground rather than on
                    // the calling thread.
                    AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {


                        @Override
                        protected Integer doInBackground(Void... params) {

                            // createIfNotFound is true, so an unknown vSaveName creates a new
                            // empty snapshot instead of failing.
                            Snapshots.OpenSnapshotResult open = Games.Snapshots.open(vGoolgeGameCenter.getGameHelper().getApiClient(), vCommandInfo.vSaveName, true).await();

                            if (open.getStatus().isSuccess()) {

                                Snapshot snapshot = open.getSnapshot();

                                onGameDataSuccess(snapshot);

                            } else {
                                // A status that is not a success pushes an error whose text ends
                                // with the numeric status code.
                                onSaveFailed("Error while Save: " + open.getStatus().getStatusCode());
                                Utility.debugLog(getClass().getName(), "Error while Save: " + open.getStatus().getStatusCode());
                            }

                            // The status code goes to onPostExecute, which does nothing with it.
                            return open.getStatus().getStatusCode();
                        }


                        @Override
                        protected void onPostExecute(Integer status) {

                        }
                    };

                    task.execute();

                }
            }

        } catch (Exception e) {
            // Exceptions thrown on this thread, such as a JSON decode error, push an error
            // carrying the exception text.
            vIsScuccess = false;
            vIsError = true;
            vValues = e.toString();
            vPlugin.pushResponse(this);
        }


    }


    @Override
    public String valueToJSon() {
        return super.valueToJSon();
    }


    @Override
    public boolean update(PlugIn _plugin) {
        super.update(_plugin);

        // Always returns false.
        return false;
    }


    @Override
    public void onDispose() {
        super.onDispose();
        // Clearing the listener keeps later sign-in results from reaching a disposed command.
        vGoolgeGameCenter.getGameHelper().setGameHelperListener(null);
    }


    @Override
    public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(_activity, requestCode, resultCode, data);

        // Results for other request codes are ignored and push nothing.
        if (requestCode == vCommandID) {
            if (data != null) {

                // A metadata extra means the player picked an existing save.
                if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {

                    // The picked slot is opened by its unique name.
                    final SnapshotMetadata snapshotMetadata =
                            data.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);


                    AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {


                        @Override
                        protected Integer doInBackground(Void... params) {

                            // The snapshot is opened by the unique name of the picked save, again
                            // with createIfNotFound set.
                            Snapshots.OpenSnapshotResult open = Games.Snapshots.open(vGoolgeGameCenter.getGameHelper().getApiClient(), snapshotMetadata.getUniqueName(), true).await();

                            if (open.getStatus().isSuccess()) {

                                Snapshot snapshot = open.getSnapshot();

                                onGameDataSuccess(snapshot);

                            } else {
                                onSaveFailed("Error while Save: " + open.getStatus().getStatusCode());
                                Utility.debugLog(getClass().getName(), "Error while Save: " + open.getStatus().getStatusCode());
                            }

                            return open.getStatus().getStatusCode();
                        }


                        @Override
                        protected void onPostExecute(Integer status) {

                        }
                    };

                    task.execute();

                } else if (data.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
                    // Choosing to make a new save is reported as an error whose value is
                    // "EXTRA_SNAPSHOT_NEW".
                    onSaveFailed("EXTRA_SNAPSHOT_NEW");
                } else {
                    onSaveFailed("Error while Load: ");
                }
            } else {
                // With no result data, an error is pushed.
                onSaveFailed("Error while Save: ");
            }

        }


    }

    @Override
    public void onSignInSucceeded() {


        // vCommandInfo was assigned before the listener was registered, so it is set here.
        if (true == vCommandInfo.vIsViewUI) {

            int maxNumberOfSavedGamesToShow = 5;
            Intent savedGamesIntent = Games.Snapshots.getSelectSnapshotIntent(vGoolgeGameCenter.getGameHelper().getApiClient(),
                    vCommandInfo.vTitleName, true, true, maxNumberOfSavedGamesToShow);

            vPlugin.getActivity().startActivityForResult(savedGamesIntent, vCommandID);

        } else {

            AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {


                @Override
                protected Integer doInBackground(Void... params) {

                    Snapshots.OpenSnapshotResult open = Games.Snapshots.open(vGoolgeGameCenter.getGameHelper().getApiClient(), vCommandInfo.vSaveName, true).await();

                    if (open.getStatus().isSuccess()) {

                        Snapshot snapshot = open.getSnapshot();

                        onGameDataSuccess(snapshot);

                    } else {
                        onSaveFailed("Error while Save: " + open.getStatus().getStatusCode());
                        Utility.debugLog(getClass().getName(), "Error while Save: " + open.getStatus().getStatusCode());
                    }

                    return open.getStatus().getStatusCode();
                }


                @Override
                protected void onPostExecute(Integer status) {

                }
            };

            task.execute();

        }


    }

    @Override
    public void onSignInFailed() {

        vIsScuccess = false;
        vIsError = true;
        vValues = Utility.objectToJson(false);
        vPlugin.pushResponse(this);

    }


    /**
     * The snapshot must be open. commitAndClose closes it, so it cannot be used after this call,
     * and the pending result reports whether the commit worked.
     */
    private PendingResult<Snapshots.CommitSnapshotResult> writeSnapshot(Snapshot _snapshot, byte[] _data, Bitmap _cover, String _desc) {

        _snapshot.getSnapshotContents().writeBytes(_data);

        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setCoverImage(_cover)
                .setDescription(_desc)
                .build();

        return Games.Snapshots.commitAndClose(vGoolgeGameCenter.getGameHelper().getApiClient(), _snapshot,
                metadataChange);

    }

    /**
     * Builds the response from the snapshot metadata, cover image and contents, closes the snapshot
     * unchanged, then pushes the response.
     */
    private void onGameDataSuccess(Snapshot _value) {

        try {

            ResponeInfo kResponeInfo = new ResponeInfo();
            // The request's UI flag is copied back so the caller can tell which path produced the
            // response.
            kResponeInfo.vIsViewUI = vCommandInfo.vIsViewUI;

            kResponeInfo.vTitleName = _value.getMetadata().getTitle();
            kResponeInfo.vSaveName = _value.getMetadata().getUniqueName();
            kResponeInfo.vSaveDesc = _value.getMetadata().getDescription();

            // The cover image is optional; without a URI, vCoverImageData stays the empty string.
            Uri kUri = _value.getMetadata().getCoverImageUri();
            if (kUri != null) {
                // The cover is read through the content resolver as a Bitmap, turned into bytes,
                // then into a string by Utility.byteToString.
                kResponeInfo.vCoverImageData = Utility.byteToString(Utility.bitmapToByteArray(Utility.uriToBitmap(vPlugin.getActivity().getContentResolver(), kUri)));
            }


            // readFully can throw IOException, which is handled below.
            kResponeInfo.vSaveData = Utility.byteToString(_value.getSnapshotContents().readFully());
            // Contents are read before the snapshot is closed; discardAndClose releases it without
            // committing any change.
            Games.Snapshots.discardAndClose(vGoolgeGameCenter.getGameHelper().getApiClient(), _value);

            vIsScuccess = true;
            vIsError = false;
            vValues = Utility.objectToJson(kResponeInfo);
            vPlugin.pushResponse(this);
        } catch (IOException e) {

            e.printStackTrace();
            // The snapshot is closed on the failure path too, so it is not left open.
            Games.Snapshots.discardAndClose(vGoolgeGameCenter.getGameHelper().getApiClient(), _value);
            onSaveFailed(e.toString());
        }
    }

    /**
     * Shared by the load and open failures. The value is the raw text, not JSON, unlike the
     * success response.
     */
    private void onSaveFailed(String _value) {

        vIsScuccess = false;
        vIsError = true;
        vValues = _value;
        vPlugin.pushResponse(this);
    }


    /**
     * vTitleName is used only as the picker title; vSaveName is used only when no picker is shown.
     */
    public class CommandInfo {

        boolean vIsViewUI = false;
        String vTitleName = "";
        String vSaveName = "";
    }


    /**
     * Serialized to JSON as the success value, with the save contents and cover image as strings
     * made by Utility.byteToString.
     */
    public class ResponeInfo {

        /**
         * Copied from the request.
         */
        boolean vIsViewUI = false;
        /**
         * Title, unique name and description come from the opened snapshot's metadata, not from
         * the request.
         */
        String vTitleName = "";
        String vSaveName = "";
        String vSaveDesc = "";
        String vSaveData = "";
        String vCoverImageData = "";
    }


}
