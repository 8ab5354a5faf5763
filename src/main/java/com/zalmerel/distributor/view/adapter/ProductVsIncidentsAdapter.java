/*
 * Holds a growing list of product–incident pairs for display. Callers append through add, which
 * notifies only the new last position, so existing rows are not rebound. onBindViewHolder shows
 * the product name and the incidents joined by commas, and makes a tap on the row report that
 * pair. Nothing in this class removes or replaces an entry.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.ProductIncident;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the products of an order together with the incidents picked for each. It starts empty
 * and grows through add; a tap reports the row's ProductIncident.
 */
public class ProductVsIncidentsAdapter extends RecyclerView.Adapter<ProductVsIncidentsAdapter.ProductIncidentHolder> {

    /**
     * The adapter owns this list and it starts empty, so getItemCount is 0 until the first add.
     */
    private List<ProductIncident> list = new ArrayList<>();
    private Context context;

    /**
     * May be null, in which case taps are ignored.
     */
    private IOnclick iOnclick;

    public ProductVsIncidentsAdapter(Context context, IOnclick iOnclick) {
        this.context = context;

        this.iOnclick = iOnclick;
    }

    /**
     * Appends the pair at the end of the list and shows it.
     */
    public void add(ProductIncident productIncident) {
        list.add(productIncident);
        // With two rows already shown, add makes the size 3 and notifies position 2.
        notifyItemInserted(list.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ProductIncidentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_incidents, parent, false);
        ProductIncidentHolder tvh = new ProductIncidentHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(ProductIncidentHolder holder, int position) {
        final ProductIncident productIncident = list.get(position);

        holder.textProductName.setText(productIncident.productName);
        // incidents must not be null. Each element's toString is joined, so ["Roto", "Faltante"]
        // shows "Roto, Faltante" and an empty collection shows empty text.
        holder.textIncidents.setText(TextUtils.join(", ", productIncident.incidents));

        // The lambda captures the pair bound now, so a recycled row reports what it currently
        // displays.
        holder.itemView.setOnClickListener(v -> {
            if (iOnclick != null)
                iOnclick.onClick(productIncident);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ProductIncidentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.textProductName)
        TextView textProductName;

        @BindView(R.id.textIncidents)
        TextView textIncidents;

        public ProductIncidentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
