package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    public void baseStartActivity(Intent intent) {
        startActivity(intent);
    }

    /** Of the pages, shows the one at page with its tab selected and hides the others. */
    protected void showPage(int[] tabs, Fragment[] pages, int page) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            findViewById(tabs[i]).setSelected(i == page);
            if (i == page) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
        }
        transaction.commitNow();
    }
}
