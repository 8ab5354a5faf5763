/*
 * Shows a list of string pairs as rows. Each row renders the pair's second value as HTML through
 * Utils.getHtml, and a long press hands the pair's first value to the IOnLongClick callback, which
 * may be null.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnLongClick;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

    private List<Pair<String, String>> list;
    private Context context;

    private IOnLongClick iOnLongClick;

    public CommentAdapter(Context context, List<Pair<String, String>> list, IOnLongClick iOnLongClick) {
        this.context = context;
        this.list = list;

        this.iOnLongClick = iOnLongClick;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is created per distinct position
        // rather than shared between rows.
        return position;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment, parent, false);
        CommentHolder tvh = new CommentHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        // Captured by the listener below, so a long press reports the pair bound at this moment.
        final Pair<String, String> text = list.get(position);

        holder.textComment.setText(Utils.getHtml(text.second));

        holder.itemView.setOnLongClickListener(v -> {
            if (iOnLongClick != null)
                iOnLongClick.onLongClick(text.first);

            // Returning true consumes the long press even when no callback is set, so no ordinary
            // click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textComment)
        TextView textComment;

        public CommentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
