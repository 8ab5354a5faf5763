/*
 * Shows delivery orders grouped by a location string in a RecyclerView, reusing the same row
 * layout and nested ShippingOrderItemAdapter as the date-grouped list. Each holder keeps its
 * location, a reused order list and a selected id list that it shares with the nested adapter it
 * creates on expand. holders remembers the holder last bound at each position, and getSelected and
 * getSelectedOrders read selection through it, so only bound rows count. The row popup offers only
 * select all and clear, with the report item hidden.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShippingOrderByMunicipalityAdapter extends RecyclerView.Adapter<ShippingOrderByMunicipalityAdapter.ShippingOrderMunicipalityHolder> {

    /**
     * One row per pair: the location label and the orders listed under it.
     */
    private List<Pair<String, List<EOrder>>> list;
    private Context context;
    private IOnclick detailOnClickListener;
    /**
     * Position to last-bound holder; written only in onBindViewHolder, so unbound positions map to
     * nothing.
     */
    HashMap<Integer, ShippingOrderMunicipalityHolder> holders;

    public ShippingOrderByMunicipalityAdapter(Context context, List<Pair<String, List<EOrder>>> list, IOnclick detailOnClickListener) {
        this.context = context;
        this.list = list;
        this.detailOnClickListener = detailOnClickListener;
        holders = new HashMap<>();
    }

    /**
     * Concatenates all groups in order, e.g. groups of 1 and 4 orders give 5 orders.
     */
    public List<EOrder> getList() {
        List<EOrder> orders = new ArrayList<>();
        for (Pair<String, List<EOrder>> pair : list) {
            for (EOrder order : pair.second)
                orders.add(order);
        }

        return orders;
    }

    /**
     * Resolves each selected id against every order of every group, adding each order whose
     * transaction id equals it. Results follow selection order, and an id found in two groups adds
     * both orders.
     */
    public List<Object> getSelectedOrders() {

        List<Object> items = new ArrayList<>();
        List<Pair<String, List<Long>>> arrays = getSelected();
        for (int i = 0; i < arrays.size(); i++) {


            List<Long> ids = arrays.get(i).second;
            for (int j = 0; j < ids.size(); j++) {
                for (int k = 0; k < list.size(); k++) {
                    List<EOrder> orders = list.get(k).second;
                    for (int l = 0; l < orders.size(); l++) {
                        if (orders.get(l).getTransationID().equals(ids.get(j))) {
                            items.add(orders.get(l));
                        }
                    }
                }
            }
        }

        return items;
    }


    /**
     * Position doubles as the stable id.
     */
    @Override
    public long getItemId(int i) {

        return i;
    }

    /**
     * Every position gets its own view type, so a holder is only recycled back into its own row
     * and keeps that row's expansion and selection.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @NonNull
    @Override
    public ShippingOrderMunicipalityHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_shipping_order, viewGroup, false);
        // Only the detail callback is passed; this holder has no report callback.
        ShippingOrderMunicipalityHolder tvh = new ShippingOrderMunicipalityHolder(itemView, detailOnClickListener);

        return tvh;
    }

    @Override
    public void onBindViewHolder(@NonNull ShippingOrderByMunicipalityAdapter.ShippingOrderMunicipalityHolder holder, int i) {
        Pair<String, List<EOrder>> record = list.get(i);
        holder.bind(record);

        // Stored after bind so getSelected reads the location set for position i.
        holders.put(i, holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * One location row: header, expand toggle, menu button and a nested list of orders.
     */
    public static class ShippingOrderMunicipalityHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.imageIndicator)
        ImageView imageIndicator;
        @BindView(R.id.textGroupName)
        TextView textGroupName;
        @BindView(R.id.btnMoreOption)
        RelativeLayout btnMoreOption;
        @BindView(R.id.btnExpanded)
        LinearLayout btnExpanded;
        @BindView(R.id.recyclerViewOrders)
        RecyclerView recyclerViewOrders;

        /**
         * Filled in place by bind, since an expanded row's nested adapter holds this same list.
         */
        List<EOrder> records;
        /**
         * Made once per holder and shared with each nested adapter. bind does not clear it, so a
         * selection outlives collapse, expand and rebinding.
         */
        List<Long> selected;


        /**
         * Empty until bind supplies the group's location.
         */
        String location;

        public ShippingOrderMunicipalityHolder(@NonNull View itemView, IOnclick detailOnClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            recyclerViewOrders.setHasFixedSize(true);
            recyclerViewOrders.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            selected = new ArrayList<>();

            records = new ArrayList<>();
            location = "";

            btnMoreOption.setOnClickListener(v -> OnInflaterContextualMenu(v));

            // The button's tag stores the toggle state, 0 for collapsed and 1 for expanded. Its
            // text must parse as an integer before the first click, or Integer.valueOf throws.
            btnExpanded.setOnClickListener(v -> {
                int state = Integer.valueOf(v.getTag().toString());
                if (state == 0) {
                    v.setTag(1);
                    // Each expansion builds a new nested adapter over the shared records and
                    // selected lists, together with the row's current position.
                    recyclerViewOrders.setAdapter(new ShippingOrderItemAdapter(itemView.getContext(), records, detailOnClickListener, selected,getAdapterPosition()));
                    imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    v.setTag(0);
                    // With the nested adapter removed, the menu's select actions below are skipped
                    // by their null checks until the row is expanded again.
                    recyclerViewOrders.setAdapter(null);
                    imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            });
        }

        /**
         * Replaces the row's data. The label is the location plus the order count, e.g. a group of
         * 2 orders ends in " [2]".
         */
        public void bind(Pair<String, List<EOrder>> record) {
            records.clear();
            records.addAll(record.second);
            location = record.first;

            textGroupName.setText(location + " [" + record.second.size() + "]");
        }

        /**
         * Inflates the same menu as the date-grouped list, recolours each title white and shows
         * select-all or clear depending on whether the nested adapter has a selection.
         */
        private void OnInflaterContextualMenu(View view) {
            final PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.getMenuInflater().inflate(R.menu.contextual_item_order_menu, popup.getMenu());

            for (int i = 0; i < popup.getMenu().size(); i++) {
                MenuItem item = popup.getMenu().getItem(i);
                SpannableString s = new SpannableString(item.getTitle());
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
                item.setTitle(s);

                // The consolidated report is not offered for location groups.
                if(item.getItemId() == R.id.item_report)
                    item.setVisible(false);
            }

            // A collapsed row has no adapter, so getSelected throws on null and the catch keeps
            // the resource-defined visibility.
            try {
                if (((ShippingOrderItemAdapter) recyclerViewOrders.getAdapter()).getSelected().size() > 0) {
                    popup.getMenu().findItem(R.id.item_selected).setVisible(false);
                    popup.getMenu().findItem(R.id.item_unselected).setVisible(true);
                } else {
                    popup.getMenu().findItem(R.id.item_selected).setVisible(true);
                    popup.getMenu().findItem(R.id.item_unselected).setVisible(false);
                }
            } catch (Exception ignore) {
            }

            popup.show();
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {

                    case R.id.item_selected:
                        // The cast relies on ShippingOrderItemAdapter being the only adapter ever
                        // set on this list, which holds for the code above.
                        if (recyclerViewOrders.getAdapter() != null)
                            ((ShippingOrderItemAdapter) recyclerViewOrders.getAdapter()).selectedAll();
                        break;
                    case R.id.item_unselected:
                        if (recyclerViewOrders.getAdapter() != null)
                            ((ShippingOrderItemAdapter) recyclerViewOrders.getAdapter()).unSelectedAll();
                        break;
                }


                return true;
            });
        }
    }

    /**
     * Returns each bound row's location with its selected ids, omitting rows with no selection. An
     * unbound position yields a null holder whose field access throws; the catch skips it. The id
     * lists are the holders' live lists.
     */
    public List<Pair<String, List<Long>>> getSelected() {
        List<Pair<String, List<Long>>> pairs = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            try {
                ShippingOrderMunicipalityHolder holder = getViewByPosition(i);
                String location = holder.location;
                List<Long> ids = holder.selected;
                if (!ids.isEmpty())
                    pairs.add(Pair.create(location, ids));
            } catch (Exception ignored) {

            }
        }

        return pairs;
    }

    /**
     * Null when nothing has been bound at pos.
     */
    public ShippingOrderByMunicipalityAdapter.ShippingOrderMunicipalityHolder getViewByPosition(int pos) {
        return holders.get(pos);
    }

}
