/*
 * Stand-in for the Play Store's in-app billing service interface (version 3), which is not on
 * this machine. The store's process isn't here either: whatever binder the bind hands back,
 * asInterface gives the in-process stand-in store, PlayStoreBilling.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			throws RemoteException;

	abstract class Stub {
		/**
		 * Ignores obj, even null, where AIDL's stub would return null.
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			return PlayStoreBilling.shared();
		}
	}
}
