/*
 * A mutable bean for one offer, filled by setters and read by getters; every value stays null
 * until set and is stored unchanged.
 */
package com.TelraLin.model;

/**
 * One offer of a deal. Prices are strings as the deals service sends them; "0" means free.
 */
public class DealOffer {

    private String offerId;
    private String name;
    /**
     * None of the three prices is parsed here, so a caller that compares or adds them must parse
     * each one and handle null or non-numeric text.
     */
    private String actualPrice;
    private String offerPrice;
    private String payablePrice;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public String getPayablePrice() {
        return payablePrice;
    }

    public void setPayablePrice(String payablePrice) {
        this.payablePrice = payablePrice;
    }
}
