package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;

/**
 * Logging in through the partner education platform.
 */
public class LoginHeEduActivity extends BaseActivity {

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, LoginHeEduActivity.class));
    }
}
