/*
 * Collects card details for a payment and posts a payment request to the server; the amount,
 * commission and payment type come from the shared APP.payment_params. The card form's valid-card
 * callback stores the card fields. When the payment type is "2", it then fetches installment
 * options for that card number and total and shows them in a selectable list, and a chosen row
 * replaces the displayed total. checkValidation enables the send button only when the agreement
 * checkbox is ticked, the card is valid and, for type "2", an installment row is chosen whenever
 * any rows came back. Sending asks for confirmation, Connection2 posts the request, and an "OK"
 * reply opens PaymentWebPage, whose result onActivityResult handles; all three AsyncTasks share
 * the progress dialog pd, which is shown before each starts and dismissed in its onPostExecute.
 */
package tr.brirovex.istanbul.mplus.app.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.budiyev.android.circularprogressbar.CircularProgressBar;
import com.devmarvel.creditcardentry.library.CardValidCallback;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.classes.InstallmentListItem;
import tr.brirovex.extras.MyTextView;
import tr.brirovex.extras.TransparentProgressDialog;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.R;
import tr.brirovex.istanbul.mplus.app.Main;
import tr.brirovex.views.MyAlertDialog;
import tr.brirovex.views.MyInfoDialog;

public class PaymentCard extends Activity {

    private Activity m_activity;
    /**
     * Fields filled by the background tasks: sendPart1 to sendPart4 come from the send-payment
     * reply (sendPart1 is compared with "OK"/"FAIL", sendPart2 is shown to the user, sendPart4
     * goes to PaymentWebPage). part1 holds the contract HTML, and instPart2 is the text placed in
     * the installment title.
     */
    private String sendPart1, sendPart2, sendPart3, sendPart4, part1, instPart2;
    private Animation shake;
    private TransparentProgressDialog pd;
    private MyTextView tv_commission_title;
    private TextView tv_ins_title;
    /**
     * tv_go is the send button and stays disabled at half alpha until checkValidation returns
     * true; tv_total shows the total that Connection2 later reads back as the amount.
     */
    MyTextView tv_go, tv_total;
    LinearLayout lay_check;
    /**
     * Agreement checkbox state; it starts false in onCreate, so every validation fails until the
     * user taps lay_check.
     */
    private boolean is_check;
    /**
     * Created in fillInstallmentList only when rows exist, so it stays null until then; a row tap
     * can only happen after it is set.
     */
    private lazy adapter;
    /**
     * Set only by cardValidCallback, so they stay null until the form first reports a complete
     * card.
     */
    public String c_number, c_month, c_year, c_security, c_type, c_last_for;
    CreditCardForm credit_card_form;
    protected String cc_info;
    /**
     * Request code for PaymentWebPage; onActivityResult acts only on results carrying this code.
     */
    final int PAYMENT_CODE = 0;
    ListView list;
    String[] instPart1;
    /**
     * Installment rows handed over by Connection3 on the UI thread. A null value means no fetch
     * has succeeded yet, and checkValidation treats it as not ready for payment type "2".
     */
    ArrayList<InstallmentListItem> results;

    /**
     * Runs when the card form reports a valid card and acts only when number, type, expiry and
     * security code are all present. It maps the enum names VISA and MASTERCARD to display names
     * and strips spaces from the number.
     */
    CardValidCallback cardValidCallback = new CardValidCallback() {
        @Override
        public void cardValid(CreditCard creditCard) {
            if (creditCard.getCardNumber() != null && creditCard.getCardType() != null && creditCard.getExpDate() != null && creditCard.getSecurityCode() != null) {
                c_type = creditCard.getCardType().toString();
                if (c_type.contentEquals("VISA"))
                    c_type = "Visa";
                if (c_type.contentEquals("MASTERCARD"))
                    c_type = "MasterCard";
                c_number = creditCard.getCardNumber();
                c_number = c_number.replace(" ", "");
                c_year = creditCard.getExpYear().toString();
                c_month = creditCard.getExpMonth().toString();
                c_security = creditCard.getSecurityCode();
                // Keeps the last four digits, e.g. "4111111111111111" gives "1111".
                c_last_for = c_number.substring(c_number.length() - 4);
                // Installment options depend on the card, so each new valid card clears any
                // earlier pick and refetches. Other payment types only revalidate.
                if (APP.payment_params.getRequest_payment_type().contentEquals("2")) {
                    selected_installment_pos = -1;
                    pd.show();
                    new Connection3().execute();
                } else {
                    checkValidation();
                }
            }
        }
    };

    /**
     * total_commission_payment and total_payment are parsed from payment params in fillScreen;
     * total_amount is what is shown and what Connection3 sends, and a chosen installment row's
     * total overwrites it.
     */
    double total_commission_payment = 0, total_payment = 0, total_amount = 0;
    /**
     * -1 means no installment row chosen; the send step then reports installment and interest rate
     * as "0".
     */
    int selected_installment_pos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;

        pd = new TransparentProgressDialog(m_activity, "", true);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        setContentView(R.layout.z_payment_card);

        // The header layout must be inflated into the stub before tv_title, top_left and img_left
        // can be found.
        final ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        MyTextView tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_payment_info));
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));

        tv_total = (MyTextView) findViewById(R.id.tv_total);

        final LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_close_white);

        credit_card_form = (CreditCardForm) findViewById(R.id.credit_card_form);
        credit_card_form.setOnCardValidCallback(cardValidCallback);

        // Tapping lay_check toggles the tick: the circular bar goes to 100 with the check image
        // shown, or back to 0 with it hidden.
        is_check = false;
        final ImageView img_check = (ImageView) findViewById(R.id.img_check);
        final CircularProgressBar progress_bar = (CircularProgressBar) findViewById(R.id.progress_bar);
        lay_check = (LinearLayout) findViewById(R.id.lay_check);
        lay_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_check = !is_check;
                if (is_check) {
                    progress_bar.setProgress(100);
                    img_check.setVisibility(View.VISIBLE);
                } else {
                    progress_bar.setProgress(0);
                    img_check.setVisibility(View.GONE);
                }
                // Revalidates so the send button follows the checkbox; unticking also shakes the
                // checkbox row.
                checkValidation();
            }
        });

        list = (ListView) findViewById(R.id.list);
        // A row tap stores the position, and notifyDataSetChanged redraws rows so getView moves
        // the radio mark to it.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selected_installment_pos = position;
                adapter.notifyDataSetChanged();

                // With a commission the line keeps the commission amount; otherwise it shows the
                // chosen row's amount and description, e.g. amount "3.5" and description "X" give
                // "(3.5) X".
                if (total_commission_payment > 0) {
                    tv_commission_title.setVisibility(View.VISIBLE);
                    tv_commission_title.setText("(" + APP.formatFigureTwoPlaces(total_commission_payment) + ") " + APP.payment_params.getPayment_commission_title());
                } else {
                    tv_commission_title.setVisibility(View.VISIBLE);
                    tv_commission_title.setText("(" + results.get(selected_installment_pos).getAmount() + ") " + results.get(selected_installment_pos).getDesc());
                }
                // Parses the row's total string, so a non-numeric value throws
                // NumberFormatException here; the result replaces the base plus commission total.
                total_amount = Double.parseDouble(results.get(selected_installment_pos).getTotal());
                tv_total.setText(APP.formatFigureTwoPlaces(total_amount) + " TL");
                checkValidation();
            }
        });

        tv_ins_title = (TextView) findViewById(R.id.tv_ins_title);

        MyTextView tv_read = (MyTextView) findViewById(R.id.tv_read);
        // Fetches the sale contract with Connection, which opens contractDialog on success.
        tv_read.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pd.show();
                new Connection().execute("");
            }
        });

        tv_commission_title = (MyTextView) findViewById(R.id.tv_commission_title);

        tv_go = (MyTextView) findViewById(R.id.tv_go);
        // Acts only when checkValidation passes; it stores the card information and the
        // installment choice in APP.payment_params before asking for confirmation.
        tv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidation()) {
                    c_number = c_number.replace(" ", "");
                    cc_info = c_number + "," + c_month + ",/20" + c_year + "," + c_security + "," + c_type + "," + c_last_for;
                    cc_info = APP.base64Encode(APP.base64Encode(APP.base64Encode(APP.base64Encode(APP.base64Encode(cc_info)))));
                    APP.payment_params.setCc_information_string(cc_info);
                    // Both values are "0" when no row is selected, which happens when the type
                    // isn't "2" or the option list came back empty.
                    APP.payment_params.setRequest_installment(selected_installment_pos==-1?"0":results.get(selected_installment_pos).getNo());
                    APP.payment_params.setRequest_interest_rate(selected_installment_pos==-1?"0":results.get(selected_installment_pos).getAmount());

                    final MyAlertDialog alert = new MyAlertDialog(m_activity, 0, getString(R.string.s_payment_request), getString(R.string.s_your_request_will_be_send), getString(R.string.s_send), getString(R.string.s_cancel), true);
                    alert.setNegativeClicl(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                        }
                    });
                    // Only the positive button sends; Connection2 reads the values just stored in
                    // payment params.
                    alert.setPositiveClicl(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            pd.show();
                            new Connection2().execute("");
                        }
                    });
                    alert.show();
                }
            }
        });
        // The button starts disabled; checkValidation is the only place that enables it.
        tv_go.setEnabled(false);
        tv_go.setAlpha(0.5f);

        // Runs after every view lookup, because fillScreen writes into tv_commission_title and
        // tv_total.
        fillScreen();
    }

    /**
     * Parses the commission and payment amount strings from payment params and shows their sum.
     * For example, amount "100" and commission "2.5" give total_amount 102.5, formatted by
     * APP.formatFigureTwoPlaces. A zero commission hides the commission line.
     */
    private void fillScreen() {
        total_commission_payment = Double.parseDouble(APP.payment_params.getPayment_commission_amount());
        if (total_commission_payment > 0) {
            tv_commission_title.setVisibility(View.VISIBLE);
            tv_commission_title.setText("(" + APP.formatFigureTwoPlaces(total_commission_payment) + ") " + APP.payment_params.getPayment_commission_title());
        } else
            tv_commission_title.setVisibility(View.GONE);

        total_payment = Double.parseDouble(APP.payment_params.getRequest_payment_amount());
        total_amount = total_payment + total_commission_payment;

        tv_total.setText(APP.formatFigureTwoPlaces(total_amount) + " TL");
    }

    /**
     * Checks conditions in order and sets the send button to match. An unticked checkbox fails and
     * shakes the checkbox row. An invalid card fails and shakes the form. For type "2", null
     * results fail, an empty list passes, and a non-empty list passes only when a row is selected.
     * Any other payment type passes once the checkbox and card pass.
     */
    boolean checkValidation() {
        if (is_check) {
            if (credit_card_form.isCreditCardValid()) {
                if (APP.payment_params.getRequest_payment_type().contentEquals("2")) {
                    if (results != null) {
                        if (results.size() > 0) {
                            if (selected_installment_pos == -1) {
                                tv_go.setEnabled(false);
                                tv_go.setAlpha(0.5f);
                                return false;
                            } else {
                                tv_go.setEnabled(true);
                                tv_go.setAlpha(1);
                                return true;
                            }
                        } else {

                            tv_go.setEnabled(true);
                            tv_go.setAlpha(1);
                            return true;
                        }
                    } else {
                        // results is null because the installment fetch has not finished or did
                        // not succeed.
                        tv_go.setEnabled(false);
                        tv_go.setAlpha(0.5f);
                        return false;
                    }
                } else {
                    tv_go.setEnabled(true);
                    tv_go.setAlpha(1);
                    return true;
                }
            } else {
                tv_go.setEnabled(false);
                tv_go.setAlpha(0.5f);
                shake(credit_card_form);
                return false;
            }
        } else {
            tv_go.setEnabled(false);
            tv_go.setAlpha(0.5f);
            shake(lay_check);
            return false;
        }
    }

    /**
     * Delays the shake by 150 ms on a Handler bound to the calling thread's looper; the callers
     * here run on the UI thread.
     */
    protected void shake(final View _v) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                _v.startAnimation(shake);
            }
        }, 150);
    }

    // SATIS SOZLESMESI DIALOG'U
    private void contractDialog() {
        // Full-screen dialog that shows the contract HTML; the back key cancels it, outside
        // touches do not, and the top-left area dismisses it.
        final Dialog dialog = new Dialog(m_activity, android.R.style.Theme_Black_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.z_payment_contract);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        //--------------------------------------------
        LinearLayout top_left = (LinearLayout) dialog.findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //---------------------------------------------
        MyTextView tv_title = (MyTextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_sale_contract));

        //---------------------------------------------
        WebView wv = (WebView) dialog.findViewById(R.id.webView1);
        wv.getSettings().setJavaScriptEnabled(true);

        wv.setBackgroundColor(Color.TRANSPARENT);
        // Renders the HTML string in part1, which Connection stored, with an empty base URL.
        wv.loadDataWithBaseURL("", part1, "text/html", "UTF-8", "");

        dialog.show();
    }

    //SATIS SOZLESMESI------------------------------------------------------------------------------
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            List<Pair<String, String>> pairs = new ArrayList<>();

            if (APP.main_user != null)
                pairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user.id)));
            else
                pairs.add(new Pair<>("param1", APP.base64Encode("0")));
            pairs.add(new Pair<>("param2", APP.base64Encode(APP.language_id)));
            pairs.add(new Pair<>("param3", APP.base64Encode("A")));

            String str = APP.post1(pairs, APP.path + "/vpos/get_sales_contract.php");

            if (str != null && !str.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    // The reply is parsed as an XML document and the base64 "part1" element is
                    // decoded into the contract HTML.
                    Document doc = dBuilder.parse(new ByteArrayInputStream(str.getBytes()));

                    NodeList nodList = doc.getElementsByTagName("row");
                    for (int i = 0; i < nodList.getLength(); i++) {
                        part1 = APP.base64Decode(APP.getElement(doc, "part1"));
                    }
                    return "true";
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // pd is dismissed first so the spinner closes on either outcome.
            if (pd != null) {
                pd.dismiss();
            }

            // "true" opens the contract; anything else shows a status message of type 1 with the
            // generic connection error.
            if (response.contentEquals("true")) {
                contractDialog();
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    //ODEMEYI GONDER--------------------------------------------------------------------------------
    private class Connection2 extends AsyncTask<String, Void, String> {
        /**
         * The amount sent is the displayed total text with "TL" removed, so it carries whatever
         * formatting tv_total shows.
         */
        @Override
        protected String doInBackground(String... params) {
            String amount = tv_total.getText().toString().replace("TL", "").trim();
            final List<Pair<String, String>> pairs = new ArrayList<>();

            if (APP.main_user != null)
                pairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user.id)));
            else
                pairs.add(new Pair<>("param1", APP.base64Encode("0")));

            pairs.add(new Pair<>("param2", APP.base64Encode(APP.payment_params.getRequest_id())));
            pairs.add(new Pair<>("param3", APP.base64Encode(amount)));
            pairs.add(new Pair<>("param4", APP.base64Encode(APP.payment_params.getRequest_project_ids())));
            pairs.add(new Pair<>("param5", APP.base64Encode(APP.payment_params.getRequest_project_names())));
            pairs.add(new Pair<>("param6", APP.base64Encode(APP.payment_params.getRequest_project_amounts())));
            // The card string sent here is the one the send button stored just before the
            // confirmation dialog.
            pairs.add(new Pair<>("param7", APP.base64Encode(APP.payment_params.getCc_information_string()))); // kredi kart bilgisi
            pairs.add(new Pair<>("param8", APP.base64Encode(APP.payment_params.getRequest_project_status())));
            pairs.add(new Pair<>("param9", APP.base64Encode(APP.payment_params.getRequest_interest_rate()))); // faiz orani
            pairs.add(new Pair<>("param10", APP.base64Encode(APP.payment_params.getPayment_commission_amount())));
            pairs.add(new Pair<>("param11", APP.base64Encode(APP.payment_params.getRequest_payment_type())));

            pairs.add(new Pair<>("param12", APP.base64Encode(APP.language_id)));
            pairs.add(new Pair<>("param13", APP.base64Encode("A")));

            String str = APP.post1(pairs, APP.path + "/vpos/send_payment_request.php");

            if (str != null && !str.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(str.getBytes()));

                    NodeList nodList = doc.getElementsByTagName("row");
                    for (int i = 0; i < nodList.getLength(); i++) {
                        sendPart1 = APP.base64Decode(APP.getElement(doc, "part1"));//durum
                        sendPart2 = APP.base64Decode(APP.getElement(doc, "part2"));//mesaj
                        sendPart3 = APP.base64Decode(APP.getElement(doc, "part3"));
                        sendPart4 = APP.base64Decode(APP.getElement(doc, "part4"));//payload
                    }
                    // Maps the decoded status: "OK" becomes "true", "FAIL" becomes "error", any
                    // other value becomes "hata", and parse exceptions become "false".
                    if (sendPart1.contentEquals("OK")) {
                        return "true";
                    } else if (sendPart1.contentEquals("FAIL")) {
                        return "error";
                    } else {
                        return "hata";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if (pd != null) {
                pd.dismiss();
            }

            // "true" opens the payment web page with sendPart4 and waits for its result. "error"
            // shows the server's own message with status type 2. Both "hata" and "false" fall
            // through to the generic error.
            if (response.contentEquals("true")) {
                startActivityForResult(new Intent(m_activity, PaymentWebPage.class).putExtra("params", sendPart4), PAYMENT_CODE);
            } else if (response.contentEquals("error")) {
                APP.show_status(m_activity, 2, sendPart2);
            } else {
                APP.show_status(m_activity, 1, getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    //TAKSIT SECENEKLERI----------------------------------------------------------------------------
    class Connection3 extends AsyncTask<String, Void, String> {
        // filled on the background thread; onPostExecute hands it to the screen
        ArrayList<InstallmentListItem> results;

        /**
         * Posts the current total, the card number, the user's site id (empty when no user is
         * logged in), the language id and "A". It builds the local results list from the reply,
         * and a failure returns "false".
         */
        @Override
        protected String doInBackground(String... params) {
            results = new ArrayList<>();
            final List<Pair<String, String>> pairs = new ArrayList<>();

            if (APP.main_user != null)
                pairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user.id)));
            else
                pairs.add(new Pair<>("param1", APP.base64Encode("0")));

            pairs.add(new Pair<>("param2", APP.base64Encode(APP.formatFigureTwoPlaces(total_amount))));
            pairs.add(new Pair<>("param3", APP.base64Encode(c_number)));
            pairs.add(new Pair<>("param4", APP.base64Encode(APP.main_user != null ? APP.main_user.getSite_id() : "")));
            pairs.add(new Pair<>("param5", APP.base64Encode(APP.language_id)));
            pairs.add(new Pair<>("param6", APP.base64Encode("A")));

            String str = APP.post1(pairs, APP.path + "/vpos/get_installment_option_data_list.php");

            if (str != null && !str.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new ByteArrayInputStream(str.getBytes()));

                    NodeList nodList = doc.getElementsByTagName("row");
                    for (int i = 0; i < nodList.getLength(); i++) {

                        // part1 is split on "[##]" into rows, and part2 becomes the title text.
                        instPart1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                        instPart2 = APP.base64Decode(APP.getElement(doc, "part2"));

                    }
                    // An empty part1 splits to a single empty string, so no rows are added and
                    // results stays empty.
                    if (!instPart1[0].contentEquals("")) {

                        for (int i = 0; i < instPart1.length; i++) {
                            // Each row is split on "[#]" into up to five fields, and missing
                            // trailing fields become "". For example, "a[#]b[#]c" yields "a", "b",
                            // "c", "", "".
                            String[] temp = instPart1[i].split("\\[#\\]");
                            InstallmentListItem item = new InstallmentListItem(temp.length > 0 ? temp[0] : "", temp.length > 1 ? temp[1] : "", temp.length > 2 ? temp[2] : "", temp.length > 3 ? temp[3] : "", temp.length > 4 ? temp[4] : "");
                            results.add(item);
                        }
                    }
                    return "true";
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if (pd != null) {
                pd.dismiss();
            }

            if (response.contentEquals("true")) {
                // Publishes the local list to the activity field on the UI thread before the list
                // is built from it.
                PaymentCard.this.results = results;
                fillInstallmentList();
            } else {
                // On failure the activity's results keeps its earlier value, so a first-time
                // failure leaves it null and sending stays blocked for type "2".
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }

    /**
     * Shows the title and list when rows exist, filling the title from instPart2; otherwise it
     * hides both. The final checkValidation lets an empty list enable sending without an
     * installment.
     */
    private void fillInstallmentList() {
        if (results.size() > 0) {
            tv_ins_title.setVisibility(View.VISIBLE);
            list.setVisibility(View.VISIBLE);
            tv_ins_title.setText(getString(R.string.s_installment_option_x, instPart2));
            // A fresh adapter is created each time; it reads the activity's results field
            // directly.
            adapter = new lazy();
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            tv_ins_title.setVisibility(View.GONE);
            list.setVisibility(View.GONE);
        }

        checkValidation();
    }
    // ------------------------------------------------------------------------------------  BITIS

    public class lazy extends BaseAdapter {
        private LayoutInflater inflater = null;

        public lazy() {
            inflater = LayoutInflater.from(m_activity);
        }

        @Override
        public int getCount() {
            // Counts the activity's results list, so the list reflects whatever Connection3 last
            // published.
            return results.size();
        }

        @Override
        public InstallmentListItem getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored in a recycled view's tag, fills title, total and description
         * from the row, and marks the radio icon only for selected_installment_pos.
         */
        @Override
        @SuppressLint("ResourceType")
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            final ViewHolder holder;
            final InstallmentListItem item = results.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                // The row is inflated without a parent, and the holder is attached as the view's
                // tag for later reuse.
                view = inflater.inflate(R.layout.c_item_installment_list, null);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.title = (MyTextView) view.findViewById(R.id.title);
            holder.total = (MyTextView) view.findViewById(R.id.total);
            holder.desc = (TextView) view.findViewById(R.id.desc);
            holder.img = (ImageView) view.findViewById(R.id.img);

            holder.title.setText(item.getTitle());
            holder.total.setText(item.getTotal() + " TL");
            holder.desc.setText(item.getDesc());

            if (selected_installment_pos == position)
                holder.img.setImageResource(R.drawable.ic_radio_selector_selected);
            else
                holder.img.setImageResource(R.drawable.ic_radio_selector_unselected);

            return view;
        }

        public class ViewHolder {
            MyTextView title;
            MyTextView total;
            TextView desc;
            ImageView img;
        }
    }

    /**
     * Handles only PAYMENT_CODE. RESULT_OK shows sendPart2 from the send reply, and closing that
     * dialog opens Main. Result code 1 shows the "msg" extra, or the generic payment error when
     * the extra is absent. RESULT_CANCELED shows the generic error, and any other code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == PAYMENT_CODE) {
            if (resultCode == RESULT_OK) {
                final MyInfoDialog dialog = new MyInfoDialog(m_activity, sendPart2);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent intent = new Intent(m_activity, Main.class);
                        // With CLEAR_TOP, if a Main instance is already in the task, every
                        // activity above it, this one included, is finished.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        startActivity(intent);
                    }
                });
                dialog.show();

            } else if (resultCode == 1) {
                if (data.hasExtra("msg"))
                    APP.show_status(m_activity, 1, data.getStringExtra("msg"));
                else
                    APP.show_status(m_activity, 1, getString(R.string.s_error_occured_when_pay));
            } else if (resultCode == RESULT_CANCELED) {
                APP.show_status(m_activity, 1, getString(R.string.s_error_occured_when_pay));
            }
        }
    }
}
