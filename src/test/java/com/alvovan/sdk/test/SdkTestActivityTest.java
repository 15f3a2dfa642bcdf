/*
 * Starts the SDK's test activity under Robolectric and checks what the user sees. With no stored
 * session the login panel appears. A stored session logs in on its own. Back is checked in both
 * cases, and so are the activity's purchase, share and logout debug buttons.
 */
package com.alvovan.sdk.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.alvovan.Host;
import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.ui.PDGUIManager;
import com.android.vending.billing.InAppBillingService;
import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkTestActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void startWithoutSessionShowsLoginPanelAndBackDoesNothing() {
        MainActivity a = SdkHost.launch();
        Host.waitFor(() -> SdkHost.shown(a, "LOGIN_FRAGMENT"));
        assertTrue(PDGUIManager.getInstance().isSDKPanelVisible(a));
        a.onBackPressed();
        // With no session, Back neither hides the SDK panel nor finishes the activity.
        assertTrue(PDGUIManager.getInstance().isSDKPanelVisible(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void storedSessionLogsInThenPromoAndBackHidesPanel() throws Exception {
        SdkHost.loginAsGuest(SdkHost.launch());
        int accounts = Host.server.records("accounts").size();
        Host.setUp(); // the app starts anew (fresh SDK state), with the session it stored
        MainActivity a = SdkHost.launch();
        SdkHost.waitForLogin(a);
        assertFalse(SdkHost.shown(a, "LOGIN_FRAGMENT"));
        // An unchanged account count shows the stored session was reused rather than a new guest
        // being registered.
        assertEquals(accounts, Host.server.records("accounts").size());
        a.onBackPressed();
        // Once logged in, Back hides the panel.
        assertFalse(PDGUIManager.getInstance().isSDKPanelVisible(a));
    }

    @Test
    public void debugButtonsPurchaseUnpaidShareAndLogout() throws Exception {
        List<String> asked = new ArrayList<>();
        // Replaces the billing store with its Unpaid variant, which records each requested SKU
        // before delegating; registerPlayBilling is called after the swap and before launch.
        InAppBillingService.store = new InAppBillingService.Unpaid() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                asked.add(sku);
                return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }
        };
        Host.registerPlayBilling();
        MainActivity a = SdkHost.launch();
        SdkHost.loginAsGuest(a);
        Host.quiet(); // the inventory query after login ends first: billing runs one request at a time

        SdkHost.button(a, "Test Purchase").performClick();
        Host.waitFor(() -> !asked.isEmpty());
        // Exactly one buy request was made, for the SKU com.alvovan.dom1.
        assertEquals(List.of("com.alvovan.dom1"), asked);
        assertNull(shadowOf(a).getNextStartedActivity()); // the store refused: no purchase screen

        SdkHost.button(a, "Test Share Facebook").performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        SdkHost.button(a, "Test Logout").performClick();
        Host.waitFor(() -> SdkHost.shown(a, "LOGIN_FRAGMENT"));
        // After logout the status is the string "null", not a null reference.
        assertEquals("null", PDGManager.getInstance().getUserStatus());
    }
}
