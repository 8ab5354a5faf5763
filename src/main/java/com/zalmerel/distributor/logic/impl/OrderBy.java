/*
 * Three ordering choices, with no fields or methods; callers tell them apart by constant.
 */
package com.zalmerel.distributor.logic.impl;

public enum OrderBy
{
    RELEVANCE,
    CHEAP,
    EXPENSIVE
}
