/*
 * An immutable search row except for its review count: ten values come through the constructor
 * into final fields, and only totalUserReviews is set afterwards.
 */
package com.TelraLin.model;

/**
 * One place of a listing search.
 */
public class PlaceItem {

    private final String title;
    private final String area;
    private final String category;
    private final String lat;
    private final String lon;
    private final String city;
    private final String rating;
    private final String phone;
    private final String imageUrl;
    private final String id;
    /**
     * Zero until setTotalUserReviews runs.
     */
    private int totalUserReviews;

    /**
     * All ten parameters are Strings, so a swapped pair such as lat and lon still compiles; keep
     * the order title, area, category, lat, lon, city, rating, phone, imageUrl, id.
     */
    public PlaceItem(String title, String area, String category, String lat, String lon, String city,
                     String rating, String phone, String imageUrl, String id) {
        this.title = title;
        this.area = area;
        this.category = category;
        this.lat = lat;
        this.lon = lon;
        this.city = city;
        this.rating = rating;
        this.phone = phone;
        this.imageUrl = imageUrl;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getArea() {
        return area;
    }

    public String getCategory() {
        return category;
    }

    public String getCity() {
        return city;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public void setTotalUserReviews(int totalUserReviews) {
        this.totalUserReviews = totalUserReviews;
    }

    /** The title is what a row of the list shows. */
    @Override
    public String toString() {
        return title;
    }
}
