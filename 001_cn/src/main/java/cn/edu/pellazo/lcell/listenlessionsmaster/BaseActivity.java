package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    public void baseStartActivity(Intent intent) {
        startActivity(intent);
    }
}
