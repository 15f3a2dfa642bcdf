/*
 * Drives the SDK's phone login panel through the test activity against the test server:
 * registering with a texted activation code, logging in, asking for a forgotten password, and the
 * messages shown when fields are empty or the country list is empty. Each test starts from
 * Host.setUp and SdkHost.launch. The panel's view comes from SdkHost.phonePanel, which waits for
 * the stored country list before opening the panel. Tests that swap the server's "countries" data
 * restore it in a finally block, so later tests see the usual list.
 */
package com.alvovan.sdk.test;

import static org.junit.Assert.*;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvovan.Host;
import com.alvovan.dom.R;
import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.ui.PDGUIManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * Returns the panel's inline error text, or null while its message layout is not VISIBLE, so
     * tests can tell a hidden message from any shown text.
     */
    static String message(View panel) {
        return panel.findViewById(R.id.layout_login_phone_message).getVisibility() != View.VISIBLE ? null
                : ((TextView) panel.findViewById(R.id.txt_login_phone_message)).getText().toString();
    }

    @Test
    public void registerWithCodeThenLoginAndForgotPasswordByPhone() throws Exception {
        MainActivity a = SdkHost.launch();
        View v = SdkHost.phonePanel(a);
        assertTrue(SdkHost.shown(a, SdkHost.PHONE));
        assertFalse(SdkHost.shown(a, "LOGIN_FRAGMENT"));
        Spinner spin = (Spinner) v.findViewById(R.id.spin_login_phone_number);
        // The default server list gives six countries; index 1, Malaysia with code 60, is the one
        // SdkHost.registerByPhone selects.
        assertEquals(6, spin.getCount());
        assertEquals("Indonesia - 62", spin.getItemAtPosition(0));
        assertEquals("Malaysia - 60", spin.getItemAtPosition(1));

        SdkHost.registerByPhone(a, "123456789", "secret1");
        // The stored number is the calling code joined to the typed number: "60" + "123456789"
        // gives "60123456789".
        JSONObject account = SdkHost.account("phone", "60123456789");
        assertEquals("60123456789", account.getString("phone"));
        assertTrue(account.getBoolean("active"));

        SdkHost.phonePanel(a).findViewById(R.id.btn_login_phone_close).performClick(); // register state -> login state
        SdkHost.loginByPhone(a, "123456789", "wrong1");
        // The first attempt uses a wrong password and must end in this alert; only the second,
        // with the registered password, reaches the promo panel.
        SdkHost.waitForAlert("Wrong phone number or password");
        SdkHost.loginByPhone(a, "123456789", "secret1");
        Host.waitFor(() -> SdkHost.shown(a, "PROMO_FRAGMENT") && !SdkHost.shown(a, SdkHost.PHONE));
        // A phone login is reported as the status "phone".
        assertEquals("phone", PDGManager.getInstance().getUserStatus());

        v = SdkHost.phonePanel(a);
        v.findViewById(R.id.txt_login_phone_forgot).performClick();
        // Forgot-password mode hides the password field, so only the number is entered before
        // asking for the password.
        assertEquals(View.GONE, v.findViewById(R.id.layout_login_phone_password).getVisibility());
        ((TextView) v.findViewById(R.id.etxt_login_phone_number)).setText("123456789");
        v.findViewById(R.id.btn_login_phone_get_password).performClick();
        SdkHost.waitForAlert("Process Forgot Password Success!");
        // The server's sent map is keyed by the full number, so the texted password went to
        // 60123456789.
        assertTrue(Host.server.sent.get("60123456789").startsWith("Your password is "));
    }

    @Test
    public void phoneFormsNeedTheirFieldsAndCloseGoesBack() {
        // Account count taken before any taps; comparing it at the end shows that none of the
        // failed forms created an account.
        int accounts = Host.server.records("accounts").size();
        MainActivity a = SdkHost.launch();
        View v = SdkHost.phonePanel(a);
        String both = "please fill in your phone number and password.";
        assertNull(message(v));
        v.findViewById(R.id.btn_login_phone_confirm).performClick();
        // An empty form and a form with only the number both give the same two-field message.
        assertEquals(both, message(v));
        SdkHost.fill(v, "123456789", "");
        v.findViewById(R.id.btn_login_phone_confirm).performClick();
        assertEquals(both, message(v));

        v.findViewById(R.id.btn_login_phone_register).performClick();
        // Switching to the register state clears the message shown in the login state.
        assertNull(message(v));
        SdkHost.fill(v, "", "secret1");
        v.findViewById(R.id.btn_login_phone_get_code).performClick();
        // In the register state, get-code without a number gives that same message.
        assertEquals(both, message(v));
        v.findViewById(R.id.btn_login_phone_close).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_login_phone_confirm).getVisibility());
        // back in the login state, the password is masked again
        assertTrue(((TextView) v.findViewById(R.id.etxt_login_phone_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        // Get-code belongs only to the register state, so closing from there hides it again.
        assertEquals(View.GONE, v.findViewById(R.id.btn_login_phone_get_code).getVisibility());

        v.findViewById(R.id.txt_login_phone_forgot).performClick();
        v.findViewById(R.id.btn_login_phone_get_password).performClick();
        // In forgot mode only the number is asked for, so the message is the shorter one.
        assertEquals("please fill in your phone number.", message(v));
        // This close returns from forgot mode to the login state, so the next close leaves the
        // panel.
        v.findViewById(R.id.btn_login_phone_close).performClick();
        v.findViewById(R.id.btn_login_phone_close).performClick(); // from the login state: back to the login panel
        Host.waitFor(() -> SdkHost.shown(a, "LOGIN_FRAGMENT") && !SdkHost.shown(a, SdkHost.PHONE));
        assertEquals(accounts, Host.server.records("accounts").size());
    }

    @Test
    public void noCountryListGivesTheFillInMessage() throws Exception {
        // Swaps in an empty country list before launch; the original array is put back in finally.
        JSONArray saved = Host.server.data.getJSONArray("countries");
        Host.server.data.put("countries", new JSONArray());
        try {
            MainActivity a = SdkHost.launch();
            Host.quiet();
            // Opens the panel directly rather than through SdkHost.phonePanel, which first waits
            // for a non-empty stored country list.
            PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLoginPhone);
            Host.quiet();
            View v = a.getFragmentManager().findFragmentByTag(SdkHost.PHONE).getView();
            assertEquals(0, ((Spinner) v.findViewById(R.id.spin_login_phone_number)).getCount());
            SdkHost.fill(v, "123456789", "secret1");
            v.findViewById(R.id.btn_login_phone_confirm).performClick();
            // With no countries the spinner is empty, and a filled number and password still give
            // the fill-in message.
            assertEquals("please fill in your phone number and password.", message(v));
        } finally {
            Host.server.data.put("countries", saved);
        }
    }

    @Test
    public void countryEntriesGiveTheirCallingCodes() throws Exception {
        JSONArray saved = Host.server.data.getJSONArray("countries");
        // Country entries are name and callingCodes pairs; the spinner label joins them with " -
        // ".
        Host.server.data.put("countries", new JSONArray("[{name:'Guinea-Bissau',callingCodes:'245'},{name:'American Samoa',callingCodes:'1-684'}]"));
        try {
            MainActivity a = SdkHost.launch();
            View v = SdkHost.phonePanel(a);
            Spinner spin = (Spinner) v.findViewById(R.id.spin_login_phone_number);
            assertEquals("Guinea-Bissau - 245", spin.getItemAtPosition(0));
            assertEquals("American Samoa - 1-684", spin.getItemAtPosition(1));
            v.findViewById(R.id.txt_login_phone_forgot).performClick();
            ((TextView) v.findViewById(R.id.etxt_login_phone_number)).setText("7001234");
            v.findViewById(R.id.btn_login_phone_get_password).performClick();
            // The lookup number is the selected country's code followed by the typed number: "245"
            // + "7001234" gives 2457001234.
            SdkHost.waitForAlert("No account is registered with 2457001234");
            spin.setSelection(1);
            v.findViewById(R.id.btn_login_phone_get_password).performClick();
            // For "1-684" the hyphen is dropped, so 1684 followed by 7001234 gives 16847001234.
            SdkHost.waitForAlert("No account is registered with 16847001234");
        } finally {
            Host.server.data.put("countries", saved);
        }
    }
}
