package com.TelraLin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TelraLin.R;
import com.TelraLin.ui.activity.PostAdActivity;

/**
 * The ten image slots of an ad. A filled slot shows its image and a remove button, an empty one a
 * plus. The ad screen is told when an image is added, removed, and when the remaining images move
 * to the front.
 */
public class PostImageGridAdapter extends BaseAdapter {

    private static final int SLOTS = 10;

    private final Context context;
    /** Which slots hold an image. */
    public boolean[] checked = new boolean[SLOTS];
    private Bitmap[] bitmaps = new Bitmap[SLOTS];
    private int lastIndex = -1;

    public PostImageGridAdapter(Context context) {
        this.context = context;
    }

    public Bitmap getBitmap(int position) {
        return bitmaps[position];
    }

    /** Puts the image in the first empty slot and shows it; with no slot left, nothing is added. */
    public void addBitmap(Bitmap bitmap) {
        lastIndex = -1;
        for (int i = 0; i < SLOTS; i++) {
            if (!checked[i]) {
                checked[i] = true;
                bitmaps[i] = bitmap;
                lastIndex = i;
                break;
            }
        }
        notifyDataSetChanged();
        ((PostAdActivity) context).onImageCaptured(lastIndex, bitmap);
    }

    /** The slot the last image went to, -1 when none was added. */
    public int getLastIndex() {
        return lastIndex;
    }

    public void setImages(boolean[] selected, Bitmap[] bitmapArray) {
        checked = selected;
        bitmaps = bitmapArray;
        lastIndex = -1;
        for (int i = 0; i < SLOTS; i++) {
            if (checked[i]) {
                lastIndex = i;
            }
        }
        notifyDataSetChanged();
    }

    private void remove(int position) {
        checked[position] = false;
        bitmaps[position] = null;
        boolean anyLeft = false;
        for (boolean slot : checked) {
            anyLeft |= slot;
        }
        PostAdActivity screen = (PostAdActivity) context;
        screen.onImageRemoved(checked, position);
        if (anyLeft) {
            screen.onImagesSelected(checked, bitmaps);
            screen.onImageCaptured(0, bitmaps[0]);
        } else {
            lastIndex = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return SLOTS;
    }

    @Override
    public Object getItem(int position) {
        return bitmaps[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.layout_post_image_item, parent, false);
        ImageView image = (ImageView) cell.findViewById(R.id.ivPostImage);
        View add = cell.findViewById(R.id.tvAddImage);
        View removeButton = cell.findViewById(R.id.ivRemoveImage);
        if (checked[position]) {
            image.setImageBitmap(bitmaps[position]);
            image.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(position);
                }
            });
        } else {
            image.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.GONE);
        }
        return cell;
    }
}
