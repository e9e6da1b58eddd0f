/*
 * Holds one deal record as public fields filled by the public constructor and read through
 * getters, and lets Android pass it between components as a Parcel. writeToParcel and the private
 * Parcel constructor form a pair: one writes and the other reads category_id as an int and then
 * nine strings, in one fixed order, so the two must change together. Neither constructor sets
 * mobile or validityTo, and neither is written to the Parcel, so an instance rebuilt from a Parcel
 * has them null.
 */
package com.TelraLin;

import android.os.Parcel;
import android.os.Parcelable;

public  class UserDetails implements Parcelable {

    public String dealimage;
    public String headerimage;

    public int category_id;
    public String name;
    public String company;
    public String address;
    public String mobile;
    public String validityFrom;
    public String discount;
    public String detailurl;
    public String landingurl;
    public String validityTo;
    /**
     * Arguments come in a different order than the fields are declared: the two image strings come
     * last, after landingurl.
     */
    public UserDetails(int category_id,String name,String company,String address,String validityFrom,String discount, String detailurl,String landingurl,String headerimage,String dealimage)
    {
        this.category_id = category_id;
        this.name = name;
        this.company = company;
        this.address = address;
        this.validityFrom = validityFrom;
        this.discount = discount;
        this.detailurl = detailurl;
        this.landingurl = landingurl;
        this.headerimage = headerimage;
        this.dealimage = dealimage;
    }

    public String getDealimage(){
        return dealimage;
    }
    public String getHeaderimage(){
        return headerimage;
    }

    public int getCategoryId () {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress(){
        return address;
    }

    public String getValidityFrom() {
        return validityFrom;
    }

    public String getDiscount() {
        return discount;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public String getLandingurl() {
        return landingurl;
    }


    /**
     * Android calls createFromParcel to rebuild an instance on the receiving side and newArray to
     * size arrays of this type.
     */
    public static final Parcelable.Creator<UserDetails> CREATOR = new Parcelable.Creator<UserDetails>() {

        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }


        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };


    /**
     * Reads must follow writeToParcel's order exactly; reading one string early would shift every
     * later field, e.g. name would receive company's value.
     */
    private UserDetails(Parcel in) {

        category_id = in.readInt();
        name = in.readString();
        company = in.readString();
        address = in.readString();
        validityFrom = in.readString();
        discount = in.readString();
        detailurl = in.readString();
        landingurl = in.readString();
        headerimage = in.readString();
        dealimage = in.readString();


    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(category_id);
        out.writeString(name);
        out.writeString(company);
        out.writeString(address);
        out.writeString(validityFrom);
        out.writeString(discount);
        out.writeString(detailurl);
        out.writeString(landingurl);
        out.writeString(headerimage);
        out.writeString(dealimage);
    }
}
