/*
 * Shows a membership agreement, passed in as an HTML string, and lets the user either log in with
 * an existing account or register a new one. Each route opens a child activity with its own
 * request code. When either child comes back with RESULT_OK and a "result" extra of "OK", the same
 * OK result is passed up to this activity's caller and the screen closes.
 */
package tr.brirovex.istanbul.mplus.app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.mplus.R;

public class LoginNew extends AppCompatActivity {
    WebView webView1;
    MyTextView tv_title, tv_old, tv_new;
    LinearLayout top_left;
    private Activity m_activity;
    ImageView img_left;
    String contract;

    @Override
    protected void onCreate(Bundle savedInstances) {
        super.onCreate(savedInstances);
        m_activity = this;
        // Read before the layout is set; it is only used later, when the WebView renders it as
        // page content.
        contract = getIntent().getStringExtra("contract");
        setContentView(R.layout.z_login_new);
        
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.s_membership_agreement));

        tv_old = findViewById(R.id.tv_old);
        tv_old.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 marks replies from the login screen in onActivityResult; the
                // extra call_type "1" is passed to LoginMain as is.
                startActivityForResult(new Intent(m_activity, LoginMain.class).putExtra("call_type", "1"), 1);
            }
        });


        img_left = findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_close_white);

        tv_new = findViewById(R.id.tv_new);
        tv_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 2 marks replies from NewUser, which sets RESULT_OK with "result" =
                // "OK" only after its success dialog is dismissed.
                startActivityForResult(new Intent(m_activity, NewUser.class), 2);
            }
        });

        top_left = findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here sets no result, so the caller gets Android's default
                // RESULT_CANCELED.
                finish();
            }
        });

        webView1 = findViewById(R.id.webView1);
        webView1.getSettings().setJavaScriptEnabled(true);
        // The empty base URL means the HTML is rendered straight from the string, with nothing
        // fetched first; scripts in it can run because JavaScript is enabled just above.
        webView1.loadDataWithBaseURL("", contract, "text/html", "UTF-8", "");


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Both request codes are handled the same way: only RESULT_OK with "OK" is passed on, and
        // any other reply leaves this screen open.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String gelen = data.getStringExtra("result");
                if (gelen.contentEquals("OK")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", "OK");
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                String gelen = data.getStringExtra("result");
                if (gelen.contentEquals("OK")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", "OK");
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            }
        }

    }


}
