/*
 * Walks the finance screens from the menu to a flat's debt list and then its statement. The menu
 * shows a badge and passes a title and request id, the list shows a row per debt, and the detail
 * screen renders the statement as HTML into a WebView for a chosen date range. Further tests cover
 * the date pickers' upper limit, the empty view, a refresh that fails after rows are shown, and
 * mailing the statement as a JPEG. The intent read from one screen starts the next, so each step
 * runs on the extras the app itself chose.
 */
package tr.brirovex.istanbul.mplus.app.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import tr.brirovex.classes.OnlinePaymentFlatDeptlistItem;
import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.R;

public class FinanceTest extends AppTest {

    /**
     * Taps the given laid-out row and returns the intent that tap started.
     */
    private Intent click(android.app.Activity a, int row) {
        ListView list = a.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(row), row, row);
        return next(a);
    }

    /**
     * DatePicker months count from 0, so a month of 10 is November. The dialog is confirmed with
     * its positive button, as a user would do.
     */
    private void pick(android.app.Activity a, int field, int y, int m, int d) {
        a.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL, which is how the statement reaches the
     * WebView.
     */
    private String page(android.app.Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.mWebView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void statementOfChosenPeriod() {
        saveUser("1", "demo", "demo123", "1");
        FinanceMain main = start(FinanceMain.class, new Intent().putExtra("title", "Finance"));
        View badge = ((ListView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.badge);
        assertEquals("3", ((TextView) badge).getText().toString());
        Intent toList = click(main, 0);
        assertEquals("Dues", toList.getStringExtra("title"));
        assertEquals("1", toList.getStringExtra("request_id"));

        FinancePersonelFlatDeptList list = start(FinancePersonelFlatDeptList.class, toList);
        View row = ((ListView) list.findViewById(R.id.list)).getChildAt(0);
        assertEquals("Dues 2026 - A Block No 3", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("1500.00", ((TextView) row.findViewById(R.id.total)).getText().toString());

        FinancePersonelFlatDeptListDetail detail = start(FinancePersonelFlatDeptListDetail.class, click(list, 0));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Before any date is picked, the period runs from today to today.
        assertTrue(page(detail).contains(today + " - " + today));
        // The start is 1 November 2026 and the finish 1 December 2026. tv_start shows the start
        // day first, as 01-11-2026.
        pick(detail, R.id.lay_start, 2026, 10, 1);
        pick(detail, R.id.lay_finish, 2026, 11, 1);
        assertEquals("01-11-2026", ((TextView) detail.findViewById(R.id.tv_start)).getText().toString());
        detail.findViewById(R.id.lay_search).performClick();
        settle();
        String page = page(detail);
        // Searching reloads the statement for the new range: the November and December dues fall
        // inside it, and October's, before the start, do not.
        assertTrue(page, page.contains("November dues") && page.contains("December dues"));
        assertFalse(page, page.contains("October dues"));
    }

    @Test
    public void periodEndsToday() {
        saveUser("1", "demo", "demo123", "1");
        FinancePersonelFlatDeptList list = start(FinancePersonelFlatDeptList.class, new Intent().putExtra("request_id", "1"));
        FinancePersonelFlatDeptListDetail detail = start(FinancePersonelFlatDeptListDetail.class, click(list, 0));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (int field : new int[]{R.id.lay_start, R.id.lay_finish}) {
            detail.findViewById(field).performClick();
            // Both pickers cap their maximum date at today. Comparing formatted days ignores the
            // time of day.
            long max = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate();
            assertEquals(day.format(new Date()), day.format(new Date(max)));
        }
    }

    @Test
    public void emptyListShowsEmptyView() {
        saveUser("1", "demo", "demo123", "1");
        FinancePersonelFlatDeptList list = start(FinancePersonelFlatDeptList.class, new Intent().putExtra("request_id", "2"));
        // User 1 has rows for request 2, so the empty view stays hidden. User 2 has none for
        // request 9 and sees it.
        assertEquals(View.GONE, list.findViewById(android.R.id.empty).getVisibility());
        saveUser("2", "demo2", "secret2", "1");
        list = start(FinancePersonelFlatDeptList.class, new Intent().putExtra("request_id", "9"));
        assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void failedRefreshKeepsTheRowsTapped() {
        saveUser("1", "demo", "demo123", "1");
        FinancePersonelFlatDeptList list = start(FinancePersonelFlatDeptList.class, new Intent().putExtra("request_id", "1"));
        // With the server stopped the refresh fails, yet the row tapped afterwards still carries
        // the item shown before, serialised into selected_item.
        server.stop();
        refresh(list);
        settle();
        Intent detail = click(list, 0);
        assertEquals("Dues 2026 - A Block No 3", ((OnlinePaymentFlatDeptlistItem) detail.getSerializableExtra("selected_item")).getProject_name());
    }

    /** The host's WebView provider sets the view's frame; Robolectric's stand-in provider drops it. */
    @Implements(WebView.class)
    public static class FramedWebView extends ShadowWebView {
        @RealObject WebView real;

        @Implementation
        protected boolean setFrame(int l, int t, int r, int b) {
            return reflector(Frame.class, real).setFrame(l, t, r, b);
        }

        @ForType(View.class)
        interface Frame {
            @Direct
            boolean setFrame(int l, int t, int r, int b);
        }
    }

    @Test
    @Config(shadows = FramedWebView.class)
    public void mailSharesJpegOfStatement() throws Exception {
        saveUser("1", "demo", "demo123", "1");
        FinancePersonelFlatDeptList list = start(FinancePersonelFlatDeptList.class, new Intent().putExtra("request_id", "1"));
        FinancePersonelFlatDeptListDetail detail = start(FinancePersonelFlatDeptListDetail.class, click(list, 0));
        detail.findViewById(R.id.top_right).performClick();
        Intent chooser = next(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // The image is written as temp.jpg in external storage, and its first three bytes must be
        // the JPEG start marker.
        byte[] jpg = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "temp.jpg").toPath());
        assertEquals("ffd8ff", String.format("%02x%02x%02x", jpg[0], jpg[1], jpg[2]));
    }
}
