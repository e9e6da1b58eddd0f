/*
 * A mutable holder filled field by field through setters and read through getters, with no checks,
 * so each value stays null until its setter runs and is stored exactly as passed. Location, rating
 * and coordinates are strings, the company and contact details are separate fields, and three
 * ItemCatalogue lists are kept apart by the getter a screen calls.
 */
package com.TelraLin.model;

import java.util.ArrayList;

/**
 * One place (outlet) as the place detail reply gives it. Its name is the company's name, its
 * phone and email the contact's, its description the company's.
 */
public class PlaceDetail {

    private String address;
    private String area;
    private String businessType;
    private String city;
    private String country;
    private String pinCode;
    private String state;
    /**
     * Kept as a string; a caller that wants a number must parse it and handle null or text that is
     * not numeric.
     */
    private String userRating;
    /**
     * Both coordinates are strings as set; parse them before building a map position, and expect
     * null when they were never set.
     */
    private String latitude;
    private String longitude;
    private String imageUrl;
    private String companyName;
    private String companyDescription;
    private String contactName;
    private String contactMobile;
    private String contactEmail;
    /**
     * Each of the three lists is stored as the very instance its setter received and returned by
     * reference, so adding to a returned list changes this place. A list that was never set reads
     * as null, not as empty.
     */
    private ArrayList<ItemCatalogue> catalogueItems;
    private ArrayList<ItemCatalogue> menuItems;
    private ArrayList<ItemCatalogue> youTubeItems;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Stored as a string, so any leading zeros in a pin code are kept.
     */
    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyDescription(String companyDescription) {
        this.companyDescription = companyDescription;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getName() {
        return companyName;
    }

    public String getPhone() {
        return contactMobile;
    }

    public String getEmail() {
        return contactEmail;
    }

    public String getDescription() {
        return companyDescription;
    }

    public ArrayList<ItemCatalogue> getCatalogueItems() {
        return catalogueItems;
    }

    public void setCatalogueItems(ArrayList<ItemCatalogue> catalogueItems) {
        this.catalogueItems = catalogueItems;
    }

    public ArrayList<ItemCatalogue> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(ArrayList<ItemCatalogue> menuItems) {
        this.menuItems = menuItems;
    }

    public ArrayList<ItemCatalogue> getYouTubeItems() {
        return youTubeItems;
    }

    public void setYouTubeItems(ArrayList<ItemCatalogue> youTubeItems) {
        this.youTubeItems = youTubeItems;
    }
}
