/*
 * Loads the resident's request that is awaiting review, then lets the resident rate and comment on
 * it and sends the review back. onCreate immediately starts Connection, which fetches part1 and
 * part2 from get_request_review. part2 is shown as the request text, and part1 is kept for the
 * send. The send button checks the rating, copies rating and comment into fields and starts
 * Connection2, which posts them with part1 to send_request_review and maps the reply to a result
 * string. On success a status dialog is shown, and dismissing it closes the screen.
 */
package tr.brirovex.istanbul.mplus.app.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.core.util.Pair;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.views.MyStatusDialog;

/**
 * Shows the finished request awaiting review; the resident rates it 1–5, may comment and sends.
 */
public class RequestReview extends Activity {
    Activity m_activity;
    TransparentProgressDialog pd;
    MyTextView tv_request;
    RatingBar rating_bar;
    EditText et_comment;
    /**
     * Filled by Connection; both stay empty when the load fails or returns no row, and in that
     * case Connection2 sends an empty part1.
     */
    String part1 = "", part2 = "";
    /**
     * Copied from the views on the UI thread before Connection2 starts, so the background thread
     * never touches the views.
     */
    String s_rating = "", s_comment = "";
    private String sendPart1, sendPart2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_request_review);

        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_oval_txt_but);
        stub.inflate();

        MyTextView tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_request_review));
        tv_title.setTextColor(getResources().getColor(R.color.a_black11));
        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_close_black);
        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_activity.finish();
            }
        });

        tv_request = (MyTextView) findViewById(R.id.tv_request);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        et_comment = (EditText) findViewById(R.id.et_comment);

        MyTextView tv_right = (MyTextView) findViewById(R.id.tv_right);
        tv_right.setText(getString(R.string.s_send));
        tv_right.setAllCaps(true);
        tv_right.setBackgroundResource(R.drawable.but_oval_main);
        tv_right.setTextColor(getResources().getColor(R.color.a_white11));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast truncates, so 3.5 stars becomes 3 and 0.5 becomes 0, which is rejected
                // below.
                int rating = (int) rating_bar.getRating();
                // A zero rating blocks sending, while the comment may be empty.
                if (rating > 0) {
                    s_rating = rating + "";
                    s_comment = et_comment.getText().toString();
                    pd.show();
                    new Connection2().execute();
                } else {
                    APP.show_status(m_activity, 2, getString(R.string.s_please_choose_a_rating));
                }
            }
        });

        // The load starts as soon as the views exist, and the progress dialog covers the screen
        // until Connection finishes.
        pd.show();
        new Connection().execute();
    }

    /**
     * Posts only the user id, the language and the fixed value "A". Returns "true" whenever the
     * XML parses, even with no row, and "false" on no response, the literal reply fail or an
     * exception.
     */
    class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
            values.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            values.add(new Pair<String, String>("param2", APP.base64Encode(APP.language_id)));
            values.add(new Pair<String, String>("param3", APP.base64Encode("A")));
            String response = APP.post1(values, APP.path + "/request/get_request_review.php");

            if (response == null || response.contentEquals("fail")) {
                return "false";
            }
            try {
                DocumentBuilderFactory dbF = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbF.newDocumentBuilder();
                Document xml_doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                NodeList row_list = xml_doc.getElementsByTagName("row");
                // As in the send task, the lookups read from the whole document rather than from
                // row i.
                for (int i = 0; i < row_list.getLength(); i++) {
                    part1 = APP.base64Decode(APP.getElement(xml_doc, "part1"));
                    part2 = APP.base64Decode(APP.getElement(xml_doc, "part2"));
                }
                // Success does not depend on any row being found; with none, part2 stays "" and
                // the request text shows empty.
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String sonuc) {
            if (pd != null) {
                pd.dismiss();
            }

            if (sonuc.contentEquals("true")) {
                tv_request.setText(part2);
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Maps part1 OK to "true" and FAIL to "error". Anything else, including a missing reply or a
     * parse failure, becomes "false".
     */
    class Connection2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
            values.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            // part1 from the earlier load is passed back unchanged, so this relies on Connection
            // having completed.
            values.add(new Pair<String, String>("param2", APP.base64Encode(part1)));
            values.add(new Pair<String, String>("param3", APP.base64Encode(s_rating)));
            values.add(new Pair<String, String>("param4", APP.base64Encode(s_comment)));
            values.add(new Pair<String, String>("param5", APP.base64Encode(APP.language_id)));
            values.add(new Pair<String, String>("param6", APP.base64Encode("A")));
            String response = APP.post1(values, APP.path + "/request/send_request_review.php");

            if (response == null || response.contentEquals("fail")) {
                return "false";
            }
            try {
                DocumentBuilderFactory dbF = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbF.newDocumentBuilder();
                Document xml_doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                NodeList row_list = xml_doc.getElementsByTagName("row");
                for (int i = 0; i < row_list.getLength(); i++) {
                    sendPart1 = APP.base64Decode(APP.getElement(xml_doc, "part1"));
                    sendPart2 = APP.base64Decode(APP.getElement(xml_doc, "part2"));
                }
                // If no reply has ever set sendPart1, this throws and ends in "false" through the
                // catch.
                if (sendPart1.contentEquals("OK")) {
                    return "true";
                } else if (sendPart1.contentEquals("FAIL")) {
                    return "error";
                } else {
                    return "false";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String sonuc) {
            if (pd != null) {
                pd.dismiss();
            }

            if (sonuc.contentEquals("true")) {
                // Unlike the error paths, success uses a dialog with a dismiss listener, so the
                // screen closes only after the message is dismissed.
                MyStatusDialog md = new MyStatusDialog(m_activity, m_activity, 0, sendPart2);
                md.setCustomDismiss(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on any dismissal of the dialog, so closing it by any means ends the
                        // activity.
                        m_activity.finish();
                    }
                });
                md.show();
            } else if (sonuc.contentEquals("error")) {
                // A FAIL reply keeps the screen open so the rating or comment can be changed and
                // sent again.
                APP.show_status(m_activity, 2, sendPart2);
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
