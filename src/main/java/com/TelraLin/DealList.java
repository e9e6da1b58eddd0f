/*
 * Holds one deal's fifteen text fields and carries them between screens as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The parser fills the public fields
 * directly, and the getters expose most of them.
 */
package com.TelraLin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One deal of the older deals list; parcelled in the "deal_list" extra.
 */
public class DealList implements Parcelable {

	public String name;
	public String company;
	public String address;
	public String validityTo;
	public String dealimage;
	public String detailurl;
	public String discount;
	public String headerimage;
	public String landingurl;
	public String mobile;
	public String dealId;
	public String dealType;
	public String partnerUrl;
	public String category;
	public String description;

	/**
	 * An empty deal for the parser to fill field by field.
	 */
	public DealList() {
	}

	/**
	 * Reads the strings in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field in one method but not the other shifts every later value into the wrong
	 * field.
	 */
	private DealList(Parcel in) {
		name = in.readString();
		company = in.readString();
		address = in.readString();
		validityTo = in.readString();
		dealimage = in.readString();
		detailurl = in.readString();
		discount = in.readString();
		headerimage = in.readString();
		landingurl = in.readString();
		mobile = in.readString();
		dealId = in.readString();
		dealType = in.readString();
		partnerUrl = in.readString();
		category = in.readString();
		description = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(company);
		out.writeString(address);
		out.writeString(validityTo);
		out.writeString(dealimage);
		out.writeString(detailurl);
		out.writeString(discount);
		out.writeString(headerimage);
		out.writeString(landingurl);
		out.writeString(mobile);
		out.writeString(dealId);
		out.writeString(dealType);
		out.writeString(partnerUrl);
		out.writeString(category);
		out.writeString(description);
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android's Parcelable contract requires this static field; the framework uses it to rebuild
	 * deals from an intent extra.
	 */
	public static final Parcelable.Creator<DealList> CREATOR = new Parcelable.Creator<DealList>() {
		public DealList createFromParcel(Parcel in) {
			return new DealList(in);
		}

		public DealList[] newArray(int size) {
			return new DealList[size];
		}
	};

	public String getName() {
		return name;
	}

	public String getDetailUrl() {
		return detailurl;
	}

	public String getDealType() {
		return dealType;
	}

	public String getPartnerUrl() {
		return partnerUrl;
	}

	public String getCompany() {
		return company;
	}

	public String getMobile() {
		return mobile;
	}

	public String getDealId() {
		return dealId;
	}

	public String getCategory() {
		return category;
	}

	public String getDealimage() {
		return dealimage;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getValidityTo() {
		return validityTo;
	}
}
