/*
 * Logs a user in or opens membership sign-up, and on success either returns a result to its caller
 * or opens the main screen. The login button checks the two fields and starts Connection.
 * Connection gathers device and location details, posts them with the credentials, rebuilds
 * APP.main_user from the reply and saves it as JSON. The new-member button starts Connection2,
 * which fetches the membership contract and opens LoginNew for a result; an OK result from there
 * also ends in done(). Both tasks use the shared post helper, which turns the XML reply into part1
 * and part2.
 */
package tr.brirovex.istanbul.mplus.app.user;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import tr.brirovex.classes.USER;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.Main;
import tr.brirovex.istanbul.mplus.app.StartMain;

public class LoginMain extends AppCompatActivity {
    MyTextView tv_title, tv_login, tv_new;
    ImageView img_left;
    LinearLayout top_left;
    EditText et_user, et_pass;
    private Activity m_activity;
    private TransparentProgressDialog pd;
    private String respPart1, respPart2;
    /**
     * A call_type of "1" means the caller expects a result; any other value, including the default
     * "0", makes done() open Main instead.
     */
    String s_user, s_pass, call_type = "0";

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        m_activity = this;
        if (getIntent().hasExtra("call_type")) {
            call_type = getIntent().getStringExtra("call_type");
        }
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_login_main);

        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_login_title));
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));

        img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_close_white);

        top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        et_user = findViewById(R.id.et_user);
        et_pass = findViewById(R.id.et_pass);

        tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s_user = et_user.getText().toString();
                s_pass = et_pass.getText().toString();
                if (s_user.length() == 0) {
                    APP.show_status(m_activity, 2, getString(R.string.s_please_enter_a_valid_user_code));
                } else if (s_pass.length() == 0) {
                    APP.show_status(m_activity, 2, getString(R.string.s_please_enter_x, getString(R.string.s_password)));
                } else {
                    pd.show();
                    new Connection().execute("");
                }
            }
        });

        tv_new = findViewById(R.id.tv_new);
        tv_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pd.show();
                new Connection2().execute("");
            }
        });
    }

    /**
     * Single exit after a successful login or sign-up. With call_type "1" only RESULT_OK with
     * result OK is set, and finish returns it to the caller. Otherwise Main is started with
     * CLEAR_TOP, so activities above an existing Main are cleared. This screen finishes in both
     * cases.
     */
    private void done() {
        if (call_type.contentEquals("1")) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("result", "OK"));
        } else {
            Intent intent = new Intent(m_activity, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used for LoginNew in Connection2, and only an explicit OK
        // result counts, so backing out of sign-up leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && "OK".equals(data.getStringExtra("result"))) {
            done();
        }
    }

    /**
     * Returns null when there is no response, the reply is the literal fail, or the XML cannot be
     * parsed. Otherwise it returns the Base64-decoded part1 and part2, which callers treat as
     * status and payload.
     */
    private String[] post(List<Pair<String, String>> data, String url) {
        String resp = APP.post1(data, APP.path + url);
        if (resp == null || resp.contentEquals("fail")) return null;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(resp.getBytes()));
            return new String[]{APP.base64Decode(APP.getElement(doc, "part1")), APP.base64Decode(APP.getElement(doc, "part2"))};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The stored registration id is copied into APP.device_id before it is sent, and it is
            // empty when none was saved.
            APP.device_id = APP.myPrefs.getString("regId", "");
            String device = Build.MANUFACTURER + " " + Build.MODEL;
            String CityName = "";
            String DistrictName = "";
            double d_lat = 0;
            double d_lon = 0;
            // Location is read only when a location manager exists; otherwise 0, 0 and empty names
            // are sent.
            if (APP.mLocationManager != null) {
                d_lat = APP.lat;
                d_lon = APP.lon;
                try {
                    // The geocoder call can do network work, which suits the background task; an
                    // IOException leaves both names empty and the login continues.
                    List<Address> addresses = new Geocoder(m_activity, Locale.getDefault()).getFromLocation(d_lat, d_lon, 1);
                    if (addresses.size() > 0) {
                        CityName = addresses.get(0).getAdminArea();
                        DistrictName = addresses.get(0).getSubAdminArea();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            List<Pair<String, String>> data = new ArrayList<>();
            data.add(new Pair<>("param1", APP.base64Encode(s_user)));
            data.add(new Pair<>("param2", APP.base64Encode(s_pass)));
            // Coordinates are sent as Java's default double text, so a whole number such as 41 is
            // sent as 41.0.
            data.add(new Pair<>("param3", APP.base64Encode(d_lat + "")));
            data.add(new Pair<>("param4", APP.base64Encode(d_lon + "")));
            data.add(new Pair<>("param5", APP.base64Encode(CityName)));
            data.add(new Pair<>("param6", APP.base64Encode(DistrictName)));
            data.add(new Pair<>("param7", APP.base64Encode(APP.device_id)));
            data.add(new Pair<>("param8", APP.base64Encode("A")));
            data.add(new Pair<>("param9", APP.base64Encode(APP.android_id)));
            data.add(new Pair<>("param10", APP.base64Encode(device)));
            data.add(new Pair<>("param12", APP.base64Encode(Build.VERSION.RELEASE)));
            data.add(new Pair<>("param13", APP.base64Encode(APP.android_id)));
            data.add(new Pair<>("param14", APP.base64Encode(StartMain.version != null ? StartMain.version : "")));
            data.add(new Pair<>("param15", APP.base64Encode(APP.language_id)));

            String[] parts = post(data, "/account_panel/login_in.php");
            // "false" leads to the generic connection error, while "error" shows the server's
            // part2 message.
            if (parts == null) return "false";
            respPart1 = parts[0];
            respPart2 = parts[1];
            if (!respPart1.contentEquals("OK")) return "error";

            // The payload is fields joined by the literal [#], and the brackets are escaped
            // because they are regex syntax. A reply of 12[#]Ali[#]x gives three fields, and the
            // remaining three USER arguments are filled with empty strings.
            String[] u = respPart2.split("\\[#\\]");
            // The previous site id is carried over only when the same user name logs in again; a
            // different user starts with an empty site id.
            String site_id = APP.main_user != null && s_user.equals(APP.main_user.user_name) ? APP.main_user.getSite_id() : "";
            APP.main_user = new USER(u.length > 0 ? u[0] : "", u.length > 1 ? u[1] : "", u.length > 2 ? u[2] : "",
                    u.length > 3 ? u[3] : "", u.length > 4 ? u[4] : "", u.length > 5 ? u[5] : "", s_user, s_pass, site_id);
            APP.e.putString("USER", new Gson().toJson(APP.main_user));
            // commit writes the preference synchronously, which this background thread can afford.
            APP.e.commit();
            return "true";
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) pd.dismiss();
            if (result.contentEquals("true")) {
                // By the time done() runs, APP.main_user and the stored USER entry are already
                // updated.
                done();
            } else if (result.contentEquals("error")) {
                APP.show_status(m_activity, 2, respPart2);
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Returns the post helper's pair, or null, which shows the generic connection error.
     */
    private class Connection2 extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            List<Pair<String, String>> data = new ArrayList<>();
            data.add(new Pair<>("param1", APP.base64Encode(APP.language_id)));
            data.add(new Pair<>("param2", APP.base64Encode("A")));
            return post(data, "/account_panel/get_membership_contract.php");
        }

        @Override
        protected void onPostExecute(String[] parts) {
            if (pd != null) pd.dismiss();
            if (parts != null) {
                // part1 of the reply, not part2, is passed to LoginNew as the contract text, and
                // request code 1 ties its result to onActivityResult.
                startActivityForResult(new Intent(m_activity, LoginNew.class).putExtra("contract", parts[0]), 1);
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
