/*
 * Drives the StartMain launch screen through each of its outcomes. A saved user whose login
 * succeeds goes to Main, with the stored USER refreshed and the push token sent. No user, or a
 * refused login, goes to LoginMain. A location request is made and start-up continues whether it
 * is granted or not. An old version name brings up a dialog that either finishes the screen or
 * opens a store link, and a failed connection offers a retry or a close. Each test starts a fresh
 * StartMain and then reads the started intents, the dialogs and the shared APP state.
 */
package tr.brirovex.istanbul.mplus.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import tr.brirovex.classes.USER;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.MyFirebaseMessagingService;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.user.LoginMain;

public class StartMainTest extends AppTest {

    /**
     * Every path that ends without a working user hands over to the login screen with a call_type
     * extra of "0".
     */
    private void assertLogin(StartMain a) {
        Intent next = next(a);
        assertEquals(LoginMain.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("call_type"));
    }

    private Dialog clickDialog(StartMain a, int button) {
        // Clearing the queue first means the intent read afterwards was started by this click, not
        // by the launch that showed the dialog.
        shadowOf(a).clearNextStartedActivities();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(button).performClick();
        settle();
        return d;
    }

    @Test
    public void savedUserLogsInWithPushTokenAndOpensMain() {
        // The token reaches the messaging service before StartMain starts, so the login can carry
        // it. The last assertion finds it in the first token row, beside user id "1".
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        saveUser("1", "demo", "demo123", "2");
        StartMain a = start(StartMain.class, new Intent());
        assertEquals(Main.class.getName(), next(a).getComponent().getClassName());
        // The stored USER is rewritten from the login reply, which supplies the name and keeps
        // site "2".
        USER u = new Gson().fromJson(APP.myPrefs.getString("USER", null), USER.class);
        assertEquals("Ayşe", u.name);
        assertEquals("2", u.site_id);
        assertArrayEquals(new String[]{"1", "token-1"}, server.rows("token").get(0));
    }

    @Test
    public void noUserOrRefusedLoginOpensLogin() {
        StartMain a = start(StartMain.class, new Intent());
        // With no saved user, no permission is requested under the default setup, and the next
        // intent is the login screen.
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertLogin(a);
        // A wrong password makes the login fail, and StartMain leaves both APP.main_user and the
        // stored USER null before opening login.
        saveUser("1", "demo", "wrong", "2");
        assertLogin(start(StartMain.class, new Intent()));
        assertNull(APP.main_user);
        assertNull(APP.myPrefs.getString("USER", null));
    }

    @Test
    public void locationIsAskedForAndStartGoesOnEitherWay() {
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        // Denying fine location and asking for a rationale makes StartMain request it. Robolectric
        // turns the request into an intent whose EXTRA_REQUEST_PERMISSIONS_NAMES lists the
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fine);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(fine, true);
        // Reset, so the assertions below show whether StartMain created the location manager
        // itself.
        APP.mLocationManager = null;
        StartMain a = start(StartMain.class, new Intent());
        Intent request = next(a);
        assertArrayEquals(new String[]{fine}, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // A refusal leaves no location manager, but start-up still goes on to login.
        answer(a, request, false);
        assertNull(APP.mLocationManager);
        assertLogin(a);

        a = start(StartMain.class, new Intent());
        // Granting on a second launch creates the location manager and leads to the same login
        // hand-over.
        answer(a, next(a), true);
        assertNotNull(APP.mLocationManager);
        assertLogin(a);
    }

    @Test
    public void oldVersionTerminatesOrOpensStore() {
        // With 0.4 as the installed version name, the dialog's positive button finishes StartMain
        // without starting anything.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(APP.package_name).versionName = "0.4";
        StartMain a = start(StartMain.class, new Intent());
        clickDialog(a, R.id.tv_positive);
        assertTrue(a.isFinishing());
        assertNull(next(a));

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(APP.package_name).versionName = "0.9";
        // With 0.9, the dialog shows the message in column 3 of version row 1, and its positive
        // button opens column 4 as an ACTION_VIEW link. The link is set here so the expected URL
        // is known.
        server.rows("version").get(1)[4] = "https://store.example/mplus";
        a = start(StartMain.class, new Intent());
        Dialog d = clickDialog(a, R.id.tv_positive);
        assertEquals(server.rows("version").get(1)[3], ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        Intent store = next(a);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/mplus", store.getDataString());
    }

    @Test
    public void failedConnectionRetriesOrCloses() throws Exception {
        String ok = APP.path, closed;
        // Binding port 0 takes a free port, and closing it at once leaves a local address where
        // nothing listens, so StartMain's request fails to connect.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + s.getLocalPort();
        }
        APP.path = closed;
        StartMain a = start(StartMain.class, new Intent());
        // The path is restored before the retry, so the second attempt succeeds and goes on to
        // login, since no user is saved.
        APP.path = ok;
        Dialog d = clickDialog(a, R.id.tv_positive);
        assertEquals(a.getString(R.string.s_connection_error), ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        assertLogin(a);

        APP.path = closed;
        a = start(StartMain.class, new Intent());
        // Choosing the negative button instead closes StartMain with nothing started.
        clickDialog(a, R.id.tv_negative);
        assertTrue(a.isFinishing());
        assertNull(next(a));
    }
}
