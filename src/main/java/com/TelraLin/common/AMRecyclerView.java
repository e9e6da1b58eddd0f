package com.TelraLin.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Every constructor stores the context it receives.
 */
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
     * Each call builds a new PicassoScrollListener for this view and passes the tag through
     * unchanged.
     */
    public void setPicassoOptimisation(String tag){
        this.a(new PicassoScrollListener(this, tag));
    }
}
