/*
 * Checks the rules under the order screens, partly through the order repository and partly through
 * single activities built straight from an intent, without navigating to them. The grouping test
 * writes its own orders with stored(), dated relative to the current day with at(). The state and
 * queue tests start from the fixture after a sync and then change stored orders. The queue test
 * runs the confirmation job's work and then checks which orders leave the pending queue.
 */
package com.zalmerel.distributor;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;

import com.zalmerel.distributor.logic.services.Job.ConfirmOrderJobService;
import com.zalmerel.distributor.persistence.domain.DDispatchGroup;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IOrderRepository;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the order jobs: how orders are grouped, what an order's state decides, and the
 * queue of confirmations waiting for the server.
 */
public class OrderRulesTest extends OrderTestBase {

    /**
     * Gives the time from now shifted by the given number of days, set to the given hour with
     * minutes, seconds and milliseconds cleared; at(-1, 8) is yesterday at 08:00:00.000, and
     * Calendar handles month and year rollover.
     */
    private static Date at(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Stores an order owned by the signed-in distributor, so the repository queries below, which
     * take the session, find it.
     */
    private EOrder stored(long id, long dispatch, Date dispatched, Date delivery, Long state, String municipality) {
        EOrder o = new EOrder();
        o.setTransationID(id);
        o.setDistributorId(app().getSession().getId());
        o.setIdDispatch(dispatch);
        o.setDispatch(dispatched);
        o.setShipping(delivery);
        o.setState(state);
        o.setProvinceName("La Habana");
        o.setMunicipalityName(municipality);
        o.setNote("");
        orders().create(o);
        return o;
    }

    /**
     * Days are compared by their start, so a group matches any time on that day; a missing day
     * fails the test with an AssertionError that names the day.
     */
    private static DDispatchGroup groupOf(List<DDispatchGroup> groups, Date day) {
        for (DDispatchGroup g : groups) {
            if (Utils.startDate(g.date).getTime() == Utils.startDate(day).getTime())
                return g;
        }
        throw new AssertionError("no group for " + day);
    }

    @Test
    public void groupingJoinsOrdersOfOneDaySplitsThemByDispatchAndMergesMunicipalities() {
        openMain("ana@example.com", "ana2024");
        IDistributor session = app().getSession();
        IOrderRepository repository = orders();
        // Delivery days: orders 1, 2 and 4 today, order 3 tomorrow. Dispatch days: orders 1 and 4
        // yesterday, orders 2 and 3 today.
        stored(1, 10, at(-1, 8), at(0, 9), Utils.ASSIGNED_ORDER, "Plaza");
        stored(2, 11, at(0, 7), at(0, 17), Utils.ASSIGNED_ORDER, "plaza");
        stored(3, 12, at(0, 7), at(1, 12), Utils.ASSIGNED_ORDER, "Boyeros");
        stored(4, 10, at(-1, 8), at(0, 10), Utils.CONFIRM_ORDER, "Cerro");

        // By delivery date: today's two hours make one group, split into dispatches 10 and 11;
        // the newest day comes first.
        List<DDispatchGroup> byDelivery = repository.dispatchGroup(session, 0, Utils.ASSIGNED_ORDER);
        // The assigned orders are delivered today and tomorrow, so grouping by delivery date gives
        // two groups, tomorrow's first.
        assertEquals(2, byDelivery.size());
        assertTrue(byDelivery.get(0).date.after(byDelivery.get(1).date));
        DDispatchGroup today = groupOf(byDelivery, at(0, 0));
        assertEquals(2, today.items.size());
        // Dispatch 10 holds only order 1, because the state filter leaves out the confirmed order
        // 4.
        assertEquals(Long.valueOf(10), today.items.get(0).id);
        assertEquals(Collections.singletonList(1L), today.items.get(0).orderIds);
        // The day's total adds up the orders of both dispatches, 1 + 1.
        assertEquals(Integer.valueOf(2), today.totalOrders());

        // By dispatch date the same orders fall on yesterday (10) and today (11, 12).
        List<DDispatchGroup> byDispatch = repository.dispatchGroup(session, 1, Utils.ASSIGNED_ORDER);
        // Yesterday holds only order 1 once the confirmed order 4 is filtered out.
        assertEquals(Integer.valueOf(1), groupOf(byDispatch, at(-1, 0)).totalOrders());
        assertEquals(2, groupOf(byDispatch, at(0, 0)).items.size());

        // History takes every state: the confirmed order joins dispatch 10 of today.
        DDispatchGroup history = groupOf(repository.dispatchGroup(session, 0, Utils.ORDER_HISTORY), at(0, 0));
        // With every state included, dispatch 10 lists orders 1 and 4 in id order.
        assertEquals(Arrays.asList(1L, 4L), history.items.get(0).orderIds);

        assertEquals(2, repository.getGroupDate(session, Utils.ASSIGNED_ORDER, 0).size());
        List<String> municipalities = new ArrayList<>();
        for (Pair<String, String> m : repository.getGroupMunicipality(session, Utils.ASSIGNED_ORDER))
            municipalities.add(m.second);
        // "Plaza" and "plaza" become one entry, and the entries come out sorted by name.
        assertEquals(Arrays.asList("Boyeros", "Plaza"), municipalities);
        // "PLAZA" still matches order 2's "plaza", while dispatch 11 and the id list leave out
        // order 1, which is in dispatch 10.
        List<EOrder> plaza = repository.getOrdersByDispatch(session, 11L, "PLAZA", Utils.ASSIGNED_ORDER, Arrays.asList(1L, 2L));
        assertEquals(1, plaza.size());
        assertEquals(Long.valueOf(2), plaza.get(0).getTransationID());
    }

    @Test
    public void theOrderStateDecidesTitleMenuStatusAndWhatRemovalTakes() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        // One sync fills the device with the fixture orders, which the lists and details below
        // read.
        syncOrders(fromDrawer(main, R.id.nav_shipping_order, DispatchActivity.class));

        // An action with no case of its own, such as 7, falls back to the history title and shows
        // the retrieve item.
        long[] actions = {Utils.NEW_ORDER, Utils.ASSIGNED_ORDER, Utils.CONFIRM_ORDER, Utils.ORDER_HISTORY, 7L};
        String[] titles = {"Vales disponibles", "Vales asignados", "Órdenes confirmadas", "Historial de órdenes", "Historial de órdenes"};
        boolean[] retrieve = {false, false, true, true, true};
        for (int i = 0; i < actions.length; i++) {
            Intent intent = new Intent(main, DispatchActivity.class).putExtra("Action", actions[i]);
            DispatchActivity list = Robolectric.buildActivity(DispatchActivity.class, intent).setup().get();
            advance(50);
            assertEquals(titles[i], list.getSupportActionBar().getTitle().toString());
            assertEquals(retrieve[i], ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_retrieve_order).isVisible());
        }

        String[] status = {"Confirmada", "Cancelada", "Sin Confirmar"};
        int[] confirm = {View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 3; i++) {
            // Ids 100231 + i walk through the confirmed, cancelled and assigned fixture orders,
            // and only the assigned one keeps its confirm button.
            Intent intent = new Intent(main, OrderDetailActivity.class).putExtra(OrderDetailActivity.ORDER_ID, 100231L + i);
            OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
            advance(50);
            assertEquals(status[i], text(detail, R.id.txtStatus));
            assertEquals(confirm[i], detail.findViewById(R.id.fbConfirm).getVisibility());
        }

        // Removing dispatch 555 from the history takes only its confirmed order off the device.
        DispatchActivity history = Robolectric.buildActivity(DispatchActivity.class,
                new Intent(main, DispatchActivity.class).putExtra("Action", Utils.ORDER_HISTORY)).setup().get();
        advance(50);
        dispatchRow(history, 555).findViewById(R.id.btnMoreOption).performClick();
        pickPopupItem(6);
        press(latestAlert(), android.content.DialogInterface.BUTTON_POSITIVE);
        // The history total falls from 6 to 5, because only 555's confirmed order is removed.
        waitFor(() -> "5".equals(text(history, R.id.textTotalOrders)));
        assertNull(order(100231));
        assertNotNull(order(100232));
        assertNotNull(order(100233));
    }

    @Test
    public void pendingConfirmationsLeaveTheQueueOnlyWhenTheServerTakesThem() throws Exception {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        assignedDispatches(main);
        // 100232 was cancelled on the server before its offline confirmation went out; 100234
        // was cancelled on the device.
        Long[][] local = {{100232L, Utils.CONFIRM_ORDER}, {100233L, Utils.CONFIRM_ORDER}, {100234L, Utils.CANCEL_ORDER}};
        for (Long[] change : local) {
            EOrder order = order(change[0]);
            order.setState(change[1]);
            order.setSync(true);
            orders().update(order);
        }
        // All three changed orders have their sync flag set, so all three count as pending and all
        // three are in the sync list.
        assertEquals(Integer.valueOf(3), orders().getPending(app().getSession()));
        assertEquals(3, orders().orderSync(app().getSession()).size());

        runJobWork(ConfirmOrderJobService.class);
        // The wait ends on the last order of the queue, so the job has handled every entry before
        // the checks run.
        waitFor(() -> !order(100234).getSync());

        assertEquals(2, backend.getConfirmations().size());
        assertEquals(Utils.CONFIRM_ORDER, order(100233).getState());
        assertFalse(order(100233).getSync());
        assertEquals(Utils.CANCEL_ORDER, order(100234).getState());
        // 100232 stays pending and keeps its sync flag, because the server did not take it, and it
        // is the only order left in the sync list.
        assertEquals(Integer.valueOf(1), orders().getPending(app().getSession()));
        assertEquals(Long.valueOf(100232), orders().orderSync(app().getSession()).getFirst().getTransationID());
        assertTrue(order(100232).getSync());
    }
}
