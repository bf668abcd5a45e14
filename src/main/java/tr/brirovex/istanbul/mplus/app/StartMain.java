/*
 * Runs the app's startup screen, which asks for fine location permission and then, whatever the
 * answer, sends the app version and language to the start endpoint before deciding where to go. An
 * empty notice in the reply means no notice, and if a complete stored user exists a second
 * background task logs in silently with credentials, device details and location. Otherwise, or if
 * that login fails, the login screen opens. A non-empty notice opens a dialog whose button acts on
 * the notice's fourth field, and a failed or unreadable reply opens a retry dialog. The tasks
 * share the progress dialog, the reply fields and static state held in APP.
 */
package tr.brirovex.istanbul.mplus.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.thebrownarrow.permissionhelper.ActivityManagePermission;
import com.thebrownarrow.permissionhelper.PermissionResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.USER;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.user.LoginMain;
import tr.brirovex.views.MyAlertDialog;
import tr.brirovex.views.MyInfoDialog;

@SuppressLint("NewApi")
public class StartMain extends ActivityManagePermission {


    /**
     * Written on the background thread by Connection and read later in its onPostExecute to build
     * the notice dialog.
     */
    public String part1;
    /**
     * Set by Connection2, where "OK" in respPart1 accepts the login and respPart2 carries the user
     * fields.
     */
    public String respPart1;
    public String respPart2;
    /**
     * Filled in MainStart before the first request and sent as param1 of the start request and
     * param14 of the login request.
     */
    public static PackageInfo pInfo = null;
    public static String version;
    private Activity m_activity;
    /**
     * Shown before each network request and dismissed on every outcome path.
     */
    public TransparentProgressDialog pd;
    /**
     * Defaults to "0", is replaced by the launching intent's extra, and is forwarded only to Main;
     * start() always passes "0".
     */
    String call_type = "0";
    private Location myLocation;
    /**
     * Request code passed with the coarse location permission request.
     */
    private static final int MY_PERMISSION_ACCESS_COURSE_LOCATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;


        if (getIntent().hasExtra("call_type")) {

            call_type = getIntent().getStringExtra("call_type");

        }


        // Created before the permission prompt so MainStart can show it once startup continues.
        pd = new TransparentProgressDialog(m_activity, "", true);

        // All three outcomes call MainStart, so startup never stops on a refusal; the answer only
        // decides whether location updates are registered.
        askCompactPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionResult() {
            @Override
            public void permissionGranted() {
                //permission granted and now can proceed
                MainStart();

            }

            @Override
            public void permissionDenied() {
                MainStart();

            }

            @Override
            public void permissionForeverDenied() {
                MainStart();
            }
        });


    }

    private void MainStart() {
        APP.android_id = APP.getDeviceId(m_activity);

        pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pInfo.versionName;


        // APP.mLocationManager is set only when fine location is granted; Connection2 treats a
        // non-null manager as the signal to read APP.lat/lon and geocode them.
        boolean FineLocationPermission = isPermissionGranted(m_activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (FineLocationPermission) {
            APP.mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        // Keeps only the latest fix in APP.lat/lon; Connection2 sends whatever values they hold at
        // the moment it runs.
        LocationListener listener = new LocationListener() {
            public void onLocationChanged(Location l) {
                APP.lat = l.getLatitude();
                APP.lon = l.getLongitude();
            }

            public void onProviderEnabled(String p) {
            }

            public void onProviderDisabled(String p) {
            }

            public void onStatusChanged(String p, int status, Bundle extras) {
            }
        };
        // Coarse location is requested separately, whether or not fine location was granted.
        int permissionCheck = ContextCompat.checkSelfPermission(StartMain.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(StartMain.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, MY_PERMISSION_ACCESS_COURSE_LOCATION);
        }
        if (FineLocationPermission) {
            // A zero interval and zero distance ask the network provider for every update it
            // produces.
            APP.mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
        }


        pd.show();
        new Connection().execute("IMAGE_IDS");
    }


    /**
     * Opens the login screen and finishes this activity, so Back does not return to the startup
     * screen.
     */
    public void start() {
        if (pd != null)
            pd.dismiss();
        startActivity(new Intent(m_activity, LoginMain.class).putExtra("call_type", "0"));
        finish();
    }


    public void StartMenu() {
        Intent intent = new Intent(m_activity, Main.class);
        intent.putExtra("call_type", call_type);
        // CLEAR_TOP removes activities above an existing Main instance instead of stacking a new
        // copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();

    }


    /**
     * Returns "true" for an empty notice, "message" for a notice, "bos" for a null or "fail"
     * reply, and "false" when parsing throws.
     */
    private class Connection extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            List<Pair> data = new ArrayList<Pair>();
            // Every posted value is base64-encoded through APP before sending.
            data.add(new Pair("param1", APP.base64Encode(version)));
            data.add(new Pair("param2", APP.base64Encode(APP.language_id)));


            String resp = APP.post1(data, APP.path + "/start.php");
            if (resp != null && !resp.contentEquals("fail")) {

                try {


                    InputStream is = new ByteArrayInputStream(resp.getBytes());
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document xml_doc = db.parse(is);
                    NodeList nl1 = xml_doc.getElementsByTagName("row");

                    // part1 is read from the whole document through APP.getElement, once per row
                    // element found.
                    for (int i = 0; i < nl1.getLength(); i++) {
                        part1 = APP.base64Decode(APP.getElement(xml_doc, "part1"));
                    }

                    // An empty decoded part1 means there is no notice to show, so startup goes on.
                    if (part1.contentEquals("")) {
                        return "true";
                    } else {
                        return "message";

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                return "bos";
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.contentEquals("true")) {

                // A silent login needs a stored user with a non-empty id, user name and password.
                // For example, id "12", name "ali" and an empty password ends in start().
                if (APP.main_user != null && APP.main_user.id != null && !APP.main_user.id.contentEquals("")) {

                    if (APP.main_user.user_name != null && APP.main_user.user_name.length() > 0) {


                        if (APP.main_user.pass != null && APP.main_user.pass.length() > 0) {

                            // The progress dialog stays up here; Connection2 dismisses it when it
                            // finishes.
                            new Connection2().execute("IMAGE_IDS");

                        } else {
                            start();
                        }


                    } else {
                        start();
                    }


                } else {
                    if (pd != null)
                        pd.dismiss();
                    start();
                }


            } else if (result.contentEquals("message")) {
                if (pd != null)
                    pd.dismiss();

                // Splits on the literal "[-]". For example, "a[-]b[-]link[-]UPDATE" gives infos[3]
                // = "UPDATE" and infos[2] = "link".
                final String[] infos = part1.split("\\[-\\]");

                final MyInfoDialog alert = new MyInfoDialog(m_activity, part1);

                alert.setButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // With fewer than four fields this handler does nothing, so the dialog
                        // stays open.
                        if (infos.length > 3) {

                            // "TERMINATE" closes the app's startup screen without going any
                            // further.
                            if (infos[3].contentEquals("TERMINATE")) {

                                m_activity.finish();

                            } else if (infos[3].contentEquals("UPDATE")) {


                                // The store or web address comes from the third notice field.
                                Uri uri = Uri.parse(infos.length > 2 ? infos[2] : "market://details?id=" + APP.package_name);
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                // If no installed app can open the address, a toast is shown and
                                // this activity stays open.
                                try {
                                    startActivity(goToMarket);
                                    m_activity.finish();
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(m_activity, "Google Play Uygulaması yüklü değil...", Toast.LENGTH_LONG).show();

                                }


                            } else {
                                alert.dismiss();
                            }
                        }

                    }
                });

                alert.show();

            } else {
                if (pd != null)
                    pd.dismiss();

                final MyAlertDialog alert = new MyAlertDialog(m_activity, R.drawable.alert_error,
                        getString(R.string.s_connection_error), getString(R.string.s_unexpected_connection_error_has_occured), getString(R.string.s_refresh),
                        getString(R.string.s_cancel), false);


                alert.setNegativeClicl(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        finish();
                    }
                });


                // A finished AsyncTask cannot be executed again, so each retry creates a new
                // Connection.
                alert.setPositiveClicl(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        pd.show();
                        new Connection().execute("IMAGE_IDS");
                    }
                });

                alert.show();
            }
        }
    }


    /**
     * Logs in silently with the stored credentials. Success saves the returned user and opens
     * Main; rejection or failure opens the login screen.
     */
    private class Connection2 extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {

            // Reads the stored registration id from preferences, using an empty string when none
            // is saved.
            APP.device_id = APP.myPrefs.getString("regId", "");

            List<Pair> data = new ArrayList<Pair>();
            String device = "";
            String versionRel = "";
            try {

                device = android.os.Build.MANUFACTURER
                        + " " + android.os.Build.MODEL;
                versionRel = android.os.Build.VERSION.RELEASE;
            } catch (Exception e) {
                e.printStackTrace();
            }
            String CityName = "";
            String DistrictName = "";
            double d_lat = 0;
            double d_lon = 0;


            // Location is read and geocoded only when fine permission was granted; otherwise 0 and
            // 0 are sent with an empty city and district.
            if (APP.mLocationManager != null) {
                d_lat = APP.lat;
                d_lon = APP.lon;
                Geocoder gcd = new Geocoder(m_activity, Locale.getDefault());

                try {
                    // Asks for one address only; its admin area becomes the city and its sub-admin
                    // area the district. An IOException resets both to empty.
                    List<Address> addresses = gcd.getFromLocation(d_lat, d_lon, 1);
                    if (addresses.size() > 0) {
                        CityName = addresses.get(0).getAdminArea();
                        DistrictName = addresses.get(0).getSubAdminArea();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CityName = "";
                    DistrictName = "";
                }
            }


            data.add(new Pair("param1", APP.base64Encode(APP.main_user.user_name)));
            data.add(new Pair("param2", APP.base64Encode(APP.main_user.pass)));
            // Coordinates are sent as Java's decimal text, so 41.0 becomes "41.0" before encoding.
            data.add(new Pair("param3", APP.base64Encode(d_lat + "")));
            data.add(new Pair("param4", APP.base64Encode(d_lon + "")));
            data.add(new Pair("param5", APP.base64Encode(CityName)));
            data.add(new Pair("param6", APP.base64Encode(DistrictName)));
            data.add(new Pair("param7", APP.base64Encode(APP.device_id)));
            data.add(new Pair("param8", APP.base64Encode("A")));
            data.add(new Pair("param9", APP.base64Encode(APP.android_id)));
            data.add(new Pair("param10", APP.base64Encode(device)));
            data.add(new Pair("param12", APP.base64Encode(versionRel)));
            data.add(new Pair("param13", APP.base64Encode(APP.android_id)));
            // A null version is sent as an empty string.
            data.add(new Pair("param14", APP.base64Encode(version != null ? version : "")));
            data.add(new Pair("param15", APP.base64Encode(APP.language_id)));


            String resp = APP.post1(data, APP.path + "/account_panel/login_in.php");
            if (resp != null && !resp.contentEquals("fail")) {

                try {
                    InputStream is = new ByteArrayInputStream(resp.getBytes());
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document xml_doc = db.parse(is);
                    NodeList nl1 = xml_doc.getElementsByTagName("row");

                    for (int i = 0; i < nl1.getLength(); i++) {
                        respPart1 = APP.base64Decode(APP.getElement(xml_doc, "part1"));
                        respPart2 = APP.base64Decode(APP.getElement(xml_doc, "part2"));

                    }

                    if (respPart1.contentEquals("OK")) {

                        USER user;
                        // Splits on the literal "[#]" and fills any missing field with "". For
                        // example, "5[#]Ali" sets fields 0 and 1 and leaves fields 2 to 5 empty.
                        String[] user_infos = respPart2.split("\\[#\\]");

                        // The user name, password and site id come from the previous main_user,
                        // not from the reply.
                        user = new USER(user_infos.length > 0 ? user_infos[0] : "",
                                user_infos.length > 1 ? user_infos[1] : "",
                                user_infos.length > 2 ? user_infos[2] : "",
                                user_infos.length > 3 ? user_infos[3] : "",
                                user_infos.length > 4 ? user_infos[4] : "",
                                user_infos.length > 5 ? user_infos[5] : "",
                                APP.main_user.user_name,
                                APP.main_user.pass,
                                APP.main_user.site_id);

                        APP.main_user = user;

                        // The user is saved as JSON under "USER", and commit() writes it
                        // synchronously before the task returns.
                        Gson gson = new Gson();
                        String json = gson.toJson(user); // serializes target to Json
                        APP.e.putString("USER", json);
                        APP.e.commit();


                        return "true";

                    } else {

                        // A rejection clears the user both in memory and in preferences, so the
                        // stored-user check fails on later starts.
                        APP.main_user = null;
                        APP.e.putString("USER", null);
                        APP.e.commit();

                        return "error";

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                return "false";
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog is dismissed once here for both outcomes.
            if (pd != null)
                pd.dismiss();

            // Only "true" opens Main; "error" and "false" both fall back to the login screen.
            if (result.contentEquals("true")) {
                StartMenu();

            } else {
                start();

            }

        }
    }


}
