/*
 * Shows the profile menu loaded from the server and acts on each row according to its prep code.
 * onResume, not onCreate, starts Connection with the spinner, so the list reloads every time the
 * screen comes back; a pull reloads it without the spinner. Connection posts the user, site,
 * language and "A" fields, decodes part1 into rows of up to four fields and, on success, swaps its
 * list into results and sets a new lazy adapter. Taps open notifications, contact or payments, or
 * log out by clearing the stored user and restarting at the login screen.
 */
package tr.brirovex.istanbul.mplus.app.profile;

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
import org.w3c.dom.NodeList;

import tr.brirovex.classes.ProfileItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.Contact;
import tr.brirovex.istanbul.mplus.app.Notifications;
import tr.brirovex.istanbul.mplus.app.payment.OnlinePaymentFlatList;
import tr.brirovex.istanbul.mplus.app.user.LoginMain;

public class Home extends Activity {

    Activity m_activity;
    RefreshLayout refreshLayout;
    JazzyListView list;
    lazy adapter;
    TransparentProgressDialog pd;
    ArrayList<ProfileItem> results;
    String[] part1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_layout_listview);
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();
        MyTextView tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_profile));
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
        // The empty view shows until the first successful load sets an adapter with rows.
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the prep codes NOTIFICATIONS, CONTACT, PAYMENT and LOGOUT do anything. A
                // row with any other code ignores taps.
                ProfileItem item = results.get(position);
                if (item.getPrep().contentEquals("NOTIFICATIONS")) {
                    startActivity(new Intent(m_activity, Notifications.class).putExtra("call_type", "0"));
                } else if (item.getPrep().contentEquals("CONTACT")) {
                    startActivity(new Intent(m_activity, Contact.class));
                } else if (item.getPrep().contentEquals("PAYMENT")) {
                    startActivity(new Intent(m_activity, OnlinePaymentFlatList.class).putExtra("title", item.getTitle()));
                } else if (item.getPrep().contentEquals("LOGOUT")) {
                    // Both the static field and the stored JSON are cleared. APP.onCreate would
                    // otherwise reload main_user from the "USER" key on the next start.
                    APP.main_user = null;
                    // Passing null to putString removes the key from the preferences.
                    APP.e.putString("USER", null);
                    // commit writes synchronously, so the key is gone from storage before the
                    // login screen starts.
                    APP.e.commit();
                    // NEW_TASK together with CLEAR_TASK drops every activity in the task, so back
                    // cannot return to the signed-in screens.
                    startActivity(new Intent(m_activity, LoginMain.class).putExtra("call_type", "0")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after reading notifications, so the
        // badge counts are fetched again.
        pd.show();
        new Connection().execute("");
    }

    class Connection extends AsyncTask<String, Void, String> {
        // filled on the background thread; onPostExecute hands it to the screen
        ArrayList<ProfileItem> results;
        @Override
        protected String doInBackground(String... param) {
            results = new ArrayList<>();
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.site_id : "")));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode("A")));
            String response = APP.post1(nameValuePairs, APP.path + "/get_profile_data_list.php");
            if (response != null && !response.contentEquals("fail")) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(response.getBytes()));
                    // The loop body does not use i: each pass decodes the same first part1
                    // element.
                    NodeList nlRows = doc.getElementsByTagName("row");
                    for (int i = 0; i < nlRows.getLength(); i++) {
                        part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    }
                    // Splitting "" yields one empty string, so this check gives an empty menu
                    // instead of one blank row.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            String[] item = part1[i].split("\\[#\\]");
                            // Takes up to four fields by position and fills missing ones with "".
                            // For example, "5[#]Logout" builds an item with two empty fields.
                            results.add(new ProfileItem(item.length > 0 ? item[0] : "", item.length > 1 ? item[1] : "", item.length > 2 ? item[2] : "", item.length > 3 ? item[3] : ""));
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
            if (pd != null) {
                pd.dismiss();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            if (response.contentEquals("true")) {
                Home.this.results = results;
                // A new adapter is made on each success, so the list always draws from the results
                // just swapped in.
                adapter = new lazy();
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }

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
        public ProfileItem getItem(int i) {
            return results.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            final ProfileItem item = results.get(i);
            // A fresh row is inflated for every position and convertView is ignored, so no
            // recycled view keeps an old badge.
            View vi = inflater.inflate(R.layout.c_item_profile, null);
            MyTextView title = (MyTextView) vi.findViewById(R.id.title);
            SimpleDraweeView img = (SimpleDraweeView) vi.findViewById(R.id.img);
            MyTextView tv_badge = (MyTextView) vi.findViewById(R.id.badge);
            img.setImageURI(item.getImage());
            title.setText(item.getTitle());
            int mycount = 0;
            try {
                // A parse failure is ignored and leaves 0, so "" or "new" hides the badge, while
                // "12" shows "12".
                mycount = Integer.parseInt(item.getBadge());
            } catch (NumberFormatException e) {
            }
            if (mycount > 0) {
                tv_badge.setVisibility(View.VISIBLE);
                tv_badge.setText(item.getBadge());
            } else {
                tv_badge.setVisibility(View.GONE);
            }
            return vi;
        }
    }
}
