/*
 * Persists a named group under a generated integer id, and the group is shown by its name.
 */
package com.dalrolio.capital.settings;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A named group of instruments, the element type that strategy and security-view expressions
 * test.
 */
@Entity
@UIBindable
public class InstrumentGroup extends BarakModelImpl implements HibernatePersistable {

    private Integer hibernateId;

    /**
     * No uniqueness or non-null rule is declared, so two groups may share a name, and a group may
     * have none.
     */
    @Display("שם")
    private String name;

    public InstrumentGroup() {
    }

    /**
     * Because the id annotations sit on the getter, name is mapped through getName and setName.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        // Null until the group is persisted.
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns null for an unnamed group.
        return name;
    }
}
