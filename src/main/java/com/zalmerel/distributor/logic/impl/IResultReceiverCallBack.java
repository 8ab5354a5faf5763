/*
 * Generic callback that gets a typed response through onSuccess or an Exception through onError.
 */
package com.zalmerel.distributor.logic.impl;

public interface IResultReceiverCallBack<T> {

    void onSuccess(T response);

    void onError(Exception e);

}
