package tr.brirovex.views;

import android.app.Activity;
import android.view.View;

import tr.brirovex.istanbul.mplus.R;

/**
 * Shows a message with one button, which closes the dialog unless setButtonClick replaces it. A
 * "[-]"-joined message (start.php's title[-]text[-]store address[-]action) shows its title and text.
 */
public class MyInfoDialog extends MyAlertDialog {

    public MyInfoDialog(Activity activity, String message) {
        this(activity, (message + "[-]").split("\\[-\\]"), message);
    }

    private MyInfoDialog(Activity activity, String[] fields, String message) {
        super(activity, 0, fields.length > 1 ? fields[0] : "", fields.length > 1 ? fields[1] : message,
                activity.getString(R.string.d_ok), "", true);
    }

    public void setButtonClick(View.OnClickListener listener) {
        setPositiveClicl(listener);
    }
}
