/*
 * A RecyclerView that can link Picasso requests for one tag to its scroll state.
 * setPicassoOptimisation adds a listener that pauses those requests while the list is being
 * dragged or settling, and resumes them when the list goes idle.
 */
package com.TelraLin.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

public class AMRecyclerView extends RecyclerView {

    Context context;

    public AMRecyclerView(Context context) {
        super(context);
        setContext(context);
    }

    public AMRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public AMRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    private void setContext(Context context){
        this.context = context;
    }

    /**
     * Each call adds another listener, so calling it twice with different tags makes both tags
     * follow the scroll state.
     */
    public void setPicassoOptimisation(String tag){
        this.addOnScrollListener(new PicassoScrollListener(this, tag));
    }

    /**
     * Pauses Picasso's requests with the tag while the list scrolls and resumes them when it rests.
     */
    static class PicassoScrollListener extends RecyclerView.OnScrollListener {

        private final RecyclerView recyclerView;
        private final String tag;

        PicassoScrollListener(RecyclerView recyclerView, String tag) {
            this.recyclerView = recyclerView;
            this.tag = tag;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            Picasso picasso = Picasso.with(recyclerView.getContext());
            // Both dragging and settling count as moving, and both pause the tag.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                picasso.resumeTag(tag);
            } else {
                picasso.pauseTag(tag);
            }
        }
    }
}
