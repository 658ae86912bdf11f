/*
 * Lists entries that each show a title in the bundled font and a plain subtitle, and reports taps
 * by position to a listener. A parallel selected list starts with only entry 0 true. A tap on
 * entry 0 or 4 makes that entry the only true one and rebinds every row.
 */
package com.talritro.pixart.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talritro.pixart.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    Context context;
    String[] titles, subtitles;
    OnFontItemClickListener listener;
    Typeface typeface;
    /**
     * Holds one flag per title, filled in the constructor, so its size always equals
     * titles.length.
     */
    ArrayList<Boolean> selected = new ArrayList<>();

    public FontAdapter(Context context, String[] titles, String[] subTitles) {
        this.context = context;
        this.titles = titles;
        this.subtitles = subTitles;

        for (int i = 0; i < titles.length; i++) {
            if (i == 0) selected.add(true);
            else selected.add(false);
        }
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/pixart.ttf");
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.rec_common_main_item, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        holder.titleView.setTypeface(typeface);
        holder.titleView.setText(titles[position]);
        // Subtitles are read at the same position, so subtitles must be at least as long as
        // titles.
        holder.subtitleView.setText(subtitles[position]);
        // Only the final row hides its separator.
        if (position >= titles.length - 1) holder.separator.setVisibility(View.GONE);
        else holder.separator.setVisibility(View.VISIBLE);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until a listener is set.
                if (listener != null) {
                    // The listener hears about every tap, including taps that leave the flags
                    // unchanged, and it hears before the flags change.
                    listener.onItemClick(position);
                    // only the entries at 0 and 4 move the selection
                    if (position == 0 || position ==4) {
                        // Clearing all flags before setting the tapped one leaves exactly one true
                        // entry; a tap on position 4 can only happen when there are at least five
                        // titles.
                        for (int i = 0; i < titles.length; i++)
                            selected.set(i, false);
                        selected.set(position, true);
                        notifyItemRangeChanged(0, titles.length);
                    }
                }
            }
        });
    }

    public void setOnFontItemClickListener(OnFontItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public interface OnFontItemClickListener {
        void onItemClick(int position);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, subtitleView;
        LinearLayout container;
        View separator;

        public FontViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.imc_com_item);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_com_item);
            container = (LinearLayout) itemView.findViewById(R.id.ll_comm_rec);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
