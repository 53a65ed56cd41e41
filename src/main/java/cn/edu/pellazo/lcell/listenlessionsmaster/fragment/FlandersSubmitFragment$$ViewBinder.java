/*
 * Connects a FlandersSubmitFragment to its inflated layout. bind looks up the summary count text,
 * the submit container and the tag text by id, and fails if any of them is absent. It casts each
 * view into the matching fragment field and routes container clicks to the fragment's
 * onViewClicked; unbind clears the three fields again.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

public class FlandersSubmitFragment$$ViewBinder<T extends cn.edu.pellazo.lcell.listenlessionsmaster.fragment.FlandersSubmitFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_flanders_summery_count, "field 'activityFlandersSummeryCount'");
    target.activityFlandersSummeryCount = finder.castView(view, R.id.activity_flanders_summery_count, "field 'activityFlandersSummeryCount'");
    view = finder.findRequiredView(source, R.id.activity_flanders_submit_container, "field 'activityFlandersSubmitContainer' and method 'onViewClicked'");
    target.activityFlandersSubmitContainer = finder.castView(view, R.id.activity_flanders_submit_container, "field 'activityFlandersSubmitContainer'");
    // DebouncingOnClickListener filters out clicks that arrive before the previous click has
    // finished being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tag, "field 'tvTag'");
    target.tvTag = finder.castView(view, R.id.tv_tag, "field 'tvTag'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the fragment drop its references to the destroyed view tree; this
    // runs from the fragment's onDestroyView through ButterKnife.unbind.
    target.activityFlandersSummeryCount = null;
    target.activityFlandersSubmitContainer = null;
    target.tvTag = null;
  }
}
