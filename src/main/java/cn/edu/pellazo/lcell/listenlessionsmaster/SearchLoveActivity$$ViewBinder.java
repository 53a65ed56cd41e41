/*
 * Binds the twelve views that SearchLoveActivity uses into its fields by id, and clears those
 * fields again on unbind. In bind, each field gets one findRequiredView lookup followed by
 * castView to the field's type. The quoted field name is the text ButterKnife puts in its error
 * message when a lookup or cast fails. Because every lookup is required, a layout that lacks any
 * of these ids fails at bind time rather than leaving a null field.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.edu.pellazo.lcell.listenlessionsmaster.view.WarpLinearLayout;

public class SearchLoveActivity$$ViewBinder<T extends SearchLoveActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is looked up in source, which for an activity is its window content, so
    // setContentView must have run before bind.
    view = finder.findRequiredView(source, R.id.back, "field 'rlBack'");
    target.rlBack = finder.castView(view, R.id.back, "field 'rlBack'");
    view = finder.findRequiredView(source, R.id.save, "field 'rlSave'");
    target.rlSave = finder.castView(view, R.id.save, "field 'rlSave'");
    view = finder.findRequiredView(source, R.id.rl_top, "field 'rlTop'");
    target.rlTop = finder.castView(view, R.id.rl_top, "field 'rlTop'");
    view = finder.findRequiredView(source, R.id.ll_root, "field 'llRoot'");
    target.llRoot = finder.castView(view, R.id.ll_root, "field 'llRoot'");
    view = finder.findRequiredView(source, R.id.edit_search, "field 'editSearch'");
    target.editSearch = finder.castView(view, R.id.edit_search, "field 'editSearch'");
    view = finder.findRequiredView(source, R.id.tv_delete, "field 'tvDelete'");
    target.tvDelete = finder.castView(view, R.id.tv_delete, "field 'tvDelete'");
    view = finder.findRequiredView(source, R.id.tv_tag, "field 'tvTag'");
    target.tvTag = finder.castView(view, R.id.tv_tag, "field 'tvTag'");
    view = finder.findRequiredView(source, R.id.tv_size_tag, "field 'tvSizeTag'");
    target.tvSizeTag = finder.castView(view, R.id.tv_size_tag, "field 'tvSizeTag'");
    view = finder.findRequiredView(source, R.id.tv_top_title, "field 'tvTopTitle'");
    target.tvTopTitle = finder.castView(view, R.id.tv_top_title, "field 'tvTopTitle'");
    view = finder.findRequiredView(source, R.id.tv_save, "field 'tvSave'");
    target.tvSave = finder.castView(view, R.id.tv_save, "field 'tvSave'");
    view = finder.findRequiredView(source, R.id.tv_ok, "field 'tvOk'");
    target.tvOk = finder.castView(view, R.id.tv_ok, "field 'tvOk'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.rlBack = null;
    target.rlSave = null;
    target.rlTop = null;
    target.llRoot = null;
    target.editSearch = null;
    target.tvDelete = null;
    target.tvTag = null;
    target.tvSizeTag = null;
    target.tvTopTitle = null;
    target.tvSave = null;
    target.tvOk = null;
    target.recyclerView = null;
  }
}
