/*
 * Previews a set of asset fonts, one row per path, by drawing "ABC" in white in each font, and
 * tells a listener which row was tapped. The reported position indexes the fontPaths array given
 * to the constructor.
 */
package com.talritro.pixart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talritro.pixart.R;

public class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontListViewHolder> {

    String fontPaths[];
    Context context;
    OnFontSelectedListener listener;

    public FontListAdapter(Context context, String fontPaths[]) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public FontListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.select_fonts_to_add_text, parent, false);
        FontListViewHolder holder = new FontListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FontListViewHolder holder, final int position) {
        // A Typeface is built from the asset on every bind, with no cache, so a row scrolled back
        // into view loads its font again; a path missing from assets makes createFromAsset throw.
        holder.textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
        holder.textView.setText("ABC");
        // The colour is set on each bind, so a recycled row never keeps a different tint.
        holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (listener != null) listener.onItemClick(position);
            }
        });
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return fontPaths.length;
    }

    public interface OnFontSelectedListener {
        void onItemClick(int position);
    }

    public class FontListViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public FontListViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txtFont);
        }
    }
}
