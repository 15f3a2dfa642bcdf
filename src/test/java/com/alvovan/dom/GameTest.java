package com.alvovan.dom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alvovan.Host;
import com.alvovan.sdk.ui.PDGUIManager;
import com.alvovan.sdk.util.Inventory;
import com.alvovan.sdk.util.Purchase;
import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The game activity as Unity and the player drive it, with the steps several tests share. */
abstract class GameTest {

    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    MainActivity a;

    @Before
    public void setUpHost() throws Exception {
        Host.setUp();
    }

    /** Launches the game with its permissions already held, so the SDK starts at once. */
    MainActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Launches the game and calls login() as Unity does, with no stored session: the login panel. */
    void loginPanel() {
        launch().login();
        idle();
        assertTrue(shown("LOGIN_FRAGMENT"));
    }

    /** The login panel with the agree box ticked. */
    void agreedLoginPanel() {
        loginPanel();
        click(panel("LOGIN_FRAGMENT"), R.id.cbox_tocpp);
    }

    /** Guest login from the agreed login panel: guest button, confirm; returns what Unity got. */
    JSONObject guest() {
        UnityPlayer.messages.clear();
        click(panel("LOGIN_FRAGMENT"), R.id.btn_login_guest);
        click(dialog(), R.id.btn_guess_alert_ok);
        return awaitUnity("OnLoginResult");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock (timers). */
    static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    Fragment panel(String tag) {
        return a.getFragmentManager().findFragmentByTag(tag);
    }

    /** The panel is showing: the SDK container is visible and the fragment is not hidden. */
    boolean shown(String tag) {
        return PDGUIManager.getInstance().isSDKPanelVisible(a) && !panel(tag).isHidden();
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Text of the SDK alert on screen (createAlert and the billing retry alert), else null. */
    static String alert() {
        Dialog d = dialog();
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.txt_agreement);
        return t == null ? null : t.getText().toString();
    }

    static void awaitAlert(String text) {
        Host.waitFor(() -> text.equals(alert()));
    }

    /** The last message Unity got through the named callback, or null. */
    static JSONObject unity(String method) {
        String prefix = "SDKCallback." + method + ": ";
        JSONObject last = null;
        for (String m : new ArrayList<>(UnityPlayer.messages)) {
            if (m.startsWith(prefix)) last = json(m.substring(prefix.length()));
        }
        return last;
    }

    static JSONObject awaitUnity(String method) {
        Host.waitFor(() -> unity(method) != null);
        return unity(method);
    }

    /** A login result for the account with that session token on the server; returns the account. */
    static JSONObject assertLoggedIn(JSONObject result) throws Exception {
        assertEquals(0, result.getInt("code"));
        JSONObject account = account("account_id", result.getString("userId"));
        assertEquals(account.getString("token"), result.getString("token"));
        return account;
    }

    static JSONObject account(String key, String value) {
        for (JSONObject acc : Host.server.records("accounts")) {
            if (acc.optString(key).equals(value)) return acc;
        }
        return null;
    }

    /** The vendor's billing record of that order, or null. */
    static JSONObject recorded(String orderId) {
        for (JSONObject r : Host.server.records("purchases")) {
            if (r.optString("orderId").equals(orderId)) return r;
        }
        return null;
    }

    /** How many tracker calls start with the given text. */
    static int tracked(String prefix) {
        int n = 0;
        for (String e : new ArrayList<>(TyrantdbGameTracker.events)) {
            if (e.startsWith(prefix)) n++;
        }
        return n;
    }

    /** The order id of the last charge request the tracker got. */
    static String lastOrder() {
        String order = null;
        for (String e : new ArrayList<>(TyrantdbGameTracker.events)) {
            if (e.startsWith("onChargeRequest [")) order = e.substring(17, e.indexOf(','));
        }
        return order;
    }

    /** How many events of that name AppsFlyer queued for its servers (which the stand-in does not answer). */
    int appsflyer(String event) {
        File[] queued = new File(a.getFilesDir(), "AFRequestCache").listFiles();
        int n = 0;
        for (File f : queued == null ? new File[0] : queued) {
            try {
                if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("\"eventName\":\"" + event + "\"")) n++;
            } catch (java.io.IOException e) {
                // being written; counted on the next look
            }
        }
        return n;
    }

    /** The inventory query a login starts (billing takes one request at a time) has finished. */
    static void awaitInventoryQuery() {
        Host.waitFor(() -> ShadowLog.getLogsForTag("IAB").stream().anyMatch(l -> l.msg.equals("query inventory success.")));
    }

    static String payJson(String productId) {
        return "{\"zoneId\":\"7\",\"productName\":\"Gems\",\"productID\":\"" + productId
                + "\",\"payAmount\":\"30\",\"source\":\"shop\"}";
    }

    static final String ROLE_JSON = "{\"zoneName\":\"Zone 7\",\"zoneId\":\"7\",\"roleId\":\"r42\"}";

    /** The store's purchase as IabHelper hands it on once its signature verified (which no test key can do). */
    static Inventory owned(String orderId, String sku, String token) throws Exception {
        Inventory inv = new Inventory();
        Method add = Inventory.class.getDeclaredMethod("addPurchase", Purchase.class);
        add.setAccessible(true);
        add.invoke(inv, new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.alvovan.dom\",\"productId\":\""
                + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl"));
        return inv;
    }

    /** The billing stand-in with its calls noted; it consumes what it is handed, and sells when told to. */
    static class Store extends InAppBillingService.Unpaid {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final boolean sells;

        Store(boolean sells) {
            this.sells = sells;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            calls.add("owned");
            return super.getPurchases(apiVersion, packageName, type, continuationToken);
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            calls.add("details " + skus.getStringArrayList("ITEM_ID_LIST"));
            return super.getSkuDetails(apiVersion, packageName, type, skus);
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            calls.add("buy " + sku);
            if (!sells) return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
            Bundle b = answer(0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            calls.add("consume " + purchaseToken);
            return 0;
        }
    }

    static Store useStore(boolean sells) {
        Store store = new Store(sells);
        InAppBillingService.store = store;
        Host.registerPlayBilling();
        return store;
    }

    static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A form post straight to the vendor server (through the proxy), as another device would make it. */
    static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return json(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
