package tr.brirovex.istanbul.mplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The host's part, outside the normal test run: starts the stand-in server, launches the manifest's
 * launcher activity, lets its background work finish, follows the screens it opens, then prints the
 * screen it lands on and saves it as target/launcher-screen.png.
 * mvn -q test -Dtest=Launcher [-Dlauncher.user=demo/demo123]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTest {

    @Test
    public void launch() throws Exception {
        // a fresh install: nothing granted yet
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ASKED_PERMISSIONS);
        String user = System.getProperty("launcher.user", "");
        if (user.contains("/")) {
            saveUser("1", user.split("/")[0], user.split("/")[1], "");
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity screen = null;
        while (intent != null) {
            screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            // screens of the app only; each permission request is allowed, as a user tapping "Allow" would
            intent = null;
            for (Intent started; (started = next(screen)) != null; ) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                    System.out.println("Allowed " + Arrays.toString(started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                    answer(screen, started, true);
                } else if (intent == null && started.getComponent() != null) {
                    intent = started;
                }
            }
        }
        System.out.println("Landed on " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/launcher-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
