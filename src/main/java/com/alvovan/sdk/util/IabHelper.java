/*
 * Drives in-app purchases through the Play Store's bound billing service: startSetup binds and
 * checks support, and only after that does service() hand launchPurchaseFlow, queryInventoryAsync
 * and consumeAsync the service. One flag under the object's lock lets a single async operation run
 * at a time; each operation sets it on start and clears it before its listener is posted to the
 * main thread, while a purchase keeps it set until handleActivityResult sees the matching result.
 * Purchase data is accepted only when its SHA1withRSA signature verifies against the given key,
 * and dispose unbinds and stops posted listeners from running.
 */
package com.alvovan.sdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (API version 3) through the Play Store's bound billing service:
 * setup, inventory, purchase and consume of in-app items. One async operation runs at a time;
 * listeners are called on the main thread. Every purchase the store reports is checked against
 * the public key given here and refused when its signature does not verify.
 */
public class IabHelper {

	/**
	 * IabResult.isSuccess compares against this code, so only 0 counts as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * What startSetup reports when no billing service can be found or bound.
	 */
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own result codes
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * These negative codes come from this class itself, never from the store, and travel in
	 * IabResult like store codes.
	 */
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int IABHELPER_MISSING_TOKEN = -1007;
	static final int IABHELPER_NOT_SET_UP = -1008;

	/**
	 * Passed on every service call, including the support check in startSetup.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Only in-app items are handled; each support check, buy, purchase and details query names
	 * this type.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private Context mContext;
	private final String mPackageName;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so everything sent through post runs on the main thread whatever
	 * thread called it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set on connect, cleared on disconnect or dispose; callers reach it only through service(),
	 * which also requires mSetupDone.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * True only after isBillingSupported answered OK; until then every operation gets
	 * IABHELPER_NOT_SET_UP.
	 */
	private boolean mSetupDone = false;
	/**
	 * Once set, a late service connection is ignored and posted listener calls are dropped.
	 */
	private boolean mDisposed = false;
	/**
	 * Read and written under the object's lock in flagStartAsync, flagEndAsync and dispose;
	 * mAsyncOperation names the running operation for exception messages.
	 */
	private boolean mAsyncInProgress = false;
	private String mAsyncOperation = "";
	// The purchase flow waiting for its activity result
	private int mRequestCode;
	/**
	 * Non-null only while a started purchase flow waits for its activity result.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context rather than ctx, and reads the package name once for every
		// later service call.
		mContext = ctx.getApplicationContext();
		mPackageName = mContext.getPackageName();
		mSignatureBase64 = base64PublicKey;
	}

	/** Binds to the Play Store's billing service; fails when the device has none. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose leaves the listener uncalled.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
					// Only OK marks setup done; any other code, such as 3, is passed to the
					// listener and service() keeps returning null.
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				listener.onIabSetupFinished(result);
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// With no matching service or a refused bind, the listener hears code 3 at once on the
		// calling thread instead of waiting for a connection.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() throws IabAsyncInProgressException {
		// Refuses before any state changes, so a helper with an operation running stays usable.
		synchronized (this) {
			if (mAsyncInProgress)
				throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
		}
		mSetupDone = false;
		mDisposed = true;
		// Unbinds only when startSetup's bind succeeded, since a failed bind nulled the
		// connection.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
		mContext = null;
	}

	/**
	 * Asks the store for a buy intent and starts it; the result comes back through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
			throws IabAsyncInProgressException {
		// Without a set-up service the listener is told synchronously and no async flag is taken.
		IInAppBillingService service = service();
		if (service == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
			return;
		}
		// Throws IabAsyncInProgressException when another operation runs, before any store call.
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, "");
			int response = responseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored only on this success path, so handleActivityResult can match the result;
				// the async flag stays set until then.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item");
		} catch (SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Every failure clears the waiting listener and the flag before telling the listener, so
		// it may start another operation.
		mPurchaseListener = null;
		flagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/** Returns true when the result belongs to the purchase flow this helper started. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no flow waiting, leaves the result to the caller; a
		// repeated delivery also returns false because the listener is cleared below.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// Cleared before the listener runs so it can start, say, consumeAsync on the new purchase
		// without an exception.
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		// A missing extras bundle or RESPONSE_CODE reads as OK through responseCode.
		int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (!verifyPurchase(purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
			} else {
				try {
					purchase = new Purchase(purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// The store refused while the activity finished normally, so the store's own code is
			// passed on.
			result = new IabResult(response, "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	/**
	 * Owned in-app items, plus the details of moreItemSkus when querySkuDetails is set.
	 * Subscriptions are not sold, so moreSubsSkus is not queried.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		final IInAppBillingService service = service();
		if (service == null) {
			// Unlike launchPurchaseFlow, this not-set-up answer is posted and so arrives on the
			// main thread after the method returns.
			post(() -> listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null));
			return;
		}
		flagStartAsync("refresh inventory");
		// Store calls run on a new thread; only the posted listener call comes back to the main
		// thread.
		new Thread(() -> {
			final Inventory inv = new Inventory();
			int response;
			try {
				response = queryPurchases(service, inv);
				// SKU details are asked for only after owned items came back OK.
				if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
					response = querySkuDetails(service, inv, moreItemSkus);
			} catch (RemoteException e) {
				response = IABHELPER_REMOTE_EXCEPTION;
			} catch (JSONException e) {
				response = IABHELPER_BAD_RESPONSE;
			}
			// The message follows the code, e.g. -1003 gives "Signature verification failed", any
			// other failure the generic text.
			final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful."
					: response == IABHELPER_VERIFICATION_FAILED ? "Signature verification failed" : "Error refreshing inventory.");
			// Cleared on the worker before posting, so the listener can start the next operation.
			flagEndAsync();
			// Any failure, verification included, hands over a null inventory even though verified
			// items were collected.
			post(() -> listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null));
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		final IInAppBillingService service = service();
		if (service == null) {
			post(() -> listener.onConsumeFinished(purchase, new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.")));
			return;
		}
		flagStartAsync("consume");
		new Thread(() -> {
			IabResult result;
			// A null purchase or empty token fails with IABHELPER_MISSING_TOKEN without calling
			// the store.
			if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
				result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token: " + purchase);
			} else {
				try {
					int response = service.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase);
				}
			}
			final IabResult consumeResult = result;
			flagEndAsync();
			post(() -> listener.onConsumeFinished(purchase, consumeResult));
		}).start();
	}

	/**
	 * Check and set happen under one lock, so two threads cannot both start an operation.
	 */
	synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncInProgress)
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	public synchronized void flagEndAsync() {
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	// The bound service once setup succeeded, else null
	private IInAppBillingService service() {
		return mSetupDone ? mService : null;
	}

	// Runs on the main thread unless the helper has been disposed by then
	private void post(final Runnable r) {
		// mDisposed is read when the runnable runs, so a dispose between posting and running still
		// drops the call.
		mHandler.post(() -> {
			if (!mDisposed) r.run();
		});
	}

	// Owned items whose signature verifies go into inv; any that fails makes the query fail.
	private int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
		boolean verificationFailed = false;
		String continueToken = null;
		// Owned items come in pages; each page must answer OK, and the loop stops when no
		// continuation token is returned.
		do {
			Bundle ownedItems = service.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
			int response = responseCode(ownedItems);
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Either list missing fails the query with BAD_RESPONSE; items from earlier pages stay
			// in inv but are not handed to the listener.
			if (purchaseDataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;
			for (int i = 0; i < purchaseDataList.size(); i++) {
				// The lists pair by index: the i-th signature signs the i-th purchase JSON. A
				// failing item is left out and marks the query, but later items are still checked.
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i)))
					inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				else
					verificationFailed = true;
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> skus) throws RemoteException, JSONException {
		// A null list means no details were asked for.
		if (skus == null) return BILLING_RESPONSE_RESULT_OK;
		// the store takes at most 20 SKUs per request
		for (int i = 0; i < skus.size(); i += 20) {
			Bundle query = new Bundle();
			// For 45 SKUs the batches are 0–19, 20–39 and 40–44; the sublist is copied because the
			// bundle takes an ArrayList.
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(i, Math.min(i + 20, skus.size()))));
			Bundle skuDetails = service.getSkuDetails(API_VERSION, mPackageName, ITEM_TYPE_INAPP, query);
			int response = responseCode(skuDetails);
			// The first refused batch ends the query; details from earlier batches remain in inv.
			if (response != BILLING_RESPONSE_RESULT_OK) return response;
			ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
			if (details == null) return IABHELPER_BAD_RESPONSE;
			// Inventory keys details by SKU, so a repeated SKU keeps the last details received.
			for (String json : details) inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	// A missing RESPONSE_CODE means OK; the store sends it as an int or a long.
	private static int responseCode(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		// A Long 3 gives 3; a null bundle, an absent key or a non-numeric value gives 0.
		return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
	}

	// SHA1withRSA over the purchase JSON with the X.509 public key given to this helper. A key or
	// signature that cannot be decoded counts as a signature that does not verify.
	private boolean verifyPurchase(String signedData, String signature) {
		// Missing purchase data or signature never verifies.
		if (signedData == null || signature == null) return false;
		try {
			// The key is decoded from base64 on each call; a malformed key lands in the catch
			// below.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the purchase JSON bytes in UTF-8 exactly as the store sent
			// them.
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
