/*
 * Persists one index value under an integer id that the persistence provider generates.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A stored index value, such as the base and current index a linked bond's metadata point to.
 */
@Entity
public class IndexPrice extends BarakModelImpl implements Serializable, HibernatePersistable {
    private Integer hibernateId;
    /**
     * Held as a Double wrapper, so the price can be null when it has not been set.
     */
    private Double price;

    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        // Null until the entity is persisted.
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
