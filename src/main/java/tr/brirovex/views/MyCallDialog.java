package tr.brirovex.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import tr.brirovex.istanbul.mplus.R;

/**
 * Shows itself on creation and offers to call the number; the call button opens the dialer.
 */
public class MyCallDialog extends MyAlertDialog {

    public MyCallDialog(final Activity activity, final String phone) {
        super(activity, 0, phone, activity.getString(R.string.d_call_question), activity.getString(R.string.d_call), activity.getString(R.string.s_cancel), true);
        setPositiveClicl(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
        show();
    }
}
