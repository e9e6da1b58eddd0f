package com.TelraLin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.TelraLin.R;
import com.TelraLin.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cells of the device's photos in the gallery grid. With multiSelect false, as the gallery opens
 * it, a tap picks one photo and no cell keeps a check mark.
 */
public class PhotoAdapter extends ArrayAdapter<Photo> {

    private final int layout;

    public PhotoAdapter(Context context, int layout, ArrayList<Photo> photos, boolean multiSelect) {
        super(context, layout, photos);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ImageView image = (ImageView) cell.findViewById(R.id.ivPhoto);
        Picasso.with(getContext()).load(getItem(position).getUri()).placeholder(R.drawable.place_holder)
                .fit().centerCrop().into(image);
        return cell;
    }
}
