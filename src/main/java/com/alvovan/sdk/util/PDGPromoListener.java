/*
 * Callbacks for the outcome of fetching promo data: success, or an error message.
 */
package com.alvovan.sdk.util;

public interface PDGPromoListener {
	void onRetrievePromoDataSuccess();
	void onRetrievePromoDataError(String message);
}
