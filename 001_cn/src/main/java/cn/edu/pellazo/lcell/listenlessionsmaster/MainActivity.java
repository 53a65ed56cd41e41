package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

/**
 * The home screen that every way of logging in opens.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ApplicationUtil.getInstance().addActivity(this);
    }
}
