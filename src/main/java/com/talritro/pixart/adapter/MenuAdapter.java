/*
 * Renders MenuItem rows with a title, an icon and a dividing stripe, and forwards taps on a row's
 * container to a listener as the row's position. Each row reads its MenuItem from the caller's
 * list at bind time, so edits to that list appear only after the adapter is notified.
 */
package com.talritro.pixart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talritro.pixart.R;
import com.talritro.pixart.model.MenuItem;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    Context context;
    ArrayList<MenuItem> items;
    OnMenuItemClickListener listener;

    public MenuAdapter(Context context, ArrayList<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        return new MenuViewHolder(view);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, final int position) {
        // Items at positions 0 to 2 must carry a usable icon resource id, and every later item
        // must return something Glide can load from getImage.
        holder.titleView.setText(items.get(position).getTitle());
        // the first three entries use bundled icons, the rest are loaded
        if (position <= 2)
            holder.iconView.setImageResource(items.get(position).getIconResId());
        else
            Glide
                    .with(context)
                    .load(items.get(position).getImage())
                    .into(holder.iconView);
        // Only the final row hides its stripe; an empty list binds no rows, so this check never
        // runs with zero items.
        if (position == items.size() - 1)
            holder.stripe.setVisibility(View.GONE);
        else
            holder.stripe.setVisibility(View.VISIBLE);
        // The whole container is the tap target, not just the icon, and a null listener makes taps
        // do nothing.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnMenuItemClickListener {
        /**
         * The position passed here indexes the items list given to the constructor.
         */
        void onItemClick(int position);
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        LinearLayout container;
        View stripe;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_menu);
            container = itemView.findViewById(R.id.ll_item_menu);
            iconView = itemView.findViewById(R.id.img_item_menu);
            stripe = itemView.findViewById(R.id.view_stripe);
        }
    }
}
