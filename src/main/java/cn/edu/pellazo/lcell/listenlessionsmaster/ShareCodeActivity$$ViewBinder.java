/*
 * Connects ShareCodeActivity's view fields to the inflated layout and back. bind looks each view
 * up by id, casts it to the field's type and stores it on the target. The back, share and close
 * views also get click listeners that all call the target's single onClick, which tells them apart
 * by view id. unbind clears every field that bind set, so the activity no longer holds the views.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ShareCodeActivity$$ViewBinder<T extends ShareCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception whose message names this field and method if the id is
    // missing from the layout, rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.back, "field 'backIb' and method 'onClick'");
    target.backIb = finder.castView(view, R.id.back, "field 'backIb'");
    // DebouncingOnClickListener ignores further clicks that arrive before the previous one has
    // been handled, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_line_1, "field 'viewLine'");
    // viewLine is declared as a plain View, so no cast is needed.
    target.viewLine = view;
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onClick'");
    target.tvShare = finder.castView(view, R.id.tv_share, "field 'tvShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tv_name, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.iv_code, "field 'ivCode'");
    target.ivCode = finder.castView(view, R.id.iv_code, "field 'ivCode'");
    view = finder.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = finder.castView(view, R.id.iv_close, "field 'ivClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_2, "field 'rlRoot'");
    target.rlRoot = finder.castView(view, R.id.rl_2, "field 'rlRoot'");
  }

  @Override
  public void unbind(T target) {
    target.backIb = null;
    target.viewLine = null;
    target.tvShare = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvAddress = null;
    target.ivCode = null;
    target.ivClose = null;
    target.rlRoot = null;
  }
}
