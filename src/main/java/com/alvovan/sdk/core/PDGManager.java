/*
 * Acts as the central singleton that sends the host game's account, social, news, billing and
 * tracking requests. Each request is built as a form POST or GET through PDGHttpPost or PDGHttpGet
 * and finished in a listener that parses the JSON reply. Device and session state live in
 * preferences through PDGTools: fingerprint, game enc, user token, account id, login-type flags
 * and bind flags are written by reply handlers and read back to fill later requests. Results reach
 * the host through PDGCallback or narrower listener interfaces. initializeSDK must run before
 * anything else, because it stores the Activity that every preference read and UI call uses.
 */
package com.alvovan.sdk.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.alvovan.sdk.model.PDGAnnouncementData;
import com.alvovan.sdk.model.PDGEventData;
import com.alvovan.sdk.model.PDGPromoData;
import com.alvovan.sdk.ui.PDGUIManager;
import com.alvovan.sdk.util.PDGAnnouncementListener;
import com.alvovan.sdk.util.PDGCallback;
import com.alvovan.sdk.util.PDGConfig;
import com.alvovan.sdk.util.PDGDataManager;
import com.alvovan.sdk.util.PDGEventListener;
import com.alvovan.sdk.util.PDGHttpGet;
import com.alvovan.sdk.util.PDGHttpPost;
import com.alvovan.sdk.util.PDGPromoListener;
import com.alvovan.sdk.util.PDGTools;
import com.alvovan.sdk.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared through getInstance. Fields below hold only in-process state; anything
 * that must survive a restart is written to preferences instead.
 */
public class PDGManager {

	/**
	 * Created lazily by getInstance and reused afterwards; initializeSDK writes the Activity into
	 * this same object.
	 */
	private static PDGManager mInstance;
	/**
	 * Receives account, binding, share and purchase results. Most handlers skip notification when
	 * it is null, and several success paths also skip the follow-up user-data fetch in that case.
	 */
	private PDGCallback mCallback;
	/**
	 * The announcement reply handler calls this listener without a null check, so it must be set
	 * before getAnnouncementData is called.
	 */
	private PDGAnnouncementListener announcementCallback;
	/**
	 * Called directly by getEventDataResponse, so set it before calling getEventData.
	 */
	private PDGEventListener eventCallback;
	/**
	 * Called directly by getPromoDataResponse, so set it before calling getPromoData.
	 */
	private PDGPromoListener promoCallback;
	/**
	 * Called directly by the getuser reply handler, which runs after each successful login or
	 * registration that has mCallback set.
	 */
	private UserDataListener userDataListener;
	/**
	 * Called directly once getServerTime has a parsed reply, so set it before calling
	 * getServerTime.
	 */
	private ServerTimeListener serverTimeListener;
	
	/**
	 * Created by initializeFacebookSDK. The login callback and each share dialog's callback are
	 * registered on it, and getFacebookCallback hands it to the host so activity results can be
	 * forwarded.
	 */
	private CallbackManager fbCallbackManager;
	/**
	 * Stored by initializeSDK; every preference read and write, spinner and alert in this class
	 * goes through it.
	 */
	private Activity activity;
	/**
	 * Set by doBindingFacebook so the next Facebook profile fetch sends a bind request instead of
	 * a social login. It is cleared only when that profile arrives with an email.
	 */
	private boolean isProcBinding = false;
	/**
	 * Guest login flag captured when a Facebook bind starts. grabFacebookUserData checks it before
	 * the phone flag, so a guest bind wins if both are true.
	 */
	private boolean isGuestSocialBinding = false;
	/**
	 * Phone login flag captured at the same moment; it is used only when the guest flag is false.
	 */
	private boolean isPhoneSocialBinding = false;
	/**
	 * Filled only by checkBindStatus from the stored bind preferences. The bind reply handlers
	 * write the preferences, not these fields.
	 */
	private boolean isFacebookBinded, isPhoneBinded, isEmailBinded;
	
	/**
	 * Stays true while the billing retry popup is up. Repeated failed record attempts therefore
	 * show it once, and the next success dismisses it.
	 */
	private boolean isPopRetryBillingShown = false;
	/**
	 * Counts session-login retries for non-expiry errors. loginWithSessionResponse retries while
	 * it is below 10 and resets it to 0 only when it gives up.
	 */
	private int numRetryLoginWithSession = 0;
	
	public void setUserDataListener(UserDataListener l){
		userDataListener = l;
	}
	
	/**
	 * Notified by the getuser request that follows a login or registration. Success means userData
	 * in PDGDataManager has just been refilled from the reply.
	 */
	public interface UserDataListener{
		public void onGetUserDataSuccess();
		public void onGetUserDataError(String msg);
	}
	
	public void setServerTimeListener(ServerTimeListener l){
		serverTimeListener = l;
	}
	
	/**
	 * Receives the server clock string after getServerTime strips the part before the first space
	 * and shifts it by the measured round trip.
	 */
	public interface ServerTimeListener{
		public void onGetServerTimeSuccess(String time);
	}
	
	/**
	 * Chooses which single login-type flag saveUserLoginData sets: isGuestLogin, isEmailLogin,
	 * isSocialLogin or isPhoneLogin.
	 */
	public enum UserLoginType{
		loginGuest,
		loginWithEmail,
		loginWithFacebook,
		loginWithPhone,
	}
	
	/**
	 * Creates the instance on the first call and returns the same object on every later call.
	 */
	public static PDGManager getInstance(){
		if(mInstance == null){
			mInstance = new PDGManager();
		}
		return mInstance;
	}
	
	/**
	 * Binds the Activity, starts the support, PDGAppsflyerManager and billing managers, and kicks
	 * off first-run fingerprint and enc setup plus the country-code download. The Activity must be
	 * stored before anything else here, since later steps read preferences through it.
	 */
	public void initializeSDK(Activity mActivity){
		mInstance = getInstance();
		mInstance.activity = mActivity;
		
		//Initialize Support Manager
		PDGSupportManager.getInstance().initializeSupportManager(mActivity);
		
		//Initialize Appsflyer Manager
		PDGAppsflyerManager.getInstance().initializeAppsflyer(mActivity);
		
		String df = PDGTools.getPrefsString(mActivity, "fingerprint");
		Log.i("ProdigySDK", ">>> DEVICE_FINGERPRINT:: "+df);
		String dEnc = PDGTools.getPrefsString(mActivity, "gameEnc");
		
		// The string "null" is treated as a missing preference. Only when both fingerprint and enc
		// are missing are both produced; otherwise only a missing enc is refetched, so a stored
		// enc with no fingerprint leaves the fingerprint unset.
		if(df.equalsIgnoreCase("null") && dEnc.equalsIgnoreCase("null")){
			//First time player
			Log.i("ProdigySDK", "FIRST_TIME_PLAYER");
			// The fingerprint is computed and saved synchronously. The enc request below is
			// asynchronous and completes later.
			mInstance.retrieveDeviceFingerprint();
			mInstance.retrieveEnc();
		} else{
			Log.i("ProdigySDK", "???");
			makeSureEncExist();
		}
		// Runs on every start, so the stored country list is refreshed on each launch without
		// blocking initialization.
		mInstance.retrieveAllCountryCode();

        //Init In App Billing's stuff
        PDGIABManager.getInstance().initBilling(mActivity);
	}
	
	/**
	 * Must run before doLoginFacebook, doBindingFacebook or doShareFacebook, since they rely on
	 * the manager created here. The host must pass activity results to getFacebookCallback for
	 * these callbacks to fire.
	 */
	public void initializeFacebookSDK(final Activity mActivity){
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
		fbCallbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
		    @Override
		    public void onSuccess(LoginResult loginResult) {
		        Log.i("ProdigySDK", ">>> FB_LOGIN_SUCCESS:: "+loginResult);
		        // A successful login first tells the host, then fetches the profile, which decides
		        // between a social login and a pending bind.
		        mCallback.onLoginFBSuccess();
				//do login with fb here
		        grabFacebookUserData();
		    }

		    @Override
		    public void onCancel() {
		    	Log.i("ProdigySDK", ">>> FB_LOGIN_CANCELLED");
		    }

		    @Override
		    public void onError(FacebookException exception) {
		    	Log.i("ProdigySDK", ">>> FB_LOGIN_ERR:: "+exception);
		    	// On an authorization failure, a still-cached token is logged out so the next
		    	// attempt starts a fresh Facebook login. The host is then told through
		    	// onLoginFBError.
		    	if(exception instanceof FacebookAuthorizationException) {
		            if (AccessToken.getCurrentAccessToken() != null) {
		                LoginManager.getInstance().logOut();
		            }
		        }
		    	if(mCallback != null){
		    		mCallback.onLoginFBError(exception.toString());
		    	}
		    }
		});
	}
	
	/**
	 * Only reports a missing connection. When a network is connected or connecting nothing
	 * happens, and the caller gets no result either way.
	 */
	public void checkInternetConnection(){
		// Posted to the UI thread because the failure path hides the spinner and shows an alert.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
				
				if(!isConnected){
					PDGUIManager.getInstance().hideSpinner(activity);
					PDGUIManager.getInstance().createAlert(activity, activity.getPackageName(), "Connection failed, please try again later.");
				}
			}
		});
	}
	
	/**
	 * Removes the session token, status and all four login-type flags. Fingerprint, enc, account
	 * id, email and bind flags stay stored, so the next request reuses the same device identity.
	 */
	public void doProcLogout(){
		PDGTools.deletePrefsString(activity, "userStatus");
		PDGTools.deletePrefsString(activity, "userToken");
		PDGTools.deletePrefsString(activity, "isGuestLogin");
		PDGTools.deletePrefsString(activity, "isEmailLogin");
		PDGTools.deletePrefsString(activity, "isSocialLogin");
		PDGTools.deletePrefsString(activity, "isPhoneLogin");
	}
	
	/**
	 * Copies the three stored bind flags into fields. Call it again after a bind succeeds, because
	 * bind handlers only update preferences.
	 */
	public void checkBindStatus(){
		isFacebookBinded = PDGTools.getPrefsBool(activity, "prefsFacebookBinded");
		isPhoneBinded = PDGTools.getPrefsBool(activity, "prefsPhoneBinded");
		isEmailBinded = PDGTools.getPrefsBool(activity, "prefsEmailBinded");
	}
	
	public CallbackManager getFacebookCallback(){return fbCallbackManager;}
	
	public void setCallback(PDGCallback mCall){mCallback = mCall;}

    /**
     * Returns the status stored by the last login or registration reply; doProcLogout deletes it.
     */
    public String getUserStatus(){
        String status = PDGTools.getPrefsString(activity, "userStatus");
        return status;
    }
	
	/************************************************* REGISTER GUEST *************************************************/
	void retrieveDeviceFingerprint(){
		// The fingerprint is the device id from PDGTools, saved once on first launch and sent with
		// every account request.
		String deviceId = PDGTools.getDeviceUniqueId(activity);
		Log.i("ProdigySDK", ">>> UNIQUE_DEVICE_ID:: "+deviceId);
		PDGTools.savePrefsString(activity, "fingerprint", deviceId);
	}
	
	/**
	 * Fetches the enc for the configured game id and token. The raw response body is stored
	 * unparsed as gameEnc.
	 */
	void retrieveEnc(){
		String url = PDGConfig.BASE_URL+"game/enc/"+PDGConfig.GAME_ID+"/"+PDGConfig.GAME_TOKEN;
		PDGHttpGet asyncGetEnc = new PDGHttpGet();
		asyncGetEnc.setListener(new PDGHttpGet.Listener() {
			@Override
			public void onResult(String result) {
				Log.i("ProdigySDK", ">>> GET_ENC::RESULT "+result);
				PDGTools.savePrefsString(activity, "gameEnc", result);
			}
		});
		asyncGetEnc.execute(url);
	}
	
	/**
	 * An enc counts as present unless it is empty or equals "null" in any letter case.
	 */
	boolean isEncExist(){
		String sEnc = getEnc();
		boolean exist = sEnc.equalsIgnoreCase("null") || sEnc.isEmpty() ? false : true;
		return exist;
	}
	
	/**
	 * Any fetch started here is asynchronous. A caller that reads getEnc right afterwards gets the
	 * value stored at that moment, and a newly fetched enc is used only by later requests.
	 */
	void makeSureEncExist(){
		boolean encExist = isEncExist();
		if(!encExist){
			retrieveEnc();
		}
		else Log.i("ProdigySDK", ">>> ENC_EXIST");
	}
	
	/**
	 * These getters read preferences on every call rather than caching, so values written by reply
	 * handlers are seen immediately.
	 */
	String getFingerprint(){return PDGTools.getPrefsString(activity, "fingerprint");}
	
	String getEnc(){return PDGTools.getPrefsString(activity, "gameEnc");}
	
	String getUserToken(){return PDGTools.getPrefsString(activity, "userToken");}
	
	String getAccountId(){return PDGTools.getPrefsString(activity, "accountId");}
	
	//************************************************* REGISTRATION STUFF *************************************************//
	void retrieveAllCountryCode(){
		// Downloads the country list. A reply that is not a JSON array throws inside
		// saveAllCountryCode, is logged, and leaves the stored list unchanged.
		String url = PDGConfig.BASE_URL+"misc/countries";
		PDGHttpGet asyncCC = new PDGHttpGet();
		asyncCC.setListener(new PDGHttpGet.Listener() {
			@Override
			public void onResult(String result) {
				try {
					saveAllCountryCode(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		asyncCC.execute(url);
	}
	
	/**
	 * Turns each element into name, " - ", then callingCodes; for example, name "A" and
	 * callingCodes "1" give "A - 1". The array keeps the server's order and is saved under
	 * countryCode.
	 */
	void saveAllCountryCode(String jsonResp) throws JSONException{
		JSONArray jArr = new JSONArray(jsonResp);
		String[] sArr = new String[jArr.length()];
		for(int i=0; i < jArr.length(); i++){
			try {
				JSONObject jo = jArr.getJSONObject(i);
				String country = jo.getString("name");
				String callCode = jo.getString("callingCodes");
				String dataCC = country+" - "+callCode;
				sArr[i] = dataCC;
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		PDGTools.savePrefsStringArray(activity, "countryCode", sArr);
	}
	
	/**
	 * Used by login and guest-registration replies. It sets the one flag chosen by loginType, then
	 * stores token, account id, status and email. Earlier flags are not cleared here; doProcLogout
	 * removes them.
	 */
	void saveUserLoginData(String userToken, String accountId, String userStatus, String userEmail, UserLoginType loginType){
		if(loginType == UserLoginType.loginGuest){
			PDGTools.savePrefsBool(activity, "isGuestLogin", true);
		} else if(loginType == UserLoginType.loginWithPhone){
			PDGTools.savePrefsBool(activity, "isPhoneLogin", true);
		} else if(loginType == UserLoginType.loginWithFacebook){
			PDGTools.savePrefsBool(activity, "isSocialLogin", true);
		} else if(loginType == UserLoginType.loginWithEmail){
			PDGTools.savePrefsBool(activity, "isEmailLogin", true);
		}
		PDGTools.savePrefsString(activity, "userToken", userToken);
		PDGTools.savePrefsString(activity, "accountId", accountId);
		PDGTools.savePrefsString(activity, "userStatus", userStatus);
		PDGTools.savePrefsString(activity, "userEmailData", userEmail);
	}
	
	/**
	 * Used by email and phone registration replies. Unlike saveUserLoginData, it sets no
	 * login-type flag and stores no email.
	 */
	void saveUserRegisterData(String userToken, String accountId, String userStatus){
		PDGTools.savePrefsString(activity, "userToken", userToken);
		PDGTools.savePrefsString(activity, "accountId", accountId);
		PDGTools.savePrefsString(activity, "userStatus", userStatus);
	}
	
	/**
	 * Registers the device as a guest account with the stored fingerprint and enc. The reply goes
	 * to registerGuestResponse together with the activity passed in.
	 */
	public void doRegisterGuest(final Activity activity){
		String fingerprint = getFingerprint();
		// Called before getEnc so a missing enc is requested, though this request still carries
		// whatever is stored now.
		makeSureEncExist();
		String gameEnc = getEnc();
		
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("method", "RegisterWithGuest");
		map.put("fingerprint", fingerprint);
		map.put("game_enc", gameEnc);
		map.put("signature", "signature");
		
		Log.i("ProdigySDK", ">>> REG_GUEST_PARAMS:: "+fingerprint+" - "+gameEnc);
		
		String url = PDGConfig.BASE_URL_API+"register";
		PDGHttpPost asyncRegGuest = new PDGHttpPost(map);
		asyncRegGuest.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				Log.i("ProdigySDK", ">>> REGISTER_GUEST:: "+result);
				registerGuestResponse(result, activity);
			}
		});
		asyncRegGuest.execute(url);
	}
	
	//Register guest response
	void registerGuestResponse(String response, Activity activity){
		try {
			JSONObject jrg = new JSONObject(response);
			String code = jrg.getString("code");
			String msg = jrg.getString("message");
			// Only code "100" counts as success. Any other code is passed to onRegisterGuestError
			// with the server message.
			if(code.equals("100")){
				String data = jrg.getString("data");
				JSONObject jData = new JSONObject(data);
				String userToken = jData.getString("token");
				String accountId = jData.getString("account_id");
				String status = jData.getString("status");
				String email = jData.getString("email");
				// Credentials are saved before the host is notified, so the callback can already
				// read the new token and account id.
				saveUserLoginData(userToken, accountId, status, email, UserLoginType.loginGuest);
				if(mCallback != null){
					mCallback.onRegisterGuestSuccess(status, userToken, accountId);
					// The full profile is fetched only when a callback is set. The false argument
					// means no install tracking is sent for a guest.
					getUserDataWithSession(false);
				}

			} else {
				Log.i("ProdigySDK", ">>> REG_GUEST-ERR:: "+msg);
				if(mCallback != null){
					mCallback.onRegisterGuestError(code, msg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if(mCallback != null){
				// Unlike most handlers here, a malformed guest reply is still reported, with an
				// empty code and the exception text as the message.
				mCallback.onRegisterGuestError("", e.toString());
			}
		}
	}
	
	//************************************************* REGISTER WITH EMAIL *************************************************//
	public void doRegisterWithEmail(String email, String password, String passwordConfirmation){
		String fp = getFingerprint();
		makeSureEncExist();
		String enc = getEnc();
		
		LinkedHashMap<String, String> prm = new LinkedHashMap<String, String>();
		prm.put("method", "RegisterWithEmail");
		prm.put("fingerprint", fp);
		prm.put("game_enc", enc);
		prm.put("email", email);
		prm.put("password", password);
		prm.put("password_confirmation", passwordConfirmation);
		prm.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"register";
		PDGHttpPost asyncRegEmail = new PDGHttpPost(prm);
		asyncRegEmail.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				registerWithEmailResponse(result);
			}
		});
		asyncRegEmail.execute(url);
	}
	
	void registerWithEmailResponse(String response){
		Log.i("ProdigySDK", ">>> REG_BY_EMAIL:: "+response);
		try {
			JSONObject jre = new JSONObject(response);
			String code = jre.getString("code");
			String msg = jre.getString("message");
			// On success the token, account id and status are stored, and the user-data fetch runs
			// with tracking true. A "301" getuser reply then also starts the install and register
			// tracking chain.
			if(code.equals("100")){
				String data = jre.getString("data");
				JSONObject jd = new JSONObject(data);
				String accountId = jd.getString("account_id");
				String status = jd.getString("status");
				String userToken = jd.getString("token");
				saveUserRegisterData(userToken, accountId, status);
				if(mCallback != null){
					mCallback.onRegisterWithEmailSuccess(status, userToken, accountId);
					getUserDataWithSession(true);
				}
			} else {
				// Failure reports the server's code and message. A malformed reply is only logged,
				// and the host gets neither callback.
				if(mCallback != null){
					mCallback.onRegisterWithEmailError(code, msg);
				}
			}
		} catch (JSONException je) {je.printStackTrace();}
	}
	
	//************************************************* LOGIN WITH EMAIL *************************************************//
	public void doLoginWithEmail(String email, String password){
		// Posts to the same loginupdated endpoint as social and session login; the method field
		// tells the requests apart.
		String fp = getFingerprint();
		makeSureEncExist();
		String enc = getEnc();
		
		LinkedHashMap<String, String> prm = new LinkedHashMap<String, String>();
		prm.put("method", "LoginWithEmail");
		prm.put("fingerprint", fp);
		prm.put("game_enc", enc);
		prm.put("email", email);
		prm.put("password", password);
		prm.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"loginupdated";
		PDGHttpPost asyncLoginEmail = new PDGHttpPost(prm);
		asyncLoginEmail.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				loginWithEmailResponse(result);
			}
		});
		asyncLoginEmail.execute(url);
	}
	
	void loginWithEmailResponse(String response){
		Log.i("ProdigySDK", ">>> LOGIN_BY_EMAIL:: "+response);
		try {
			JSONObject jre = new JSONObject(response);
			String code = jre.getString("code");
			String msg = jre.getString("message");
			if(code.equals("100")){
				String data = jre.getString("data");
				JSONObject jd = new JSONObject(data);
				String accountId = jd.getString("account_id");
				String status = jd.getString("status");
				String userToken = jd.getString("token");
				String email = jd.getString("email");
				// Stores the email returned by the server rather than the one typed, and sets the
				// email login flag.
				saveUserLoginData(userToken, accountId, status, email, UserLoginType.loginWithEmail);
				if(mCallback != null){
					mCallback.onLoginWithEmailSuccess(status, userToken, accountId);
					getUserDataWithSession(false);
				}
			} else {
				if(mCallback != null){
					mCallback.onLoginWithEmailError(code, msg);
				}
			}
		} catch (JSONException je) {je.printStackTrace();}
	}
	
	//************************************************* REGISTER WITH PHONE NUMBER *************************************************//
	public void doRegisterWithPhone(String chosenCode, String phoneNum, String password){
		// Stores code and number joined; for example, "44" and "7700" give "447700". Later phone
		// binds and profile display read this value, while the request itself sends the two parts
		// separately.
		String userPhoneNum = chosenCode + phoneNum;
		PDGTools.savePrefsString(activity, "userPhoneNum", userPhoneNum); //simpan nomer hp buat ref profile frag
		
		// Unlike the email flows, this does not call makeSureEncExist, so it sends whatever enc is
		// currently stored.
		String fp = getFingerprint();
		String enc = getEnc();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "RegisterWithMobilePhone");
		params.put("fingerprint", fp);
		params.put("game_enc", enc);
		params.put("country_code", chosenCode);
		params.put("phone_number", phoneNum);
		params.put("password", password);
		params.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"register";
		PDGHttpPost asyncRegPhone = new PDGHttpPost(params);
		asyncRegPhone.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				registerWithPhoneResponse(result);
			}
		});
		asyncRegPhone.execute(url);
	}
	
	void registerWithPhoneResponse(String response){
		Log.i("ProdigySDK", ">>> REG_BY_PHONE:: "+response);
		try {
			JSONObject jrp = new JSONObject(response);
			String code = jrp.getString("code");
			String msg = jrp.getString("message");
			if(code.equals("100")){
				String data = jrp.getString("data");
				JSONObject jd = new JSONObject(data);
				String accountId = jd.getString("account_id");
				String status = jd.getString("status");
				String userToken = jd.getString("token");
				// Phone registration stores token, account id and status but sets no login-type
				// flag. doBindingEmail and doBindingMobilePhone then find none of their flags set
				// for this account.
				saveUserRegisterData(userToken, accountId, status);
				if(mCallback != null){
					mCallback.onRegisterWithPhoneSuccess(status, userToken, accountId);
					getUserDataWithSession(false);
				}
			} else {
				if(mCallback != null){
					mCallback.onRegisterWithPhoneError(code, msg);
				}
			}
		} catch (JSONException je) {je.printStackTrace();}
	}
	
	//**************************** PROC ACTIVATION CODE ****************************//
	public void doProcActivationCode(String chosenCode, String phoneNum, String activationCode){
		// Checks the activation code for a phone number. Success carries no data and stores
		// nothing; the host only gets success or the server's code and message.
		String fp = getFingerprint();
		String enc = getEnc();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "CheckActivationWithMobilePhone");
		params.put("fingerprint", fp);
		params.put("game_enc", enc);
		params.put("country_code", chosenCode);
		params.put("phone_number", phoneNum);
		params.put("activation_code", activationCode);
		params.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"checkactivation";
		PDGHttpPost asyncCheckCode = new PDGHttpPost(params);
		asyncCheckCode.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				procActivationCodeResponse(result);
			}
		});
		asyncCheckCode.execute(url);
	}
	
	void procActivationCodeResponse(String response){
		try {
			JSONObject jc = new JSONObject(response);
			String code = jc.getString("code");
			String msg = jc.getString("message");
			if(code.equals("100")){
				if(mCallback != null){
					mCallback.onProcActivationCodeSuccess();
				}
			} else {
				if(mCallback != null){
					mCallback.onProcActivationCodeError(code, msg);
				}
			}
		} catch (JSONException je) {je.printStackTrace();}
	}
	
	//************************************************* LOGIN WITH PHONE NUMBER *************************************************//
	public void doLoginWithPhoneNumber(String chosenCode, String phoneNum, String password){
		// Saves the joined number before the request, so it stays stored even if the login is
		// rejected.
		String userPhoneNum = chosenCode + phoneNum;
		PDGTools.savePrefsString(activity, "userPhoneNum", userPhoneNum); //simpan nomer hp buat ref profile frag
		
		String fp = getFingerprint();
		String enc = getEnc();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "LoginWithMobilePhone");
		params.put("fingerprint", fp);
		params.put("game_enc", enc);
		params.put("country_code", chosenCode);
		params.put("phone_number", phoneNum);
		params.put("password", password);
		params.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"login";
		PDGHttpPost asyncLoginPhone = new PDGHttpPost(params);
		asyncLoginPhone.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				loginWithPhoneNumberResponse(result);
			}
		});
		asyncLoginPhone.execute(url);
	}
	
	/**
	 * Success stores credentials with the phone login flag, which later makes doBindingEmail
	 * choose the phone-to-email path.
	 */
	void loginWithPhoneNumberResponse(String response){
		Log.i("ProdigySDK", ">>> LOGIN_BY_PHONE:: "+response);
		try {
			JSONObject jp = new JSONObject(response);
			String code = jp.getString("code");
			String msg = jp.getString("message");
			if(code.equals("100")){
				String data = jp.getString("data");
				JSONObject jd = new JSONObject(data);
				String accountId = jd.getString("account_id");
				String status = jd.getString("status");
				String userToken = jd.getString("token");
				String email = jd.getString("email");
				saveUserLoginData(userToken, accountId, status, email, UserLoginType.loginWithPhone);
				Log.i("ProdigySDK", ">>> LOGIN_BY_PHONE:: "+accountId+" - "+status);
				if(mCallback != null){
					mCallback.onLoginWithPhoneNumberSuccess(status, userToken, accountId);
					getUserDataWithSession(false);
				}
			} else {
				if(mCallback != null){
					mCallback.onLoginWithPhoneNumberError(code, msg);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	/**
	 * Requests a password reset for a phone number. The reply only signals success or the server's
	 * code and message, and nothing is stored.
	 */
	public void doProcForgotPassword(String chosenCode, String phoneNum){
		String fp = getFingerprint();
		makeSureEncExist();
		String enc = getEnc();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "ResetWithMobilePhone");
		params.put("fingerprint", fp);
		params.put("game_enc", enc);
		params.put("country_code", chosenCode);
		params.put("phone_number", phoneNum);
		params.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"resetpassword";
		PDGHttpPost asyncForgot = new PDGHttpPost(params);
		asyncForgot.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				doProcForgotPasswordResponse(result);
			}
		});
		asyncForgot.execute(url);
	}
	
	/**
	 * Code "100" means the request was accepted; every other code goes to
	 * onProcForgotPasswordError.
	 */
	void doProcForgotPasswordResponse(String response){
		Log.i("ProdigySDK", ">>> FORGOT_PWD:: "+response);
		try {
			JSONObject jp = new JSONObject(response);
			String code = jp.getString("code");
			String msg = jp.getString("message");
			if(code.equals("100")){
				if(mCallback != null){
					mCallback.onProcForgotPasswordSuccess();
				}
			} else {
				if(mCallback != null){
					mCallback.onProcForgotPasswordError(code, msg);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	//************************************** PROC FORGOT PASSWORD **************************************//
	public void doProcForgotPasswordWithEmail(String email){
		// Email variant of the reset, sent to the same resetpassword endpoint with the extra fixed
		// origin field.
		String fp = getFingerprint();
		makeSureEncExist();
		String enc = getEnc();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "ResetWithEmail");
		params.put("fingerprint", fp);
		params.put("game_enc", enc);
		params.put("email", email);
		params.put("origin", "dom");
		params.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"resetpassword";
		PDGHttpPost asyncForgot = new PDGHttpPost(params);
		asyncForgot.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				doProcForgotPasswordWithEmailResponse(result);
			}
		});
		asyncForgot.execute(url);
	}
	
	/**
	 * Identical in shape to the phone reset handler, but reports through the email-specific
	 * callbacks.
	 */
	void doProcForgotPasswordWithEmailResponse(String response){
		Log.i("ProdigySDK", ">>> FORGOT_PWD:: "+response);
		try {
			JSONObject jp = new JSONObject(response);
			String code = jp.getString("code");
			String msg = jp.getString("message");
			if(code.equals("100")){
				if(mCallback != null){
					mCallback.onProcForgotPasswordWithEmailSuccess();
				}
			} else {
				if(mCallback != null){
					mCallback.onProcForgotPasswordWithEmailError(code, msg);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	//************************************** CHANGE PASSWORD **************************************//
	public void doChangePassword(String oldPassword, String newPassword, String newPasswordConfirm){
		// Authenticated by the stored user token plus fingerprint and enc. The server checks the
		// old password, and the reply only drives the two callbacks.
		String fingerprint = getFingerprint();
		String gameEnc = getEnc();
		String userToken = getUserToken();
		
		LinkedHashMap<String, String> prm = new LinkedHashMap<String, String>();
		prm.put("method", "ChangePassword");
		prm.put("fingerprint", fingerprint);
		prm.put("game_enc", gameEnc);
		prm.put("token", userToken);
		prm.put("old_password", oldPassword);
		prm.put("new_password", newPassword);
		prm.put("new_password_confirmation", newPasswordConfirm);
		prm.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"changepassword";
		PDGHttpPost asyncChangePwd = new PDGHttpPost(prm);
		asyncChangePwd.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				changePasswordResponse(result);
			}
		});
		asyncChangePwd.execute(url);
	}
	
	/**
	 * Stores nothing on success; the existing token stays in use.
	 */
	void changePasswordResponse(String response){
		Log.i("ProdigySDK", ">>> CHANGE_PWD:: "+response);
		try {
			JSONObject jp = new JSONObject(response);
			String code = jp.getString("code");
			String msg = jp.getString("message");
			if(code.equals("100")){
				if(mCallback != null){
					mCallback.onChangePasswordSuccess();
				}
			} else {
				if(mCallback != null){
					mCallback.onChangePasswordError(code, msg);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	//************************************* SHARE FACEBOOK *************************************//
	public void doShareFacebook(Activity activity, Bitmap image){
		
		// A null image is only logged. Building and showing the share dialog still goes ahead with
		// it.
		if(image == null)
			Log.i("ProdigySDK", "IMAGE NULL");
		
		Log.i("ProdigySDK", ">>> DO_SHARE_FB");
		SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
		
		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
		
		ShareDialog mShareDialog = new ShareDialog(activity);
		// The dialog is shown before its callback is registered. Results arrive later through
		// fbCallbackManager, and a cancel returns nothing to the host.
		mShareDialog.show(content);
		mShareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.i("ProdigySDK", ">>> SHARE_FB_SUCCESS");
                if(mCallback != null){
                    mCallback.onShareFacebookSuccess();
                }
			}
			
			@Override
			public void onError(FacebookException error) {
				Log.i("ProdigySDK", ">>> SHARE_FB_ERROR:: "+error.getMessage());
                if(mCallback != null){
                    mCallback.onShareFacebookError(error.getMessage());
                }
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	//************************************* DO FACEBOOK ACTION STUFF ***********************************************//
	public void doLoginFacebook(final Activity activity){
		// Starts login with email and public_profile read permissions. The outcome arrives in the
		// callback registered by initializeFacebookSDK, which then calls grabFacebookUserData.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
	}
	
	void grabFacebookUserData(){
		// Requests id, name, link, email and picture for the current token. The handler reads
		// response.getJSONObject(), and a null body ends the flow with nothing done.
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
	            new GraphRequest.GraphJSONObjectCallback() {
	                @Override
	                public void onCompleted(JSONObject object, GraphResponse response) {
	                    JSONObject json = response.getJSONObject();
	                    try {
	                        if(json != null){
	                        	Log.i("ProdigySDK", json.toString());
	                            String userFbId = json.getString("id");
	                            String userFbName = json.getString("name");

                                // An email is required. Without one the user sees an alert,
                                // nothing is saved, no login or bind is sent, and isProcBinding
                                // stays set.
                                if(json.has("email")){
                                    String userFbEmail = json.getString("email");
                                    saveFacebookUserData(userFbId, userFbName, userFbEmail);
                                    // A bind started by doBindingFacebook is consumed here before
                                    // its request is sent, so the next Facebook login becomes a
                                    // normal social login.
                                    if(isProcBinding){
                                        isProcBinding = false;
                                        // If neither captured flag is true, the bind flag is
                                        // cleared and no request is sent at all.
                                        if(isGuestSocialBinding){
                                            Log.i("ProdigySDK", ">>> DO_BIND_GUEST2SOCIAL");
                                            doBindGuestToSocial();
                                        } else if(isPhoneSocialBinding){
                                            Log.i("ProdigySDK", ">>> DO_BIND_PHONE2SOCIAL");
                                            doBindPhoneToSocial();
                                        }
                                    } else{
                                        loginWithSocialMedia(userFbEmail, userFbId);
                                    }
                                }
                                else {
                                    PDGUIManager.getInstance().createAlert(activity, activity.getPackageName(), "Sorry, we can't get your Facebook information, please login/register with email.");
                                }
	                        }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	            });
	        Bundle parameters = new Bundle();
	        parameters.putString("fields", "id,name,link,email,picture");
	        request.setParameters(parameters);
	        request.executeAsync();
	}
	
	//Simpan facebook user data setelah successfully login
	void saveFacebookUserData(String id, String name, String email){
		PDGTools.savePrefsString(mInstance.activity, "userFacebookId", id);
		PDGTools.savePrefsString(mInstance.activity, "userFacebookName", name);
		PDGTools.savePrefsString(mInstance.activity, "userFacebookEmail", email);
	}
	
	/**
	 * Logs in with the Facebook email and id. The server looks up the account, and a new enc
	 * fetch, if needed, only helps later requests.
	 */
	void loginWithSocialMedia(String fbEmail, String socialId){
		String fingerprint = getFingerprint();
		makeSureEncExist();
		String gameEnc = getEnc();
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("method", "LoginWithSocial");
		map.put("fingerprint", fingerprint);
		map.put("game_enc", gameEnc);
		map.put("email", fbEmail);
		map.put("provider", "facebook");
		map.put("social_id", socialId);
		map.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"loginupdated";
		PDGHttpPost asyncLogSocmed = new PDGHttpPost(map);
		asyncLogSocmed.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				loginWithSocialMediaResponse(result);
			}
		});
		asyncLogSocmed.execute(url);
	}
	
	void loginWithSocialMediaResponse(String response){
		try {
			JSONObject jls = new JSONObject(response);
			String code = jls.getString("code");
			String msg = jls.getString("message");
			if(code.equals("100")){
				String data = jls.getString("data");
				JSONObject jData = new JSONObject(data);
                String accountId = jData.getString("account_id");
				String userToken = jData.getString("token");
				String status = jData.getString("status");
				String email = jData.getString("email");
				// Sets the isSocialLogin flag, which doBindingMobilePhone and doBindingEmail use
				// to choose the social bind paths.
				saveUserLoginData(userToken, accountId, status, email, UserLoginType.loginWithFacebook);
                if(mCallback != null){
				    mCallback.onLoginWithSocmedSuccess(status, userToken, accountId);
                    // Passes tracking true, so a successful profile fetch also sends install and
                    // register tracking for social logins.
                    getUserDataWithSession(true);
                }
			} else {
				Log.i("ProdigySDK", ">>> LOGIN_SOCMED-ERR:: "+msg);
				if(mCallback != null){
					mCallback.onLoginWithSocmedError(code, msg);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	//************************************ DO LOGIN WITH SESSION ******************************************//
	public void doLoginWithSession(){
		String fingerprint = getFingerprint();
		makeSureEncExist();
		String gameEnc = getEnc();
		String userToken = getUserToken();
		
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "LoginWithSession");
		params.put("fingerprint", fingerprint);
		params.put("game_enc", gameEnc);
		params.put("token", userToken);
		params.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"loginupdated";
		PDGHttpPost asyncLoginSession = new PDGHttpPost(params);
		asyncLoginSession.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				loginWithSessionResponse(result);
			}
		});
		asyncLoginSession.execute(url);
	}
	
	void loginWithSessionResponse(String response){
		Log.i("ProdigySDK", ">>> LOGIN_WITH_SESSION:: "+response);
		try {
			JSONObject jol = new JSONObject(response);
			String code = jol.getString("code");
			String msg = jol.getString("message");
			// Success notifies the host and fetches user data but stores nothing; the token in
			// preferences stays as it was.
			if(code.equals("100")){
				String data = jol.getString("data");
				JSONObject jData = new JSONObject(data);
                String accountId = jData.getString("account_id");
				String userToken = jData.getString("token");
				String status = jData.getString("status");
                if(mCallback != null){
					Log.i("ProdigySDK", ">>> LOGIN-WITH-SESSION-SUCCESS!");
					mCallback.onLoginWithSessionSuccess(status, userToken, accountId);
					getUserDataWithSession(false);
                }
			} else {
				// "-501" switches the UI to the login panel, without counting a retry or calling
				// the error callback.
				if(code.equals("-501")){
					//Session expired, do login with email/phone/fb
					Log.i("ProdigySDK", ">>> SESSION_EXPIRED-DO_LOGIN_AGAIN");
					PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLogin);
				} else{		
					// With the counter at 0, ten failing replies each trigger a retry, raising it
					// to 10. The eleventh failure reports the error and resets it to 0, for eleven
					// requests in all. The counter is reset only there, so it carries over between
					// separate doLoginWithSession calls.
					if(numRetryLoginWithSession < 10){
						numRetryLoginWithSession++;
						Log.i("ProdigySDK", ">>> RETRYING_LOGIN_WITH_SESSION:: "+numRetryLoginWithSession);
						doLoginWithSession();
					}
					else{
						Log.i("ProdigySDK", ">>> LOGIN_WITH_SESSION-ERR:: "+msg);
						numRetryLoginWithSession = 0;
						if(mCallback != null){
							mCallback.onLoginWithSessionError(code, msg);
						}
					}
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	/*****************************************************************************************************************
	 ****************************************************************************************************************
	 ******************************************************* BINDING STUFF ******************************************
	 ****************************************************************************************************************
	 ****************************************************************************************************************/
	//************************************************* BIND WITH FACEBOOK *************************************************//
	public void doBindingFacebook(){
		// Records that the coming Facebook login is for binding, and which account type is being
		// bound, before launching the Facebook login.
		isProcBinding = true;
		isGuestSocialBinding = PDGTools.getPrefsBool(activity, "isGuestLogin");
		isPhoneSocialBinding = PDGTools.getPrefsBool(activity, "isPhoneLogin");
		doLoginFacebook(activity); //launch facebook authentication
	}
	
	/**
	 * Sends the Facebook id just saved by grabFacebookUserData together with the guest token, so
	 * the server attaches the social identity to the guest account.
	 */
	void doBindGuestToSocial(){
		String fingerprint = getFingerprint();
		String gameEnc = getEnc();
		String userToken = getUserToken();
		String socialId = PDGTools.getPrefsString(activity, "userFacebookId");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "BindWithGuest2Social");
		params.put("fingerprint", fingerprint);
		params.put("game_enc", gameEnc);
		params.put("provider", "facebook");
		params.put("social_id", socialId);
		params.put("token", userToken);
		params.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"bind/guest/social";
		PDGHttpPost asyncBindGuestSocial = new PDGHttpPost(params);
		asyncBindGuestSocial.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				bindGuestToSocialResponse(result);
			}
		});
		asyncBindGuestSocial.execute(url);
	}
	
	void bindGuestToSocialResponse(String response){
		Log.i("ProdigySDK", ">>> BIND_GUEST_SOCIAL_RESP:: "+response);
		try {
			JSONObject jgs = new JSONObject(response);
			String code = jgs.getString("code");
			String msg = jgs.getString("message");
			// Success writes prefsFacebookBinded but not the isFacebookBinded field;
			// checkBindStatus must run again to reflect it.
			if(code.equals("100")){
				//code success
				PDGTools.savePrefsBool(activity, "prefsFacebookBinded", true);
				if(mCallback != null){
					mCallback.onBindGuestToSocialSuccess();
				}
			} else{
				if(mCallback != null){
					mCallback.onBindGuestToSocialError(code, msg);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	/**
	 * Reads chosenCode and userPhoneNum from preferences. userPhoneNum holds the code and number
	 * joined, as other methods here store it.
	 */
	void doBindPhoneToSocial(){
		String fingerprint = getFingerprint();
		String gameEnc = getEnc();
		String userToken = getUserToken();
		String socialId = PDGTools.getPrefsString(activity, "userFacebookId");
		String chosenCode = PDGTools.getPrefsString(activity, "chosenCode");
		String phoneNum = PDGTools.getPrefsString(activity, "userPhoneNum");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("method", "BindWithMobile2Social");
		params.put("fingerprint", fingerprint);
		params.put("game_enc", gameEnc);
		params.put("country_code", chosenCode);
		params.put("phone_number", phoneNum);
		params.put("provider", "facebook");
		params.put("social_id", socialId);
		params.put("token", userToken);
		params.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"bind/mobilephone/social";
		PDGHttpPost asyncBindPhoneSocial = new PDGHttpPost(params);
		asyncBindPhoneSocial.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				bindPhoneToSocialResponse(result);
			}
		});
		asyncBindPhoneSocial.execute(url);
	}
	
	/**
	 * On success it marks Facebook as bound, as bindGuestToSocialResponse does, and reports
	 * through the mobile-phone variant callbacks.
	 */
	void bindPhoneToSocialResponse(String response){
		Log.i("ProdigySDK", ">>> BIND_PHONE_SOCIAL_RESP:: "+response);
		try {
			JSONObject jgs = new JSONObject(response);
			String code = jgs.getString("code");
			String msg = jgs.getString("message");
			if(code.equals("100")){
				//code success
				PDGTools.savePrefsBool(activity, "prefsFacebookBinded", true);
				if(mCallback != null){
					mCallback.onBindMobilePhoneToSocialSuccess();
				}
			} else{
				if(mCallback != null){
					mCallback.onBindMobilePhoneToSocialError(code, msg);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	//************************************************* BIND WITH MOBILE PHONE NUMBER *************************************************//
	public void doBindingMobilePhone(String chosenCode, String phoneNum){
		// Guest is checked before social. When neither flag is set, no request is sent and no
		// callback fires.
		String fp = getFingerprint();
		String enc = getEnc();
		String userToken = getUserToken();
		boolean isGuest = PDGTools.getPrefsBool(activity, "isGuestLogin");
		boolean isFb = PDGTools.getPrefsBool(activity, "isSocialLogin");
		
		if(isGuest){
			Log.i("ProdigySDK", ">>> DO_BIND_GUEST_PHONE");
			doBindGuestToMobilePhone(fp, enc, userToken, chosenCode, phoneNum);
		} else if(isFb){
			Log.i("ProdigySDK", ">>> DO_BIND_SOCIAL_PHONE");
			doBindSocialToMobilePhone(fp, enc, userToken, chosenCode, phoneNum);
		}
	}
	
	/**
	 * The joined number is written before the request, so it stays stored even if the server
	 * rejects the bind.
	 */
	void doBindGuestToMobilePhone(String fingerprint, String gameEnc, String userToken, String chosenCode, String phoneNum){
		String userPhoneNum = chosenCode + phoneNum;
		PDGTools.savePrefsString(activity, "userPhoneNum", userPhoneNum); //simpan nomer hp buat ref profile frag
		
		LinkedHashMap<String, String> prm = new LinkedHashMap<String, String>();
		prm.put("method", "BindWithGuest2Mobile");
		prm.put("fingerprint", fingerprint);
		prm.put("game_enc", gameEnc);
		prm.put("country_code", chosenCode);
		prm.put("phone_number", phoneNum);
		prm.put("token", userToken);
		prm.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"bind/guest/mobilephone";
		PDGHttpPost asyncGuestPhone = new PDGHttpPost(prm);
		asyncGuestPhone.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				// The joined number, not the bare one, goes to the reply handler and is saved
				// again on success.
				bindGuestToMobilePhoneResponse(result, userPhoneNum);
			}
		});
		asyncGuestPhone.execute(url);
	}
	
	/**
	 * Success sets prefsPhoneBinded and refreshes the profile screen through saveBindPhoneData.
	 */
	void bindGuestToMobilePhoneResponse(String response, String phoneNum){
		Log.i("ProdigySDK", ">>> BIND_GUEST_PHONE_RESP:: "+response);
		try {
			JSONObject jgs = new JSONObject(response);
			String code = jgs.getString("code");
			String msg = jgs.getString("message");
			if(code.equals("100")){
				//code success
				saveBindPhoneData(phoneNum);
				if(mCallback != null){
					mCallback.onBindGuestToMobilePhoneSuccess();
				}
			} else{
				if(mCallback != null){
					mCallback.onBindGuestToMobilePhoneError(code, msg);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	/**
	 * Unlike the guest variant, this stores the joined number only after the server accepts the
	 * bind. It also sends the saved Facebook id to identify the social account.
	 */
	void doBindSocialToMobilePhone(String fingerprint, String gameEnc, String userToken, String chosenCode, String phoneNum){
		String userPhoneNum = chosenCode + phoneNum;
		
		String socialId = PDGTools.getPrefsString(activity, "userFacebookId");
		LinkedHashMap<String, String> prm = new LinkedHashMap<String, String>();
		prm.put("method", "BindWithSocial2Mobile");
		prm.put("fingerprint", fingerprint);
		prm.put("game_enc", gameEnc);
		prm.put("provider", "Facebook");
		prm.put("social_id", socialId);
		prm.put("country_code", chosenCode);
		prm.put("phone_number", phoneNum);
		prm.put("token", userToken);
		prm.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"bind/social/mobilephone";
		PDGHttpPost asyncSocialPhone = new PDGHttpPost(prm);
		asyncSocialPhone.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				bindSocialToMobilePhoneResponse(result, userPhoneNum);
			}
		});
		asyncSocialPhone.execute(url);
	}
	
	/**
	 * Same handling as the guest-to-phone reply, reported through the social-specific callbacks.
	 */
	void bindSocialToMobilePhoneResponse(String response, String phoneNum){
		Log.i("ProdigySDK", ">>> BIND_SOCIAL_PHONE_RESP:: "+response);
		try {
			JSONObject jgs = new JSONObject(response);
			String code = jgs.getString("code");
			String msg = jgs.getString("message");
			if(code.equals("100")){
				//code success
				saveBindPhoneData(phoneNum);
				if(mCallback != null){
					mCallback.onBindSocialToMobilePhoneSuccess();
				}
			} else{
				if(mCallback != null){
					mCallback.onBindSocialToMobilePhoneError(code, msg);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
	
	//************************************************* BIND WITH EMAIL *************************************************//
	public void doBindingEmail(String inputEmail, String inputPassword){
		// Only the first true flag in the order guest, social, phone is used. With none set, no
		// request is sent and no callback fires.
		String fp = getFingerprint();
		String enc = getEnc();
		String userToken = getUserToken();
		boolean isGuest = PDGTools.getPrefsBool(activity, "isGuestLogin");
		boolean isFb = PDGTools.getPrefsBool(activity, "isSocialLogin");
		boolean isPhone = PDGTools.getPrefsBool(activity, "isPhoneLogin");
		
		if(isGuest){
			Log.i("ProdigySDK", ">>> DO_BIND_GUEST_EMAIL");
			doBindGuestToEmail(fp, enc, inputEmail, inputPassword, userToken);
		} else if(isFb){
			Log.i("ProdigySDK", ">>> DO_BIND_SOCIAL_EMAIL");
			doBindSocialToEmail(fp, enc, inputEmail, inputPassword, userToken);
		} else if(isPhone){
			Log.i("ProdigySDK", ">>> DO_BIND_PHONE_EMAIL");
			doBindMobilePhoneToEmail(fp, enc, inputEmail, inputPassword, userToken);
		}
	}
	
	/**
	 * Attaches an email and password to the guest account identified by the token.
	 */
	void doBindGuestToEmail(String fingerprint, String gameEnc, String email, String password, String userToken){
		LinkedHashMap<String, String> prm = new LinkedHashMap<String, String>();
		prm.put("method", "BindWithGuest2Email");
		prm.put("fingerprint", fingerprint);
		prm.put("game_enc", gameEnc);
		prm.put("email", email);
		prm.put("password", password);
		prm.put("token", userToken);
		prm.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"bind/guest/email";
		PDGHttpPost asyncGuestEmail = new PDGHttpPost(prm);
		asyncGuestEmail.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				bindGuestToEmailResponse(result, email);
			}
		});
		asyncGuestEmail.execute(url);
	}
	
	/**
	 * On success saveBindEmailData records the email that was typed, since the reply carries none.
	 */
	void bindGuestToEmailResponse(String response, String email){
		Log.i("ProdigySDK", ">>> BIND_GUEST_EMAIL_RESP:: "+response);
		try {
			JSONObject jgs = new JSONObject(response);
			String code = jgs.getString("code");
			String msg = jgs.getString("message");
			if(code.equals("100")){
				//code success
				saveBindEmailData(email);
				if(mCallback != null){
					mCallback.onBindGuestToEmailSuccess();
				}
			} else{
				if(mCallback != null){
					mCallback.onBindGuestToEmailError(code, msg);
				}
			}
		} catch (JSONException je) {je.printStackTrace();}
	}
	
	/**
	 * Sends the saved Facebook id so the server can match the social account along with the token.
	 */
	void doBindSocialToEmail(String fingerprint, String gameEnc, String email, String password, String userToken){
		String socialId = PDGTools.getPrefsString(activity, "userFacebookId");
		LinkedHashMap<String, String> prm = new LinkedHashMap<String, String>();
		prm.put("method", "BindWithSocial2Email");
		prm.put("fingerprint", fingerprint);
		prm.put("game_enc", gameEnc);
		prm.put("provider", "facebook");
		prm.put("social_id", socialId);
		prm.put("email", email);
		prm.put("password", password);
		prm.put("token", userToken);
		prm.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"bind/social/email";
		PDGHttpPost asyncSocialEmail = new PDGHttpPost(prm);
		asyncSocialEmail.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				bindSocialToEmailResponse(result, email);
			}
		});
		asyncSocialEmail.execute(url);
	}
	
	/**
	 * Success path is the same as the guest email bind, differing only in the callbacks.
	 */
	void bindSocialToEmailResponse(String response, String email){
		Log.i("ProdigySDK", ">>> BIND_SOCIAL_EMAIL_RESP:: "+response);
		try {
			JSONObject jgs = new JSONObject(response);
			String code = jgs.getString("code");
			String msg = jgs.getString("message");
			if(code.equals("100")){
				//code success
				saveBindEmailData(email);
				if(mCallback != null){
					mCallback.onBindSocialToEmailSuccess();
				}
			} else{
				if(mCallback != null){
					mCallback.onBindSocialToEmailError(code, msg);
				}
			}
		} catch (JSONException je) {je.printStackTrace();}
	}
	
	/**
	 * Reads the phone details from preferences rather than from arguments, so they come from an
	 * earlier phone login or bind.
	 */
	void doBindMobilePhoneToEmail(String fingerprint, String gameEnc, String email, String password, String userToken){
		String chosenCode = PDGTools.getPrefsString(activity, "chosenCode");
		String phoneNum = PDGTools.getPrefsString(activity, "userPhoneNum");
		LinkedHashMap<String, String> prm = new LinkedHashMap<String, String>();
		prm.put("method", "BindWithMobile2Email");
		prm.put("fingerprint", fingerprint);
		prm.put("game_enc", gameEnc);
		prm.put("country_code", chosenCode);
		prm.put("phone_number", phoneNum);
		prm.put("email", email);
		prm.put("password", password);
		prm.put("token", userToken);
		prm.put("signature", "signature");
		
		String url = PDGConfig.BASE_URL_API+"bind/mobilephone/email";
		PDGHttpPost asyncPhoneEmail = new PDGHttpPost(prm);
		asyncPhoneEmail.setListener(new PDGHttpPost.Listener() {
			@Override
			public void onResult(String result) {
				bindMobilePhoneToEmailResponse(result, email);
			}
		});
		asyncPhoneEmail.execute(url);
	}
	
	/**
	 * Success stores the typed email and bind flag, then notifies through the phone-to-email
	 * callbacks.
	 */
	void bindMobilePhoneToEmailResponse(String response, String email){
		Log.i("ProdigySDK", ">>> BIND_PHONE_EMAIL_RESP:: "+response);
		try {
			JSONObject jgs = new JSONObject(response);
			String code = jgs.getString("code");
			String msg = jgs.getString("message");
			if(code.equals("100")){
				//code success
				saveBindEmailData(email);
				if(mCallback != null){
					mCallback.onBindMobilePhoneToEmailSuccess();
				}
			} else{
				if(mCallback != null){
					mCallback.onBindMobilePhoneToEmailError(code, msg);
				}
			}
		} catch (JSONException je) {je.printStackTrace();}
	}
	
	/**
	 * Updates preferences, in-memory userData and the profile screen, so all three agree after an
	 * email bind.
	 */
	void saveBindEmailData(String email){
		PDGTools.savePrefsBool(activity, "prefsEmailBinded", true);
		PDGTools.savePrefsString(activity, "userEmailData", email);
		PDGDataManager.getInstance().userData.setEmail(email);
		PDGUIManager.getInstance().updateProfileFragment(activity); //Update profile fragment if binding success
	}
	
	/**
	 * Unlike saveBindEmailData, this does not update userData; only preferences and the profile
	 * screen change.
	 */
	void saveBindPhoneData(String phoneNum){
		PDGTools.savePrefsBool(activity, "prefsPhoneBinded", true);
		PDGTools.savePrefsString(activity, "userPhoneNum", phoneNum);
		PDGUIManager.getInstance().updateProfileFragment(activity); //Update profile fragment if binding success
	}
	
	public void setAnnouncementCallback(PDGAnnouncementListener callback){
		announcementCallback = callback;
	}
	
	public void setEventCallback(PDGEventListener callback){
		eventCallback = callback;
	}
	
	/**
	 * Shows the spinner and fetches the announcement list. The event and promo fetches differ only
	 * in the type segment and the handler they call.
	 */
	public void getAnnouncementData(){
		PDGUIManager.getInstance().showSpinner(activity);
		String gameId = PDGConfig.GAME_ID;
		String gameToken = PDGConfig.GAME_TOKEN;
		String newsType = "announcement";
		PDGTools.getLocalIpAddress();

		String url = PDGConfig.BASE_URL+"/game/news/"+gameId+"/"+gameToken+"/"+newsType;
		PDGHttpGet asyncGetAnnouncement = new PDGHttpGet();
		asyncGetAnnouncement.setListener(new PDGHttpGet.Listener() {
			@Override
			public void onResult(String result) {
				getAnnouncementDataResponse(result);
			}
		});
		asyncGetAnnouncement.execute(url);
	}
	
	/**
	 * Code "100" means the list is replaced: it is cleared first, so a parse error partway through
	 * leaves only the entries read so far.
	 */
	void getAnnouncementDataResponse(String response){
		Log.i("ProdigySDK", ">>> ANNOUNCEMENT:: "+response);
		try {
			JSONObject jdr = new JSONObject(response);
			String code = jdr.getString("code");
			String msg = jdr.getString("message");
			if(code.equals("100")){
				PDGDataManager.getInstance().announcementData.clear();
				String sData = jdr.getString("data");
				JSONArray data = new JSONArray(sData);
				for(int d=0; d < data.length(); d++){
					JSONObject jo = data.getJSONObject(d);
					String title = jo.getString("title");
					String url = jo.getString("url");
					String imgUrl = jo.getString("img_url");
					String text = jo.getString("text");
					
					PDGAnnouncementData tempData = new PDGAnnouncementData(title, url, imgUrl, text);
					PDGDataManager.getInstance().announcementData.add(tempData);
				}
				
				//Callback data announcement completed
				announcementCallback.onRetrieveAnnouncementDataSuccess();
			} else {
				Log.i("ProdigySDK", ">>> GET_ANNOUNCEMENT_ERROR! "+msg);
				announcementCallback.onRetrieveAnnouncementDataError(msg);
			}
		} catch (JSONException e) {
			// The spinner is hidden here only when parsing throws; on the success and error-code
			// paths this method leaves it shown.
			PDGUIManager.getInstance().hideSpinner(activity);
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the event list with the same URL shape as announcements, using type "event".
	 */
	public void getEventData(){
		PDGUIManager.getInstance().showSpinner(activity);
		String gameId = PDGConfig.GAME_ID;
		String gameToken = PDGConfig.GAME_TOKEN;
		String newsType = "event";
		PDGTools.getLocalIpAddress();

		String url = PDGConfig.BASE_URL+"/game/news/"+gameId+"/"+gameToken+"/"+newsType;
		PDGHttpGet asyncGetEvent = new PDGHttpGet();
		asyncGetEvent.setListener(new PDGHttpGet.Listener() {
			@Override
			public void onResult(String result) {
				getEventDataResponse(result);
			}
		});
		asyncGetEvent.execute(url);
	}
	
	/**
	 * Refills eventData from scratch on code "100" and then notifies eventCallback; other codes
	 * pass only the message.
	 */
	void getEventDataResponse(String response){
		Log.i("ProdigySDK", ">>> EVENT:: "+response);
		try {
			JSONObject jdr = new JSONObject(response);
			String code = jdr.getString("code");
			String msg = jdr.getString("message");
			if(code.equals("100")){
				PDGDataManager.getInstance().eventData.clear();
				String sData = jdr.getString("data");
				JSONArray data = new JSONArray(sData);
				for(int d=0; d < data.length(); d++){
					JSONObject object = data.getJSONObject(d);
					String title = object.getString("title");
					String url = object.getString("url");
					String imgUrl = object.getString("img_url");
					String text = object.getString("text");
					
					PDGEventData tempData = new PDGEventData(title, url, imgUrl, text);
					PDGDataManager.getInstance().eventData.add(tempData);
				}
				
				//Callback data event completed
				eventCallback.onRetrieveEventDataSuccess();
			} else {
				Log.i("ProdigySDK", ">>> GET_ANNOUNCEMENT_ERROR! "+msg);
				eventCallback.onRetrieveEventDataError(msg);
			}
		} catch (JSONException e) {
			// As with announcements, the spinner is hidden in this method only on a parse failure.
			PDGUIManager.getInstance().hideSpinner(activity);
			e.printStackTrace();
		}
	}
	
	public void setPromoCallback(PDGPromoListener callback){
		promoCallback = callback;
	}
	
	/**
	 * Fetches the promo list with type "promo" and hands the reply to getPromoDataResponse.
	 */
	public void getPromoData(){
		PDGUIManager.getInstance().showSpinner(activity);
		String gameId = PDGConfig.GAME_ID;
		String gameToken = PDGConfig.GAME_TOKEN;
		String newsType = "promo";
		PDGTools.getLocalIpAddress();

		String url = PDGConfig.BASE_URL+"/game/news/"+gameId+"/"+gameToken+"/"+newsType;
		PDGHttpGet asyncGetEvent = new PDGHttpGet();
		asyncGetEvent.setListener(new PDGHttpGet.Listener() {
			@Override
			public void onResult(String result) {
				getPromoDataResponse(result);
			}
		});
		asyncGetEvent.execute(url);
	}
	
	/**
	 * Refills promoData from scratch on code "100" and then notifies promoCallback.
	 */
	void getPromoDataResponse(String response){
		Log.i("ProdigySDK", ">>> EVENT-PROMO:: "+response);
		try {
			JSONObject jdr = new JSONObject(response);
			String code = jdr.getString("code");
			String msg = jdr.getString("message");
			if(code.equals("100")){
				PDGDataManager.getInstance().promoData.clear();
				String sData = jdr.getString("data");
				JSONArray data = new JSONArray(sData);
				for(int d=0; d < data.length(); d++){
					JSONObject object = data.getJSONObject(d);
					String title = object.getString("title");
					String url = object.getString("url");
					String imgUrl = object.getString("img_url");
					String text = object.getString("text");
					
					PDGPromoData tempData = new PDGPromoData(title, url, imgUrl, text);
					PDGDataManager.getInstance().promoData.add(tempData);
				}
				
				//Callback data promo completed
				promoCallback.onRetrievePromoDataSuccess();
			} else {
				Log.i("ProdigySDK", ">>> GET_ANNOUNCEMENT_ERROR! "+msg);
				promoCallback.onRetrievePromoDataError(msg);
			}
		} catch (JSONException e) {
			// On a parse failure the spinner is hidden and no listener is called.
			PDGUIManager.getInstance().hideSpinner(activity);
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the full profile for the stored token after a login or registration. The tracking
	 * flag decides whether the first-install tracking chain starts on success.
	 */
	void getUserDataWithSession(final boolean tracking){
		final String method = "GetUserWithSession";
		String fingerprint = getFingerprint();
		String gameEnc = getEnc();
		String token = getUserToken();
		String signature = "signature";
		
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("method", method);
		param.put("fingerprint", fingerprint);
		param.put("game_enc", gameEnc);
		param.put("token", token);
		param.put("signature", signature);
		
		String url = PDGConfig.BASE_URL_API+"getuser";
		PDGHttpPost post = new PDGHttpPost(param);
		post.setListener(new PDGHttpPost.Listener() {
			
			@Override
			public void onResult(String result) {
				Log.i("ProdigySDK", result);
		        
		        try {
		        	JSONObject object = new JSONObject(result);
		        	String code = object.getString("code");
		        	String message = object.getString("message");
		        	
		        	// This endpoint uses "301" as its success code, unlike the "100" of the login
		        	// replies.
		        	if(code.equals("301")) {
		        		
		        		JSONObject data = new JSONObject(object.getString("data"));
		        		
		        		PDGDataManager.getInstance().userData.setAccountId(data.getString("account_id"));
		        		PDGDataManager.getInstance().userData.setUserId(data.getString("id"));
		        		PDGDataManager.getInstance().userData.setStatus(data.getString("status"));
		        		PDGDataManager.getInstance().userData.setEmail(data.getString("email"));
		        		PDGDataManager.getInstance().userData.setUsername(data.getString("username"));
		        		PDGDataManager.getInstance().userData.setSocialId(data.getString("social_id"));
		        		PDGDataManager.getInstance().userData.setToken(data.getString("token"));
		        		PDGDataManager.getInstance().userData.setExpired(data.getString("expired"));
		        		PDGDataManager.getInstance().setUsername(activity);
		        		
		        		// Passes the social id, username and email just parsed, so tracking sees
		        		// the same values now held in userData.
		        		if(tracking)
		        			trackFirstInstall(data.getString("social_id"), data.getString("username"), data.getString("email"));
	        			
	        			//Get purchase list on google play
	        			PDGIABManager.getInstance().queryInventory();

                        // The listener hears success only after userData is filled and the
                        // inventory query has started. A parse error reaches neither listener
                        // method.
                        userDataListener.onGetUserDataSuccess();
		        		
		        	} else {
                        userDataListener.onGetUserDataError(message);
		        	}
		        } catch (JSONException e) {
		        	e.printStackTrace();
		        }
			}
		});
		post.execute(url);
	}
	
	/**
	 * Fetches the server clock and hands the listener a time string shifted by the request's
	 * duration in whole seconds.
	 */
	public void getServerTime(){
		final String url = "http://sdk.vendor.example/misc/servertime";
		final long startTime = System.currentTimeMillis();
		PDGHttpGet get = new PDGHttpGet();
		get.setListener(new PDGHttpGet.Listener() {
			@Override
			public void onResult(String result) {
		        try {
		        	JSONObject object = new JSONObject(result);
		        	String serverTime = object.getString("servertime");
		        	// Keeps the text after the first space, dropping a leading date part. With no
		        	// space, indexOf gives -1, so the whole string is kept.
		        	serverTime = serverTime.substring(serverTime.indexOf(" ")+1);
		        	
		        	long endTime = System.currentTimeMillis();
		        	// Integer division truncates before subtracting one. A 2500 ms round trip
		        	// gives 2 - 1 = 1 second, and an 800 ms one gives 0 - 1 = -1.
		        	long latency = ((endTime - startTime) / 1000) - 1;
		        	
		        	serverTime = PDGTools.updateTimeCounter(serverTime, latency);
		        	
		        	serverTimeListener.onGetServerTimeSuccess(serverTime);
		        } catch (JSONException e) {
		        	e.printStackTrace();
		        }
			}
		});
		get.execute(url);
	}
	
	/**
	 * Posts the purchase receipt JSON and its signature, with item, user, account, role, channel,
	 * extension and server, to the billing service. The retry timer calls it again with the same
	 * arguments.
	 */
	public void recordPurchaseToBilling(final Purchase purchase, final String roleId, final int channelId, final String extension, final String serverId){
		final String url = PDGIABManager.getInstance().getURLBilling()+"purchase";
		String username = PDGDataManager.getInstance().userData.getUsername();
		// The account id comes from preferences, while the username comes from in-memory userData
		// filled by the last getuser reply.
		String account = getAccountId(); //account_id
		String itemSKU = purchase.getSku(); //productid
		purchase.getToken();
		purchase.getOrderId();
		String data = purchase.getOriginalJson();
		String pChannelID = Integer.toString(channelId);
		
		LinkedHashMap<String,String> param = new LinkedHashMap<String, String>();
		param.put("payment", "google");
		param.put("product", "danceonmobile");
		param.put("item", itemSKU);
		param.put("username", username);
		param.put("account", account);
		param.put("data", data);
		param.put("role", roleId);
		param.put("signature", purchase.getSignature());
		param.put("game", PDGConfig.GAME_ID);
		param.put("channel", pChannelID);
		param.put("extension", extension);
		param.put("server", serverId);
		
		Log.i("ProdigySDK", ">>> RECORD_TO_BILLING-SIGNATURE:: "+purchase.getSignature());
		Log.i("ProdigySDK", ">>> DATA_PURCHASE:: "+data);
		
		PDGHttpPost postRecord = new PDGHttpPost(param);
		postRecord.setListener(new PDGHttpPost.Listener() {
			
			@Override
			public void onResult(String result) {
				Log.i("ProdigySDK", ">>> RECORD_PURCHASE_CALLBACK:: "+result);
				procRecordPurchaseCallback(result, purchase, roleId, channelId, extension, serverId);
			}
		});
		postRecord.execute(url);
	}
	
	void procRecordPurchaseCallback(String response, final Purchase purchase, final String roleId, final int channelId, final String extension, final String serverId){
		try {
			JSONObject object = new JSONObject(response);
        	String status = object.getString("status");
        	String desc = object.getString("description");
        	
        	// Status "1" is the only success value. It notifies the host and, if the retry popup
        	// is up, dismisses it and clears the flag.
        	if(status.equals("1")){
        		//status success
        		if(mCallback != null){
        			mCallback.onPurchaseSuccess();
        			
        			if(isPopRetryBillingShown){
        				PDGUIManager.getInstance().dismissPopupRetryBilling();
        				isPopRetryBillingShown = false;
        			}
        		}
        		
        	} else {
        		// All failure handling, including retries, runs only when mCallback is set.
        		if(mCallback != null){
        			Log.i("ProdigySDK", ">>> IAB_TO_BILLING-ERROR:: "+status);
        			Log.i("ProdigySDK", ">>> IAB_TO_BILLING-ERROR_DESC:: "+desc);
        			
        			// Shows the retry popup once per failure streak, and not at all after the user
        			// has cancelled retrying.
        			if((!isPopRetryBillingShown) && !PDGUIManager.getInstance().retryBillingCancelled()){
        				isPopRetryBillingShown = true;
        				PDGUIManager.getInstance().createBillingRetryAlert(activity, activity.getPackageName());
        			}
        			if(!PDGUIManager.getInstance().retryBillingCancelled()){
	        			//Retry doing purchase to billing after 10 secs
	        			CountDownTimer timer = new CountDownTimer(10000, 1000){
							@Override
							public void onFinish() {
								recordPurchaseToBilling(purchase, roleId, channelId, extension, serverId);
							}
							@Override
							public void onTick(long millisUntilFinished) {
							}
						};
						timer.start();
        			} else{
        				Log.i("ProdigySDK", ">>> RETRY_BILLING_CANCELLED");
        			}
        		}
        	}
        	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirms a purchase by order id, token and item. The result is reported directly, with no
	 * retry.
	 */
	public void confirmPurchaseToBilling(String itemSKU, String iabToken, String transactionId){
		final String url = PDGIABManager.getInstance().getURLBilling()+"confirm/google";
		
		LinkedHashMap<String,String> param = new LinkedHashMap<String, String>();
		param.put("orderid", transactionId);
		param.put("token", iabToken);
		param.put("item", itemSKU);
		
		PDGHttpPost postConfirm = new PDGHttpPost(param);
		postConfirm.setListener(new PDGHttpPost.Listener() {
			
			@Override
			public void onResult(String result) {
				Log.i("ProdigySDK", ">>> CONFIRM_PURCHASE_CALLBACK:: "+result);
				procConfirmPurchaseCallback(result);
			}
		});
		postConfirm.execute(url);
	}
	
	/**
	 * Status "1" is success; anything else passes the status and description to onPurchaseError.
	 */
	void procConfirmPurchaseCallback(String response){
		try {
			JSONObject object = new JSONObject(response);
        	String status = object.getString("status");
        	String desc = object.getString("description");
        	
        	if(status.equals("1")){
        		//status success
        		if(mCallback != null){
        			mCallback.onPurchaseSuccess();
        		}
        		
        	} else {
        		if(mCallback != null){
        			mCallback.onPurchaseError(status, desc);
        		}
        	}
        	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares the installed version code with the server's. It only alerts when the installed one
	 * is lower and never blocks the game.
	 */
	public void checkApplicationVersion(final Activity activity){
		String gameId = PDGConfig.GAME_ID;
		String url = "http://sdk.vendor.example/game/version/"+gameId;
		PDGHttpGet asyncGetEvent = new PDGHttpGet();
		asyncGetEvent.setListener(new PDGHttpGet.Listener() {
			@Override
			public void onResult(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String newVersionCode = object.getString("version_code");
					object.getString("version_name");
					
					PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			        String versionName = pInfo.versionName;
			        int oldVersionCode = pInfo.versionCode;
			        
			        // For example, installed code 12 and server "13" show the update alert, while
			        // 13 against "13" shows nothing.
			        if(oldVersionCode < Integer.parseInt(newVersionCode))
			        	PDGUIManager.getInstance().createVersionAlert(activity, activity.getPackageName(), "Client version is Outdated, please update it via Google Playstore.");
					
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		asyncGetEvent.execute(url);
	}
	
	/**
	 * Opens the store app's page for this package. If no app handles the market link, the same
	 * page is opened as a web URL.
	 */
	public void openPlayStore(Activity activity) {
	    try {
	    	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	    } catch (ActivityNotFoundException anfe) {
	    	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
	    }
	}
	
	//Track first install data for a new player
	public void trackFirstInstall(String facebookId, String username, String email){
		// Sends the install tracking event, then chains trackRegister. The cookie is the Base64 of
		// a small JSON holding the fixed game and client ids, a time from PDGAppsflyerManager and
		// the method name.
		try {
			JSONObject json = new JSONObject();
			json.put("game_id", "5");
			json.put("client_id", "4");
			json.put("time", PDGAppsflyerManager.getInstance().getMicrotime());
			json.put("method", "authenticate");
			// Base64.DEFAULT inserts line breaks in long output and ends with a newline, and those
			// characters become part of the cookie.
			byte[] data = Base64.encode( json.toString().getBytes("utf-8"), Base64.DEFAULT);
			final String cookie = new String(data);
			
			LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
			param.put("cookie", cookie);
			param.put("game_id", "5");
			param.put("client_id", "4");
			param.put("campaign_id", PDGAppsflyerManager.getInstance().campaign);
			param.put("utm_source", PDGAppsflyerManager.getInstance().media_source);
			
			String url = "http://tracker.vendor.example/api/v1";
			PDGHttpPost post = new PDGHttpPost(param);
			post.setListener(new PDGHttpPost.Listener() {
				
				@Override
				public void onResult(String result) {
					Log.i("ProdigySDK", "Protrack success. "+result);
					// The register call reuses the same cookie and runs only after this post
					// returns, whatever its reply says.
					trackRegister(cookie, facebookId, username, email);
				}
			});
			post.execute(url);
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("ProdigySDK", "Protrack failed.");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.i("ProdigySDK", "Protrack failed.");
		}
	}
	
	/**
	 * Sends the register tracking event with the cookie from trackFirstInstall, then triggers the
	 * register event in PDGAppsflyerManager.
	 */
	public void trackRegister(String cookie, String facebookId, String username, String email){
		String s = username;
		// An empty username falls back to the email, so the tracked username is never blank while
		// an email exists.
		if(username.equals(""))
			s = email;
		
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("cookie", cookie);
		param.put("username", s);
		param.put("email", email);
		param.put("game_id", "5");
		param.put("client_id", "4");
		// The facebook field is sent only for a non-empty id, so accounts without a social link
		// omit it entirely.
		if(!facebookId.equals(""))
			param.put("facebook", facebookId);
		
		String url = "http://tracker.vendor.example/api/v1/register";
		PDGHttpPost post = new PDGHttpPost(param);
		post.setListener(new PDGHttpPost.Listener() {
			
			@Override
			public void onResult(String result) {
				Log.i("ProdigySDK", "Protrack success. "+result);
				Log.i("ProdigySDK", "Send tracking data to appsflyer...");
				// Last step of the chain: it runs only after both tracker posts have returned.
				PDGAppsflyerManager.getInstance().trackEventRegister(activity);
			}
		});
		post.execute(url);
	}
}
