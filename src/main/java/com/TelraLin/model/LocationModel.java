/*
 * An immutable value: pincode, city and state are fixed by the constructor in final fields,
 * unchecked, so a null is kept as given.
 */
package com.TelraLin.model;

/**
 * A place a pincode belongs to.
 */
public class LocationModel {

    private final String pincode;
    private final String city;
    private final String state;

    public LocationModel(String pincode, String city, String state) {
        this.pincode = pincode;
        this.city = city;
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }
}
