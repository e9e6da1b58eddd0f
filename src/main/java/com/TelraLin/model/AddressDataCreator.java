/*
 * Parcelable.Creator for AddressData: createFromParcel passes the Parcel to AddressData's Parcel
 * constructor, and newArray returns a typed array.
 */
package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a AddressData from a Parcel.
 */
class AddressDataCreator implements Parcelable.Creator<AddressData> {

    @Override
    public AddressData createFromParcel(Parcel in) {
        return new AddressData(in);
    }

    @Override
    public AddressData[] newArray(int size) {
        return new AddressData[size];
    }
}
