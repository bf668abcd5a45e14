package tr.brirovex.istanbul.mplus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import server.StandInServer;
import tr.brirovex.classes.USER;

/**
 * Base of the screen tests: a fresh stand-in server per test on a free port, APP.path pointed at
 * it, and the screens' AsyncTasks run on demand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected PausedExecutorService executor;
    /** The permissions that the screens ask for. */
    protected static final String[] ASKED_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void startServer() {
        server = StandInServer.start(0);
        APP.path = "http://127.0.0.1:" + server.port();
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // FileProvider caches its roots statically, but each test has its own external storage.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // granted beforehand, as after an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED_PERMISSIONS);
    }

    @After
    public void stopServer() {
        server.stop();
        executor.shutdownNow();
    }

    /** Runs background tasks and the main looper (with its delayed posts) until both are idle. */
    protected void settle() {
        for (int i = 0; i < 50; i++) {
            boolean ran = executor.runAll() > 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            if (!ran && !executor.hasQueuedTasks()) {
                return;
            }
        }
    }

    /** Saves a signed-in user as StartMain and LoginMain do. */
    protected void saveUser(String id, String code, String pass, String site) {
        APP.main_user = new USER(id, "", "", "", "", "", code, pass, site);
        APP.e.putString("USER", new Gson().toJson(APP.main_user)).commit();
    }

    protected <T extends Activity> T start(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        return a;
    }

    /** Pulls the screen's list down to refresh, as the user would; its task waits for settle(). */
    protected void refresh(Activity a) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(a.findViewById(R.id.refreshLayout), "mListener").onRefresh();
    }

    protected Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Answers a screen's permission request as the user would on the platform's dialog. */
    protected void answer(Activity a, Intent request, boolean allow) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(a.getApplication()).grantPermissions(names);
        }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent(request).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        settle();
    }
}
