/*
 * Shows delivery orders grouped by date in a RecyclerView. Each row shows the date and its order
 * count, and expanding the row attaches a nested ShippingOrderItemAdapter that lists that group's
 * orders and shares the holder's selected id list. The adapter keeps the holder last bound at each
 * position in holders. getSelected and getSelectedOrders read the selection back through that map,
 * so only positions that have been bound can contribute. A per-row popup menu selects or clears
 * all orders in the row, or passes the row's date to the consolidated-report callback.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.format.DateFormat;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ShippingOrderAdapter extends RecyclerView.Adapter<ShippingOrderAdapter.ShippingOrderHolder> {

    /**
     * One entry per row: the group's date and the orders shown under it.
     */
    private List<Pair<Date, List<EOrder>>> list;
    private Context context;
    private IOnclick detailOnClickListener;
    private IOnclick iOnClickConsolidateReport;
    /**
     * Maps a position to the holder most recently bound there; filled only by onBindViewHolder, so
     * positions never bound have no entry.
     */
    HashMap<Integer, ShippingOrderHolder> holders;

    public ShippingOrderAdapter(Context context, List<Pair<Date, List<EOrder>>> list, IOnclick iOnClickConsolidateReport, IOnclick detailOnClickListener) {
        this.context = context;
        this.list = list;
        this.iOnClickConsolidateReport = iOnClickConsolidateReport;
        this.detailOnClickListener = detailOnClickListener;
        holders = new HashMap<>();
    }

    /**
     * Flattens every group in list order, e.g. groups of 2 and 3 orders give one list of 5.
     */
    public List<EOrder> getList() {
        List<EOrder> orders = new ArrayList<>();
        for (Pair<Date, List<EOrder>> pair : list) {
            for (EOrder order : pair.second)
                orders.add(order);
        }

        return orders;
    }

    /**
     * For each selected id, scans every order of every group and adds each order whose transaction
     * id equals it. Results follow selection order, e.g. selected ids 9 then 4 yield the order
     * with id 9 first. An id matching orders in two groups adds both.
     */
    public List<Object> getSelectedOrders() {

        List<Object> items = new ArrayList<>();
        List<Pair<Date, List<Long>>> arrays = getSelected();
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
     * The stable id is just the position.
     */
    @Override
    public long getItemId(int i) {

        return i;
    }

    /**
     * Using the position as the view type gives every row its own type, so RecyclerView only
     * reuses a holder for the same position, keeping each row's expanded state and selection tied
     * to its group.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @NonNull
    @Override
    public ShippingOrderHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_shipping_order, viewGroup, false);
        ShippingOrderHolder tvh = new ShippingOrderHolder(itemView, detailOnClickListener, iOnClickConsolidateReport);

        return tvh;
    }

    /**
     * Collects, per bound position, the holder's date and its selected id list, skipping rows with
     * nothing selected. For a position with no holder, getViewByPosition returns null and reading
     * holder.date throws; the catch swallows that and skips the row. The id lists are the holders'
     * own lists, so later selection changes show up in the returned pairs.
     */
    public List<Pair<java.util.Date, List<Long>>> getSelected() {
        List<Pair<Date, List<Long>>> pairs = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {

            try {
                ShippingOrderHolder holder = getViewByPosition(i);
                Date date = holder.date;
                List<Long> ids = holder.selected;
                if (!ids.isEmpty())
                    pairs.add(Pair.create(date, ids));
            } catch (Exception ignored) {

            }
        }

        return pairs;
    }

    /**
     * Returns null for a position that has not been bound.
     */
    public ShippingOrderAdapter.ShippingOrderHolder getViewByPosition(int pos) {
        return holders.get(pos);
    }

    @Override
    public void onBindViewHolder(@NonNull ShippingOrderAdapter.ShippingOrderHolder holder, int i) {
        Pair<Date, List<EOrder>> record = list.get(i);
        holder.bind(record);

        // Recorded after bind so getSelected sees this holder's current date for position i.
        holders.put(i, holder);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ShippingOrderHolder extends RecyclerView.ViewHolder {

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
         * Only used by OnConsolidatedReport; may be null.
         */
        private IOnclick iOnClickConsolidateReport;
        /**
         * Current time until bind sets the group's date.
         */
        Date date;
        /**
         * Refilled in place by bind because the nested adapter created on expand holds this same
         * list object.
         */
        List<EOrder> records;
        /**
         * Created once per holder and handed to every nested adapter. bind never clears it, so a
         * selection survives collapse, expand and rebinding.
         */
        List<Long> selected;


        public ShippingOrderHolder(@NonNull View itemView, IOnclick detailOnClickListener, IOnclick iOnClickConsolidateReport) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            this.iOnClickConsolidateReport = iOnClickConsolidateReport;
            recyclerViewOrders.setHasFixedSize(true);
            recyclerViewOrders.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            selected = new ArrayList<>();

            date = new Date();
            records = new ArrayList<>();

            btnMoreOption.setOnClickListener(v -> OnInflaterContextualMenu(v));

            // The expand state lives in the button's tag, 0 for collapsed and 1 for expanded. The
            // tag's text must parse as an integer before the first click, or Integer.valueOf
            // throws.
            btnExpanded.setOnClickListener(v -> {
                int state = Integer.valueOf(v.getTag().toString());
                if (state == 0) {
                    v.setTag(1);
                    // A new nested adapter is built on every expansion, sharing records and
                    // selected by reference and given the row's current adapter position.
                    recyclerViewOrders.setAdapter(new ShippingOrderItemAdapter(itemView.getContext(), records, detailOnClickListener, selected, getAdapterPosition()));
                    imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    v.setTag(0);
                    // Collapsing drops the nested adapter, so the menu's select actions below do
                    // nothing until the row is expanded again.
                    recyclerViewOrders.setAdapter(null);
                    imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            });
        }

        /**
         * Refreshes the row for a new group: records is updated in place, and the label is the
         * formatted date followed by the count, e.g. a group of 3 orders ends in " [3]".
         */
        public void bind(Pair<Date, List<EOrder>> record) {
            records.clear();
            records.addAll(record.second);
            date = record.first;

            String dateString = DateFormat.format("dd/MM/yyyy", record.first).toString();

            textGroupName.setText(dateString + " [" + record.second.size() + "]");
        }

        /**
         * Builds the row's popup menu and recolours each title white. It shows either the
         * select-all or the clear item depending on whether the nested adapter already has a
         * selection.
         */
        private void OnInflaterContextualMenu(View view) {
            final PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.getMenuInflater().inflate(R.menu.contextual_item_order_menu, popup.getMenu());

            for (int i = 0; i < popup.getMenu().size(); i++) {
                MenuItem item = popup.getMenu().getItem(i);
                SpannableString s = new SpannableString(item.getTitle());
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
                item.setTitle(s);
            }

            // When the row is collapsed the adapter is null, and calling getSelected on it throws.
            // The catch then leaves both items as the menu resource defines them.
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
            // The listener is attached after show but before any item can be tapped, so clicks
            // still reach it; returning true marks every click as handled.
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.item_report:
                        OnConsolidatedReport();
                        break;
                    case R.id.item_selected:
                        if (recyclerViewOrders.getAdapter() instanceof ShippingOrderItemAdapter)
                            ((ShippingOrderItemAdapter) recyclerViewOrders.getAdapter()).selectedAll();
                        break;
                    case R.id.item_unselected:
                        if (recyclerViewOrders.getAdapter() instanceof ShippingOrderItemAdapter)
                            ((ShippingOrderItemAdapter) recyclerViewOrders.getAdapter()).unSelectedAll();
                        break;
                }


                return true;
            });
        }

        /**
         * A null callback makes the report item do nothing.
         */
        private void OnConsolidatedReport() {
            if (iOnClickConsolidateReport != null)
                iOnClickConsolidateReport.onClick(date);
        }
    }

}
