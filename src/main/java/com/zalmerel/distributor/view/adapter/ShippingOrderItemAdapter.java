/*
 * Shows a flat list of orders as one-line rows and keeps a multi-selection of their transaction
 * IDs in a list the caller supplies. Binding formats each order and colors its row by whether the
 * ID is selected. A long press toggles the ID, and a tap reports the group position together with
 * the ID. selectedAll and unSelectedAll rewrite that same list and redraw every row.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.List;

public class ShippingOrderItemAdapter extends RecyclerView.Adapter<ShippingOrderItemAdapter.ShippingOrderItemHolder> {
    private List<EOrder> list;
    private Context context;
    private IOnclick detailOnClickListener;
    /**
     * The caller owns this list of selected transaction IDs and the adapter keeps the reference,
     * so every change made here is seen by whoever passed it in.
     */
    private List<Long> selected;
    /**
     * Passed unchanged as the first element of the pair sent on a tap, so the listener can tell
     * which group the row belongs to.
     */
    private Integer positionGroup;

    public static class ShippingOrderItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textOrderInfo)
        TextView textOrderInfo;
        @BindView(R.id.txtOrderNote)
        TextView txtOrderNote;
        public ShippingOrderItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public ShippingOrderItemAdapter(Context context, List<EOrder> list, IOnclick detailOnClickListener, List<Long> selected, Integer positionGroup) {
        this.context = context;
        this.list = list;
        this.detailOnClickListener = detailOnClickListener;
        this.selected = selected;
        this.positionGroup = positionGroup;
    }

    public void selectedAll() {
        // Clearing first keeps IDs from being added twice when some are already selected.
        selected.clear();
        for (int i = 0; i < list.size(); i++) {
            selected.add(list.get(i).getTransationID());
        }

        notifyDataSetChanged();
    }

    public void unSelectedAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    public List<Long> getSelected() {
        return selected;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a pooled holder is only rebound at the position
        // it was created for.
        return position;
    }

    @Override
    public ShippingOrderItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item_shipping_order, parent, false);
        ShippingOrderItemHolder tvh = new ShippingOrderItemHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(ShippingOrderItemHolder holder, int position) {
        final EOrder eOrder = list.get(position);

        holder.textOrderInfo.setText(textFormat(eOrder));
        holder.itemView.setTag(eOrder.getTransationID());

        // Reset to GONE first because a holder may still show the note from an earlier bind.
        // getNote must not return null, since isEmpty is called on it directly.
        holder.txtOrderNote.setVisibility(View.GONE);
        if(!eOrder.getNote().isEmpty())
            holder.txtOrderNote.setVisibility(View.VISIBLE);

        if (indexOf(eOrder.getTransationID()) != -1) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorPrimaryInverse));
            holder.textOrderInfo.setTextColor(Color.WHITE);
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.textOrderInfo.setTextColor(Color.BLACK);
        }

        // Returning true consumes the long press, so the tap listener below does not also fire.
        holder.itemView.setOnLongClickListener(v -> {
                onLongPress((Long)v.getTag(), position);
                return true;
        });

        holder.itemView.setOnClickListener(v -> {
                // The tag holds the transaction ID and is parsed back from its text form. For
                // example, tag 42 gives the pair (positionGroup, 42).
                Pair<Integer, Long> pair = new Pair<>(positionGroup, Long.valueOf(v.getTag().toString()));
                detailOnClickListener.onClick(pair);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Joins province, municipality, transaction ID, shipping date as dd/MM/yyyy and address with "
     * || ". For ID 42 the third token is "42".
     */
    private String textFormat(EOrder eOrder) {
        ArrayList<String> token = new ArrayList<>();
        token.add(eOrder.getProvinceName());
        token.add(eOrder.getMunicipalityName());
        token.add(String.valueOf(eOrder.getTransationID()));
        String dateString = DateFormat.format("dd/MM/yyyy", eOrder.getShipping()).toString();
        token.add(dateString);
        token.add(eOrder.getAddress());
        return TextUtils.join(" || ", token);
    }

    /**
     * Removes the ID if it is present and appends it otherwise, then redraws only the pressed row
     * so its colors follow the new state.
     */
    private void onLongPress(Long orderId, int adapterPosition) {
        int position = indexOf(orderId);

        if (position != -1) {
            // position is an int, so this removes by index, not by value; that is why the index is
            // looked up first.
            selected.remove(position);
        } else {
            selected.add(orderId);
        }
        notifyItemChanged(adapterPosition);
    }

    /**
     * Scans the selection and returns the index of the first equal ID, or -1 when the ID is absent
     * or the selection is empty.
     */
    private int indexOf(Long orderId) {
        int position = -1;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).equals(orderId)) {
                position = i;
                // stop at the first match
                i = selected.size();
            }
        }
        return position;
    }

}
