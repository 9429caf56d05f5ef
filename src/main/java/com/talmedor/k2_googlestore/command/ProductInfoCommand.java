/*
 * Looks up store details for a caller-supplied list of product IDs and returns them through the
 * plug-in. onParser parses the command value into CommandInfo, builds an IabHelper from vBase64
 * and starts setup. The setup callback runs a synchronous queryInventory for the listed IDs and
 * copies each SkuDetails into a ProductInfo. On success the list is serialized into vValues. Any
 * exception clears vIsScuccess, sets vIsError, stores the exception text in vValues and pushes
 * this command.
 */
package com.talmedor.k2_googlestore.command;

import android.app.Activity;
import android.content.Intent;

import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_googlestore.utility.IabHelper;
import com.talmedor.k2_googlestore.utility.IabResult;
import com.talmedor.k2_googlestore.utility.Inventory;
import com.talmedor.k2_googlestore.utility.SkuDetails;

import core.Command;
import core.CommandStream;
import core.PlugIn;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoCommand extends Command {
	/**
	 * Store details of one product. The micros price is kept as a decimal string from
	 * Long.toString; for example, 1990000 micros becomes "1990000".
	 */
	public class ProductInfo {
		String vProductId = "";
		String vType = "";
		String vPrice = "";
		String vPrice_Amount_Micros = "";
		String vPrice_Currency_Code = "";
		String vTitle = "";
		String vDescription = "";
	}

	/**
	 * vProductIDs drives both the inventory query and the output order. If a null list reaches the
	 * loop, size() throws and the error is reported.
	 */
	public class CommandInfo {
		String vBase64 = "";
		List<String> vProductIDs = null;

	}

	private CommandInfo vCommandInfo = new CommandInfo();
	private IabHelper vHelper = null;

	public ProductInfoCommand(Integer _commandID,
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
							List<ProductInfo> kContain = new ArrayList<ProductInfo>();
							// Runs synchronously inside the setup callback and returns the single
							// Inventory used for every lookup below.
							Inventory kInven = vHelper.queryInventory(true,
									vCommandInfo.vProductIDs, null);
							// One ProductInfo is produced per ID in vProductIDs order, so
							// duplicate IDs give duplicate entries.
							for (int i = 0; i < vCommandInfo.vProductIDs.size(); i++) {
								String kValue = vCommandInfo.vProductIDs.get(i);

								// If a lookup yields null, toString below throws. The whole
								// request is then reported as an error, not just that product.
								SkuDetails kSkuDetails = kInven
										.getSkuDetails(kValue);

								Utility.debugLog(getClass().getName(),
										kSkuDetails.toString());

								ProductInfo kProductInfoDetail = new ProductInfo();
								kProductInfoDetail.vProductId = kSkuDetails
										.getSku();
								kProductInfoDetail.vType = kSkuDetails
										.getType();
								kProductInfoDetail.vPrice = kSkuDetails
										.getPrice();
								kProductInfoDetail.vPrice_Amount_Micros = Long
										.toString(kSkuDetails
												.getPriceAmountMicros());
								kProductInfoDetail.vPrice_Currency_Code = kSkuDetails
										.getPriceCurrencyCode();
								kProductInfoDetail.vTitle = kSkuDetails
										.getTitle();
								kProductInfoDetail.vDescription = kSkuDetails
										.getDescription();
								kContain.add(kProductInfoDetail);

							}

							// The flags are set only after every ID has been converted, so a
							// partial list is never reported as success.
							vIsScuccess = true;
							vIsError = false;
							vValues = Utility.objectToJson(kContain);
							vPlugin.pushResponse(ProductInfoCommand.this);
						}

					} catch (Exception e) {
						vIsScuccess = false;
						vIsError = true;
						vValues = e.toString();
						vPlugin.pushResponse(ProductInfoCommand.this);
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
		// The short-circuit skips handleActivityResult when no helper exists; the parent handler
		// runs in every case.
		if (vHelper == null || !vHelper.handleActivityResult(requestCode, resultCode, data)) {
			
		}
		super.onActivityResult(_activity, requestCode, resultCode, data);
	}

	/**
	 * Delegates to the parent and returns false regardless of its result.
	 */
	@Override
	public boolean update(PlugIn _plugin) {
		super.update(_plugin);
		return false;
	}

}
