/*
 * Shows an HTML string supplied by the caller, not a web address, under a title in a full-screen
 * dialog whose close icon dismisses it.
 */
package tr.brirovex.views;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.mplus.R;

/**
 * Full-screen dialog with a title and HTML content, with a close button.
 */
public class MyWebContentDialog extends Dialog {

    public MyWebContentDialog(FragmentActivity activity, String title, String content, boolean cancelable) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.d_web_dialog);
        // Only governs dismissal by the back key; the close icon dismisses in either case.
        setCancelable(cancelable);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        MyTextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        WebView webview = findViewById(R.id.webview);
        // With a null base URL, relative links and image paths in the content have nothing to
        // resolve against.
        webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }
}
