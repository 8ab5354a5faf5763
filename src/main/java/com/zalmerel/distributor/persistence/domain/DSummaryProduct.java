/*
 * Plain holder for a dispatch's products; both ids start at -1 and the delivery date at
 * construction time.
 */
package com.zalmerel.distributor.persistence.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DSummaryProduct {

    public Integer idDistributor = -1;
    public Integer idDispatch = -1;
    public Date deliveryDate = new Date();
    public List<DProducts> products = new ArrayList<>();
}
