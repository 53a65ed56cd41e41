// Stand-in for SmartRefreshLayout (not served): the refresh header's text.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.TextView;

public class ClassicsHeader extends TextView {
    public ClassicsHeader(Context context) {
        super(context);
        setText("下拉刷新");
    }
}
