/*
 * Pulls the product id, currency code and price out of one SKU details JSON text.
 */
package com.alvovan.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store's SKU details JSON gives them.
 */
public class SkuDetails {

	private final String mSku;
	private final String mPriceCurrencyCode;
	private final long mPriceAmountMicros;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPriceCurrencyCode = o.optString("price_currency_code");
		// Price is in millionths of the currency unit, so 1990000 means 1.99; a missing key gives
		// 0, as missing strings give empty text.
		mPriceAmountMicros = o.optLong("price_amount_micros");
	}

	public String getSku() { return mSku; }
	public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
	public long getPriceAmountMicros() { return mPriceAmountMicros; }
}
