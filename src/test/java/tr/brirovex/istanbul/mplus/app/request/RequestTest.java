/*
 * Robolectric tests that drive the survey, request and review screens against the test server,
 * checking both the dialog text shown and the rows the server stored. Each test saves a user, or
 * clears APP.main_user for a guest, starts a screen and fills its views. It then taps the
 * right-hand title button through send, which settles before any dialog or row is read. The init
 * helper calls init_scr directly, so a test can check whether a survey or review is still offered
 * before and after a submission.
 */
package tr.brirovex.istanbul.mplus.app.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.layer_net.stepindicator.StepIndicator;

import androidx.core.util.Pair;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.AppTest;
import tr.brirovex.istanbul.mplus.R;

public class RequestTest extends AppTest {

    /** A part of init_scr's reply for user 1 on site 2, as Main asks for it. */
    private String init(String part) throws Exception {
        // Parameters are base64-encoded, the reply is parsed as XML, and the named element's text
        // is base64-decoded before it is returned.
        List<Pair<String, String>> v = new ArrayList<>();
        v.add(new Pair<>("param1", APP.base64Encode("1")));
        v.add(new Pair<>("param2", APP.base64Encode("2")));
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(APP.post1(v, APP.path + "/init_scr.php").getBytes()));
        return APP.base64Decode(APP.getElement(d, part));
    }

    private String message() {
        // Only the newest dialog is read, so an older dialog still open is never checked.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    private void send(android.app.Activity a) {
        a.findViewById(R.id.tv_right).performClick();
        settle();
    }

    @Test
    public void surveyIsAnsweredAndNoLongerOffered() throws Exception {
        saveUser("1", "demo", "demo123", "2");
        // The survey id is whatever init_scr returns as part11 for this user.
        SurveyMain a = start(SurveyMain.class, new Intent().putExtra("request_id", init("part11")));
        assertEquals("Resident survey", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        ListView list = a.findViewById(R.id.list);
        assertEquals("How satisfied are you with the cleaning?", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        StepIndicator step = list.getChildAt(0).findViewById(R.id.step);
        // An ACTION_UP at half the indicator's width chooses a step by touch position.
        step.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, step.getWidth() * 2.5f / 5, 5, 0));
        TextView option = null;
        // The second row's touchables are its options; the one reading No is kept, and if none
        // matches, option stays null and the click below throws.
        for (View v : list.getChildAt(1).getTouchables()) if (((TextView) v).getText().toString().equals("No")) option = (TextView) v;
        option.performClick();
        settle();
        ((EditText) a.findViewById(R.id.et_comment)).setText("Fine");
        send(a);

        assertEquals("Thank you for taking part in the survey.", message());
        assertArrayEquals(new String[]{"1", "1", "1[-]3[-]3[--]2[-]1[-]No", "Fine"}, server.rows("answer").get(0));
        // Once answered, the survey is no longer offered, so part11 comes back empty.
        assertEquals("", init("part11"));
    }

    @Test
    public void surveyRefusesUnansweredRequiredItem() {
        saveUser("1", "demo", "demo123", "2");
        // Nothing is answered before sending, so the first item, a step item, stays blank.
        SurveyMain a = start(SurveyMain.class, new Intent().putExtra("request_id", "1"));
        ListView list = a.findViewById(R.id.list);
        assertTrue(list.getChildAt(0).findViewById(R.id.step) instanceof StepIndicator);
        send(a);
        assertEquals(a.getString(R.string.s_please_answer_all_question), message());
        assertTrue(server.rows("answer").isEmpty());
    }

    @Test
    public void requestIsSentAndEmptyTextRefused() {
        saveUser("2", "demo2", "secret2", "1");
        RequestMain a = start(RequestMain.class, new Intent().putExtra("title", "Requests"));
        assertEquals("Requests", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // Sending with the text box empty must show a dialog and store no request row.
        send(a);
        assertEquals(a.getString(R.string.s_please_write_your_request), message());
        assertTrue(server.rows("request").isEmpty());

        ((EditText) a.findViewById(R.id.et_request)).setText("The garden lights are off.");
        send(a);
        assertEquals("Your request no. 101 has been sent to the management.", message());
        assertArrayEquals(new String[]{"2", "1", "The garden lights are off."}, server.rows("request").get(0));
    }

    @Test
    public void reviewIsSentAndNoLongerPending() throws Exception {
        saveUser("1", "demo", "demo123", "2");
        // Before the review, part10 gives 17, and the stored review row carries that same 17.
        assertEquals("17", init("part10"));
        RequestReview a = start(RequestReview.class, new Intent());
        assertEquals("The lamp at Block A's entrance is broken.", ((TextView) a.findViewById(R.id.tv_request)).getText().toString());
        ((RatingBar) a.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) a.findViewById(R.id.et_comment)).setText("Quick fix");
        send(a);
        assertEquals("Thank you for your review.", message());
        assertArrayEquals(new String[]{"1", "17", "4", "Quick fix"}, server.rows("reviewed").get(0));
        // Dismissing the thank-you dialog closes the screen, which isFinishing checks after
        // settling.
        ShadowDialog.getLatestDialog().dismiss();
        settle();
        assertTrue(a.isFinishing());
        // With the review stored, part10 gives 0 instead of 17.
        assertEquals("0", init("part10"));
    }

    @Test
    public void guestSeesTheSurvey() {
        // Clearing the logged-in user checks that the survey still opens without one.
        APP.main_user = null;
        SurveyMain a = start(SurveyMain.class, new Intent().putExtra("request_id", "1"));
        assertEquals("Resident survey", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
    }
}
