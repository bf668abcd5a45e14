package tr.brirovex.views;

import android.app.Activity;
import android.content.Context;

import tr.brirovex.istanbul.mplus.R;

/**
 * Shows a status message: 0 done, 1 error, 2 warning, each with its own icon and colour.
 */
public class MyStatusDialog extends MyAlertDialog {

    public MyStatusDialog(Context context, Activity activity, int status, String text) {
        super(activity, status == 0 ? android.R.drawable.ic_dialog_info : status == 1 ? R.drawable.alert_error : android.R.drawable.ic_dialog_alert,
                "", text, context.getString(R.string.d_ok), "", true);
        tv_positive.setTextColor(context.getResources().getColor(status == 0 ? R.color.a_main11 : status == 1 ? R.color.a_error11 : android.R.color.holo_orange_dark));
    }
}
