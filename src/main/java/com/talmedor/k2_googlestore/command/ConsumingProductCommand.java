/*
 * Consumes one purchase described in the command's JSON and reports the consumed purchase back
 * through the plug-in. onParser parses the command value into CommandInfo, builds an IabHelper
 * from vBase64 and starts its setup. The setup callback rebuilds a Purchase from the supplied
 * type, data and signature and calls consumeAsync. The consume callback copies the returned
 * purchase into a BuyProductInfo and serializes it into vValues. Each failing step sets the error
 * flags, stores the exception text in vValues and pushes this command as the response.
 */
package com.talmedor.k2_googlestore.command;

import android.app.Activity;
import android.content.Intent;

import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_googlestore.utility.IabHelper;
import com.talmedor.k2_googlestore.utility.IabResult;
import com.talmedor.k2_googlestore.utility.Purchase;

import core.Command;
import core.CommandStream;
import core.PlugIn;

public class ConsumingProductCommand extends Command {
	/**
	 * Flat record of one purchase, used in two places: as the input purchase inside CommandInfo,
	 * and as the success value filled from the Purchase that consumeAsync hands back.
	 */
	public class BuyProductInfo {
		String vOrderId = "";
		String vPackageName = "";
		String vProductId = "";
		long vPurchaseTime = 0;
		long vPurchaseState = 0;
		String vDeveloperPayload = "";
		String vPurchaseToken = "";
		String vPurchaseData = "";
		String vDataSignature = "";
		String vType = "";
	}

	/**
	 * Parsed form of the command value. vBase64 goes to the IabHelper constructor, and
	 * vBuyProductInfo supplies the type, purchase data and signature of the purchase to consume.
	 */
	public class CommandInfo {
		String vBase64 = "";
		BuyProductInfo vBuyProductInfo = null;

	}

	private CommandInfo vCommandInfo = new CommandInfo();
	/**
	 * Set in onParser and cleared in onDispose. Both callbacks test it for null, so a command
	 * disposed while setup or consume is pending reports an error instead of going on.
	 */
	private IabHelper vHelper = null;

	public ConsumingProductCommand(Integer _commandID,
			CommandStream _commandStreamm, PlugIn _plugin) {
		super(_commandID, _commandStreamm, _plugin);
	}

	@Override
	public void onDispose() {
		super.onDispose();
		vHelper = null;
	}

	@Override
	public void onParser() {
		super.onParser();

		// Only failures in parsing, helper creation or startSetup land in the outer catch; each
		// callback catches and reports its own errors.
		try {
			vCommandInfo = (CommandInfo) Utility.jsonToObject(
					vCommandStream.vValue, CommandInfo.class);
			vHelper = new IabHelper(vPlugin.getActivity(), vCommandInfo.vBase64);
			Utility.debugLog(getClass().getName(), "Helper crearte");
			vHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					try {
						if (!result.isSuccess()) {
							throw new Exception("Helper crearte failed");
						}
						Utility.debugLog(getClass().getName(),
								"Helper crearte ok");
						if (vHelper == null) {
							throw new Exception("Helper crearte failed");
						}

						{

							// If vBuyProductInfo is null, this line throws a NullPointerException.
							// The catch below turns it into an error response, so no consume is
							// attempted.
							Utility.debugLog(
									getClass().getName(),
									vCommandInfo.vBuyProductInfo.vPurchaseData);

							// The Purchase is rebuilt only from the caller's type, purchase data
							// and signature, with no inventory lookup. What gets consumed
							// therefore depends entirely on the values passed in.
							Purchase kPurchase = new Purchase(
									vCommandInfo.vBuyProductInfo.vType,
									vCommandInfo.vBuyProductInfo.vPurchaseData,
									vCommandInfo.vBuyProductInfo.vDataSignature);

							Utility.debugLog(getClass().getName(),
									kPurchase.toString());

							vHelper.consumeAsync(kPurchase,
									new IabHelper.OnConsumeFinishedListener() {
										@Override
										public void onConsumeFinished(
												Purchase info, IabResult result) {

											try {

												if (vHelper == null) {
													throw new Exception(
															"mHelper crearte failed");
												}
												// On failure, the fixed message below becomes
												// vValues through e.toString(); the IabResult text
												// is not included.
												if (result.isFailure()) {
													throw new Exception(
															"inventoryAsync failed");
												}

												Utility.debugLog(getClass()
														.getName(),
														"consumeAsync success");
												{
													// The success value comes from info, the Purchase
													// passed back by consumeAsync, not from the input
													// record.
													BuyProductInfo kBuyProductInfo = new BuyProductInfo();

													kBuyProductInfo.vOrderId = info
															.getOrderId();
													kBuyProductInfo.vPackageName = info
															.getPackageName();
													kBuyProductInfo.vProductId = info
															.getSku();
													kBuyProductInfo.vPurchaseTime = info
															.getPurchaseTime();
													kBuyProductInfo.vPurchaseState = info
															.getPurchaseState();
													kBuyProductInfo.vDeveloperPayload = info
															.getDeveloperPayload();
													kBuyProductInfo.vPurchaseToken = info
															.getToken();
													kBuyProductInfo.vPurchaseData = info
															.getOriginalJson();
													kBuyProductInfo.vDataSignature = info
															.getSignature();
													kBuyProductInfo.vType = info
															.getItemType();

													// Both flags are set together, so a response always
													// shows one of success or error.
													vIsScuccess = true;
													vIsError = false;
													vValues = Utility
															.objectToJson(kBuyProductInfo);
													vPlugin.pushResponse(ConsumingProductCommand.this);

												}
											} catch (Exception e) {
												vIsScuccess = false;
												vIsError = true;
												vValues = e.toString();
												vPlugin.pushResponse(ConsumingProductCommand.this);
											}

										}
									});

						}

					} catch (Exception e) {
						vIsScuccess = false;
						vIsError = true;
						vValues = e.toString();
						vPlugin.pushResponse(ConsumingProductCommand.this);
					}
				}
			});

		} catch (Exception e) {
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
	public void onActivityResult(Activity _activity, int requestCode,
			int resultCode, Intent data) {
		// The short-circuit keeps handleActivityResult from being called on a null helper; the
		// parent handler runs afterwards in every case.
		if (vHelper == null || !vHelper.handleActivityResult(requestCode, resultCode, data)) {
			
		}
		super.onActivityResult(_activity, requestCode, resultCode, data);
	}

	/**
	 * Delegates to the parent and then returns false whatever the parent did.
	 */
	@Override
	public boolean update(PlugIn _plugin) {
		super.update(_plugin);
		return false;
	}

	boolean verifyDeveloperPayload(Purchase purchase) {
		purchase.getDeveloperPayload();
		return true;
	}

}
