/*
 * Sends the typed request text to the server's send_request endpoint and shows the server's reply
 * message. The send button copies the text into s_text on the UI thread, shows the progress dialog
 * and starts a Connection. Connection posts the text with the user id, site id and language, reads
 * part1 and part2 from the XML reply, and maps them to one of three result strings. onPostExecute
 * turns that string into a status message. sendPart1 and sendPart2 are written on the background
 * thread and read only after it finishes.
 */
package tr.brirovex.istanbul.mplus.app.request;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

/**
 * A resident's request to the management under the given "title": the text goes to the server and
 * its answer is shown.
 */
public class RequestMain extends Activity {
    Activity m_activity;
    TransparentProgressDialog pd;
    EditText et_request;
    /**
     * Filled from the input on each send click and read by Connection in the background; the empty
     * default never reaches the server because empty text is rejected first.
     */
    String s_text = "";
    private String sendPart1, sendPart2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // One dialog is reused for every send; each show below is matched by the dismiss in
        // onPostExecute.
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_request_main);

        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_oval_txt_but);
        stub.inflate();

        MyTextView tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("title"));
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

        et_request = (EditText) findViewById(R.id.et_request);

        MyTextView tv_right = (MyTextView) findViewById(R.id.tv_right);
        tv_right.setText(getString(R.string.s_send));
        tv_right.setAllCaps(true);
        tv_right.setBackgroundResource(R.drawable.but_oval_main);
        tv_right.setTextColor(getResources().getColor(R.color.a_white11));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_text = et_request.getText().toString();
                // Only the length is checked, so text made only of spaces has a length above zero
                // and is still sent.
                if (s_text.length() > 0) {
                    pd.show();
                    new Connection().execute();
                } else {
                    // In these screens status kind 2 is used for input and server-side refusals, 1
                    // for connection failures and 0 for success.
                    APP.show_status(m_activity, 2, getString(R.string.s_please_write_your_request));
                }
            }
        });
    }

    /**
     * Returns "true" when part1 is OK, "error" when part1 is FAIL, and "false" for anything else,
     * including no response, the literal reply fail or a parse error.
     */
    class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
            // Without a logged-in user the id falls back to "0" and the site id to an empty
            // string; every value is Base64-encoded before posting.
            values.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            values.add(new Pair<String, String>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.getSite_id() : "")));
            values.add(new Pair<String, String>("param3", APP.base64Encode(s_text)));
            values.add(new Pair<String, String>("param4", APP.base64Encode(APP.language_id)));
            values.add(new Pair<String, String>("param5", APP.base64Encode("A")));
            String response = APP.post1(values, APP.path + "/request/send_request.php");

            if (response == null || response.contentEquals("fail")) {
                return "false";
            }
            try {
                DocumentBuilderFactory dbF = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbF.newDocumentBuilder();
                Document xml_doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                NodeList row_list = xml_doc.getElementsByTagName("row");
                // The loop only decides whether the lookups run; they read from the whole document
                // rather than from row i, so several rows give the same values and no row leaves
                // the fields as they were.
                for (int i = 0; i < row_list.getLength(); i++) {
                    sendPart1 = APP.base64Decode(APP.getElement(xml_doc, "part1"));
                    sendPart2 = APP.base64Decode(APP.getElement(xml_doc, "part2"));
                }
                // If no reply has ever set sendPart1, this call throws and the catch below yields
                // "false".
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
                // The input is cleared only on success, so a refused or failed request can be
                // edited and sent again.
                et_request.setText("");
                // sendPart2 carries the server's own message text for both OK and FAIL replies.
                APP.show_status(m_activity, 0, sendPart2);
            } else if (sonuc.contentEquals("error")) {
                APP.show_status(m_activity, 2, sendPart2);
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
