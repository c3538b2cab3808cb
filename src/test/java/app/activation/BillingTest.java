/*
 * Exercises the in-app purchase path without the billing screen. Each test starts with a fresh
 * SyncState. An IabHelper set to request code 7001 records every result its purchase listener
 * receives. InAppBillingService.purchaseResult builds the answer to a purchase, and setPaid marks
 * a SKU as paid. setPaid is reset to null after each test so paid state does not carry over.
 * Neither failed answer makes a ticket; calling PurchaseHandler.onPurchased directly adds one.
 */
package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation.ActivityResult;

import com.android.vending.billing.InAppBillingService;
import com.fsecure.key.internal.pojo.Ticket;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String SKU = "fsecure.key.07_2018.1_month.continuous";
    private final List<BillingResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppSession.getInstance().state = new SyncState();
    }

    @After
    public void tearDown() {
        InAppBillingService.setPaid(null);
    }

    // A purchase started as BillingActivity starts it; the app's own key is a hidden string, so none is given.
    private IabHelper helper() {
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "");
        helper.requestCode = 7001;
        helper.purchaseListener = (result, purchase) -> results.add(result);
        return helper;
    }

    @Test
    public void purchaseScreenStopsAtItsHiddenStrings() {
        // Building BillingActivity throws UnsupportedOperationException, so the purchase flow is
        // driven through IabHelper instead.
        assertThrows(UnsupportedOperationException.class, () -> Robolectric.buildActivity(BillingActivity.class).setup());
    }

    @Test
    public void unpaidAnswerFailsThePurchaseAndMakesNoTicket() throws Exception {
        ActivityResult answer = InAppBillingService.purchaseResult(SKU);
        IabHelper helper = helper();
        // A request code other than 7001 is not handled: the call returns false and the listener
        // gets nothing.
        assertFalse(helper.handleActivityResult(1, answer.getResultCode(), answer.getResultData()));
        assertTrue(results.isEmpty());
        assertTrue(helper.handleActivityResult(7001, answer.getResultCode(), answer.getResultData()));
        // With the SKU unpaid, the handled answer reaches the listener with response -1005.
        assertEquals(-1005, results.get(0).response);
        assertTrue(PurchaseRegistry.getTickets().isEmpty());
    }

    @Test
    public void paidAnswerStopsAtTheSignatureCheckAndAPurchaseBehindItAddsATicket() throws Exception {
        InAppBillingService.setPaid(SKU);
        ActivityResult answer = InAppBillingService.purchaseResult(SKU);
        helper().handleActivityResult(7001, answer.getResultCode(), answer.getResultData());
        // A paid answer ends with -1003 instead, still before any ticket is made.
        assertEquals(-1003, results.get(0).response);
        assertTrue(PurchaseRegistry.getTickets().isEmpty());

        // What BillingActivity's listener calls once the check holds.
        PurchaseHandler.onPurchased(new BillingResult.Purchase("subs",
                answer.getResultData().getStringExtra("INAPP_PURCHASE_DATA"), ""));
        Ticket ticket = PurchaseRegistry.getActiveTicket();
        // Counting from the ticket's own time field, a fresh purchase of this SKU leaves 31 days.
        assertEquals(31, ticket.getDaysLeft(Long.parseLong(ticket.getTime())));
    }
}
