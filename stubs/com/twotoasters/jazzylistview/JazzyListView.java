// Stand-in for com.twotoasters.jazzylistview.JazzyListView (not served): a plain ListView, no effects.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class JazzyListView extends ListView {
    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(int effect) {
    }
}
