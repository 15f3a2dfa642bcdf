package com.alvovan.dom;

import static org.junit.Assert.*;

import android.app.Dialog;

import com.alvovan.Host;
import com.alvovan.sdk.core.PDGIABManager;
import com.alvovan.sdk.core.PDGManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * pay() starts the store's purchase (the stand-in store sells nothing); a purchase
 * is recorded behind the signature check (handed on as IabHelper would after verifying it), with
 * the retry rule, the confirm call and the inventory query after login.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePayTest extends GameTest {

    static final String RETRYING = "Retrying. Please wait...";

    @Test
    public void payStartsTheStorePurchaseOfTheMappedSku() throws Exception {
        Store store = useStore(false);
        launch();
        a.pay(payJson("655360006"));
        Host.waitFor(() -> store.calls.contains("buy com.alvovan.dom1"));
        assertEquals(1, tracked("onChargeRequest [" + lastOrder() + ", Gems, 30, IDR, 300, ]"));
        a.pay(payJson("737280000"));
        Host.waitFor(() -> store.calls.contains("buy com.alvovan.dom10"));
        // the store refused: nothing charged
        Host.settle(300);
        assertEquals(0, tracked("onChargeSuccess"));
        // pay data without its keys starts no purchase
        a.pay("{\"productID\":\"655360006\"}");
        Host.settle(300);
        assertEquals(2, tracked("onChargeRequest"));
    }

    @Test
    public void purchaseIsRecordedWithTheRoleThenConfirmed() throws Exception {
        Store store = useStore(false);
        agreedLoginPanel();
        String userId = guest().getString("userId");
        // after login, billing asks the store for unconsumed purchases and the game's SKUs
        awaitInventoryQuery();
        assertTrue(store.calls.contains("owned"));
        assertTrue(store.calls.toString(), store.calls.stream().anyMatch(c -> c.contains("com.alvovan.dom10")));

        a.submitExtendData(ROLE_JSON);
        a.pay(payJson("655360030"));
        Host.waitFor(() -> store.calls.contains("buy com.alvovan.dom2"));
        String order = lastOrder();
        PDGIABManager.getInstance().consumeItem(owned("GPA.1", "com.alvovan.dom2", "tok1"), "com.alvovan.dom2");
        Host.waitFor(() -> tracked("onChargeSuccess [" + order + "]") == 1);
        assertTrue(store.calls.contains("consume tok1"));
        JSONObject record = recorded("GPA.1");
        assertEquals("com.alvovan.dom2", record.getString("item"));
        assertEquals(userId, record.getString("account"));
        assertEquals("r42", record.getString("role"));
        assertEquals("66", record.getString("channel"));
        assertEquals("7", record.getString("server"));
        assertEquals("shop", new JSONObject(record.getString("extension")).getString("source"));

        PDGManager.getInstance().confirmPurchaseToBilling("com.alvovan.dom2", "tok1", "GPA.1");
        Host.waitFor(() -> tracked("onChargeSuccess [" + order + "]") == 2);
        PDGManager.getInstance().confirmPurchaseToBilling("com.alvovan.dom2", "tok1", "GPA.2");
        Host.waitFor(() -> tracked("onChargeFail [" + order + ", Unknown order]") == 1);
    }

    /** pay() before any login, and the store's purchase handed on: its record fails (unknown account). */
    Dialog failedRecord(String orderId) throws Exception {
        Store store = useStore(false);
        agreedLoginPanel();
        a.submitExtendData(ROLE_JSON);
        a.pay(payJson("655360030"));
        Host.waitFor(() -> store.calls.contains("buy com.alvovan.dom2"));
        PDGIABManager.getInstance().consumeItem(owned(orderId, "com.alvovan.dom2", "tok3"), "com.alvovan.dom2");
        awaitAlert(RETRYING);
        return dialog();
    }

    @Test
    public void failedRecordRetriesEveryTenSecondsUntilRecorded() throws Exception {
        Dialog retrying = failedRecord("GPA.3");
        guest(); // the account is known from now on
        pass(9);
        Host.settle(300);
        assertNull(recorded("GPA.3"));
        pass(1);
        Host.waitFor(() -> tracked("onChargeSuccess") == 1);
        assertNotNull(recorded("GPA.3"));
        assertFalse(retrying.isShowing());
    }

    @Test
    public void cancelStopsTheRetries() throws Exception {
        Dialog retrying = failedRecord("GPA.4");
        click(retrying, R.id.btn_agreement_ok);
        assertFalse(retrying.isShowing());
        pass(10); // the retry already due still runs, and fails
        Host.settle(500);
        guest();
        for (int i = 0; i < 6; i++) pass(10);
        Host.settle(500);
        assertEquals(0, tracked("onChargeSuccess"));
        assertNull(recorded("GPA.4"));
    }
}
