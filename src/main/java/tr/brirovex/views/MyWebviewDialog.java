/*
 * Loads the given address in a full-screen WebView with scripts enabled; the dialog never calls
 * setCancelable, so the back key can close it.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tr.brirovex.istanbul.mplus.R;

/**
 * Full-screen dialog that opens a web address in a WebView, with a close button.
 */
public class MyWebviewDialog extends Dialog {

    public MyWebviewDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.d_web_dialog);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }
}
