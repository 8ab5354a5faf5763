/*
 * Lists menu titles as rows, drawing the entry at index current in bold and all entries in
 * capitals when uppercase is true. Each bind also sets a tap listener that reports the row's
 * position to the optional callback and plays a slide-in-from-left animation on the row. View
 * types and ids both equal the position, so each position gets its own holder.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.MenuListHolder> {
    private IOnclick iOnclick;
    private List<String> list;
    private Context context;
    /**
     * Index of the highlighted entry, compared with each bound position; an index outside the list
     * bolds nothing.
     */
    private Integer current;
    private Boolean uppercase;

    public MenuListAdapter(Context context, List<String> list, Integer current, IOnclick iOnclick, Boolean uppercase) {
        this.context = context;
        this.list = list;
        this.current = current;
        this.iOnclick = iOnclick;
        this.uppercase = uppercase;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public MenuListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_menu_list, parent, false);
        MenuListHolder tvh = new MenuListHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(MenuListHolder holder, int position) {
        String title = list.get(position);
        holder.textMenuTitle.setText(title);
        // The typeface is reset before the bold check, so a holder bound again never keeps bold
        // from an earlier bind.
        holder.textMenuTitle.setTypeface(Typeface.DEFAULT);
        // With current = 2, only the third row, at position 2, is drawn bold.
        if (position == current) {
            holder.textMenuTitle.setTypeface(Typeface.DEFAULT_BOLD);
        }
        holder.textMenuTitle.setAllCaps(uppercase);
        // The lambda captures position at bind time, so a tap reports the index the row had when
        // it was last bound.
        holder.itemView.setOnClickListener((v -> {
            if (iOnclick != null) {
                iOnclick.onClick(position);
            }
        }));
        // The animation runs on every bind, so a row slides in again each time it is rebound, for
        // example when it scrolls back into view.
        Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        holder.itemView.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MenuListHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textMenuTitle)
        TextView textMenuTitle;

        public MenuListHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
