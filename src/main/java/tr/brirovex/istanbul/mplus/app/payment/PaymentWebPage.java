/*
 * Runs the payment in a WebView with JavaScript enabled. It loads the "params" extra as a URL and
 * checks the address of every page that starts loading. When that address contains "/vpos/result",
 * its status query parameter picks the result code and the activity finishes. The close button in
 * the header gives up the payment.
 */
package tr.brirovex.istanbul.mplus.app.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.mplus.R;

/**
 * The bank step: loads "params" and returns RESULT_OK on the bank's approval, 1 with "msg" on its
 * refusal, RESULT_CANCELED when closed.
 */
public class PaymentWebPage extends Activity {
    Activity m_activity;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        setContentView(R.layout.z_payment_web_page);

        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_emp);
        stub.inflate();

        MyTextView tv_title = (MyTextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_online_payment));
        tv_title.setTextColor(getResources().getColor(R.color.a_white11));
        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_close_white);
        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the header always reports RESULT_CANCELED, whatever the page has
                // reached.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            // The result page is let load, so the server records the payment before we leave.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The text is matched anywhere in the URL, so the check does not depend on which
                // host serves the result page.
                if (url.contains("/vpos/result")) {
                    Uri uri = Uri.parse(url);
                    // status "OK" finishes with RESULT_OK and "FAIL" finishes with code 1. Any
                    // other or missing status leaves the page open.
                    if ("OK".equals(uri.getQueryParameter("status"))) {
                        setResult(RESULT_OK);
                        finish();
                    } else if ("FAIL".equals(uri.getQueryParameter("status"))) {
                        // msg is null when the result URL carries no msg parameter.
                        setResult(1, new Intent().putExtra("msg", uri.getQueryParameter("msg")));
                        finish();
                    }
                }
            }
        });
        // The extra is loaded as an address, not as post data or markup.
        webview.loadUrl(getIntent().getStringExtra("params"));
    }
}
