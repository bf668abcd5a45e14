/*
 * Covers the management menu and what its items open. ManagementMain shows a title, blog and
 * announcement badges, and a three-column grid of documents. An HTML document opens in a
 * MyWebContentDialog, a PDF opens in a MyPdfDialog that shows each page as an ImageView, and the
 * blog entry opens BlogAnnouncements, whose read posts clear the badge when the menu resumes. The
 * two PdfRenderer shadows work as a pair: the renderer reads the file once and keeps the page
 * count and size, and each Page it opens reads that size back through Shadow.extract.
 */
package tr.brirovex.istanbul.mplus.app.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tr.brirovex.classes.ManagementMainItem;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.Contact;
import tr.brirovex.views.MyPdfDialog;
import tr.brirovex.views.MyWebContentDialog;

public class ManagementTest extends AppTest {
    /**
     * The extras ManagementMain is started with; only the title is checked.
     */
    private final Intent fromMain = new Intent().putExtra("title", "Management");

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void click(AdapterView<?> list, int position) {
        // Takes a new view from the adapter rather than a laid-out child, so any position can be
        // clicked.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String content(Dialog d) {
        return shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /** The host's PdfRenderer is native: this one counts the "/Type /Page" objects and takes the first /MediaBox. */
    @Implements(PdfRenderer.class)
    public static class StandInPdfRenderer {
        @RealObject PdfRenderer real;
        int pages, width, height;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // ISO-8859-1 maps each byte to exactly one char, so binary parts of the file cannot
            // break the regex search.
            String pdf = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), "ISO-8859-1");
            // The \b after Page keeps the /Type /Pages tree node out of the count, since the s
            // that follows it is a word character.
            for (Matcher m = Pattern.compile("/Type\\s*/Page\\b").matcher(pdf); m.find(); ) pages++;
            // The first MediaBox gives the size of every page. For [0 0 595 842] the width is 595
            // - 0 and the height 842 - 0, each difference cut to an int. A file with no MediaBox
            // makes group throw IllegalStateException, because find failed.
            Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(pdf);
            box.find();
            width = (int) (Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1)));
            height = (int) (Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)));
        }

        @Implementation
        protected int getPageCount() { return pages; }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Calls the real Page constructor with the renderer and the index, which
            // StandInPdfPage's __constructor__ intercepts.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {}
    }

    @Implements(PdfRenderer.Page.class)
    public static class StandInPdfPage {
        StandInPdfRenderer doc;

        /**
         * Keeps the renderer's shadow, so width and height come from the size read from the file.
         */
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) { doc = Shadow.extract(renderer); }

        @Implementation
        protected int getWidth() { return doc.width; }

        @Implementation
        protected int getHeight() { return doc.height; }

        /**
         * Drawing is skipped: the test counts page views and never looks at their pixels.
         */
        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {}

        @Implementation
        protected void close() {}
    }

    @Test
    @Config(shadows = {StandInPdfRenderer.class, StandInPdfPage.class})
    public void documentsWithBadgesOpenInTheirDialogs() {
        saveUser("1", "demo", "demo123", "1");
        ManagementMain a = start(ManagementMain.class, fromMain);
        assertEquals("Management", text(a.findViewById(R.id.tv_title)));
        // Badges show the server's counts, and the blog badge is visible with 2.
        assertEquals("2", text(a.findViewById(R.id.badge_blog)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.badge_blog).getVisibility());
        assertEquals("1", text(a.findViewById(R.id.badge_announcement)));
        GridView list = a.findViewById(R.id.list);
        assertEquals(3, list.getNumColumns());
        assertEquals(2, list.getAdapter().getCount());

        click(list, 0);
        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof MyWebContentDialog);
        assertEquals("Site rules", text(web.findViewById(R.id.tv_title)));
        assertTrue(content(web).startsWith("<h2>Site rules</h2>"));

        click(list, 1);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Opening the PDF also shows another dialog on top of it, so the PDF dialog is the second
        // to last shown.
        Dialog pdf = shown.get(shown.size() - 2);
        assertTrue(pdf instanceof MyPdfDialog);
        assertEquals("Budget 2026", text(pdf.findViewById(R.id.tv_title)));
        settle();
        LinearLayout pages = pdf.findViewById(R.id.lay_pages);
        // After settling, the dialog holds one ImageView for the one page the renderer counted in
        // the file.
        assertEquals(1, pages.getChildCount());
        assertTrue(pages.getChildAt(0) instanceof ImageView);

        a.findViewById(R.id.top_right).performClick();
        assertEquals(Contact.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void badgeOfZeroOrTextIsHidden() {
        // For a user of site 2, the blog badge is hidden.
        saveUser("1", "demo", "demo123", "2");
        ManagementMain a = start(ManagementMain.class, fromMain);
        assertEquals(View.GONE, a.findViewById(R.id.badge_blog).getVisibility());
        assertEquals("1", text(a.findViewById(R.id.badge_announcement)));
        // The adapter is built directly from items whose last field is "0", "new" and "3". The
        // badge is hidden for zero and for text that is not a number, and is shown with 3.
        ManagementMain.lazy adapter = a.new lazy(new ArrayList<>(Arrays.asList(new ManagementMainItem("1", "A", "", "", "0"),
                new ManagementMainItem("2", "B", "", "", "new"), new ManagementMainItem("3", "C", "", "", "3"))));
        GridView list = a.findViewById(R.id.list);
        assertEquals(View.GONE, adapter.getView(0, null, list).findViewById(R.id.badge).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, list).findViewById(R.id.badge).getVisibility());
        assertEquals("3", text(adapter.getView(2, null, list).findViewById(R.id.badge)));
    }

    @Test
    public void readPostsDropTheBadgeOnReturn() {
        saveUser("1", "demo", "demo123", "1");
        // The controller keeps ManagementMain alive, paused and stopped while BlogAnnouncements
        // runs, so restart and resume later replay a return to it.
        ActivityController<ManagementMain> c = Robolectric.buildActivity(ManagementMain.class, fromMain).setup();
        settle();
        ManagementMain a = c.get();
        a.findViewById(R.id.lay_blog).performClick();
        Intent in = next(a);
        c.pause().stop();

        BlogAnnouncements b = start(BlogAnnouncements.class, in);
        assertEquals(a.getString(R.string.s_blog_posts), text(b.findViewById(R.id.tv_title)));
        AdapterView<?> list = b.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1", text(list.getAdapter().getView(1, null, list).findViewById(R.id.badge)));
        click(list, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Saving heat", text(d.findViewById(R.id.tv_title)));
        // The post's HTML is loaded exactly as stored, with nothing wrapped around it.
        assertEquals("<p>Close the windows while the heating runs.</p>", content(d));

        c.restart().resume();
        settle();
        // After a post is read, the blog badge is hidden on return, while the announcement count
        // stays at 1.
        assertEquals(View.GONE, a.findViewById(R.id.badge_blog).getVisibility());
        assertEquals("1", text(a.findViewById(R.id.badge_announcement)));
    }

    @Test
    public void guestSeesAnEmptyGrid() {
        APP.main_user = null;
        ManagementMain a = start(ManagementMain.class, fromMain);
        // With no main_user the grid is empty and shows its empty view, and no blog badge appears.
        assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.badge_blog).getVisibility());
    }

    @Test
    public void tapAfterFailedRefreshOpensTheItemShown() {
        saveUser("1", "demo", "demo123", "1");
        ManagementMain a = start(ManagementMain.class, fromMain);
        // Stopping the server makes the refresh fail, but tapping row 0 must still open the item
        // shown before it.
        server.stop();
        refresh(a);
        settle();
        click(a.findViewById(R.id.list), 0);
        assertEquals("Site rules", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)));
    }
}
