/*
 * A mutable bean filled through setters and read through getters, with no checks. Each text field
 * stays null until set, coupon stays false, and every value is stored exactly as passed. Merchant
 * contact details sit beside the deal's own text, and its offers are held as one list of
 * DealOffer.
 */
package com.TelraLin.model;

import java.util.ArrayList;

/**
 * A deal of a merchant with its offers. Features, fine print and description may hold HTML.
 */
public class Deal {

    private String dealId;
    /**
     * Defaults to false when it is never set.
     */
    private boolean coupon;
    private String imageUrl;
    private String title;
    private String merchantName;
    /**
     * Mobile and email are plain strings with no format check.
     */
    private String merchantMobile;
    private String merchantEmail;
    private String landmark;
    /**
     * features, finePrint and description are stored as raw text; rendering the markup is left to
     * whichever screen shows them.
     */
    private String features;
    private String finePrint;
    private String description;
    /**
     * Null until setOffers runs; the list passed in is the same one getOffers returns, so adding
     * to it changes the deal.
     */
    private ArrayList<DealOffer> offers;

    public String getDealId() {
        return dealId;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public boolean isCoupon() {
        return coupon;
    }

    public void setCoupon(boolean coupon) {
        this.coupon = coupon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantMobile() {
        return merchantMobile;
    }

    public void setMerchantMobile(String merchantMobile) {
        this.merchantMobile = merchantMobile;
    }

    public String getMerchantEmail() {
        return merchantEmail;
    }

    public void setMerchantEmail(String merchantEmail) {
        this.merchantEmail = merchantEmail;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }

    public String getFinePrint() {
        return finePrint;
    }

    public void setFinePrint(String finePrint) {
        this.finePrint = finePrint;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<DealOffer> getOffers() {
        return offers;
    }

    public void setOffers(ArrayList<DealOffer> offers) {
        this.offers = offers;
    }
}
