/*
 * A mutable bean for one suggestion, read through getters and written through setters with no
 * checks, so every value stays null until something sets it.
 */
package com.TelraLin.model;

/**
 * One suggested place to review, from the search service's suggestions.
 */
public class PlaceSuggestion {

    private String area;
    private String city;
    private String label;
    private String category;
    /**
     * The id is a string kept as given; a null or empty id is not rejected here.
     */
    private String id;
    private String imageUrl;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
