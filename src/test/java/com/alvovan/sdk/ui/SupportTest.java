/*
 * Exercises the support page through its UI, and PDGSupportManager directly, against the "tickets"
 * records that Host.server keeps. open() signs a guest in and sets the fields a and support, which
 * every view helper reads, so it must run first; page() refreshes support after any navigation.
 * send() counts the records before sending and returns the single new one, and replied() waits for
 * the loading fragment to go away before the test reads any view filled by a reply. Some tests
 * edit the live server records to provoke parsing failures and restore them in finally blocks.
 */
package com.alvovan.sdk.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvovan.Host;
import com.alvovan.dom.R;
import com.alvovan.sdk.core.PDGSupportManager;
import com.alvovan.sdk.util.PDGDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The support page (send a ticket, inbox, a ticket's message), the support calls, support parsing. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * a is set by open(), support by page(); both are null until open() runs.
     */
    private Activity a;
    private PDGSupportFragment support;

    @Before
    public void setUp() throws Exception {
        // Each test starts from fresh SDK state, so nothing from a previous test's records or
        // supportData carries over.
        Host.setUp();
    }

    /** A guest signed in, on the support page. */
    private void open() {
        a = Ui.main();
        page();
    }

    /** Shows the support page (again: it comes back on its main page). */
    private void page() {
        // Switching to community and back makes the support tab be shown anew, which brings it
        // back to its main page.
        Ui.click(Ui.frag(a, PDGMainContainerFragment.class), R.id.btn_main_container_community);
        Ui.click(Ui.frag(a, PDGMainContainerFragment.class), R.id.btn_main_container_support);
        support = Ui.frag(a, PDGSupportFragment.class);
    }

    private View v(int id) {
        return Ui.view(support, id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * The text is set directly on the view without key events, which is enough for the form to
     * read it.
     */
    private void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    /** Waits until the reply is handled: the loading spinner is gone. */
    private void replied() {
        // findFragmentByTag returns null once the loading fragment has been removed, which happens
        // after the reply is handled.
        Host.waitFor(() -> a.getFragmentManager().findFragmentByTag("LOADING_FRAGMENT") == null);
    }

    /** Sends a ticket through the form; returns the server's record of it. */
    private JSONObject send(String subject, String content) {
        // The count taken before sending is the index of the new record, assuming the server
        // appends it, which the size check below also demands.
        int tickets = Host.server.records("tickets").size();
        Ui.click(support, R.id.btn_support_send);
        type(R.id.etxt_support_send_subject, subject);
        type(R.id.etxt_support_send_content, content);
        Ui.click(support, R.id.btn_support_send_message);
        Host.waitFor(() -> "Support ticket sent.".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> all = Host.server.records("tickets");
        // Exactly one record is added; a duplicate send would fail here.
        assertEquals(tickets + 1, all.size());
        return all.get(tickets);
    }

    private ListView inbox() {
        Ui.click(support, R.id.btn_support_inbox);
        // The inbox layout becomes visible at once; the list itself is read only after the reply.
        assertEquals(View.VISIBLE, v(R.id.layout_support_inbox).getVisibility());
        replied();
        return (ListView) v(R.id.list_support_inbox);
    }

    private String account() {
        // This is the account id the SDK stores after login; ticket records carry it as user_id.
        return PreferenceManager.getDefaultSharedPreferences(a).getString("accountId", null);
    }

    @Test
    public void sendTicketChecksFormThenReachesServer() throws Exception {
        open();
        assertEquals(View.VISIBLE, v(R.id.layout_support_btngroup).getVisibility());
        Ui.click(support, R.id.btn_support_send);
        assertEquals(View.VISIBLE, v(R.id.layout_support_send).getVisibility());
        assertEquals(View.GONE, v(R.id.layout_support_btngroup).getVisibility());
        ((Spinner) v(R.id.spin_support_category)).setSelection(3);
        Ui.click(support, R.id.btn_support_send_message);
        // Neither subject nor content is set yet; with only the subject set, the same alert
        // appears.
        assertEquals("Please fill in the form.", Ui.alert());
        type(R.id.etxt_support_send_subject, "Lost items");
        Ui.click(support, R.id.btn_support_send_message);
        assertEquals("Please fill in the form.", Ui.alert());
        type(R.id.etxt_support_send_content, "My outfit is gone.");
        int tickets = Host.server.records("tickets").size();
        // with no network the ticket is not reported sent, and the form stays
        Host.offline();
        Ui.click(support, R.id.btn_support_send_message);
        Host.quiet();
        // No toast was shown at all; the first send failed silently and kept the form open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, v(R.id.layout_support_send).getVisibility());
        // With Host.server.useAsProxy() the same filled form is sent again, and this time it
        // succeeds.
        Host.server.useAsProxy();
        Ui.click(support, R.id.btn_support_send_message);
        Host.waitFor(() -> "Support ticket sent.".equals(ShadowToast.getTextOfLatestToast()));
        // The record at the old count is the ticket this send added.
        JSONObject t = Host.server.records("tickets").get(tickets);
        assertEquals(account(), t.getString("user_id"));
        assertEquals("3", t.getString("category")); // Tech Support
        assertEquals("Lost items", t.getString("subject"));
        assertEquals("My outfit is gone.", t.getJSONArray("messages").getJSONObject(0).getString("content"));
        // back on the main page with an empty form
        assertEquals(View.VISIBLE, v(R.id.layout_support_btngroup).getVisibility());
        assertEquals(View.GONE, v(R.id.layout_support_send).getVisibility());
        assertEquals("", text(R.id.etxt_support_send_subject));
    }

    @Test
    public void inboxShowsEmptyNoticeThenListAndMessage() throws Exception {
        open();
        ListView list = inbox();
        // With no tickets the empty notice replaces the list.
        assertEquals(View.VISIBLE, v(R.id.txt_support_inbox_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // page() brings support back to its main page so that send() can open the form.
        page();
        JSONObject t = send("Lost items", "My outfit is gone.");
        list = inbox();
        assertEquals(View.GONE, v(R.id.txt_support_inbox_empty).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Lost items", ((TextView) row.findViewById(R.id.txt_support_inbox_subject_title)).getText().toString());
        // The row time is the ticket's created_at, while the message view below shows the
        // message's own created_at.
        assertEquals(t.getString("created_at"), ((TextView) row.findViewById(R.id.txt_support_inbox_subject_time)).getText().toString());
        // performItemClick returns true only when an item click listener handled the tap.
        assertTrue(list.performItemClick(row, 0, 0));
        replied();
        assertEquals(View.VISIBLE, v(R.id.layout_support_inbox_message).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        JSONObject message = t.getJSONArray("messages").getJSONObject(0);
        assertEquals("Subject: Lost items", text(R.id.txt_support_inbox_subject));
        assertEquals(message.getString("created_at"), text(R.id.txt_support_inbox_time));
        // The user line is "User " followed by the stored account id.
        assertEquals("User " + account(), text(R.id.txt_support_inbox_user));
        assertEquals("My outfit is gone.", text(R.id.txt_support_inbox_content));
        // a tap on the message goes back to the list
        Ui.click(support, R.id.layout_support_inbox_message);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, v(R.id.layout_support_inbox_message).getVisibility());
        // opened again, the ticket still holds its message once
        assertTrue(list.performItemClick(row, 0, 0));
        replied();
        // Opening the ticket a second time must not append its message to the cached thread list
        // again.
        assertEquals(1, PDGDataManager.getInstance().supportData.get(0).getThreadList().size());
    }

    @Test
    public void replyStatusChangeAndReadCallsReachTicketOne() throws Exception {
        open();
        send("Lost items", "My outfit is gone.");
        // the calls name ticket 1: the player is its owner, as the SDK keeps the owner's account id after a login
        JSONObject t = Host.server.records("tickets").get(0);
        // commit() writes synchronously, so the account id is in place before the calls below read
        // it.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("accountId", t.getString("user_id")).commit();
        JSONArray messages = t.getJSONArray("messages");
        int before = messages.length();
        // messages is the live array in the record, so the reply added by the server becomes
        // visible through it.
        PDGSupportManager.getInstance().replySupportTicket();
        Host.waitFor(() -> messages.length() == before + 1);
        assertEquals("masi ga bs kk gm...", messages.getJSONObject(before).getString("content"));
        assertEquals("U", messages.getJSONObject(before).getString("responder"));
        PDGSupportManager.getInstance().changeTicketStatus();
        // optJSONObject and optString return null or "" instead of throwing while the status has
        // not changed yet.
        Host.waitFor(() -> "2".equals(messages.optJSONObject(0).optString("status")));
        PDGSupportManager.getInstance().getSupportMessage("1");
        // getSupportMessage's request is checked only through the SDK's log, which must contain
        // ticket_id "1".
        Host.waitFor(() -> ShadowLog.getLogsForTag("ProdigySDK").stream()
                .anyMatch(l -> l.msg.contains("\"data\":{\"ticket_id\":\"1\"")));
        // support parsing: the ticket now has several messages; the inbox lists it once and opens its first message
        page();
        ListView list = inbox();
        // The server's threads count equals the number of messages, now including the reply.
        assertEquals(String.valueOf(before + 1), t.getString("threads"));
        assertTrue(list.performItemClick(list.getChildAt(0), 0, 0));
        replied();
        assertEquals("Subject: " + t.getString("subject"), text(R.id.txt_support_inbox_subject));
        // The inbox opens the ticket's first message, not the reply.
        assertEquals(messages.getJSONObject(0).getString("content"), text(R.id.txt_support_inbox_content));
    }

    @Test
    public void supportParsingErrorsShowNothing() throws Exception {
        open();
        JSONObject t = send("Lost items", "My outfit is gone.");
        // a ticket without its priority: the list is not shown, nor the empty notice
        Object priority = t.remove("priority");
        try {
            ListView list = inbox();
            // Parsing fails before any adapter is set, and the empty notice is not shown either.
            assertNull(list.getAdapter());
            assertEquals(View.GONE, v(R.id.txt_support_inbox_empty).getVisibility());
        } finally {
            t.put("priority", priority);
        }
        // a message the server no longer has: the list stays, no message opens
        page();
        ListView list = inbox();
        assertEquals(1, list.getAdapter().getCount());
        JSONArray messages = t.getJSONArray("messages");
        // The ticket is kept in the list, but opening it finds no message on the server.
        t.put("messages", new JSONArray());
        try {
            list.performItemClick(list.getChildAt(0), 0, 0);
            replied();
        } finally {
            t.put("messages", messages);
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list stays visible and the message view stays hidden.
        assertEquals(View.GONE, v(R.id.layout_support_inbox_message).getVisibility());
    }
}
