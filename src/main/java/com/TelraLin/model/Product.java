/*
 * Holds one product's display, pricing, delivery, seller, stock and category details and passes
 * them between components as a Parcelable. Prices and discount are kept as strings, not numbers.
 * writeToParcel and the Parcel constructor must visit the fields in exactly the same order and
 * with the same widths: strings, ints, booleans packed as single bytes, and the catalogue and
 * review lists with their own creators. Adding a field means inserting its write and its read at
 * the same position in both methods, or every later value is misread.
 */
package com.TelraLin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Product implements Parcelable {
	/**
	 * Android finds this field by name when a Product is read back from a Parcel or Bundle.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new ProductCreator();
	private String title;
	private String mrp;
	private String specialPrice;
	private String offerPrice;
	private String description;
	private boolean cod;
	/**
	 * COD starts available. The no-arg constructor keeps this default; a parcel overwrites
	 * it.
	 */
	private boolean codAvailable = true;
	private String imageUrl;
	private int subscriptionId;
	private int sellerId;
	private boolean hasSizes;
	private String productDescription;
	private ArrayList<SizeOption> variants;
	private String nddCity;
	private String keyFeatures;
	private String sellerName;
	private String shippingInfo;

	private String size;
	private String discount;
	private boolean nddAvailable;
	private boolean inStock;

	private int storeType;

	private int stock;
	private String categoryL1;
	private String categoryL2;
	private String categoryL3;

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this product.
	 */
	public ArrayList<ProductReview> getReviews() {
		return reviews;
	}

	public void setReviews(ArrayList<ProductReview> reviews) {
		this.reviews = reviews;
	}

	private ArrayList<ItemCatalogue> itemCatalogues;
	private ArrayList<ProductReview> reviews;

	public boolean isInStock() {
		return inStock;
	}

	public void setInStock(boolean inStock) {
		this.inStock = inStock;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	public String getNddCity() {
		return nddCity;
	}

	public void setNddCity(String nddCity) {
		this.nddCity = nddCity;
	}

	public String getKeyFeatures() {
		return keyFeatures;
	}

	public void setKeyFeatures(String keyFeatures) {
		this.keyFeatures = keyFeatures;
	}

	public boolean isNddAvailable() {
		return nddAvailable;
	}

	public void setNddAvailable(boolean nddAvailable) {
		this.nddAvailable = nddAvailable;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public ArrayList<ItemCatalogue> getItemCatalogues() {
		return itemCatalogues;
	}

	public void setItemCatalogues(ArrayList<ItemCatalogue> itemCatalogues) {
		this.itemCatalogues = itemCatalogues;
	}

	public Product() {
	}

	/**
	 * Reads in the order writeToParcel writes. One mismatch shifts every later value, for example
	 * reading an int where a string was written.
	 */
	protected Product(Parcel in) {
		title = in.readString();
		mrp = in.readString();
		specialPrice = in.readString();
		offerPrice = in.readString();
		description = in.readString();
		// Each boolean arrives as one byte: 1 gives true, 0 gives false, and any other nonzero
		// byte also counts as true.
		cod = in.readByte() != 0;
		codAvailable = in.readByte() != 0;
		imageUrl = in.readString();
		hasSizes = in.readByte() != 0;
		productDescription = in.readString();
		discount = in.readString();
		size = in.readString();
		nddAvailable = in.readByte() != 0;
		keyFeatures = in.readString();
		nddCity = in.readString();
		shippingInfo = in.readString();
		subscriptionId = in.readInt();
		this.storeType = in.readInt();
		this.inStock = in.readByte() != 0;
		this.sellerName = in.readString();
		this.sellerId = in.readInt();
		// Rebuilds the catalogue list with ItemCatalogue.CREATOR. A list written as null comes
		// back null, and an empty list comes back as an empty ArrayList.
		itemCatalogues = in.createTypedArrayList(ItemCatalogue.CREATOR);
		stock = in.readInt();
		categoryL1 = in.readString();
		categoryL2 = in.readString();
		categoryL3 = in.readString();
		// The review list is the last value in the parcel, matching the final write in
		// writeToParcel.
		reviews = in.createTypedArrayList(ProductReview.CREATOR);
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public ArrayList<SizeOption> getVariants() {
		return variants;
	}

	public void setVariants(ArrayList<SizeOption> variants) {
		this.variants = variants;
	}

	public boolean hasSizes() {
		return hasSizes;
	}

	public void setHasSizes(boolean hasSizes) {
		this.hasSizes = hasSizes;
	}

	public String getOfferPrice() {
		return offerPrice;
	}

	public void setOfferPrice(String offerPrice) {
		this.offerPrice = offerPrice;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMrp() {
		return mrp;
	}

	public void setMrp(String mrp) {
		this.mrp = mrp;
	}

	public String getSpecialPrice() {
		return specialPrice;
	}

	public void setSpecialPrice(String specialPrice) {
		this.specialPrice = specialPrice;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isCod() {
		return cod;
	}

	public void setCod(boolean cod) {
		this.cod = cod;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(int subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public int getSellerId() {
		return sellerId;
	}

	public void setSellerId(int sellerId) {
		this.sellerId = sellerId;
	}

	public boolean isCodAvailable() {
		return codAvailable;
	}

	public void setCodAvailable(boolean codAvailable) {
		this.codAvailable = codAvailable;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public String getCategoryL1() {
		return categoryL1;
	}

	public void setCategoryL1(String categoryL1) {
		this.categoryL1 = categoryL1;
	}

	public String getCategoryL2() {
		return categoryL2;
	}

	public void setCategoryL2(String categoryL2) {
		this.categoryL2 = categoryL2;
	}

	public String getCategoryL3() {
		return categoryL3;
	}

	public void setCategoryL3(String categoryL3) {
		this.categoryL3 = categoryL3;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(mrp);
		dest.writeString(specialPrice);
		dest.writeString(offerPrice);
		dest.writeString(description);
		// Encodes each boolean as a single byte, 1 or 0, which the Parcel constructor turns back
		// with != 0.
		dest.writeByte((byte) (cod ? 1 : 0));
		dest.writeByte((byte) (codAvailable ? 1 : 0));
		dest.writeString(imageUrl);
		dest.writeByte((byte) (hasSizes ? 1 : 0));
		dest.writeString(productDescription);
		dest.writeString(discount);
		dest.writeString(size);
		dest.writeByte((byte) (nddAvailable ? 1 : 0));
		dest.writeString(keyFeatures);
		dest.writeString(nddCity);
		dest.writeString(shippingInfo);
		// subscriptionId, storeType and sellerId are 4-byte ints placed between the strings, and
		// their read positions depend on this exact order.
		dest.writeInt(subscriptionId);
		dest.writeInt(storeType);
		dest.writeByte((byte) (inStock ? 1 : 0));
		dest.writeString(sellerName);
		dest.writeInt(sellerId);
		// writeTypedList writes the element count and then each entry through its own
		// writeToParcel. The reader must use the matching CREATOR.
		dest.writeTypedList(itemCatalogues);
		dest.writeInt(stock);
		dest.writeString(categoryL1);
		dest.writeString(categoryL2);
		dest.writeString(categoryL3);
		dest.writeTypedList(reviews);
	}
}
