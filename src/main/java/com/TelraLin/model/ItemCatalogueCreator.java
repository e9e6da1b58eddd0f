/*
 * Parcelable.Creator for ItemCatalogue: createFromParcel passes the Parcel to ItemCatalogue's
 * Parcel constructor, and newArray returns a typed array.
 */
package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ItemCatalogue from a Parcel.
 */
class ItemCatalogueCreator implements Parcelable.Creator<ItemCatalogue> {

    @Override
    public ItemCatalogue createFromParcel(Parcel in) {
        return new ItemCatalogue(in);
    }

    @Override
    public ItemCatalogue[] newArray(int size) {
        return new ItemCatalogue[size];
    }
}
