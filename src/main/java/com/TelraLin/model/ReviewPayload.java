/*
 * Mutable holder for one review's fields, filled one setter at a time with no checks, so every
 * field stays null until a caller sets it. The setters keep the references they are given, so the
 * media list and the user details map are shared with the caller and are not copied.
 */
package com.TelraLin.model;

import java.util.List;
import java.util.Map;

/**
 * A review before it is turned into the JSON body that is posted.
 */
public class ReviewPayload {

    private String deviceId;
    private String id;
    private String description;
    private String objectId;
    private String objectType;
    /**
     * The rating is kept as text, so nothing here limits it to a star range or checks that it is
     * numeric.
     */
    private String rating;
    private String postedDate;
    /**
     * Holds the same ReviewImage objects that ReviewImagesRequest uploads one at a time, each with
     * its own path, bitmap and MediaId.
     */
    private List<ReviewImage> mediaList;
    /**
     * The sticker and its id are set independently, and nothing here keeps the two fields in step.
     */
    private String reviewSticker;
    private String reviewType;
    private String title;
    private String reviewStickerId;
    /**
     * The map is stored as given, so later edits to it by the caller show up in this payload too.
     */
    private Map<String, String> userDetails;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

    public List<ReviewImage> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<ReviewImage> mediaList) {
        this.mediaList = mediaList;
    }

    public String getReviewSticker() {
        return reviewSticker;
    }

    public void setReviewSticker(String reviewSticker) {
        this.reviewSticker = reviewSticker;
    }

    public String getReviewType() {
        return reviewType;
    }

    public void setReviewType(String reviewType) {
        this.reviewType = reviewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReviewStickerId() {
        return reviewStickerId;
    }

    public void setReviewStickerId(String reviewStickerId) {
        this.reviewStickerId = reviewStickerId;
    }

    public Map<String, String> getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(Map<String, String> userDetails) {
        this.userDetails = userDetails;
    }
}
