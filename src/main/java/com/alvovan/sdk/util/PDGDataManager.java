package com.alvovan.sdk.util;

import android.app.Activity;

import com.alvovan.sdk.model.PDGAnnouncementData;
import com.alvovan.sdk.model.PDGEventData;
import com.alvovan.sdk.model.PDGPromoData;
import com.alvovan.sdk.model.PDGSupportTicketData;
import com.alvovan.sdk.model.PDGUserData;

import java.util.ArrayList;

/**
 * Shared data the panels show: news lists, support tickets and the signed-in user.
 */
public class PDGDataManager {

	private static PDGDataManager mInstance;

	public ArrayList<PDGAnnouncementData> announcementData = new ArrayList<PDGAnnouncementData>();
	public ArrayList<PDGEventData> eventData = new ArrayList<PDGEventData>();
	public ArrayList<PDGPromoData> promoData = new ArrayList<PDGPromoData>();
	public ArrayList<PDGSupportTicketData> supportData = new ArrayList<PDGSupportTicketData>();
	public PDGUserData userData = new PDGUserData();

	public static PDGDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new PDGDataManager();
		}
		return mInstance;
	}

	/**
	 * An account without a username is shown (profile) and recorded (billing) under the name it
	 * signed in with: its Facebook name, its phone number, else its email.
	 */
	public void setUsername(Activity activity) {
		if (!userData.getUsername().equals("")) {
			return;
		}
		String name = userData.getEmail();
		if (PDGTools.getPrefsBool(activity, "isSocialLogin")) {
			name = PDGTools.getPrefsString(activity, "userFacebookName");
		} else if (PDGTools.getPrefsBool(activity, "isPhoneLogin")) {
			name = PDGTools.getPrefsString(activity, "userPhoneNum");
		}
		if (!name.equals("null")) {
			userData.setUsername(name);
		}
	}
}
