/*
 * Shows a fixed array of drawable resource ids as emoji images loaded through Glide, and reports a
 * tapped row's position to an optional listener. No selection is tracked, and the reported
 * position indexes the same array that was passed in.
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

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

    Context context;
    /**
     * These are resource ids passed to Glide as ints, so Glide resolves them as local resources
     * rather than as paths.
     */
    int[] emojis;
    OnEmojiClickListener listener;

    public EmojiAdapter(Context context, int[] emojis) {
        this.context = context;
        this.emojis = emojis;
    }

    @Override
    public EmojiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.rec_common_imogi, parent, false);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EmojiViewHolder holder, final int position) {
        Glide
                .with(context)
                .load(emojis[position])
                .into(holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the tap do nothing; the position is the one captured when
                // the row was bound.
                if (listener != null) listener.onItemClick(position);
            }
        });
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The array length cannot change, so the row count stays fixed after construction.
        return emojis.length;
    }

    public interface OnEmojiClickListener {
        void onItemClick(int position);
    }

    public class EmojiViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imc_com_item_im);
        }
    }
}
