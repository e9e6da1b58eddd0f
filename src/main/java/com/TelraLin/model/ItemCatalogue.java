/*
 * Pairs a url with an item name and parcels both as two strings in a fixed order. Product parcels
 * a list of these.
 */
package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemCatalogue implements Parcelable {

    /**
     * Product rebuilds its itemCatalogues list through this creator.
     */
    public final static Creator CREATOR = new ItemCatalogueCreator();

    private String url;
    private String itemName;

    /**
     * Reads the two strings in the order writeToParcel writes them: url first, then name.
     */
    ItemCatalogue (Parcel in){
        url = in.readString();
        itemName = in.readString();
    }

    public ItemCatalogue(String url,String itemName){
        this.url = url;
        this.itemName = itemName;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(itemName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
