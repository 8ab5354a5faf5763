/*
 * Shows a list of expense reports as rows, one holder per row, each with a reason line and a
 * signed, coloured amount. onCreateViewHolder inflates a row and binds its views by id, and
 * onBindViewHolder fills them from the report at that position. A tap passes the report to the
 * detail callback, and a long press passes it to the removal callback; either callback may be
 * null, and then the gesture does nothing.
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
import com.zalmerel.distributor.persistence.entities.EExpenseReport;
import com.zalmerel.distributor.persistence.impl.IExpenseReport;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnLongClick;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.List;

public class ExpenseReportAdapter extends RecyclerView.Adapter<ExpenseReportAdapter.BalanceHistoryHolder> {

    private Context context;
    /**
     * Keeps the caller's list reference, so the row count and contents follow whatever that list
     * holds when the RecyclerView next asks.
     */
    private List<? extends IExpenseReport> list;
    /**
     * Both callbacks are optional; the private helpers check each for null before calling it.
     */
    private IOnclick iOnClickDetail;
    private IOnLongClick iOnLongClickRemove;

    public ExpenseReportAdapter(Context context, List<EExpenseReport> list, IOnclick iOnClickDetail, IOnLongClick iOnLongClickRemove) {
        this.context = context;
        this.list = list;
        this.iOnClickDetail = iOnClickDetail;
        this.iOnLongClickRemove = iOnLongClickRemove;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id names a slot in the list rather than a particular
        // report.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so the RecyclerView reuses a holder only for the
        // same position and creates one holder for each position it shows.
        return position;
    }

    @Override
    public BalanceHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_expense_report, parent, false);
        BalanceHistoryHolder tvh = new BalanceHistoryHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(BalanceHistoryHolder holder, int position) {
        final IExpenseReport iExpenseReport = list.get(position);

        holder.textAmount.setText("$" + Utils.getFormatDouble(iExpenseReport.getAmount()));
        // Only strictly positive amounts are green: 12.5 shows green, while 0 and -3 both show
        // red.
        if(iExpenseReport.getAmount() > 0){
            holder.textAmount.setTextColor(ContextCompat.getColor(context, R.color.colorGreen));
        }else{
            holder.textAmount.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
        }
        holder.textReason.setText(iExpenseReport.getMessage());
        // Returning true consumes the long press, so the tap listener does not also fire and open
        // the detail view.
        holder.itemView.setOnLongClickListener(v -> {
            OnLongClickListener(iExpenseReport);
            return true;
        });
        holder.itemView.setOnClickListener(v -> onClickDetail(iExpenseReport));
    }

    private void onClickDetail(IExpenseReport iExpenseReport) {
        if (iOnClickDetail != null) {
            iOnClickDetail.onClick(iExpenseReport);
        }
    }

    private void OnLongClickListener(IExpenseReport iExpenseReport) {
        if (iOnLongClickRemove != null) {
            iOnLongClickRemove.onLongClick(iExpenseReport);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the two text views of one row; ButterKnife.bind fills them by id when the holder is
     * built.
     */
    public static class BalanceHistoryHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textReason)
        TextView textReason;
        @BindView(R.id.textAmount)
        TextView textAmount;

        public BalanceHistoryHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
