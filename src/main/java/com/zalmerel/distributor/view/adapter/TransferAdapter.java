/*
 * Lists transfers as rows showing email, reason and a dollar amount colored by its sign. A tap
 * goes to a detail callback and a long press to a remove callback, and each is skipped when its
 * callback is null.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.entities.ETransfer;
import com.zalmerel.distributor.persistence.impl.ITransfer;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnLongClick;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.List;

public class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.BalanceHistoryHolder> {
    /**
     * Read only through the ITransfer interface; the constructor accepts ETransfer items, so
     * ETransfer implements it.
     */
    private List<? extends ITransfer> list;
    private Context context;
    private IOnclick iOnClickDetail;
    private IOnLongClick iOnLongClickRemove;

    public static class BalanceHistoryHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textEmail)
        TextView textEmail;
        @BindView(R.id.textReason)
        TextView textReason;
        @BindView(R.id.textAmount)
        TextView textAmount;

        public BalanceHistoryHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public TransferAdapter(Context context, List<ETransfer> list, IOnclick iOnClickDetail, IOnLongClick iOnLongClickRemove) {
        this.context = context;
        this.list = list;
        this.iOnClickDetail = iOnClickDetail;
        this.iOnLongClickRemove = iOnLongClickRemove;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a pooled holder is only rebound at its original
        // position.
        return position;
    }

    @Override
    public BalanceHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_transfer, parent, false);

        BalanceHistoryHolder tvh = new BalanceHistoryHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(BalanceHistoryHolder holder, int position) {
        final ITransfer iTransfer = list.get(position);

        // The amount is "$" plus the formatted balance. The color test is strict, so a balance of
        // 0 shows red like a negative one, while 0.01 shows green.
        holder.textAmount.setText("$" + Utils.getFormatDouble(iTransfer.getBalance()));

        if (iTransfer.getBalance() > 0)
            holder.textAmount.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
        else
            holder.textAmount.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        holder.textReason.setText(iTransfer.getMessage());
        holder.textEmail.setText(iTransfer.getEmail());

        // Returning true consumes the long press, so the tap listener does not also fire for the
        // same gesture.
        holder.itemView.setOnLongClickListener((v) -> {
                OnLongClick(iTransfer);
                return true;
        });

        holder.itemView.setOnClickListener((v) -> {
         OnClickDetail(iTransfer);
        });
    }

    /**
     * iOnClickDetail may be null, and then taps do nothing.
     */
    private void OnClickDetail(ITransfer iTransfer) {
        if(iOnClickDetail!=null)
            iOnClickDetail.onClick(iTransfer);
    }

    /**
     * The remove callback receives the transfer itself, not its position.
     */
    private void OnLongClick(ITransfer iTransfer) {
        if(iOnLongClickRemove!=null)
            iOnLongClickRemove.onLongClick(iTransfer);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
