/*
 * Loads the survey attached to a request, shows each question either as a step indicator or as a
 * list of tappable options, and posts the answers back. onCreate builds the header and send
 * button, then starts Connection, which fetches and parses the survey into results, part1, part2
 * and part3. On success, componenets sets the title and attaches the adapter. Each tap in the
 * adapter writes the answer into that question's SurveyMainItem selection. The send button later
 * reads those selections, checks required questions, builds the rating string and starts
 * Connection2. The send handler reads results, so it relies on Connection having filled it first.
 */
package tr.brirovex.istanbul.mplus.app.request;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.layer_net.stepindicator.StepIndicator;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.SurveyMainItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;

public class SurveyMain extends FragmentActivity {
    FragmentActivity m_activity;
    String        request_id;
    LinearLayout  top_left;
    ImageView     img_left;
    MyTextView    tv_title;
    LinearLayout  lay_form;
    private EditText      et_comment;
    private ListView      list;

    private lazy   adapter;

    TransparentProgressDialog pd;

    ArrayList<SurveyMainItem> results;

    /**
     * part1 and part2 come from the survey response and are echoed back as param2 and param4 when
     * sending; part2 is also shown as the title. part3 holds the raw question records before they
     * are turned into results.
     */
    String part1, part2, part3[];
    private String rating = "";
    String s_comment = "";
    private String sendPart1, sendPart2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        request_id = getIntent().getStringExtra("request_id");
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_survey_main);

        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_oval_txt_but);
        stub.inflate();

        tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setTextColor(getResources().getColor(R.color.a_black11));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp10));
        img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_close_black);
        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_activity.finish();
            }
        });

        MyTextView tv_right = (MyTextView) findViewById(R.id.tv_right);
        tv_right.setText(getString(R.string.s_send));
        tv_right.setAllCaps(true);
        tv_right.setBackgroundResource(R.drawable.but_oval_main);
        tv_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp15));
        tv_right.setTextColor(getResources().getColor(R.drawable.text_white));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a flag: "1" means every required question has an answer so far, and "0"
                // stops the loop and blocks sending.
                String clear_selection = "1";
                s_comment = et_comment.getText().toString();
                rating = "";
                for (int i = 0; i < results.size(); i++) {
                    String selection = "";
                    // Type "3" questions store a zero-based step index, which is sent one-based,
                    // so a stored "2" is sent as "3". Because this branch always yields a number,
                    // the required check below can only reject the other question types.
                    if (results.get(i).getType().contentEquals("3")) {
                        selection = (Integer.parseInt(results.get(i).getSelection())+1)+"";
                    } else {
                        selection = results.get(i).getSelection();
                    }

                    // A required question with an empty answer ends the loop at once. The partly
                    // built rating is then never sent.
                    if (results.get(i).getRequire().contentEquals("1") && selection.contentEquals("")) {
                        clear_selection = "0";
                        break;
                    } else {
                        clear_selection = "1";
                    }

                    if (rating.contentEquals("")) {
                        // Answers are sent as id[-]type[-]selection, joined by [--]. For example,
                        // question 7 of type 3 at index 1 followed by question 8 of type 1
                        // answered "Yes" gives "7[-]3[-]2[--]8[-]1[-]Yes".
                        rating = results.get(i).getId()+"[-]"+results.get(i).getType()+"[-]"+selection;
                    } else {
                        rating = rating + "[--]"+results.get(i).getId()+"[-]"+results.get(i).getType()+"[-]"+selection;
                    }
                }

                // The progress dialog is shown only when the request is actually sent;
                // Connection2.onPostExecute dismisses it.
                if (clear_selection.contentEquals("1")) {
                    pd.show();
                    new Connection2().execute();
                } else {
                    APP.show_status(m_activity, 2, getString(R.string.s_please_answer_all_question));
                }
            }
        });

        et_comment = (EditText) findViewById(R.id.et_comment);

        list = (ListView) findViewById(R.id.list);

        pd.show();
        new Connection().execute();
    }

    /**
     * Runs only from Connection.onPostExecute after a successful parse, so part2 and results are
     * already set.
     */
    private void componenets() {
        tv_title.setText(part2);

        adapter = new lazy();
        list.setAdapter(adapter);
    }

    /**
     * Reads results directly rather than a copy, so each selection stored here is what the send
     * button later collects. Rows are inflated fresh on every call and convertView is ignored, so
     * a row's display state comes only from its SurveyMainItem.
     */
    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        public lazy() {
            inflater = LayoutInflater.from(m_activity);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public SurveyMainItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = null;
            final SurveyMainItem item = results.get(position);

            // For type "3", options holds the step count as a number and selection holds the
            // current step index; both must parse as integers.
            if (item.getType().contentEquals("3")) {
                vi = inflater.inflate(R.layout.c_item_survey_main, null);
                StepIndicator stepIndicator = (StepIndicator) vi.findViewById(R.id.step);
                TextView tv_title = (TextView) vi.findViewById(R.id.title);
                tv_title.setText(item.getTitle());

                stepIndicator.setClickable(true);
                stepIndicator.setOnClickListener(new StepIndicator.OnClickListener() {
                    @Override
                    public void onClick(int index) {
                        // Stores the zero-based index as text, which the send handler shifts by
                        // one.
                        results.get(position).setSelection(index+"");
                    }
                });
                stepIndicator.setStepsCount(Integer.parseInt(item.getOptions()));
                stepIndicator.setCurrentStepPosition(Integer.parseInt(item.getSelection()));
            } else {
                vi = inflater.inflate(R.layout.c_item_survey_main2, null);
                LinearLayout lay_main = (LinearLayout) vi.findViewById(R.id.lay_main);
                TextView tv_title = (TextView) vi.findViewById(R.id.title);
                tv_title.setText(item.getTitle());

                // Option questions list their choices separated by [-]; "Yes[-]No" produces two
                // option rows.
                final String options[] = item.getOptions().split("\\[-\\]");
                lay_main.removeAllViews();
                for (int i = 0; i < options.length; i++) {
                    View    vi2 = LayoutInflater.from(m_activity).inflate(R.layout.c_item_survey_main_option, null, false);
                    final TextView option = (TextView) vi2.findViewById(R.id.option);
                    option.setText(options[i]);
                    option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The option's own text is stored as the answer. notifyDataSetChanged
                            // then rebuilds the rows so the check below marks the new choice; two
                            // options with the same text would both appear selected.
                            results.get(position).setSelection(option.getText().toString());
                            adapter.notifyDataSetChanged();
                        }
                    });

                    if (item.getSelection().contentEquals(options[i])) {
                        option.setSelected(true);
                    } else {
                        option.setSelected(false);
                    }
                    lay_main.addView(vi2);
                }
            }

            return vi;
        }
    }

    /**
     * Fetches the survey for request_id on a background thread and reports "true" or "false" to
     * onPostExecute on the UI thread.
     */
    class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // results is replaced with a new list on every run, before the request is made.
            results = new ArrayList<SurveyMainItem>();
            List<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
            // Every parameter is base64-encoded. When no user is logged in, the user id falls back
            // to "0" and the site id to "".
            values.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id: "0")));
            values.add(new Pair<String, String>("param2", APP.base64Encode(request_id)));
            values.add(new Pair<String, String>("param3", APP.base64Encode(APP.main_user != null ? APP.main_user.site_id : "")));
            values.add(new Pair<String, String>("param4", APP.base64Encode(APP.language_id)));
            values.add(new Pair<String, String>("param5", APP.base64Encode("A")));

            String url = APP.path + "/survey/get_survey_type1_items.php";
            String response = APP.post1(values, url);

            //--- Null Control
            if (response == null || response.contentEquals("fail")) {
                return "false";
            } else {
                try {
                    DocumentBuilderFactory dbF = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbF.newDocumentBuilder();
                    Document xml_doc = db.parse(new ByteArrayInputStream(response.getBytes()));
                    NodeList row_list = xml_doc.getElementsByTagName("row");
                    int row_count = row_list.getLength();
                    // getElement is given the whole document rather than the row, so each pass
                    // reads the same values. With zero rows part3 stays unset, part3[0] throws,
                    // and the catch below returns "false".
                    for (int i = 0; i < row_count; i++) {
                        part1 = APP.getElement(xml_doc, "part1");
                        part2 = APP.getElement(xml_doc, "part2");

                        part1 = APP.base64Decode(part1);
                        part2 = APP.base64Decode(part2);

                        String part = APP.getElement(xml_doc, "part3");
                        part = APP.base64Decode(part);
                        // Questions are separated by [##] in the decoded text, and fields within a
                        // question by [#].
                        part3 = part.split("\\[##\\]");
                    }
                    // An empty first record means the survey has no questions. results stays empty
                    // and the load still counts as successful.
                    if (part3[0].contentEquals("")) {
                    } else {
                        for (int i = 0; i < part3.length; i++) {
                            String item[] = part3[i].split("\\[#\\]");
                            // Trailing fields missing from a record become "", so a short record
                            // still yields an item instead of throwing.
                            SurveyMainItem temp = new SurveyMainItem(
                                    item.length > 0 ? item[0] : "", item.length > 1 ? item[1] : "", item.length > 2 ? item[2] : "", item.length > 3 ? item[3] : "", item.length > 4 ? item[4] : "");
                            results.add(temp);
                        }
                    }
                    return "true";
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            }
        }

        @Override
        protected void onPostExecute(String sonuc) {
            if (pd != null) {
                pd.dismiss();
            }

            // Only a successful load builds the list; on failure the screen stays empty and shows
            // status 1 with a connection error.
            if (sonuc.contentEquals("true")) {
                componenets();
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Sends the collected answers and comment, then maps the server's reply to "true", "error" or
     * "false" for onPostExecute.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> values = new ArrayList<Pair<String, String>>();
            values.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            // Echoes part1 and part2 from the survey response, so this request depends on
            // Connection having succeeded.
            values.add(new Pair<String, String>("param2", APP.base64Encode(part1)));
            values.add(new Pair<String, String>("param3", APP.base64Encode(rating)));
            values.add(new Pair<String, String>("param4", APP.base64Encode(part2)));
            values.add(new Pair<String, String>("param5", APP.base64Encode(s_comment)));
            values.add(new Pair<String, String>("param6", APP.base64Encode(APP.language_id)));
            values.add(new Pair<String, String>("param7", APP.base64Encode("A")));
            String url = APP.path + "/survey/send_survey_type1_request.php";

            String response = APP.post1(values, url);

            //--- Null Control
            if (response == null || response.contentEquals("fail")) {
                return "false";
            } else {
                try {
                    DocumentBuilderFactory dbF = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbF.newDocumentBuilder();
                    Document xml_doc = db.parse(new ByteArrayInputStream(response.getBytes()));

                    NodeList row_list = xml_doc.getElementsByTagName("row");
                    int row_count = row_list.getLength();

                    // As in Connection, getElement reads from the whole document. If there are
                    // zero rows, sendPart1 stays null and the check below throws into the catch,
                    // which returns "false".
                    for (int i = 0; i < row_count; i++) {
                        sendPart1 = APP.getElement(xml_doc, "part1");
                        sendPart2 = APP.getElement(xml_doc, "part2");
                        sendPart1 = APP.base64Decode(sendPart1);
                        sendPart2 = APP.base64Decode(sendPart2);
                    }

                    // The server answers "OK" or "FAIL" in part1 and puts a message in part2. Any
                    // other value is treated like a connection failure.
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
        }

        @Override
        protected void onPostExecute(String sonuc) {
            if (pd != null) {
                pd.dismiss();
            }

            // Status 0 and 2 show the server's own message from sendPart2, while status 1 shows a
            // local error text. The activity stays open in every case.
            if (sonuc.contentEquals("true")) {
                APP.show_status(m_activity, 0, sendPart2);
            } else if (sonuc.contentEquals("error")) {
                APP.show_status(m_activity, 2, sendPart2);
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
