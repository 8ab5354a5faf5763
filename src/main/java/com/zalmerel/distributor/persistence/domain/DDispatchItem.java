/*
 * Holds one id with its order ids, starting at -1 and an empty list.
 */
package com.zalmerel.distributor.persistence.domain;

import java.util.ArrayList;
import java.util.List;

public class DDispatchItem {

    public Long id = -1L;
    public List<Long> orderIds = new ArrayList<>();


}
