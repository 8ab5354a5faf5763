/*
 * Shows a list of bank entries as RecyclerView rows. The entry at position 0 is drawn as a summary
 * line holding only the initial amount, and later entries are drawn as detailed rows.
 * onBindViewHolder fills each row, stores its stripe color in the holder and colors a side
 * indicator through OnBackgroundIndicator. Tapping a detailed row toggles a sub-list that
 * OnInflateLayout builds from the service orders returned for that entry's payment number, striped
 * against the color stored in the holder.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.zalmerel.distributor.persistence.entities.EBankZalmerel;
import com.zalmerel.distributor.persistence.entities.EServiceOrder;
import com.zalmerel.distributor.persistence.impl.IBankZalmerel;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnLongClick;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.List;

public class BankZalmerelAdapter extends RecyclerView.Adapter<BankZalmerelAdapter.BankZalmerelHolder> {

    private List<EBankZalmerel> list;

    private Context context;

    private IOnclick iOnClickDetail;
    private IOnLongClick iOnLongClickRemove;

    private IPersistenceController persistenceController;

    public BankZalmerelAdapter(Context context, List<EBankZalmerel> list, IOnclick iOnClickDetail, IOnLongClick iOnLongClickRemove, IPersistenceController persistenceController) {
        this.context = context;
        this.list = list;
        this.iOnClickDetail = iOnClickDetail;
        this.iOnLongClickRemove = iOnLongClickRemove;
        this.persistenceController = persistenceController;
    }

    @Override
    public BankZalmerelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_bank_zalmerel, parent, false);
        BankZalmerelHolder tvh = new BankZalmerelHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(final BankZalmerelHolder holder, int position) {

        // Even positions get colorPrimary and odd ones item_background. The value is also kept in
        // the holder because OnInflateLayout compares against it to pick the sub-row colors.
        if (position % 2 == 0) {
            holder.BackgroundColor = ContextCompat.getColor(context, R.color.colorPrimary);
            holder.itemView.setBackgroundColor(holder.BackgroundColor);
        } else {
            holder.BackgroundColor = ContextCompat.getColor(context, R.color.item_background);
            holder.itemView.setBackgroundColor(holder.BackgroundColor);
        }

        final IBankZalmerel iBankZalmerel = list.get(position);

        // Made visible first because only the position 0 branch hides it.
        holder.bgIndicator.setVisibility(View.VISIBLE);

        // Summary row: the final-balance column shows the initial amount, the other texts are
        // blanked and both indicators are hidden. No click listener is set, so this row cannot
        // expand.
        if (position == 0) {  //cierre del día

            holder.textSaldoFinal.setText("$" + Utils.getFormatDouble(iBankZalmerel.getPaymentInitialAmount()));
            holder.textDate.setText("");
            holder.textAmount.setText("");

            holder.textEmail.setText("");

            holder.textReason.setText("");

            holder.bgIndicator.setVisibility(View.GONE);

            holder.imageIndicator.setVisibility(View.GONE);

        } else {        //dispatch, bank zalmerel

            holder.textDate.setText(DateFormat.format("dd/MM/yyyy'\n'HH:mm:ss", iBankZalmerel.getPaymentDate()));

            // Starts as 2, the red case; only a non-withdrawal with an amount above zero turns it
            // into 1.
            int _operationType = 2;

            // Withdrawals are shown negated, so 50 is displayed as -50, and they stay type 2.
            // Other entries show the amount unchanged and become type 1 only when it is positive,
            // so 0 or -20 remain type 2.
            if (iBankZalmerel.getPaymentType() == 1) {     //retiros
                holder.textAmount.setText("$" + Utils.getFormatDouble(iBankZalmerel.getPaymentAmount() * -1));
                _operationType = 2;
            } else {

                holder.textAmount.setText("$" + Utils.getFormatDouble(iBankZalmerel.getPaymentAmount()));

                if (iBankZalmerel.getPaymentAmount() > 0)
                    _operationType = 1;
            }

            holder.imageIndicator.setVisibility(View.GONE);

            // The icon shows only for type-2 rows whose payment number has service orders; a null
            // payment number is looked up as an empty string.
            if (_operationType == 2 && persistenceController.getServiceOrderRepository().isServiceOrders(((iBankZalmerel.getFldPaymentNumber()!=null) ? iBankZalmerel.getFldPaymentNumber() : ""))) {
                holder.imageIndicator.setVisibility(View.VISIBLE);
            }

            // The fee is shown when present, otherwise the final amount: fee 12 with final 300
            // displays 12, and fee null with final 300 displays 300.
            holder.textSaldoFinal.setText("$" + Utils.getFormatDouble((iBankZalmerel.getPaymentFee() == null) ? iBankZalmerel.getPaymentFinal() : iBankZalmerel.getPaymentFee()));

            holder.textEmail.setText("");
            holder.textEmail.setVisibility(View.GONE);

            holder.textReason.setText((iBankZalmerel.getPaymentReview() != null) ? iBankZalmerel.getPaymentReview() : "");

            holder.textReason.setText(holder.textReason.getText().toString());

            holder.textReason.setVisibility(View.VISIBLE);

            if (iBankZalmerel.getPaymentReview() == null)
                holder.textReason.setVisibility(View.GONE);

            OnBackgroundIndicator(holder.bgIndicator, _operationType);

            // Each tap flips the sub-list. Opening it rebuilds the sub-rows from the repository
            // every time rather than reusing earlier ones.
            holder.itemView.setOnClickListener(view -> {
                if (holder.layoutSubItem.getVisibility() == View.GONE) {
                    holder.layoutSubItem.setVisibility(View.VISIBLE);

                    OnInflateLayout(holder, iBankZalmerel);
                } else {
                    holder.layoutSubItem.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView reuses a holder only at the
        // position it was created for and inflates a new one for each new position.
        return position;
    }

    /**
     * Clears layoutSubItem, then adds one sub-row per service order of the entry, so reopening a
     * row does not stack a second copy of its sub-rows.
     */
    private void OnInflateLayout(BankZalmerelHolder holder, IBankZalmerel iBankZalmerel) {

        holder.layoutSubItem.removeAllViews();

        int ColorPar;
        int ColorImp;

        // ColorImp is the row's own color and ColorPar the other one. For a row at position 2
        // (colorPrimary), sub-rows 0 and 2 get item_background and sub-row 1 gets colorPrimary.
        if (holder.BackgroundColor == ContextCompat.getColor(context, R.color.colorPrimary)) {
            ColorImp = ContextCompat.getColor(context, R.color.colorPrimary);
            holder.BackgroundColor = ColorImp;
            ColorPar = ContextCompat.getColor(context, R.color.item_background);
        } else {
            ColorImp = ContextCompat.getColor(context, R.color.item_background);
            ColorPar = ContextCompat.getColor(context, R.color.colorPrimary);
            holder.BackgroundColor = ColorImp;
        }

        int pos = 0;

        // Queried with the raw payment number, without the empty-string substitute used for the
        // icon check in onBindViewHolder.
        for ( EServiceOrder eServiceOrder : persistenceController.getServiceOrderRepository().getServicesOrders(iBankZalmerel.getFldPaymentNumber()) ) {

            // Inflated without a parent, so the XML root's layout parameters are not applied. The
            // params set below give each sub-row full width and its content's height.
            View layout = LayoutInflater.from(context).inflate(R.layout.layout_subitem_bank_zalmerel, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            layout.setLayoutParams(params);

            if (pos % 2 == 0)
                layout.setBackgroundColor(ColorPar);
            else
                layout.setBackgroundColor(ColorImp);

            TextView textRemittanceAmount = layout.findViewById(R.id.textRemittanceAmount);
            // Shows the total less the fee, so a total of 105 with a fee of 5 displays 100.
            textRemittanceAmount.setText("$ " + Utils.getFormatDouble(eServiceOrder.getFulltotalcuc() - eServiceOrder.getFldFee()));

            TextView textRemittanceId = layout.findViewById(R.id.textRemittanceId);
            textRemittanceId.setText("Id: " + eServiceOrder.getFldRemittanceID());

            holder.layoutSubItem.addView(layout);

            pos++;
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it appear only
     * after the adapter is notified.
     */
    public List<EBankZalmerel> getList() {
        return list;
    }

    /**
     * onBindViewHolder passes only 1 or 2 here, so its rows are colored green or red.
     */
    private void OnBackgroundIndicator(View view, Integer operationType) {

        /*
        *
        * 1 - Amount + -> Green
        * 2 - Amount negative or zero -> Red
        * 4 - NoProcess -> unchanged
        * other -> Accent
        *
        * */

        switch (operationType) {
            case 1:     //green
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
                break;
            case 2:     //red
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));

                break;
            case 4:
                break;
            default:
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                break;
        }


    }

    /**
     * The view fields are filled by ButterKnife.bind, so their ids must exist in
     * adapter_bank_zalmerel.
     */
    public static class BankZalmerelHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textDate)
        TextView textDate;

        @BindView(R.id.textEmail)
        TextView textEmail;

        @BindView(R.id.textReason)
        TextView textReason;

        @BindView(R.id.textAmount)
        TextView textAmount;

        @BindView(R.id.bgIndicator)
        View bgIndicator;

        @BindView(R.id.textSaldoFinal)
        TextView textSaldoFinal;

        @BindView(R.id.imageIndicator)
        ImageView imageIndicator;

        @BindView(R.id.layoutSubItem)
        LinearLayout layoutSubItem;

        /**
         * Row stripe color, written by onBindViewHolder and read by OnInflateLayout when the row
         * is expanded.
         */
        int BackgroundColor;

        public BankZalmerelHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
