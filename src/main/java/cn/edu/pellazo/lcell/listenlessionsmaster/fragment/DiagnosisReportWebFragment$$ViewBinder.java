/*
 * Binds and unbinds the six views that DiagnosisReportWebFragment declares with @Bind. bind looks
 * up each view by id in the inflated source and casts it to the field's type. findRequiredView
 * fails with the quoted field description when an id is missing from the layout. unbind sets every
 * field back to null, so the fragment keeps no view references after ButterKnife.unbind.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.view.ProgressWebView;

public class DiagnosisReportWebFragment$$ViewBinder<T extends cn.edu.pellazo.lcell.listenlessionsmaster.fragment.DiagnosisReportWebFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The single view variable is reused for each lookup before it is cast and assigned to the
    // target field.
    View view;
    view = finder.findRequiredView(source, R.id.progress_web, "field 'progressWeb'");
    target.progressWeb = finder.castView(view, R.id.progress_web, "field 'progressWeb'");
    view = finder.findRequiredView(source, R.id.img_empty, "field 'imgEmpty'");
    target.imgEmpty = finder.castView(view, R.id.img_empty, "field 'imgEmpty'");
    view = finder.findRequiredView(source, R.id.empty_container, "field 'emptyContainer'");
    target.emptyContainer = finder.castView(view, R.id.empty_container, "field 'emptyContainer'");
    view = finder.findRequiredView(source, R.id.empty_text, "field 'emptyText'");
    target.emptyText = finder.castView(view, R.id.empty_text, "field 'emptyText'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scroll_view'");
    target.scroll_view = finder.castView(view, R.id.scroll_view, "field 'scroll_view'");
    view = finder.findRequiredView(source, R.id.iv_webview, "field 'ivWebView'");
    target.ivWebView = finder.castView(view, R.id.iv_webview, "field 'ivWebView'");
  }

  @Override
  public void unbind(T target) {
    target.progressWeb = null;
    target.imgEmpty = null;
    target.emptyContainer = null;
    target.emptyText = null;
    target.scroll_view = null;
    target.ivWebView = null;
  }
}
