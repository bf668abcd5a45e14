/*
 * Shows the signed-in user's notifications in a pull-to-refresh list and lets the user delete them
 * one at a time. onCreate reads the stored user from shared preferences and builds the screen; if
 * no user is stored, it closes and opens the login screen. Each onResume shows the progress dialog
 * and starts a Connection load. Connection posts Base64-encoded form fields through post1, parses
 * the XML reply into NotificationsItem objects on a background thread, and then swaps in a new
 * lazy adapter on the main thread. In edit mode each row shows a remove icon: its click stores the
 * item id in selected_item_id and starts Connection2, which starts a fresh Connection when the
 * server reports success.
 */
package tr.brirovex.istanbul.mplus.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.twotoasters.jazzylistview.JazzyListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.w3c.dom.Document;

import tr.brirovex.classes.NotificationsItem;
import tr.brirovex.classes.USER;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.user.LoginMain;
import tr.brirovex.views.MyStatusDialog;

public class Notifications extends Activity {

    /**
     * Set from the device locale in onResume ("3" for Arabic, "1" for Turkish, "2" otherwise) and
     * sent only by the removal request; the list request sends APP.language_id.
     */
    String language_id = "2";
    /**
     * Entries of the last list reply, split on "[##]". The value is kept between loads, so a reply
     * with no row elements leaves the previous value in place.
     */
    public String[] part1;
    /**
     * Decoded part1 and part2 of the last removal reply; part2 is the message shown when part1 is
     * "FAIL".
     */
    public String respPart1, respPart2;
    /**
     * Id of the row whose remove icon was tapped last; Connection2 reads it on its background
     * thread.
     */
    public String selected_item_id = "";
    public lazy adapter;
    RefreshLayout refreshLayout;
    /**
     * While true, getView shows the remove icon on every row. img_right toggles it, and each
     * resume resets it.
     */
    boolean editing = false;
    Activity m_activity;
    JazzyListView list;
    ArrayList<NotificationsItem> results;
    private USER main_user;
    private SharedPreferences myPrefs;
    private SharedPreferences.Editor e;
    private TransparentProgressDialog pd;
    MyTextView tv_title;
    private ImageView img_right;
    /**
     * Becomes "1" when the starting intent carries call_type "1"; the close button then also
     * brings Main to the front.
     */
    String call_type = "0";

    @Override
    protected void onResume() {
        super.onResume();

        // editing eski haline dondu
        editing = false;

        // listeyi yeniden yukluyoruz
        // kullanilacak dil kisaltmasi belirleniyor
        if (Locale.getDefault().getLanguage().equals(new Locale("ar").getLanguage())) {
            language_id = "3";
        } else if (Locale.getDefault().getLanguage().equals(new Locale("tr").getLanguage())) {
            language_id = "1";
        } else {
            language_id = "2";
        }

        // baglantıya baslıyoruz
        pd.show();
        Connection connection = new Connection();
        connection.execute("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_activity = this;

        // preferences aliniyor
        myPrefs = this.getApplicationContext().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        e = myPrefs.edit();

        // eger user varsa once userin bilgileri aliniyor
        Gson gson = new Gson();
        String json = myPrefs.getString("USER", null);
        if (json != null) {
            // The stored USER JSON decides the path: with it the screen is built, without it the
            // else branch sends the user to login.
            main_user = gson.fromJson(json, USER.class);

            if (getIntent().hasExtra("call_type")) {
                call_type = getIntent().getStringExtra("call_type");
            }

            // activity kontrolleri uygulaniyor
            pd = new TransparentProgressDialog(m_activity, "", true);
            setContentView(R.layout.z_layout_listview);
            // The top bar comes from a ViewStub in the shared list layout, so the ids looked up
            // below exist only after inflate.
            ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
            stub.setLayoutResource(R.layout.b_top_emp_txt_img_img);
            stub.inflate();
            img_right = (ImageView) findViewById(R.id.img_right);
            img_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling needs a loaded list with entries. notifyDataSetChanged redraws the
                    // rows so getView shows or hides each remove icon.
                    if (results.size() > 0) {
                        editing = !editing;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            ImageView img_close = (ImageView) findViewById(R.id.img_right2);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After finishing, a call_type of "1" starts Main with CLEAR_TOP, so an
                    // existing Main in the task is reused and the activities above it are cleared.
                    finish();
                    if (call_type.contentEquals("1")) {
                        Intent inte = new Intent(m_activity, Main.class);
                        inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(inte);
                    }
                }
            });
            tv_title = (MyTextView) findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.s_notifications));
            tv_title.setTextColor(getResources().getColor(R.color.a_white11));

            refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
            refreshLayout.setRefreshHeader(new WaterDropHeader(this));
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    Connection connection = new Connection();
                    connection.execute("");
                }
            });
            list = ((JazzyListView) findViewById(R.id.list));
            list.setTransitionEffect(10);
            // The list shows this empty view whenever its adapter has no rows.
            list.setEmptyView(findViewById(android.R.id.empty));
        } else {
            finish();
            if (call_type.contentEquals("1")) {
                Intent inte = new Intent(m_activity, Main.class);
                inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(inte);
            }
            // The login screen is opened with call_type "0".
            startActivity(new Intent(m_activity, LoginMain.class).putExtra("call_type", "0"));
        }
    }

    /**
     * Encodes the UTF-8 bytes with NO_WRAP so the value has no line breaks; for example "A"
     * becomes "QQ==".
     */
    public String base64Encode(String text) {
        byte[] data = null;
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Invalid Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here;
     * the tasks' catch blocks handle it. Empty input decodes to "", and "fail" comes back only
     * when the UTF-8 conversion throws.
     */
    public String base64Decode(String text) {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        String decoded = "fail";
        try {
            decoded = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * Returns "true" or "false" as a string, and only "true" replaces the screen's list.
     */
    private class Connection extends AsyncTask<String, Void, String> {
        // filled on the background thread; onPostExecute hands it to the screen
        ArrayList<NotificationsItem> results;
        @Override
        protected String doInBackground(String... param) {
            // A new list is built on every load. The screen and the adapter on screen keep their
            // list until onPostExecute swaps in the new one with a new adapter.
            results = new ArrayList<NotificationsItem>();

            // post olustur
            List<Pair<String, String>> post_vars = new ArrayList<Pair<String, String>>();
            // id
            post_vars.add(new Pair<String, String>("param1", base64Encode(main_user != null ? main_user.id : "0")));
            post_vars.add(new Pair<String, String>("param2", base64Encode("A")));
            // dil id
            post_vars.add(new Pair<String, String>("param3", base64Encode(APP.language_id)));

            // bildirim listesi isteniyor
            String body = post1(post_vars, APP.path + "/get_notifications.php");

            if (body != null && !body.contentEquals("fail")) {
                try {
                    Document xmlDoc;
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // DOCTYPE bildirimleri reddediliyor (desteklenmiyorsa atlaniyor)
                    try {
                        // Not every parser supports this feature. Where it is supported, a reply
                        // containing a DOCTYPE fails to parse and ends in the catch as "false".
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    xmlDoc = db.parse(new ByteArrayInputStream(body.getBytes()));

                    // gelen xml sonuclari parse edilmeye baslaniyor
                    NotificationsItem temp_item;
                    // getElement always returns the first part1 element, so each pass yields the
                    // same value; the row count only decides whether part1 is set at all.
                    for (int i = 0; i < xmlDoc.getElementsByTagName("row").getLength(); i++) {
                        // ilk rowun biciminin okunmasi
                        part1 = base64Decode(getElement(xmlDoc, "part1")).split("\\[\\##\\]");
                    }

                    // An empty part1 decodes to "", and split gives [""], so the list stays empty
                    // while the load still counts as "true". For example, the decoded text
                    // "a[#]b[##]c" gives two entries: the first builds an item from a and b with
                    // three empty fields, the second from c with four empty fields.
                    if (!part1[0].contentEquals("")) {
                        for (int i = 0; i < part1.length; i++) {
                            String[] part1_item = part1[i].split("\\[\\#\\]");

                            // Missing fields default to "", so short entries still build an item.
                            temp_item = new NotificationsItem(
                                    part1_item.length > 0 ? part1_item[0] : ""
                                    , part1_item.length > 1 ? part1_item[1] : ""
                                    , part1_item.length > 2 ? part1_item[2] : ""
                                    , part1_item.length > 3 ? part1_item[3] : ""
                                    , part1_item.length > 4 ? part1_item[4] : ""

                            );

                            results.add(temp_item);
                        }
                    }

                } catch (Exception e) {
                    // Any parse, decode or index error ends the load as "false", and the screen
                    // keeps its current list.
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }

            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }

            if (result.contentEquals("true")) {
                // This runs on the main thread, so the list field and the adapter are replaced
                // together and the old adapter is dropped.
                Notifications.this.results = results;
                adapter = new lazy(results);
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }
    }

    /**
     * Builds a form POST from the pairs in order and runs it synchronously, so it has to be called
     * off the main thread, as both tasks do. The body text is returned for any HTTP status. An
     * IOException, or any other exception such as a malformed link, gives "fail".
     */
    public String post1(List<Pair<String, String>> vars, String link) {
        // post
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Pair<String, String> temp : vars) {
                formBuilder.add(temp.first, temp.second);
            }

            RequestBody formBody = formBuilder.build();
            Request request = new Request.Builder()
                    .url(link)
                    .post(formBody)
                    .build();

            OkHttpClient client = new OkHttpClient();
            Response response;
            try {
                response = client.newCall(request).execute();
                return response.body().string();
            } catch (IOException e) {
                return "fail";
            }

        } catch (Exception e) {
            return "fail";
        }

    }

    /**
     * Shows a MyStatusDialog with the given status code and text; this file passes 1 with the
     * generic error text and 2 with the server's message.
     */
    public void show_status(Activity c, int status, String text) {
        MyStatusDialog md = new MyStatusDialog(c, c, status, text);
        md.show();
    }

    /**
     * Same as show_status, but the given listener is installed through setCustomDismiss before the
     * dialog is shown.
     */
    public void show_status_with_dismiss(Activity c, int status, String text, DialogInterface.OnDismissListener onDismissListener) {
        MyStatusDialog md = new MyStatusDialog(c, c, status, text);
        md.setCustomDismiss(onDismissListener);
        md.show();
    }

    /**
     * Returns the text of the first element with that tag anywhere in the document, or "" when
     * there is none, so a missing tag later decodes to "".
     */
    public static String getElement(Document xml, String element) {
        return xml.getElementsByTagName(element).getLength() > 0 ?
                xml.getElementsByTagName(element).item(0).getTextContent() : "";
    }

    //Custom array adapter for xml result
    public class lazy extends BaseAdapter {
        private ArrayList<NotificationsItem> data;
        private LayoutInflater inflater = null;

        public lazy(ArrayList<NotificationsItem> d) {
            // The adapter keeps the list it is given; onPostExecute hands the same list to the
            // screen field.
            data = d;
            inflater = LayoutInflater.from(m_activity);
        }

        public int getCount() {
            return data.size();
        }

        @Override
        public NotificationsItem getItem(int i) {
            return data.get(i);
        }

        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;
            final NotificationsItem item = data.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                vi = inflater.inflate(R.layout.c_item_notificaiton, null);
                holder.title = (TextView) vi.findViewById(R.id.title);
                holder.text = (TextView) vi.findViewById(R.id.text);
                holder.date = (TextView) vi.findViewById(R.id.date);
                holder.img_remove = (ImageView) vi.findViewById(R.id.img_remove);
                vi.setTag(holder);
            } else {
                // A recycled row reuses the holder stored in its tag when it was first inflated.
                holder = (ViewHolder) vi.getTag();
            }
            holder.title.setText(item.getTitle());
            holder.text.setText(item.getText());
            // tarih degisimi
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = dateFormat.parse(item.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.date.setText(APP.getTimeAgo(date, m_activity));

            // Both branches set visibility because recycled rows carry the state of the item they
            // showed before.
            if (editing) {
                holder.img_remove.setVisibility(View.VISIBLE);
            } else {
                holder.img_remove.setVisibility(View.GONE);
            }

            // The listener is set on every bind so a recycled row's icon refers to the item now at
            // this position.
            holder.img_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected_item_id = item.getId();
                    pd.show();
                    Connection2 connection = new Connection2();
                    connection.execute("");
                }
            });

            return vi;
        }

        public class ViewHolder {
            TextView title;
            TextView text;
            TextView date;
            ImageView img_remove;
        }
    }

    /**
     * Returns "true", "error", "hata" or "false"; only "true" triggers a reload.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... param) {

            // post olustur
            List<Pair<String, String>> post_vars = new ArrayList<Pair<String, String>>();
            // id
            post_vars.add(new Pair<String, String>("param1", base64Encode(main_user.id)));
            // selected_id (item id)
            post_vars.add(new Pair<String, String>("param2", base64Encode(selected_item_id)));
            // dil id
            post_vars.add(new Pair<String, String>("param3", base64Encode(language_id)));
            post_vars.add(new Pair<String, String>("param4", base64Encode("A")));

            // bildirim silme istegi gonderiliyor
            String body = post1(post_vars, APP.path + "/send_remove_notification_request.php");

            if (body != null && !body.contentEquals("fail")) {
                try {
                    Document xmlDoc;
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // DOCTYPE bildirimleri reddediliyor (desteklenmiyorsa atlaniyor)
                    try {
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    xmlDoc = db.parse(new ByteArrayInputStream(body.getBytes()));

                    // gelen xml sonuclari parse edilmeye baslaniyor
                    for (int i = 0; i < xmlDoc.getElementsByTagName("row").getLength(); i++) {
                        // ilk rowun biciminin okunmasi
                        respPart1 = base64Decode(getElement(xmlDoc, "part1"));
                        // Like the list load, each pass reads the first part1 and part2. With no
                        // row elements respPart1 keeps its earlier value, and if that is null the
                        // check below throws and the catch returns "false".
                        respPart2 = base64Decode(getElement(xmlDoc, "part2"));
                    }

                    // "OK" maps to "true" and "FAIL" to "error", which shows respPart2. Any other
                    // text maps to "hata", which onPostExecute treats like "false".
                    if (respPart1.contentEquals("OK")) {
                        return "true";
                    } else if (respPart1.contentEquals("FAIL")) {
                        return "error";
                    } else {
                        return "hata";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            if (pd != null) {
                pd.dismiss();
            }

            if (result.contentEquals("true")) {
                // On success the whole list is reloaded from the server rather than the row being
                // removed locally; this reload does not show pd.
                Connection connection = new Connection();
                connection.execute("");
            } else if (result.contentEquals("error")) {
                // Status 2 is shown with the text the server sent in part2.
                show_status(m_activity, 2, respPart2);
            } else {
                show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }

        }
    }
}
