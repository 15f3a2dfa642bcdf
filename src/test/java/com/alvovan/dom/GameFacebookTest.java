/*
 * Robolectric tests that press the Facebook controls or send share requests, catch the
 * FacebookActivity intent the game starts, and answer it with a hand-built result through
 * receiveResult, since Facebook's own screen cannot run. Helpers build those results: a login
 * result assembled in a Parcel, a share result through NativeProtocol, plus a small PNG file and
 * the share request JSON. The last test interleaves a pending store purchase with a share to show
 * each result reaches its own handler.
 */
package com.alvovan.dom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvovan.Host;
import com.alvovan.sdk.ui.PDGUIManager;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Facebook login and share up to Facebook's own screen (which cannot run here),
 * then Facebook's answer as that screen returns it to the game activity; activity results routed to
 * billing first, else to Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFacebookTest extends GameTest {

    /**
     * Logs out after each test so a Facebook token does not carry into the next one; it is skipped
     * when the Facebook SDK was never set up in that test.
     */
    @After
    public void facebookLogOut() {
        if (FacebookSdk.isInitialized()) LoginManager.getInstance().logOut();
    }

    /** Facebook's login screen signs the player in and returns a (made-up) token for the login request. */
    static Intent facebookLoginResult(Intent started) {
        // The request the game sent is read back from the started intent, so the result answers
        // that very request.
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // nanoTime makes each token text unique; the user id "1234" and the two permissions are
        // fixed.
        AccessToken token = new AccessToken("made-up-token-" + System.nanoTime(), FacebookSdk.getApplicationId(), "1234",
                Arrays.asList("email", "public_profile"), null, null, null, null, null);
        Parcel p = Parcel.obtain();
        // Written by hand the way writeParcelable would: the class name first, then the fields in
        // the order the result is read back, which is code, token, two null strings, the request
        // and two -1 ints.
        p.writeString("com.facebook.login.LoginClient$Result");
        p.writeString("SUCCESS");
        p.writeParcelable(token, 0);
        p.writeString(null);
        p.writeString(null);
        p.writeParcelable(request, 0);
        p.writeInt(-1);
        p.writeInt(-1);
        // Rewinding to 0 lets readParcelable find the class name and build a LoginClient.Result
        // through its creator, a type the test cannot construct directly.
        p.setDataPosition(0);
        Parcelable result = p.readParcelable(GameFacebookTest.class.getClassLoader());
        p.recycle();
        return new Intent().putExtra("com.facebook.LoginFragment:Result", result);
    }

    /** Facebook's share screen: the post was made. */
    static Intent posted(Intent started) {
        Bundle results = new Bundle();
        results.putString("completionGesture", "post");
        results.putString("postId", "post-1");
        // The reply is built from the started intent, so it answers that share call.
        return NativeProtocol.createProtocolResultIntent(started, results, null);
    }

    /** A screenshot file as the game saves it for sharing. */
    String screenshot() throws IOException {
        // An 8x8 ARGB PNG in the activity's cache dir; each call overwrites the same file.
        File f = new File(a.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    static String share(String index, String path) {
        // Values are pasted in without escaping, so index and path must hold no quotes or
        // backslashes.
        return "{\"funcName\":\"share\",\"platform\":\"facebook\",\"messageIndex\":\"" + index + "\",\"localPath\":\"" + path + "\"}";
    }

    @Test
    public void facebookLoginFromFacebooksAnswerLogsInWithTheSocialId() throws Exception {
        agreedLoginPanel();
        click(panel("LOGIN_FRAGMENT"), R.id.btn_login_facebook);
        ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", screen.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK, facebookLoginResult(screen.intent));
        JSONObject account = assertLoggedIn(awaitUnity("OnLoginResult"));
        // the account was made from Graph "me": its social id and email
        assertEquals("social", account.getString("status"));
        // Email and social id must agree in the form user<social_id>@mail.example.
        assertEquals("user" + account.getString("social_id") + "@mail.example", account.getString("email"));
        assertFalse(PDGUIManager.getInstance().isSDKPanelVisible(a));
    }

    @Test
    public void shareGivesUnityTheResultWithTheRequest() throws Exception {
        agreedLoginPanel();
        guest();
        awaitInventoryQuery();
        String shot = screenshot();

        // The share goes in through sendMessageToSDK with 1 here and through facebookShare below;
        // both open the same Facebook screen.
        a.sendMessageToSDK(1, share("3", shot));
        idle();
        ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", screen.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK, posted(screen.intent));
        JSONObject result = awaitUnity("OnFuncResult");
        // Code 0 is success, and data echoes the request as funcName plus funcParams.
        assertEquals(0, result.getInt("code"));
        JSONObject request = result.getJSONObject("data");
        assertEquals("share", request.getString("funcName"));
        assertEquals("facebook", request.getJSONObject("funcParams").getString("platform"));
        assertEquals("3", request.getJSONObject("funcParams").getString("messageIndex"));

        // Facebook reports an error (here: no Facebook app to share a photo with)
        a.facebookShare(share("4", shot));
        idle();
        screen = shadowOf(a).getNextStartedActivityForResult();
        // The error text is taken from the started intent's method arguments and returned as a
        // FacebookException with RESULT_CANCELED.
        String error = screen.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getString("error_description");
        shadowOf(a).receiveResult(screen.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(screen.intent, null, new FacebookException(error)));
        // Polling for code 1 tells this answer apart from the code-0 result of the first share.
        Host.waitFor(() -> unity("OnFuncResult").optInt("code") == 1);
        assertEquals("4", unity("OnFuncResult").getJSONObject("data").getJSONObject("funcParams").getString("messageIndex"));
    }

    @Test
    public void activityResultsGoToBillingFirstElseToFacebook() throws Exception {
        // useStore(true) gives a store whose calls list records each buy and consume as text.
        Store store = useStore(true);
        agreedLoginPanel();
        guest();
        awaitInventoryQuery();
        a.pay(payJson("655360030"));
        Host.waitFor(() -> store.calls.contains("buy com.alvovan.dom2"));
        assertNotNull(shadowOf(a).getLastIntentSenderRequest()); // the store's purchase screen

        // while the purchase screen is open, a Facebook share answers: it goes to Facebook
        a.sendMessageToSDK(1, share("5", screenshot()));
        idle();
        ShadowActivity.IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK, posted(screen.intent));
        assertEquals(0, awaitUnity("OnFuncResult").getInt("code"));

        // the store's answer goes to billing, which refuses the unverifiable purchase and ends the flow
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.9\",\"productId\":\"com.alvovan.dom2\",\"purchaseToken\":\"t9\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        a.onActivityResult(20001, Activity.RESULT_OK, bought);
        idle();
        a.pay(payJson("655360030"));
        // A second pay reaching the store as a second buy shows the first flow ended; t9 is never
        // consumed, GPA.9 is never recorded and no charge is tracked.
        Host.waitFor(() -> store.calls.stream().filter(c -> c.startsWith("buy")).count() == 2);
        assertFalse(store.calls.contains("consume t9"));
        assertNull(recorded("GPA.9"));
        assertEquals(0, tracked("onChargeSuccess"));
    }
}
