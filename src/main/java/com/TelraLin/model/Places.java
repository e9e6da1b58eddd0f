package com.TelraLin.model;

import java.io.Serializable;

/**
 * The place handed from the place list to the review screen. The list sets its title, area and
 * category, which the review screen reads as the name, the address and the company line.
 */
public class Places implements Serializable {

    private String imageUrl;
    private String title;
    private String category;
    private String city;
    private String area;
    private String id;
    private String userCount;
    private String totalStars;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The place's name: its title. */
    public String getName() {
        return title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /** The place's address: its area. */
    public String getAddress() {
        return area;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The line under the name: the place's category. */
    public String getCompany() {
        return category;
    }

    public String getUserCount() {
        return userCount;
    }

    public String getTotalStars() {
        return totalStars;
    }
}
