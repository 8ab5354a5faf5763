/*
 * Callback that accepts an untyped object as a new observation.
 */
package com.zalmerel.distributor.view.impl;

public interface IObservation {
    void addObservation(Object object);
}
