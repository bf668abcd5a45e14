/*
 * Shows a pull-to-refresh list of flat debt entries for one request, and opens a detail screen for
 * the entry the user taps. onCreate reads the title and request_id extras, builds the header and
 * the list, then shows the progress dialog and starts a Connection. Each pull-to-refresh starts
 * another Connection. Connection posts base64-encoded parameters and turns the reply's part1
 * element into items on a background thread. onPostExecute copies that list into the activity's
 * results field and installs a fresh lazy adapter, so the adapter and the item-click handler both
 * read the same list.
 */
package tr.brirovex.istanbul.mplus.app.finance;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.OnlinePaymentFlatDeptlistItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;

public class FinancePersonelFlatDeptList extends Activity {

    LinearLayout top_left ;
    ImageView img_left;
    MyTextView tv_title;

    RefreshLayout refreshLayout ;
    JazzyListView list;
    lazy adapter;
    Activity m_activity;

    String request_id;

    TransparentProgressDialog pd ;

    /**
     * Rows shown by the adapter; stays null until the first Connection succeeds, and each later
     * success replaces it as a whole.
     */
    ArrayList<OnlinePaymentFlatDeptlistItem> results;
    /**
     * Last split of the decoded part1 text; it lives on the activity, so it outlasts each
     * Connection.
     */
    String[] part1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.m_activity = this;
        String title = this.getIntent().getStringExtra("title");
        this.request_id = this.getIntent().getStringExtra("request_id");


        this.pd = new TransparentProgressDialog(this.m_activity, "" , true);


        setContentView(R.layout.z_layout_listview);


        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();



        tv_title = (MyTextView) this.findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_title.setTextColor(this.getResources().getColor(R.color.a_white11));

        img_left = (ImageView) this.findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);



        this.top_left = (LinearLayout) this.findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        this.refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        this.refreshLayout.setRefreshHeader(new WaterDropHeader(this));

        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Each pull starts its own task; finishRefresh in onPostExecute ends the pull
                // animation.
                new Connection().execute("");
            }
        });

        this.list = (JazzyListView) this.findViewById(R.id.list);
        this.list.setTransitionEffect(10);
        this.list.setEmptyView(this.findViewById(android.R.id.empty));
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the activity's results list, which lines up with the rows
                // because the adapter reads the same field; the item is passed as a Serializable
                // extra that the detail screen reads back with getSerializableExtra.
                m_activity.startActivity(new Intent(m_activity ,  FinancePersonelFlatDeptListDetail.class)
                        .putExtra("request_id" , request_id)
                        .putExtra("selected_item" , results.get(position)));
            }
        });

        // Only the first load shows the blocking dialog; refreshes use the pull header instead.
        this.pd.show();
        new Connection().execute("");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }





    /**
     * Background fetch of the list; doInBackground reports its outcome as the string "true" or
     * "false", which onPostExecute checks.
     */
    class Connection extends AsyncTask<String, Void, String> {

        // filled on the background thread; onPostExecute hands it to the screen
        ArrayList<OnlinePaymentFlatDeptlistItem> results;

        @Override
        protected String doInBackground(String... param) {

            results = new ArrayList<>();
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();

            // Every value is base64-encoded before posting; with no logged-in user the id sent is
            // "0", and param4 is always the fixed value "A".
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(request_id)));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode("A")));


            String response = APP.post1(nameValuePairs, APP.path + "/get_finance_personal_status_flat_depts_data_list.php");

            // A null reply or the literal text "fail" counts as a failed request and yields
            // "false" without parsing.
            if (response != null && !response.contentEquals("fail")) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(response.getBytes()));

                    NodeList nlRows = doc.getElementsByTagName("row");

                    for (int i = 0; i < nlRows.getLength(); i++) {
                        // getElement is given the whole document rather than row i, so every pass
                        // reads the same part1 text; the decoded text holds records separated by
                        // [##].
                        part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    }


                    // An empty first record means no entries, so results stays empty; split drops
                    // trailing empty strings, so "" gives a one-element array holding "". Example:
                    // "a[#]b[#]c[#]d[#]e[##]f[#]g" gives two items, the second built from f, g and
                    // three empty strings.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            String[] fields = part1[i].split("\\[#\\]");

                            // Missing trailing fields become empty strings, so a short record
                            // still builds an item instead of throwing.
                            OnlinePaymentFlatDeptlistItem item = new OnlinePaymentFlatDeptlistItem(
                                    fields.length > 0 ? fields[0] : "",
                                    fields.length > 1 ? fields[1] : "",
                                    fields.length > 2 ? fields[2] : "",
                                    fields.length > 3 ? fields[3] : "",
                                    fields.length > 4 ? fields[4] : "");

                            results.add(item);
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

            // The dialog is dismissed on every outcome, including refreshes where it was never
            // shown.
            if (pd != null) {
                pd.dismiss();
            }

            if (refreshLayout != null){
                refreshLayout.finishRefresh();
            }


            if (response.contentEquals("true")) {

                // The list is handed over only here, on the UI thread, so the adapter never sees a
                // list that is still being filled; a failed fetch keeps the previous list and
                // adapter.
                FinancePersonelFlatDeptList.this.results = results;
                // A new adapter is built on each success instead of notifying the old one; it
                // reads results from the field just set.
                adapter = new lazy();
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();



            } else
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }

    }





    /**
     * Adapter over the activity's results field; it holds no list of its own, so it shows whatever
     * list that field points to.
     */
    public class lazy extends BaseAdapter {

        private LayoutInflater inflater = null;

        public lazy() {
            inflater = LayoutInflater.from(FinancePersonelFlatDeptList.this.m_activity);
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public OnlinePaymentFlatDeptlistItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }



        @Override
        @SuppressLint("ResourceType")
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            ViewHolder holder;
            final OnlinePaymentFlatDeptlistItem rowItem = getItem(position);

            // Rows are recycled: a view is inflated only when none is passed in, and its holder
            // travels on the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.c_item_finance_personel_flat_depts_list, null);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            // The two text views are looked up on every call, for recycled and new views alike,
            // before being filled.
            holder.title = (MyTextView)view.findViewById(R.id.title);
            holder.total = (MyTextView)view.findViewById(R.id.total);

            holder.title.setText(rowItem.getProject_name());
            holder.total.setText(rowItem.getProject_balance());

            return view;
        }

        public class ViewHolder {
            MyTextView title, total ;
        }
    }




}
