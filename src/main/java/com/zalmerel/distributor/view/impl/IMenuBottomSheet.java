/*
 * Callback that receives an Integer id when a menu entry is clicked.
 */
package com.zalmerel.distributor.view.impl;

public interface IMenuBottomSheet {
    void onClickListener(Integer id);
}
