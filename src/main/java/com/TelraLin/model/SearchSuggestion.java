/*
 * Mutable holder for one suggestion entry. All ten fields are Strings that start null and are set
 * through their setters with no validation, so a reader must allow any of them to be missing.
 */
package com.TelraLin.model;

/**
 * One suggestion of the server's 408 reply, before the search box stores it.
 */
public class SearchSuggestion {

    private String id;
    private String label;
    /**
     * The display label is a separate field from the label, and the getter below returns this
     * field, never the label.
     */
    private String displayLabel;
    private String type;
    private String city;
    private String area;
    /**
     * Latitude and longitude stay as text, so a reader that needs numbers must parse them and must
     * handle null or non-numeric values.
     */
    private String latitude;
    private String longitude;
    /**
     * The address is a single free-form string and is not split into city and area, which have
     * their own fields.
     */
    private String address;
    private String offerId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The text the suggestion stands for, kept as the row's search query. */
    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }
}
