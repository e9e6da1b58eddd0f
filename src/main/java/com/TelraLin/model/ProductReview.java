/*
 * Holds one review's reviewer, comment, date text and rating. It parcels them as three strings
 * followed by a float, which lets a Product carry a list of reviews.
 */
package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductReview implements Parcelable {
	private String reviewer;
	private String comment;
	private String date;
	private float rating;
	public static final Parcelable.Creator CREATOR = new ProductReviewCreator();

	public ProductReview() {

	}

	/**
	 * Reads reviewer, comment and date before the float rating, the same order writeToParcel uses.
	 * Swapping two string writes would silently swap their values.
	 */
	ProductReview(Parcel in) {
		reviewer = in.readString();
		comment = in.readString();
		date = in.readString();
		rating = in.readFloat();
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(reviewer);
		dest.writeString(comment);
		dest.writeString(date);
		dest.writeFloat(rating);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
