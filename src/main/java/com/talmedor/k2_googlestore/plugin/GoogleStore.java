/*
 * Routes store requests to concrete commands. Consent registers this plugin under gCategory and
 * sends it every stream whose vCategory matches. onParser then picks a Command subclass from the
 * stream's vCode, runs its onCreate, and returns it to Consent, which passes it to the plugin's
 * pushCommand. The lifecycle overrides only pass each call on to PlugIn.
 */
package com.talmedor.k2_googlestore.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talmedor.k2_googlestore.command.AppVersionInfoCommand;
import com.talmedor.k2_googlestore.command.BuyProductCommand;
import com.talmedor.k2_googlestore.command.ConsumingProductCommand;
import com.talmedor.k2_googlestore.command.ConsumingProductInfoCommand;
import com.talmedor.k2_googlestore.command.ProductInfoCommand;

import core.Command;
import core.CommandStream;
import core.Consent;
import core.PlugIn;

public class GoogleStore extends PlugIn {

	/**
	 * Key in Consent's plugin map; the command codes handled below are this value plus 1 to 5.
	 */
	public static final Integer gCategory = 0x40000000;

	public GoogleStore(Consent _consent) {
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
	public void onActivityResult(Activity _activity, int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(_activity, requestCode, resultCode, data);

	}

	@Override
	public Command onParser(Integer _comandid, CommandStream _commandStream) {
		super.onParser(_comandid, _commandStream);
		Command kCommand = null;
		// Codes outside 0x40000001 to 0x40000005 fall through with kCommand still null, and
		// Consent then answers with a "Command Value null" error response.
		switch (_commandStream.vCode) {
		case 0x40000001:
			kCommand = new ProductInfoCommand(_comandid, _commandStream, this);
			// onCreate runs once here, before Consent hands the command to the plugin's
			// pushCommand.
			kCommand.onCreate();
			break;
		case 0x40000002:
			kCommand = new BuyProductCommand(_comandid, _commandStream, this);
			kCommand.onCreate();
			break;
		case 0x40000003:
			kCommand = new ConsumingProductCommand(_comandid, _commandStream,
					this);
			kCommand.onCreate();
			break;
		case 0x40000004:
			kCommand = new ConsumingProductInfoCommand(_comandid,
					_commandStream, this);
			kCommand.onCreate();
			break;
		case 0x40000005:
			kCommand = new AppVersionInfoCommand(_comandid, _commandStream, this);
			kCommand.onCreate();
			break;
		}
		return kCommand;
	}
}
