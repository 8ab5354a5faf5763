/*
 * Displays a list of strings, one row each, passing every string through Utils.getHtml before
 * putting it in the row's title view. The adapter keeps the caller's list rather than a copy, so
 * changes appear only after the caller notifies the adapter.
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

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.common.Utils;

import java.util.List;

public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ReportListHolder> {

    private Context context;
    private List<String> list;

    public ReportListAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so a recycled holder is only rebound at its own
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ReportListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_report_list, parent, false);

        ReportListHolder tvh = new ReportListHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(ReportListHolder holder, int position) {

        String text = list.get(position);

        holder.textReportTitle.setText(Utils.getHtml(text));
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * ButterKnife.bind fills textReportTitle in the constructor, so adapter_report_list must
     * contain that id.
     */
    public static class ReportListHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.textReportTitle)
        TextView textReportTitle;

        public ReportListHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
