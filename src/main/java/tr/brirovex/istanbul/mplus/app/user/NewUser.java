/*
 * Registers a new account: the user enters a user code and a password twice, and the input is
 * checked on the UI thread before a background Connection task sends the request. The task posts
 * the Base64-encoded credentials and device details, then parses an XML reply whose part1 to part3
 * values are decoded into fields. When part1 is "OK", a USER built from part3 and the typed
 * credentials is stored as JSON under "USER" through APP.e; otherwise the stored user is cleared.
 * onPostExecute then reads those same fields: it shows part2 in a dialog and returns OK to the
 * caller on dismiss, or shows part2 as an error, or shows a generic connection error. The s_user
 * and s_pass fields are set by the Done handler before the task starts, and the task reads them
 * from there.
 */
package tr.brirovex.istanbul.mplus.app.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.tooltip.Tooltip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.USER;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.StartMain;
import tr.brirovex.views.MyInfoDialog;

public class NewUser extends AppCompatActivity {
    MyTextView tv_title, tv_done;
    private ImageView img_left, img_tip;
    private Activity m_activity;
    /**
     * Shown just before the task starts and dismissed in onPostExecute, so it covers the whole
     * request.
     */
    private TransparentProgressDialog pd;
    /**
     * respPart1 to respPart3 are written in doInBackground and read in onPostExecute once the task
     * has finished.
     */
    private String respPart1;
    private String respPart2;
    public String respPart3;
    LinearLayout top_left;
    EditText et_pass, et_pass_again, et_user;

    /**
     * Copied from the EditTexts when Done is pressed; the background task reads these copies, not
     * the views.
     */
    String s_user, s_pass, s_pass_again;

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        setContentView(R.layout.z_new_user);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_user_infos));

        img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);


        img_tip = findViewById(R.id.img_tip);
        img_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A cancelable tooltip anchored to the info icon; size, padding and corner radius
                // come from dimension resources.
                new Tooltip.Builder(img_tip)
                        .setText(getString(R.string.s_tool_tip_desc))
                        .setTextSize(getResources().getDimension(R.dimen.dp10))
                        .setPadding(getResources().getDimension(R.dimen.dp15))
                        .setCancelable(true)
                        .setBackgroundColor(getResources().getColor(R.color.a_error11))
                        .setCornerRadius(getResources().getDimension(R.dimen.dp15))
                        .show();
            }
        });

        top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        tv_done = findViewById(R.id.tv_done);
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden using et_user's window token, which belongs to the whole
                // window, so it works whichever field has focus.
                hideKeyboard(et_user);
                s_user = et_user.getText().toString();
                s_pass = et_pass.getText().toString();
                s_pass_again = et_pass_again.getText().toString();

                // The checks run in order: user code, password, repeated password, then a match.
                // The first one that fails shows its message with status type 2 and no request is
                // sent. For example, user "abc" with "x1" and "x2" reaches the mismatch message.
                if (s_user.length() > 0) {
                    if (s_pass.length() > 0) {
                        if (s_pass_again.length() > 0) {
                            if (s_pass.contentEquals(s_pass_again)) {
                                pd.show();
                                // The empty-string argument is not read by doInBackground.
                                new Connection().execute("");
                            } else {
                                APP.show_status(m_activity, 2, getResources().getString(R.string.s_your_passwords_doesnt_match));

                            }
                        } else {
                            APP.show_status(m_activity, 2, getResources().getString(R.string.s_please_enter_x, getString(R.string.s_password_again)));
                        }
                    } else {
                        APP.show_status(m_activity, 2, getResources().getString(R.string.s_please_enter_x, getString(R.string.s_password)));
                    }

                } else {
                    APP.show_status(m_activity, 2, getResources().getString(R.string.s_please_enter_a_valid_user_code));

                }

            }
        });

        // Looked up after the Done listener is attached; the listener only reads them when
        // clicked, and by then onCreate has set them.
        et_user = findViewById(R.id.et_user);
        et_pass = findViewById(R.id.et_pass);
        et_pass_again = findViewById(R.id.et_pass_again);
    }

    private void hideKeyboard(EditText x) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(x.getWindowToken(), 0);
    }

    private class Connection extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Stays "false" when the reply is null or parsing throws; the other return values are
            // "true", "error" and a direct "false" for a "fail" reply.
            String result = "false";
            List nameValuePairs = new ArrayList<>();
            String deviceId = "";
            String osVersion = "";

            try {
                // Gives, for example, a manufacturer and model joined by one space.
                deviceId = android.os.Build.MANUFACTURER + " " + Build.MODEL;
                osVersion = Build.VERSION.RELEASE;

            } catch (Exception e) {
                e.printStackTrace();
            }

            Geocoder geocoder;
            List<Address> addresses;
            // Reverse geocoding runs only when APP.mLocationManager is non-null; an IOException
            // from the geocoder is logged and the request still goes ahead.
            if (APP.mLocationManager != null) {
                double enlem = APP.lat; // latitude
                double boylam = APP.lon; // longitude
                geocoder = new Geocoder(m_activity, Locale.getDefault());

                try {
                    addresses = geocoder.getFromLocation(enlem, boylam, 1); // at most one result

                    if (addresses.size() > 0) {
                        String city = addresses.get(0).getAdminArea();
                        String state = addresses.get(0).getSubAdminArea();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
            // Each value goes through APP.base64Encode. Keys run from param1 to param11 without a
            // param6, and param4 and param8 both carry APP.android_id.
            nameValuePairs.add(new Pair("param1", APP.base64Encode(s_user)));
            nameValuePairs.add(new Pair("param2", APP.base64Encode(s_pass)));
            nameValuePairs.add(new Pair("param3", APP.base64Encode(APP.device_id)));
            nameValuePairs.add(new Pair("param4", APP.base64Encode(APP.android_id)));
            nameValuePairs.add(new Pair("param5", APP.base64Encode(deviceId)));
            nameValuePairs.add(new Pair("param7", APP.base64Encode(osVersion)));
            nameValuePairs.add(new Pair("param8", APP.base64Encode(APP.android_id)));
            // A null version is replaced by an empty string before encoding.
            nameValuePairs.add(new Pair("param9", APP.base64Encode(StartMain.version != null ? StartMain.version : "")));

            nameValuePairs.add(new Pair("param10", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair("param11", APP.base64Encode("A")));



            String str = "";

            // Only two replies are treated specially: null, which falls through to return result
            // ("false"), and the literal "fail".
            str = APP.post1(nameValuePairs, APP.path + "/account_panel/send_new_account_request.php");


            if (str != null) {
                if (!str.contentEquals("fail")) {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder db;

                    try {
                        // refuse DOCTYPE declarations where the parser supports it
                        try {
                            // Not every parser supports this feature; the exception is ignored and
                            // parsing continues with entity expansion turned off.
                            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        dbf.setExpandEntityReferences(false);
                        db = dbf.newDocumentBuilder();

                        // The reply is turned into bytes with the platform default charset before
                        // parsing.
                        Document doc = db.parse(new ByteArrayInputStream(str
                                .getBytes()));
                        int count = 0;
                        NodeList row_list = doc.getElementsByTagName("row");

                        // Runs once per row element, but each pass reads from the whole document
                        // through APP.getElement, not from the current row. With no rows,
                        // respPart1 keeps its earlier value, and on a first attempt it is still
                        // null, so the check below throws and the catch returns "false".
                        while (count < row_list.getLength()) {
                            respPart1 = APP.base64Decode(APP.getElement(doc, "part1"));
                            respPart2 = APP.base64Decode(APP.getElement(doc, "part2"));
                            respPart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                            count++;
                        }

                        if (respPart1.contentEquals("OK")) {
                            // The first constructor argument is the decoded part3; the typed user
                            // code and password fill the later slots.
                            APP.main_user = new USER(respPart3, "", "", "", "", "", s_user, s_pass, "");
                            String user_data = new Gson().toJson(APP.main_user);
                            // The user is saved as JSON under "USER", and "welcome" is set to "no"
                            // in the same commit.
                            APP.e.putString("USER", user_data);
                            APP.e.putString("welcome", "no");
                            APP.e.commit();
                            return "true";
                        } else {
                            // Any non-OK part1 clears both the in-memory user and the stored
                            // "USER" entry before returning "error".
                            APP.main_user = null;
                            APP.e.putString("USER", null);
                            APP.e.commit();
                            return "error";

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "false";
                    }
                } else {
                    return "false";
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {


            if (pd != null) {
                pd.dismiss();
            }

            if (result.contentEquals("true")) {
                // The result is only set when the dialog is dismissed, so LoginNew's request code
                // 2 sees OK after the user closes this message.
                MyInfoDialog infoD = new MyInfoDialog(m_activity, respPart2);
                infoD.setCustomDismiss(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("result", "OK");
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();

                    }
                });
                infoD.show();

            } else if (result.contentEquals("error")) {
                // The server's own part2 text is shown with status type 2, while the generic
                // fallback below uses type 1.
                APP.show_status(m_activity, 2, respPart2);
            } else {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
