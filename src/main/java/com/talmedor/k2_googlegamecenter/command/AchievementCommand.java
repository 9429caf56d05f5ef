/*
 * Unlocks an achievement or sets its steps in the Google Play Games service, driven by a JSON
 * request in the command stream. onParser decodes the request into CommandInfo, registers this
 * command as the GameHelper listener, and runs setup if it has not been done. If the player is
 * already signed in, it acts at once and pushes a response. Otherwise it starts a user sign-in and
 * leaves the response to onSignInSucceeded or onSignInFailed. onDispose removes the listener so
 * later sign-in events no longer reach this command.
 */
package com.talmedor.k2_googlegamecenter.command;

import com.google.android.gms.games.Games;
import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_googlegamecenter.plugin.GoolgeGameCenter;
import com.talmedor.k2_googlegamecenter.utility.GameHelper;

import core.Command;
import core.CommandStream;
import core.PlugIn;

public class AchievementCommand extends Command implements GameHelper.GameHelperListener {


    private GoolgeGameCenter vGoolgeGameCenter = null;
    private CommandInfo vCommandInfo = null;


    public AchievementCommand(Integer _commandID, CommandStream _commandStreamm, PlugIn _plugin) {
        super(_commandID, _commandStreamm, _plugin);
        // The plug-in must be a GoolgeGameCenter; any other PlugIn makes this cast throw in the
        // constructor.
        vGoolgeGameCenter = (GoolgeGameCenter) vPlugin;
    }


    @Override
    public void onParser() {
        super.onParser();

        try {

            vCommandInfo = (CommandInfo) Utility.jsonToObject(vCommandStream.vValue, CommandInfo.class);


            // The listener is registered before any sign-in starts, so the sign-in callbacks below
            // come back to this command.
            vGoolgeGameCenter.getGameHelper().setGameHelperListener(this);

            if (!vGoolgeGameCenter.getGameHelper().isSetupDone()) {
                vGoolgeGameCenter.getGameHelper().setup(this);

            }

            boolean kIsRequestSignIn = false;
            if (!vGoolgeGameCenter.getGameHelper().isSignedIn()) {
                // The helper's onStart is called with the plug-in's Activity before the sign-in
                // request, so the sign-in has an Activity to work with.
                vGoolgeGameCenter.getGameHelper().onStart(vPlugin.getActivity());
                vGoolgeGameCenter.getGameHelper().beginUserInitiatedSignIn();
                // When set, no response is pushed here; the sign-in callback pushes it instead.
                kIsRequestSignIn = true;
            }


            if (!kIsRequestSignIn) {

                if (vCommandInfo.vValueType.equals("int")) {
                    // parseInt throws on a non-integer value such as "1.5"; the catch below turns
                    // that into an error response.
                    Games.Achievements.setSteps(vGoolgeGameCenter.getGameHelper().getApiClient(), vCommandInfo.vAchevementID, Integer.parseInt(vCommandInfo.vValue));
                } else {
                    Games.Achievements.unlock(vGoolgeGameCenter.getGameHelper().getApiClient(), vCommandInfo.vAchevementID);
                }
                vIsScuccess = true;
                vIsError = false;
                // On success the response value is the JSON encoding of true.
                vValues = Utility.objectToJson(true);
                vPlugin.pushResponse(this);
            }

        } catch (Exception e) {
            // Any failure, including a JSON decode error before the listener is set, ends here
            // with the exception text as the value.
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

        // Always returns false, whatever the base update did.
        return false;
    }


    @Override
    public void onDispose() {
        super.onDispose();
        // Clearing the listener keeps later sign-in results from reaching a disposed command.
        vGoolgeGameCenter.getGameHelper().setGameHelperListener(null);
    }


    @Override
    public void onSignInSucceeded() {

        // After sign-in, the same branch as in onParser.
        try {
            // vCommandInfo is assigned before the listener is registered in onParser, so it is set
            // whenever this callback runs.
            if (vCommandInfo.vValueType.equals("int")) {
                Games.Achievements.setSteps(vGoolgeGameCenter.getGameHelper().getApiClient(), vCommandInfo.vAchevementID, Integer.parseInt(vCommandInfo.vValue));
            } else {
                Games.Achievements.unlock(vGoolgeGameCenter.getGameHelper().getApiClient(), vCommandInfo.vAchevementID);
            }
            vIsScuccess = true;
            vIsError = false;
            vValues = Utility.objectToJson(true);
        } catch (Exception e) {
            vIsScuccess = false;
            vIsError = true;
            vValues = e.toString();
        }
        vPlugin.pushResponse(this);
    }

    @Override
    public void onSignInFailed() {

        vIsScuccess = false;
        vIsError = true;
        // The value is the JSON encoding of false, while an exception carries its own text
        // instead.
        vValues = Utility.objectToJson(false);
        vPlugin.pushResponse(this);

    }

    public class CommandInfo {
        String vAchevementID = "";
        /**
         * Only "int" is checked, and sets steps; any other value, including empty, unlocks.
         */
        String vValueType = "";//int,float
        String vValue = "";
    }


}
