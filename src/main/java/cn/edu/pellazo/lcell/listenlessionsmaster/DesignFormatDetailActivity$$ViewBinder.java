/*
 * Looks up three views by resource id and stores them in the target's ivBack, webView and tvTitle
 * fields, then clears those fields again on unbind.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class DesignFormatDetailActivity$$ViewBinder<T extends cn.edu.pellazo.lcell.listenlessionsmaster.DesignFormatDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required: Butter Knife fails here, naming the quoted field, if the layout lacks
   * that id. castView then converts the found view to the field's type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_design_format_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_design_format_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.wv_design_format, "field 'webView'");
    target.webView = finder.castView(view, R.id.wv_design_format, "field 'webView'");
    view = finder.findRequiredView(source, R.id.tv_design_format_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_design_format_title, "field 'tvTitle'");
  }

  /**
   * Clears the bound fields so the target no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.webView = null;
    target.tvTitle = null;
  }
}
