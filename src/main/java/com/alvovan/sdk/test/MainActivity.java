/*
 * Hosts the SDK test screen: onCreate sets up Facebook, the UI manager and the core manager,
 * registers this activity as the PDGCallback target, overlays debug buttons, and then chooses
 * between the login panel and a session login. Most login and registration successes, along with
 * activation, call goToMainContainer, and every error callback shows an alert through
 * PDGUIManager. Activity results go first to the billing helper and otherwise to the Facebook
 * callback manager. The managers are reached through getInstance, so login, billing and panel
 * state live in them rather than in this activity.
 */
package com.alvovan.sdk.test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.alvovan.dom.R;
import com.alvovan.sdk.core.PDGIABManager;
import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.ui.PDGUIManager;
import com.alvovan.sdk.util.IabHelper;
import com.alvovan.sdk.util.PDGCallback;
import com.alvovan.sdk.util.PDGConfig;
import com.alvovan.sdk.util.PDGTools;

public class MainActivity extends Activity implements PDGCallback {

    /**
     * Kept so the anonymous click listeners can pass the activity, because inside them "this"
     * refers to the listener.
     */
    Activity mActivity;
    Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.savedInstanceState = savedInstanceState;
        /** INIT **/
        mActivity = this;

        // Must run before setContentView; Android rejects window features requested after content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Started before the other managers; onActivityResult later reads getFacebookCallback from
        // the same PDGManager.
        PDGManager.getInstance().initializeFacebookSDK(this);
        setContentView(R.layout.login_phone_get_code_popup);
        // Sets this activity as the PDGCallback before checkLoginStatus can start a session login,
        // so that login's result reaches the callbacks below.
        initProdigySDK();
        createDebugButton();
        Log.i("HubIP", "Ip: "+PDGTools.getLocalIpAddress());

        // onCreate runs on the main thread, so runOnUiThread executes checkLoginStatus immediately
        // instead of queueing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkLoginStatus();
            }
        });
    }

    /**
     * Builds a vertical strip of three test buttons and layers it over the current content with
     * addContentView, so the layout from setContentView stays underneath.
     */
    public void createDebugButton() {
        // The same wrap-content RelativeLayout params are set on the strip and also passed to
        // addContentView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout linlay = new LinearLayout(this);
        linlay.setLayoutParams(params);
        linlay.setOrientation(LinearLayout.VERTICAL);

        final Button btn = new Button(this);
        btn.setText("Test Purchase");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("ProdigySDK","Test Purchase");
                testPurchaseItem();
            }
        });
        linlay.addView(btn);


        final Button btn1 = new Button(this);
        btn1.setText("Test Share Facebook");
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decodes the drawable again on every click and hands the new bitmap to PDGManager
                // for sharing.
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_main_container);
                PDGManager.getInstance().doShareFacebook(mActivity, bmp);
            }
        });
        linlay.addView(btn1);

        final Button btn2 = new Button(this);
        btn2.setText("Test Logout");
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PDGManager.getInstance().doProcLogout();
                // After logout, the status is read again so checkLoginStatus can bring up the
                // login panel if it now reports "null".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkLoginStatus();
                    }
                });

            }
        });
        linlay.addView(btn2);

        addContentView(linlay,params);
    }

    /**
     * Starts a test purchase from this activity with hard-coded arguments.
     */
    void testPurchaseItem() {

        PDGIABManager.getInstance().doPurchase(this, "com.alvovan.dom1", "001", 66, "67001", "67");
    }

    /**
     * The UI manager is initialized before PDGManager, and the callback is registered before
     * checkBindStatus, so anything that call reports is delivered to this activity.
     */
    public void initProdigySDK() {
        PDGUIManager.getInstance().initializeUIManager(this);
        PDGManager.getInstance().initializeSDK(this);
        PDGManager.getInstance().setCallback(this);
        PDGManager.getInstance().checkBindStatus();
    }

    /**
     * Any status other than "null" starts a session login, and its result comes back through
     * onLoginWithSessionSuccess or onLoginWithSessionError.
     */
    public void checkLoginStatus() {
        String userStatus =  PDGManager.getInstance().getUserStatus();
        Log.i("ProdigySDK", ">>> CHECK LOGIN STATUS:: " + userStatus );

        // "null" means the user is not logged in
        if (userStatus.equals("null")) {
            PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLogin);
        } else {
            PDGManager.getInstance().doLoginWithSession();
        }

    }

    /**
     * Shows the promo panel after a successful login, registration or activation, unless
     * PDGConfig.CBT_MODE is true, in which case the panel is left unchanged.
     */
    public void goToMainContainer(boolean isLoginWithSession) {
        if(!PDGConfig.CBT_MODE) PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelPromo);
    }

    /**
     * super is never called, so Back never closes this activity: a logged-in user's SDK panel is
     * hidden, and a logged-out user, whose status is "null", gets no response.
     */
    @Override
    public void onBackPressed() {
        String userType = PDGManager.getInstance().getUserStatus();

        if (!userType.equals("null")) PDGUIManager.getInstance().hideSDKPanel(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing helper held by PDGIABManager when this activity is destroyed.
        PDGIABManager.getInstance().destroyIabHelper();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IabHelper mHelper = PDGIABManager.getInstance().getHelper();

        // Pass on the activity result to the helper for handling; until the first billing
        // request makes the helper, results go to Facebook
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by in-app billing, so pass it on to Facebook
            super.onActivityResult(requestCode, resultCode, data);
            CallbackManager cm = PDGManager.getInstance().getFacebookCallback();
            cm.onActivityResult(requestCode, resultCode, data);
        } else {
            // A result claimed by billing stops here and is not forwarded to the Facebook callback
            // manager.
            Log.i("ProdigySDK", ">>> ACTIVITY_RESULT-HANDLED_IABUTIL");
        }
    }


    @Override
    public void onRegisterGuestSuccess(String status, String token, String accountId) {
        // Passes false; only the session login path calls goToMainContainer with true.
        goToMainContainer(false);
    }

    @Override
    public void onRegisterGuestError(String code, String errorMessage) {
        // Every error callback shows an alert built from the package name and the SDK's message,
        // and none of them call goToMainContainer.
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onLoginFBSuccess() {
    }

    @Override
    public void onLoginFBError(String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onLoginWithSocmedSuccess(String status, String userToken, String accountId) {
        Log.i("LOGIN_SOCMED", ">>> SUCCESS:: "+status+" - "+userToken);
        goToMainContainer(false);
    }

    @Override
    public void onLoginWithSocmedError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onLoginWithSessionSuccess(String status, String userToken, String accountId) {
        // A session login started by checkLoginStatus ends here when it succeeds.
        goToMainContainer(true);
    }

    @Override
    public void onLoginWithSessionError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onRegisterWithPhoneSuccess(String status, String token, String accountId) {
    }

    @Override
    public void onRegisterWithPhoneError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }


    @Override
    public void onLoginWithPhoneNumberSuccess(String status, String token, String accountId) {
        goToMainContainer(false);
    }

    @Override
    public void onLoginWithPhoneNumberError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }


    @Override
    public void onProcForgotPasswordSuccess() {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Process Forgot Password Success!");
    }

    @Override
    public void onProcForgotPasswordError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }


    @Override
    public void onProcActivationCodeSuccess() {
        // A successful activation code goes straight to the main container, the same way a login
        // does.
        goToMainContainer(false);
    }

    @Override
    public void onProcActivationCodeError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }


    @Override
    public void onResetPasswordSuccess() {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Reset password success!");
    }

    @Override
    public void onResetPasswordError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onChangePasswordSuccess() {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Change password success!");
    }

    @Override
    public void onChangePasswordError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onBindGuestToMobilePhoneSuccess() {
        // Bind successes only show an alert and do not call goToMainContainer.
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "bind Guest to Phone Success!");
    }

    @Override
    public void onBindGuestToMobilePhoneError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onBindGuestToSocialSuccess() {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Bind Guest to Facebook Success!");
    }

    @Override
    public void onBindGuestToSocialError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onBindGuestToEmailSuccess() {
        // Same alert-only handling as the other bind results; only the message text differs.
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Bind Guest to Email Success!");
    }
    @Override
    public void onBindGuestToEmailError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onBindMobilePhoneToEmailSuccess() {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Bind Phone to Email Success!");
    }

    @Override
    public void onBindMobilePhoneToEmailError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onBindMobilePhoneToSocialSuccess() {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Bind Phone to Facebook Success!");
    }

    @Override
    public void onBindMobilePhoneToSocialError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onBindSocialToMobilePhoneSuccess() {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Bind Facebook to Phone Success!");
    }

    @Override
    public void onBindSocialToMobilePhoneError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }


    @Override
    public void onBindSocialToEmailSuccess() {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Bind Social to Email Success!");
    }
    @Override
    public void onBindSocialToEmailError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onRegisterWithEmailSuccess(String status, String token, String accountId) {
        goToMainContainer(false);
    }

    @Override
    public void onRegisterWithEmailError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onLoginWithEmailSuccess(String status, String token, String accountId) {
        // Email login success follows the same route as the other logins, into goToMainContainer
        // with false.
        goToMainContainer(false);
    }

    @Override
    public void onLoginWithEmailError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onProcForgotPasswordWithEmailSuccess() {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), "Email sent.");
    }

    @Override
    public void onProcForgotPasswordWithEmailError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onPurchaseSuccess() {
        // A purchase success is only logged, and no alert is shown.
        Log.i("ProdigySDK", ">>> Purchase Success!");
    }

    @Override
    public void onPurchaseError(String code, String errorMessage) {
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }

    @Override
    public void onShareFacebookSuccess() {
    }

    @Override
    public void onShareFacebookError(String errorMessage) {
        // A share failure raises the same kind of alert as the login and bind errors.
        PDGUIManager.getInstance().createAlert(this, getPackageName(), errorMessage);
    }
}
