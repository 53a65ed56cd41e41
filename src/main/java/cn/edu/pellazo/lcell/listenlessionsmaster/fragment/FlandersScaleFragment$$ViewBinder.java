/*
 * Connects the fragment's layout to its fields and click handler. bind looks up nineteen views by
 * id in the given source through the finder, casts each one to its field's type and stores it on
 * the target. Fourteen of those views (the thirteen option items and the bottom button) also get a
 * debouncing click listener that forwards to the target's onViewClicked. unbind later clears all
 * nineteen fields, so the fragment drops its view references. The fragment calls bind when its
 * view is created and unbind when the view is destroyed, and its timer callback relies on the null
 * fields to stop touching views.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.FlandersItemView;

/**
 * The bound on T lets this binder serve the fragment or a subclass; it writes the fields directly,
 * so those fields cannot be private.
 */
public class FlandersScaleFragment$$ViewBinder<T extends FlandersScaleFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view here is required: findRequiredView fails with an error quoting the description
   * string when the id is missing from source, so a layout that drops any of these ids breaks at
   * bind time instead of leaving a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener captures target and receives the tapped
    // view as its argument, so reassigning this variable does not affect earlier listeners.
    View view;
    view = finder.findRequiredView(source, R.id.activity_flanders_summery_count, "field 'activityFlandersSummeryCount'");
    // castView checks the found view against the field's declared type and reports the same field
    // description on a mismatch.
    target.activityFlandersSummeryCount = finder.castView(view, R.id.activity_flanders_summery_count, "field 'activityFlandersSummeryCount'");
    view = finder.findRequiredView(source, R.id.activity_flanders_second, "field 'activityFlandersSecond'");
    target.activityFlandersSecond = finder.castView(view, R.id.activity_flanders_second, "field 'activityFlandersSecond'");
    view = finder.findRequiredView(source, R.id.activity_flanders_timer_container, "field 'activityFlandersTimerContainer'");
    target.activityFlandersTimerContainer = finder.castView(view, R.id.activity_flanders_timer_container, "field 'activityFlandersTimerContainer'");
    view = finder.findRequiredView(source, R.id.activity_flanders_choice, "field 'activityFlandersChoice'");
    target.activityFlandersChoice = finder.castView(view, R.id.activity_flanders_choice, "field 'activityFlandersChoice'");
    view = finder.findRequiredView(source, R.id.activity_flanders_summery, "field 'activityFlandersSummery'");
    target.activityFlandersSummery = finder.castView(view, R.id.activity_flanders_summery, "field 'activityFlandersSummery'");
    // From here on the description also names onViewClicked, because these ids are bound both to a
    // field and to the click method, so the error text shows which binding needed the view.
    view = finder.findRequiredView(source, R.id.activity_flanders_item_1, "field 'activityFlandersItem1' and method 'onViewClicked'");
    target.activityFlandersItem1 = finder.castView(view, R.id.activity_flanders_item_1, "field 'activityFlandersItem1'");
    // Setting a click listener makes a view clickable, so right after binding all thirteen items
    // accept taps until the fragment's init turns them off with setViewClickable(false).
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onViewClicked tells the items apart by the tapped view's id, which is why all fourteen
        // views can share one handler.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_2, "field 'activityFlandersItem2' and method 'onViewClicked'");
    target.activityFlandersItem2 = finder.castView(view, R.id.activity_flanders_item_2, "field 'activityFlandersItem2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_3, "field 'activityFlandersItem3' and method 'onViewClicked'");
    target.activityFlandersItem3 = finder.castView(view, R.id.activity_flanders_item_3, "field 'activityFlandersItem3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_4, "field 'activityFlandersItem4' and method 'onViewClicked'");
    target.activityFlandersItem4 = finder.castView(view, R.id.activity_flanders_item_4, "field 'activityFlandersItem4'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_5, "field 'activityFlandersItem5' and method 'onViewClicked'");
    target.activityFlandersItem5 = finder.castView(view, R.id.activity_flanders_item_5, "field 'activityFlandersItem5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_6, "field 'activityFlandersItem6' and method 'onViewClicked'");
    target.activityFlandersItem6 = finder.castView(view, R.id.activity_flanders_item_6, "field 'activityFlandersItem6'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_7, "field 'activityFlandersItem7' and method 'onViewClicked'");
    target.activityFlandersItem7 = finder.castView(view, R.id.activity_flanders_item_7, "field 'activityFlandersItem7'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_8, "field 'activityFlandersItem8' and method 'onViewClicked'");
    target.activityFlandersItem8 = finder.castView(view, R.id.activity_flanders_item_8, "field 'activityFlandersItem8'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_9, "field 'activityFlandersItem9' and method 'onViewClicked'");
    target.activityFlandersItem9 = finder.castView(view, R.id.activity_flanders_item_9, "field 'activityFlandersItem9'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_10, "field 'activityFlandersItem10' and method 'onViewClicked'");
    target.activityFlandersItem10 = finder.castView(view, R.id.activity_flanders_item_10, "field 'activityFlandersItem10'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_11, "field 'activityFlandersItem11' and method 'onViewClicked'");
    target.activityFlandersItem11 = finder.castView(view, R.id.activity_flanders_item_11, "field 'activityFlandersItem11'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_12, "field 'activityFlandersItem12' and method 'onViewClicked'");
    target.activityFlandersItem12 = finder.castView(view, R.id.activity_flanders_item_12, "field 'activityFlandersItem12'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_flanders_item_13, "field 'activityFlandersItem13' and method 'onViewClicked'");
    target.activityFlandersItem13 = finder.castView(view, R.id.activity_flanders_item_13, "field 'activityFlandersItem13'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The bottom button uses the same handler, which switches on the button's current text to
    // start or end timing; the fragment's setViewClickable covers only the thirteen items, so this
    // button stays clickable.
    view = finder.findRequiredView(source, R.id.activity_flanders_item_bottom, "field 'activityFlandersItemBottom' and method 'onViewClicked'");
    target.activityFlandersItemBottom = finder.castView(view, R.id.activity_flanders_item_bottom, "field 'activityFlandersItemBottom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Runs from the fragment's onDestroyView; nulling the fields releases the destroyed views, and
   * the fragment's timer callback tests activityFlandersSecond for null to skip updates after this
   * point.
   */
  @Override
  public void unbind(T target) {
    target.activityFlandersSummeryCount = null;
    target.activityFlandersSecond = null;
    target.activityFlandersTimerContainer = null;
    target.activityFlandersChoice = null;
    target.activityFlandersSummery = null;
    target.activityFlandersItem1 = null;
    target.activityFlandersItem2 = null;
    target.activityFlandersItem3 = null;
    target.activityFlandersItem4 = null;
    target.activityFlandersItem5 = null;
    target.activityFlandersItem6 = null;
    target.activityFlandersItem7 = null;
    target.activityFlandersItem8 = null;
    target.activityFlandersItem9 = null;
    target.activityFlandersItem10 = null;
    target.activityFlandersItem11 = null;
    target.activityFlandersItem12 = null;
    target.activityFlandersItem13 = null;
    target.activityFlandersItemBottom = null;
  }
}
