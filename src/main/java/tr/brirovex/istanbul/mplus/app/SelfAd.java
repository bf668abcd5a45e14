/*
 * Shows the "onemli" extra full screen. A value ending in .png, .jpg or .jpeg, in any letter case,
 * is loaded as an image URI. Anything else is rendered in the WebView as HTML markup. The close
 * icon finishes the activity.
 */
package tr.brirovex.istanbul.mplus.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import tr.brirovex.istanbul.mplus.R;

public class SelfAd extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, because toLowerCase is called on it below.
        String onemli = getIntent().getStringExtra("onemli");
        setContentView(R.layout.z_self_ad);
        // The lower-cased copy is used only for the extension test. "AD.JPG" therefore counts as
        // an image, while the original string is the one loaded.
        String lower = onemli.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            SimpleDraweeView img = (SimpleDraweeView) findViewById(R.id.img);
            img.setImageURI(onemli);
            img.setVisibility(View.VISIBLE);
        } else {
            WebView webView1 = (WebView) findViewById(R.id.webView1);
            // The extra is used as the page's markup itself, not as an address to fetch.
            webView1.loadDataWithBaseURL("", onemli, "text/html", "UTF-8", "");
            webView1.setVisibility(View.VISIBLE);
        }
        ImageView img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
