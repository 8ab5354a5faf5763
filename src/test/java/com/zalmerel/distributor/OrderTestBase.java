package com.zalmerel.distributor;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.zalmerel.distributor.persistence.repository.impl.IOrderRepository;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.OrderDetailActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;

import org.junit.Before;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the order screens as ana does from the main screen against the stand-in backend, which
 * holds six orders of hers: 100231 (confirmed), 100232 (cancelled) and 100233 (assigned) in
 * dispatch 555 for yesterday, 100234-100236 (assigned) in dispatch 556 for today.
 */
public abstract class OrderTestBase extends AppTestBase {

    @Before
    public void prepareDevice() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        resetDexter();
        resetJobIntentServices();
    }

    /** Checks the row of the latest single-choice dialog that reads so and presses OK. */
    static void choose(String entry) {
        ListView list = latestAlert().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i).toString())) {
                choose(i);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    IOrderRepository orders() {
        return persistence().getOrderRepository();
    }

    /** Main screen's orders button, then the sync of the assigned dispatches. */
    DispatchActivity assignedDispatches(MainActivity main) {
        main.findViewById(R.id.btnShippingOrder).performClick();
        DispatchActivity dispatches = open(main, DispatchActivity.class);
        syncOrders(dispatches);
        return dispatches;
    }

    static int groupCount(Activity activity, int list) {
        RecyclerView groups = activity.findViewById(list);
        return groups.getAdapter().getItemCount();
    }

    /** Opens the detail of an order from the assigned orders by date. */
    OrderDetailActivity detail(ShippingOrderActivity list, long id) {
        orderRow(list, id).performClick();
        OrderDetailActivity detail = open(list, OrderDetailActivity.class);
        assertEquals(id, detail.getIntent().getLongExtra(OrderDetailActivity.ORDER_ID, 0));
        return detail;
    }
}
