/*
 * Orders dispatch groups so the most recent date sorts first.
 */
package com.zalmerel.distributor.view.activity.order;

import com.zalmerel.distributor.persistence.domain.DDispatchGroup;

import java.util.Comparator;

public class DDispatchGroupSorter implements Comparator<DDispatchGroup> {
    // Newest date first.
    @Override
    public int compare(DDispatchGroup t1, DDispatchGroup t2) {
        // Swapping the arguments reverses the date's natural order.
        return t2.date.compareTo(t1.date);
    }
}
