/*
 * Groups dispatch items under a provider id and a date, and counts their orders.
 */
package com.zalmerel.distributor.persistence.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DDispatchGroup {
    public Long providerId = -1L;
    public Date date;
    public List<DDispatchItem> items = new ArrayList<>();

    /**
     * Sums the size of each item's orderIds: items with 2 and 3 ids give 5, and an empty items
     * list gives 0.
     */
    public Integer totalOrders() {
        Integer t = 0;

        for (int i = 0; i < items.size(); i++) {
            t = t + items.get(i).orderIds.size();
        }
        return t;
    }

}
