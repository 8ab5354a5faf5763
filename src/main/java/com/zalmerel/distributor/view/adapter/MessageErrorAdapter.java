/*
 * Shows a list of error messages, one plain text row per string, with no click handling. Each row
 * is inflated once, its text view is bound by id, and on bind it takes the message at its
 * position.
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

import java.util.List;

public class MessageErrorAdapter extends RecyclerView.Adapter<MessageErrorAdapter.MessageErrorHolder> {

    private Context context;
    private List<String> list;

    public MessageErrorAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public MessageErrorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.adapter_message_error, parent, false);
        MessageErrorHolder tvh = new MessageErrorHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(MessageErrorHolder holder, int position) {
        // The string is shown as is; a null entry gives an empty text.
        String message = list.get(position);
        holder.textMessageError.setText(message);
    }

    @Override
    public long getItemId(int position) {
        // Ids and view types both equal the position, so each index gets its own holder and one is
        // reused only for the same index.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class MessageErrorHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textMessageError)
        TextView textMessageError;

        public MessageErrorHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
