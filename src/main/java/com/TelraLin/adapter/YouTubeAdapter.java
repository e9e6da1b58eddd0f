/*
 * Binds a list of catalogue items to rows, each showing one item's URL as text and opening that
 * URL when tapped. onCreateViewHolder inflates row_youtube_link, and VideoHolder finds the text
 * view once per row. That leaves onBindViewHolder to set only the text and a click listener for
 * each position. The list is kept by reference, so the row count follows whatever the caller puts
 * in it.
 */
package com.TelraLin.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TelraLin.R;
import com.TelraLin.model.ItemCatalogue;

import java.util.ArrayList;

/**
 * A row of video links; each item's code is the YouTube URL, which a tap opens.
 */
public class YouTubeAdapter extends RecyclerView.Adapter<YouTubeAdapter.VideoHolder> {

    private final Context context;
    private final ArrayList<ItemCatalogue> items;

    public YouTubeAdapter(Context context, ArrayList<ItemCatalogue> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.row_youtube_link, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, int position) {
        // The URL is captured as a final local, so each listener opens the item bound at that
        // moment; rebinding a recycled row replaces the listener.
        final String url = items.get(position).getUrl();
        holder.link.setText(url);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the parsed URL leaves it to the system to pick the app that
                // handles the link.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final TextView link;

        VideoHolder(View itemView) {
            super(itemView);
            // The view is looked up once per holder, so binds reuse it.
            link = (TextView) itemView.findViewById(R.id.tv_youtube_link);
        }
    }
}
