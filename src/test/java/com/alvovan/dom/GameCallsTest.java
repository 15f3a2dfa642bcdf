/*
 * Robolectric tests that drive the game activity a through the calls Unity makes and through key
 * presses, then check what reaches the tracker, AppsFlyer and the SDK's panels. Tracker entries
 * are asserted at once, while AppsFlyer counts and promo loading are polled with Host.waitFor
 * because they complete on other threads.
 */
package com.alvovan.dom;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.alvovan.Host;
import com.alvovan.sdk.ui.PDGUIManager;
import com.alvovan.sdk.util.PDGDataManager;
import com.xnhd.sdo.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unity's submitExtendData and roleLevelChanged, the back key, the first entry to the world map. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest extends GameTest {

    @Test
    public void submitExtendDataTellsTheTrackerTheServerAndAppsflyerTheLogin() throws Exception {
        launch();
        a.submitExtendData(ROLE_JSON);
        // The tracker entry is asserted without waiting, so it must be recorded before
        // submitExtendData returns.
        assertEquals(1, tracked("setServer [Zone 7]"));
        Host.waitFor(() -> appsflyer("af_login") == 1);
    }

    @Test
    public void roleLevelFourSendsTheTutorialEvent() throws Exception {
        launch();
        a.roleLevelChanged(3);
        a.roleLevelChanged(4);
        assertEquals(1, tracked("setLevel [3]"));
        assertEquals(1, tracked("setLevel [4]"));
        Host.waitFor(() -> appsflyer("af_tutorial_completion") == 1);
        a.roleLevelChanged(5);
        // Absence cannot be polled for, so the test waits a fixed half second before checking that
        // level 5 sent no second tutorial event.
        Host.settle(500);
        assertEquals(1, appsflyer("af_tutorial_completion"));
    }

    /**
     * A full press, down then up, followed by idle so the main looper runs whatever the key
     * posted.
     */
    void back() {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backKeyHidesTheSdkPanelElseGoesToUnity() {
        loginPanel();
        back();
        assertFalse(PDGUIManager.getInstance().isSDKPanelVisible(a));
        assertFalse(a.isFinishing());
        // With the panel already hidden, this second press reaches the activity and finishes it.
        back();
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstEntryToTheWorldMapShowsThePromoPanel() {
        agreedLoginPanel();
        guest();
        assertFalse(PDGUIManager.getInstance().isSDKPanelVisible(a));
        Common.fireFirstEnterWorldMap();
        idle();
        assertTrue(shown("PROMO_FRAGMENT"));
        assertTrue(panel("LOGIN_FRAGMENT").isHidden());
        ViewPager pages = panel("PROMO_FRAGMENT").getView().findViewById(R.id.pager_promo);
        Host.waitFor(() -> pages.getAdapter() != null);
        // Pages and dots must agree, at two of each.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) panel("PROMO_FRAGMENT").getView().findViewById(R.id.dots_promo)).getChildCount());
        // the pages' pictures arrive
        Host.waitFor(() -> PDGDataManager.getInstance().promoData.stream().allMatch(p -> p.getImageBitmap() != null));
    }
}
