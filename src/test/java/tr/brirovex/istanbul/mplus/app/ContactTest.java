/*
 * Drives the Contact screen against the local test server, whose reply depends on the user and
 * site saved by saveUser. For site 2 it checks the header, the single map pin and camera, the
 * social icons opening web dialogs, and the call and mail actions. For site 1 it checks the
 * fallback chain of the directions icon. For a site without data, and for no user at all, it
 * checks the generic error dialog. Results are read from the latest dialog or from the next
 * started intent.
 */
package tr.brirovex.istanbul.mplus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.R;

public class ContactTest extends AppTest {

    /** The map the activity's map fragment hands out, as late as a real map's. */
    public static GoogleMap map(FragmentActivity a) {
        // A one-element array lets the callback lambda hand the map out; it stays null if the
        // callback has not run by the end of the idle.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(g -> m[0] = g);
        // The map arrives through a callback posted to the main looper, so idling it for a second
        // lets that callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return m[0];
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSiteWithPinAndOpensItsLinks() {
        saveUser("1", "demo", "demo123", "2");
        Contact a = start(Contact.class, new Intent()); // the reply comes before the map
        assertEquals("Deniz Konutları Management", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals("Sahil Yolu No 5, Kartal, İstanbul", ((TextView) a.findViewById(R.id.adres)).getText().toString());
        GoogleMap m = map(a);
        assertEquals(1, m.getMarkers().size());
        assertEquals(40.8876, m.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(29.1857, m.getMarkers().get(0).getPosition().longitude, 1e-9);
        assertEquals(40.8876, m.getCameraPosition().target.latitude, 1e-9);
        // The camera is centred on the pin at zoom 14, compared with zero tolerance.
        assertEquals(14f, m.getCameraPosition().zoom, 0);

        // Parallel arrays: the icon at index i must open a web dialog that loads the address at
        // the same index.
        int[] ids = {R.id.img_facebook, R.id.img_twitter, R.id.img_instagram};
        String[] urls = {"https://facebook.example/deniz", "https://twitter.example/deniz", "https://instagram.example/deniz"};
        for (int i = 0; i < 3; i++) {
            a.findViewById(ids[i]).performClick();
            // Each click opens a new web dialog, so the latest one belongs to the icon just
            // clicked.
            WebView w = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
            assertEquals(urls[i], shadowOf(w).getLastLoadedUrl());
        }

        a.findViewById(R.id.img_tel).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        // The call dialog shows the phone number as its title.
        assertEquals("02165550202", text(call, R.id.tv_title));
        call.findViewById(R.id.tv_positive).performClick();
        // next() takes the next started intent off the shadow's queue, so each intent is read
        // once.
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02165550202", dial.getDataString());

        a.findViewById(R.id.img_mail).performClick();
        Intent mail = next(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"deniz@brirovex.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void directionsTryMapsThenAnyViewerThenToast() {
        saveUser("1", "demo", "demo123", "1");
        Contact a = start(Contact.class, new Intent());
        // Makes starting an activity fail when nothing resolves the intent, which is what sends
        // the screen to its toast.
        shadowOf(a.getApplication()).checkActivities(true);
        a.findViewById(R.id.img_path).performClick();
        assertTrue(ShadowToast.showedToast("Google Haritalar yüklü değil..."));
        assertNull(next(a));

        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        ComponentName[] apps = {new ComponentName("some.viewer", "some.viewer.View"),
                new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")};
        // Handlers added in the first pass stay registered, so the second pass sees both a generic
        // geo viewer and the maps activity. The first pass yields an implicit intent with no
        // component; the second yields an intent aimed at the maps activity.
        for (int i = 0; i < 2; i++) {
            pm.addActivityIfNotPresent(apps[i]);
            pm.addIntentFilterForActivity(apps[i], geo);
            a.findViewById(R.id.img_path).performClick();
            Intent in = next(a);
            assertEquals(i == 0 ? null : apps[1], in.getComponent());
            // Both passes send the same geo URI, built from site 1's coordinates with a label.
            assertEquals("geo:40.9923,29.1244?q=40.9923,29.1244(Site Resident)", in.getDataString());
        }
    }

    @Test
    public void siteWithoutContactDataShowsError() {
        saveUser("2", "demo2", "secret2", "2");
        Contact a = start(Contact.class, new Intent());
        assertEquals("", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(a.getString(R.string.s_unexpected_connection_error_has_occured),
                text(ShadowDialog.getLatestDialog(), R.id.tv_message));
    }

    @Test
    public void withoutUserShowsErrorAndIconsOpenNothing() {
        // With no user the load fails and the error dialog appears; the social icon still opens a
        // web dialog, but its address is empty.
        APP.main_user = null;
        Contact a = start(Contact.class, new Intent());
        assertEquals(a.getString(R.string.s_unexpected_connection_error_has_occured),
                text(ShadowDialog.getLatestDialog(), R.id.tv_message));
        a.findViewById(R.id.img_facebook).performClick();
        assertEquals("", shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
