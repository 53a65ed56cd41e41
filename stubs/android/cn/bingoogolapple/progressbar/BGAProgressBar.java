// Stand-in for BGAProgressBar (not served): a progress bar (its own drawing styles are not made).
package cn.bingoogolapple.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BGAProgressBar extends ProgressBar {
    public BGAProgressBar(Context context) {
        super(context);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
