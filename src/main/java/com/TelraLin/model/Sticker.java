/*
 * Mutable holder for one sticker, filled through setters with no checks. The rating is kept as
 * text, so matching a sticker to a chosen star count means comparing strings or parsing them.
 */
package com.TelraLin.model;

import android.graphics.Bitmap;

/**
 * A review sticker: a ready-made review text for a star rating, shown by its thumbnail.
 */
public class Sticker {

    private String id;
    /**
     * The thumb is held as a string, apart from the in-memory bitmap field set below.
     */
    private String thumb;
    private String rating;
    private String text;
    private String stickerSet;
    private Bitmap bitmap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStickerSet(String stickerSet) {
        this.stickerSet = stickerSet;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
