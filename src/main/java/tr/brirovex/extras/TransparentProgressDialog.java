/*
 * Builds a loading dialog in code, with no XML layout. It is a vertical, centred LinearLayout
 * holding a ProgressBar, with a white caption under it when text is given. The cancelable flag
 * decides whether back or an outside touch may dismiss it.
 */
package tr.brirovex.extras;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog: a spinner (and the text, when given) on a transparent window.
 */
public class TransparentProgressDialog extends Dialog {

    public TransparentProgressDialog(Context context, String text, boolean cancelable) {
        super(context);
        // requestWindowFeature has to run before setContentView, or Android throws. Calling it
        // first also keeps a title bar off the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        // text must not be null, because length() is called on it. Passing "" gives a bare spinner
        // with no caption view.
        if (text.length() > 0) {
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextColor(Color.WHITE);
            layout.addView(tv);
        }
        setContentView(layout);
    }
}
