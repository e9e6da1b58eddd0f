/*
 * Wires the three views that a PaasWebActivity uses from its layout. bind looks each one up by id,
 * casts it and stores it in the target's field. unbind sets the same fields back to null.
 */
package com.TelraLin.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.TelraLin.R;

public class PaasWebActivity$$ViewBinder<T extends PaasWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name in its message when the id is absent from
    // the layout.
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_view, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.page_header, "field 'pageHeader'");
    target.pageHeader = finder.castView(view, R.id.page_header, "field 'pageHeader'");
    view = finder.findRequiredView(source, R.id.web_view_back, "field 'backButton'");
    target.backButton = finder.castView(view, R.id.web_view_back, "field 'backButton'");
  }

  @Override
  public void unbind(T target) {
    target.mWebView = null;
    target.pageHeader = null;
    target.backButton = null;
  }
}
