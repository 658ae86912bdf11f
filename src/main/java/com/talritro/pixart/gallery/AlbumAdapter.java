/*
 * Binds a list of Album objects to rows that show the bucket name and a cover loaded by Glide, and
 * paints the selected row in the accent colour. The constructor keeps the caller's list itself, so
 * selection changes made here are visible in the caller's Album objects. A tap clears every
 * album's flag, sets the tapped one, redraws all rows and then passes that album's bucket id to
 * the listener, if one is set.
 */
package com.talritro.pixart.gallery;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;

import java.util.ArrayList;

/**
 * Album rows with cover and name. A tap selects that album alone and reports its bucket id.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    Context context;
    ArrayList<Album> albums;
    OnAlbumClickListener listener;

    public AlbumAdapter(Context context, ArrayList<Album> albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.nameView.setText(album.getBucketName());
        Glide.with(context).load(album.getCoverPath()).into(holder.coverView);
        // Colour 0 is fully transparent, so an unselected row drops any accent left on a recycled
        // view.
        holder.itemView.setBackgroundColor(album.isSelected()
                ? ContextCompat.getColor(context, R.color.colorAccent) : 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the position bound earlier may be
                // stale after list changes; NO_POSITION means the row is being removed, so the tap
                // is dropped.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;
                for (Album a : albums)
                    a.setSelected(false);
                albums.get(pos).setSelected(true);
                // A full refresh is needed because the previously selected row, wherever it is,
                // must also lose its highlight.
                notifyDataSetChanged();
                if (listener != null)
                    listener.onAlbumClick(albums.get(pos).getBucketId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public interface OnAlbumClickListener {
        void onAlbumClick(String bucketId);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_albumCover);
            nameView = itemView.findViewById(R.id.tv_albumName);
        }
    }
}
