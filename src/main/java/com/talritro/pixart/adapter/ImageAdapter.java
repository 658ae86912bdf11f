/*
 * Shows a strip of drawable images with one selected entry, which is marked by an animated
 * indicator. The initial selection comes from an index saved in the "pixArt" preferences under the
 * caller's key. Taps report the position to a listener and move the selection, but the adapter
 * itself never writes the key back.
 */
package com.talritro.pixart.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    Context context;
    int[] images;
    String key;
    OnImageSelectedListener listener;
    /**
     * Holds one flag per image, parallel to images; at most one flag is true, and none is true if
     * the saved index falls outside the array.
     */
    ArrayList<Boolean> selected;
    SharedPreferences preferences;
    Animation animation;

    public ImageAdapter(Context context, int[] images, String key) {
        this.context = context;
        this.images = images;
        this.key = key;
        preferences = context.getSharedPreferences("pixArt", Context.MODE_PRIVATE);
        selected = new ArrayList<>();
        // the saved index under the key marks the initial selection
        for (int i = 0; i < images.length; i++) {
            // getInt defaults to 0, so with nothing saved the first image starts selected; the
            // value is read again on each pass of the loop.
            if (i == preferences.getInt(key, 0)) selected.add(true);
            else selected.add(false);
        }
        animation = AnimationUtils.loadAnimation(context, R.anim.scale);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.rec_common_sub_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, final int position) {
        // The last row hides its divider.
        if (position >= images.length - 1)
            holder.selector.setVisibility(View.GONE);
        else holder.selector.setVisibility(View.VISIBLE);
        if (selected.get(position)) {
            holder.indicator.setVisibility(View.VISIBLE);
            // One Animation instance is shared by every row, so each bind of a selected row
            // restarts the same scale animation.
            holder.indicator.startAnimation(animation);

        } else holder.indicator.setVisibility(View.GONE);
        Glide
                .with(context)
                .load(images[position])
                .into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap neither reports anything nor changes the selection.
                if (listener != null) {
                    listener.onItemClick(position);
                    for (int i = 0; i < images.length; i++)
                        selected.set(i, false);
                    selected.set(position, true);
                    // A full refresh lets the old row hide its indicator while the new row shows
                    // and animates its own.
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setOnImageSelectedListener(OnImageSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    public interface OnImageSelectedListener {
        void onItemClick(int position);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView, indicator;
        View selector;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imc_com_item);
            indicator = itemView.findViewById(R.id.img_ind);
            selector = itemView.findViewById(R.id.sub_selector);
        }
    }
}
