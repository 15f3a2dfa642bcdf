/*
 * Reports whether fetching announcement data succeeded, or an error message.
 */
package com.alvovan.sdk.util;

public interface PDGAnnouncementListener {
	void onRetrieveAnnouncementDataSuccess();
	void onRetrieveAnnouncementDataError(String message);
}
