/*
 * Offers a palette of colour swatches built from fixed base colours and alpha levels, and tracks
 * which one is selected. On a tap it reports the swatch's #AARRGGBB string to a listener and
 * stores its index through PrefsStore. The selected list runs parallel to hexCodes and keeps one
 * true entry, which onBindViewHolder uses to draw that swatch larger.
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
import com.talritro.pixart.utils.PrefsStore;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    Context context;
    ArrayList<String> hexCodes;
    OnColorSelectedListener listener;
    PrefsStore prefs;
    Typeface typeface;
    ArrayList<Boolean> selected;
    private String[] colorCodes = new String[]{"FFFFFF", "F44336", "E91E63",
            "9C27B0", "673AB7", "3F51B5", "2196F3", "00BCD4", "009688", "4CAF50", "8BC34A", "CDDC39",
            "FFEB38", "FFC107", "FF9800", "795548", "000000"};
    /**
     * Four alpha levels for each of the 17 base colours give 68 entries, ordered colour by colour:
     * index 5 is colour 1 with alpha 1, "#CDF44336".
     */
    private String[] alphaCodes = new String[]{"FF", "CD", "B4", "9B"};

    public ColorAdapter(Context context) {
        this.context = context;
        prefs = new PrefsStore(context);
        hexCodes = new ArrayList<>();
        selected = new ArrayList<>();
        // each base colour in every alpha level, as #AARRGGBB
        for (int i = 0; i < colorCodes.length; i++) {
            for (int j = 0; j < alphaCodes.length; j++) {
                hexCodes.add("#" + alphaCodes[j] + colorCodes[i]);
                // Only the first entry, opaque white "#FFFFFFFF", starts selected; the stored
                // colour index is not read here.
                if (i == 0 && j == 0) selected.add(true);
                else selected.add(false);
            }
        }
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/pixart.ttf");
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_color_recycle, parent, false);
        ColorViewHolder holder = new ColorViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {
        // Every swatch is the same character drawn in the bundled font and tinted with its entry's
        // colour.
        holder.textView.setText("4");
        holder.textView.setTypeface(typeface);
        holder.textView.setTextColor(Color.parseColor(hexCodes.get(position)));
        // Only the last swatch hides its separator.
        if (position >= hexCodes.size() - 1) holder.separator.setVisibility(View.GONE);
        else holder.separator.setVisibility(View.VISIBLE);
        if (selected.get(position)) holder.textView.setTextSize(30.0f);
        else holder.textView.setTextSize(20.0f);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap changes nothing, neither the selection nor the stored
                // index.
                if (listener != null) {
                    listener.onColorSelected(hexCodes.get(position));
                    for (int i = 0; i < selected.size(); i++)
                        selected.set(i, false);
                    selected.set(position, true);
                    // Rebinding the whole range lets the old swatch shrink back to size 20 and the
                    // new one grow to 30.
                    notifyItemRangeChanged(0, selected.size());
                    // The position is what gets persisted, not the hex string.
                    prefs.setColour(position);
                }
            }
        });
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return hexCodes.size();
    }

    public interface OnColorSelectedListener {
        void onColorSelected(String hexCode);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View separator;

        public ColorViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_col);
            separator = itemView.findViewById(R.id.tv_seperator);
        }
    }
}
