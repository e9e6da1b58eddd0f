/*
 * Connects each view field of DealDetailActivity to its layout view. bind looks every id up in the
 * source through the Finder, casts the view to the field's declared type and stores it, and unbind
 * clears the same fields. The two methods work as a pair over one field set, so a field added to
 * bind needs a matching null assignment in unbind.
 */
package com.TelraLin.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.TelraLin.R;

public class DealDetailActivity$$ViewBinder<T extends DealDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup here is required. If an id is absent from the source, findRequiredView fails
     * with an error built from the quoted field description, and any fields assigned earlier in
     * this method stay set.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.dealDetailImage, "field 'dealImage'");
        target.dealImage = finder.castView(view, R.id.dealDetailImage, "field 'dealImage'");
        view = finder.findRequiredView(source, R.id.dealTitle, "field 'dealTitle'");
        target.dealTitle = finder.castView(view, R.id.dealTitle, "field 'dealTitle'");
        view = finder.findRequiredView(source, R.id.dealActualPrice, "field 'dealActualPrice'");
        target.dealActualPrice = finder.castView(view, R.id.dealActualPrice, "field 'dealActualPrice'");
        view = finder.findRequiredView(source, R.id.dealOfferPrice, "field 'dealOfferPrice'");
        target.dealOfferPrice = finder.castView(view, R.id.dealOfferPrice, "field 'dealOfferPrice'");
        view = finder.findRequiredView(source, R.id.dealMerchantName, "field 'merchantName'");
        target.merchantName = finder.castView(view, R.id.dealMerchantName, "field 'merchantName'");
        view = finder.findRequiredView(source, R.id.merchantMobile, "field 'merchantMobile'");
        target.merchantMobile = finder.castView(view, R.id.merchantMobile, "field 'merchantMobile'");
        view = finder.findRequiredView(source, R.id.merchantLandMark, "field 'merchantLandMark'");
        target.merchantLandMark = finder.castView(view, R.id.merchantLandMark, "field 'merchantLandMark'");
        view = finder.findRequiredView(source, R.id.dealDescription, "field 'dealDescription'");
        target.dealDescription = finder.castView(view, R.id.dealDescription, "field 'dealDescription'");
        view = finder.findRequiredView(source, R.id.getDeal, "field 'getDeal'");
        target.getDeal = finder.castView(view, R.id.getDeal, "field 'getDeal'");
        view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
        target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
        view = finder.findRequiredView(source, R.id.merchantEmail, "field 'merchantEmail'");
        target.merchantEmail = finder.castView(view, R.id.merchantEmail, "field 'merchantEmail'");
        // The field name need not match the id, because the id decides which view is bound. The
        // same holds for tvGetDeal, dealFeature and dealFinePrint below.
        view = finder.findRequiredView(source, R.id.rl_support_layout, "field 'mRlMainlayout'");
        target.mRlMainlayout = finder.castView(view, R.id.rl_support_layout, "field 'mRlMainlayout'");
        view = finder.findRequiredView(source, R.id.tvGetDeal, "field 'mGetDealText'");
        target.mGetDealText = finder.castView(view, R.id.tvGetDeal, "field 'mGetDealText'");
        view = finder.findRequiredView(source, R.id.dealFeature, "field 'mDealFeaturesTv'");
        target.mDealFeaturesTv = finder.castView(view, R.id.dealFeature, "field 'mDealFeaturesTv'");
        view = finder.findRequiredView(source, R.id.dealFinePrint, "field 'mDealFinePrintTv'");
        target.mDealFinePrintTv = finder.castView(view, R.id.dealFinePrint, "field 'mDealFinePrintTv'");
    }

    /**
     * Nulls exactly the fields that bind assigned, so the activity no longer holds those views.
     * After this, any activity code that reads them gets null.
     */
    @Override public void unbind(T target) {
        target.dealImage = null;
        target.dealTitle = null;
        target.dealActualPrice = null;
        target.dealOfferPrice = null;
        target.merchantName = null;
        target.merchantMobile = null;
        target.merchantLandMark = null;
        target.dealDescription = null;
        target.getDeal = null;
        target.radioGroup = null;
        target.merchantEmail = null;
        target.mRlMainlayout = null;
        target.mGetDealText = null;
        target.mDealFeaturesTv = null;
        target.mDealFinePrintTv = null;
    }
}
