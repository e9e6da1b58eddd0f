/*
 * Parcelable creator for ProductReview: createFromParcel passes the parcel to ProductReview's
 * parcel constructor, and newArray returns an array of the asked size whose slots are all null.
 */
package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ProductReview from a Parcel.
 */
class ProductReviewCreator implements Parcelable.Creator<ProductReview> {

    @Override
    public ProductReview createFromParcel(Parcel in) {
        return new ProductReview(in);
    }

    @Override
    public ProductReview[] newArray(int size) {
        return new ProductReview[size];
    }
}
