package com.zalmerel.distributor.persistence.entities;

import com.zalmerel.distributor.persistence.impl.IRemitancesUser;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A remittance provider the distributor can transfer to.
 */
@Entity
public class ERemittancesUser implements IRemitancesUser {

    @Id(autoincrement = false)
    private Long id;
    private String name;

    @Generated
    public ERemittancesUser(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Generated
    public ERemittancesUser() {
    }

    @Override
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
