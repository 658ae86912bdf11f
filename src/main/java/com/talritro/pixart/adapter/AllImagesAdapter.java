/*
 * Binds a list of image paths to rows, each loaded by Glide into the row's ImageView, and passes
 * taps on an image to an optional listener as the row's position. The adapter keeps the caller's
 * list reference, so the row count follows that list, and changes to it show once the adapter is
 * notified.
 */
package com.talritro.pixart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;

import java.util.ArrayList;

public class AllImagesAdapter extends RecyclerView.Adapter<AllImagesAdapter.AllImagesViewHolder> {

    Context context;
    ArrayList<String> paths;
    OnAllImageClickListener listener;

    public AllImagesAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public AllImagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.all_images_items, parent, false);
        return new AllImagesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AllImagesViewHolder holder, final int position) {
        Glide
                .with(context)
                .load(paths.get(position))
                .into(holder.imageView);
        // The position is fixed at bind time, but the listener is read at tap time, so a listener
        // set after binding still receives clicks.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    public void setOnAllImageClickListener(OnAllImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    /**
     * The index passed here points into the same paths list given to the constructor.
     */
    public interface OnAllImageClickListener {
        void onItemClick(int position);
    }

    public class AllImagesViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public AllImagesViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_allImg);
        }
    }
}
