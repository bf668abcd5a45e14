/*
 * Follows an online payment from the flat list, through the debt list, the card form and the
 * bank's page, and back to the debts. The debt list sums editable amounts and fills the shared
 * APP.payment_params with the amount, commission and project ids before a cash or installment
 * option is picked. PaymentCard checks the card, shows the contract and starts PaymentWebPage,
 * whose result code leads to a success or decline message. The tests also cover a guest user, a
 * debt gone from the ledger, and loads that fail after rows are shown.
 */
package tr.brirovex.istanbul.mplus.app.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import tr.brirovex.classes.PaymentParameters;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.Main;

public class PaymentTest extends AppTest {

    /**
     * Saves user 1, taps the first flat and starts the debt list with the intent that tap started.
     * Tests call it again to reopen the debts as the server now holds them.
     */
    private OnlinePaymentFlatDeptList debts() {
        saveUser("1", "demo", "demo123", "1");
        OnlinePaymentFlatList flats = start(OnlinePaymentFlatList.class, new Intent().putExtra("title", "Online payment"));
        row(flats, 0).performClick();
        return start(OnlinePaymentFlatDeptList.class, next(flats));
    }

    private View row(Activity a, int row) {
        return ((ListView) a.findViewById(R.id.list)).getChildAt(row);
    }

    private EditText amount(Activity a, int row) {
        return row(a, row).findViewById(R.id.total);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    private Intent option(Activity a, int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
        return next(a);
    }

    /** Plays the payer on the stand-in bank's page, then tells the page where the browser went. */
    private PaymentWebPage bank(Intent toPage, String choice) throws Exception {
        PaymentWebPage page = start(PaymentWebPage.class, toPage);
        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // (?s) lets .* span lines, so the whole page is replaced by the href of the element whose
        // id is choice. If no such element exists, the page stays unchanged and new URL fails on
        // it.
        String link = html.replaceAll("(?s).*id='" + choice + "' href='([^']*)'.*", "$1");
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so the Location header (the address the browser would be
        // sent to) can be handed to the WebViewClient as if the page had started loading there.
        c.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().onPageStarted(web, c.getHeaderField("Location"), null);
        return page;
    }

    /** PaymentCard for an installment payment of 100.00, the card's number, expiry and code entered. */
    private PaymentCard installmentCard() {
        APP.payment_params = new PaymentParameters();
        APP.payment_params.setRequest_payment_amount("100.00");
        APP.payment_params.setPayment_commission_amount("0.00");
        APP.payment_params.setRequest_payment_type("2");
        PaymentCard card = start(PaymentCard.class, new Intent());
        ViewGroup form = card.findViewById(R.id.credit_card_form);
        ((EditText) form.getChildAt(0)).setText("4111 1111 1111 1111");
        ((EditText) form.getChildAt(1)).setText("12/30");
        ((EditText) form.getChildAt(2)).setText("123");
        settle();
        return card;
    }

    @Test
    public void flatListOpensItsDebts() {
        saveUser("1", "demo", "demo123", "1");
        OnlinePaymentFlatList flats = start(OnlinePaymentFlatList.class, new Intent().putExtra("title", "Online payment"));
        assertEquals("Park Evleri", ((TextView) row(flats, 0).findViewById(R.id.site)).getText().toString());
        row(flats, 0).performClick();
        // Tapping a flat stores its request id in APP.payment_params, then starts the debt list
        // with the flat as its title.
        assertEquals("1", APP.payment_params.getRequest_id());
        Intent i = next(flats);
        assertEquals(OnlinePaymentFlatDeptList.class.getName(), i.getComponent().getClassName());
        assertEquals("A Block No 3", i.getStringExtra("title"));
    }

    @Test
    public void debtsEditTotalAndCommission() {
        OnlinePaymentFlatDeptList a = debts();
        // The debts are 1500.00, 420.50 and 300.00, which sum to 2220.50. Changing the second to
        // 100.57 gives 1500.00 + 100.57 + 300.00 = 1900.57.
        assertEquals("2220.50 TL", text(a, R.id.tv_total));
        EditText heating = amount(a, 1);
        heating.setText("100.5");
        // Appending 7 gives 100.57, and the 9 appended after it is refused, so an amount never
        // gets a third decimal.
        heating.getText().append("7");
        heating.getText().append("9");
        assertEquals("100.57", heating.getText().toString());
        assertEquals("1900.57 TL", text(a, R.id.tv_total));

        row(a, 0).findViewById(R.id.payment).performClick();
        // The commission is 2% of the amount: 1500.00 gives 30.00, 1900.57 gives 38.0114 rounded
        // to 38.01, and 500 below gives 10.00.
        assertEquals("1500.00", APP.payment_params.getRequest_payment_amount());
        assertEquals("30.00", APP.payment_params.getPayment_commission_amount());
        ShadowDialog.getLatestDialog().dismiss();

        a.findViewById(R.id.tv_close).performClick();
        assertEquals("1900.57", APP.payment_params.getRequest_payment_amount());
        assertEquals("38.01", APP.payment_params.getPayment_commission_amount());
        // Paying everything joins the project ids of all three rows with [-].
        assertEquals("1[-]2[-]3", APP.payment_params.getRequest_project_ids());
        Dialog options = ShadowDialog.getLatestDialog();
        options.dismiss();

        // A zero, empty or lone-dot amount is refused: no new dialog appears, so the latest is
        // still the dismissed options dialog.
        for (String bad : new String[]{"0", "", "."}) {
            heating.setText(bad);
            row(a, 1).findViewById(R.id.payment).performClick();
            assertEquals(options, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void cardPaymentApprovedLowersDebts() throws Exception {
        OnlinePaymentFlatDeptList a = debts();
        amount(a, 0).setText("500");
        row(a, 0).findViewById(R.id.payment).performClick();
        PaymentCard card = start(PaymentCard.class, option(a, R.id.tv_cash));
        assertEquals("510.00 TL", text(card, R.id.tv_total));
        // The card screen adds the commission: 500.00 + 10.00 = 510.00.
        assertEquals("(10.00) Card commission", text(card, R.id.tv_commission_title));

        ViewGroup form = card.findViewById(R.id.credit_card_form);
        ((EditText) form.getChildAt(0)).setText("4111 1111 1111 1112");
        ((EditText) form.getChildAt(1)).setText("12/30");
        ((EditText) form.getChildAt(2)).setText("123");
        // A number differing only in its last digit keeps the send button disabled even after
        // lay_check is clicked, and the correct number enables it.
        card.findViewById(R.id.lay_check).performClick();
        assertFalse(card.findViewById(R.id.tv_go).isEnabled());
        ((EditText) form.getChildAt(0)).setText("4111 1111 1111 1111");
        assertTrue(card.findViewById(R.id.tv_go).isEnabled());

        card.findViewById(R.id.tv_read).performClick();
        settle();
        WebView contract = ShadowDialog.getLatestDialog().findViewById(R.id.webView1);
        // The contract is filled with the paying user's full name.
        assertTrue(shadowOf(contract).getLastLoadDataWithBaseURL().data.contains("Buyer: Ayşe Yılmaz"));
        ShadowDialog.getLatestDialog().dismiss();

        card.findViewById(R.id.tv_go).performClick();
        // Sending asks for confirmation before PaymentWebPage starts.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        settle();
        Intent toPage = next(card);
        PaymentWebPage page = bank(toPage, "approve");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());

        // The card screen receives RESULT_OK for the intent it started and shows the success
        // message, and confirming that message returns to Main.
        shadowOf(card).receiveResult(toPage, Activity.RESULT_OK, null);
        assertEquals("Your payment has been received.", message());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        settle();
        assertEquals(Main.class.getName(), next(card).getComponent().getClassName());
        // Reopening the debts shows the first lowered by the amount paid: 1500.00 - 500 = 1000.00.
        assertEquals("1000.00", amount(debts(), 0).getText().toString());
    }

    @Test
    public void installmentOptionDeclinedOrClosed() throws Exception {
        OnlinePaymentFlatDeptList a = debts();
        a.findViewById(R.id.tv_close).performClick();
        Intent toPage = option(a, R.id.tv_installment);
        PaymentWebPage page = bank(toPage, "decline");
        // A decline ends the page with result code 1, and the debt list reports it from the page's
        // result intent.
        assertEquals(1, shadowOf(page).getResultCode());
        shadowOf(a).receiveResult(toPage, 1, shadowOf(page).getResultIntent());
        assertEquals("The bank declined the payment.", message());

        page = start(PaymentWebPage.class, toPage);
        // Leaving with top_left gives result code 0, and the debts stay at 2220.50.
        page.findViewById(R.id.top_left).performClick();
        assertEquals(0, shadowOf(page).getResultCode());
        assertEquals("2220.50 TL", text(debts(), R.id.tv_total));

        // With the ledger emptied, the installment option starts nothing and reports the first
        // project id as an unknown debt.
        server.rows("ledger").clear();
        a.findViewById(R.id.tv_close).performClick();
        assertNull(option(a, R.id.tv_installment));
        assertEquals("Unknown debt: 1", message());
    }

    @Test
    public void guestSeesEmptyPaymentScreens() {
        APP.main_user = null;
        Activity flats = start(OnlinePaymentFlatList.class, new Intent());
        assertEquals(0, ((ListView) flats.findViewById(R.id.list)).getCount());
        Activity debts = start(OnlinePaymentFlatDeptList.class, new Intent());
        assertEquals(0, ((ListView) debts.findViewById(R.id.list)).getCount());
        // A guest sees no flats and no debts, and the installment card hides its option list.
        assertEquals(View.GONE, installmentCard().findViewById(R.id.list).getVisibility());
    }

    @Test
    public void failedLoadsKeepTheShownRows() {
        OnlinePaymentFlatDeptList a = debts();
        server.stop();
        refresh(a);
        settle();
        // After the failed refresh, the row still pays the 1500.00 it showed before.
        row(a, 0).findViewById(R.id.payment).performClick();
        assertEquals("1500.00", APP.payment_params.getRequest_payment_amount());

        // the installment options fail to load: the send button waits for them
        saveUser("1", "demo", "demo123", "1");
        PaymentCard card = installmentCard();
        card.findViewById(R.id.lay_check).performClick();
        assertFalse(card.findViewById(R.id.tv_go).isEnabled());
    }
}
