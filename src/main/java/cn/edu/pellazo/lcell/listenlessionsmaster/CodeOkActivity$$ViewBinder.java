/*
 * Binds CodeOkActivity's annotated views. For each id, bind looks up the required view in the
 * source and casts it into the matching target field. It gives three of them a click listener that
 * forwards to target.onClick. unbind nulls the five fields so the activity no longer holds the
 * views.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class CodeOkActivity$$ViewBinder<T extends CodeOkActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout; the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.iv_code, "field 'ivCode'");
    target.ivCode = finder.castView(view, R.id.iv_code, "field 'ivCode'");
    view = finder.findRequiredView(source, R.id.tv_share_code, "field 'tvShareCode' and method 'onClick'");
    target.tvShareCode = finder.castView(view, R.id.tv_share_code, "field 'tvShareCode'");
    // The debouncing listener filters clicks repeated in quick succession, so a double tap calls
    // target.onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_goto_lesson, "field 'tvGotoLesson' and method 'onClick'");
    target.tvGotoLesson = finder.castView(view, R.id.tv_goto_lesson, "field 'tvGotoLesson'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.back, "field 'backIb' and method 'onClick'");
    target.backIb = finder.castView(view, R.id.back, "field 'backIb'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // rl_root gets no listener; CodeOkActivity uses it only as the anchor for its popup.
    view = finder.findRequiredView(source, R.id.rl_root, "field 'rl_root'");
    target.rl_root = finder.castView(view, R.id.rl_root, "field 'rl_root'");
  }

  @Override
  public void unbind(T target) {
    // Reached through ButterKnife.unbind in the activity's onDestroy; any view access after this
    // sees null.
    target.ivCode = null;
    target.tvShareCode = null;
    target.tvGotoLesson = null;
    target.backIb = null;
    target.rl_root = null;
  }
}
