package com.TelraLin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.TelraLin.model.PlaceItem;

import java.util.ArrayList;

/**
 * Rows of a place listing search, each showing the place's title.
 */
public class PlaceItemAdapter extends ArrayAdapter<PlaceItem> {

    public PlaceItemAdapter(Context context, int resource, ArrayList<PlaceItem> items) {
        super(context, resource, items);
    }
}
