/*
 * Sends support-ticket requests for the current account and passes the results to one listener
 * through a lazily created shared instance. Callers must run getInstance, then
 * initializeSupportManager to supply the Activity used to read the stored fingerprint, game
 * encoding and account id. They must also call setSupportDataListener before any response that
 * notifies it arrives. Each request builds an ordered parameter map, posts it with PDGHttpPost and
 * parses a JSON reply in which code "100" means success. getSupportTicket rebuilds the ticket list
 * held by PDGDataManager, and getSupportMessageDetail fills a ticket's thread list.
 */
package com.alvovan.sdk.core;

import android.app.Activity;
import android.util.Log;

import com.alvovan.sdk.model.PDGSupportMessageData;
import com.alvovan.sdk.model.PDGSupportTicketData;
import com.alvovan.sdk.util.PDGConfig;
import com.alvovan.sdk.util.PDGDataManager;
import com.alvovan.sdk.util.PDGHttpPost;
import com.alvovan.sdk.util.PDGTools;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDGSupportManager{
    
    /**
     * onRetrieveSupportData fires synchronously before a list or detail request is posted, and the
     * success methods fire after a "100" reply. onRetrieveSupportDataError covers every failed or
     * unparsable reply, including a failed ticket send.
     */
    public interface SupportDataListener {
        void onRetrieveSupportData();
        void onRetrieveSupportDataSuccess();
        void onRetrieveSupportMessageSuccess(int position);
        void onSendSupportTicketSuccess();
        void onRetrieveSupportDataError(String message);
    }

    public static PDGSupportManager mInstance;
    /**
     * Single listener shared by all requests; callbacks read this field when a reply arrives, so
     * setting a new listener also redirects replies still in flight.
     */
    private SupportDataListener supportDataListener;
    /**
     * Used only to read stored preferences; set through initializeSupportManager.
     */
    private Activity activity;

	public static PDGSupportManager getInstance() {
        if ( mInstance == null ){
            mInstance = new PDGSupportManager();
        }
        return mInstance;
    }

    public void initializeSupportManager( Activity activity ){
        // Writes to mInstance rather than this, so getInstance must have created the instance
        // first; when called on the shared instance, the two are the same.
        mInstance.activity = activity;
    }

    public void setSupportDataListener( SupportDataListener supportDataListener ){
        this.supportDataListener = supportDataListener;
    }

    public void onRetrievingSupportMessageData() {
    	
    }

    String getFingerprint() {
    	// Stored values are read on every request, not cached, so a changed preference applies to
    	// the next call.
    	return PDGTools.getPrefsString(activity, "fingerprint");
    }
    
    String getEnc() {
    	return PDGTools.getPrefsString(activity, "gameEnc");
    }
    
    public void sendSupportTicket(final String subject, final String content, final String category) {
    	String url = PDGConfig.BASE_URL + "support/send";
        String method = "SupportSend";
        String fingerPrint = getFingerprint();
        String gameEnc = getEnc();
        String userId = PDGTools.getPrefsString(activity, "accountId");
        // The category name is turned into its numeric server code before sending; the attachment
        // sent from here is always empty.
        String category_ = setCategory(category);
        String attachment = "";
        String gameId = PDGConfig.GAME_ID;
        // Sent as the fixed text "signature" in every request in this class, not derived from the
        // other parameters.
        String signature = "signature";

    	// LinkedHashMap keeps insertion order, so the parameters iterate in the order they are
    	// put.
    	LinkedHashMap<String, String> postParamsMap = new LinkedHashMap<String, String>();
    	postParamsMap.put("method", method);
    	postParamsMap.put("fingerprint", fingerPrint);
    	postParamsMap.put("game_enc", gameEnc);
    	postParamsMap.put("user_id", userId);
    	postParamsMap.put("category", category_);
    	postParamsMap.put("subject", subject);
    	postParamsMap.put("content", content);
    	postParamsMap.put("attachment", attachment);
    	postParamsMap.put("game_id", gameId);
    	postParamsMap.put("signature", signature);
    	
    	PDGHttpPost httppost = new PDGHttpPost(postParamsMap);
    	httppost.setListener(new  PDGHttpPost.Listener() {
                @Override
                public void onResult(String result) {
                    Log.i("ProdigySDK", result);
                    // Only code "100" counts as sent; any other code, or no JSON, is an error.
                    try {
                        JSONObject jsonResponse = new JSONObject(result);
                        if (jsonResponse.getString("code").equals("100")) {
                            // The listener field is read when the reply arrives, so a listener
                            // must be set by then or this line throws a NullPointerException.
                            supportDataListener.onSendSupportTicketSuccess();
                        } else {
                            supportDataListener.onRetrieveSupportDataError(jsonResponse.getString("message"));
                        }
                    } catch (JSONException e) {
                        supportDataListener.onRetrieveSupportDataError("error sending ticket");
                    }
                }
    	});
    	// Runs last so the listener is attached before the request starts.
    	httppost.execute(url);
	}

    public void replySupportTicket() {
        // Posts to the same endpoint as sendSupportTicket but with reply parameters; the reply is
        // only logged and no listener method is called.
        String url = PDGConfig.BASE_URL + "support/send";
        String method = ("user" == "GM") ? "SupportGMReply" : "SupportReply";
        String fingerPrint = getFingerprint();
        String gameEnc = getEnc();
        String userId = PDGTools.getPrefsString(activity, "accountId");
        String ticketId = "1";
        String content = "masi ga bs kk gm...";
        String attachment = "";
        String signature = "signature";

        LinkedHashMap<String, String> postParamsMap = new LinkedHashMap<String, String>();
        postParamsMap.put("method", method);
        postParamsMap.put("fingerprint", fingerPrint);
        postParamsMap.put("game_enc", gameEnc);
        postParamsMap.put("user_id", userId);
        postParamsMap.put("ticket_id", ticketId);
        postParamsMap.put("content", content);
        postParamsMap.put("attachment", attachment);
        postParamsMap.put("signature", signature);

        PDGHttpPost httppost = new PDGHttpPost(postParamsMap);
        httppost.setListener(new  PDGHttpPost.Listener() {
            @Override
            public void onResult(String result) {
                Log.i("ProdigySDK", result);
            }
        });
        httppost.execute(url);
    }

    public void changeTicketStatus() {
        // Posts a thread status change to the change endpoint; as with the reply, the result is
        // only logged.
        String url = PDGConfig.BASE_URL + "support/change";
        String method = "SupportChangeMessage";
        String fingerPrint = getFingerprint();
        String gameEnc = getEnc();
        String userId = PDGTools.getPrefsString(activity, "accountId");
        String ticketId = "1";
        String threadNo = "1";
        String status = "2";
        String signature = "signature";

        LinkedHashMap<String, String> postParamsMap = new LinkedHashMap<String, String>();
        postParamsMap.put("method", method);
        postParamsMap.put("fingerprint", fingerPrint);
        postParamsMap.put("game_enc", gameEnc);
        postParamsMap.put("ticket_id", ticketId);
        postParamsMap.put("thread_no", threadNo);
        postParamsMap.put("user_id", userId);
        postParamsMap.put("status", status);
        postParamsMap.put("signature", signature);

        PDGHttpPost httppost = new PDGHttpPost(postParamsMap);
        httppost.setListener(new  PDGHttpPost.Listener() {
            @Override
            public void onResult(String result) {
                Log.i("ProdigySDK", result);
            }
        });
        httppost.execute(url);
    }

    public void getSupportTicket() {
    	// Notifies the listener before anything is sent, so a listener must already be set when
    	// this is called.
    	supportDataListener.onRetrieveSupportData();
    	String url = PDGConfig.BASE_URL + "support/read";
        String method = "SupportList";
        String fingerPrint = getFingerprint();
        String gameEnc = getEnc();
        String userId = PDGTools.getPrefsString(activity, "accountId");
        String signature = "signature";

        LinkedHashMap<String, String> postParamsMap = new LinkedHashMap<String, String>();
        postParamsMap.put("method", method);
        postParamsMap.put("fingerprint", fingerPrint);
        postParamsMap.put("game_enc", gameEnc);
        postParamsMap.put("user_id", userId);
        postParamsMap.put("signature", signature);

        PDGHttpPost httppost = new PDGHttpPost(postParamsMap);
        httppost.setListener(new  PDGHttpPost.Listener() {
            @Override
            public void onResult(String result) {
                Log.i("ProdigySDK", result);
                
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    
                    String response = jsonResponse.getString("code");
                    // message is read before code is checked, so a reply with code "100" but no
                    // message still takes the error path.
                    String message = jsonResponse.getString("message");
                    
                    // Any other code counts as failure; for example, "101" leaves the existing
                    // list untouched, because clearing happens only here.
                    if (response.equals("100")) {
                    	// The shared list is cleared before parsing. If an entry lacks any of the
                    	// ten fields, the JSONException leaves the list holding only the entries
                    	// before it and reports an error.
                    	PDGDataManager.getInstance().supportData.clear();
                    	JSONArray supportArray = new JSONArray(jsonResponse.getString("data"));
                    	
                    	for (int i = 0; i < supportArray.length(); i++) {
                    		PDGSupportTicketData tempData = new PDGSupportTicketData();
                    		tempData.setTicketId(supportArray.getJSONObject(i).getString("ticket_id"));
                    		tempData.setUserId(supportArray.getJSONObject(i).getString("user_id"));
                    		tempData.setGameId(supportArray.getJSONObject(i).getString("game_id"));
                    		tempData.setCategory(supportArray.getJSONObject(i).getString("category"));
                    		tempData.setStatus(supportArray.getJSONObject(i).getString("status"));
                    		tempData.setPriority(supportArray.getJSONObject(i).getString("priority"));
                    		tempData.setSubject(supportArray.getJSONObject(i).getString("subject"));
                    		tempData.setThreads(supportArray.getJSONObject(i).getString("threads"));
                    		tempData.setCreatedTime(supportArray.getJSONObject(i).getString("created_at"));
                    		tempData.setUpdatedTime(supportArray.getJSONObject(i).getString("updated_at"));
                    		
                        	PDGDataManager.getInstance().supportData.add(tempData);
                    	}

                    	// Called only after every entry is added, so the listener sees the
                    	// complete list.
                    	supportDataListener.onRetrieveSupportDataSuccess();
                    }
                    else {
                		Log.i("ProdigySDK" , ">>> GET_ANNOUNCEMENT_ERROR! " + message);
                		// The server's own message is passed to the listener unchanged, while
                		// parse failures below get a fixed text instead.
                		supportDataListener.onRetrieveSupportDataError(message);
                	}
				} catch (JSONException e) {
					e.printStackTrace();
					supportDataListener.onRetrieveSupportDataError("error retrieving data");
				}
            }
        });
        httppost.execute(url);
    }
    
    public void getSupportMessage( String ticketId ) {
    	// Unlike the other reads, this one sends no user id, and the reply is only logged without
    	// notifying the listener.
    	String url = PDGConfig.BASE_URL + "support/read";
        String method = "SupportRead";
        String fingerPrint = getFingerprint();
        String gameEnc = getEnc();
        String signature = "signature";
        
        LinkedHashMap<String, String> postParamsMap = new LinkedHashMap<String, String>();
        postParamsMap.put("method", method);
        postParamsMap.put("fingerprint", fingerPrint);
        postParamsMap.put("game_enc", gameEnc);
        postParamsMap.put("ticket_id", ticketId);
        postParamsMap.put("signature", signature);

        PDGHttpPost httppost = new PDGHttpPost(postParamsMap);
        httppost.setListener(new  PDGHttpPost.Listener() {
            @Override
            public void onResult(String result) {
                Log.i("ProdigySDK", result);
            }
        });
        httppost.execute(url);
	}
    
    /**
     * Always asks for thread 1, the one the inbox shows, and adds it to supportData's thread list
     * once: calling it again for the same ticket keeps the thread already held.
     */
    public void getSupportMessageDetail( final PDGSupportTicketData supportData, final int position ) {
    	supportDataListener.onRetrieveSupportData();
    	String url = PDGConfig.BASE_URL + "support/read";
        String method = "SupportReadDetail";
        String fingerPrint = getFingerprint();
        String gameEnc = getEnc();
        // The ticket id comes from the passed ticket object, so the parsed reply is stored back
        // into that same object's thread list.
        String ticketId = supportData.getTicketId();
        String threadNo = "1";
        String signature = "signature";
        
        LinkedHashMap<String, String> postParamsMap = new LinkedHashMap<String, String>();
        postParamsMap.put("method", method);
        postParamsMap.put("fingerprint", fingerPrint);
        postParamsMap.put("game_enc", gameEnc);
        postParamsMap.put("ticket_id", ticketId);
        postParamsMap.put("thread_no", threadNo);
        postParamsMap.put("signature", signature);

        PDGHttpPost httppost = new PDGHttpPost(postParamsMap);
        httppost.setListener(new  PDGHttpPost.Listener() {
            @Override
            public void onResult(String result) {
                Log.i("ProdigySDK", result);
                
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    
                    String response = jsonResponse.getString("code");
                    String message = jsonResponse.getString("message");
                    
                    if (response.equals("100")) {
                    	// Unlike the ticket list, data holds one object; all nine fields are
                    	// required, and a missing one throws before anything is added to the
                    	// thread list.
                    	JSONObject messageDetailTemp = new JSONObject(jsonResponse.getString("data"));
                    	PDGSupportMessageData supportMessagTemp = new PDGSupportMessageData();
                
                		supportMessagTemp.setTicketId(messageDetailTemp.getString("ticket_id"));
                		supportMessagTemp.setMessageId(messageDetailTemp.getString("message_id"));
                		supportMessagTemp.setThreadNo(messageDetailTemp.getString("thread_no"));
                		supportMessagTemp.setStatus(messageDetailTemp.getString("status"));
                		supportMessagTemp.setResponder(messageDetailTemp.getString("responder"));
                		supportMessagTemp.setContent(messageDetailTemp.getString("content"));
                		supportMessagTemp.setAttachment(messageDetailTemp.getString("attachment"));
                		supportMessagTemp.setCreatedTime(messageDetailTemp.getString("created_at"));
                		supportMessagTemp.setUpdatedTime(messageDetailTemp.getString("updated_at"));
                		
                		if (supportData.getThreadList().isEmpty()) {
                			supportData.getThreadList().add(supportMessagTemp);
                		}
                		// Called even when the thread list already held an entry, so the caller
                		// can refresh the row at position either way.
                		supportDataListener.onRetrieveSupportMessageSuccess(position);
                    }
                    else {
                		Log.i("ProdigySDK" , ">>> GET_ANNOUNCEMENT_ERROR! " + message);
                		supportDataListener.onRetrieveSupportDataError(message);
                	}
				} catch (JSONException e) {
					e.printStackTrace();
					supportDataListener.onRetrieveSupportDataError("error retrieving message");
				}
            }
        });
        httppost.execute(url);
    }

    // Maps a category name to the server's category code; unknown names map to "0"
    public String setCategory(String category) {
        // Matching is exact and case-sensitive; for example, "billing" falls through to "0", and a
        // null category throws a NullPointerException.
        if (category.equals("General")) {
            return "0";
        } else if (category.equals("Billing")) {
            return "1";
        } else if (category.equals("Customer Support")) {
            return "2";
        } else if (category.equals("Tech Support")) {
            return "3";
        } else if (category.equals("Bug Report")) {
            return "4";
        } else if (category.equals("Miscellaneous")) {
            return "5";
        }

        return "0";
    }
}
