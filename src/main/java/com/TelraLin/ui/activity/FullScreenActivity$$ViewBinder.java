/*
 * Binding helper that looks up the page container and header views in a FullScreenActivity's
 * layout and assigns them to its fields, then clears those fields on unbind.
 */
package com.TelraLin.ui.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.TelraLin.R;
import com.TelraLin.ui.customviews.ViewPagerContainer;

public class FullScreenActivity$$ViewBinder<T extends FullScreenActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and the quoted text names the field in that
    // failure message.
    view = finder.findRequiredView(source, R.id.ll_page_container, "field 'mViewContainer'");
    target.mViewContainer = finder.<ViewPagerContainer>castView(view, R.id.ll_page_container, "field 'mViewContainer'");
    view = finder.findRequiredView(source, R.id.i_header, "field 'mHeader'");
    target.mHeader = view;
  }

  @Override public void unbind(T target) {
    target.mViewContainer = null;
    target.mHeader = null;
  }
}
