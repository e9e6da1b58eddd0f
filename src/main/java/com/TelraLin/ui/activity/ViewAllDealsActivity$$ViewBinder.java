/*
 * Connects the deals screen's fields to its inflated views through ButterKnife. bind looks up each
 * required view id in the source, casts the view to the field's declared type and stores it on the
 * target. unbind clears the same seven fields. The target's layout must contain every listed id
 * before bind runs.
 */
package com.TelraLin.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.TelraLin.R;

public class ViewAllDealsActivity$$ViewBinder<T extends ViewAllDealsActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with an error naming the quoted field when an id is absent, so a
     * layout missing any of these ids stops binding at that line and leaves the later fields
     * unset.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'dealsListTitle'");
        target.dealsListTitle = finder.castView(view, R.id.toolbar_title, "field 'dealsListTitle'");
        view = finder.findRequiredView(source, R.id.iv_drawer_menu, "field 'mIvDrawerMenu'");
        target.mIvDrawerMenu = finder.castView(view, R.id.iv_drawer_menu, "field 'mIvDrawerMenu'");
        view = finder.findRequiredView(source, R.id.iv_back_btn, "field 'mIvBackBtn'");
        target.mIvBackBtn = finder.castView(view, R.id.iv_back_btn, "field 'mIvBackBtn'");
        view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyViewTv'");
        target.emptyViewTv = finder.castView(view, R.id.empty_view, "field 'emptyViewTv'");
        view = finder.findRequiredView(source, R.id.fl_drawer_back_action, "field 'mFlBackAction'");
        target.mFlBackAction = finder.castView(view, R.id.fl_drawer_back_action, "field 'mFlBackAction'");
        view = finder.findRequiredView(source, R.id.view_all_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.view_all_recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.progress_view, "field 'progressView'");
        target.progressView = finder.castView(view, R.id.progress_view, "field 'progressView'");
    }

    /**
     * Nulls each reference that bind set, so the target no longer points at views from the
     * torn-down layout.
     */
    @Override public void unbind(T target) {
        target.dealsListTitle = null;
        target.mIvDrawerMenu = null;
        target.mIvBackBtn = null;
        target.emptyViewTv = null;
        target.mFlBackAction = null;
        target.mRecyclerView = null;
        target.progressView = null;
    }
}
