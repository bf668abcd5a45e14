// Stand-in for com.budiyev.android.circularprogressbar.CircularProgressBar (not served): the same ring view.
package com.budiyev.android.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;

import com.eralp.circleprogressview.CircleProgressView;

public class CircularProgressBar extends CircleProgressView {
    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
