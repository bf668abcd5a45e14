/*
 * Shows a grid of assistance services loaded from the server. onCreate builds the header and grid,
 * shows the spinner and starts Connection. Connection posts the user id, site, language and the
 * constant "A", decodes the part1 element and splits it into rows and fields, filling the results
 * list. On success onPostExecute sets a lazy adapter over that list; otherwise it shows an error
 * dialog. Tapping a cell opens a detail dialog, but only for services that have detail text.
 */
package tr.brirovex.istanbul.mplus.app.assistance;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.classes.AssistanceServiceItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.views.MyAssistanceServiceDialog;

public class AssistanceServices extends FragmentActivity {

    FragmentActivity m_activity;
    GridView list;
    TransparentProgressDialog pd;
    ArrayList<AssistanceServiceItem> results;
    String[] part1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // The spinner is cancelable, so back can dismiss it. The request keeps running and still
        // reaches onPostExecute.
        pd = new TransparentProgressDialog(m_activity, "", true);

        setContentView(R.layout.z_assistance_services);

        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        MyTextView tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_assistance_services));
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));

        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_close_white);

        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list = (GridView) findViewById(R.id.list);
        // The empty view shows while no adapter is set or while results is empty.
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same results list the adapter draws from, so the tapped
                // cell and the item match.
                AssistanceServiceItem item = results.get(position);
                // A service with empty detail text does nothing when tapped.
                if (!item.getDetail().contentEquals(""))
                    new MyAssistanceServiceDialog(m_activity, m_activity, item).show();
            }
        });

        pd.show();
        new Connection().execute("");
    }

    class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            // results is replaced at the start of the background work, before the request is sent.
            results = new ArrayList<>();
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            // A signed-out user is sent as id "0" with an empty site. Every value is Base64
            // encoded; for example, language "2" is sent as "Mg==".
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.getSite_id() : "")));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode("A")));

            String response = APP.post1(nameValuePairs, APP.path + "/get_assistance_services_data_list.php");

            if (response != null && !response.contentEquals("fail")) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(response.getBytes()));
                    // The decoded part1 separates rows with [##] and fields with [#]. For example,
                    // "1[#]Tow[##]2[#]Fuel" gives two rows of two fields each.
                    part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");

                    // Splitting "" yields one empty string, so this check turns an empty part1
                    // into an empty list instead of one blank service.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            String[] arr = part1[i].split("\\[#\\]");
                            // Missing trailing fields become "", so a short row never throws.
                            // Fields beyond the sixth are dropped.
                            results.add(new AssistanceServiceItem(
                                    arr.length > 0 ? arr[0] : "",
                                    arr.length > 1 ? arr[1] : "",
                                    arr.length > 2 ? arr[2] : "",
                                    arr.length > 3 ? arr[3] : "",
                                    arr.length > 4 ? arr[4] : "",
                                    arr.length > 5 ? arr[5] : ""));
                        }
                    }
                    // "true" is returned even when there are no rows; the empty view then shows.
                    return "true";
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "false";
                }
            } else
                return "false";
        }

        @Override
        protected void onPostExecute(String response) {
            if (pd != null)
                pd.dismiss();

            // Only "true" installs an adapter. On failure the grid keeps whatever it showed
            // before, and the error dialog appears.
            if (response.contentEquals("true"))
                list.setAdapter(new lazy());
            else
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(m_activity);

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public AssistanceServiceItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssistanceServiceItem item = results.get(position);
            // A fresh cell is inflated for every position and convertView is ignored, so no
            // recycled view carries over earlier colours or images.
            View vi = inflater.inflate(R.layout.c_item_assistance_service, null);
            MyTextView title = (MyTextView) vi.findViewById(R.id.title);
            SimpleDraweeView img = (SimpleDraweeView) vi.findViewById(R.id.img);
            // The colours come as strings. Color.parseColor throws IllegalArgumentException on
            // anything other than forms such as "#RRGGBB" or a known colour name.
            vi.setBackgroundColor(Color.parseColor(item.getBack_color()));
            title.setTextColor(Color.parseColor(item.getTitle_color()));
            title.setText(item.getTitle());
            img.setImageURI(item.getImage());
            return vi;
        }
    }
}
