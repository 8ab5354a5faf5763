/*
 * Long-click callback that passes the pressed item as an untyped Object.
 */
package com.zalmerel.distributor.view.impl;

public interface IOnLongClick {
    void onLongClick(Object object);
}
