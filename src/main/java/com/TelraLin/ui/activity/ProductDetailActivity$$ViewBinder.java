/*
 * Wires the product detail layout's views into ProductDetailActivity's annotated fields.
 * ButterKnife.bind(activity) is called in the activity's onCreate after setContentView; it finds
 * this binder by the target class name and calls bind, and unbind clears the same fields. Each
 * binding pairs one view id with one field, so renaming a layout id or a field has to be matched
 * on both sides.
 */
package com.TelraLin.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.TelraLin.R;
import com.TelraLin.ui.customviews.ViewPagerContainer;
import com.TelraLin.ui.customviews.fonts.EditTextYMRegular;
import com.TelraLin.ui.customviews.fonts.TextViewYMMedium;
import com.TelraLin.ui.customviews.fonts.TextViewYMRegular;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * The type parameter lets the same binder fill a subclass of the activity. It assigns the fields
 * directly, so they cannot be private and the activity must stay in this package.
 */
public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity> implements ViewBinder<T> {
    /**
     * Looks up each id in the source, here the activity's inflated window, and casts it to the
     * field's declared type. findRequiredView throws when the id is absent, and castView throws
     * when the view has another type. Both messages name the field from the description string,
     * for example field 'mProductTitle'. Views are bound in the order listed, so one missing view
     * stops the rest from being bound.
     */
    @Override
    public void bind(Finder finder, T target, Object source) {
        target.mProductTitle = finder.castView((View) finder.findRequiredView(source, R.id.productTitle, "field 'mProductTitle'"), R.id.productTitle, "field 'mProductTitle'");
        target.mProductOfferPrice = finder.castView((View) finder.findRequiredView(source, R.id.productOfferPrice, "field 'mProductOfferPrice'"), R.id.productOfferPrice, "field 'mProductOfferPrice'");
        target.mProductActualPrice = finder.castView((View) finder.findRequiredView(source, R.id.productActualPrice, "field 'mProductActualPrice'"), R.id.productActualPrice, "field 'mProductActualPrice'");
        // Field names and ids need not match here: mDiscountrate reads bundle_item_discount and
        // mrlMainLayout reads rl_support_layout, so trace a field through this binder rather than
        // by its name.
        target.mDiscountrate = finder.castView((View) finder.findRequiredView(source, R.id.bundle_item_discount, "field 'mDiscountrate'"), R.id.bundle_item_discount, "field 'mDiscountrate'");
        target.codIconView = finder.castView((View) finder.findRequiredView(source, R.id.codIcon, "field 'codIconView'"), R.id.codIcon, "field 'codIconView'");
        target.codTextVal = finder.castView((View) finder.findRequiredView(source, R.id.codText, "field 'codTextVal'"), R.id.codText, "field 'codTextVal'");
        target.mProductDescription = finder.castView((View) finder.findRequiredView(source, R.id.productDescription, "field 'mProductDescription'"), R.id.productDescription, "field 'mProductDescription'");
        target.sizeLayout = finder.castView((View) finder.findRequiredView(source, R.id.rlSize, "field 'sizeLayout'"), R.id.rlSize, "field 'sizeLayout'");
        target.sizeValLayout = finder.castView((View) finder.findRequiredView(source, R.id.llSize, "field 'sizeValLayout'"), R.id.llSize, "field 'sizeValLayout'");
        target.nddIcon = finder.castView((View) finder.findRequiredView(source, R.id.nddIcon, "field 'nddIcon'"), R.id.nddIcon, "field 'nddIcon'");
        target.nddText = finder.castView((View) finder.findRequiredView(source, R.id.nddText, "field 'nddText'"), R.id.nddText, "field 'nddText'");
        target.mProductKeyFeatures = finder.castView((View) finder.findRequiredView(source, R.id.productKeyFeatures, "field 'mProductKeyFeatures'"), R.id.productKeyFeatures, "field 'mProductKeyFeatures'");
        target.payNowPayLaterLl = finder.castView((View) finder.findRequiredView(source, R.id.payNowPayLaterLl, "field 'payNowPayLaterLl'"), R.id.payNowPayLaterLl, "field 'payNowPayLaterLl'");
        target.buyNow = finder.castView((View) finder.findRequiredView(source, R.id.buyNowTV, "field 'buyNow'"), R.id.buyNowTV, "field 'buyNow'");
        target.addToCart = finder.castView((View) finder.findRequiredView(source, R.id.addToCartTV, "field 'addToCart'"), R.id.addToCartTV, "field 'addToCart'");
        target.sellerNameTv = finder.castView((View) finder.findRequiredView(source, R.id.sellerName, "field 'sellerNameTv'"), R.id.sellerName, "field 'sellerNameTv'");
        target.llSellerLayout = finder.castView((View) finder.findRequiredView(source, R.id.llSellerName, "field 'llSellerLayout'"), R.id.llSellerName, "field 'llSellerLayout'");
        target.mrlMainLayout = finder.castView((View) finder.findRequiredView(source, R.id.rl_support_layout, "field 'mrlMainLayout'"), R.id.rl_support_layout, "field 'mrlMainLayout'");
        target.outOfStockButtonRl = finder.castView((View) finder.findRequiredView(source, R.id.outOfStockRl, "field 'outOfStockButtonRl'"), R.id.outOfStockRl, "field 'outOfStockButtonRl'");
        target.etPincode = finder.castView((View) finder.findRequiredView(source, R.id.pincodeText, "field 'etPincode'"), R.id.pincodeText, "field 'etPincode'");
        target.checkServiciability = finder.castView((View) finder.findRequiredView(source, R.id.checkPincode, "field 'checkServiciability'"), R.id.checkPincode, "field 'checkServiciability'");
        target.pbServiciableProgress = finder.castView((View) finder.findRequiredView(source, R.id.pbServiciableProgress, "field 'pbServiciableProgress'"), R.id.pbServiciableProgress, "field 'pbServiciableProgress'");
        target.tvInvalidPincode = finder.castView((View) finder.findRequiredView(source, R.id.tvInvalidPincode, "field 'tvInvalidPincode'"), R.id.tvInvalidPincode, "field 'tvInvalidPincode'");
        // The gallery container is cast to ViewPagerContainer and the review list to RecyclerView,
        // so the layout must declare those exact view classes at these ids.
        target.mViewContainer = finder.castView((View) finder.findRequiredView(source, R.id.ll_page_container, "field 'mViewContainer'"), R.id.ll_page_container, "field 'mViewContainer'");
        target.rlEnterPincode = finder.castView((View) finder.findRequiredView(source, R.id.rlEnterPincode, "field 'rlEnterPincode'"), R.id.rlEnterPincode, "field 'rlEnterPincode'");
        target.llReviewList = finder.castView((View) finder.findRequiredView(source, R.id.llReview, "field 'llReviewList'"), R.id.llReview, "field 'llReviewList'");
        target.rvProductReview = finder.castView((View) finder.findRequiredView(source, R.id.product_review_view, "field 'rvProductReview'"), R.id.product_review_view, "field 'rvProductReview'");
    }

    /**
     * Nulls every one of the 27 fields that bind set, so the activity no longer references its
     * views. Any use of those fields after this call throws NullPointerException.
     */
    @Override
    public void unbind(T target) {
        target.mProductTitle = null;
        target.mProductOfferPrice = null;
        target.mProductActualPrice = null;
        target.mDiscountrate = null;
        target.codIconView = null;
        target.codTextVal = null;
        target.mProductDescription = null;
        target.sizeLayout = null;
        target.sizeValLayout = null;
        target.nddIcon = null;
        target.nddText = null;
        target.mProductKeyFeatures = null;
        target.payNowPayLaterLl = null;
        target.buyNow = null;
        target.addToCart = null;
        target.sellerNameTv = null;
        target.llSellerLayout = null;
        target.mrlMainLayout = null;
        target.outOfStockButtonRl = null;
        target.etPincode = null;
        target.checkServiciability = null;
        target.pbServiciableProgress = null;
        target.tvInvalidPincode = null;
        target.mViewContainer = null;
        target.rlEnterPincode = null;
        target.llReviewList = null;
        target.rvProductReview = null;
    }
}
