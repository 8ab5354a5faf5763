/*
 * Lists dispatch groups, each row showing the group's date and its number of dispatches. Tapping a
 * row's item layout toggles a nested list: expanding installs a new DispatchOrdersAdapter over the
 * group's items and turns the arrow up, and collapsing removes the adapter and turns the arrow
 * down. The expanded state lives in that layout view's tag, 0 for collapsed and 1 for expanded.
 * The two click callbacks are handed from the adapter to each holder when the holder is created.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.domain.DDispatchGroup;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.List;

public class DispatchAdapter extends RecyclerView.Adapter<DispatchAdapter.DispatchHolder> {

    private List<DDispatchGroup> list;

    private Context context;

    public IDatabaseController controller;

    public IOnclick iOnClickConsolidateReport, detailOnClickListener;

    private Long distributorId;

    private Integer filter;

    public DispatchAdapter(Context context, List<DDispatchGroup> list, IOnclick iOnClickConsolidateReport, IOnclick detailOnClickListener, IDatabaseController controller, Long distributorId, Integer filter) {
        this.context = context;
        this.list = list;

        this.iOnClickConsolidateReport = iOnClickConsolidateReport;
        this.detailOnClickListener = detailOnClickListener;

        this.controller = controller;

        this.distributorId = distributorId;

        this.filter = filter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so holders are not shared between positions.
        return position;
    }

    @Override
    public DispatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_dispatch, parent, false);
        // The callbacks are captured by the holder's click listener and passed on to each nested
        // adapter it creates.
        DispatchHolder tvh = new DispatchHolder(itemView, iOnClickConsolidateReport, detailOnClickListener);

        return tvh;
    }

    @Override
    public void onBindViewHolder(DispatchHolder holder, int position) {
        DDispatchGroup dp = list.get(position);

        holder.bind(dp);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class DispatchHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textDispatch)
        TextView textDispatch;

        @BindView(R.id.textTotalOrders)
        TextView textTotalOrders;


        @BindView(R.id.recyclerViewDispatchItems)
        RecyclerView recyclerViewDispatchItems;

        @BindView(R.id.layoutItemView)
        LinearLayout layoutItemView;

        @BindView(R.id.imageViewIndicator)
        ImageView imageViewIndicator;

        /**
         * Set by bind and read on each tap, so bind must have run before the row is tapped.
         */
        DDispatchGroup dispatchGroup = null;

        public DispatchHolder(View itemView, IOnclick optionClickListener, IOnclick detailOnClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            recyclerViewDispatchItems.setHasFixedSize(true);
            recyclerViewDispatchItems.setLayoutManager(new LinearLayoutManager(itemView.getContext()));

            layoutItemView.setOnClickListener(view -> {

                // The tag must already be set and parse as an integer before the first tap; 0
                // means collapsed and any other number is treated as expanded.
                if (Integer.valueOf(view.getTag().toString()) == 0) {
                    view.setTag(1);

                    imageViewIndicator.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);

                    // A fresh adapter is built on each expansion from the group held at tap time,
                    // together with that group's date.
                    DispatchOrdersAdapter adapter = new DispatchOrdersAdapter(itemView.getContext(), dispatchGroup.items, optionClickListener, detailOnClickListener, dispatchGroup.date);

                    recyclerViewDispatchItems.setAdapter(adapter);

                } else {
                    view.setTag(0);

                    imageViewIndicator.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);

                    // Removing the adapter empties the nested list instead of hiding it.
                    recyclerViewDispatchItems.setAdapter(null);
                }

            });

        }

        /**
         * Leaves the tag, arrow and nested adapter untouched, so an expanded holder stays expanded
         * and keeps showing its earlier adapter when rebound.
         */
        public void bind(final DDispatchGroup param) {

            this.dispatchGroup = param;

            // A group with three items shows "Despachos: 3".
            textTotalOrders.setText("Despachos: " + param.items.size());

            textDispatch.setText(DateFormat.format("dd/MM/yyyy", param.date));

        }
    }
}
