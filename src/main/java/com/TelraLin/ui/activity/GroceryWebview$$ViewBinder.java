/*
 * Binding helper that assigns a GroceryWebview's error layout view to its mErrorLayout field and
 * clears it again on unbind.
 */
package com.TelraLin.ui.activity;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.TelraLin.R;

public class GroceryWebview$$ViewBinder<T extends GroceryWebview> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = view;
  }

  @Override public void unbind(T target) {
    target.mErrorLayout = null;
  }
}
