/*
 * Generated ButterKnife binder that looks up the four views DiagnosisReportActivity annotates with
 * @Bind, casts each into its field, and clears them again on unbind.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.flyco.tablayout.SlidingTabLayout;

public class DiagnosisReportActivity$$ViewBinder<T extends DiagnosisReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout; the quoted field text is used
    // in that error message.
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.report_pager, "field 'reportPager'");
    target.reportPager = finder.castView(view, R.id.report_pager, "field 'reportPager'");
    view = finder.findRequiredView(source, R.id.back, "field 'back'");
    target.back = finder.castView(view, R.id.back, "field 'back'");
    view = finder.findRequiredView(source, R.id.save_img, "field 'save_img'");
    target.save_img = finder.castView(view, R.id.save_img, "field 'save_img'");
  }

  /**
   * Nulling the fields lets the views be released once the activity no longer needs them.
   */
  @Override public void unbind(T target) {
    target.tabLayout = null;
    target.reportPager = null;
    target.back = null;
    target.save_img = null;
  }
}
