/*
 * Exercises account binding through PDGManager against the test server: a guest binds a phone, a
 * phone account binds email and Facebook, a Facebook account binds a phone but is refused a second
 * email, and a guest that bound Facebook then logs in with Facebook. Each test checks the local
 * prefs the SDK writes and also the account record on the server. Every result shows up as an
 * alert whose text names the source and target account types.
 */
package com.alvovan.sdk.core;

import static org.junit.Assert.*;

import android.app.Activity;

import com.alvovan.Host;
import com.alvovan.dom.R;
import com.alvovan.sdk.test.SdkHost;
import com.alvovan.sdk.util.PDGTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** (A guest's email and Facebook binds run from the profile: ProfileTest.) */
    @Test
    public void guestBindsPhoneAndKeepsIt() throws Exception {
        Activity a = SdkHost.launch();
        SdkHost.loginAsGuest(a);
        PDGManager.getInstance().doBindingMobilePhone("62", "81234567");
        SdkHost.waitForAlert("bind Guest to Phone Success!");
        assertTrue(PDGTools.getPrefsBool(a, "prefsPhoneBinded"));
        // The stored number is the country code and the number joined: "62" plus "81234567" gives
        // "6281234567", the same value the server account is looked up by.
        assertEquals("6281234567", PDGTools.getPrefsString(a, "userPhoneNum"));
        assertEquals("guest", SdkHost.account("phone", "6281234567").getString("status"));
    }

    @Test
    public void phoneAccountBindsEmailAndFacebook() throws Exception {
        Activity a = SdkHost.launch();
        SdkHost.registerByPhone(a, "223456789", "secret1");
        // Registration leaves the phone panel open, so it is closed before logging in with the new
        // account.
        SdkHost.phonePanel(a).findViewById(R.id.btn_login_phone_close).performClick();
        SdkHost.loginByPhone(a, "223456789", "secret1");
        // Login is finished once the promo panel is showing and the phone panel is not.
        Host.waitFor(() -> SdkHost.shown(a, "PROMO_FRAGMENT") && !SdkHost.shown(a, SdkHost.PHONE));
        PDGManager.getInstance().doBindingEmail("t3-phone@mail.example", "secret1");
        SdkHost.waitForAlert("Bind Phone to Email Success!");
        assertTrue(PDGTools.getPrefsBool(a, "prefsEmailBinded"));
        PDGManager.getInstance().doBindingFacebook();
        SdkHost.facebookGrants(a, "t3-phone");
        SdkHost.waitForAlert("Bind Phone to Facebook Success!");
        assertTrue(PDGTools.getPrefsBool(a, "prefsFacebookBinded"));

        // The server keeps the registered number with a 60 prefix, so "223456789" is found as
        // "60223456789".
        JSONObject account = SdkHost.account("phone", "60223456789");
        assertEquals("t3-phone@mail.example", account.getString("email"));
        assertEquals(PDGTools.getPrefsString(a, "userFacebookId"), account.getString("social_id"));
    }

    @Test
    public void facebookAccountBindsPhoneButNotASecondEmail() throws Exception {
        Activity a = SdkHost.launch();
        PDGManager.getInstance().doLoginFacebook(a);
        SdkHost.facebookGrants(a, "t3-facebook");
        SdkHost.waitForLogin(a);
        PDGManager.getInstance().doBindingMobilePhone("65", "91234567");
        SdkHost.waitForAlert("Bind Facebook to Phone Success!");
        assertEquals("6591234567", PDGTools.getPrefsString(a, "userPhoneNum"));
        PDGManager.getInstance().doBindingEmail("t3-facebook@mail.example", "secret1");
        // The Facebook login already gave the account an email, so this bind is refused and the
        // email-bound pref stays false.
        SdkHost.waitForAlert("This account already has a bound email"); // Facebook gave the account its email
        assertFalse(PDGTools.getPrefsBool(a, "prefsEmailBinded"));

        // The account holds the Facebook id and email, and is now also found by the phone number
        // bound afterwards.
        JSONObject account = SdkHost.account("phone", "6591234567");
        assertEquals(PDGTools.getPrefsString(a, "userFacebookId"), account.getString("social_id"));
        assertEquals(PDGTools.getPrefsString(a, "userFacebookEmail"), account.getString("email"));
    }

    @Test
    public void facebookLoginAfterABindAndLogoutLogsIn() throws Exception {
        Activity a = SdkHost.launch();
        SdkHost.loginAsGuest(a);
        PDGManager.getInstance().doBindingFacebook();
        SdkHost.facebookGrants(a, "t3-bindthenlogin");
        SdkHost.waitForAlert("Bind Guest to Facebook Success!");
        SdkHost.tapAlert("Bind Guest to Facebook Success!");
        // Logging out must bring back the login panel before the second Facebook login.
        SdkHost.button(a, "Test Logout").performClick();
        Host.waitFor(() -> SdkHost.shown(a, "LOGIN_FRAGMENT"));
        PDGManager.getInstance().doLoginFacebook(a);
        SdkHost.facebookGrants(a, "t3-bindthenlogin");
        // The wait accepts either outcome, but the assertion after it requires a logged-in guest,
        // meaning the Facebook login reused the bound account and did not bind it again.
        Host.waitFor(() -> SdkHost.shown(a, "PROMO_FRAGMENT") || SdkHost.alert("Session expired, please login again") != null);
        assertEquals("guest", PDGManager.getInstance().getUserStatus()); // logged in, not bound again
    }
}
