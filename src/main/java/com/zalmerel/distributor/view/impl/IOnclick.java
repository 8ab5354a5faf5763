/*
 * Click callback that passes the clicked item as an untyped Object.
 */
package com.zalmerel.distributor.view.impl;

public interface IOnclick {
    void onClick(Object object);
}
