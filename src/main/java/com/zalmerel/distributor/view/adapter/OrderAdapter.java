/*
 * Shows a fixed list of orders as rows, each with the order number, a line of location parts and a
 * call button. RecyclerView inflates a row in onCreateViewHolder, and onBindViewHolder then fills
 * it from the order at that position. The bind step also attaches both tap handlers to that order.
 * The adapter keeps the caller's list reference and calls no notify method itself, so changes to
 * that list appear only when the caller tells the adapter.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat list of orders, as found by the map's search. A tap on the row reports the order to
 * onSelect and the call button reports it to onCall.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

    /**
     * The caller's list is stored as given, not copied. Every bind and count reads it directly.
     */
    private List<EOrder> list;
    private Context context;

    /**
     * Either callback may be null; the matching tap then does nothing.
     */
    private IOnclick onCall;
    private IOnclick onSelect;

    public OrderAdapter(Context context, List<EOrder> list, IOnclick onCall, IOnclick onSelect) {
        this.context = context;
        this.list = list;

        this.onCall = onCall;
        this.onSelect = onSelect;
    }

    /**
     * Ids equal positions, so an id names a slot in the list rather than a particular order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order, parent, false);
        OrderHolder tvh = new OrderHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(OrderHolder holder, int position) {
        // The row's order is captured by the two lambdas below. A recycled holder gets fresh
        // listeners on every bind, so a tap always reports the order the row currently shows.
        final EOrder eOrder = list.get(position);

        // The transaction id must be non-null here, since toString is called on it before it is
        // formatted into the order_number string.
        holder.textOrderId.setText(context.getString(R.string.order_number, eOrder.getTransationID().toString()));
        holder.textOrderAddress.setText(textFormat(eOrder));

        holder.itemView.setOnClickListener(v -> {
            if (onSelect != null)
                onSelect.onClick(eOrder);
        });

        holder.btnCall.setOnClickListener(v -> {
            if (onCall != null)
                onCall.onClick(eOrder);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Province, municipality and address of the order, each only when present, joined by " · ".
     */
    private String textFormat(EOrder eOrder) {
        // Parts are added in this fixed order and empty or null ones are skipped. For example,
        // province "Centro", an empty municipality and address "Calle 1" give "Centro · Calle 1".
        // All three empty give "".
        ArrayList<String> token = new ArrayList<>();
        if (!TextUtils.isEmpty(eOrder.getProvinceName()))
            token.add(eOrder.getProvinceName());
        if (!TextUtils.isEmpty(eOrder.getMunicipalityName()))
            token.add(eOrder.getMunicipalityName());
        if (!TextUtils.isEmpty(eOrder.getAddress()))
            token.add(eOrder.getAddress());
        return TextUtils.join(" · ", token);
    }

    /**
     * ButterKnife.bind fills the three fields from the inflated adapter_order row. It throws if
     * any of the ids is absent there.
     */
    public static class OrderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textOrderId)
        TextView textOrderId;

        @BindView(R.id.textOrderAddress)
        TextView textOrderAddress;

        @BindView(R.id.btnCall)
        RelativeLayout btnCall;

        public OrderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
