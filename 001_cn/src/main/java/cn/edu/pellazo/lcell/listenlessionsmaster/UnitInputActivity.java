package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Context;
import android.content.Intent;

/**
 * Typing the teaching unit of a lesson by hand.
 */
public class UnitInputActivity extends BaseActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UnitInputActivity.class));
    }
}
