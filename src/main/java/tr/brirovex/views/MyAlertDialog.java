/*
 * Builds a message dialog whose buttons close it by default; callers may replace either button's
 * action or add a dismiss listener before showing it.
 */
package tr.brirovex.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import tr.brirovex.extras.MyTextView;
import tr.brirovex.istanbul.mplus.R;

/**
 * A small dialog with an icon, title, message and two buttons. An icon of 0 and an empty title
 * or negative text hide those views. Both buttons dismiss until a listener is set.
 */
public class MyAlertDialog extends Dialog {
    ImageView img_icon;
    MyTextView tv_positive, tv_negative;

    public MyAlertDialog(Activity activity, int icon, String title, String message, String positive, String negative, boolean cancelable) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_message_dialog);
        // With cancelable set to false, back presses and outside touches do not close the dialog,
        // so only the buttons can.
        setCancelable(cancelable);
        img_icon = findViewById(R.id.img_icon);
        // An icon id of 0 means no icon; any other value is taken as a drawable resource.
        if (icon == 0)
            img_icon.setVisibility(View.GONE);
        else
            img_icon.setImageResource(icon);
        MyTextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);
        if (title.contentEquals(""))
            tv_title.setVisibility(View.GONE);
        MyTextView tv_message = findViewById(R.id.tv_message);
        tv_message.setText(message);
        tv_positive = findViewById(R.id.tv_positive);
        tv_positive.setText(positive);
        tv_negative = findViewById(R.id.tv_negative);
        tv_negative.setText(negative);
        if (negative.contentEquals(""))
            tv_negative.setVisibility(View.GONE);
        // One shared listener gives both buttons a default close action, so the dialog can be
        // dismissed even when no listener is set.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        tv_positive.setOnClickListener(close);
        tv_negative.setOnClickListener(close);
    }

    /**
     * Replaces the default close, so the dialog stays open after the click unless the new listener
     * dismisses it.
     */
    public void setPositiveClicl(View.OnClickListener listener) {
        tv_positive.setOnClickListener(listener);
    }

    public void setNegativeClicl(View.OnClickListener listener) {
        tv_negative.setOnClickListener(listener);
    }

    /**
     * The listener is called on every dismissal, whether it comes from a button, a cancel or code.
     */
    public void setCustomDismiss(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }
}
