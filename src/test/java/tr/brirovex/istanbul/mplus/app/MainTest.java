/*
 * Drives Main and the screens it leads to (Home, Notifications, SelfAd), plus the push messaging
 * service, against the local test server, whose replies depend on the user and site saved by
 * saveUser. Helpers read list rows straight from the adapter, the latest dialog's message, a
 * site's indicator colour and the USER JSON saved in preferences. Tests that need pause and resume
 * keep the ActivityController. Between steps they call settle() so queued background loads and
 * posted UI work finish before anything is asserted.
 */
package tr.brirovex.istanbul.mplus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import server.StandInServer;

import tr.brirovex.classes.MainItem;
import tr.brirovex.classes.USER;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.MyFirebaseMessagingService;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.assistance.AssistanceServices;
import tr.brirovex.istanbul.mplus.app.finance.FinanceMain;
import tr.brirovex.istanbul.mplus.app.management.ManagementMain;
import tr.brirovex.istanbul.mplus.app.payment.OnlinePaymentFlatList;
import tr.brirovex.istanbul.mplus.app.profile.Home;
import tr.brirovex.istanbul.mplus.app.request.RequestMain;
import tr.brirovex.istanbul.mplus.app.request.RequestReview;
import tr.brirovex.istanbul.mplus.app.request.SurveyMain;
import tr.brirovex.istanbul.mplus.app.user.LoginMain;

public class MainTest extends AppTest {

    /**
     * Builds a fresh row view from the adapter, so it reflects the current data even for rows that
     * are not laid out; its own click listener still works when it is clicked.
     */
    private static View row(android.app.Activity a, int i) {
        AbsListView list = a.findViewById(R.id.list);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message through the latest dialog's decor view, so whichever dialog opened last is
     * the one checked.
     */
    private static String dialog() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message);
    }

    private static int count(android.app.Activity a) {
        return ((AbsListView) a.findViewById(R.id.list)).getAdapter().getCount();
    }

    /**
     * The first child of hs holds one view per site. The cast requires the indicator background to
     * be a plain colour; 0 means fully transparent, the unchosen state.
     */
    private static int indicator(Main a, int i) {
        View site = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.hs)).getChildAt(0)).getChildAt(i);
        return ((ColorDrawable) site.findViewById(R.id.indicator).getBackground()).getColor();
    }

    /**
     * Reads what was persisted rather than APP.main_user, so it shows what a later start would
     * restore.
     */
    private static USER stored() {
        return new Gson().fromJson(APP.myPrefs.getString("USER", null), USER.class);
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void loadsHomeAndPlaysWelcomeVideo() throws Exception {
        saveUser("1", "demo", "demo123", "1");
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, new Intent()).setup();
        settle();
        Main a = c.get();
        // The home menu is a two-column grid; row 0 carries badge "3", while row 2 has no badge.
        assertEquals(2, ((GridView) a.findViewById(R.id.list)).getNumColumns());
        assertEquals("Management", text(row(a, 0), R.id.title));
        assertEquals("3", text(row(a, 0), R.id.badge));
        assertEquals(View.GONE, row(a, 2).findViewById(R.id.badge).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.badge_left).getVisibility());
        assertEquals("2", ((TextView) a.findViewById(R.id.badge_left)).getText().toString());
        assertEquals("Ayşe", stored().name);
        assertEquals("Park Evleri Management", APP.main_contact_title);
        assertEquals("park@brirovex.example", APP.main_contact_email);
        // Loading the home data for this user also opens RequestReview.
        assertEquals(RequestReview.class.getName(), screen(next(a)));

        VideoView video = a.findViewById(R.id.video);
        // The welcome video is fetched in real time, so the test sleeps between looper idles, for
        // at most 100 × 50 ms = 5 s, until the video view becomes visible.
        for (int i = 0; i < 100 && video.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The file is saved under external storage and handed to the VideoView as a FileProvider
        // content URI with the package's provider authority.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "mplus/welcome.mp4").exists());
        assertEquals("content://tr.brirovex.istanbul.mplus.provider/external_files/mplus/welcome.mp4",
                shadowOf(video).getVideoURIString());
        video.seekTo(4200);
        // Pausing stores the position, 4200 ms, under video_time; after seeking to 0, resuming
        // must restore 4200 from preferences.
        c.pause();
        assertEquals(4200, APP.myPrefs.getInt("video_time", 0));
        video.seekTo(0);
        c.resume();
        settle();
        assertEquals(4200, video.getCurrentPosition());
    }

    @Test
    public void failedLoadsKeepWhatIsShownAndNoUserSeesTheError() {
        saveUser("1", "demo", "demo123", "1");
        Main a = start(Main.class, new Intent());
        // With the server gone, the refresh fails but the menu keeps its earlier rows, and a site
        // can still be chosen offline.
        server.stop();
        refresh(a);
        settle();
        assertEquals("Management", text(row(a, 0), R.id.title));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.hs)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(a.getResources().getColor(R.color.a_main11), indicator(a, 1));

        // runNext runs only the first queued task, the initial load, while no server is running.
        // The server is then restarted on a new free port, so APP.path must be reset before
        // settle() runs the reload queued by resume.
        Main first = Robolectric.buildActivity(Main.class, new Intent()).setup().get();
        executor.runNext(); // the first load finds no server, the resume reload finds it again
        server = StandInServer.start(0);
        APP.path = "http://127.0.0.1:" + server.port();
        settle();
        // The dialog comes from the failed first load, while the badge "2" comes from the reload
        // that succeeded.
        assertEquals(first.getString(R.string.s_unexpected_connection_error_has_occured), dialog());
        assertEquals("2", ((TextView) first.findViewById(R.id.badge_left)).getText().toString());

        APP.main_user = null;
        Main guest = start(Main.class, new Intent());
        assertEquals(guest.getString(R.string.s_unexpected_connection_error_has_occured), dialog());
    }

    @Test
    public void menuAndHeaderOpenTheirScreens() {
        // For user 2, row 3 only shows a message dialog; rows 0 to 2 open screens.
        saveUser("2", "demo2", "secret2", "1");
        Main a = start(Main.class, new Intent());
        row(a, 3).performClick();
        assertEquals("The security desk is open day and night: 0216 555 01 99", dialog());
        // Parallel with rows 0 to 2; each started screen receives the row's title as its "title"
        // extra.
        Class<?>[] menu = {ManagementMain.class, FinanceMain.class, RequestMain.class};
        for (int i = 0; i < 3; i++) {
            row(a, i).performClick();
            Intent next = next(a);
            assertEquals(menu[i].getName(), screen(next));
            assertEquals(text(row(a, i), R.id.title), next.getStringExtra("title"));
        }
        // Parallel arrays: the header view at index i opens the screen at the same index.
        int[] header = {R.id.top_left, R.id.top_right, R.id.top_right2, R.id.lay_payment};
        Class<?>[] opens = {Home.class, Contact.class, AssistanceServices.class, OnlinePaymentFlatList.class};
        for (int i = 0; i < 4; i++) {
            a.findViewById(header[i]).performClick();
            assertEquals(opens[i].getName(), screen(next(a)));
        }
    }

    @Test
    public void siteChoiceIsSavedAndRestoredWithItsAnnouncementAndSurvey() {
        // An empty site makes Main choose the first site, "1", and save it in the stored USER.
        saveUser("1", "demo", "demo123", "");
        Main a = start(Main.class, new Intent());
        // Discards the first intent started on load so it does not mix with later checks.
        next(a);
        assertEquals("1", stored().site_id);
        int chosen = a.getResources().getColor(R.color.a_main11);
        assertEquals(chosen, indicator(a, 0));
        ((ViewGroup) ((ViewGroup) a.findViewById(R.id.hs)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("2", stored().site_id);
        assertEquals(chosen, indicator(a, 1));
        // The previously chosen site's indicator drops to colour 0 (transparent) once another site
        // is chosen.
        assertEquals(0, indicator(a, 0));

        // Reloads the user from preferences, so the second Main starts with site 2 saved.
        APP.main_user = stored();
        Main b = start(Main.class, new Intent());
        Map<String, Intent> started = new HashMap<>();
        // Drains every started intent into a map keyed by class name; a later intent for the same
        // screen would replace an earlier one.
        for (Intent i = next(b); i != null; i = next(b)) started.put(screen(i), i);
        assertTrue(started.containsKey(RequestReview.class.getName()));
        assertEquals("1", started.get(SurveyMain.class.getName()).getStringExtra("request_id"));
        Intent ad = started.get(SelfAd.class.getName());
        SelfAd s = start(SelfAd.class, ad);
        // The ad's HTML travels in the "onemli" extra and is loaded verbatim into the SelfAd
        // WebView.
        assertTrue(ad.getStringExtra("onemli").startsWith("<h2>Water cut</h2>"));
        assertEquals(ad.getStringExtra("onemli"), shadowOf((WebView) s.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data);
        s.findViewById(R.id.img_close).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void badgesHideForZeroOrTextAndReloadOnResume() {
        saveUser("1", "demo", "demo123", "1");
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, new Intent()).setup();
        settle();
        Main a = c.get();
        // Once Notifications has been opened, the reload on resume hides the left badge.
        start(Notifications.class, new Intent());
        c.pause().resume();
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.badge_left).getVisibility());
        // results is Main's public list; replacing row 0 with the badge text "new" must hide that
        // row's badge, and row() sees the change without any adapter notification.
        a.results.set(0, new MainItem("1", "Management", "", "", "", "SEGUEFORMANAGEMENTVIEW", "new"));
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void profileRowsShowBadgesAndOpenTheirScreens() {
        saveUser("1", "demo", "demo123", "1");
        Home a = start(Home.class, new Intent());
        // Row 0 of Home shows badge "2"; row 1 has none.
        assertEquals("2", text(row(a, 0), R.id.badge));
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.badge).getVisibility());
        Class<?>[] opens = {Notifications.class, Contact.class, OnlinePaymentFlatList.class, LoginMain.class};
        for (int i = 0; i < 4; i++) {
            ((AbsListView) a.findViewById(R.id.list)).performItemClick(null, i, i);
            Intent next = next(a);
            assertEquals(opens[i].getName(), screen(next));
            if (i == 0) assertEquals("0", next.getStringExtra("call_type"));
            if (i == 2) assertEquals("Online payment", next.getStringExtra("title"));
        }
        // The last row signs out, which clears both the in-memory user and the saved USER
        // preference.
        assertNull(APP.main_user);
        assertNull(APP.myPrefs.getString("USER", null));
    }

    @Test
    public void notificationsListEditAndRemove() throws Exception {
        saveUser("1", "demo", "demo123", "1");
        Notifications a = start(Notifications.class, new Intent().putExtra("call_type", "0"));
        assertEquals(2, count(a));
        // The row's date must be what APP.getTimeAgo gives for the server's timestamp parsed with
        // the same pattern.
        String ago = APP.getTimeAgo(new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse("2026-11-02 09:30:00"), a);
        assertTrue(!ago.isEmpty() && ago.equals(text(row(a, 0), R.id.date)));
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.img_remove).getVisibility());
        // img_right turns on edit mode, which shows each row's remove icon.
        a.findViewById(R.id.img_right).performClick();
        View remove = row(a, 0).findViewById(R.id.img_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        // Two clicks on the same row queue two removals of one notification. After settle(), one
        // succeeds and the other reports the server's "not found" message, leaving one row.
        remove.performClick();
        remove.performClick();
        settle();
        assertEquals("This notification could not be found.", dialog());
        assertEquals(1, count(a));
        assertEquals("Dues", text(row(a, 0), R.id.title));
    }

    @Test
    public void notificationsCloseToMainOnlyFromPushAndNeedAUser() {
        saveUser("1", "demo", "demo123", "1");
        // call_type "1" (opened from a push) makes closing start Main; "0" only finishes the
        // screen.
        for (String type : new String[]{"1", "0"}) {
            Notifications a = start(Notifications.class, new Intent().putExtra("call_type", type));
            a.findViewById(R.id.img_right2).performClick();
            assertTrue(a.isFinishing());
            Intent next = next(a);
            assertEquals(type.equals("1") ? Main.class.getName() : null, next == null ? null : screen(next));
        }
        // With the USER preference removed, creating Notifications finishes it at once and opens
        // LoginMain.
        APP.e.remove("USER").commit();
        Notifications none = Robolectric.buildActivity(Notifications.class, new Intent()).create().get();
        assertTrue(none.isFinishing());
        assertEquals(LoginMain.class.getName(), screen(next(none)));
    }

    /**
     * Puts the JSON under the "message" data key, calls onMessageReceived directly on a created
     * service, and reads back the notification posted with id 101.
     */
    private Notification push(String json) {
        Bundle b = new Bundle();
        b.putString("message", json);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        return shadowOf(nm()).getNotification(101);
    }

    private NotificationManager nm() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /**
     * Checks the channel id, that the channel's sound is the android.resource URI of the raw
     * resource, and that tapping opens the given screen with call_type "1".
     */
    private void check(Notification n, String channel, int sound, Class<?> opens) {
        assertEquals(channel, n.getChannelId());
        assertEquals(Uri.parse("android.resource://" + APP.package_name + "/" + sound), nm().getNotificationChannel(channel).getSound());
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(opens.getName(), screen(i));
        assertEquals("1", i.getStringExtra("call_type"));
    }

    @Test
    public void pushPostsNotificationByItsSoundAndAction() {
        // The manifest must route the messaging event action to MyFirebaseMessagingService.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(APP.package_name);
        assertEquals(MyFirebaseMessagingService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        // Sound "default" with click_action MAIN_ACTIVITY selects the default channel and opens
        // Main.
        Notification n = push("{\"title\":\"Dues\",\"body\":\"Pay by the 15th.\",\"sound\":\"default\",\"click_action\":\"MAIN_ACTIVITY\"}");
        assertEquals("Dues", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Pay by the 15th.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        check(n, "my_channel_01", R.raw.notification_default, Main.class);
    }

    @Test
    public void otherSoundOrMalformedPushUsesReminderAndOpensNotifications() {
        // Truncated JSON, a missing message and an unknown sound or action all fall back to the
        // reminder channel and open Notifications.
        check(push("{\"title\":\"Broken\""), "my_channel_reminder_01", R.raw.notification_reminder, Notifications.class);
        check(push(null), "my_channel_reminder_01", R.raw.notification_reminder, Notifications.class);
        check(push("{\"title\":\"Meeting\",\"body\":\"Saturday\",\"sound\":\"bell\",\"click_action\":\"DEFAULT_ACTIVITY\"}"),
                "my_channel_reminder_01", R.raw.notification_reminder, Notifications.class);
    }
}
