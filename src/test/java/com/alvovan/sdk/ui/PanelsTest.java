/*
 * Checks the SDK's floating three-claw button on the game activity, the main container's five tabs
 * and the community links. The claw is found as the first Button in the layer holding the view
 * with id 1. The touch helper then feeds it a down, move and up sequence, so taps, small jitters,
 * drags and out-of-window drags can be told apart. Panel visibility is read through
 * PDGUIManager.isSDKPanelVisible.
 */
package com.alvovan.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvovan.Host;
import com.alvovan.dom.MainActivity;
import com.alvovan.dom.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The three-claw button, the main container's tabs, the community links. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** The game activity, its permissions granted before setup so initSDK runs at once. */
    private static Activity game() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The three-claw button: the Button beside the SDK container in the layer laid over the content. */
    private static Button claw(Activity a) {
        ViewGroup layer = (ViewGroup) a.findViewById(1).getParent();
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i) instanceof Button) return (Button) layer.getChildAt(i);
        }
        throw new AssertionError("no three-claw button");
    }

    /** A finger pressed at (x, y), moved by (dx, dy), lifted. */
    private static void touch(View v, float x, float y, float dx, float dy) {
        // All three events share one down time; their event times are t, t+50 and t+100 ms.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // k is 0 for the down event and 1 afterwards, so the press lands at (x, y) and both
            // move and lift at (x+dx, y+dy); for example, a press at (10, 10) with dx = -100 and
            // dy = -70 moves to and lifts at (-90, -60).
            float k = i == 0 ? 0 : 1;
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], x + k * dx, y + k * dy, 0);
            v.dispatchTouchEvent(e);
            // Each obtained event is recycled once dispatched.
            e.recycle();
        }
    }

    private static boolean panel(Activity a) {
        return PDGUIManager.getInstance().isSDKPanelVisible(a);
    }

    @Test
    public void threeClawTapTogglesPanelAndDragMovesIt() {
        Activity a = game();
        Button claw = claw(a);
        float x = claw.getX(), y = claw.getY();
        assertTrue(panel(a));
        touch(claw, x + 10, y + 10, 0, 0);
        // A press and lift in place is a tap, and each tap toggles the panel: visible, hidden,
        // then visible again.
        assertFalse(panel(a));
        touch(claw, x + 10, y + 10, 0, 0);
        assertTrue(panel(a));
        // dragged up and left: it follows the finger, and letting go is no tap
        touch(claw, x + 10, y + 10, -100, -70);
        // The drag moves the button by the same offset, within half a pixel, and the panel stays
        // visible because a drag is not a tap.
        assertEquals(x - 100, claw.getX(), 0.5);
        assertEquals(y - 70, claw.getY(), 0.5);
        assertTrue(panel(a));
    }

    @Test
    public void threeClawStaysInWindowAndJitterIsATap() {
        Activity a = game();
        Button claw = claw(a);
        float x = claw.getX(), y = claw.getY();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        // a move within the touch slop is still a tap
        touch(claw, x + 10, y + 10, 2, 2);
        // The jittered tap hid the panel and left the button's x unchanged.
        assertFalse(panel(a));
        assertEquals(x, claw.getX(), 0);
        // moves that would put it past the right or bottom edge, or past the left or top, leave it in place
        touch(claw, x + 10, y + 10, w - x, -40);
        touch(claw, x + 10, y + 10, -40, h - y);
        // Here dx = -x - 20 would put the left edge at -20, left of the window.
        touch(claw, x + 10, y + 10, -x - 20, -40);
        touch(claw, x + 10, y + 10, -40, -y - 20);
        // After all four rejected moves the button is exactly where it began.
        assertEquals(x, claw.getX(), 0);
        assertEquals(y, claw.getY(), 0);
    }

    @Test
    public void mainContainerTabsSwitchPagesAndBackgrounds() {
        Activity a = Ui.main();
        PDGMainContainerFragment main = Ui.frag(a, PDGMainContainerFragment.class);
        View root = main.getView();
        assertTrue(panel(a) && Ui.shows(a, PDGMainContainerFragment.class) && !Ui.shows(a, PDGPromoFragment.class));
        assertTrue(Ui.shows(a, PDGEventFragment.class) && Ui.bg(root, R.drawable.box_event));
        // The top-up button and its image are present but INVISIBLE.
        assertEquals(View.INVISIBLE, Ui.view(main, R.id.btn_main_container_topup).getVisibility());
        assertEquals(View.INVISIBLE, Ui.view(main, R.id.img_main_container_topup).getVisibility());
        // Each row holds a tab button id, the fragment class it shows and the background the
        // container's root takes; the event tab is last, so the loop ends in the starting state.
        Object[][] tabs = {
                {R.id.btn_main_container_profile, PDGProfileFragment.class, R.drawable.box_profile},
                {R.id.btn_main_container_announce, PDGAnnouncementFragment.class, R.drawable.box_announcement},
                {R.id.btn_main_container_support, PDGSupportFragment.class, R.drawable.box_support},
                {R.id.btn_main_container_community, PDGCommunityFragment.class, R.drawable.box_community},
                {R.id.btn_main_container_event, PDGEventFragment.class, R.drawable.box_event}};
        for (Object[] tab : tabs) {
            Ui.click(main, (Integer) tab[0]);
            for (Object[] other : tabs) {
                // Exactly the clicked tab's fragment is shown among the five; the class name
                // labels any failure.
                assertEquals(tab[1].toString(), other == tab, Ui.shows(a, (Class) other[1]));
            }
            assertTrue(tab[1].toString(), Ui.bg(root, (Integer) tab[2]));
        }
        Ui.click(main, R.id.btn_main_container_close);
        // Close hides the whole SDK panel.
        assertFalse(panel(a));
    }

    @Test
    public void communityButtonsOpenTheirLinks() {
        Activity a = Ui.main();
        Ui.click(Ui.frag(a, PDGMainContainerFragment.class), R.id.btn_main_container_community);
        PDGCommunityFragment community = Ui.frag(a, PDGCommunityFragment.class);
        Object[][] links = {
                {R.id.btn_community_facebook, "https://community.example/group"},
                {R.id.btn_community_fanpage, "https://community.example/fanpage"},
                {R.id.btn_community_instagram, "https://community.example/photos"},
                {R.id.btn_community_line, "http://chat.example/ti/p/%40account"}};
        // getNextStartedActivity hands out started intents one at a time, so each click is checked
        // against the intent it just started.
        for (Object[] link : links) {
            Ui.click(community, (Integer) link[0]);
            Intent opened = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            // The data string keeps the %40 escape as given.
            assertEquals(link[1], opened.getDataString());
        }
    }
}
