package com.TelraLin.adapter;

/**
 * Told which page of an image pager was tapped.
 */
public interface ImageClickListener {

    void onImageClick(int position);
}
