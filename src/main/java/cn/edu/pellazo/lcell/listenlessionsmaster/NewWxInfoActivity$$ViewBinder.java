/*
 * Binds the five views of NewWxInfoActivity by id to its fields: each id is looked up as a
 * required view and cast to the field's declared type. unbind clears the same five fields so the
 * activity keeps no view references.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster;

import android.view.View;

import butterknife.ButterKnife;

public class NewWxInfoActivity$$ViewBinder<T extends NewWxInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.iv_toolbar_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_toolbar_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.rl_info_head, "field 'rlHead'");
    target.rlHead = finder.castView(view, R.id.rl_info_head, "field 'rlHead'");
    view = finder.findRequiredView(source, R.id.iv_info_head, "field 'ivHead'");
    target.ivHead = finder.castView(view, R.id.iv_info_head, "field 'ivHead'");
    view = finder.findRequiredView(source, R.id.et_info_name, "field 'etName'");
    target.etName = finder.castView(view, R.id.et_info_name, "field 'etName'");
    view = finder.findRequiredView(source, R.id.bt_info_save, "field 'btSave'");
    target.btSave = finder.castView(view, R.id.bt_info_save, "field 'btSave'");
  }

  @Override public void unbind(T target) {
    target.ivBack = null;
    target.rlHead = null;
    target.ivHead = null;
    target.etName = null;
    target.btSave = null;
  }
}
