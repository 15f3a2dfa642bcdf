/*
 * Checks two SDK alerts on an activity launched through SdkHost. With no network,
 * checkInternetConnection shows a message that closes when tapped. When the server's version_code
 * is above the app's, checkApplicationVersion shows an alert whose tap opens the app's store page.
 */
package com.alvovan.sdk.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alvovan.Host;
import com.alvovan.sdk.test.SdkHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** (The billing retry alert and its cancel: GamePayTest, through the game's pay().) */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void messageAlertShowsTextUntilOk() {
        Activity a = SdkHost.launch();
        // A null active network is what makes the connection check fail.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PDGManager.getInstance().checkInternetConnection();
        String text = "Connection failed, please try again later.";
        Dialog alert = SdkHost.alert(text);
        assertTrue(alert.isShowing());
        SdkHost.tapAlert(text);
        assertFalse(alert.isShowing());
    }

    static final String OUTDATED = "Client version is Outdated, please update it via Google Playstore.";

    @Test
    public void outdatedClientOpensTheStore() throws Exception {
        Activity a = SdkHost.launch();
        // A server version_code of 2 against the app's 1 is what marks the client as outdated.
        Host.server.data.getJSONObject("game").put("version_code", "2"); // the app is versionCode 1
        try {
            PDGManager.getInstance().checkApplicationVersion(a);
            SdkHost.waitForAlert(OUTDATED);
        } finally {
            // The value is restored before the tap, so a failed wait does not leave later checks
            // seeing an outdated client.
            Host.server.data.getJSONObject("game").put("version_code", "1");
        }
        SdkHost.tapAlert(OUTDATED);
        // The tap must have started a view intent aimed at the store page for this package.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.alvovan.dom", store.getDataString());
    }
}
