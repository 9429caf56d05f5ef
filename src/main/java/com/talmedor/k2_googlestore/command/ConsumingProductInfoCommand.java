/*
 * Lists every purchase the store reports as owned and returns them as one serialized list through
 * the plug-in. onParser parses the command value into CommandInfo, builds an IabHelper from
 * vBase64 and starts setup. On success, the setup callback issues queryInventoryAsync. That
 * callback copies each Purchase from Inventory.getAllPurchases into a BuyProductInfo and
 * serializes the list into vValues. No purchase is consumed here. Every failure, synchronous or
 * inside a callback, clears vIsScuccess, sets vIsError, stores the exception text in vValues and
 * pushes this command as the response.
 */
package com.talmedor.k2_googlestore.command;

import android.app.Activity;
import android.content.Intent;

import com.talmedor.k2_corekit.utility.Utility;
import com.talmedor.k2_googlestore.utility.IabHelper;
import com.talmedor.k2_googlestore.utility.IabResult;
import com.talmedor.k2_googlestore.utility.Inventory;
import com.talmedor.k2_googlestore.utility.Purchase;

import core.Command;
import core.CommandStream;
import core.PlugIn;

import java.util.ArrayList;
import java.util.List;

public class ConsumingProductInfoCommand extends Command {
	/**
	 * One entry per owned purchase. Each field is copied from the matching Purchase getter;
	 * vProductId comes from the SKU and vPurchaseData from the original JSON.
	 */
	public class BuyProductInfo {
		String		vOrderId = "";
		String		vPackageName = "";
		String		vProductId = "";
		long		vPurchaseTime = 0;
		long		vPurchaseState = 0;
		String		vDeveloperPayload = "";
		String		vPurchaseToken = "";
		String		vPurchaseData = "";
		String		vDataSignature = "";
		String		vType = "";
	}
					/**
					 * Only the helper's key is read from the command value. No product IDs are
					 * needed because the query returns all purchases.
					 */
					public class CommandInfo {
						String vBase64 = "";
						
					}
	


	private 	CommandInfo vCommandInfo = new CommandInfo();
	/**
	 * Assigned in onParser and nulled in onDispose; both callbacks check it before going on.
	 */
	private		IabHelper 		vHelper = null;
	
	public ConsumingProductInfoCommand(Integer _commandID, CommandStream _commandStreamm,
			PlugIn _plugin) {
		super(_commandID, _commandStreamm, _plugin);
	}

	@Override
	public void onDispose()
	{
		super.onDispose();	
		vHelper = null;
	}

	@Override
	public void onParser() {
		super.onParser();
		
		// This catch only sees failures from parsing, helper creation and startSetup; later
		// failures are reported by the callbacks' own catches.
		try
		{
			vCommandInfo = (CommandInfo)Utility.jsonToObject(vCommandStream.vValue, CommandInfo.class);
			vHelper = new IabHelper(vPlugin.getActivity(), vCommandInfo.vBase64);
			Utility.debugLog(getClass().getName(), "Helper crearte");
		    vHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		        @Override
		        public void onIabSetupFinished(IabResult result) {
		        	try 
		        	{
						if (!result.isSuccess()) {
							throw new Exception("Helper crearte failed");
						}
						Utility.debugLog(getClass().getName(), "Helper crearte ok");

						// Rechecked after setup because onDispose may have cleared the field while
						// setup was pending.
						if (vHelper == null) {							
							throw new Exception("Helper crearte failed");
						}
						

						{
							
							vHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() 
							{
							    public void onQueryInventoryFinished(IabResult result, Inventory info) 
							    {
									try 
									{
										
							            // Checked again inside the query callback for the same
							            // reason. The result parameter here shadows the setup
							            // callback's result.
							            if (vHelper == null) {							
											throw new Exception("mHelper crearte failed");
										}
							            
							            if (result.isFailure()) 
										{
											throw new Exception("inventoryAsync failed");
										}
										
							            Utility.debugLog(getClass().getName(), "inventoryAsync success");							            
							            
										{								
											// If the store reports no purchases, the loop does not
											// run and an empty list is still returned as success.
											List<BuyProductInfo> kContain =  new ArrayList<BuyProductInfo>();	
											List<Purchase> kPurchases= info.getAllPurchases();
											// Entries keep the order in which getAllPurchases
											// returns them.
											for(Purchase kValue : kPurchases) 
											{
												
												Utility.debugLog(getClass().getName(),"purchaseData = " + kValue.toString());
												
												BuyProductInfo kBuyProductInfo = new BuyProductInfo();
												
												kBuyProductInfo.vOrderId = kValue.getOrderId();
												kBuyProductInfo.vPackageName = kValue.getPackageName();
												kBuyProductInfo.vProductId = kValue.getSku();
												kBuyProductInfo.vPurchaseTime = kValue.getPurchaseTime();
												kBuyProductInfo.vPurchaseState = kValue.getPurchaseState();
												kBuyProductInfo.vDeveloperPayload = kValue.getDeveloperPayload();
												kBuyProductInfo.vPurchaseToken = kValue.getToken();
												kBuyProductInfo.vPurchaseData = kValue.getOriginalJson();
												kBuyProductInfo.vDataSignature = kValue.getSignature();
												kBuyProductInfo.vType = kValue.getItemType();												
												
												kContain.add(kBuyProductInfo);
											}
											
											vIsScuccess = true;
											vIsError = false;					
											// The whole list is serialized into one value rather
											// than one response per purchase.
											vValues = Utility.objectToJson(kContain);	
											vPlugin.pushResponse(ConsumingProductInfoCommand.this);
										}
									} 
									catch (Exception e)
									{
										vIsScuccess = false;
										vIsError = true;
										vValues = e.toString();					
										vPlugin.pushResponse(ConsumingProductInfoCommand.this);
									}
								}
							});				
							
						}

					}
					catch (Exception e)
					{
						vIsScuccess = false;
						vIsError = true;
						vValues = e.toString();					
						vPlugin.pushResponse(ConsumingProductInfoCommand.this);
					}			            
		        }
		    });			
				
		}
		catch(Exception e)
		{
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
	public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data)
	{
		// The short-circuit avoids calling handleActivityResult on a null helper; the parent
		// handler always runs next.
		if(vHelper == null || !vHelper.handleActivityResult(requestCode, resultCode, data))
		{

		}
		super.onActivityResult(_activity,requestCode,resultCode,data);
	}

	/**
	 * Returns false after delegating, whatever the parent returned.
	 */
	@Override
	public boolean update(PlugIn _plugin) 
	{
		super.update(_plugin);
		return false;
    }
	
    boolean verifyDeveloperPayload(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        return true;
    }	

}
