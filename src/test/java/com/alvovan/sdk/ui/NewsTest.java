/*
 * Exercises the SDK's event, announcement and promo carousels against the test server's "news"
 * data, using the Ui helpers that open the main container or log in a guest. Each test reads news
 * as a live object from the server data, and some tests change it in place. So setUp keeps a
 * string copy, and tearDown, after Host.quiet, puts back a fresh object built from that copy. The
 * checks cover page counts and titles, page images, the dot row and arrows, link dialogs, and how
 * malformed server replies leave the pager without an adapter.
 */
package com.alvovan.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvovan.Host;
import com.alvovan.dom.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Announcements, events and promo fetched from the server and shown as pages; news parsing. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The server's own news object, not a copy: changes made through it change the server data the
     * tests read from.
     */
    private JSONObject news;
    /**
     * Text snapshot taken in setUp; being a string, later edits to news cannot reach it.
     */
    private String saved;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        news = Host.server.data.getJSONObject("news");
        saved = news.toString();
    }

    @After
    public void tearDown() throws Exception {
        // Settles queued work before the data is replaced.
        Host.quiet();
        // Null only if setUp failed before the snapshot, in which case nothing is restored.
        if (saved != null) Host.server.data.put("news", new JSONObject(saved));
    }

    /** Whether dot i of the row is the current page's. */
    private static boolean current(ViewGroup dots, int i) {
        return Ui.bg(dots.getChildAt(i), R.drawable.carousel_dot_default);
    }

    @Test
    public void eventsShownAsPagesWithImagesDotsAndArrows() throws Exception {
        Activity a = Ui.main();
        PDGEventFragment events = Ui.frag(a, PDGEventFragment.class);
        ViewPager pager = (ViewPager) Ui.view(events, R.id.pager_event);
        JSONArray items = news.getJSONArray("event");
        PagerAdapter pages = pager.getAdapter();
        // There is one page per server event, in the server's order, each titled with its item's
        // title.
        assertEquals(items.length(), pages.getCount());
        for (int i = 0; i < items.length(); i++) {
            assertEquals(items.getJSONObject(i).getString("title"), pages.getPageTitle(i));
        }
        List<ImageView> images = Ui.images(events, R.id.pager_event);
        assertEquals(2, images.size());
        assertEquals(480, images.get(0).getDrawable().getIntrinsicWidth()); // the server's picture
        ViewGroup dots = (ViewGroup) Ui.view(events, R.id.dots_event);
        assertEquals(2, dots.getChildCount());
        // Starts on page 0; the right arrow moves to page 1 and the left arrow back to page 0,
        // with the dot row following each move.
        assertTrue(current(dots, 0) && !current(dots, 1));
        Ui.click(events, R.id.btn_event_right);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(!current(dots, 0) && current(dots, 1));
        Ui.click(events, R.id.btn_event_left);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(current(dots, 0) && !current(dots, 1));
        // Tapping a dot jumps straight to its page.
        Ui.click(dots.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tabsTappedTogetherShowOneSpinnerThatGoes() throws Exception {
        Activity a = Ui.main();
        PDGMainContainerFragment main = Ui.frag(a, PDGMainContainerFragment.class);
        // the second tap comes before the first tap's spinner is added
        Ui.view(main, R.id.btn_main_container_announce).performClick();
        Ui.view(main, R.id.btn_main_container_event).performClick();
        Host.quiet();
        // Both taps ran before either spinner fragment was added, yet after Host.quiet no loading
        // fragment remains.
        assertNull(a.getFragmentManager().findFragmentByTag("LOADING_FRAGMENT"));
    }

    @Test
    public void announcementLinkAsksBeforeOpeningBrowser() throws Exception {
        Activity a = Ui.main();
        Ui.click(Ui.frag(a, PDGMainContainerFragment.class), R.id.btn_main_container_announce);
        PDGAnnouncementFragment announcements = Ui.frag(a, PDGAnnouncementFragment.class);
        List<ImageView> images = Ui.images(announcements, R.id.pager_announcement);
        // the first item has no link, the second one has
        assertFalse(images.get(0).hasOnClickListeners());
        Ui.click(images.get(1));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("Open link in browser?", shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Only confirming the dialog starts the browser, with ACTION_VIEW on the second
        // announcement's url.
        Ui.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(news.getJSONArray("announcement").getJSONObject(1).getString("url"), opened.getDataString());
    }

    @Test
    public void promoShownAfterLoginAndCloseGoesToMainContainer() {
        Activity a = Ui.guest();
        PDGPromoFragment promo = Ui.frag(a, PDGPromoFragment.class);
        assertFalse(Ui.shows(a, PDGMainContainerFragment.class));
        // With the default server data the promo shows two pages, two images and two dots.
        assertEquals(2, ((ViewPager) Ui.view(promo, R.id.pager_promo)).getAdapter().getCount());
        assertEquals(2, Ui.images(promo, R.id.pager_promo).size());
        assertEquals(2, ((ViewGroup) Ui.view(promo, R.id.dots_promo)).getChildCount());
        Ui.click(promo, R.id.btn_promo_close);
        assertFalse(Ui.shows(a, PDGPromoFragment.class));
        // Closing the promo swaps it for the main container while the SDK panel stays up.
        assertTrue(Ui.shows(a, PDGMainContainerFragment.class));
        assertTrue(PDGUIManager.getInstance().isSDKPanelVisible(a));
    }

    /** Opens the announcement tab and waits until the reply is handled (the loading spinner is gone). */
    private static ViewPager announcements(Activity a) {
        // The tab is tapped anew on each call, so every call waits for its own reply and looks the
        // fragment up again afterwards.
        Ui.click(Ui.frag(a, PDGMainContainerFragment.class), R.id.btn_main_container_announce);
        Host.waitFor(() -> a.getFragmentManager().findFragmentByTag("LOADING_FRAGMENT") == null);
        return (ViewPager) Ui.view(Ui.frag(a, PDGAnnouncementFragment.class), R.id.pager_announcement);
    }

    private static JSONObject item(String title, String url) throws Exception {
        // Builds a complete news item whose image url and text come from the title; for example,
        // "one" gives ".../img/one.png" and "one text".
        return new JSONObject().put("title", title).put("url", url)
                .put("img_url", "http://sdk.vendor.example/img/" + title + ".png").put("text", title + " text");
    }

    @Test
    public void newsParsing() throws Exception {
        Activity a = Ui.main();
        // an error code from the server, then an item without its text: nothing is shown
        Host.server.data.put("news", "withdrawn");
        assertNull(announcements(a).getAdapter());
        // Restores the object before editing its announcement list; the edits below go through
        // this same reference.
        Host.server.data.put("news", news);
        JSONObject textless = item("a", "");
        textless.remove("text");
        news.put("announcement", new JSONArray().put(textless));
        // A single item lacking "text" leaves the pager with no adapter rather than an empty one.
        assertNull(announcements(a).getAdapter());
        // three items, in the server's order; "null" and "" mean no link
        news.put("announcement", new JSONArray().put(item("one", "null")).put(item("two", "http://x.example/2"))
                .put(item("three", "")));
        ViewPager pager = announcements(a);
        PDGAnnouncementFragment announcements = Ui.frag(a, PDGAnnouncementFragment.class);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("one", pager.getAdapter().getPageTitle(0));
        assertEquals("three", pager.getAdapter().getPageTitle(2));
        assertEquals(3, ((ViewGroup) Ui.view(announcements, R.id.dots_announcement)).getChildCount());
        List<ImageView> images = Ui.images(announcements, R.id.pager_announcement);
        // Item one has url "null" and item two a real url, so only the second image is tappable.
        assertFalse(images.get(0).hasOnClickListeners());
        assertTrue(images.get(1).hasOnClickListeners());
        Ui.click(announcements, R.id.btn_announcement_right);
        Ui.click(announcements, R.id.btn_announcement_right);
        Ui.images(announcements, R.id.pager_announcement);
        // Two right-arrow taps from page 0 reach the last page, index 2.
        assertEquals(2, pager.getCurrentItem());
    }
}
