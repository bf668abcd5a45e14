/*
 * Shows a screen with a three-column grid of items and two badge counters, one for blog posts and
 * one for announcements, all loaded from a server. Every resume and every pull-to-refresh starts a
 * Connection task. It posts user, site and language values to get_management_data_list.php and
 * parses the XML reply on a background thread, storing the raw parts in activity fields.
 * onPostExecute then updates both badges, binds a new lazy adapter and replaces the results list
 * that the grid click listener reads. Tapping a cell opens its detail in a PDF dialog, a browser
 * or a web dialog.
 */
package tr.brirovex.istanbul.mplus.app.management;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.ManagementMainItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.Contact;
import tr.brirovex.views.MyPdfDialog;
import tr.brirovex.views.MyWebContentDialog;

public class ManagementMain extends FragmentActivity {

    FragmentActivity m_activity;

    GridView list;

    /**
     * Items shown in the grid, replaced on each successful load; the click listener indexes it by
     * grid position, so it must be the same list the current adapter was built from.
     */
    ArrayList<ManagementMainItem>   results;
    ImageView                       img_left;
    LinearLayout top_left;
    MyTextView   tv_title;
    RefreshLayout   refreshLayout;
    private ImageView img_right;
    private LinearLayout top_right;

    /**
     * Grid width and height in pixels, recorded by the global layout listener in onCreate and used
     * by lazy.getView to size each cell.
     */
    private int widht, height2;
    private RelativeLayout  lay_blog,lay_announcement;
    private MyTextView  badge_blog, badge_announcement;


    TransparentProgressDialog pd;
    private lazy adapter;

    /**
     * Reply fields written by Connection on its background thread and read afterwards: part1 holds
     * the item records already split apart, part2 and part3 the blog and announcement badge texts.
     */
    String part1[],part2,part3;


    @Override
    protected void onResume() {
        super.onResume();

        // onResume follows onCreate and runs again whenever the screen comes back to the
        // foreground, for example from BlogAnnouncements or Contact, so grid and badges are
        // reloaded then; onPostExecute dismisses pd whatever the outcome.
        pd.show();
        new Connection().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity      = ManagementMain.this;

        String title    = getIntent().getStringExtra("title");

        // Created here because onResume, which always runs after onCreate, shows it before each
        // load.
        pd              = new TransparentProgressDialog( m_activity, "", true);

        setContentView(R.layout.z_management_main);

        ViewStub stub   = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_img);
        stub.inflate();

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));

        img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);

        top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        img_right = findViewById(R.id.img_right);
        img_right.setImageResource(R.drawable.b_ic_con_phone_white);

        top_right = findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(m_activity,Contact.class));
            }
        });


        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(ManagementMain.this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh loads without showing pd; onPostExecute stops the refresh
                // animation through finishRefresh.
                new Connection().execute();

            }
        });


        lay_blog                = (RelativeLayout) findViewById(R.id.lay_blog);
        lay_blog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tiles open BlogAnnouncements with the same extra keys; they differ only in
                // the title string and the "prep" value, BLOG here and ANNOUNCEMENT below.
                Intent in   = new Intent(m_activity,BlogAnnouncements.class).putExtra("title",getString(R.string.s_blog_posts)).putExtra("prep","BLOG");
                startActivity(in);
            }
        });
        badge_blog              = (MyTextView)findViewById(R.id.badge_blog);

        lay_announcement        = (RelativeLayout) findViewById(R.id.lay_announcement);
        lay_announcement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in   = new Intent(m_activity,BlogAnnouncements.class).putExtra("title",getString(R.string.s_announcements)).putExtra("prep","ANNOUNCEMENT");
                startActivity(in);
            }
        });
        badge_announcement              = (MyTextView)findViewById(R.id.badge_announcement);





        list = (GridView) findViewById(R.id.list);
        list.setNumColumns(3);
        list.setEmptyView(findViewById(android.R.id.empty));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // onPostExecute sets the activity's results to the very list the current adapter
                // shows, so position picks the tapped item.
                ManagementMainItem   item  = results.get(position);

                // Only an all-lowercase or all-uppercase ".pdf" ending matches; a mixed-case
                // ending such as ".Pdf" goes to the web dialog instead.
                if(item.getDetail().endsWith(".pdf") || item.getDetail().endsWith(".PDF")){
                    // On API 21 and up the PDF opens in MyPdfDialog; older versions hand the URL
                    // to whatever app handles ACTION_VIEW.
                    if (Build.VERSION.SDK_INT >= 21) {
                        new MyPdfDialog(m_activity, item.getTitle(), item.getDetail(), false).show();
                    }
                    else {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDetail()));
                        startActivity(browserIntent);
                    }
                }
                else{

                    new MyWebContentDialog(m_activity, item.getTitle(), item.getDetail(), true).show();
                }

            }
        });

        // Records the grid size on the first layout pass, then removes itself so it runs only
        // once; the removal method was renamed at API 16, hence the version check.
        list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                widht = list.getWidth();
                height2 = list.getHeight();
                if (Build.VERSION.SDK_INT >= 16)
                    list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                else
                    list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });




    }


    /**
     * Adapter showing one cell per item of the given list, recycling cell views through ViewHolder
     * tags so child lookups happen only when a new cell is inflated.
     */
    public class lazy extends BaseAdapter {
        private ArrayList<ManagementMainItem> data;
        private LayoutInflater inflater=null;

        public lazy(ArrayList<ManagementMainItem> d) {
            data=d;
            inflater = LayoutInflater.from(m_activity);

        }

        public int getCount() {
            return data.size();
        }

        public ManagementMainItem getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;


            ManagementMainItem   item = data.get(position);




            // A null convertView means no recycled cell is available, so a new one is inflated and
            // its child views are cached in a ViewHolder stored as its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView                 = inflater.inflate(R.layout.c_item_management_main, null);
                holder.title                = (MyTextView) convertView.findViewById(R.id.title);
                holder.badge                = (MyTextView) convertView.findViewById(R.id.badge);
                holder.img                  = (SimpleDraweeView) convertView.findViewById(R.id.img);

                convertView.setTag(holder);

            }
            else
                holder=(ViewHolder)convertView.getTag();


            // Example: a 960 by 900 px grid gives cells of 300 by 300 px (960 / 3.2 and 900 / 3),
            // leaving 60 px of each three-cell row unused.
            GridView.LayoutParams params = new GridView.LayoutParams((int) (widht/3.2f),height2/3);
            convertView.setLayoutParams(params);

            holder.title.setText(item.getTitle());

            holder.img.setImageURI(item.getImage());


            // A badge that is null, empty or not a whole number makes parseInt throw and stays 0;
            // for example "5" shows 5, while "0", "-2" or "abc" hide the badge.
            int badge   = 0;
            try {
                badge = Integer.parseInt(item.getBadge());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(badge>0){
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(item.getBadge());
            }
            else {

                holder.badge.setVisibility(View.GONE);
            }

            return convertView;
        }


        public class ViewHolder {
            MyTextView title,badge;
            SimpleDraweeView img;
        }

    }





    /**
     * Loads the screen's data off the UI thread; doInBackground returns "true" or "false" as text
     * and onPostExecute applies that outcome on the UI thread.
     */
    class Connection extends AsyncTask<String, Void, String> {

        // filled on the background thread; onPostExecute hands it to the screen
        ArrayList<ManagementMainItem> results;



        @Override
        protected String doInBackground(String... strings) {



            results = new ArrayList<ManagementMainItem>();


            String response = "fail";




            List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

            // A signed-out user is sent with id "0" and an empty site id; every value goes through
            // APP.base64Encode before posting.
            params.add(new Pair<String, String>("param1",APP.base64Encode(APP.main_user != null ? APP.main_user.id:"0"))); // 0:guest, user:id
            params.add(new Pair<String, String>("param2",APP.base64Encode(APP.main_user != null ? APP.main_user.getSite_id() : "")));
            params.add(new Pair<String, String>("param3",APP.base64Encode(APP.language_id)));
            params.add(new Pair<String, String>("param4",APP.base64Encode("A")));



            response =  APP.post1(params, APP.path + "/get_management_data_list.php");



            // A null reply or the literal text "fail" ends the task as a failure without parsing.
            if(response==null || response.contentEquals("fail"))
                return "false";
            else {



                try {

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // reject DOCTYPE declarations where the parser supports it
                    try {
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    dbf.setExpandEntityReferences(false);
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(response.getBytes()));


                    NodeList nlRows = doc.getElementsByTagName("row");

                    // looping through all row nodes <row>
                    for (int i = 0; i < nlRows.getLength(); i++) {

                        // Each pass reads part1, part2 and part3 from the whole document through
                        // APP.getElement and base64-decodes them into the activity fields.
                        String part1 = APP.getElement(doc, "part1");
                        part1 = APP.base64Decode(part1);
                        // Records in part1 are separated by "[##]"; the fields inside each record
                        // are split on "[#]" further down.
                        ManagementMain.this.part1 = part1.split("\\[##\\]");

                        part2 = APP.getElement(doc, "part2");
                        part2 = APP.base64Decode(part2);


                        part3 = APP.getElement(doc, "part3");
                        part3 = APP.base64Decode(part3);
                    }




                    // Splitting an empty string yields a single empty element, so an empty part1
                    // produces no items but still counts as a successful load.
                    if(!ManagementMain.this.part1[0].contentEquals("")) {
                        for (int i = 0; i < ManagementMain.this.part1.length; i++) {
                            String arr[] = ManagementMain.this.part1[i].split("\\[#\\]");



                            // Example: the record "a[#]b[#]c" becomes the fields a, b, c, "", "";
                            // missing trailing fields default to empty strings and any field past
                            // the fifth is ignored.
                            ManagementMainItem temp =
                                    new ManagementMainItem
                                            (
                                                    arr.length > 0 ? arr[0] : "",
                                                    arr.length > 1 ? arr[1] : "",
                                                    arr.length > 2 ? arr[2] : "",
                                                    arr.length > 3 ? arr[3] : "",
                                                    arr.length > 4 ? arr[4] : ""
                                            );



                            results.add(temp);

                        }
                    }
                    return "true";
                }catch (Exception e) {
                    // Any parse error, including a malformed reply, is logged here and the method
                    // falls through to return "false".
                    e.printStackTrace();
                }
            }


            return "false";
        }

        @Override
        protected void onPostExecute(String st) {

            // Both indicators are stopped on success and on failure, since either a resume or a
            // pull-to-refresh may have started this load.
            if(pd != null)
                pd.dismiss();

            if(refreshLayout!=null)
                refreshLayout.finishRefresh();

            if(st.contentEquals("true")){

                // A badge text that does not parse to a positive number hides its badge; otherwise
                // the raw text is shown, so a part2 of "12" displays "12".
                int badge_blog_int           = 0;
                try {
                    badge_blog_int  = Integer.parseInt(part2);
                } catch (Exception e) {
                }

                int badge_announcement_int   = 0;
                try {
                    badge_announcement_int  = Integer.parseInt(part3);
                } catch (Exception e) {
                }




                if(badge_blog_int>0){
                    badge_blog.setText(part2);
                    badge_blog.setVisibility(View.VISIBLE);
                }
                else
                    badge_blog.setVisibility(View.GONE);


                if(badge_announcement_int>0){
                    badge_announcement.setText(part3);
                    badge_announcement.setVisibility(View.VISIBLE);
                }
                else
                    badge_announcement.setVisibility(View.GONE);



                // A new adapter is bound on every successful load, because each load fills its
                // own new list in doInBackground.
                ManagementMain.this.results = results;
                adapter         = new lazy(results);
                list.setAdapter(adapter);

                // Half a second after binding, notifyDataSetChanged makes the grid run getView
                // again, which recomputes the cell sizes from widht and height2 as they stand at
                // that moment.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 500);
            }
            else
                APP.show_status(m_activity,1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));

        }
    }




}
