/*
 * Drives the SDK's profile page under Robolectric: each test signs a guest in through Ui.main,
 * opens the profile tab and checks both the page and the server's account record that Host.server
 * keeps. account() returns that record live, so requests the page sends later show up in it.
 * Replies arrive asynchronously, so tests wait with Host.waitFor on record fields or alert text
 * instead of asserting at once. Ui.restart resets the SDK but keeps stored preferences, which lets
 * a test check what a new sign-in with the stored session shows.
 */
package com.alvovan.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.Host;
import com.alvovan.dom.R;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/** The profile page; its two forms' checks; the server clock. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the same fresh SDK state that Ui.restart
        // also relies on.
        Host.setUp();
    }

    private static PDGProfileFragment profile(Activity a) {
        // Ui.click idles the main looper after the click, so the tab switch has finished before
        // the fragment lookup; the same fragment instance is found again when the tab is shown a
        // second time.
        Ui.click(Ui.frag(a, PDGMainContainerFragment.class), R.id.btn_main_container_profile);
        return Ui.frag(a, PDGProfileFragment.class);
    }

    /** The server's record of the account signed in last (live: it shows later changes). */
    private static JSONObject account() {
        List<JSONObject> accounts = Host.server.records("accounts");
        // Callers only use this after Ui.main has signed a guest in; on an empty list this index
        // would be -1 and the call would throw.
        return accounts.get(accounts.size() - 1);
    }

    private static String text(PDGProfileFragment p, int id) {
        // The profile fields are EditTexts (etxt_ ids), which this cast accepts because EditText
        // extends TextView.
        return ((TextView) Ui.view(p, id)).getText().toString();
    }

    /** Whether the bind button is usable (enabled, full colour) or greyed (disabled, half transparent). */
    private static boolean open(PDGProfileFragment p, int id) {
        View b = Ui.view(p, id);
        // The alpha is compared with zero tolerance against the enabled state, so an enabled but
        // faded button, or a disabled but opaque one, fails here instead of counting as open.
        assertEquals(b.isEnabled() ? 1f : .5f, b.getAlpha(), 0);
        return b.isEnabled();
    }

    /** Fills the popup's fields in order and presses its button. */
    private static void fill(Dialog d, int button, int[] fields, String... values) {
        // Needs at least as many values as fields; the values fill the fields pairwise in order,
        // and any extra values are ignored.
        for (int i = 0; i < fields.length; i++) Ui.type(d, fields[i], values[i]);
        Ui.click(d.findViewById(button));
    }

    /**
     * Field orders that fill's values follow: email, password, confirm here; old, new, confirm for
     * the password form.
     */
    private static final int[] EMAIL = {R.id.etxt_verify_email, R.id.etxt_verify_password, R.id.etxt_verify_password_confirm};
    private static final int[] PASSWORD = {R.id.etxt_change_password_old, R.id.etxt_change_password_new, R.id.etxt_change_password_confirm};

    @Test
    public void profileShowsUserDataFromGetuser() throws Exception {
        PDGProfileFragment p = profile(Ui.main());
        JSONObject account = account();
        assertEquals(account.getString("username"), text(p, R.id.etxt_profile_name));
        // The role id field shows the record's account_id, while the user id field below shows its
        // id.
        assertEquals(account.getString("account_id"), text(p, R.id.etxt_role_id));
        assertEquals(account.getString("id"), text(p, R.id.etxt_user_id));
        // a guest has bound nothing yet
        assertTrue(open(p, R.id.btn_profile_facebook_bind));
        assertTrue(open(p, R.id.btn_profile_email_bind));
        assertTrue(open(p, R.id.btn_profile_change_password));
    }

    @Test
    public void facebookBindFromProfile() throws Exception {
        Activity a = Ui.main();
        Ui.click(profile(a), R.id.btn_profile_facebook_bind);
        // Takes the login request that the bind button started for a result, so that the result
        // can be answered below.
        ShadowActivity.IntentForResult fb = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", fb.intent.getComponent().getClassName());
        // Facebook's screen signs the player in and hands back a token
        Parcelable request = fb.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token has a random token string, the SDK's configured application id and the user id
        // "fbuser".
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), FacebookSdk.getApplicationId(), "fbuser",
                Arrays.asList("email", "public_profile"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is reached through getDeclaredMethod and setAccessible because the
        // test calls it from outside its class.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // Delivers RESULT_OK with the built result under the key the login fragment reads, as if
        // the login screen had finished.
        shadowOf(a).receiveResult(fb.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        JSONObject account = account();
        // optString gives "" while the field is missing, so this only passes once the server has
        // stored a social id.
        Host.waitFor(() -> account.optString("social_id").length() > 0);
        // the id Graph "me" gave for that token is bound to the guest account
        String graphId = PreferenceManager.getDefaultSharedPreferences(a).getString("userFacebookId", null);
        assertEquals(graphId, account.getString("social_id"));
        Host.waitFor(() -> "Bind Guest to Facebook Success!".equals(Ui.alert()));
        // signed in again, the profile greys Facebook bind and change password
        PDGProfileFragment p = profile(Ui.main(Ui.restart()));
        assertFalse(open(p, R.id.btn_profile_facebook_bind));
        assertFalse(open(p, R.id.btn_profile_change_password));
        assertTrue(open(p, R.id.btn_profile_email_bind));
    }

    @Test
    public void emailBindThenChangePassword() throws Exception {
        PDGProfileFragment p = profile(Ui.main());
        JSONObject account = account();
        // The email is built from the account id, so it is different for each account.
        String email = "guest" + account.getString("id") + "@mail.example";
        Ui.click(p, R.id.btn_profile_email_bind);
        // The latest dialog is the bind popup that the click above just opened.
        Dialog bind = ShadowDialog.getLatestDialog();
        fill(bind, R.id.btn_verify_email, EMAIL, email, "secret1", "secret1");
        Host.waitFor(() -> email.equals(account.optString("email")));
        Host.waitFor(() -> "Bind Guest to Email Success!".equals(Ui.alert()));
        // This is the same fragment, with no restart in between, so the page updates itself after
        // the bind succeeds.
        assertFalse(open(p, R.id.btn_profile_email_bind)); // greyed at once
        // the account has the password chosen in the form; it is changed from the profile
        assertEquals("secret1", account.getString("password"));
        Ui.click(p, R.id.btn_profile_change_password);
        Dialog change = ShadowDialog.getLatestDialog();
        // The old password has to be secret1, the one set by the bind, for the server to accept
        // the change.
        fill(change, R.id.btn_change_password_confirm, PASSWORD, "secret1", "newpass1", "newpass1");
        Host.waitFor(() -> "Change password success!".equals(Ui.alert()));
        assertEquals("newpass1", account.getString("password"));
        // signed in again, the profile greys email bind only
        p = profile(Ui.main(Ui.restart()));
        assertFalse(open(p, R.id.btn_profile_email_bind));
        assertTrue(open(p, R.id.btn_profile_facebook_bind));
    }

    @Test
    public void profileFormChecks() throws Exception {
        PDGProfileFragment p = profile(Ui.main());
        JSONObject account = account();
        Ui.click(p, R.id.btn_profile_email_bind);
        Dialog bind = ShadowDialog.getLatestDialog();
        // The checks run in order: empty field, then length, then match; "abcde" has 5 characters
        // and is refused, while "secret1" has 7 and passes.
        fill(bind, R.id.btn_verify_email, EMAIL, "", "secret1", "secret1");
        assertEquals("Please fill in the form.", Ui.alert());
        fill(bind, R.id.btn_verify_email, EMAIL, "a@mail.example", "abcde", "abcde");
        assertEquals("Password must be over 6 character long.", Ui.alert());
        // Both passwords here are long enough, so only the mismatch check fails.
        fill(bind, R.id.btn_verify_email, EMAIL, "a@mail.example", "secret1", "secret2");
        assertEquals("Password and confirm password must match.", Ui.alert());
        Ui.click(p, R.id.btn_profile_change_password);
        Dialog change = ShadowDialog.getLatestDialog();
        // In the password form the old-equals-new check comes before the length check.
        fill(change, R.id.btn_change_password_confirm, PASSWORD, "secret1", "", "");
        assertEquals("Please fill in the form.", Ui.alert());
        fill(change, R.id.btn_change_password_confirm, PASSWORD, "secret1", "secret1", "secret1");
        assertEquals("Old password and new password must not match.", Ui.alert());
        fill(change, R.id.btn_change_password_confirm, PASSWORD, "secret1", "abcde", "abcde");
        assertEquals("Password must be over 6 character long.", Ui.alert());
        fill(change, R.id.btn_change_password_confirm, PASSWORD, "secret1", "secret22", "secret23");
        assertEquals("Password and confirm password must match.", Ui.alert());
        // The email is still empty, so none of the refused bind forms reached the server.
        assertEquals("", account.getString("email"));
        // passing the checks, the change reaches the server, which refuses a wrong old password
        fill(change, R.id.btn_change_password_confirm, PASSWORD, "secret1", "secret22", "secret22");
        Host.waitFor(() -> "Old password is wrong".equals(Ui.alert()));
    }

    @Test
    public void logoutPopupDropsSessionAndShowsLogin() throws Exception {
        Activity a = Ui.main();
        PDGProfileFragment p = profile(a);
        View logout = Ui.view(p, R.id.btn_profile_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        Ui.click(logout);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // No only closes the popup, and the main container stays shown.
        Ui.click(popup.findViewById(R.id.btn_logout_no));
        assertFalse(popup.isShowing());
        assertTrue(Ui.shows(a, PDGMainContainerFragment.class));
        Ui.click(logout);
        // The same Dialog object opened by the first click is used here, so the page must show
        // that instance again on the second click.
        Ui.click(popup.findViewById(R.id.btn_logout_yes));
        assertFalse(popup.isShowing());
        assertTrue(Ui.shows(a, PDGLoginFragment.class));
        assertFalse(Ui.shows(a, PDGMainContainerFragment.class));
        // getString's default is "null", so this passes whether the session status was removed or
        // stored as "null".
        assertEquals("null", PreferenceManager.getDefaultSharedPreferences(a).getString("userStatus", "null"));
    }

    @Test
    public void profilePicturePickedAndShown() throws Exception {
        Activity a = Ui.main();
        PDGProfileFragment p = profile(a);
        Ui.click(p, R.id.btn_profile_profpic);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // The button asks the system for content of any image type.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // the picker hands back a small picture file
        File picked = new File(a.getCacheDir(), "picked.png");
        // A 6 by 4 RGB PNG is written to the cache directory; its width is what the last assertion
        // checks.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File kept = new File(a.getDir("profile", Context.MODE_PRIVATE), "profile.png");
        // The picked file is copied byte for byte into the app's private "profile" directory as
        // profile.png.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(kept.toPath()));
        assertNull(Ui.view(p, R.id.img_profile_profpic).getBackground()); // the kept picture replaces the placeholder
        // started anew, the profile shows the kept picture
        ImageView shown = (ImageView) Ui.view(Ui.frag(Ui.restart(), PDGProfileFragment.class), R.id.img_profile_profpic);
        // A width of 6 matches the picture written above, so the drawable is decoded from the kept
        // file and is not the placeholder.
        assertEquals(6, shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void serverClockTicksEachSecondWhileShown() {
        Activity a = Ui.main();
        TextView clock = (TextView) Ui.view(profile(a), R.id.txt_profile_server_time);
        // The field stays empty until the first tick, so the test waits for text before parsing
        // it.
        Host.waitFor(() -> clock.length() > 0);
        DateTimeFormatter hms = DateTimeFormatter.ofPattern("HH:mm:ss");
        LocalTime shown = LocalTime.parse(clock.getText(), hms);
        // the server's clock is this machine's
        long off = Math.floorMod(shown.toSecondOfDay() - LocalTime.now().toSecondOfDay(), 86400);
        assertTrue(clock.getText() + " vs " + LocalTime.now(), off <= 3 || off >= 86400 - 3);
        // The clock advances on the main looper's clock, so 5000 ms of idling moves it exactly 5
        // seconds.
        Ui.run(5000);
        assertEquals(shown.plusSeconds(5).format(hms), clock.getText().toString());
        // another tab hides the profile: the clock stops
        Ui.click(Ui.frag(a, PDGMainContainerFragment.class), R.id.btn_main_container_support);
        Ui.run(3000);
        assertEquals(shown.plusSeconds(5).format(hms), clock.getText().toString());
        // shown again it ticks, until the activity is destroyed
        profile(a);
        Host.quiet();
        String ticking = clock.getText().toString();
        Ui.run(1000);
        assertNotEquals(ticking, clock.getText().toString());
        // The shadow's ActivityController, read by reflection, drives this same activity through
        // its lifecycle.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(a), "controller");
        // The calls follow the lifecycle order pause, stop, destroy; the clock must not tick after
        // the destroy.
        screen.pause().stop().destroy();
        String last = clock.getText().toString();
        Ui.run(3000);
        assertEquals(last, clock.getText().toString());
    }
}
