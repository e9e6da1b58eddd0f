/*
 * Parcelable.Creator for Product: createFromParcel passes the Parcel to Product's Parcel
 * constructor, and newArray returns a typed array.
 */
package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Product from a Parcel.
 */
class ProductCreator implements Parcelable.Creator<Product> {

    @Override
    public Product createFromParcel(Parcel in) {
        return new Product(in);
    }

    @Override
    public Product[] newArray(int size) {
        return new Product[size];
    }
}
