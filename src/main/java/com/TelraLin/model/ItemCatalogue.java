package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemCatalogue implements Parcelable {

    public final static Creator CREATOR = new ItemCatalogueCreator();

    private String itemCode;
    private String itemName;

    /**
     * Reads the two strings in the order writeToParcel writes them: code first, then name.
     */
    ItemCatalogue (Parcel in){
        itemCode = in.readString();
        itemName = in.readString();
    }

    public ItemCatalogue(String itemCode,String itemName){
        this.itemCode = itemCode;
        this.itemName = itemName;
    }

    public String getItemCode() {
        return itemCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemCode);
        dest.writeString(itemName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
