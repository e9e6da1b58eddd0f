/*
 * Binds the web screen's views through ButterKnife. bind finds each required id in the source and
 * stores it on the target, and unbind clears all six fields again.
 */
package com.TelraLin.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.TelraLin.R;

public class WebViewActivity$$ViewBinder<T extends WebViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup fails with the quoted field name when the layout lacks that id.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_view, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.page_header, "field 'pageHeader'");
    target.pageHeader = finder.castView(view, R.id.page_header, "field 'pageHeader'");
    view = finder.findRequiredView(source, R.id.web_view_back, "field 'backButton'");
    target.backButton = finder.castView(view, R.id.web_view_back, "field 'backButton'");
    view = finder.findRequiredView(source, R.id.web_view_header, "field 'header'");
    target.header = finder.castView(view, R.id.web_view_header, "field 'header'");
    // The container and error layout fields are declared as plain View, so these two are assigned
    // directly without a cast.
    view = finder.findRequiredView(source, R.id.container, "field 'mParentContainer'");
    target.mParentContainer = view;
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = view;
  }

  /**
   * Clears every reference that bind set, in the same field order.
   */
  @Override public void unbind(T target) {
    target.mWebView = null;
    target.pageHeader = null;
    target.backButton = null;
    target.header = null;
    target.mParentContainer = null;
    target.mErrorLayout = null;
  }
}
