/*
 * Shows a contact screen whose text, map pin, directions, phone, e-mail and social links all come
 * from one server request. onCreate wires the views and click handlers, asks for the map
 * asynchronously, shows a progress dialog and starts Connection. Connection posts base64-encoded
 * parameters, parses the XML reply and splits its two fields on "[#]" into part1 and part2.
 * onPostExecute then calls fillScreen or shows an error. The map and the reply can arrive in
 * either order, so dest and mMap decide which side places the pin.
 */
package tr.brirovex.istanbul.mplus.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.views.MyCallDialog;
import tr.brirovex.views.MyWebviewDialog;

@SuppressWarnings("unused")
public class Contact extends FragmentActivity implements OnMapReadyCallback {

    private Activity m_activity;
    private TransparentProgressDialog pd;

    private GoogleMap mMap;
    /**
     * Stays null until fillScreen runs; onMapReady checks it to learn whether the reply came
     * first.
     */
    LatLng dest;
    Marker marker;

    public double dlat, dlon;
    TextView title, adres;
    /**
     * Both start empty, so a tap before the reply arrives hands "" to the handler. By index, part1
     * holds the title, address, phone, e-mail, latitude, longitude and a directions URI pattern.
     * part2 holds the links for the Facebook, Twitter and Instagram icons.
     */
    private String[] part1 = new String[0];
    private String[] part2 = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;

        pd = new TransparentProgressDialog(m_activity, "", true);

        setContentView(R.layout.z_contact);
        final ViewStub m_stub =(ViewStub)findViewById(R.id.lay_stub);
        m_stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        m_stub.inflate();

        LinearLayout top_layout = findViewById(R.id.top_left);
        top_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView left_img = findViewById(R.id.img_left);
        left_img.setImageResource(R.drawable.b_ic_close_black);


        MyTextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_contact_infos));
        tv_title.setAllCaps(true);
        tv_title.setTextColor(getResources().getColor(R.color.a_black11));
        title = findViewById(R.id.title);
        adres = findViewById(R.id.adres);

        ImageView img_facebook = (ImageView) findViewById(R.id.img_facebook);
        img_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebviewDialog cd = new MyWebviewDialog(m_activity, part2.length > 0 ? part2[0] : "");
                cd.show();
            }
        });

        ImageView img_twitter = (ImageView) findViewById(R.id.img_twitter);
        img_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebviewDialog cd = new MyWebviewDialog(m_activity, part2.length > 1 ? part2[1] : "");
                cd.show();
            }
        });

        ImageView img_instagram = (ImageView) findViewById(R.id.img_instagram);
        img_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebviewDialog cd = new MyWebviewDialog(m_activity, part2.length > 2 ? part2[2] : "");
                cd.show();
            }
        });

        ImageView img_path = (ImageView) findViewById(R.id.img_path);
        img_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // part1[6] is used as a format pattern with the app name as its one argument. For
                // example, a pattern ending in "q=%s" ends in "q=" followed by the app name.
                String sUri = String.format(Locale.ENGLISH, (part1.length > 6 ? part1[6] : ""), getString(R.string.app_name));
                Intent directionsIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(sUri));
                // The explicit Google Maps activity is tried first. If it is absent, any app that
                // can view the URI is tried, and the toast appears only when none can.
                directionsIntent.setClassName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                try {
                    startActivity(directionsIntent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(sUri));
                        startActivity(unrestrictedIntent);
                    } catch (ActivityNotFoundException innerEx) {
                        Toast.makeText(Contact.this, "Google Haritalar yüklü değil...", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        ImageView img_tel = (ImageView) findViewById(R.id.img_tel);
        img_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is part1[2]; the dialog gets "" when the reply had fewer than
                // three fields.
                MyCallDialog cd = new MyCallDialog(m_activity, part1.length > 2 ? part1[2] : "");
            }
        });

        ImageView img_mail = (ImageView) findViewById(R.id.img_mail);
        img_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] TO = {(part1.length > 3 ? part1[3] : "")};
                // ACTION_SENDTO with a bare mailto: URI limits the choice to e-mail apps. The
                // recipient is part1[3], and the subject is the app name plus " Mobile".
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Mobile");
                startActivity(emailIntent);
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once; onMapReady runs later on the main thread, before or after
        // Connection finishes.
        mapFragment.getMapAsync(this);

        // The dialog stays up until onPostExecute dismisses it, on success or failure.
        pd.show();
        new Connection().execute("");
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // The reply may have come first; its pin is placed now.
        if (dest != null) fillScreen();
    }

    private void fillScreen() {
        title.setText(part1.length > 0 ? part1[0] : "");
        adres.setText(part1.length > 1 ? part1[1] : "");


        dlat = Double.parseDouble((part1.length > 4 ? part1[4] : ""));
        dlon = Double.parseDouble((part1.length > 5 ? part1[5] : ""));

        // marker is cleared on each fill and set again only once the map exists.
        marker = null;
        dest = new LatLng(dlat, dlon);
        // Until onMapReady delivers the map, the pin waits for it.
        if (mMap == null) return;

        marker = mMap.addMarker(new MarkerOptions().position(dest).title(part1.length > 0 ? part1[0] : "").snippet(part1.length > 1 ? part1[1] : "").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(dest, 14.0f));
    }

    /**
     * Runs the request and the parse off the main thread. part1 and part2 are written here and
     * read on the main thread by fillScreen and the click handlers.
     */
    class Connection extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... param) {
            List nameValuePairs;
            nameValuePairs = new ArrayList();
            // Every parameter is base64-encoded. param1 falls back to "0" and param2 to "" when
            // main_user is null.
            nameValuePairs.add(new Pair("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.getSite_id() : "")));
            nameValuePairs.add(new Pair("param3", APP.base64Encode(APP.language_id)));
            // param4 is always the literal "A", base64-encoded like the others.
            nameValuePairs.add(new Pair("param4", APP.base64Encode("A")));

            // A null reply or the text "fail" gives "false" without any parsing.
            String page = APP.post1(nameValuePairs, APP.path + "/get_contact_data_list.php");

            if (page == null || page.contentEquals("fail"))
                return "false";

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // The reply bytes use the platform default charset.
                Document doc = db.parse(new ByteArrayInputStream(page.getBytes()));

                // Each pass overwrites part1 and part2, so only the last pass counts. With no row
                // element they stay empty, part1[0] throws, and the catch returns "false".
                for (int i = 0; i < doc.getElementsByTagName("row").getLength(); i++) {
                    // Each decoded field is split on the literal "[#]", with the brackets escaped
                    // for the regex. For example, "Name[#]Street 1" gives part1[0] "Name" and
                    // part1[1] "Street 1".
                    part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[#\\]");
                    part2 = APP.base64Decode(APP.getElement(doc, "part2")).split("\\[#\\]");
                }

                // An empty first field counts as no data. This happens when part1 decodes to "" or
                // starts with "[#]", since split then yields "" first.
                if (part1[0].contentEquals(""))
                    return "false";
                else
                    return "true";
            } catch (Exception e) {
                // XML and base64 decode errors end the same way as a failed request.
                e.printStackTrace();
                return "false";
            }
        }


        protected void onPostExecute(String page) {
            if (pd != null) pd.dismiss();

            // Any result other than "true" shows the connection error through APP.show_status with
            // code 1.
            if (page.contentEquals("true")) {
                fillScreen();
            } else
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }
    }
}
