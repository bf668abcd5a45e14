/*
 * Keeps process-wide state in static fields that the screens read and write directly. onCreate
 * fills them before any activity starts: the preferences and their shared editor, the signed-in
 * user decoded from JSON, the language id, the server path, the saved video time and the stored
 * registration id. The static helpers give every screen the same request pipeline: Base64-encode
 * each form value, post the form with OkHttp, then read the first matching XML element and
 * Base64-decode it. It also offers the status dialog, number formatting and relative times.
 */
package tr.brirovex.istanbul.mplus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Base64;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;

import androidx.core.util.Pair;

import tr.brirovex.classes.PaymentParameters;
import tr.brirovex.classes.USER;
import tr.brirovex.views.MyStatusDialog;

/**
 * The application: state shared by every screen, set up once in onCreate.
 */
public class APP extends Application {

    public static SharedPreferences myPrefs;
    /**
     * One editor shared by every caller. Changes reach storage only when some caller commits or
     * applies it.
     */
    public static SharedPreferences.Editor e;
    public static USER main_user;
    /**
     * The server's language code, chosen in onCreate: "1" for Turkish, "3" for Arabic, and "2" for
     * any other device language.
     */
    public static String language_id = "2";
    public static String package_name;
    // the server's base URL, from the setting server_path
    public static String path;
    public static PaymentParameters payment_params = new PaymentParameters();
    public static String android_id = "";
    public static String device_id = "";
    public static double lat = 0, lon = 0;
    public static LocationManager mLocationManager;
    public static int video_time = 0;
    public static String video_file_prefix = "mplus";
    public static String main_contact_title = "", main_contact_email = "";
    /**
     * Any MediaPlayer given this listener starts playing as soon as it is prepared and loops until
     * stopped.
     */
    public static MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
            mp.start();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        myPrefs = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        e = myPrefs.edit();
        String json = myPrefs.getString("USER", null);
        // A missing USER key leaves main_user null. The request builders then send id "0" and an
        // empty site.
        main_user = json != null ? new Gson().fromJson(json, USER.class) : null;
        // Language codes are compared through Locale. For example, a device set to tr-TR yields
        // "tr" and therefore language_id "1".
        if (Locale.getDefault().getLanguage().equals(new Locale("ar").getLanguage())) {
            language_id = "3";
        } else if (Locale.getDefault().getLanguage().equals(new Locale("tr").getLanguage())) {
            language_id = "1";
        } else {
            language_id = "2";
        }
        package_name = getPackageName();
        path = getString(R.string.server_path);
        video_time = myPrefs.getInt("video_time", 0);
        // device_id stays "" until a regId value has been stored.
        device_id = myPrefs.getString("regId", "");
    }

    public static String getDeviceId(Context c) {
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can come back null. "" is returned in that case, so callers never get a null.
        return id != null ? id : "";
    }

    /**
     * Encodes the UTF-8 bytes with NO_WRAP, so the result has no line breaks and fits in one form
     * field. For example, "A" becomes "QQ==".
     */
    public static String base64Encode(String text) {
        byte[] data = null;
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String base64Decode(String text) {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        // "fail" is returned only when building the string throws. Malformed Base64 makes
        // Base64.decode throw IllegalArgumentException before this point.
        String decoded = "fail";
        try {
            decoded = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * Posts the pairs as a form; any exception returns "fail".
     */
    public static String post1(List<? extends Pair> vars, String link) {
        try {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Pair temp : vars) {
                // Each pair's first and second are cast to String, so every pair must hold two
                // strings.
                formBuilder.add((String) temp.first, (String) temp.second);
            }
            Request request = new Request.Builder().url(link).post(formBuilder.build()).build();
            // Builds a new OkHttpClient on every call and executes synchronously, so this must run
            // off the main thread, as the Connection tasks do.
            Response response = new OkHttpClient().newCall(request).execute();
            // The body is returned whatever the HTTP status. Only an exception, such as no network
            // or an unreachable host, yields "fail".
            return response.body().string();
        } catch (Exception e) {
            return "fail";
        }
    }

    public static String getElement(Document xml, String element) {
        // Only the first element with that tag is read. A missing tag gives "", which callers
        // decode and split into one empty row.
        return xml.getElementsByTagName(element).getLength() > 0 ?
                xml.getElementsByTagName(element).item(0).getTextContent() : "";
    }

    public static void show_status(Activity c, int status, String text) {
        MyStatusDialog md = new MyStatusDialog(c, c, status, text);
        md.show();
    }

    /**
     * Two decimals with a dot, which Double.parseDouble reads back.
     */
    public static String formatFigureTwoPlaces(double value) {
        // Locale.US forces a dot as the decimal mark. For example, 3.456 becomes "3.46", where a
        // Turkish default locale would give "3,46".
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * "… ago" for a notification's date; "" when it could not be read.
     */
    public static String getTimeAgo(Date date, Context c) {
        if (date == null) {
            return "";
        }
        // The minimum resolution is MINUTE_IN_MILLIS, so times are described in minutes at the
        // finest, not seconds.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
