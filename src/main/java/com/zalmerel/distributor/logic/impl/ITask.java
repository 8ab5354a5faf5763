/*
 * Callback with one method that receives an untyped object.
 */
package com.zalmerel.distributor.logic.impl;

public interface ITask {

    void onFinish(final Object object);

}
