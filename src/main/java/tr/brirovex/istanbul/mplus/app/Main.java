/*
 * Main screen that loads its content from a server, shows it as a grid of tiles and a horizontal
 * strip of sites, and plays a video that it downloads once and then keeps in storage. onCreate
 * sets up the header and the grid, then starts a full load with Connection. That load posts the
 * user, site, device and language to init_scr.php and parses an XML reply into tiles, sites,
 * contact and customer data, a video address, flags and a badge count. Its onPostExecute publishes
 * the lists, and fillCompoments builds the screen from them. Each onResume also runs Connection2,
 * which reloads only the tiles and the badge into results_temp, and fillCompomentsBackend swaps
 * them in. The background tasks and the UI share the part_* fields, results, results_sites,
 * scroll_position and video_ready.
 */
package tr.brirovex.istanbul.mplus.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.eralp.circleprogressview.CircleProgressView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import it.sephiroth.android.library.widget.HListView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.MainItem;
import tr.brirovex.classes.SiteItem;
import tr.brirovex.classes.USER;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.assistance.AssistanceServices;
import tr.brirovex.istanbul.mplus.app.finance.FinanceMain;
import tr.brirovex.istanbul.mplus.app.management.ManagementMain;
import tr.brirovex.istanbul.mplus.app.payment.OnlinePaymentFlatList;
import tr.brirovex.istanbul.mplus.app.profile.Home;
import tr.brirovex.istanbul.mplus.app.request.RequestMain;
import tr.brirovex.istanbul.mplus.app.request.RequestReview;
import tr.brirovex.istanbul.mplus.app.request.SurveyMain;
import tr.brirovex.views.MyInfoDialog;

public class Main extends ActivityManagePermission {
    /**
     * Set to this activity in onCreate so that anonymous listeners, adapters and tasks can use it
     * as their Context.
     */
    Activity m_activity;
    /**
     * Tile list that the grid adapter reads on every call. It is replaced, not edited, by both
     * loads, so the adapter always sees whichever list was assigned last.
     */
    ArrayList<MainItem> results;
    /**
     * Filled by Connection2 on its background thread and assigned to results only in
     * fillCompomentsBackend, on the UI thread.
     */
    ArrayList<MainItem> results_temp;
    /**
     * Site list behind the horizontal strip. It is set from a completed Connection in
     * onPostExecute.
     */
    ArrayList<SiteItem> results_sites;
    /**
     * Tile records from reply element part1, split on the literal "[##]". Both tasks write it.
     */
    private String[] part1;
    MyTextView badge_left;
    /**
     * Raw badge text from element part12. It is parsed as an int when shown, and any text that is
     * not a positive number hides the badge.
     */
    private String part_badge_left;
    // 9
    String [] part_sites;
    // 3
    String part_intertiate_ads;
    // 5
    String [] part_contact_infos;
    // 7
    String [] part_customer_infos;
    // 8
    String part_videos;
    // 10
    String part_feedback;
    // 11
    String part_survey;
    /**
     * Pull-to-refresh container. Its listener starts a full Connection, and both tasks end the
     * refresh in onPostExecute.
     */
    private RefreshLayout refreshLayout;
    private GridView list;
    /**
     * Tile adapter. It stays null until the first successful full load, which is why
     * fillCompomentsBackend checks it.
     */
    private lazy adapter;
    lazy_site adapter_site;
    TransparentProgressDialog pd;
    /**
     * Screen width in pixels. Each tile's height is derived from it as widht / 1.9.
     */
    private int widht;
    /**
     * 95% of the screen height minus the dp50 dimension. With a 2000 px screen and dp50 at 150 px,
     * this is 1900 - 150 = 1750.
     */
    private int height2;
    // video
    VideoView video;
    CircleProgressView progress_view;
    /**
     * Last path segment of the video address, used as the local file name.
     */
    String FILE_NAME = "";
    /**
     * Content URI that FileProvider builds for the local video file. It is set before any download
     * starts, so startVideo can use it as soon as video_ready becomes true.
     */
    Uri FILE_PATH = null;
    HListView hs;
    /**
     * Becomes true only when the video file exists locally, either found at once or after its
     * download completes. startVideo does nothing until then.
     */
    boolean video_ready = false;
    /**
     * Index in results_sites of the site whose id matches the saved site id. Connection sets it,
     * and fillSites scrolls to it. If no site matches, it keeps its previous value, which starts
     * at 0.
     */
    private int scroll_position = 0;

    @Override
    protected void onResume() {
        // Runs on the first start too, right after onCreate, so at launch a full Connection and a
        // Connection2 both run. startVideo only acts if an earlier download has already set
        // video_ready.
        super.onResume();
        startVideo();
        new Connection2().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the playback position under the preference key "video_time", so startVideo can
        // seek back to it on the next resume of this activity.
        if (video != null) {
            APP.video_time = video.getCurrentPosition();
            APP.e.putInt("video_time",APP.video_time);
            APP.e.commit();
        }
    }
    @Override
    public void finish() {
        // Resetting the saved position here and in onDestroy makes a new launch of the screen
        // start the video from the beginning, while a pause and resume continue from where it
        // stopped.
        APP.video_time = 0;
        APP.e.putInt("video_time",APP.video_time);
        APP.e.commit();
        super.finish();
    }
    @Override
    protected void onDestroy() {
        APP.video_time = 0;
        APP.e.putInt("video_time",APP.video_time);
        APP.e.commit();
        super.onDestroy();
    }

    /**
     * Called both from onResume and from downloadVideo. It needs progress_view to exist and
     * video_ready to be true, and otherwise it returns silently.
     */
    private void startVideo() {
        if (progress_view != null && video_ready) {
            progress_view.setVisibility(View.GONE);
            video.setVideoURI(FILE_PATH);
            video.setOnPreparedListener(APP.PreparedListener);
            video.requestFocus();
            video.setVisibility(View.VISIBLE);
            // Reads the position back from preferences rather than trusting APP.video_time, so the
            // value saved in onPause is used.
            APP.video_time = APP.myPrefs.getInt("video_time",0);
            if (APP.video_time > 0) {
                // The seek is posted 100 ms later rather than issued at once, right after
                // setVideoURI.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        video.seekTo(APP.video_time);
                    }
                }, 100);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;
        pd = new TransparentProgressDialog(m_activity,"",true);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        widht = size.x;
        // Dimensions are read before setContentView because they depend only on the display. widht
        // is then used by the tile adapter.
        height2 =  (int) (height * 0.95f) - (int) getResources().getDimension(R.dimen.dp50);
        video_ready = false;
        setContentView(R.layout.z_main);
        // inflate header
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_with_badge_txt_img_img2);
        stub.inflate();
        MyTextView tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.app_name));
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));
        tv_title.setAllCaps(true);
        badge_left = (MyTextView) findViewById(R.id.badge_left);
        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_list_white);
        RelativeLayout top_left = (RelativeLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(m_activity,Home.class));
            }
        });
        ImageView img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setImageResource(R.drawable.b_ic_con_phone_white);
        LinearLayout top_right = (LinearLayout) findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(m_activity,Contact.class));
            }
        });
        ImageView img_right2 = (ImageView) findViewById(R.id.img_right2);
        img_right2.setImageResource(R.drawable.b_ic_main_info);
        LinearLayout top_right2 = (LinearLayout) findViewById(R.id.top_right2);
        top_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(m_activity,AssistanceServices.class));
            }
        });

        LinearLayout lay_payment = (LinearLayout) findViewById(R.id.lay_payment);
        lay_payment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(m_activity,OnlinePaymentFlatList.class).putExtra("title",getString(R.string.s_online_payment)));
            }
        });

        progress_view = (CircleProgressView) findViewById(R.id.progress_view);
        video = (VideoView) findViewById(R.id.video);
        // Copies the video's layout params and aligns all four edges to the parent, which
        // stretches the video over the whole container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(video.getLayoutParams());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        video.setLayoutParams(params);
        // write permission
        askCompactPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionResult() {
            @Override
            public void permissionGranted() {
            }

            @Override
            public void permissionDenied() {

            }

            @Override
            public void permissionForeverDenied() {

            }
        });
        hs = (HListView) findViewById(R.id.hs);
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-to-refresh repeats the full load, which rebuilds the tiles, the sites and
                // the video state through fillCompoments.
                new Connection().execute();
            }
        });
        list= (GridView) findViewById(R.id.list);
        list.setNumColumns(2);
        // The dialog is dismissed in onPostExecute of whichever task finishes first.
        pd.show();
        // The "" argument is never read by doInBackground.
        new Connection().execute("");
    }
    /**
     * Builds the screen after a successful full load. The steps in order are: download or play the
     * video, attach a new grid adapter, pick and show the site, show the badge, then start up to
     * three follow-up screens at staggered times.
     */
    private void fillCompoments() {
        // An empty part8 value means there is no video, and the video views keep their current
        // state.
        if (!part_videos.contentEquals("")) downloadVideo(part_videos);
        adapter =  new lazy();
        list.setAdapter(adapter);
        // A second notify, 500 ms after attaching, redraws the grid once more.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
        if(results_sites.size() > 0) {
            // If no site has been chosen yet, the first site in the reply becomes the default, and
            // the user is saved as JSON under "USER" so the choice survives restarts.
            if(APP.main_user.getSite_id().contentEquals("")) {
                APP.main_user.setSite_id(results_sites.get(0).getId());
                Gson gson = new Gson();
                String json = gson.toJson(APP.main_user);
                APP.e.putString("USER", json);
                APP.e.commit();
            }
            fillSites();
        }
        int mycount=0;
        try {
            // A missing or non-numeric badge is caught and left as 0, which hides the badge. For
            // example, "3" shows "3", while "" or "0" hides it.
            mycount = Integer.parseInt(part_badge_left);
        } catch (Exception e) {
        }
        if (mycount>0) {
            badge_left.setText(part_badge_left);
            badge_left.setVisibility(View.VISIBLE);
        } else {
            badge_left.setVisibility(View.GONE);
        }
        // request feedback
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Any part10 value other than "0" opens the review screen, and that includes an
                // empty string.
                if (!part_feedback.contentEquals("0")) {
                    startActivity(new Intent(m_activity, RequestReview.class));
                }
            }
        }, 250);
        // request survey
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The survey value part11 is passed on as the request_id extra.
                if (!part_survey.contentEquals("")) {
                    startActivity(new Intent(m_activity, SurveyMain.class).putExtra("request_id", part_survey));
                }
            }
        }, 500);
        // self advertisement
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!part_intertiate_ads.contentEquals("") ) {
                    startActivity(new Intent(m_activity, SelfAd.class).putExtra("onemli",part_intertiate_ads));
                }
            }
        }, 1000);
    }
    /**
     * The lighter path used after Connection2. It swaps in the new tile list and updates the
     * badge, and it leaves the sites, the video and the follow-up screens as they are.
     */
    private void fillCompomentsBackend() {
        results = results_temp;
        // Without a first load there is no grid yet; the next full load builds it.
        if (adapter != null) adapter.notifyDataSetChanged();
        int mycount=0;
        try {
            mycount = Integer.parseInt(part_badge_left);
        } catch (Exception e) {
        }
        if (mycount>0) {
            badge_left.setText(part_badge_left);
            badge_left.setVisibility(View.VISIBLE);
        } else {
            badge_left.setVisibility(View.GONE);
        }
    }
    private void downloadVideo(final String file_path) {
        video_ready = false;
        // With no '/' in the address, lastIndexOf returns -1 and the whole string becomes the file
        // name.
        int last_slash = file_path.lastIndexOf('/');
        FILE_NAME = file_path.substring(last_slash + 1);
        File folder = new File(Environment.getExternalStorageDirectory() +
                File.separator + APP.video_file_prefix + File.separator);
        File myFile = new File(folder + "/" + FILE_NAME);
        // The authority is the package name plus ".provider", so it must match a provider declared
        // under that authority.
        FILE_PATH = FileProvider.getUriForFile(m_activity, m_activity.getApplicationContext().getPackageName() + ".provider", myFile);
        if(!myFile.exists()) {
            PRDownloader.download(file_path, folder.getAbsolutePath(), FILE_NAME)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            progress_view.setVisibility(View.VISIBLE);
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {

                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {

                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            // The percentage uses long arithmetic. For example, 512 of 2048 bytes
                            // gives 51200 / 2048 = 25.
                            progress_view.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                        }
                    })
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The flag is set before startVideo because startVideo checks it.
                            video_ready = true;
                            startVideo();
                        }
                        @Override
                        public void onError(com.downloader.Error error) {
                            // On error the progress ring is hidden and video_ready stays false, so
                            // no playback starts until a later load tries the download again.
                            progress_view.setVisibility(View.GONE);
                            Log.e("TEST","");
                        }
                    });
        }
        else {
            video_ready = true;
            startVideo();
        }
    }
    /**
     * A new adapter is attached on each full load. The scroll to the matching site waits 500 ms.
     */
    private void fillSites() {
        adapter_site = new lazy_site();
        hs.setAdapter(adapter_site);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                hs.smoothScrollToPosition(scroll_position);
            }
        }, 500);
    }
    /**
     * Adapter for the site strip. It reads the outer results_sites field each time, so it shows
     * whichever list Connection assigned last.
     */
    public class lazy_site extends BaseAdapter {
        private LayoutInflater inflater = null;
        public lazy_site() {
            inflater = LayoutInflater.from(m_activity);
        }
        @Override
        public int getCount() {
            return results_sites.size();
        }
        @Override
        public SiteItem getItem(int i) {
            return results_sites.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            final SiteItem item = results_sites.get(i);
            // A new row is inflated on every call and convertView is not reused.
            View vi = inflater.inflate(R.layout.c_item_site, null);
            MyTextView title = (MyTextView) vi.findViewById(R.id.title);
            SimpleDraweeView img = (SimpleDraweeView) vi.findViewById(R.id.img);
            View indicator = vi.findViewById(R.id.indicator);
            img.setImageURI(item.getImage());
            title.setText(item.getTitle());
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing a site only changes and saves the stored site id. The tiles are not
                    // reloaded here, and the next Connection or Connection2 sends the new id as
                    // param2.
                    APP.main_user.setSite_id(item.getId());
                    Gson gson = new Gson();
                    String json = gson.toJson(APP.main_user);
                    APP.e.putString("USER",json);
                    APP.e.commit();
                    // Redrawing the strip moves the highlight, because each row compares its id
                    // with the saved site id below.
                    adapter_site.notifyDataSetChanged();
                    hs.smoothScrollToPosition(i);
                }
            });
            if (APP.main_user.getSite_id().contentEquals(item.getId())) {
                indicator.setBackgroundColor(getResources().getColor(R.color.a_main11));
            } else {
                // 0 is a fully transparent color, which clears the highlight on sites that are not
                // selected.
                indicator.setBackgroundColor(0);
            }
            return vi;
        }
    }
    /**
     * Tile adapter for the two-column grid. It reads the outer results field on each call, which
     * lets fillCompomentsBackend replace the list and just notify.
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
        public MainItem getItem(int i) {
            return results.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            final MainItem item = results.get(i);
            View vi = inflater.inflate(R.layout.c_item_main, null);
            MyTextView title = (MyTextView) vi.findViewById(R.id.title);
            SimpleDraweeView img = (SimpleDraweeView) vi.findViewById(R.id.img);
            MyTextView tv_badge = (MyTextView) vi.findViewById(R.id.badge);
            img.setImageURI(item.getImage());
            // Tile height depends only on the screen width. A 1080 px width gives (int) (1080 /
            // 1.9) = 568 px.
            vi.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(widht/1.9f)));
            title.setText(item.getTitle());
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-empty message takes priority: the tile shows it in a dialog and does
                    // not open any screen.
                    if (!item.getMessage().contentEquals("")) {
                        // show info dialog
                        new MyInfoDialog(m_activity,item.getMessage()).show();
                    } else {
                        // The prep value is compared exactly with three literal strings. Any other
                        // value makes the click do nothing.
                        if (item.getPrep().contentEquals("SEGUEFORMANAGEMENTVIEW")) {
                            startActivity(new Intent(m_activity,ManagementMain.class).putExtra("title",item.getTitle()));
                        } else if (item.getPrep().contentEquals("SEGUEFOFINACEVIEW")) {
                            startActivity(new Intent(m_activity,FinanceMain.class).putExtra("title",item.getTitle()));
                        } else if (item.getPrep().contentEquals("SEGUEFORREQUESTSFROMPEOPLES")) {
                            startActivity(new Intent(m_activity,RequestMain.class).putExtra("title",item.getTitle()));
                        }
                    }
                }
            });
            int mycount = 0;
            try {
                // An empty or non-numeric badge throws NumberFormatException, which is logged, and
                // the count stays 0 so the tile badge is hidden.
                mycount = Integer.parseInt(item.getBadge());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (mycount>0) {
                tv_badge.setVisibility(View.VISIBLE);
                tv_badge.setText(item.getBadge());
            } else {
                tv_badge.setVisibility(View.GONE);
            }
            return vi;
        }
    }
    /**
     * Refresh used on every resume. It sends the same request as Connection but keeps only the
     * tiles (part1) and the badge (part12).
     */
    private class Connection2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // The outer field is replaced on the background thread. fillCompomentsBackend hands it
            // to the grid later.
            results_temp = new ArrayList<>();
            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            // With no user, the id falls back to "0" and the site to "". Every value goes through
            // APP.base64Encode before the post.
            nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user!=null?APP.main_user.id:"0")));
            nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(APP.main_user!=null?APP.main_user.site_id:"")));
            nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<String, String>("param6", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<String, String>("param7", APP.base64Encode("A")));
            String response = APP.post1(nameValuePairs, APP.path + "/init_scr.php");
            // No reply or the literal "fail" counts as failure, and this task shows no message for
            // it.
            if (response == null || response.contentEquals("fail")) {
                return "false";
            } else {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    db = dbf.newDocumentBuilder();
                    // getBytes() uses the platform default charset to turn the reply into bytes
                    // for the DOM parser.
                    InputStream is = new ByteArrayInputStream(response.getBytes());
                    Document d;
                    d = db.parse(is);
                    NodeList row_list;
                    row_list = d.getElementsByTagName("row");
                    // looping through all row nodes
                    for (int i = 0; i < row_list.getLength(); i++) {
                        part1 = APP.base64Decode(APP.getElement(d, "part1")).split("\\[##\\]");
                        part_badge_left = APP.base64Decode(APP.getElement(d, "part12"));
                    }
                    // RETURNED ITEMS
                    if(part1[0].contentEquals("")) {
                        return "false";
                    } else {
                        if (!part1[0].contentEquals("")) {
                            for (int i = 0; i < part1.length; i++) {
                                // Fields are split on "[#]". String.split drops trailing empty
                                // fields, so missing positions are padded with "". For example,
                                // "a[#]b" gives a MainItem built from "a", "b" and five empty
                                // strings.
                                String[] item = part1[i].split("\\[#\\]");
                                MainItem result_item = new MainItem(item.length > 0 ? item[0] : "", item.length > 1 ? item[1] : "", item.length > 2 ? item[2] : "", item.length > 3 ? item[3] : "", item.length > 4 ? item[4] : "", item.length > 5 ? item[5] : "", item.length > 6 ? item[6] : "");
                                results_temp.add(result_item);
                            }
                        }
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            }
        }
        @Override
        protected void onPostExecute(String output) {
            if (pd != null) {
                pd.dismiss();
            }
            if(refreshLayout!= null) {
                refreshLayout.finishRefresh();
            }
            // On "false" the screen is left as it is. Only the dialog and the refresh indicator
            // are cleared.
            if (output.contentEquals("true")) {
                fillCompomentsBackend();
            }
        }
    }
    /**
     * Full load run at creation and on pull-to-refresh. It fills its own lists, updates global
     * contact and user data, and works out scroll_position.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        // filled on the background thread; onPostExecute hands them to the screen
        ArrayList<MainItem> results;
        /**
         * These fields shadow the outer results and results_sites, so unqualified names in this
         * task refer to the task's lists, and onPostExecute must use Main.this to publish them.
         */
        ArrayList<SiteItem> results_sites;
        @Override
        protected String doInBackground(String... strings) {
            results = new ArrayList<>();
            results_sites = new ArrayList<>();

            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
            nameValuePairs.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user!=null?APP.main_user.id:"0")));
            nameValuePairs.add(new Pair<String, String>("param2", APP.base64Encode(APP.main_user!=null?APP.main_user.site_id:"")));
            nameValuePairs.add(new Pair<String, String>("param3", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<String, String>("param4", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair<String, String>("param6", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<String, String>("param7", APP.base64Encode("A")));

            String response = APP.post1(nameValuePairs, APP.path + "/init_scr.php");
            if (response == null || response.contentEquals("fail")) {
                return "false";
            } else {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    db = dbf.newDocumentBuilder();
                    InputStream is = new ByteArrayInputStream(response.getBytes());
                    Document d;
                    d = db.parse(is);
                    NodeList row_list;
                    row_list = d.getElementsByTagName("row");
                    // looping through all row nodes
                    for (int i = 0; i < row_list.getLength(); i++) {
                        // Splitting "" gives [""], so each emptiness test below checks element [0]
                        // instead of the length.
                        part1 = APP.base64Decode(APP.getElement(d, "part1")).split("\\[##\\]");
                        part_intertiate_ads = APP.base64Decode(APP.getElement(d, "part3"));
                        part_contact_infos = APP.base64Decode(APP.getElement(d, "part5")).split("\\[#\\]");
                        part_customer_infos = APP.base64Decode(APP.getElement(d, "part7")).split("\\[#\\]");
                        part_videos = APP.base64Decode(APP.getElement(d, "part8"));
                        part_sites = APP.base64Decode(APP.getElement(d, "part9")).split("\\[##\\]");
                        part_feedback = APP.base64Decode(APP.getElement(d, "part10"));
                        part_survey = APP.base64Decode(APP.getElement(d, "part11"));
                        part_badge_left = APP.base64Decode(APP.getElement(d, "part12"));
                    }
                    // RETURNED ITEMS
                    if(part_contact_infos[0].contentEquals("")) {
                        return "false";
                    } else {
                        APP.main_contact_title = part_contact_infos[0];
                        APP.main_contact_email = part_contact_infos[1];
                        if (!part1[0].contentEquals("")) {
                            for (int i = 0; i < part1.length; i++) {
                                String[] item = part1[i].split("\\[#\\]");
                                MainItem result_item = new MainItem(item.length > 0 ? item[0] : "", item.length > 1 ? item[1] : "", item.length > 2 ? item[2] : "", item.length > 3 ? item[3] : "", item.length > 4 ? item[4] : "", item.length > 5 ? item[5] : "", item.length > 6 ? item[6] : "");
                                results.add(result_item);
                            }
                        }
                        // CUSTOMER INFO
                        if (!part_customer_infos[0].contentEquals("")) {
                            // The new USER keeps the id, user name, password and site id of the
                            // current user and takes up to five fields from part7, with "" for any
                            // that are missing.
                            USER my_user = new USER(APP.main_user.id, part_customer_infos.length > 0 ? part_customer_infos[0] : "", part_customer_infos.length > 1 ? part_customer_infos[1] : "", part_customer_infos.length > 2 ? part_customer_infos[2] : "", part_customer_infos.length > 3 ? part_customer_infos[3] : "", part_customer_infos.length > 4 ? part_customer_infos[4] : "", APP.main_user.user_name, APP.main_user.pass, APP.main_user.site_id);
                            APP.main_user = my_user;
                            Gson gson = new Gson();
                            String json = gson.toJson(my_user);
                            APP.e.putString("USER", json);
                            APP.e.commit();
                        }
                        // SITES
                        if (!part_sites[0].contentEquals("")) {
                            for (int i = 0; i < part_sites.length; i++) {
                                String[] item = part_sites[i].split("\\[#\\]");
                                SiteItem result_item = new SiteItem(item.length > 0 ? item[0] : "", item.length > 1 ? item[1] : "", item.length > 2 ? item[2] : "");
                                results_sites.add(result_item);
                                // Comparing each id with the saved site id sets scroll_position to
                                // the last match, so fillSites can scroll the strip to the
                                // selected site.
                                if (result_item.getId().contentEquals(APP.main_user.getSite_id())) {
                                    scroll_position = i;
                                }
                            }
                        }
                        return "true";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            }
        }
        @Override
        protected void onPostExecute(String output) {
            if (pd != null) {
                pd.dismiss();
            }
            if(refreshLayout!= null) {
                refreshLayout.finishRefresh();
            }
            // On success both lists are published together on the UI thread before fillCompoments
            // builds the screen. Any failure shows the generic connection error instead.
            if (output.contentEquals("true")) {
                Main.this.results = results;
                Main.this.results_sites = results_sites;
                fillCompoments();
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
