/*
 * Shows a flat list of remittances, one row per entry, using the same sub-row layout that
 * RemittanceAdapter puts inside its date groups. Each bind fills the row from the ERemittance at
 * that position: a formatted info line, the id, the province, and the amount prefixed with "$".
 * The adapter keeps the caller's list itself, so the caller must notify it after changing that
 * list.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.List;

public class RemittanceZalmerelAdapter extends RecyclerView.Adapter<RemittanceZalmerelAdapter.RemittanceZalmerelHolder> {

    private Context context;

    private List<ERemittance> list;

    private IOnclick detailOnClickListener;
    private IOnclick iOnClickConsolidateReport;

    public RemittanceZalmerelAdapter(Context context, List<ERemittance> list,
                                  IOnclick iOnClickConsolidateReport,
                                  IOnclick detailOnClickListener) {
        this.context = context;
        this.list = list;
        this.iOnClickConsolidateReport = iOnClickConsolidateReport;
        this.detailOnClickListener = detailOnClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only rebound to the position
        // it was created for.
        return position;
    }

    @Override
    public RemittanceZalmerelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_item_remittance_order, parent, false);

        RemittanceZalmerelHolder tvh = new RemittanceZalmerelHolder(itemView);
        return tvh;
    }

    /**
     * Every field is set on each bind, so nothing from a previous remittance remains visible in a
     * reused holder.
     */
    @Override
    public void onBindViewHolder(RemittanceZalmerelHolder holder, int position) {

        ERemittance record = list.get(position);

        holder.textOrderInfo.setText(Utils.getHtml(textFormat(record)));
        holder.textId.setText(String.valueOf(record.getRemittanceID()));
        holder.textProvince.setText(record.getRecipientProvince());
        holder.textAmount.setText("$" + Utils.getFormatDouble(record.getAmount()));
    }

    /**
     * Unlike the grouped adapter, this info line puts the created date between locality and
     * address, as locality || dd/MM/yyyy || address, and onBindViewHolder renders it through
     * Utils.getHtml.
     */
    private String textFormat(ERemittance eRemittance) {

        ArrayList<String> token = new ArrayList<String>();

        token.add(eRemittance.getRecipientLocality());

        String dateString = DateFormat.format("dd/MM/yyyy", eRemittance.getCreated()).toString();
        token.add(dateString);

        token.add(eRemittance.getRecipientAddress());

        String str = TextUtils.join(" || ", token);

        return str;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * ButterKnife.bind fills the four views in the constructor; adapter_item_remittance_order must
     * contain all four ids.
     */
    public static class RemittanceZalmerelHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textOrderInfo)
        TextView textOrderInfo;
        @BindView(R.id.textId)
        TextView textId;
        @BindView(R.id.textProvince)
        TextView textProvince;
        @BindView(R.id.textAmount)
        TextView textAmount;

        public RemittanceZalmerelHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
