/*
 * Minimal read-only view exposing a Long id and a name.
 */
package com.zalmerel.distributor.persistence.impl;

public interface IRemitancesUser {

    Long getId();

    String getName();
}
