/*
 * Shows one flat's debt status as HTML in a WebView, lets the user pick a start and a finish date
 * to reload it, and shares a picture of the page. onCreate reads the selected_item and request_id
 * extras, first shows the item's own status HTML, sets both dates to today and starts a
 * Connection. The date pickers write both the shown text and the yyyy-MM-dd values in start_date
 * and finish_date. Connection reads those values when lay_search starts a new fetch. It stores the
 * decoded part1 HTML in a field that onPostExecute loads into the WebView, and takeScreenshot
 * captures that WebView.
 */
package tr.brirovex.istanbul.mplus.app.finance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.util.Pair;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.OnlinePaymentFlatDeptlistItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;

public class FinancePersonelFlatDeptListDetail extends Activity {

    LinearLayout top_left ;
    LinearLayout top_right ;
    ImageView img_left;
    MyTextView tv_title;

    Activity m_activity;

    /**
     * Item passed from the list screen; it supplies the first HTML shown and the flat and project
     * ids sent with each request.
     */
    OnlinePaymentFlatDeptlistItem selected_item;

    String request_id;

    TransparentProgressDialog pd ;

    WebView mWebView ;

    LinearLayout lay_start ,lay_finish,lay_search;
    MyTextView tv_start,tv_finish;

    /**
     * mFormatter builds the request values and picker_formatter the text on screen, so the same
     * day is sent as year-month-day and shown as day-month-year.
     */
    SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat picker_formatter = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Request dates in yyyy-MM-dd form; empty until onCreate sets both to today, and changed after
     * that only by the pickers.
     */
    private String start_date = "" ,finish_date="";

    /**
     * HTML from the last successful fetch, written on the background thread and read in
     * onPostExecute.
     */
    private String part1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.m_activity = this;

        this.selected_item = (OnlinePaymentFlatDeptlistItem) this.getIntent().getSerializableExtra("selected_item");
        this.request_id = this.getIntent().getStringExtra("request_id");


        this.pd = new TransparentProgressDialog(this.m_activity, "" , true);


        setContentView(R.layout.a_my_webview_with_date_selection_dialog);


        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_img);
        stub.inflate();



        tv_title = (MyTextView) this.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_detail));
        tv_title.setTextColor(this.m_activity.getResources().getColor(R.color.a_white11));

        img_left = (ImageView) this.findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_close_white);



        this.top_left = (LinearLayout) this.findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        ImageView img_right = (ImageView) this.findViewById(R.id.img_right);
        img_right.setImageResource(R.drawable.b_ic_send_mail_white);

        this.top_right = (LinearLayout) this.findViewById(R.id.top_right);
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeScreenshot();
            }
        });


        mWebView = (WebView)findViewById(R.id.mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Shows the HTML carried by the selected item at once, before the first fetch replaces it.
        mWebView.loadDataWithBaseURL("" , this.selected_item.getDept_status(), "text/html" , "UTF-8" , "");


        lay_start = (LinearLayout) findViewById(R.id.lay_start);
        lay_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upper limit of the range is the moment the picker opens, and only the
                // day-of-month, month and year wheels are shown.
                new SingleDateAndTimePickerDialog.Builder(m_activity)
                        .backgroundColor(Color.WHITE)
                        .mainColor(m_activity.getResources().getColor(R.color.a_main11))
                        .curved()
                        .maxDateRange(new Date())
                        .setDayFormatter(picker_formatter)

                        .displayMinutes(false)
                        .displayHours(false)
                        .displayDays(false)
                        .displayMonth(true)
                        .displayYears(true)
                        .displayDaysOfMonth(true)

                        .title(m_activity.getString(R.string.s_select_date))
                        .listener(new SingleDateAndTimePickerDialog.Listener() {
                            @Override
                            public void onDateSelected(Date date) {

                                // tv_start is assigned later in onCreate, but this listener runs
                                // only after a tap, by which time it is set.
                                tv_start.setText(picker_formatter.format(date));
                                // The shown text and the request value come from the same Date,
                                // which keeps them in step.
                                start_date = mFormatter.format(date);
                            }
                        }).display();
            }
        });


        lay_finish = (LinearLayout) findViewById(R.id.lay_finish);
        lay_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same picker setup as for the start date; the chosen day goes to tv_finish and
                // finish_date.
                new SingleDateAndTimePickerDialog.Builder(m_activity)
                        .backgroundColor(Color.WHITE)
                        .mainColor(m_activity.getResources().getColor(R.color.a_main11))
                        .curved()
                        .maxDateRange(new Date())
                        .setDayFormatter(picker_formatter)

                        .displayMinutes(false)
                        .displayHours(false)
                        .displayDays(false)
                        .displayMonth(true)
                        .displayYears(true)
                        .displayDaysOfMonth(true)

                        .title(m_activity.getString(R.string.s_select_date))
                        .listener(new SingleDateAndTimePickerDialog.Listener() {
                            @Override
                            public void onDateSelected(Date date) {

                                tv_finish.setText(picker_formatter.format(date));
                                finish_date = mFormatter.format(date);
                            }
                        }).display();
            }
        });


        lay_search = (LinearLayout) findViewById(R.id.lay_search);
        lay_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search fetches with the dates chosen so far; picking a date on its own does
                // not reload the page.
                pd.show();
                new Connection().execute("");
            }
        });

        tv_finish = (MyTextView) findViewById(R.id.tv_finish);
        tv_start = (MyTextView) findViewById(R.id.tv_start);

        GregorianCalendar greg = new GregorianCalendar();
        Date now = greg.getTime();


        // Both dates start at today, so the first fetch covers a single day.
        String now_str = picker_formatter.format(now);
        tv_start.setText(now_str);
        tv_finish.setText(now_str);

        start_date = mFormatter.format(now);
        finish_date = mFormatter.format(now);

        // The first fetch runs right away, with the dialog shown until onPostExecute dismisses it.
        pd.show();
        new Connection().execute("");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Copies the WebView's drawing cache into a bitmap and writes it as a JPEG at quality 90 to
     * temp.jpg in external storage. It then adds the bitmap to the media store and opens a share
     * chooser with that image's URI.
     */
    private void takeScreenshot() {
        String mPath = Environment.getExternalStorageDirectory().toString() + "/temp.jpg";

        View v1 = mWebView;
        v1.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
        v1.setDrawingCacheEnabled(false);

        // open a file output stream to save picture file
        File imageFile = new File(mPath);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(imageFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // insertImage adds the bitmap to the media store with mPath as its title and returns
            // its URI as a string, which is parsed to become the shared stream.
            String path = MediaStore.Images.Media.insertImage(m_activity.getContentResolver(), bitmap, mPath, null);

            Uri uri = Uri.parse(path);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, m_activity.getString(R.string.app_name)+ "\n" +getString(R.string.s_detail));
            intent.setType("text/plain");
            intent.setType("image/*");

            m_activity.startActivity(Intent.createChooser(intent, m_activity.getString(R.string.s_share)));

            // The stream is closed here and again in finally; the finally close also covers paths
            // that throw before reaching this line.
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Fetches the detail HTML for the selected flat and project between start_date and
     * finish_date.
     */
    class Connection extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... param) {

            List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();

            // param2 and param3 come from the selected item, and param4 and param5 are the chosen
            // dates; every value is base64-encoded, and param7 is the fixed "A".
            nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            nameValuePairs.add(new Pair<>("param2", APP.base64Encode(selected_item.getFlat_id())));
            nameValuePairs.add(new Pair<>("param3", APP.base64Encode(selected_item.getProcject_id())));
            nameValuePairs.add(new Pair<>("param4", APP.base64Encode(start_date)));
            nameValuePairs.add(new Pair<>("param5", APP.base64Encode(finish_date)));
            nameValuePairs.add(new Pair<>("param6", APP.base64Encode(APP.language_id)));
            nameValuePairs.add(new Pair<>("param7", APP.base64Encode("A")));


            String response = APP.post1(nameValuePairs, APP.path + "/get_finance_personal_status_flat_depts_details.php");

            // A null reply or the literal text "fail" yields "false" without parsing.
            if (response != null && !response.contentEquals("fail")) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(response.getBytes()));

                    NodeList nlRows = doc.getElementsByTagName("row");

                    for (int i = 0; i < nlRows.getLength(); i++) {
                        // The decoded part1 text is kept whole as HTML, without splitting; each
                        // pass reads the same element from the whole document, and when there are
                        // no row elements part1 keeps its earlier value.
                        part1 = APP.base64Decode(APP.getElement(doc, "part1"));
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

            // The dialog is dismissed on every outcome, including when the search button started
            // the fetch.
            if (pd != null) {
                pd.dismiss();
            }


            if (response.contentEquals("true")) {

                // On success the page is replaced with the fetched HTML; on failure the page shown
                // before stays in place.
                mWebView.loadDataWithBaseURL("" , part1, "text/html" , "UTF-8" , "");

            } else
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
        }

    }



}
