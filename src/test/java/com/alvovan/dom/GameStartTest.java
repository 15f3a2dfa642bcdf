/*
 * Drives MainActivity under Robolectric from a cold launch through the permission prompt, the
 * system's answer to it, the tips shown after a denial, and the forced-update dialog that follows
 * the server's forceupdate rule. The permission tests build the activity without granting anything
 * first, so the prompt appears; the update test uses launch(), which grants the permissions so the
 * SDK starts at once. Permission answers are delivered as an activity result carrying the
 * platform's request-permissions extras. The update test edits server data and restores it in a
 * finally block.
 */
package com.alvovan.dom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alvovan.Host;
import com.alvovan.sdk.ui.PDGUIManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start (permissions, then the SDK) and the forced-update check. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest extends GameTest {

    /** The system's answer to the last permission request. */
    static void answer(MainActivity a, String[] permissions, int[] results) {
        // Every intent started for a result is drained and only the last is kept, because the
        // answer has to be matched to the newest request; if none was started, request stays null.
        Intent request = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) request = r.intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void permissionPromptThenGrantStartsSdk() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getWindow().findViewById(R.id.permission).performClick();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Five names are expected, the same count as PERMISSIONS in GameTest.
        assertEquals(5, asked.length);
        // The application is granted the permissions as well, so its permission state agrees with
        // the answer delivered next.
        shadowOf(a.getApplication()).grantPermissions(asked);
        // A fresh int array is all zeros, and zero is PERMISSION_GRANTED, so every permission is
        // reported granted.
        answer(a, asked, new int[asked.length]);
        assertFalse(prompt.isShowing());
        assertTrue(PDGUIManager.getInstance().isSDKPanelVisible(a));
    }

    @Test
    public void denialShowsRetryTipAndPermanentDenialTheSettingsTip() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog().getWindow().findViewById(R.id.permission).performClick();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        PackageManager pm = a.getPackageManager();
        // A rationale of true for every permission makes the denial look recoverable, which leads
        // to the retry tip and not the settings tip.
        for (String p : asked) shadowOf(pm).setShouldShowRequestPermissionRationale(p, true);
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        answer(a, asked, denied);

        AlertDialog retryTip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retryTip.isShowing());
        assertEquals("Tip", shadowOf(retryTip).getTitle().toString());
        assertEquals("SET PERMISSION", retryTip.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        retryTip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Tapping the positive button must request the same permissions again, in the same order.
        assertArrayEquals(asked, shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // now all but the camera are granted, and the camera is denied for good
        shadowOf(a.getApplication()).grantPermissions(java.util.Arrays.copyOfRange(asked, 1, asked.length));
        // Clearing the rationale for the first permission marks it as denied for good; answering
        // for that one alone brings up the settings tip.
        shadowOf(pm).setShouldShowRequestPermissionRationale(asked[0], false);
        answer(a, new String[]{asked[0]}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settingsTip = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(retryTip.isShowing());
        assertTrue(settingsTip.isShowing());
        assertEquals("GO PERMISSION", settingsTip.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        settingsTip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.alvovan.dom", settings.getDataString());
        // No tracker "init" event means the SDK never started while permissions were missing.
        assertEquals(0, tracked("init"));
    }

    @Test
    public void forcedUpdateDialogOnlyForRet0AndOkOpensTheLink() throws Exception {
        // Raising min_vc to 2, above the app's version code of 1, makes the check demand an
        // update.
        JSONObject rule = Host.server.data.getJSONObject("forceupdate").getJSONObject("66");
        rule.put("min_vc", 2);
        try {
            launch();
            // The dialog appears only after the check's request returns, so the test polls for it.
            Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("New version available", shadowOf(update).getTitle().toString());
            assertEquals("\nA new version of the game is out.\nPlease update it to keep playing.",
                    shadowOf(update).getMessage().toString());
            update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            Intent link = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("http://sdk.vendor.example/download", link.getDataString());

            // up to date: login()'s check shows nothing more
            rule.put("min_vc", 1);
            // With min_vc back at 1, a second check through login() must create no new dialog;
            // assertSame shows the latest dialog is still the first one.
            a.login();
            Host.settle(1500);
            assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // This runs even when an assertion fails, so the raised minimum is never left in the
            // server data.
            rule.put("min_vc", 1);
        }
    }
}
