/*
 * Shows orders in a RecyclerView, one adapter_notification row per EOrder, filled at bind time
 * from the order's fields and its voucher JSON. The adapter keeps the caller's list by reference,
 * so changes to it appear once the owner notifies the adapter. The context supplies the
 * order-number string resource.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.DeliveryVoucherJSON;
import com.zalmerel.distributor.persistence.entities.EOrder;

import java.util.List;

/**
 * One row per assigned order that carries a note: number, recipient, address and the note.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    private Context context;
    private List<EOrder> list;

    public NotificationAdapter(Context context, List<EOrder> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so a given id follows the slot and not the order that fills it.
        return position;
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // while leaving attachment to it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification, parent, false);
        return new NotificationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        final EOrder eOrder = list.get(position);

        // The transaction id is converted to text and inserted into the order_number format
        // string.
        holder.textOrderId.setText(context.getString(R.string.order_number, String.valueOf(eOrder.getTransationID())));
        // The recipient's name comes from the order's voucher, as on the printed receipts.
        DeliveryVoucherJSON voucher = new Gson().fromJson(eOrder.getValeJson(), DeliveryVoucherJSON.class);
        // The voucher is parsed again on every bind. A null voucher JSON makes Gson return null,
        // and a voucher without DestName also leaves the name blank.
        holder.textOrderName.setText(voucher != null && voucher.DestName != null ? voucher.DestName : "");
        // A missing address shows as empty text instead of the word null.
        holder.textOrderAddress.setText(eOrder.getAddress() != null ? eOrder.getAddress() : "");
        // TextView shows a null note as empty text.
        holder.textOrderNote.setText(eOrder.getNote());
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public static class NotificationHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textOrderId)
        TextView textOrderId;
        @BindView(R.id.textOrderName)
        TextView textOrderName;
        @BindView(R.id.textOrderAddress)
        TextView textOrderAddress;
        @BindView(R.id.textOrderNote)
        TextView textOrderNote;

        public NotificationHolder(View itemView) {
            super(itemView);
            // Binding in the constructor means the view lookups run once per created row, not on
            // every bind.
            ButterKnife.bind(this, itemView);
        }
    }
}
