/*
 * Connects a ModePreviewFragment to its inflated layout: bind looks up the required preview image
 * by id, fails if it is absent, and stores it in ivContent; unbind clears that field.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;

public class ModePreviewFragment$$ViewBinder<T extends cn.edu.pellazo.lcell.listenlessionsmaster.fragment.ModePreviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_preview_content, "field 'ivContent'");
    target.ivContent = finder.castView(view, R.id.iv_preview_content, "field 'ivContent'");
  }

  @Override
  public void unbind(T target) {
    target.ivContent = null;
  }
}
