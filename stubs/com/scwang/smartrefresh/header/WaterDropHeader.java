// Stand-in for com.scwang.smartrefresh.header.WaterDropHeader (not served); SwipeRefreshLayout draws its own spinner.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;

public class WaterDropHeader extends View {
    public WaterDropHeader(Context context) {
        super(context);
    }
}
