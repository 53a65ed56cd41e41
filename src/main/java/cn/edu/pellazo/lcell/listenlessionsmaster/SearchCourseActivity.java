/*
 * Shows the search input layout on creation and registers this screen with the shared
 * ApplicationUtil activity list.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.os.Bundle;

import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

public class SearchCourseActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_input);
        ApplicationUtil.getInstance().addActivity(this);
    }
}
