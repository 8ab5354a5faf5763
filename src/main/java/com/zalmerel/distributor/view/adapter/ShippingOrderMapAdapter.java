/*
 * Shows orders grouped by date. Each group row shows the date and its order count, and a tap
 * expands or collapses a container that is refilled with one child row per order on every bind. A
 * separate selection, a list of date-to-ID pairs, decides which child rows are highlighted. Child
 * taps report the transaction ID and the call button reports the whole order, each only when its
 * listener is set. When isLocation is true, each child row also shows coordinates.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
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
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShippingOrderMapAdapter extends RecyclerView.Adapter<ShippingOrderMapAdapter.ShippingOrderHolder> {
    private List<Pair<Date, List<EOrder>>> list;
    private Context context;
    private IOnclick onCallClickListener;
    private IOnclick iOnUnConfirmClickListener;
    private Boolean isLocation;
    private Location currentLocation;
    /**
     * Starts empty in the constructor. Each entry pairs a group date with the IDs selected in that
     * group, and getSelected returns this same list.
     */
    private List<Pair<Date, List<Long>>> selected;

    public static class ShippingOrderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageIndicator)
        ImageView imageIndicator;
        @BindView(R.id.textGroupName)
        TextView textGroupName;
        @BindView(R.id.expandedList)
        LinearLayout expandedList;

        public ShippingOrderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public ShippingOrderMapAdapter(Context context, List<Pair<Date, List<EOrder>>> list, IOnclick onCallClickListener, IOnclick iOnUnConfirmClickListener, Boolean isLocation, Location currentLocation) {
        this.context = context;
        this.list = list;
        this.onCallClickListener = onCallClickListener;
        this.iOnUnConfirmClickListener = iOnUnConfirmClickListener;
        this.isLocation = isLocation;
        this.currentLocation = currentLocation;
        selected = new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving every position its own view type keeps a holder tied to one group position. The
        // expanded or collapsed state stored in its container's visibility stays with that group.
        return position;
    }

    public List<Pair<Date, List<Long>>> getSelected() {
        return selected;
    }

    @Override
    public ShippingOrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_shipping_map_order, parent, false);

        ShippingOrderHolder tvh = new ShippingOrderHolder(itemView);
        return tvh;
    }

    @Override
    public void onBindViewHolder(ShippingOrderHolder holder, int position) {
        final Pair<Date, List<EOrder>> record = list.get(position);

        String dateString = DateFormat.format("dd/MM/yyyy", record.first).toString();
        // The title is the date as dd/MM/yyyy followed by the order count; a group of three orders
        // ends in " [3] ", and an empty group shows " [0] " with no child rows.
        holder.textGroupName.setText(dateString + " [" + String.valueOf(record.second.size()) + "] ");

        // The icon is set from the container's current visibility, because expansion lives only in
        // the holder's views.
        if (holder.expandedList.getVisibility() == View.VISIBLE) {
            holder.imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            holder.imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }

        // Toggling only flips visibility and the icon and calls no notify method, so a tap causes
        // no rebind.
        holder.itemView.setOnClickListener((v) -> {
            if (holder.expandedList.getVisibility() == View.VISIBLE) {
                holder.imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
                holder.expandedList.setVisibility(View.GONE);
            } else {
                holder.imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
                holder.expandedList.setVisibility(View.VISIBLE);
            }
        });

        onInflaterView(holder, record.second, record.first);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private int indexOfDate(Date date) {
        int index = -1;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).first.equals(date)) {
                index = i;
                // stop at the first match
                i = selected.size();
            }
        }
        return index;
    }

    /**
     * Unlike indexOfDate, this scan does not stop early. If a date appears in several entries, the
     * ID's index within the last of them is returned, and -1 means not selected.
     */
    private int indexOf(Date date, Long id) {
        int indexOf = -1;
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).first.equals(date)) {
                indexOf = selected.get(i).second.indexOf(id);
            }
        }
        return indexOf;
    }

    private void onInflaterView(ShippingOrderHolder holder, List<EOrder> second, Date date) {

        // Old child rows are dropped first because a rebound holder still holds the ones from its
        // previous bind.
        holder.expandedList.removeAllViews();
        for (EOrder eOrder : second) {
            // Inflated without a parent, so the root's layout params from XML are not applied and
            // are set by hand below. The margins are in pixels, 16 above and 16 below.
            View linearLayout = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_item_shipping_map_order, null, false);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 16, 0, 16);
            linearLayout.setLayoutParams(param);

            TextView textView = linearLayout.findViewById(R.id.textOrderInfo);
            textView.setText(textFormat(eOrder));

            linearLayout.setTag(eOrder.getTransationID());
            // The tag holds the transaction ID, which is parsed back from text and passed to the
            // listener as a Long.
            linearLayout.setOnClickListener((v)->{
                if (iOnUnConfirmClickListener!= null)
                    iOnUnConfirmClickListener.onClick(Long.valueOf(v.getTag().toString()));

            });


            RelativeLayout btnCall =  linearLayout.findViewById(R.id.btnCall);
            btnCall.setTag(eOrder);
            btnCall.setOnClickListener((view) ->{
                if (onCallClickListener!= null)
                    onCallClickListener.onClick(eOrder);
            });


            if (indexOf(date, eOrder.getTransationID()) != -1) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorPrimaryInverse));
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                textView.setTextColor(Color.BLACK);
            }
            holder.expandedList.addView(linearLayout);
        }
    }

    /**
     * Toggles an ID inside its date's entry, or creates the entry with that single ID if the date
     * is not yet present. An existing entry is removed and re-appended, so it moves to the end of
     * the selection, and then every row is redrawn.
     */
    private void OnLongPress(Date date, Long id){
        Pair<Date, List<Long>> record;

        int position = indexOfDate(date);
        if(position != -1)
        {
            record = selected.get(position);
            int positionId = record.second.indexOf(id);
            if(positionId == -1){
                record.second.add(id);
            }else {
                record.second.remove(positionId);
            }

            selected.remove(position);
            selected.add(record);
        }else {
            List<Long> ids = new ArrayList<>();
            ids.add(id);
            record  =  Pair.create(date, ids);
            selected.add(record);
        }

        notifyDataSetChanged();
    }

    /**
     * Joins "Order ID: " plus the ID, province, municipality, the shipping date as dd/MM/yyyy and
     * the address with " || ".
     */
    private String textFormat(EOrder eOrder) {
        ArrayList<String> token = new ArrayList<>();
        token.add("Order ID: " + eOrder.getTransationID());
        token.add(eOrder.getProvinceName());
        token.add(eOrder.getMunicipalityName());
        String dateString = DateFormat.format("dd/MM/yyyy", eOrder.getShipping()).toString();
        token.add(dateString);
        token.add(eOrder.getAddress());
        if(isLocation) {
            // Without a latitude the whole token is "Lat:  - ". With a latitude but no longitude
            // it becomes "Lat: <lat> Lng:  - ".
            token.add("Lat: " + (eOrder.getLat() != null ? Utils.getFormatDouble(Double.valueOf(eOrder.getLat())) + " Lng: " + (eOrder.getLng() != null ? Utils.getFormatDouble(Double.valueOf(eOrder.getLng())) : " - ") : " - "));
        }
        return TextUtils.join(" || ", token);
    }

    /**
     * Only replaces the stored location and redraws no row.
     */
    public void setMyCurrentLocation(Location mLastLocation) {
        currentLocation = mLastLocation;
    }



}
