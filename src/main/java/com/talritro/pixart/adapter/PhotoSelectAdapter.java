/*
 * Works in two modes, chosen by whether paths is null: without paths it shows drawable resources
 * with a selection indicator, and with paths it shows picked photos loaded by Glide, each with a
 * delete button. Each holder handles its own clicks. With a listener set, a tap is reported and
 * becomes the single selected entry in the caller's selected list; without one, a tap removes that
 * path and updates the gallery's count label.
 */
package com.talritro.pixart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;
import com.talritro.pixart.ui.GalleryActivity;

import java.util.ArrayList;

public class PhotoSelectAdapter extends RecyclerView.Adapter<PhotoSelectAdapter.PhotoViewHolder> {

    private Context context;
    private int resources[];
    private ArrayList<String> paths;
    private OnPhotoClickListener listener = null;
    ArrayList<Boolean> selected;
    Animation animation;

    public PhotoSelectAdapter(Context context, ArrayList<String> paths, int resources[],
                              ArrayList<Boolean> selected) {
        this.context = context;
        this.paths = paths;
        this.resources = resources;
        // The selected list is the caller's own object, so selection changes made here are visible
        // to the caller; it needs an entry for every position that can be bound or tapped.
        this.selected = selected;
        animation = AnimationUtils.loadAnimation(context, R.anim.scale);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder holder = new PhotoViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_photo_select, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // In resource mode the delete button is hidden and the selected flag decides whether the
        // indicator shows.
        if (paths == null) {
            if (position >= resources.length - 1)
                holder.selector.setVisibility(View.GONE);
            else holder.selector.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.imageView.setImageResource(resources[position]);
            if (selected.get(position)) {
                holder.indicator.setVisibility(View.VISIBLE);
                holder.indicator.startAnimation(animation);
            } else holder.indicator.setVisibility(View.GONE);
        } else {
            // In path mode the delete button is shown and no indicator is drawn, whatever selected
            // holds.
            if (position >= paths.size() - 1)
                holder.selector.setVisibility(View.GONE);
            else holder.selector.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.indicator.setVisibility(View.GONE);
            Glide.with(context)
                    .load(paths.get(position))
                    .into(holder.imageView);
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (paths == null)
            return resources.length;
        else
            return paths.size();
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(View view, int position);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView, deleteButton, indicator;
        View selector;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.aciv_images);
            selector = itemView.findViewById(R.id.sub_selector);
            deleteButton = itemView.findViewById(R.id.aciv_delete);
            indicator = itemView.findViewById(R.id.img_ind);
            deleteButton.setOnClickListener(this);
            // Row taps are wired only if a listener is already set when the holder is built, so
            // setOnPhotoClickListener has to be called before the list creates its rows.
            if (listener != null) itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // without a listener a click removes the picked path
            if (listener == null) {
                // This branch edits the caller's paths list in place, and the label then shows the
                // new count with DONE on a second line, for example "3\nDONE" after one of four
                // paths is removed.
                paths.remove(getAdapterPosition());
                notifyDataSetChanged();
                GalleryActivity.selectedCountView.setText(paths.size() + "\nDONE");
            } else {
                listener.onPhotoClick(v, getAdapterPosition());
                for (int i = 0; i < selected.size(); i++)
                    selected.set(i, false);
                selected.set(getAdapterPosition(), true);
                notifyDataSetChanged();
            }

        }
    }
}
