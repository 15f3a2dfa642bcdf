/*
 * Parses one purchase record from the store's JSON and keeps the raw text and signature beside the
 * extracted order id, product id and token.
 */
package com.alvovan.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reports it (INAPP_PURCHASE_DATA: orderId, packageName,
 * productId, purchaseTime, purchaseState, developerPayload, purchaseToken) with its signature.
 */
public class Purchase {

	private final String mOrderId;
	private final String mSku;
	private final String mToken;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives an empty string for a missing key, so only malformed JSON makes the
		// constructor throw.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		// The text is kept exactly as given, not rebuilt from the parsed object.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
