/*
 * Reports whether fetching event data succeeded, or an error message.
 */
package com.alvovan.sdk.util;

public interface PDGEventListener {
	void onRetrieveEventDataSuccess();
	void onRetrieveEventDataError(String message);
}
