package tr.brirovex.views;

import android.app.Activity;
import android.view.View;

import tr.brirovex.istanbul.mplus.R;

/**
 * Shows a message with one button, which closes the dialog unless setButtonClick replaces it.
 */
public class MyInfoDialog extends MyAlertDialog {

    public MyInfoDialog(Activity activity, String message) {
        super(activity, 0, "", message, activity.getString(R.string.d_ok), "", true);
    }

    public void setButtonClick(View.OnClickListener listener) {
        setPositiveClicl(listener);
    }
}
