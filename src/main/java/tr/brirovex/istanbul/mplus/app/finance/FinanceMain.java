/*
 * Loads a list from the server and shows it with pull-to-refresh and badges. onCreate titles the
 * header from the "title" extra, wires refresh and taps, then starts Connection with the spinner
 * showing. Connection posts listParams() to APP.path plus listPath(), splits the Base64 part1
 * element into rows and fields, and turns each row into an item with toItem. On success it hands
 * its own list to the activity and sets a new lazy adapter. A subclass can override open,
 * listPath, listParams and toItem to reuse this loading and display with another request and row
 * shape.
 */
package tr.brirovex.istanbul.mplus.app.finance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.classes.FinanceMainItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;

/**
 * A list of rows with badges from the server; a row opens its flat statements. BlogAnnouncements
 * shows its posts through the same list.
 */
public class FinanceMain extends FragmentActivity {

    FragmentActivity m_activity;
    RefreshLayout refreshLayout;
    JazzyListView list;
    TransparentProgressDialog pd;
    ArrayList<FinanceMainItem> results;
    String[] part1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        String title = getIntent().getStringExtra("title");
        pd = new TransparentProgressDialog(m_activity, "", true);

        setContentView(R.layout.z_layout_listview);

        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        MyTextView tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));

        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);

        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A pull starts another Connection without the spinner. onPostExecute ends the refresh
        // animation.
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                new Connection().execute("");
            }
        });

        list = (JazzyListView) findViewById(R.id.list);
        list.setTransitionEffect(10);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // results is the list installed together with the current adapter, so the tapped
                // position matches the row shown.
                open(results.get(position));
            }
        });

        pd.show();
        new Connection().execute("");
    }

    /**
     * Passes the row's title and id to the next screen as "title" and "request_id".
     */
    protected void open(FinanceMainItem item) {
        startActivity(new Intent(m_activity, FinancePersonelFlatDeptList.class)
                .putExtra("title", item.getTitle())
                .putExtra("request_id", item.getId()));
    }

    protected String listPath() {
        // The returned path is appended directly to APP.path, so it must start with "/".
        return "/get_finance_data_list.php";
    }

    /**
     * The form fields, in order: user id ("0" when signed out), site id ("" then), language id and
     * the constant "A", each Base64 encoded.
     */
    protected List<Pair<String, String>> listParams() {
        List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
        nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
        nameValuePairs.add(new Pair<>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.getSite_id() : "")));
        nameValuePairs.add(new Pair<>("param3", APP.base64Encode(APP.language_id)));
        nameValuePairs.add(new Pair<>("param4", APP.base64Encode("A")));
        return nameValuePairs;
    }

    /**
     * Takes up to six fields by position and fills any missing one with "". A row such as
     * "7[#]Dues" still builds an item, with four empty fields.
     */
    protected FinanceMainItem toItem(String[] arr) {
        return new FinanceMainItem(
                arr.length > 0 ? arr[0] : "",
                arr.length > 1 ? arr[1] : "",
                arr.length > 2 ? arr[2] : "",
                arr.length > 3 ? arr[3] : "",
                arr.length > 4 ? arr[4] : "",
                arr.length > 5 ? arr[5] : "");
    }

    /**
     * Each run collects into its own list. A refresh in progress therefore leaves the shown rows
     * alone until onPostExecute swaps the new list in.
     */
    class Connection extends AsyncTask<String, Void, String> {
        // filled on the background thread; onPostExecute hands it to the screen
        ArrayList<FinanceMainItem> results;

        @Override
        protected String doInBackground(String... param) {
            results = new ArrayList<>();
            String response = APP.post1(listParams(), APP.path + listPath());

            if (response != null && !response.contentEquals("fail")) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(response.getBytes()));
                    // part1 belongs to the activity and is overwritten by every run.
                    part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");

                    // Splitting "" yields one empty string, so this check keeps an empty response
                    // from becoming one blank row.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            results.add(toItem(part1[i].split("\\[#\\]")));
                        }
                    }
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
            // finishRefresh is called after every load, including the first one, which did not
            // come from a pull.
            if (refreshLayout != null)
                refreshLayout.finishRefresh();

            if (response.contentEquals("true")) {
                // The swap happens on the main thread, where the adapter reads results, and only
                // on success. A failed refresh keeps the old rows.
                FinanceMain.this.results = results;
                list.setAdapter(new lazy());
            } else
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
        public FinanceMainItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FinanceMainItem item = results.get(position);
            // A new row is inflated for every position and convertView is ignored, so a badge
            // hidden on one row never carries over to another.
            View vi = inflater.inflate(R.layout.c_item_finance_main, null);
            MyTextView title = (MyTextView) vi.findViewById(R.id.title);
            MyTextView badge = (MyTextView) vi.findViewById(R.id.badge);
            SimpleDraweeView img = (SimpleDraweeView) vi.findViewById(R.id.img);
            title.setText(item.getTitle());
            img.setImageURI(item.getImage());
            int count = 0;
            try {
                // An empty or non-numeric badge stays 0 and the badge is hidden. For example, "3"
                // shows, while "0", "" or "x" hide it.
                count = Integer.parseInt(item.getBadge());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (count > 0) {
                badge.setVisibility(View.VISIBLE);
                // The server's string is shown as it is, so a badge of "05" appears as "05", not
                // "5".
                badge.setText(item.getBadge());
            } else
                badge.setVisibility(View.GONE);
            return vi;
        }
    }
}
