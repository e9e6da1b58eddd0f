/*
 * Represents one cart row and passes it between components as a Parcelable. A row is loaded from a
 * cursor positioned on it. The constructor reads each column by name and hands _id to the
 * BaseEntity constructor. The Parcel constructor and writeToParcel carry the row fields in one
 * fixed order. Stock, COD availability and serviceability stay as the ints read from their columns
 * rather than booleans, and CREATOR rebuilds instances from a Parcel.
 */
package com.TelraLin.provider;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class CartModel extends BaseEntity implements Parcelable {

	/**
	 * Pass this as the query projection so that every column the cursor constructor looks up is
	 * present. If one is missing, getColumnIndexOrThrow throws IllegalArgumentException. Order
	 * here does not matter, because columns are found by name.
	 */
	public static final String[] PROJECTION_COLUMNS = { "_id", "product_subscription_id",
			"product_title", "product_image_url", "product_quantity",
			"product_price", "ndd_city", "store_type",
			"is_in_stock", "seller_id", "is_cod_available",
			"is_serviceable", "serviceable_error_reason", "analytics_source",
			"l1_category", "l2_category", "l3_category"};

	private long productSubscriptionId;
	private String productTitle;
	private String productImageUrl;
	private int productQuantity;
	private double productPrice;
	private String nddCity;
	private int storeType;
	/**
	 * inStock, codAvailable and serviceable hold the raw ints from the is_in_stock,
	 * is_cod_available and is_serviceable columns.
	 */
	private int inStock;
	private int sellerId;
	private int codAvailable;
	private int serviceable;
	private String serviceableErrorReason;
	private String analyticsSource;
	/**
	 * No column in PROJECTION_COLUMNS maps to productType, so a cursor-built instance keeps the
	 * default 0. Only the Parcel constructor assigns it.
	 */
	private int productType;
	private String l1Category;
	private String l2Category;
	private String l3Category;

	public CartModel() {

	}

	/**
	 * The cursor must already point at a row, for example after moveToNext returns true. Reading a
	 * cursor still before its first row throws CursorIndexOutOfBoundsException.
	 */
	public CartModel(Cursor cursor) {
		super(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		productSubscriptionId = cursor.getLong(cursor.getColumnIndexOrThrow("product_subscription_id"));
		productTitle = cursor.getString(cursor.getColumnIndexOrThrow("product_title"));
		productImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("product_image_url"));
		productQuantity = cursor.getInt(cursor.getColumnIndexOrThrow("product_quantity"));
		productPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("product_price"));
		nddCity = cursor.getString(cursor.getColumnIndexOrThrow("ndd_city"));
		storeType = cursor.getInt(cursor.getColumnIndexOrThrow("store_type"));
		inStock = cursor.getInt(cursor.getColumnIndexOrThrow("is_in_stock"));
		sellerId = cursor.getInt(cursor.getColumnIndexOrThrow("seller_id"));
		codAvailable = cursor.getInt(cursor.getColumnIndexOrThrow("is_cod_available"));
		serviceable = cursor.getInt(cursor.getColumnIndexOrThrow("is_serviceable"));
		serviceableErrorReason = cursor.getString(cursor.getColumnIndexOrThrow("serviceable_error_reason"));
		analyticsSource = cursor.getString(cursor.getColumnIndexOrThrow("analytics_source"));
		l1Category = cursor.getString(cursor.getColumnIndexOrThrow("l1_category"));
		l2Category = cursor.getString(cursor.getColumnIndexOrThrow("l2_category"));
		l3Category = cursor.getString(cursor.getColumnIndexOrThrow("l3_category"));
	}

	/**
	 * The layout starts with the long subscription id and must follow writeToParcel's order
	 * exactly. This constructor is private, so Parcel-built instances come only through CREATOR.
	 */
	private CartModel(Parcel parcel) {
		productSubscriptionId = parcel.readLong();
		productTitle = parcel.readString();
		productImageUrl = parcel.readString();
		productQuantity = parcel.readInt();
		productPrice = parcel.readDouble();
		nddCity = parcel.readString();
		storeType = parcel.readInt();
		inStock = parcel.readInt();
		sellerId = parcel.readInt();
		codAvailable = parcel.readInt();
		serviceable = parcel.readInt();
		serviceableErrorReason = parcel.readString();
		analyticsSource = parcel.readString();
		productType = parcel.readInt();
		l1Category = parcel.readString();
		l2Category = parcel.readString();
		l3Category = parcel.readString();
	}

	public long getProductSubscriptionId() {
		return productSubscriptionId;
	}

	public void setProductSubscriptionId(long productSubscriptionId) {
		this.productSubscriptionId = productSubscriptionId;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public void setProductTitle(String productTitle) {
		this.productTitle = productTitle;
	}

	public String getProductImageUrl() {
		return productImageUrl;
	}

	public void setProductImageUrl(String productImageUrl) {
		this.productImageUrl = productImageUrl;
	}

	public int getProductQuantity() {
		return productQuantity;
	}

	public void setProductQuantity(int productQuantity) {
		this.productQuantity = productQuantity;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public String getNddCity() {
		return nddCity;
	}

	public void setNddCity(String nddCity) {
		this.nddCity = nddCity;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public int getInStock() {
		return inStock;
	}

	public void setInStock(int inStock) {
		this.inStock = inStock;
	}

	public int getSellerId() {
		return sellerId;
	}

	public void setSellerId(int sellerId) {
		this.sellerId = sellerId;
	}

	public int getServiceable() {
		return serviceable;
	}

	public void setServiceable(int serviceable) {
		this.serviceable = serviceable;
	}

	public String getServiceableErrorReason() {
		return serviceableErrorReason;
	}

	public void setServiceableErrorReason(String serviceableErrorReason) {
		this.serviceableErrorReason = serviceableErrorReason;
	}

	public String getAnalyticsSource() {
		return analyticsSource;
	}

	public void setAnalyticsSource(String analyticsSource) {
		this.analyticsSource = analyticsSource;
	}

	public String getL1Category() {
		return l1Category;
	}

	public String getL2Category() {
		return l2Category;
	}

	public String getL3Category() {
		return l3Category;
	}

	@Override
	public String toString() {
		// Builds debug text from the inherited id and the row fields.
		return getClass().getSimpleName() + "[" + "id=" + id + ", productSubscriptionId=" + productSubscriptionId
				+ ", productTitle=" + productTitle + ", productImageUrl=" + productImageUrl + ", productQuantity=" + productQuantity
				+ ", productPrice=" + productPrice + ", nddCity=" + nddCity + ", storeType=" + storeType + ", isInStock=" + inStock
				+ ", sellerId=" + sellerId + ", icCodAvailable" + codAvailable + ", isSevicable=" + serviceable
				+ ", servicableErrorReason=" + serviceableErrorReason + ", analyticsSource=" + analyticsSource
				+ "l1Category=" + l1Category + "l2Category=" + l2Category + "l3Category=" + l3Category + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each write's width must match its read: a long, two strings, an int, a double, and so
		// on. Writing productPrice as a float, for instance, would misalign every value after it.
		dest.writeLong(productSubscriptionId);
		dest.writeString(productTitle);
		dest.writeString(productImageUrl);
		dest.writeInt(productQuantity);
		dest.writeDouble(productPrice);
		dest.writeString(nddCity);
		dest.writeInt(storeType);
		dest.writeInt(inStock);
		dest.writeInt(sellerId);
		dest.writeInt(codAvailable);
		dest.writeInt(serviceable);
		dest.writeString(serviceableErrorReason);
		dest.writeString(analyticsSource);
		// productType sits between analyticsSource and the categories, so its read in the Parcel
		// constructor must stay at the same position.
		dest.writeInt(productType);
		dest.writeString(l1Category);
		dest.writeString(l2Category);
		dest.writeString(l3Category);
	}

	/**
	 * Android locates this field by name to rebuild CartModel objects. newArray supplies typed
	 * arrays of them.
	 */
	public static final Parcelable.Creator<CartModel> CREATOR = new Parcelable.Creator<CartModel>() {

		@Override
		public CartModel createFromParcel(Parcel source) {
			return new CartModel(source);
		}

		@Override
		public CartModel[] newArray(int size) {
			return new CartModel[size];
		}

	};

	public int getCodAvailable() {
		return codAvailable;
	}

	public void setCodAvailable(int codAvailable) {
		this.codAvailable = codAvailable;
	}

}
