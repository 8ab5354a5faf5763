/*
 * Pairs a product name with its incident texts; the constructor starts that list empty.
 */
package com.zalmerel.distributor.persistence.domain;

import java.util.ArrayList;
import java.util.List;

public class ProductIncident {
    public String  productName;
    public List<String> incidents;

    public ProductIncident(String _productName) {
        this.productName = _productName;
        this.incidents = new ArrayList<>();
    }
}
