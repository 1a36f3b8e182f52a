package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's in-app billing service, which cannot be had here. It answers
 * unpaid: it holds no purchase, gives no buy intent and has nothing to consume.
 */
public interface IInAppBillingService {
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			throws RemoteException;

	class Stub implements IInAppBillingService {
		/** Whatever binder the bind hands over, the answer is this unpaid service. */
		public static IInAppBillingService asInterface(IBinder service) {
			return new Stub();
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 3); // billing unavailable, so no BUY_INTENT
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0); // ok, and no purchase
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return 8; // item not owned
		}
	}
}
