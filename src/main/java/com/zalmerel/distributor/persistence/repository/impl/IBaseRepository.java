/*
 * Generic CRUD contract keyed by Long that the other repositories extend; create returns nothing,
 * while update and delete return a Boolean.
 */
package com.zalmerel.distributor.persistence.repository.impl;

import java.util.List;

public interface IBaseRepository<T> {

    List<T> all();

    T byPrimaryKey(Long masterKey);

    void create(T entity);

    Boolean update(T entity);

    Boolean delete(Long masterKey);

}
