/*
 * A plug-in that turns an incoming command stream into one of seven command objects and otherwise
 * forwards every Activity and lifecycle callback unchanged to PlugIn. onParser reads the stream's
 * vCode and picks the matching command class. It builds that command with the caller's id, the
 * stream and this plug-in, calls the command's onCreate, and returns it. A code with no matching
 * case yields null.
 */
package com.talmedor.k2_deviceconfig.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talmedor.k2_deviceconfig.command.BlueToothCommand;
import com.talmedor.k2_deviceconfig.command.BlueToothInfoCommand;
import com.talmedor.k2_deviceconfig.command.DebugCommand;
import com.talmedor.k2_deviceconfig.command.NetworkCommand;
import com.talmedor.k2_deviceconfig.command.NetworkInfoCommand;
import com.talmedor.k2_deviceconfig.command.VibrateCommand;
import com.talmedor.k2_deviceconfig.command.VibrateInfoCommand;

import core.Command;
import core.CommandStream;
import core.Consent;
import core.PlugIn;

public class DeviceConfig extends PlugIn {

    /**
     * The seven codes handled in onParser are this value plus 1 through 7, for example 0x10000000
     * + 3 = 0x10000003 for NetworkCommand.
     */
    public static final Integer gCategory = 0x10000000;


    public DeviceConfig(Consent _consent) {
        super(_consent);

    }


    @Override
    public void onStart(Activity _activity) {
        super.onStart(_activity);
    }

    @Override
    public void onStop(Activity _activity) {
        super.onStop(_activity);
    }

    @Override
    public void onPause(Activity _activity) {
        super.onPause(_activity);
    }

    @Override
    public void onResume(Activity _activity) {
        super.onResume(_activity);
    }

    @Override
    public void onDestroy(Activity _activity) {
        super.onDestroy(_activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(_activity, requestCode, resultCode, data);

    }


    @Override
    public Command onParser(Integer _comandid, CommandStream _commandStream) {

        // The base parser runs before dispatch, so anything it does to the stream happens before a
        // command is built.
        super.onParser(_comandid, _commandStream);

        // Stays null when vCode matches no case, so callers must handle a null command for unknown
        // codes.
        Command kCommand = null;

        // The choice rests on the stream's vCode alone; _comandid is only handed on to the new
        // command.
        switch (_commandStream.vCode) {
            case 0x10000001:
                kCommand = new DebugCommand(_comandid, _commandStream, this);
                // Each branch calls onCreate before the command is returned, so the caller always
                // gets an already-created command.
                kCommand.onCreate();
                break;
            case 0x10000002:
                kCommand = new NetworkInfoCommand(_comandid, _commandStream, this);
                kCommand.onCreate();
                break;
            case 0x10000003:
                kCommand = new NetworkCommand(_comandid, _commandStream, this);
                kCommand.onCreate();
                break;
            case 0x10000004:
                kCommand = new BlueToothInfoCommand(_comandid, _commandStream, this);
                kCommand.onCreate();
                break;
            case 0x10000005:
                kCommand = new BlueToothCommand(_comandid, _commandStream, this);
                kCommand.onCreate();
                break;
            case 0x10000006:
                kCommand = new VibrateInfoCommand(_comandid, _commandStream, this);
                kCommand.onCreate();
                break;
            case 0x10000007:
                kCommand = new VibrateCommand(_comandid, _commandStream, this);
                kCommand.onCreate();
                break;

        }

        return kCommand;
    }


}
