/*
 * Connects the seven view fields of SeeAllArticles to views in its layout and releases them again.
 * bind runs after the content view is set: it looks each view up by id and casts it to the field's
 * type. unbind clears every field so the views are no longer held.
 */
package com.TelraLin.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.TelraLin.R;
import com.TelraLin.common.AMRecyclerView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class SeeAllArticles$$ViewBinder<T extends SeeAllArticles> implements ViewBinder<T> {
  /**
   * Each lookup is required, so a layout that lacks any of these ids fails here with the quoted
   * field name in the message instead of leaving a null field.
   */
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_view, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress_view, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'articlesListTitle'");
    target.articlesListTitle = finder.castView(view, R.id.toolbar_title, "field 'articlesListTitle'");
    view = finder.findRequiredView(source, R.id.iv_drawer_menu, "field 'mIvDrawerMenu'");
    target.mIvDrawerMenu = finder.castView(view, R.id.iv_drawer_menu, "field 'mIvDrawerMenu'");
    view = finder.findRequiredView(source, R.id.iv_back_btn, "field 'mIvBackBtn'");
    target.mIvBackBtn = finder.castView(view, R.id.iv_back_btn, "field 'mIvBackBtn'");
    view = finder.findRequiredView(source, R.id.view_all_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.view_all_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_cart_count, "field 'mTvCartCount'");
    target.mTvCartCount = finder.castView(view, R.id.tv_cart_count, "field 'mTvCartCount'");
    view = finder.findRequiredView(source, R.id.fl_drawer_back_action, "field 'mFlBackAction'");
    target.mFlBackAction = finder.castView(view, R.id.fl_drawer_back_action, "field 'mFlBackAction'");
  }

  /**
   * Sets the same seven fields back to null, so any later use of them needs a fresh bind.
   */
  @Override public void unbind(T target) {
    target.progressView = null;
    target.articlesListTitle = null;
    target.mIvDrawerMenu = null;
    target.mIvBackBtn = null;
    target.mRecyclerView = null;
    target.mTvCartCount = null;
    target.mFlBackAction = null;
  }
}
