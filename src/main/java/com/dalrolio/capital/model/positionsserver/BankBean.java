/*
 * Persisted bank in the banks table, identified by a generated id and referenced by accounts. It
 * does not override equals, so two instances with the same name are distinct objects.
 */
package com.dalrolio.capital.model.positionsserver;

import com.dalrolio.capital.ui.IDisplayable;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "banks")
@Embeddable
public class BankBean implements Serializable,IDisplayable{
    public int hibernateID;
    /**
     * Despite the capital letter, Hibernate maps this as the bankName property through its getter,
     * not through the field.
     */
    public String BankName;

    public BankBean() {
    }

    public BankBean(String bankName) {
        BankName = bankName;
    }

    @Id
    @GeneratedValue
    public int getHibernateID() {
        return hibernateID;
    }

    public void setHibernateID(int hibernateID) {
        this.hibernateID = hibernateID;
    }

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    @Override
    public String toString() {
        return "BankBean{" +
                "hibernateID=" + hibernateID +
                ", BankName='" + BankName + '\'' +
                '}';
    }
    
    @Transient
    public String getDisplayString()
        {
        return this.BankName;
    }


}
