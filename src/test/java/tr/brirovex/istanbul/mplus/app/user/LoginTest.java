/*
 * Robolectric tests for sign-in and sign-up: the login screen in both call types, the new-member
 * screen that carries the membership contract, and the new-user form. Each test fills the user,
 * password and repeat-password fields through fill, taps a button and settles. It then checks the
 * latest dialog's text and icon, the user saved as JSON under USER in APP.myPrefs, rows on the
 * test server, and which activity was started or what result was returned. With call_type 0 a
 * login goes on to Main. With call_type 1 it returns RESULT_OK with result OK and starts nothing.
 */
package tr.brirovex.istanbul.mplus.app.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tr.brirovex.classes.USER;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.MyFirebaseMessagingService;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.Main;

public class LoginTest extends AppTest {

    /**
     * Texts fill the fields in the order user, password, password again, so passing two texts
     * leaves the repeat field as it was.
     */
    private void fill(Activity a, int button, String... texts) {
        int[] ids = {R.id.et_user, R.id.et_pass, R.id.et_pass_again};
        for (int i = 0; i < texts.length; i++) ((EditText) a.findViewById(ids[i])).setText(texts[i]);
        a.findViewById(button).performClick();
        settle();
    }

    /** The latest dialog is a warning (status 2) with this text. */
    private void assertWarning(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        ImageView icon = d.findViewById(R.id.img_icon);
        // A warning is recognised by its icon having been made from the platform alert drawable,
        // not by its text alone.
        assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private USER saved() {
        // Gson gives null for a null string, so this is null when nothing is stored under USER,
        // which the failure tests rely on.
        return new Gson().fromJson(APP.myPrefs.getString("USER", null), USER.class);
    }

    private void assertOk(Activity a) {
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("OK", shadowOf(a).getResultIntent().getStringExtra("result"));
        assertTrue(a.isFinishing());
    }

    private static Intent ok() {
        return new Intent().putExtra("result", "OK");
    }

    @Test
    public void checksFieldsThenLogsInToMain() {
        LoginMain a = start(LoginMain.class, new Intent().putExtra("call_type", "0"));
        // Each empty field is refused in turn, user code first, before the right pair logs in.
        fill(a, R.id.tv_login, "", "demo123");
        assertWarning(a.getString(R.string.s_please_enter_a_valid_user_code));
        fill(a, R.id.tv_login, "demo", "");
        assertWarning(a.getString(R.string.s_please_enter_x, a.getString(R.string.s_password)));
        fill(a, R.id.tv_login, "demo", "demo123");
        assertEquals(Main.class.getName(), next(a).getComponent().getClassName());
        assertEquals("1", saved().id);
        assertEquals("demo", APP.main_user.user_name);
    }

    @Test
    public void refusedThenAcceptedForResult() {
        LoginMain a = start(LoginMain.class, new Intent().putExtra("call_type", "1"));
        // A wrong password shows the server's message and starts nothing.
        fill(a, R.id.tv_login, "demo", "wrong");
        assertWarning("Wrong user code or password.");
        assertNull(next(a));
        fill(a, R.id.tv_login, "demo2", "secret2");
        // With call_type 1 a good login returns a result instead of starting Main.
        assertOk(a);
        assertNull(next(a));
        assertEquals("2", saved().id);
    }

    @Test
    public void newMemberWayCarriesContractAndOkGoesOn() {
        LoginMain a = start(LoginMain.class, new Intent().putExtra("call_type", "0"));
        a.findViewById(R.id.tv_new).performClick();
        settle();
        // The new-member button starts LoginNew for result, with the contract text as an extra.
        ShadowActivity.IntentForResult toNew = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginNew.class.getName(), toNew.intent.getComponent().getClassName());
        assertTrue(toNew.intent.getStringExtra("contract").contains("Membership agreement"));

        LoginNew n = start(LoginNew.class, toNew.intent);
        assertEquals(toNew.intent.getStringExtra("contract"), shadowOf(n.webView1).getLastLoadDataWithBaseURL().data);
        n.findViewById(R.id.tv_old).performClick();
        // The old-member button reopens LoginMain with call_type 1, so a login there returns to
        // LoginNew rather than going to Main.
        ShadowActivity.IntentForResult old = shadowOf(n).getNextStartedActivityForResult();
        assertEquals(LoginMain.class.getName(), old.intent.getComponent().getClassName());
        assertEquals("1", old.intent.getStringExtra("call_type"));
        n.findViewById(R.id.tv_new).performClick();
        ShadowActivity.IntentForResult neu = shadowOf(n).getNextStartedActivityForResult();
        assertEquals(NewUser.class.getName(), neu.intent.getComponent().getClassName());
        // An OK result from NewUser makes LoginNew finish with OK too.
        shadowOf(n).receiveResult(neu.intent, Activity.RESULT_OK, ok());
        assertOk(n);
        // A fresh LoginNew checks the same pass-through for the old-member way.
        LoginNew n2 = start(LoginNew.class, toNew.intent);
        n2.findViewById(R.id.tv_old).performClick();
        shadowOf(n2).receiveResult(shadowOf(n2).getNextStartedActivity(), Activity.RESULT_OK, ok());
        assertOk(n2);

        // Back in LoginMain, an OK from the new-member way goes on to Main, as a login would.
        shadowOf(a).receiveResult(toNew.intent, Activity.RESULT_OK, ok());
        assertEquals(Main.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void newUserChecksThenCreatesAccount() {
        // Handing the messaging service a token first lets the token row for the new account be
        // checked below.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-new");
        NewUser a = start(NewUser.class, new Intent());
        fill(a, R.id.tv_done, "", "p1", "p1");
        assertWarning(a.getString(R.string.s_please_enter_a_valid_user_code));
        fill(a, R.id.tv_done, "newbie", "", "p1");
        assertWarning(a.getString(R.string.s_please_enter_x, a.getString(R.string.s_password)));
        fill(a, R.id.tv_done, "newbie", "p1", "");
        assertWarning(a.getString(R.string.s_please_enter_x, a.getString(R.string.s_password_again)));
        fill(a, R.id.tv_done, "newbie", "p1", "p2");
        // Mismatched passwords are refused, and no user is saved.
        assertWarning(a.getString(R.string.s_your_passwords_doesnt_match));
        assertNull(saved());

        fill(a, R.id.tv_done, "newbie", "p1", "p1");
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Your account has been created.", ((TextView) info.findViewById(R.id.tv_message)).getText().toString());
        // The new account gets id 3, and the token row pairs that id with the token set above.
        assertEquals("3", saved().id);
        assertEquals("newbie", saved().user_name);
        assertArrayEquals(new String[]{"3", "token-new"}, server.rows("token").get(0));
        // Only the dialog's positive button finishes the screen with OK.
        info.findViewById(R.id.tv_positive).performClick();
        settle();
        assertOk(a);
    }

    @Test
    public void tipIconShowsTooltip() {
        NewUser a = start(NewUser.class, new Intent());
        a.findViewById(R.id.img_tip).performClick();
        settle();
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        // The tooltip text is the second child of the popup's content.
        TextView text = (TextView) ((ViewGroup) tip.getContentView()).getChildAt(1);
        assertEquals(a.getString(R.string.s_tool_tip_desc), text.getText().toString());
    }

    @Test
    public void takenCodeShowsServerMessage() {
        NewUser a = start(NewUser.class, new Intent());
        fill(a, R.id.tv_done, "demo", "x", "x");
        assertWarning("This user code is already taken.");
        assertNull(saved());
        // A result code of 0 is RESULT_CANCELED, so no success was reported.
        assertEquals(0, shadowOf(a).getResultCode());
    }
}
