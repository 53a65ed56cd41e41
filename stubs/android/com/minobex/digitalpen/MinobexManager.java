// Stand-in for the pen vendor's SDK entry point (a device that can't be had): it keeps the
// application context that the SDK's helpers read.
package com.minobex.digitalpen;

import android.content.Context;

public class MinobexManager {
    private static final MinobexManager INSTANCE = new MinobexManager();
    public static Context mContext;

    public static MinobexManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }
}
