// Stand-in for the Play Store's billing service (bound through the action
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending). It answers
// as a store where nothing is paid: billing supported, nothing owned, no SKU details, every buy
// refused. It never answers paid; a test may put a store of its own in `store`.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingService extends Service {

    /** The store's answers, handed out by onBind. Starts (and, here, stays) unpaid. */
    public static IInAppBillingService.Stub store = new Unpaid();

    @Override
    public IBinder onBind(Intent intent) {
        return store;
    }

    /** Nothing paid. Each answer is a method a test may override. */
    public static class Unpaid extends IInAppBillingService.Stub {

        static final int RESULT_OK = 0;
        static final int RESULT_ITEM_UNAVAILABLE = 4;
        static final int RESULT_ITEM_NOT_OWNED = 8;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle b = answer(RESULT_OK);
            b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return b;
        }

        /** The store sells nothing: no buy intent. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return answer(RESULT_ITEM_UNAVAILABLE);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = answer(RESULT_OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }

        protected static Bundle answer(int responseCode) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", responseCode);
            return b;
        }
    }
}
