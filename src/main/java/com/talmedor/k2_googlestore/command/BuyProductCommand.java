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

/**
 * Runs one in-app billing purchase: sets up IabHelper with the supplied key, starts the purchase
 * flow, and returns the purchase details or an error.
 */
public class BuyProductCommand extends Command
{
	public class CommandInfo
	{
		String vBase64 = "";
		String vProductID = "";
		String vDevelopPayload = "";
		String vProductType = "";		
	}
	
	public class BuyProductInfo
	{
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
	 * Replaced by the parsed request in onParser; the default instance keeps
	 * verifyDeveloperPayload from seeing null fields when parsing fails.
	 */
	private CommandInfo vCommandInfo = new CommandInfo();
	private IabHelper vHelper = null;	

	public BuyProductCommand(Integer _commandID,
			CommandStream _commandStreamm,
			PlugIn _plugin)
	{
		super(_commandID, _commandStreamm, _plugin);
	}
	
	@Override
	public void onDispose()
	{
		super.onDispose();
		// Clearing the helper makes pending setup or purchase callbacks respond with an error
		// instead of going on.
		vHelper = null;
	}
	
	@Override
	public void onParser()
	{
		super.onParser();
		
		try
		{	
			vCommandInfo = (CommandInfo)Utility.jsonToObject(vCommandStream.vValue, CommandInfo.class);
			// vBase64 is given to IabHelper as the public key for this store request.
			vHelper = new IabHelper(vPlugin.getActivity(), vCommandInfo.vBase64);
			Utility.debugLog(getClass().getName(), "Helper crearte");
			
			vHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
			{
				public void onIabSetupFinished(IabResult result) 
				{
					try
					{
						if(!result.isSuccess())
						{
							// Setup failures are thrown into the local catch so that every path
							// ends in exactly one pushResponse.
							throw new Exception("Helper crearte failed");
						}
						Utility.debugLog(getClass().getName(), "Helper crearte ok");
						
						// Have we been disposed of in the meantime? If so, quit.
						if(vHelper == null)
						{
							throw new Exception("Helper crearte failed");
						}
						
						// Only "inapp" and "subs" are passed on; any other product type sends an
						// empty item type.
						String kBuyCode = "";
						if(vCommandInfo.vProductType.equals("inapp"))
						{
							kBuyCode = "inapp";
						}
						else if(vCommandInfo.vProductType.equals("subs"))
						{
							kBuyCode = "subs";
						}
						
						// The command ID is used as the purchase request code, which ties the
						// returned activity result to this purchase.
						vHelper.launchPurchaseFlow(vPlugin.getActivity(), vCommandInfo.vProductID, vCommandID, kBuyCode, 
									new IabHelper.OnIabPurchaseFinishedListener() 
									{
										public void onIabPurchaseFinished(IabResult result, Purchase info) 
										{
											try
											{
												// if we were disposed of in the meantime, quit.
												if(vHelper == null)
												{
													throw new Exception("mHelper crearte failed");
												}
												
												if(result.isFailure())
												{
													throw new Exception("Purchase failed");
												}
												
												// A purchase whose payload does not match the one
												// sent in this request is reported as an error even
												// though the store accepted it.
												if(!verifyDeveloperPayload(info) )
												{
													throw new Exception("verifyDeveloperPayload failed");
												}
												
												Utility.debugLog("native | store", "Purchase success");
												Utility.debugLog(getClass().getName(), "purchaseData = " + info.toString());
												BuyProductInfo kBuyProductInfo = new BuyProductInfo();
												kBuyProductInfo.vOrderId = info.getOrderId();
												kBuyProductInfo.vPackageName = info.getPackageName();
												kBuyProductInfo.vProductId = info.getSku();
												kBuyProductInfo.vPurchaseTime = info.getPurchaseTime();
												kBuyProductInfo.vPurchaseState = info.getPurchaseState();
												kBuyProductInfo.vDeveloperPayload = info.getDeveloperPayload();
												kBuyProductInfo.vPurchaseToken = info.getToken();
												// The original JSON and its signature are returned
												// unchanged so the caller can check them elsewhere.
												kBuyProductInfo.vPurchaseData = info.getOriginalJson();
												kBuyProductInfo.vDataSignature = info.getSignature();		
												kBuyProductInfo.vType = info.getItemType();
												
												vIsScuccess = true;
												vIsError = false;
												vValues = Utility.objectToJson(kBuyProductInfo);
												vPlugin.pushResponse(BuyProductCommand.this);
											}
											catch(Exception e)
											{
												vIsScuccess = false;
												vIsError = true;
												vValues = e.toString();
												vPlugin.pushResponse(BuyProductCommand.this);
											}
										}										 
									}, vCommandInfo.vDevelopPayload);
					}
					catch(Exception e)
					{
						vIsScuccess = false;
						vIsError = true;
						vValues = e.toString();
						vPlugin.pushResponse(BuyProductCommand.this);
					}
				}
			});

		}
		catch(Exception e)
		{
			vIsScuccess = false;
			vIsError = true;
			vValues = e.toString();
			vPlugin.pushResponse(BuyProductCommand.this);
		}
		
	}
	
	@Override	
	public String valueToJSon()
	{
		return super.valueToJSon();
	}
	
	@Override
	public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent data)
	{
		// The result is offered to the helper only while it exists; after disposal it goes
		// straight to the base class.
		if(null != vHelper)
		{
			 if (!vHelper.handleActivityResult(requestCode, resultCode, data))
			 {
		        // not handled, so handle it ourselves (here's where you'd
		        // perform any handling of activity results not related to in-app
		        // billing...
			 }
		}

		super.onActivityResult(_activity, requestCode, resultCode, data);
	}
	
	@Override
	public boolean update(PlugIn _plugin)
	{
		super.update(_plugin);
		return false;
	}

	/** Developer payload check; accepts a purchase only if it carries the payload sent with this request. */
	boolean verifyDeveloperPayload(Purchase p) 
	{
		if(p == null)
		{
			return false;
		}
		// A null payload on either side counts as "", so a null expected and a null actual payload
		// match.
		String kExpected = (vCommandInfo == null || vCommandInfo.vDevelopPayload == null) ? "" : vCommandInfo.vDevelopPayload;
		String kActual = p.getDeveloperPayload() == null ? "" : p.getDeveloperPayload();
		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a
		 * purchase and verifying it here might seem like a good approach, but
		 * this will fail in the case where the user purchases an item on one
		 * device and then uses your app on a different device, because on the
		 * other device you will not have access to the random string you
		 * originally generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is
		 * different between them, so that one user's purchase can't be
		 * replayed to another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */
		return kExpected.equals(kActual);
	}	
	
	
}
