/*
 * Loads a flat's debt rows from the server, lists them with an editable amount per row, and starts
 * a payment for either one row or every row with a positive amount. Connection posts the user and
 * request ids, parses the XML reply into items plus a commission title and a whole-number rate,
 * and hands the items to the lazy adapter. Edits in each row write back into results, and setTotal
 * recomputes the shown total. Either payment button fills the shared APP.payment_params, then
 * showDeliveryOption lets the user open PaymentCard or run Connection2. When Connection2 gets OK
 * back, it opens PaymentWebPage, and onActivityResult handles the outcome.
 */
package tr.brirovex.istanbul.mplus.app.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import tr.brirovex.classes.OnlinePaymentFlatDeptlistItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.Main;
import tr.brirovex.views.MyInfoDialog;

//! Activity for displaying data from external API.
public class OnlinePaymentFlatDeptList extends Activity {
    /**
     * Held so anonymous listeners and inner classes can pass this activity as a Context.
     */
    Activity m_activity;

    /**
     * Filled by Connection from the first row of its reply: part1 holds the records, each still
     * joined by [#], part3 the commission title and part4 the commission rate text.
     */
    String[] part1;
    private String part2;
    private String part3;
    private String part4;

    MyTextView tv_title;
    ImageView img_left;
    LinearLayout top_left;

    TransparentProgressDialog pd;

    JazzyListView list;
    lazy adapter;
    /**
     * The list the adapter shows; replaced as a whole each time Connection succeeds, and edited in
     * place when a row's amount field changes.
     */
    ArrayList<OnlinePaymentFlatDeptlistItem> results;

    RefreshLayout refreshLayout;
    
    private MyTextView tv_total;
    /**
     * commission_rate is a whole-number percent parsed from part4; payment_type is 1 for the
     * PaymentCard path and 2 for the Connection2 path.
     */
    int commission_rate = 0, payment_type = 1;
    /**
     * Recomputed by setTotal; the per-row button also overwrites total_commission_payment with
     * that single row's share.
     */
    double total_commission_payment = 0, total_payment = 0;
    
    /**
     * Request code Connection2 uses to open PaymentWebPage; onActivityResult acts only on results
     * carrying it.
     */
    final int PAYMENT_CODE = 0;

    /**
     * Filled by Connection2 from its reply: sendPart1 is the status word, sendPart2 a message
     * shown on FAIL and after a successful payment, sendPart4 the extra passed to PaymentWebPage.
     */
    private String sendPart1;

    private String sendPart2;

    private String sendPart3;

    private String sendPart4;
    
    /**
     * Built by either payment button, one entry per paid row, entries joined by [-] in the same
     * order across all four strings.
     */
    protected String ids;

    protected String names;

    protected String amounts;

    protected String status;
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        String title = getIntent().getStringExtra("title");

        pd = new TransparentProgressDialog(m_activity, "", true);

        setContentView(R.layout.z_layout_listview);

        ViewStub stub = findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));
        
        img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);
        
        LinearLayout lay_total = (LinearLayout) findViewById(R.id.lay_total);
        lay_total.setVisibility(View.VISIBLE);
        
        MyTextView tv_close = (MyTextView) findViewById(R.id.tv_close);
        tv_close.setText(R.string.s_make_paymnet);
        tv_close.setVisibility(View.VISIBLE);
        // Pays every row whose amount parses above zero, e.g. rows with amounts 100, 0 and 25 give
        // two entries per string and amounts "100[-]25".
        tv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ids="";
                names="";
                amounts="";
                status="";
                // Nothing happens while the list has not loaded or is empty.
                if(results!=null && results.size()>0)
                {
                    boolean work=true;
                    for(int i=0;i<results.size();i++)
                    {
                        // A single amount that does not parse, including a field the user emptied,
                        // aborts the whole payment with an error message and leaves payment_params
                        // unchanged.
                        try{
                            // only rows with a positive balance are paid
                            if(Double.parseDouble(results.get(i).getProject_balance())>0)
                            {
                                // The first match starts each string without a separator; later
                                // ones append [-] first.
                                if(ids.contentEquals(""))
                                {
                                    ids=results.get(i).getProcject_id();
                                    names=results.get(i).getProject_name();
                                    amounts=results.get(i).getProject_balance();
                                    status=results.get(i).getDept_status();

                                }
                                else
                                {
                                    ids+="[-]"+results.get(i).getProcject_id();
                                    names+="[-]"+results.get(i).getProject_name();
                                    amounts+="[-]"+results.get(i).getProject_balance();
                                    status+="[-]"+results.get(i).getDept_status();
                                }
                            }
                        }
                        catch(Exception io)
                        {
                            work=false;
                            APP.show_status(m_activity,1,getString(R.string.s_error_occured_when_pay));
                            break;
                        }
                    }
                    // If no row is positive, the four strings stay empty and the option dialog
                    // still opens.
                    if(work)
                    {
                        // setTotal refreshes total_payment and total_commission_payment from every
                        // row's parsable amount before both are formatted into payment_params.
                        setTotal();
                        APP.payment_params.setPayment_commission_amount(APP.formatFigureTwoPlaces(total_commission_payment));
                        APP.payment_params.setRequest_project_ids(ids);
                        APP.payment_params.setRequest_project_names(names);
                        APP.payment_params.setRequest_project_amounts(amounts);
                        APP.payment_params.setRequest_project_status(status);
                        APP.payment_params.setRequest_payment_amount(APP.formatFigureTwoPlaces(total_payment));
                        showDeliveryOption();
                    } 	
                }
            }
        });
        
        tv_total = (MyTextView) findViewById(R.id.tv_total);

        top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new WaterDropHeader(this));
        // Pull-to-refresh reloads through a fresh Connection, since an AsyncTask instance can run
        // only once; its onPostExecute ends the refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                new Connection().execute("");
            }
        });
        
        list = (JazzyListView) findViewById(R.id.list);
        list.setTransitionEffect(10);
        list.setEmptyView(findViewById(android.R.id.empty));

        // The progress dialog is shown only for the first load; Connection dismisses it whether or
        // not the load worked.
        pd.show();
        new Connection().execute("");
    }

    /**
     * Sums every row's amount into total_payment, counting amounts that do not parse as zero, then
     * takes the commission as a percent of that sum, e.g. 100, 50.5 and an empty field at rate 2
     * give 150.5 and 3.01. Both totals are reset first, so the commission is zero when
     * commission_rate is zero.
     */
    protected void setTotal() {
        total_payment=0;
        total_commission_payment=0;
        for(int i=0;i<results.size();i++)
        {
            double f_total=0;
            try
            {
                f_total=Double.parseDouble(results.get(i).getProject_balance());
            }
            catch(Exception io)
            {

            }
            total_payment+=f_total;
        }
        if(commission_rate>0)
        {
            total_commission_payment=total_payment*commission_rate/100.0;
        }
        // Only the sum is shown here; the commission is not written to tv_total.
        tv_total.setText(APP.formatFigureTwoPlaces(total_payment)+" TL");
    }

    /**
     * Opens a full-screen, transparent option dialog; which payment path runs depends on which of
     * its three views is tapped, so payment_params must already hold the amounts and rows before
     * this is called.
     */
    private void showDeliveryOption() {
        payment_type = 1;
        final Dialog dialog_delivery = new Dialog(m_activity,android.R.style.Theme_Black_NoTitleBar);
        dialog_delivery.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_delivery.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_delivery.setContentView(R.layout.z_dialog_payment_option);
        dialog_delivery.setCancelable(true);
        dialog_delivery.setCanceledOnTouchOutside(true);
        MyTextView tv_delivery = (MyTextView) dialog_delivery.findViewById(R.id.tv_cancel);
        // The view with id tv_cancel only closes the dialog and starts nothing.
        tv_delivery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_delivery.dismiss();
            }
        });
        MyTextView tv_bank = (MyTextView) dialog_delivery.findViewById(R.id.tv_cash);
        // The tv_cash view takes type 1 and opens PaymentCard directly with startActivity, so no
        // result comes back to onActivityResult from it.
        tv_bank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payment_type = 1;
                // Stored as text because payment_params keeps every value as a string, and
                // Connection2 sends it as param8.
                APP.payment_params.setRequest_payment_type("" + payment_type);
                dialog_delivery.dismiss();
                startActivity(new Intent(m_activity, PaymentCard.class));
            }
        });
        MyTextView tv_cash = (MyTextView) dialog_delivery.findViewById(R.id.tv_installment);
        // The tv_installment view takes type 2 and asks the server through Connection2 before any
        // payment page opens.
        tv_cash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                payment_type = 2;
                APP.payment_params.setRequest_payment_type("" + payment_type);
                dialog_delivery.dismiss();

                pd.show();
                new Connection2().execute("");
            }
        });
        dialog_delivery.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PAYMENT_CODE is the request code Connection2 passes to startActivityForResult.
        if (requestCode == PAYMENT_CODE) {
            // RESULT_OK shows sendPart2 from the Connection2 reply, then on dismiss returns to
            // Main, clearing the activities stacked above it.
            if(resultCode==RESULT_OK)
            {
                MyInfoDialog infoDialog = new MyInfoDialog(m_activity, sendPart2);
                infoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(m_activity, Main.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    }
                });
                infoDialog.show();
            }
            else if(resultCode==1)
            {
                // Result code 1 may carry a msg extra from the payment page; without it the
                // generic payment error is shown.
                if(data.hasExtra("msg"))
                {
                    APP.show_status(m_activity,1,data.getStringExtra("msg"));
                }
                else
                {
                    APP.show_status(m_activity,1,getString(R.string.s_error_occured_when_pay));
                }
            }
            else if(resultCode==RESULT_CANCELED)
            {
                // A cancelled result shows the same generic payment error.
                APP.show_status(m_activity,1,getString(R.string.s_error_occured_when_pay));
            }
        }
    }

    /**
     * Loads the debt list off the main thread; the reply is XML whose first row carries base64
     * parts, and the returned "true" or "false" text tells onPostExecute whether to swap the list.
     */
    class Connection extends AsyncTask<String, Void, String> {
        // filled on the background thread; onPostExecute hands it to the screen
        ArrayList<OnlinePaymentFlatDeptlistItem> results;

        @Override
        protected String doInBackground(String... response) {
            // A new list per run, so a failed reload never touches the list on screen.
            results = new ArrayList<OnlinePaymentFlatDeptlistItem>();
            List<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();
            // Every parameter is base64 encoded; with no logged-in user the id is sent as "0" and
            // the site id as an empty string.
            postData.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            postData.add(new Pair<String, String>("param2", APP.base64Encode(APP.payment_params.getRequest_id())));
            postData.add(new Pair<String, String>("param3", APP.base64Encode(APP.main_user != null ? APP.main_user.getSite_id() : "")));
            postData.add(new Pair<String, String>("param4", APP.base64Encode(APP.language_id)));
            postData.add(new Pair<String, String>("param5", APP.base64Encode("A")));
            String task_path = "/vpos/get_flat_depts_data_list.php";
            String result = APP.post1(postData, APP.path + task_path);
            // A null from post1 and the literal "fail" text both count as a network failure.
            if (result == null || result.contentEquals("fail")) {
                return "false";
            }
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // refuse DOCTYPE declarations where the parser supports it
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                // getBytes uses the platform default charset to turn the reply back into bytes for
                // the parser.
                Document doc = builder.parse(new ByteArrayInputStream(result.getBytes()));

                final int numElement = doc.getElementsByTagName("row").getLength();
                part1 = new String[]{""};
                for (int i = 0; i < numElement; i++) {
                    // The loop stops after its first pass, so only the first "row" is read. If
                    // there is none, part1 stays the empty entry set above and no rows are read.
                    part1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    part2 = APP.base64Decode(APP.getElement(doc, "part2"));
                    part3 = APP.base64Decode(APP.getElement(doc, "part3"));
                    part4 = APP.base64Decode(APP.getElement(doc, "part4"));
                    break;
                }
                
                // Splitting an empty string still yields one empty entry, so this test keeps an
                // empty part1 from becoming a blank item.
                if(!part1[0].contentEquals("")) {
                    for(int i=0;i<part1.length;i++) {
                        // Each record is split on [#] into up to five fields; String.split drops
                        // trailing empty fields, so missing ones are filled with "", e.g. "x[#]y"
                        // gives x, y and three empty fields.
                        String[] temp_params=part1[i].split("\\[#\\]");
                        OnlinePaymentFlatDeptlistItem temp_item=new OnlinePaymentFlatDeptlistItem(temp_params.length>0?temp_params[0]:"",
                                temp_params.length>1?temp_params[1]:"", temp_params.length>2?temp_params[2]:"",
                                temp_params.length>3?temp_params[3]:"", temp_params.length>4?temp_params[4]:"");
                        results.add(temp_item);
                    }
                }
                
                return "true";
            } catch (Exception ex) {
                // Any parse or decode error ends the run with "false".
                ex.printStackTrace();
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog and the refresh header are both closed on success and on failure
            // alike.
            if (pd != null) {
                pd.dismiss();
            }
            
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            } 
            
            if (result.contentEquals("true")) {
                APP.payment_params.setPayment_commission_title(part3);
                
                // Reset first, so a part4 that is not a whole number, such as 1.5 or empty, leaves
                // a rate of zero rather than the previous one.
                commission_rate=0;
                try
                {
                    commission_rate=Integer.parseInt(part4);
                }
                catch(Exception io)
                {
                    io.printStackTrace();
                }
                
                // The list is swapped on the main thread here, after the background run has
                // finished filling it.
                OnlinePaymentFlatDeptList.this.results = results;
                // The total is not recomputed here; binding each row fires its amount watcher,
                // which calls setTotal.
                adapter = new lazy();
                list.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // On failure the previous list stays on screen.
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Binds results to rows; each row has an editable amount that writes back into results and a
     * button that pays just that row.
     */
    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        public lazy() {
            inflater = LayoutInflater.from(m_activity);
        }

        @Override
        public int getCount() {
            // Reads the activity's results, so that list must be set before the adapter is
            // attached, as onPostExecute does.
            return results.size();
        }

        @Override
        public OnlinePaymentFlatDeptlistItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceType")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final OnlinePaymentFlatDeptlistItem item = results.get(position);

            ViewHolder holder;
            // Recycled rows carry their ViewHolder in the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.c_item_online_payment_flat_depts_list, null);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.title = convertView.findViewById(R.id.title);
            
            holder.total=convertView.findViewById(R.id.total);
            holder.status=convertView.findViewById(R.id.status);
            holder.payment=convertView.findViewById(R.id.payment);

            holder.title.setText(item.getProject_name());
            
            holder.total.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(20, 2)});
            // The tag holds the position now shown, so the watcher below writes to the right item
            // even after the view is recycled for another position.
            holder.total.setTag(position);
            holder.total.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit, even a partial one like "12.", is stored as the row's amount and
                    // the total is recomputed at once.
                    int index=Integer.parseInt(holder.total.getTag().toString());
                    results.get(index).setProject_balance(s.toString());
                    setTotal();
                }
            });

            // Set after the watcher is added, so showing a row also stores its amount and
            // refreshes tv_total.
            holder.total.setText(item.getProject_balance());
            // Puts the cursor after the last character.
            holder.total.setSelection(holder.total.getText().length());

            // A non-empty dept status marks the row for a pre-payment: the status is shown and the
            // button changes its text, background and text color.
            if(!item.getDept_status().contentEquals(""))
            {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(item.getDept_status());
                holder.payment.setText(R.string.s_make_pre_paymnet);
                holder.payment.setBackgroundResource(R.drawable.but_oval_str_green_tra);
                holder.payment.setTextColor(getResources().getColorStateList(R.drawable.text_green));
            }
            else
            {
                holder.payment.setText(R.string.s_make_paymnet);
                holder.payment.setBackgroundResource(R.drawable.but_oval_str_main1_tra);
                holder.payment.setTextColor(getResources().getColorStateList(R.drawable.text_main1));
                holder.status.setVisibility(View.GONE);
            }

            // Pays only this row, and only when its amount parses above zero; otherwise it returns
            // silently with the shared strings cleared.
            holder.payment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ids="";
                    names="";
                    amounts="";
                    status="";

                    try
                    {
                        double temp_amount=Double.parseDouble(results.get(position).getProject_balance());
                        if(temp_amount>0)
                        {
                            ids=results.get(position).getProcject_id();
                            names=results.get(position).getProject_name();
                            amounts=results.get(position).getProject_balance();
                            status=results.get(position).getDept_status();
                            if(commission_rate>0)
                            {
                                // e.g. an amount of 200 at rate 3 gives a commission of 6.00.
                                total_commission_payment=temp_amount*commission_rate/100.0;
                            }
                            APP.payment_params.setRequest_payment_amount(APP.formatFigureTwoPlaces(temp_amount));
                            APP.payment_params.setPayment_commission_amount(APP.formatFigureTwoPlaces(total_commission_payment));
                            APP.payment_params.setRequest_project_ids(ids);
                            APP.payment_params.setRequest_project_names(names);
                            APP.payment_params.setRequest_project_amounts(amounts);
                            APP.payment_params.setRequest_project_status(status);
                            showDeliveryOption();
                        }
                        else
                        {
                            return;
                        }
                    }
                    catch(Exception io)
                    {
                        return;
                    }

                }
            });

            return convertView;
        }

        public class ViewHolder {
            MyTextView title,status,payment;
            EditText total;
        }
    }

    /**
     * Limits the amount field by checking the text as it stands before each change, not the text
     * that would result.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With 20 and 2 this accepts up to 19 digits, then optionally a point and at most one
            // decimal, or an empty text, or a lone point; because the old text is checked, one
            // more key still passes, so "12.3" accepts a 4 but "12.34" accepts nothing more.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Matcher matcher = mPattern.matcher(dest);
            // Returning "" drops the inserted text and null keeps it; a deletion inserts nothing,
            // so it always goes through.
            if(!matcher.matches())
                return "";
            return null;
        }

    }

    /**
     * Sends the chosen rows, amounts, commission and payment type from payment_params and reads a
     * status word back: OK becomes "true", FAIL becomes "error" and any other word "hata".
     */
    private class Connection2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            List<Pair<String, String>> postData = new ArrayList<Pair<String, String>>();
            postData.add(new Pair<String, String>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
            postData.add(new Pair<String, String>("param2", APP.base64Encode(APP.payment_params.getRequest_id())));
            postData.add(new Pair<String, String>("param3", APP.base64Encode(APP.payment_params.getRequest_payment_amount())));
            postData.add(new Pair<String, String>("param4", APP.base64Encode(APP.payment_params.getRequest_project_ids())));
            postData.add(new Pair<String, String>("param5", APP.base64Encode(APP.payment_params.getRequest_project_names())));
            postData.add(new Pair<String, String>("param6", APP.base64Encode(APP.payment_params.getRequest_project_amounts())));
            postData.add(new Pair<String, String>("param7", APP.base64Encode(APP.payment_params.getPayment_commission_amount())));
            postData.add(new Pair<String, String>("param8", APP.base64Encode(APP.payment_params.getRequest_payment_type())));
            postData.add(new Pair<String, String>("param9", APP.base64Encode(APP.language_id)));
            postData.add(new Pair<String, String>("param10", APP.base64Encode("A")));
            String task_path = "/vpos/send_payment_request_nkolay.php";
            String result = APP.post1(postData, APP.path + task_path);
            if (result == null || result.contentEquals("fail")) {
                return "false";
            }
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // refuse DOCTYPE declarations where the parser supports it
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new ByteArrayInputStream(result.getBytes()));

                final int numElement = doc.getElementsByTagName("row").getLength();
                // As in Connection, only the first row is read.
                for (int i = 0; i < numElement; i++) {
                    sendPart1=APP.base64Decode(APP.getElement(doc, "part1"));
                    sendPart2=APP.base64Decode(APP.getElement(doc, "part2"));
                    sendPart3=APP.base64Decode(APP.getElement(doc, "part3"));
                    sendPart4=APP.base64Decode(APP.getElement(doc, "part4"));
                    break;
                }

                if (sendPart1.contentEquals("OK"))
                {
                    return "true";
                }

                else if (sendPart1.contentEquals("FAIL"))
                {
                    return "error";
                }
                return "hata";
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return "false";
        }

        protected void onPostExecute(String result) {
            if(pd!=null)
            {
                pd.dismiss();
            }
            if (result.contentEquals("true")) {
                // sendPart4 is passed unchanged to PaymentWebPage, and its outcome comes back
                // through onActivityResult under PAYMENT_CODE.
                Intent intent = new Intent(m_activity, PaymentWebPage.class).putExtra("params",sendPart4);
                startActivityForResult(intent, PAYMENT_CODE);
            } else {
                // "error" shows the server's own message from sendPart2; "hata" and "false" both
                // fall back to the generic connection error.
                if(result.contentEquals("error"))
                {
                    APP.show_status(m_activity,2,sendPart2);
                }
                else
                {
                    APP.show_status(m_activity,1,getString(R.string.s_unexpected_connection_error_has_occured));
                }
            }
        }
    }
}
