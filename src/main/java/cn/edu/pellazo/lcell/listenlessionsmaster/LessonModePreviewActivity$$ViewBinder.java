/*
 * Looks up three views of a LessonModePreviewActivity by id and stores each one in the matching
 * field of that activity, with ButterKnife's Finder doing the lookup and the cast. The bind call
 * has to run before the activity uses tabLayout, viewPager or ivBack, and unbind sets all three
 * back to null.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class LessonModePreviewActivity$$ViewBinder<T extends LessonModePreviewActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {

        // tabLayout: R.id.tab_mode_preview
        View tabView;
        // The view is required here, so a missing id fails binding, and the quoted field name
        // identifies which one.
        tabView = finder.findRequiredView(source, R.id.tab_mode_preview, "field 'tabLayout'");
        // castView converts the found view to the type of the field it is assigned to.
        target.tabLayout = finder.castView(tabView, R.id.tab_mode_preview, "field 'tabLayout'");

        // viewPager: R.id.vp_mode_preview
        View pagerView;
        pagerView = finder.findRequiredView(source, R.id.vp_mode_preview, "field 'viewPager'");
        target.viewPager = finder.castView(pagerView, R.id.vp_mode_preview, "field 'viewPager'");

        // ivBack: R.id.iv_toolbar_back
        View backView;
        backView = finder.findRequiredView(source, R.id.iv_toolbar_back, "field 'ivBack'");
        target.ivBack = finder.castView(backView, R.id.iv_toolbar_back, "field 'ivBack'");

    }

    /**
     * Drops the view references so the target no longer holds them.
     */
    @Override public void unbind(T target) {

        target.tabLayout = null;
        target.viewPager = null;
        target.ivBack = null;

    }

}
