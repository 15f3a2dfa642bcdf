/*
 * Drives Google Play in-app billing through an IabHelper held by a lazily created singleton. It
 * sets up the helper, launches purchase flows, queries owned items and consumes them, then reports
 * each consumed purchase to the billing service through PDGManager. Two paths share the helper and
 * the purchase-context fields. In the first, initializeIAB consumes whatever is still owned once
 * setup succeeds, and mConsumeFinishedListener reports with the fields doPurchase stored. In the
 * second, initBilling is followed by requests run through executeServiceRequest, and the purchase
 * context is saved to default SharedPreferences between purchase and consume so that
 * queryInventory can restore it later.
 */
package com.alvovan.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alvovan.sdk.util.IabHelper;
import com.alvovan.sdk.util.IabResult;
import com.alvovan.sdk.util.Inventory;
import com.alvovan.sdk.util.PDGConfig;
import com.alvovan.sdk.util.PDGHttpGet;
import com.alvovan.sdk.util.Purchase;
import com.alvovan.sdk.util.SkuDetails;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PDGIABManager {

	/**
	 * The single shared instance is created on the first getInstance call, and all state below
	 * lasts as long as it does.
	 */
	private static PDGIABManager mInstance = null;

	private Context context;
	private String ITEM_SKU = "";
	/**
	 * This purchase context is forwarded to recordPurchaseToBilling. An empty string or 0 means
	 * unset, and mConsumeFinishedListener checks for that before reporting.
	 */
	private String ROLE_ID = "";
	private int CHANNEL_ID = 0;
	private String EXTENSION = "";
	private String SERVER_ID = "";

	/**
	 * Both billing paths share this helper. It is null until initializeIAB or
	 * startServiceConnection builds it, and null again after destroyIabHelper.
	 */
	IabHelper mHelper;
	Activity mActivity;
	/**
	 * Starts at the production billing URL and changes only in retrieveBillingConfig's callback.
	 */
	String urlBilling = PDGConfig.BASE_URL_BILLING_PROD;
	int itemPrice = 0;
	String itemSKU = "";
	String itemCurrency = "";

	// Google Play Service Billing
	public static PDGIABManager getInstance() {
		if(mInstance == null)
			mInstance = new PDGIABManager();
		return mInstance;
	}

	/**
	 * Stores the activity, fires the billing-config request and builds the helper. Once setup
	 * succeeds it queries inventory, so items still owned from earlier purchases get consumed.
	 */
	public void initializeIAB(Activity activity) {

		Log.i("ProdigySDK", ">>> INITIALIZING_IAB");

		mActivity = activity;

		// retrieve billing base url configuration
		retrieveBillingConfig();

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key
		// to verify signatures with
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh no, there was a problem.
					Log.i("ProdigySDK", ">>> Problem setting up In-app Billing: " + result);
				} else {
					Log.i("ProdigySDK", ">>> IAB_SETUP_SUCCESS!");
					// Inventory is queried only after a successful setup; a failed setup is only
					// logged.
					checkIABInventory();
				}
			}
		});
	}

	/**
	 * Routes the query result to the shared mGotInventoryListener, which consumes every owned SKU
	 * on its fixed list.
	 */
	public void checkIABInventory() {

		try {
			// need to flag endAsync flush first if previous async job is in progress
			if(mHelper != null )
				mHelper.flagEndAsync();
			Log.i("ProdigySDK", ">>> IAB_QUERY_INVENTORY_ASYNC");
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch(IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the billing config and picks the dev or prod billing URL from its "state" field. The
	 * choice is applied only in the listener callback, so getURLBilling returns the earlier value
	 * until the callback fires.
	 */
	private void retrieveBillingConfig(){

		PDGHttpGet asyncBilling = new PDGHttpGet();
		asyncBilling.setListener(new PDGHttpGet.Listener() {
			@Override
			public void onResult(String result) {

				Log.i("ProdigySDK", ">>> BILLING_CONFIG:: " + result);
				try {
					JSONObject obj = new JSONObject(result);
					String state = obj.getString("state");

					// Only the exact string "dev" selects the dev URL; any other state, e.g.
					// "staging", selects prod.
					if(state.equals("dev")){
						urlBilling = PDGConfig.BASE_URL_BILLING_DEV;
					} else {
						urlBilling = PDGConfig.BASE_URL_BILLING_PROD;
					}

				} catch (JSONException e) {
					// Malformed JSON or a missing "state" key lands here and leaves urlBilling
					// unchanged.
					e.printStackTrace();
				}
			}
		});
		asyncBilling.execute(PDGConfig.BASE_URL_BILLING_CONFIG);
	}

	/**
	 * Disposes the helper and clears the reference, so the next executeServiceRequest builds and
	 * sets up a fresh one.
	 */
	public void destroyIabHelper(){
		if(mHelper != null){

			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
	}

	public IabHelper getHelper(){
		return mHelper;
	}

	public String getURLBilling(){
		return urlBilling;
	}

	/**
	 * Stores the purchase context in the fields before launching, so the consume callbacks report
	 * the purchase with these values. The purchase itself goes through the two-argument
	 * purchaseItem on the request path.
	 */
	public void doPurchase(Activity activity, String itemSKU, String roleId, int channelId, String serverId, String extension){

		Log.i("ProdigySDK", ">>> PURCHASE-ITEM_SKU:: " + itemSKU);
		getRequestCode(itemSKU);
		ROLE_ID = roleId;
		CHANNEL_ID = channelId;
		EXTENSION = extension;
		SERVER_ID = serverId;

		purchaseItem(activity, itemSKU);
	}

	/**
	 * Maps each of 29 known SKUs to a fixed code by exact, case-sensitive match; e.g.
	 * "dom.regular.10" gives 10013. Any other SKU returns 0, and a null SKU throws
	 * NullPointerException at the first equals.
	 */
	int getRequestCode(String itemSKU){
		int itemID = 0;

		if(itemSKU.equals("dom.first.2")){
			itemID = 10001;
		} else if(itemSKU.equals("dom.first.5")){
			itemID = 10002;
		} else if(itemSKU.equals("dom.first.10")){
			itemID = 10003;
		} else if(itemSKU.equals("dom.first.20")){
			itemID = 10004;
		} else if(itemSKU.equals("dom.first.40")){
			itemID = 10005;
		} else if(itemSKU.equals("dom.first.90")){
			itemID = 10006;
		} else if(itemSKU.equals("dom.first.130")){
			itemID = 10007;
		} else if(itemSKU.equals("dom.first.200")){
			itemID = 10008;
		} else if(itemSKU.equals("dom.regular.2")){
			itemID = 10011;
		} else if(itemSKU.equals("dom.regular.5")){
			itemID = 10012;
		} else if(itemSKU.equals("dom.regular.10")){
			itemID = 10013;
		} else if(itemSKU.equals("dom.regular.20")){
			itemID = 10014;
		} else if(itemSKU.equals("dom.regular.40")){
			itemID = 10015;
		} else if(itemSKU.equals("dom.regular.90")){
			itemID = 10016;
		} else if(itemSKU.equals("dom.regular.130")){
			itemID = 10017;
		} else if(itemSKU.equals("dom.regular.200")){
			itemID = 10018;
		} else if(itemSKU.equals("dom.monthly.202500")){
			itemID = 10202;
		} else if(itemSKU.equals("dom.supreme.1080000")){
			itemID = 10800;
		} else if(itemSKU.equals("com.alvovan.dom1")){
			itemID = 10101;
		} else if(itemSKU.equals("com.alvovan.dom2")){
			itemID = 10102;
		} else if(itemSKU.equals("com.alvovan.dom3")){
			itemID = 10103;
		} else if(itemSKU.equals("com.alvovan.dom4")){
			itemID = 10104;
		} else if(itemSKU.equals("com.alvovan.dom5")){
			itemID = 10105;
		} else if(itemSKU.equals("com.alvovan.dom6")){
			itemID = 10106;
		} else if(itemSKU.equals("com.alvovan.dom7")){
			itemID = 10107;
		} else if(itemSKU.equals("com.alvovan.dom8")){
			itemID = 10108;
		} else if(itemSKU.equals("com.alvovan.dom9")){
			itemID = 10109;
		} else if(itemSKU.equals("com.alvovan.dom10")){
			itemID = 10110;
		} else if(itemSKU.equals("android.test.purchased")){
			itemID = 11011;
		}

		return itemID;
	}

	/**
	 * Launches the purchase with a caller-chosen request code and reports to mPurchasedListener.
	 * If an IabAsyncInProgressException is thrown, it is only printed and no flow starts.
	 */
	void purchaseItem(Activity activity, String itemSKU, int requestCode){

		try {

			if(mHelper != null ) {
				// need to flag endAsync flush first if previous async job is in progress
				mHelper.flagEndAsync();
			}
			mHelper.launchPurchaseFlow(activity, itemSKU, requestCode, mPurchasedListener);

		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/** PDGIABManager OnIabPurchaseFinished listener **/
	IabHelper.OnIabPurchaseFinishedListener mPurchasedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Failures are logged and dropped. On success the purchase goes to procIabPurchaseFinished
		// for consumption.
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (result.isFailure()) {
				Log.i("ProdigySDK", ">>> PURCHASED_LISTENER-ERR:: " + result.getMessage());
				return;
			} else {

				Log.i("ProdigySDK", ">>> PURCHASE_ITEM-SUCCESS");
				procIabPurchaseFinished(result, purchase);
			}

		}
	};

	/**
	 * After logging, consumeItem re-queries inventory, and its listener then consumes every owned
	 * known SKU, not only this one.
	 */
	void procIabPurchaseFinished(IabResult result, Purchase purchase){

		Log.i("ProdigySDK", ">>> RESULT_MESSAGE:: " + result.getMessage());
		Log.i("ProdigySDK", ">>> PURCHASE_RESPONSE" + purchase.getOriginalJson());
		Log.i("ProdigySDK", ">>> PURCHASHING:: " + purchase.getSku());

		consumeItem(purchase.getSku());
	}

	/**
	 * Queries inventory with details for the given SKU and routes the result to
	 * mGotInventoryListener, which consumes all owned items on its fixed list.
	 */
	public void consumeItem(String itemSku){

		ArrayList<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(itemSku);

		try {
			// need to flag endAsync flush first if previous async job is in progress
			if(mHelper != null )
				mHelper.flagEndAsync();
			mHelper.queryInventoryAsync(true, additionalSkuList,
					null, mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by checkIABInventory and consumeItem(String). A failed query or a null inventory
	 * consumes nothing.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			if(result.isFailure()){
				Log.i("ProdigySDK", ">>> QUERY_INVENTORY-FAIL:: " + result.getMessage());
				return;
			}else{
				Log.i("ProdigySDK", ">>> QUERY_INVENTORY-SUCCESS");

				// consume the IAB items
				if (inventory!=null) {
					processConsumeInventoryItem(inventory);
				}

			}
		}
	};

	void doTrackAppsflyerRevenue(Inventory inventory){
	}

	/**
	 * Collects the owned SKUs and starts one consumeAsync per SKU, calling flagEndAsync before
	 * each as the other requests here do. Each completion goes to mConsumeFinishedListener.
	 */
	void processConsumeInventoryItem(Inventory inventory){

		ArrayList<String> additionalSkuList = new ArrayList<String>();

		additionalSkuList = addUnconsumedSKU(additionalSkuList, inventory);

		if (additionalSkuList.size()>0) {
			for (int in = 0; in < additionalSkuList.size(); in++) {

				// Empty entries are skipped, although addUnconsumedSKU itself only adds non-empty
				// literals.
				if (additionalSkuList.get(in).equals("")){ continue; }

				try {

					// need to flag endAsync flush first if previous async job is in progress
					if(mHelper != null )
						mHelper.flagEndAsync();
					mHelper.consumeAsync(inventory.getPurchase(additionalSkuList.get(in)), mConsumeFinishedListener);

				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.i("ProdigySDK", ">>> NO_ITEM_TO_CONSUME.");
		}
	}

	/**
	 * Appends, in a fixed order, each of 29 known SKUs that the inventory reports as purchased,
	 * then returns the list it was given. For example, owning dom.first.5 and com.alvovan.dom3
	 * yields [dom.first.5, com.alvovan.dom3].
	 */
	private ArrayList<String> addUnconsumedSKU(ArrayList<String> additionalSkuList, Inventory inventory){

		String itemSku = "";
		if (inventory.hasPurchase("dom.first.2")){
			itemSku = "dom.first.2";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.first.5")) {
			itemSku = "dom.first.5";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.first.10")) {
			itemSku = "dom.first.10";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.first.20")) {
			itemSku = "dom.first.20";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.first.40")) {
			itemSku = "dom.first.40";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.first.90")) {
			itemSku = "dom.first.90";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.first.130")){
			itemSku = "dom.first.130";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.first.200")) {
			itemSku = "dom.first.200";
			additionalSkuList.add(itemSku);
		}

		if (inventory.hasPurchase("dom.regular.2")) {
			itemSku = "dom.regular.2";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.regular.5")){
			itemSku = "dom.regular.5";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.regular.10")) {
			itemSku = "dom.regular.10";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.regular.20")) {
			itemSku = "dom.regular.20";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.regular.40")) {
			itemSku = "dom.regular.40";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.regular.90")) {
			itemSku = "dom.regular.90";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.regular.130")) {
			itemSku = "dom.regular.130";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.regular.200")) {
			itemSku = "dom.regular.200";
			additionalSkuList.add(itemSku);
		}

		if (inventory.hasPurchase("dom.monthly.202500")) {
			itemSku = "dom.monthly.202500";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("dom.supreme.1080000")) {
			itemSku = "dom.supreme.1080000";
			additionalSkuList.add(itemSku);
		}

		if (inventory.hasPurchase("com.alvovan.dom1")) {
			itemSku = "com.alvovan.dom1";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("com.alvovan.dom2")) {
			itemSku = "com.alvovan.dom2";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("com.alvovan.dom3")) {
			itemSku = "com.alvovan.dom3";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("com.alvovan.dom4")) {
			itemSku = "com.alvovan.dom4";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("com.alvovan.dom5")) {
			itemSku = "com.alvovan.dom5";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("com.alvovan.dom6")){
			itemSku = "com.alvovan.dom6";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("com.alvovan.dom7")) {
			itemSku = "com.alvovan.dom7";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("com.alvovan.dom8")) {
			itemSku = "com.alvovan.dom8";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("com.alvovan.dom9")) {
			itemSku = "com.alvovan.dom9";
			additionalSkuList.add(itemSku);
		}
		if (inventory.hasPurchase("com.alvovan.dom10")) {
			itemSku = "com.alvovan.dom10";
			additionalSkuList.add(itemSku);
		}
		// Unlike getSku, this check also covers android.test.purchased.
		if (inventory.hasPurchase("android.test.purchased")) {
			itemSku = "android.test.purchased";
			additionalSkuList.add(itemSku);
		}

		return additionalSkuList;
	}

	/**
	 * Reports a consumed purchase only outside IAB_TEST_MODE and only when all four context fields
	 * are set. Those fields live only in memory, set by doPurchase, so a leftover purchase
	 * consumed at startup before any doPurchase is logged and not reported.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if(result.isSuccess()) {

				Log.i("ProdigySDK", ">>> CONSUME_ITEM-SUCCESS");
				Log.i("ProdigySDK", ">>> RESULT_MESSAGE:: " + result.getMessage());
				Log.i("ProdigySDK", ">>> CONSUME_RESPONSE" + purchase.getOriginalJson());

				if (!PDGConfig.IAB_TEST_MODE) {

					// A CHANNEL_ID of 0 counts as unset, which is the same default the preference
					// getters return.
					if (!ROLE_ID.isEmpty() && CHANNEL_ID != 0 && !EXTENSION.isEmpty() && !SERVER_ID.isEmpty()) {
						// invoke billing rest API
						PDGManager.getInstance().recordPurchaseToBilling(purchase, ROLE_ID, CHANNEL_ID, EXTENSION, SERVER_ID);

					} else {
						Log.i("ProdigySDK", ">>> USER_BELUM_PERNAH_BELI_IAP");
					}

				} else {
					Log.i("ProdigySDK", ">>> IAB_TEST-BILLING_API_OFF");
				}

			} else {
				Log.i("ProdigySDK", ">>> CONSUME_ITEM-ERR:: " + result.getMessage());
			}

		}
	};

	/**
	 * The request code that the two-argument purchaseItem passes to launchPurchaseFlow.
	 */
	private int billingRequestCode = 20001;

	/**
	 * Must run before startServiceConnection and the preference methods, which use context. The
	 * activity kept here is what trackPurchase passes on.
	 */
	public void initBilling(Activity activity){

		mActivity = activity;
		context = activity.getApplicationContext();
	}

	/**
	 * Builds a new helper on the application context and runs executeOnSuccess only if setup
	 * succeeds. On failure the runnable is dropped, but mHelper stays non-null, so later
	 * executeServiceRequest calls run directly against that helper.
	 */
	public void startServiceConnection(final Runnable executeOnSuccess){

		// Initialize IabHelper
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(context,  base64EncodedPublicKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					executeOnSuccess.run();
				}
			}
		});

	}

	/**
	 * Runs the request at once when a helper exists; otherwise it sets one up and runs the request
	 * from the setup callback. A non-null mHelper is taken to mean setup is done.
	 */
	public void executeServiceRequest(Runnable runnable){

		if(mHelper!=null){
			runnable.run();
		}else{
			startServiceConnection(runnable);

		}
	}

	/**
	 * Returns a new list of the 28 SKUs queried on the request path; android.test.purchased is not
	 * among them.
	 */
	public ArrayList<String> getSku(){

		ArrayList<String> additionalSkuList = new ArrayList<String>();

		additionalSkuList.add("dom.first.2");
		additionalSkuList.add("dom.first.5");
		additionalSkuList.add("dom.first.10");
		additionalSkuList.add("dom.first.20");
		additionalSkuList.add("dom.first.40");
		additionalSkuList.add("dom.first.90");
		additionalSkuList.add("dom.first.130");
		additionalSkuList.add("dom.first.200");
		additionalSkuList.add("dom.regular.2");
		additionalSkuList.add("dom.regular.5");
		additionalSkuList.add("dom.regular.10");
		additionalSkuList.add("dom.regular.20");
		additionalSkuList.add("dom.regular.40");
		additionalSkuList.add("dom.regular.90");
		additionalSkuList.add("dom.regular.130");
		additionalSkuList.add("dom.regular.200");

		additionalSkuList.add("com.alvovan.dom1");
		additionalSkuList.add("com.alvovan.dom2");
		additionalSkuList.add("com.alvovan.dom3");
		additionalSkuList.add("com.alvovan.dom4");
		additionalSkuList.add("com.alvovan.dom5");
		additionalSkuList.add("com.alvovan.dom6");
		additionalSkuList.add("com.alvovan.dom7");
		additionalSkuList.add("com.alvovan.dom8");
		additionalSkuList.add("com.alvovan.dom9");
		additionalSkuList.add("com.alvovan.dom10");

		additionalSkuList.add("dom.monthly.202500");
		additionalSkuList.add("dom.supreme.1080000");

		return additionalSkuList;
	}

	/**
	 * Queries owned items and, for each owned SKU, reloads the saved purchase context into the
	 * fields before consuming it. The billing record then carries the values saved when the
	 * purchase was made. There is a single saved slot, so every owned SKU gets the same values.
	 */
	public void queryInventory(){

		Runnable queryInventoryRequest = new Runnable() {
			@Override
			public void run() {
				try {

					mHelper.queryInventoryAsync(
							true, getSku(), null, new IabHelper.QueryInventoryFinishedListener() {
								@Override
								public void onQueryInventoryFinished(IabResult result, Inventory inv) {

									if (result.isSuccess()) {

										Log.i("IAB", "query inventory success.");

										for(String sku : getSku()){

											if (inv.hasPurchase(sku)){

												ROLE_ID = getPurchaseRole();
												CHANNEL_ID = getPurchaseChannel();
												EXTENSION = getPurchaseExtension();
												SERVER_ID = getPurchaseServer();

												// consumeItem clears the saved slot on success but
												// reports with the fields, which still hold the
												// values just loaded.
												consumeItem(inv, sku);
											}
										}
									}
								}
							});
				} catch (IabHelper.IabAsyncInProgressException exception) {
					exception.printStackTrace();
				}
			}
		};

		executeServiceRequest(queryInventoryRequest);
	}

	/**
	 * Launches the purchase with billingRequestCode once a helper exists. On success it re-queries
	 * inventory for the SKU instead of using the Purchase passed to the callback.
	 */
	public void purchaseItem(Activity root, final String sku){

		Runnable purchaseItemRequest =
				new Runnable() {
					@Override
					public void run() {

						try {

							mHelper.launchPurchaseFlow(root, sku, billingRequestCode,
									new IabHelper.OnIabPurchaseFinishedListener() {
										@Override
										public void onIabPurchaseFinished(IabResult result, Purchase info) {

											if (result.isSuccess()) {
												queryPurchasedItem(sku);
											}
										}
									});

						} catch (IabHelper.IabAsyncInProgressException exception) {
							exception.printStackTrace();
						}
					}
				};

		executeServiceRequest(purchaseItemRequest);
	}

	/**
	 * Tracks revenue from the SKU's details, saves the current context fields to preferences, then
	 * consumes. Because saving comes before consuming, queryInventory can still recover the
	 * context if the consume never completes.
	 */
	public void queryPurchasedItem(final String sku){

		try {

			mHelper.queryInventoryAsync(
					true, getSku(), null, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inv) {

							if (result.isSuccess()) {

								SkuDetails skuDetails = inv.getSkuDetails(sku);
								trackPurchase(skuDetails);
								savePurchaseData();
								consumeItem(inv, sku);
							}
						}
					});
		} catch (IabHelper.IabAsyncInProgressException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Consumes the owned purchase for sku. On success it clears the saved context first, then
	 * reports using the in-memory fields, so the report still carries the values.
	 */
	public void consumeItem(Inventory inventory, final String sku){

		try {
			mHelper.consumeAsync(inventory.getPurchase(sku), new IabHelper.OnConsumeFinishedListener() {
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					if (result.isSuccess()) {

						clearPurchaseData();

						// invoke billing rest API
						PDGManager.getInstance().recordPurchaseToBilling(purchase, ROLE_ID, CHANNEL_ID, EXTENSION, SERVER_ID);
					}
				}
			});
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	// APPSFLYER TRACK PURCHASE
	public void trackPurchase(SkuDetails skuDetails){

		// Get purchase details
		String skuCode = skuDetails.getSku();
		String currency = skuDetails.getPriceCurrencyCode();
		long priceMicro = skuDetails.getPriceAmountMicros();
		// Integer division by one million gives whole currency units and truncates; e.g. 4,990,000
		// micros yields 4. mActivity, passed with it, must already be set by initBilling or
		// initializeIAB.
		long priceInCent = priceMicro / 1000000;

		// track purchase
		PDGAppsflyerManager.getInstance().trackEventRevenue(mActivity, priceInCent, skuCode, currency);
	}

	/**
	 * Writes the four context fields under fixed keys in the default preferences, where the
	 * getPurchase getters read them back.
	 */
	public void savePurchaseData(){

		SharedPreferences server = PreferenceManager.getDefaultSharedPreferences(context);

		// one editor, so that the puts are committed by apply()
		SharedPreferences.Editor edit = server.edit();
		edit.putString("role_id", ROLE_ID);
		edit.putInt("channel_id", CHANNEL_ID);
		edit.putString("extension", EXTENSION);
		edit.putString("server_id", SERVER_ID);
		edit.apply();
	}

	/**
	 * Resets the saved context to the same empty-string and 0 defaults the getters return for a
	 * missing key, so a cleared slot reads the same as one never written.
	 */
	public void clearPurchaseData(){

		SharedPreferences server = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor edit = server.edit();
		edit.putString("role_id", "");
		edit.putInt("channel_id", 0);
		edit.putString("extension", "");
		edit.putString("server_id", "");
		edit.apply();
	}

	/**
	 * Like the three getters below, this reads the default preferences through context, so
	 * initBilling must have run first.
	 */
	public String getPurchaseRole() {
		SharedPreferences server = PreferenceManager.getDefaultSharedPreferences(context);
		return server.getString("role_id", "");
	}

	public int getPurchaseChannel() {
		SharedPreferences server = PreferenceManager.getDefaultSharedPreferences(context);
		return server.getInt("channel_id", 0);
	}

	public String getPurchaseExtension() {
		SharedPreferences server = PreferenceManager.getDefaultSharedPreferences(context);
		return server.getString("extension", "");
	}

	public String getPurchaseServer() {
		SharedPreferences server = PreferenceManager.getDefaultSharedPreferences(context);
		return server.getString("server_id", "");
	}

}
