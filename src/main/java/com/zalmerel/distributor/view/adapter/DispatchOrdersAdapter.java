package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.DDispatchItem;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the dispatches of one group (one date) inside DispatchAdapter's expanded row. Each row has
 * a popup of actions, reported to optionClickListener, and a tap on the row opens the dispatch through detailOnClickListener.
 */
public class DispatchOrdersAdapter extends RecyclerView.Adapter<DispatchOrdersAdapter.DispatchOrderHolder> {

    /**
     * Popup entries; the index is the "option" code that DispatchActivity dispatches on: 0 print,
     * 1 ticket PDFs, 2 order-list PDF, 3 JSON, 4 server product summary, 5 distributor summary,
     * 6 removal, 7 product-and-order summary.
     */
    private static final String[] OPTIONS = {
            "Imprimir",
            "Exportar tickets en PDF",
            "Exportar listado en PDF",
            "Exportar en JSON",
            "Resumen de productos",
            "Resumen por distribuidor",
            "Eliminar órdenes",
            "Resumen de productos y órdenes"
    };

    private List<DDispatchItem> list;
    private Context context;

    private IOnclick optionClickListener, detailOnClickListener;

    private Date date;

    public DispatchOrdersAdapter(Context context, List<DDispatchItem> list, IOnclick optionClickListener, IOnclick detailOnClickListener, Date date) {
        this.context = context;
        this.list = list;

        this.optionClickListener = optionClickListener;
        this.detailOnClickListener = detailOnClickListener;

        this.date = date;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DispatchOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dispatch_order, parent, false);
        DispatchOrderHolder tvh = new DispatchOrderHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(DispatchOrderHolder holder, int position) {
        final DDispatchItem item = list.get(position);

        holder.textDispatchId.setText("Despacho #" + item.id);
        holder.textOrdersCount.setText("Órdenes: " + item.orderIds.size());

        // Opening a dispatch hands over its id as a Long, the group's date and its order ids.
        holder.itemView.setOnClickListener(v -> {
            if (detailOnClickListener == null) return;
            HashMap<String, Object> param = new HashMap<>();
            param.put("dispatchId", item.id);
            param.put("date", date);
            param.put("ordersIds", item.orderIds);
            detailOnClickListener.onClick(param);
        });

        holder.btnMoreOption.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            for (int i = 0; i < OPTIONS.length; i++) {
                popup.getMenu().add(Menu.NONE, i, i, OPTIONS[i]);
            }
            // The menu pick goes out with the dispatch id as an Integer, which is what
            // DispatchActivity casts it to, and all the order ids of the dispatch.
            popup.setOnMenuItemClickListener(menuItem -> {
                if (optionClickListener != null) {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("option", menuItem.getItemId());
                    param.put("dispatch", item.id.intValue());
                    param.put("ordersIds", item.orderIds);
                    optionClickListener.onClick(param);
                }
                return true;
            });
            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class DispatchOrderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textDispatchId)
        TextView textDispatchId;

        @BindView(R.id.textOrdersCount)
        TextView textOrdersCount;

        @BindView(R.id.btnMoreOption)
        RelativeLayout btnMoreOption;

        public DispatchOrderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
