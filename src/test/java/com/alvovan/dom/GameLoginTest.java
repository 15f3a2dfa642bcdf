package com.alvovan.dom;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.Fragment;
import android.preference.PreferenceManager;

import com.alvovan.Host;
import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.ui.PDGUIManager;
import com.unity3d.player.UnityPlayer;

import com.xnhd.sdo.utils.ErrorCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** login() with and without a session, guest and email login, registration, switchAccount(). */
@RunWith(RobolectricTestRunner.class)
public class GameLoginTest extends GameTest {

    /** A session this device stored at an earlier login. */
    static void storedSession(String token) {
        // commit writes synchronously, so the keys are in the default preferences before the
        // activity launches and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("userStatus", "guest").putString("userToken", token).commit();
    }

    @Test
    public void loginWithoutSessionOpensTheLoginPanel() {
        loginPanel();
        // The message names the panel whose check fails.
        for (String other : new String[]{"LOGIN_EMAIL_FRAGMENT", "REGISTER_EMAIL_FRAGMENT", "PROMO_FRAGMENT", "MAIN_CONTAINER_FRAGMENT"}) {
            assertTrue(other, panel(other).isHidden());
        }
        // Opening the panel alone tells Unity nothing.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void storedSessionLogsInAndUnityGetsTheResult() throws Exception {
        agreedLoginPanel();
        JSONObject first = guest();
        // Unity calls login() again: the session stored by the guest login is used
        UnityPlayer.messages.clear();
        a.login();
        JSONObject again = awaitUnity("OnLoginResult");
        // The same account comes back, so the guest's userId equals the session login's
        // account_id.
        assertEquals(first.getString("userId"), assertLoggedIn(again).getString("account_id"));
        assertFalse(PDGUIManager.getInstance().isSDKPanelVisible(a));
    }

    @Test
    public void expiredSessionOpensTheLoginPanel() {
        storedSession("expired-token");
        launch().login();
        Host.waitFor(() -> !panel("LOGIN_FRAGMENT").isHidden());
        assertTrue(shown("LOGIN_FRAGMENT"));
        // An expired session falls back to the panel quietly, with no login result for Unity and
        // no alert.
        assertNull(unity("OnLoginResult"));
        assertNull(alert());
    }

    @Test
    public void otherSessionLoginErrorsRetryTenTimesThenAlert() throws Exception {
        storedSession("some-token");
        launch();
        // Lets launch's own requests finish while the game entry is still in place.
        Host.settle(500);
        // without its game entry the server answers every SDK request with an error (code -1)
        Object game = Host.server.data.remove("game");
        try {
            a.login();
            Host.waitFor(() -> alert() != null);
            assertTrue(alert(), alert().startsWith("Bad request"));
        } finally {
            Host.server.data.put("game", game);
        }
        int retries = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ProdigySDK")) {
            // Each retry logs one such line under the ProdigySDK tag; exactly 10 are expected, and
            // no login result.
            if (item.msg.startsWith(">>> RETRYING_LOGIN_WITH_SESSION")) retries++;
        }
        assertEquals(10, retries);
        assertNull(unity("OnLoginResult"));
    }

    @Test
    public void guestLoginNeedsTheAgreeBox() throws Exception {
        loginPanel();
        click(panel("LOGIN_FRAGMENT"), R.id.btn_login_guest);
        // Without the box ticked the guest button only alerts, and the OK button closes that
        // alert.
        assertEquals("You must agree to our Privacy Policy and Term of Service first before you can proceed.", alert());
        click(dialog(), R.id.btn_agreement_ok);
        assertNull(alert());

        click(panel("LOGIN_FRAGMENT"), R.id.cbox_tocpp);
        // with no network the registration fails, and Unity hears of it
        Host.offline();
        // The failure reaches Unity as ERROR_FAIL and also raises an alert, which is closed before
        // the retry.
        assertEquals(ErrorCode.ERROR_FAIL, guest().getInt("code"));
        assertNotNull(alert());
        click(dialog(), R.id.btn_agreement_ok);
        Host.server.useAsProxy();
        JSONObject result = guest();
        assertEquals("guest", assertLoggedIn(result).getString("status"));
        assertFalse(PDGUIManager.getInstance().isSDKPanelVisible(a));
    }

    @Test
    public void emailLoginChecksTheFormThenLogsIn() throws Exception {
        // The account is made on the server directly; the body is form-encoded, hence %40 for @.
        post("http://sdk.vendor.example/api/register",
                "method=RegisterWithEmail&email=game.ann%40mail.example&password=secret1&password_confirmation=secret1");
        agreedLoginPanel();
        click(panel("LOGIN_FRAGMENT"), R.id.btn_login_prodigy);
        assertTrue(shown("LOGIN_EMAIL_FRAGMENT"));
        Fragment form = panel("LOGIN_EMAIL_FRAGMENT");
        click(form, R.id.btn_login_email);
        assertEquals("Please fill in your email and password.", alert());
        type(form, R.id.etxt_login_email, "game.ann@mail.example");
        // "short" has 5 characters and fails the local length check without a request.
        type(form, R.id.etxt_login_email_password, "short");
        click(form, R.id.btn_login_email);
        assertEquals("Password must be over 6 character long.", alert());
        type(form, R.id.etxt_login_email_password, "wrong-one");
        click(form, R.id.btn_login_email);
        // A wrong password is judged by the server, so its alert is awaited rather than read at
        // once.
        awaitAlert("Wrong email or password");
        type(form, R.id.etxt_login_email_password, "secret1");
        click(form, R.id.btn_login_email);
        JSONObject account = assertLoggedIn(awaitUnity("OnLoginResult"));
        assertEquals("game.ann@mail.example", account.getString("email"));
        assertFalse(PDGUIManager.getInstance().isSDKPanelVisible(a));
    }

    @Test
    public void forgotPasswordByEmailChecksBothFieldsThenSends() throws Exception {
        post("http://sdk.vendor.example/api/register",
                "method=RegisterWithEmail&email=game.bob%40mail.example&password=secret1&password_confirmation=secret1");
        agreedLoginPanel();
        click(panel("LOGIN_FRAGMENT"), R.id.btn_login_prodigy);
        click(panel("LOGIN_EMAIL_FRAGMENT"), R.id.tv_forgot_password);
        Dialog forgot = dialog();
        assertTrue(forgot.isShowing());
        click(forgot, R.id.btn_forgot_password_confirm);
        assertEquals("Please fill in the form.", alert());
        type(forgot, R.id.etxt_email, "game.bob@mail.example");
        // The confirm address lacks its last letter, so the two fields differ.
        type(forgot, R.id.etxt_confirm_email, "game.bob@mail.exampl");
        click(forgot, R.id.btn_forgot_password_confirm);
        assertEquals("Email and confirm email must match.", alert());
        type(forgot, R.id.etxt_confirm_email, "game.bob@mail.example");
        click(forgot, R.id.btn_forgot_password_confirm);
        awaitAlert("Email sent.");
        assertTrue(Host.server.sent.get("game.bob@mail.example").startsWith("Your password is "));
    }

    @Test
    public void emailRegistrationChecksTheFormThenRegisters() throws Exception {
        post("http://sdk.vendor.example/api/register",
                "method=RegisterWithEmail&email=game.taken%40mail.example&password=secret1&password_confirmation=secret1");
        agreedLoginPanel();
        click(panel("LOGIN_FRAGMENT"), R.id.btn_login_prodigy);
        click(panel("LOGIN_EMAIL_FRAGMENT"), R.id.btn_show_register_email);
        assertTrue(shown("REGISTER_EMAIL_FRAGMENT"));
        Fragment form = panel("REGISTER_EMAIL_FRAGMENT");
        type(form, R.id.etxt_register_email, "game.cy@mail.example");
        type(form, R.id.etxt_register_email_password, "secret1");
        // The confirm field is still empty, so the form counts as incomplete.
        click(form, R.id.btn_register_email);
        assertEquals("Please fill in the form.", alert());
        // five5 has 5 characters and fails the length rule.
        type(form, R.id.etxt_register_email_password, "five5");
        type(form, R.id.etxt_register_email_confirm_password, "five5");
        click(form, R.id.btn_register_email);
        assertEquals("Password must be over 6 character long.", alert());
        type(form, R.id.etxt_register_email_password, "secret1");
        // Secret1 differs from secret1 only in case, and the match is case-sensitive.
        type(form, R.id.etxt_register_email_confirm_password, "Secret1");
        click(form, R.id.btn_register_email);
        assertEquals("Password and confirm password must match.", alert());
        type(form, R.id.etxt_register_email_confirm_password, "secret1");
        // This address was registered at the start of the test, so the server refuses it.
        type(form, R.id.etxt_register_email, "game.taken@mail.example");
        click(form, R.id.btn_register_email);
        awaitAlert("Email is already registered");
        type(form, R.id.etxt_register_email, "game.cy@mail.example");
        click(form, R.id.btn_register_email);
        JSONObject account = assertLoggedIn(awaitUnity("OnLoginResult"));
        assertEquals("game.cy@mail.example", account.getString("email"));
        // Accounts made through this form report the status "email", guest ones "guest".
        assertEquals("email", account.getString("status"));
    }

    @Test
    public void switchAccountDropsTheSessionAndOpensTheLoginPanel() throws Exception {
        agreedLoginPanel();
        guest();
        a.switchAccount();
        idle();
        assertEquals(0, awaitUnity("OnSwitchAccountResult").getInt("code"));
        // Once the session is dropped, the status reads as the text "null", not a null reference.
        assertEquals("null", PDGManager.getInstance().getUserStatus());
        assertTrue(shown("LOGIN_FRAGMENT"));
    }
}
