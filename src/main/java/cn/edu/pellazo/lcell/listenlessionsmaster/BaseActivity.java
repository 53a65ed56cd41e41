package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.content.Intent;
import android.os.Bundle;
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

    /**
     * Adds the pages to fl_content with the arguments, each under the tag "page" and its index. A
     * page restored with the saved state takes its place in pages instead, not added again.
     */
    protected void addPages(Fragment[] pages, Bundle args) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("page" + i);
            if (restored != null) {
                pages[i] = restored;
                continue;
            }
            pages[i].setArguments(args);
            transaction.add(R.id.fl_content, pages[i], "page" + i);
        }
        transaction.commitNow();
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
