/*
 * Renders remittances grouped by date: each row is a date header with the group size, a
 * collapsible container filled at bind time with one sub-row per remittance, and a popup menu for
 * a consolidated report or selecting the whole group. Row positions index `list`, while selection
 * is kept apart in `selected` as (date, remittance ids) pairs. Long presses, taps made while a
 * selection exists, and the menu all edit `selected` and then rebind every row, so onInflaterView
 * can recolour the chosen sub-rows. UpdateItem takes one remittance out of a group and animates
 * the row away once the group is empty.
 */
package com.zalmerel.distributor.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IOnclick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemittanceAdapter extends RecyclerView.Adapter<RemittanceAdapter.RemittanceHolder> {

    private Context context;

    /**
     * One pair per row: the group date and its remittances; UpdateItem and deleteItem change both
     * this list and the inner lists in place.
     */
    private List<Pair<Date, List<ERemittance>>> list;
    /**
     * The methods here keep one pair per date (by Date.equals), removing or reusing the existing
     * entry before adding; an entry can be left with an empty id list.
     */
    private List<Pair<Date, List<Long>>> selected;

    private IOnclick detailOnClickListener;
    private IOnclick iOnClickConsolidateReport;
    private IDatabaseController iDatabaseController;
    private int typeDate;


    public RemittanceAdapter(Context context, List<Pair<Date, List<ERemittance>>> list,
                             IOnclick iOnClickConsolidateReport,
                             IOnclick detailOnClickListener, int typeDate, IDatabaseController iDatabaseController) {
        this.context = context;
        this.list = list;
        this.iOnClickConsolidateReport = iOnClickConsolidateReport;
        this.detailOnClickListener = detailOnClickListener;
        this.typeDate = typeDate;
        this.iDatabaseController = iDatabaseController;
        this.selected = new ArrayList<>();
    }

    /**
     * Resolves every selected id with getRemittanceOf and skips ids no longer found in `list`. For
     * example, with selected [(d, [5, 7])] after UpdateItem removed 7, the result holds only
     * remittance 5.
     */
    public List<Object> getSelectedRemittances() {
        List<Object> arrays = new ArrayList<>();
        for (Pair<Date, List<Long>> pair : selected) {

            for (Long id : pair.second) {
                ERemittance e = getRemittanceOf(pair.first, id);
                if (e != null)
                    arrays.add(e);
            }
        }

        return arrays;
    }

    /**
     * Groups are matched on the millisecond value of Utils.startDate for both dates, not on
     * Date.equals as in indexOfDate. The break exits only the inner loop, so if several groups
     * match, the last match wins; null means no group holds the id.
     */
    private ERemittance getRemittanceOf(Date date, Long remittanceId) {
        ERemittance remittance = null;
        for (Pair<Date, List<ERemittance>> pair : list) {

            if (Utils.startDate(pair.first).getTime() == Utils.startDate(date).getTime()){

                for (ERemittance e : pair.second) {

                    if (e.getRemittanceID().equals(remittanceId)){
                        remittance = e;
                        break;
                    }
                }
            }
        }

        return remittance;
    }

    /**
     * Returns (0, 0.0) when the id is not in the group at position; otherwise it returns (-1,
     * amount of the removed remittance). v is the row view that is animated out if the group
     * empties.
     */
    public Pair<Integer, Double> UpdateItem(View v, int position, Long remittanceID, Long status) {

        Pair<Date, List<ERemittance>> it = list.get(position);

        Pair<Integer, Double> re = Pair.create(0, 0d);

        List<ERemittance> remittances = it.second;
        int index = -1;
        for (int i = 0; i < remittances.size(); i++) {

            if (remittances.get(i).getRemittanceID().equals(remittanceID)) {
                index = i;
                // Setting i to the size ends the loop at the first match.
                i = remittances.size();
            }
        }

        if (index != -1) {
            re = Pair.create(-1, remittances.get(index).getAmount());
            remittances.remove(index);

            // An emptied group is dropped from `list` after the slide-out; a group with
            // remittances left just rebinds, refreshing the header count and sub-rows.
            if (remittances.isEmpty())
                deleteItem(v, position, remittances.isEmpty());
            else
                notifyItemChanged(position);
        }

        return re;
    }

    /**
     * The row slides right for 500 ms and the list update is posted after the same duration, so
     * the group stays in `list` while it animates.
     */
    private void deleteItem(View rowView, final int position, boolean removeRoot) {

        Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
        anim.setDuration(500);

        rowView.startAnimation(anim);

        // The no-argument Handler posts to the calling thread's looper, so this must be called on
        // a thread with one, normally the main thread RecyclerView needs.
        new Handler().postDelayed(() -> {

            // A removed group shifts every later row, so the whole list is rebound; otherwise only
            // the row redraws.
            if (removeRoot) {
                list.remove(position);
                notifyDataSetChanged();
            } else
                notifyItemChanged(position);
        }, anim.getDuration());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so RecyclerView hands a recycled holder back only to the
     * same position, and the expand state kept in expandedList's visibility stays with it.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public int getTypeDate() {
        return typeDate;
    }

    /**
     * Returns the live list, not a copy; a caller's changes alter the highlighting on the next
     * bind.
     */
    public List<Pair<Date, List<Long>>> getSelected() {
        return selected;
    }

    @Override
    public RemittanceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_remittance, parent, false);

        RemittanceHolder tvh = new RemittanceHolder(itemView);
        return tvh;
    }

    /**
     * The header shows the date as dd/MM/yyyy followed by the count, for example " [3]" for three
     * remittances. Listeners are reattached on every bind.
     */
    @Override
    public void onBindViewHolder(RemittanceHolder holder, int position) {

        Pair<Date, List<ERemittance>> record = list.get(position);

        String dateString = DateFormat.format("dd/MM/yyyy", record.first).toString();

        holder.textGroupName.setText(dateString + " [" + String.valueOf(record.second.size()) + "]");

        holder.btnMoreOption.setOnClickListener(v -> {

            OnInflaterContextualMenu(holder, v, record);
        });

        // The arrow follows the container's current visibility, so a rebind after a selection
        // change keeps the group open or closed as it was.
        if (holder.expandedList.getVisibility() == View.VISIBLE) {
            holder.imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            holder.imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }

        holder.itemView.setOnClickListener(v -> {

            if (holder.expandedList.getVisibility() == View.VISIBLE) {
                holder.imageIndicator.setImageResource(R.drawable.ic_expand_more_black_24dp);
                holder.expandedList.setVisibility(View.GONE);
            } else {
                holder.imageIndicator.setImageResource(R.drawable.ic_expand_less_black_24dp);
                holder.expandedList.setVisibility(View.VISIBLE);
            }
        });

        onInflaterView(holder, record.second, record.first, position);
    }


    /**
     * Each menu title is recoloured white with a span over its whole length. Only one of select
     * and unselect is shown, chosen by whether `selected` has any entry for this date, even one
     * with an empty id list.
     */
    private void OnInflaterContextualMenu(final RemittanceHolder holder, final View view, final Pair<Date, List<ERemittance>> record) {
        // Inflate the menu from xml
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenuInflater().inflate(R.menu.contextual_item_order_menu, popup.getMenu());

        for (int i = 0; i < popup.getMenu().size(); i++) {

            MenuItem item = popup.getMenu().getItem(i);
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            item.setTitle(s);
        }


        int position = indexOfDate(record.first);
        if (position != -1) {

            popup.getMenu().findItem(R.id.item_selected).setVisible(false);
            popup.getMenu().findItem(R.id.item_unselected).setVisible(true);
        } else {

            popup.getMenu().findItem(R.id.item_selected).setVisible(true);
            popup.getMenu().findItem(R.id.item_unselected).setVisible(false);
        }

        // Show the menu
        popup.show();

        // Set a listener so we are notified if a menu item is clicked
        popup.setOnMenuItemClickListener(item -> {
            // The listener is attached after show() but is consulted only at click time; returning
            // true marks every click as handled.
            switch (item.getItemId()) {
                case R.id.item_report:
                    OnConsolidatedReport(record);
                    break;
                case R.id.item_selected:

                    OnSelectedAll(record);
                    break;
                case R.id.item_unselected:

                    OnUnSelectedAll(record);

                    break;
            }
            return true;

        });
    }

    /**
     * Drops this date's whole entry, then rebinds every row so its sub-rows lose their highlight.
     */
    private void OnUnSelectedAll(Pair<Date, List<ERemittance>> record) {

        int position = indexOfDate(record.first);
        if (position != -1) {

            selected.remove(position);
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces any existing entry with a new one that lists every id in the group, appended at the
     * end of `selected`.
     */
    private void OnSelectedAll(Pair<Date, List<ERemittance>> record) {

        int position = indexOfDate(record.first);
        if (position != -1) {

            selected.remove(position);
        }

        List<Long> selects = new ArrayList<>();
        for (ERemittance e : record.second)
            selects.add(e.getRemittanceID());

        Pair<Date, List<Long>> pair = Pair.create(record.first, selects);
        selected.add(pair);

        notifyDataSetChanged();
    }

    /**
     * Returns the first entry equal by Date.equals, or -1; assigning the size to i stops the scan.
     */
    private int indexOfDate(Date date) {
        int index = -1;
        for (int i = 0; i < selected.size(); i++) {

            if (selected.get(i).first.equals(date)) {
                index = i;
                i = selected.size();
            }
        }

        return index;
    }


    /**
     * Returns the id's index inside its date's id list, not a position in `selected`; callers only
     * compare it with -1.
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

    private void OnConsolidatedReport(Pair<Date, List<ERemittance>> record) {
        if (iOnClickConsolidateReport != null)
            iOnClickConsolidateReport.onClick(record);
    }

    /**
     * removeAllViews runs first, so sub-rows never pile up across rebinds. Each sub-row is tagged
     * with (postion, remittance id): taps forward that pair to OnClick, and long presses use its
     * id.
     */
    private void onInflaterView(RemittanceHolder holder, List<ERemittance> second, final Date date, int postion) {
        holder.expandedList.removeAllViews();
        for (ERemittance remittance : second) {

            // Inflating with a null parent drops the root's layout parameters, so full width and
            // 16-pixel top and bottom margins are set by hand.
            View linearLayout = LayoutInflater.from(context).inflate(R.layout.adapter_item_remittance_order, null, false);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 16, 0, 16);
            linearLayout.setLayoutParams(param);
            TextView textView = linearLayout.findViewById(R.id.textOrderInfo);
            textView.setText(Utils.getHtml(textFormat(remittance)));

            TextView textId = linearLayout.findViewById(R.id.textId);
            textId.setText(String.valueOf(remittance.getRemittanceID()));

            TextView textProvince = linearLayout.findViewById(R.id.textProvince);
            textProvince.setText(remittance.getRecipientProvince());

            TextView textAmount = linearLayout.findViewById(R.id.textAmount);
            textAmount.setText("$" + Utils.getFormatDouble(remittance.getAmount()));

            Pair<Integer, Long> pa = Pair.create(postion, remittance.getRemittanceID());
            linearLayout.setTag(pa);
            linearLayout.setOnClickListener(view -> {

                Pair<Integer, Long> pl = (Pair<Integer, Long>) view.getTag();
                OnClick(date, pl);
            });
            linearLayout.setOnLongClickListener(v -> {

                Pair<Integer, Long> pl = (Pair<Integer, Long>) v.getTag();
                OnLongPress(date, pl.second);
                return true;
            });

            // A selected sub-row gets an inverse background with primary-coloured text; any other
            // sub-row gets a primary background with black text.
            if (indexOf(date, remittance.getRemittanceID()) != -1) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.textColorPrimaryInverse));

                textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                textId.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                textProvince.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
                textAmount.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                linearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));

                textView.setTextColor(Color.BLACK);
                textId.setTextColor(Color.BLACK);
                textProvince.setTextColor(Color.BLACK);
                textAmount.setTextColor(Color.BLACK);
            }

            TextView textRemittanceStateChange = (TextView) linearLayout.findViewById(R.id.textRemittanceStateChange);

            // Three status values map to Spanish labels; any other status keeps the label text
            // from the layout.
            if (remittance.getStatus().equals(Utils.CONFIRMED_REMITTANCE))
                textRemittanceStateChange.setText("Confirmada");

            else if (remittance.getStatus().equals(Utils.UNASSIGNED_REMITTANCE))
                textRemittanceStateChange.setText("Libre");

            else if (remittance.getStatus().equals(Utils.ASSIGNED_REMITTANCE))
                textRemittanceStateChange.setText("Sin confirmar");

            holder.expandedList.addView(linearLayout);
        }
    }

    /**
     * Toggles one id in the date's selection. With an existing entry, the id is added or removed
     * in place, because the rebuilt pair wraps the same list, and the entry moves to the end.
     * Without an entry, a new one holding just this id is appended. Example: long-pressing 4 with
     * [(d, [4])] leaves [(d, [])].
     */
    private void OnLongPress(Date date, Long id) {
        int position = indexOfDate(date);
        Pair<Date, List<Long>> record;
        List<Long> ids;

        if (position != -1) {
            record = Pair.create(date, selected.get(position).second);
            // positionId is an int, so the removal below uses List.remove(int) and removes by
            // index, not by the Long value.
            int positionId = record.second.indexOf(id);
            if (positionId == -1)
                record.second.add(id);
            else record.second.remove(positionId);
            selected.remove(position);
            selected.add(record);
        } else {
            ids = new ArrayList<>();
            ids.add(id);
            record = Pair.create(date, ids);

            selected.add(record);
        }

        notifyDataSetChanged();
    }

    /**
     * Also true when `selected` holds only entries with empty lists.
     */
    private Boolean isSelectedEmpty() {
        boolean yes = true;
        for (Pair<Date, List<Long>> pair : this.selected) {

            if (pair.second.size() > 0) {
                yes = false;
                break;
            }
        }
        return yes;
    }

    /**
     * With nothing selected, a tap sends (position, id) to the detail listener; once any id is
     * selected, taps toggle it like a long press. With a null detail listener, taps do nothing at
     * all.
     */
    private void OnClick(Date date, Pair<Integer, Long> row) {

        if (detailOnClickListener != null) {

            if (isSelectedEmpty())
                detailOnClickListener.onClick(row);
            else OnLongPress(date, row.second);
        }
    }

    /**
     * Locality and address are joined with " || "; the caller renders the result through
     * Utils.getHtml.
     */
    private String textFormat(ERemittance eRemittance) {

        ArrayList<String> token = new ArrayList<String>();

        token.add(eRemittance.getRecipientLocality());
        token.add(eRemittance.getRecipientAddress());

        String str = TextUtils.join(" || ", token);

        return str;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * ButterKnife.bind fills the four views in the constructor, so adapter_remittance must contain
     * every bound id.
     */
    public static class RemittanceHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageIndicator)
        ImageView imageIndicator;
        @BindView(R.id.textGroupName)
        TextView textGroupName;
        @BindView(R.id.btnMoreOption)
        RelativeLayout btnMoreOption;
        @BindView(R.id.expandedList)
        LinearLayout expandedList;

        public RemittanceHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
