/*
 * Callback that receives the Integer id of the selected menu item.
 */
package com.zalmerel.distributor.view.impl;

public interface IMenuList {
    void OnSelectedMenuItem(Integer id);
}
