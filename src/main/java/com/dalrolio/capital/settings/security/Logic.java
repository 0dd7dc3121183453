/*
 * Abstract root for the security-logic entities. All subclasses share one table and are told apart
 * by the string column type; each subclass sets its value with @DiscriminatorValue.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.barak.BarakModelImpl;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
public abstract class Logic extends BarakModelImpl {

    private Integer hibernateId;

    @Id
    @GeneratedValue(strategy= GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }
}
