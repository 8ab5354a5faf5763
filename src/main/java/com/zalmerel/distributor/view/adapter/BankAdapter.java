/*
 * Lists bank movements, given as IBank entries, in rows with alternating background colours. The
 * first entry acts as a header and shows only the starting amount. Each later entry shows its
 * date, email, message, amount and final balance, plus a coloured indicator for whether the amount
 * is positive. Entries with a positive remittance id get a click listener that passes that id to
 * the detail listener.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.impl.IBank;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnLongClick;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.List;

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankHolder> {


    /**
     * The wildcard type lets the List<EBank> given to the constructor be stored and read as IBank
     * entries.
     */
    private List<? extends IBank> list;
    private Context context;
    private IOnclick iOnClickDetail;
    private IOnLongClick iOnLongClickRemove;

    public BankAdapter(Context context, List<EBank> listBank, IOnclick iOnClickDetail, IOnLongClick iOnLongClickRemove) {
        this.context = context;
        this.list = listBank;
        this.iOnClickDetail = iOnClickDetail;
        this.iOnLongClickRemove = iOnLongClickRemove;

    }

    @Override
    public void onBindViewHolder(BankHolder holder, final int position) {

        // Even positions get white and odd positions get item_background, so rows 0, 2 and 4 are
        // white while rows 1 and 3 are tinted.
        if(position % 2 == 0)
            holder.itemView.setBackgroundColor(Color.WHITE);
        else
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.item_background));

        final IBank iBank = list.get(position);

        // The indicator is visible by default. Only the first row hides it below.
        holder.bgIndicator.setVisibility(View.VISIBLE);

        // Row 0 shows getStartAmount as its balance, hides email and reason, and blanks the date
        // and amount.
        if(position == 0){
            holder.bgIndicator.setVisibility(View.GONE);
            holder.textSaldoFinal.setText("$" + com.zalmerel.distributor.view.common.Utils.getFormatDouble(iBank.getStartAmount()));
            holder.textEmail.setVisibility(View.GONE);
            holder.textReason.setVisibility(View.GONE);
            holder.textAmount.setText("");
            holder.textDate.setText("");
        }else {

            // The quoted '\n' in the pattern puts the time on a second line below the
            // day/month/year.
            holder.textDate.setText(DateFormat.format("dd/MM/yyyy'\n'HH:mm:ss", iBank.getCreated()));
            holder.textEmail.setText(iBank.getEmail());
            // getEmail and getMessage must not be null, because isEmpty is called on both.
            if (iBank.getEmail().isEmpty())
                holder.textEmail.setVisibility(View.GONE);

            holder.textReason.setText(iBank.getMessage());
            if(iBank.getMessage().isEmpty())
                holder.textReason.setVisibility(View.GONE);

            // Only a positive remittance id adds a suffix and a click. For example, with id 42 and
            // message "Payment", the reason reads "Payment - 42", and a tap sends 42 to
            // iOnClickDetail.
            if(iBank.getRemittanceId() != null && iBank.getRemittanceId() > 0){
                holder.textReason.setText(holder.textReason.getText() + (iBank.getRemittanceId() != null ? " - " + iBank.getRemittanceId() : ""));
                holder.itemView.setOnClickListener(v -> {
                    if(iOnClickDetail != null){
                        iOnClickDetail.onClick(iBank.getRemittanceId());
                    }
                });
            }

            holder.textAmount.setText("$" + com.zalmerel.distributor.view.common.Utils.getFormatDouble(iBank.getAmount()));
            holder.textSaldoFinal.setText("$" + com.zalmerel.distributor.view.common.Utils.getFormatDouble(iBank.getEndAmount()));
            // 1 for a positive amount, 3 otherwise
            OnBackgroundIndicator(holder.bgIndicator, iBank.getAmount() > 0 ? 1 : 3);
        }

    }

    /**
     * Maps an operation code to the indicator colour. Code 0 gives primary text, 1 green, 2 accent
     * and 3 red. Code 4 leaves the colour unchanged, and any other code gives accent.
     * onBindViewHolder only passes 1 or 3.
     */
    private void OnBackgroundIndicator(View view, Integer operationType) {
        switch (operationType) {
            case 0:
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorPrimary));
                break;
            case 1:
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen));
                break;
            case 2:
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                break;
            case 3:
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorRed));
                break;
            case 4:
                break;
            default:
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                break;
        }
    }

    @Override
    public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_bank, parent, false);
        BankHolder tvh = new BankHolder(itemView);
        return tvh;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id identifies a slot in the list, not a bank movement.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is only reused for the same row
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class BankHolder extends RecyclerView.ViewHolder {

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

        public BankHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind assigns the @BindView fields from itemView before the holder is
            // used.
            ButterKnife.bind(this, itemView);
        }
    }
}
