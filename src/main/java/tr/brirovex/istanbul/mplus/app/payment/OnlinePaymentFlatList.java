/*
 * Shows a pull-to-refresh list of flats loaded from the server. Selecting a flat stores its id in
 * the shared APP.payment_params and opens OnlinePaymentFlatDeptList. onCreate builds the screen
 * and starts a Connection task. That task posts the user, site and language to the server, parses
 * the XML reply into results, and in onPostExecute either binds a new lazy adapter or shows an
 * error. onResume replaces the shared payment parameters each time the screen becomes visible.
 */
package tr.brirovex.istanbul.mplus.app.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.OnlinePaymentFlatlistItem;
import tr.brirovex.classes.PaymentParameters;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;

public class OnlinePaymentFlatList extends Activity {

    Activity m_activity;

    MyTextView tv_title;
    ImageView img_left;
    LinearLayout top_left;
    JazzyListView list;
    RefreshLayout refreshLayout;
    TransparentProgressDialog pd;

    ArrayList<OnlinePaymentFlatlistItem> results;
    String [] part1;
    lazy adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs when the user returns from the next screen, so any id stored by an
        // earlier selection is dropped before the click handler in getView writes a new one.
        APP.payment_params = new PaymentParameters();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;

        String title = getIntent().getStringExtra("title");

        pd = new TransparentProgressDialog(m_activity, "", true);

        setContentView(R.layout.z_layout_listview);

        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));

        img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);

        top_left = findViewById(R.id.top_left);

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout=findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // doInBackground ignores its arguments, so this call with none behaves like the
                // initial call with an empty string.
                new Connection().execute();
            }
        });
        list= findViewById(R.id.list);
        list.setTransitionEffect(10);
        list.setEmptyView(findViewById(android.R.id.empty));

        // Only the first load shows this dialog; refreshes use the refresh header instead, and
        // onPostExecute dismisses pd either way.
        pd.show();

        new Connection().execute("");

    }

    /**
     * The adapter keeps the list it is given. Connection assigns a new ArrayList to results on
     * every run, so each successful load builds its own adapter rather than changing the one on
     * screen.
     */
    public class lazy extends BaseAdapter
    {
        private ArrayList<OnlinePaymentFlatlistItem> data;
        private LayoutInflater inflater=null;
        public lazy(ArrayList<OnlinePaymentFlatlistItem> d) {
            data=d;
            inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            return data.size();
        }

        public OnlinePaymentFlatlistItem getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder{
            MyTextView flat, site;
        }

        /**
         * A recycled convertView reuses the ViewHolder in its tag, so only new rows are inflated.
         * The click listener is set on every bind, so a recycled row acts on its current item.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View vi;
            ViewHolder holder;
            final OnlinePaymentFlatlistItem item=data.get(position);

            if(convertView==null)
            {

                holder=new ViewHolder();

                vi = inflater.inflate(R.layout.c_item_online_payment, null);

                holder.flat=vi.findViewById(R.id.flat);
                holder.site=vi.findViewById(R.id.site);

                vi.setTag(holder);
            }
            else
            {
                vi=convertView;
                holder = (ViewHolder) vi.getTag();
            }

            holder.flat.setText(item.getFlat());
            holder.site.setText(item.getSite());

            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The id reaches the next activity only through the shared APP.payment_params;
                    // only the flat text travels as the title extra.
                    APP.payment_params.setRequest_id(item.getId());

                    startActivity(new Intent(m_activity, OnlinePaymentFlatDeptList.class).putExtra("title", item.getFlat()));

                }
            });

            return vi;
        }
    }

    class Connection extends AsyncTask<String, Void, String> {


        protected String doInBackground(String ... sUrl) {

            // The list is replaced at the start of every run, so entries from an earlier load are
            // never mixed in.
            results = new ArrayList<>();

            List<Pair<String, String>> request_params= new ArrayList<>();
            // With no logged-in user, "0" is sent as the id and an empty site id is sent. Like the
            // other values, both are base64-encoded, and param4 is always "A".
            request_params.add(new Pair<>("param1", APP.base64Encode((APP.main_user!=null?APP.main_user.id:"0"))));
            request_params.add(new Pair<>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.getSite_id() : "")));
            request_params.add(new Pair<>("param3", APP.base64Encode(APP.language_id)));
            request_params.add(new Pair<>("param4", APP.base64Encode("A")));

            String xml_data= APP.post1(request_params, APP.path+"/vpos/get_flats_data_list.php");

            // A null reply or the literal text "fail" becomes "false", which onPostExecute turns
            // into the error message.
            if (xml_data==null || xml_data.contentEquals("fail"))
            {
                return "false";
            }
            try {

                DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
                dbf.setExpandEntityReferences(false);
                DocumentBuilder db=dbf.newDocumentBuilder();
                Document doc=db.parse(new ByteArrayInputStream(xml_data.getBytes()));
                NodeList nodeList = doc.getElementsByTagName("row");
                // part1 starts as a single empty string, so a reply with no row elements yields no
                // items. Each pass of the loop reads the same part1 element of the whole document.
                part1=new String[]{""};
                for (int i=0;i<nodeList.getLength();i++){
                    part1= APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                }
                // entries are separated by [##], fields within an entry by [#]
                if(!part1[0].contentEquals(""))
                {
                    for(int j=0; j<part1.length; j++)
                    {
                        // An entry such as "x[#]y" gives temp a length of 2, so the third
                        // constructor argument becomes "". Missing fields are never read past the
                        // array end.
                        String[] temp = part1[j].split("\\[#\\]");
                        OnlinePaymentFlatlistItem item = new OnlinePaymentFlatlistItem(
                                temp.length>0?temp[0]:"",
                                temp.length>1?temp[1]:"",
                                temp.length>2?temp[2]:""
                        );
                        results.add(item);
                    }
                }

                // "true" is returned even with zero items; the list then shows the empty view set
                // in onCreate.
                return "true";

            }
            catch (Exception e)
            {
                // Any parsing or decoding exception falls through to the "false" result below.
                e.printStackTrace();
            }

            return "false";

        }

        protected void onPostExecute(String result) {

            if(pd!=null){
                pd.dismiss();
            }

            // finishRefresh runs after the initial load as well as after a pull.
            if(refreshLayout!=null) refreshLayout.finishRefresh();

            if (result.contentEquals("true")){

                // The adapter is rebuilt from the freshly filled results on every successful load.
                adapter = new lazy(results);

                list.setAdapter(adapter);

                adapter.notifyDataSetChanged();

            }
            else
            {
                // A failed load leaves the current adapter and its rows on screen.
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }
    }

}
