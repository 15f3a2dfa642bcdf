package com.alvovan.sdk.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvovan.Host;
import com.alvovan.dom.R;
import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.ui.PDGUIManager;
import com.alvovan.sdk.util.PDGDataManager;
import com.alvovan.sdk.util.PDGTools;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/** Steps the SDK tests share: the SDK's test activity as a user starts it, panels and alerts as the user sees them. */
public class SdkHost {

    /** Starts the SDK test activity (SDK set up, login status checked). */
    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Whether the SDK panel with this fragment tag is added and not hidden. */
    public static boolean shown(Activity a, String tag) {
        Fragment f = a.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() && !f.isHidden();
    }

    /** The showing dialog that holds a view with this id and, if text is given, that text in it; else null. */
    public static Dialog showing(int id, String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? d.findViewById(id) : null;
            if (v != null && (text == null || text.equals(((TextView) v).getText().toString()))) return d;
        }
        return null;
    }

    /** The SDK alert (message dialog) showing this text, else null. */
    public static Dialog alert(String text) {
        return showing(R.id.txt_agreement, text);
    }

    public static void waitForAlert(String text) {
        Host.waitFor(() -> alert(text) != null);
    }

    /** Taps the alert's one button. */
    public static void tapAlert(String text) {
        alert(text).findViewById(R.id.btn_agreement_ok).performClick();
    }

    /** A guest registers through the SDK; returns once the promo panel shows and the user data is in. */
    public static void loginAsGuest(Activity a) {
        PDGManager.getInstance().doRegisterGuest(a);
        waitForLogin(a);
    }

    public static void waitForLogin(Activity a) {
        Host.waitFor(() -> shown(a, "PROMO_FRAGMENT") && !PDGDataManager.getInstance().userData.getAccountId().isEmpty());
    }

    /** The server's account whose key holds value. */
    public static JSONObject account(String key, String value) {
        for (JSONObject o : Host.server.records("accounts")) {
            if (value.equals(o.optString(key))) return o;
        }
        throw new AssertionError("no account with " + key + " " + value);
    }

    /** The debug button of the test activity with this label. */
    public static Button button(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    public static final String PHONE = "LOGIN_PHONE_FRAGMENT";

    /** Opens the phone login panel once the server's country list is in; returns the panel's view. */
    public static View phonePanel(Activity a) {
        Host.waitFor(() -> PDGTools.getPrefsStringArray(a, "countryCode").length > 0);
        PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLoginPhone);
        shadowOf(Looper.getMainLooper()).idle();
        return a.getFragmentManager().findFragmentByTag(PHONE).getView();
    }

    public static void fill(View panel, String number, String password) {
        ((EditText) panel.findViewById(R.id.etxt_login_phone_number)).setText(number);
        ((EditText) panel.findViewById(R.id.etxt_login_phone_password)).setText(password);
    }

    /** Registers number in Malaysia (+60) on the phone panel and enters the activation code the server texted. */
    public static void registerByPhone(Activity a, String number, String password) {
        View v = phonePanel(a);
        ((Spinner) v.findViewById(R.id.spin_login_phone_number)).setSelection(1);
        v.findViewById(R.id.btn_login_phone_register).performClick();
        fill(v, number, password);
        v.findViewById(R.id.btn_login_phone_get_code).performClick();
        Dialog popup = showing(R.id.etxt_get_code, null);
        Host.waitFor(() -> Host.server.sent.containsKey("60" + number));
        ((EditText) popup.findViewById(R.id.etxt_get_code)).setText(Host.server.sent.get("60" + number).replaceAll("\\D", ""));
        popup.findViewById(R.id.btn_get_code).performClick();
        Host.waitFor(() -> shown(a, "PROMO_FRAGMENT") && !shown(a, PHONE));
    }

    /** On the phone panel in its login state: fills in and confirms. */
    public static void loginByPhone(Activity a, String number, String password) {
        View v = phonePanel(a);
        fill(v, number, password);
        v.findViewById(R.id.btn_login_phone_confirm).performClick();
    }

    /** Facebook's login screen was opened; it answers with a granted token for this user's token text. */
    public static void facebookGrants(Activity a, String tokenText) throws Exception {
        Intent screen = shadowOf(a).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), screen.getComponent().getClassName());
        Parcelable request = screen.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken(tokenText, FacebookSdk.getApplicationId(), "fb-" + tokenText,
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        Method m = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        m.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) m.invoke(null, request, token));
        shadowOf(a).receiveResult(screen, Activity.RESULT_OK, data);
    }
}
