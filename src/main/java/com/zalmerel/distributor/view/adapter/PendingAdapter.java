/*
 * Shows pending transactions, each a map of key to value, as rows giving the transaction id, a
 * type label and an action label. On bind, the type and action strings in the map are turned into
 * fixed display texts through if-else chains. The sync button passes the whole map to the
 * pendingSync callback, and a long press on the row passes it to iOnLongClick; either callback may
 * be null.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.impl.IOnLongClick;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.HashMap;
import java.util.LinkedList;

public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.PendingHolder> {

    private IOnclick pendingSync;
    /**
     * Each map is expected to hold the keys id, type and action with non-null values, since bind
     * calls methods on all three.
     */
    public LinkedList<HashMap<String, Object>> list;
    private Context context;
    private IOnLongClick iOnLongClick;

    public PendingAdapter(Context context, LinkedList<HashMap<String, Object>> list, IOnclick pendingSync, IOnLongClick iOnLongClick) {
        this.list = list;
        this.context = context;
        this.pendingSync = pendingSync;
        this.iOnLongClick = iOnLongClick;
    }

    @Override
    public PendingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_pending_item, parent, false);
        PendingHolder tvh = new PendingHolder(itemView);
        return tvh;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(PendingHolder holder, int position) {
        // Final so both listener lambdas below capture this row's map.
        final HashMap<String, Object> re = list.get(position);

        // An id of 42 shows as "Transacción: #42".
        holder.txtObjectId.setText("Transacción: #" + re.get("id").toString());
        // Only order, remittance and annotation are matched; any other type leaves the label as
        // the layout or an earlier bind left it.
        if (re.get("type").equals("order")) {
            holder.txtObjectType.setText("Tipo: Orden");
        } else if (re.get("type").equals("remittance")) {
            holder.txtObjectType.setText("Tipo: Remesa");
        } else if (re.get("type").equals("annotation")) {
            holder.txtObjectType.setText("Tipo: Anotación");
        }
        // Known action codes map to upper-cased labels, for example annotation_gps to "COORDENAS
        // GPS"; an unknown code leaves the text unchanged.
        if (re.get("action").equals("annotation_audio")) {
            holder.txtObjectAction.setText("Audio".toUpperCase());
        } else if (re.get("action").equals("annotation_gps")) {
            holder.txtObjectAction.setText("Coordenas GPS".toUpperCase());
        } else if (re.get("action").equals("annotation_image")) {
            holder.txtObjectAction.setText("Fotografía".toUpperCase());
        } else if (re.get("action").equals("annotation_observation")) {
            holder.txtObjectAction.setText("Observación".toUpperCase());
        } else if (re.get("action").equals("confirmed_order")) {
            holder.txtObjectAction.setText("Confirmar orden".toUpperCase());
        } else if (re.get("action").equals("confirmed_remittance")) {
            holder.txtObjectAction.setText("Confirmar remesa".toUpperCase());
        }
        // Tapping the button hands the full map to the callback, not just its id.
        holder.btnSyncPendingItem.setOnClickListener((View view) -> {
                    if (pendingSync != null) {
                        pendingSync.onClick(re);
                    }
                }
        );
        // The long press is consumed even when no callback is set, so it never falls through to a
        // tap.
        holder.itemView.setOnLongClickListener((View view) -> {
            if (iOnLongClick != null) {
                iOnLongClick.onLongClick(re);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's three labels and its sync button, bound by id when the holder is built.
     */
    public static class PendingHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txtObjectId)
        TextView txtObjectId;
        @BindView(R.id.txtObjectType)
        TextView txtObjectType;
        @BindView(R.id.txtObjectAction)
        TextView txtObjectAction;
        @BindView(R.id.btnSyncPendingItem)
        Button btnSyncPendingItem;

        public PendingHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
