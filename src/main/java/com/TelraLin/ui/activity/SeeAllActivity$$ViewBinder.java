/*
 * Copies the views of SeeAllActivity's layout into its annotated fields, and clears those fields
 * again. bind looks up each id in source through the ButterKnife finder and casts the view to the
 * field's type. The description string names the field in the error raised when a required view is
 * missing. unbind sets the same nine fields back to null so the activity no longer holds those
 * views.
 */
package com.TelraLin.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.TelraLin.R;

public class SeeAllActivity$$ViewBinder<T extends com.TelraLin.ui.activity.SeeAllActivity>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each id is found and cast under one shared description; for example, R.id.toolbar_title ends
     * up in productsListTitle. The layout must already be set on source, because every lookup
     * searches its views.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.progress_view, "field 'progressView'");
        target.progressView = finder.castView(view, R.id.progress_view, "field 'progressView'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'productsListTitle'");
        target.productsListTitle =
                finder.castView(view, R.id.toolbar_title, "field 'productsListTitle'");
        view = finder.findRequiredView(source, R.id.iv_drawer_menu, "field 'mIvDrawerMenu'");
        target.mIvDrawerMenu = finder.castView(view, R.id.iv_drawer_menu, "field 'mIvDrawerMenu'");
        view = finder.findRequiredView(source, R.id.iv_back_btn, "field 'mIvBackBtn'");
        target.mIvBackBtn = finder.castView(view, R.id.iv_back_btn, "field 'mIvBackBtn'");
        view =
                finder.findRequiredView(source, R.id.fl_drawer_back_action, "field 'mFlBackAction'");
        target.mFlBackAction =
                finder.castView(view, R.id.fl_drawer_back_action, "field 'mFlBackAction'");
        view = finder
                .findRequiredView(source, R.id.view_all_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView =
                finder.castView(view, R.id.view_all_recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.tv_cart_count, "field 'mTvCartCount'");
        target.mTvCartCount = finder.castView(view, R.id.tv_cart_count, "field 'mTvCartCount'");
        view = finder.findRequiredView(source, R.id.rl_search, "field 'mRlSearch'");
        target.mRlSearch = finder.castView(view, R.id.rl_search, "field 'mRlSearch'");
        view = finder.findRequiredView(source, R.id.rl_cart_count, "field 'mRlCartLayout'");
        target.mRlCartLayout = finder.castView(view, R.id.rl_cart_count, "field 'mRlCartLayout'");
    }

    /**
     * Nulls exactly the fields that bind filled. A field added to bind needs a matching line here,
     * or its view stays referenced after unbind.
     */
    @Override public void unbind(T target) {
        target.progressView = null;
        target.productsListTitle = null;
        target.mIvDrawerMenu = null;
        target.mIvBackBtn = null;
        target.mFlBackAction = null;
        target.mRecyclerView = null;
        target.mTvCartCount = null;
        target.mRlSearch = null;
        target.mRlCartLayout = null;
    }
}
