package com.alvovan.dom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.alvovan.Host;
import com.alvovan.sdk.ui.PDGUIManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void permissionPromptThenGrantStartsSdk() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getWindow().findViewById(R.id.permission).performClick();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(5, asked.length);
        shadowOf(a.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        a.onRequestPermissionsResult(1, asked, granted);
        assertFalse(prompt.isShowing());
        assertTrue(PDGUIManager.getInstance().isSDKPanelVisible(a));
    }
}
