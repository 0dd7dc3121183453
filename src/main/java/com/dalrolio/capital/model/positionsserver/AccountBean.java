/*
 * Persisted account in the accounts table, linked many-to-one to a bank. Hibernate reads state
 * through the annotated getters, because the @Id sits on getHibernateID. Equality and hashing use
 * only the account name, so accounts with the same name but different banks compare equal. The
 * name must be set before either method is called.
 */
package com.dalrolio.capital.model.positionsserver;

import com.dalrolio.capital.ui.IDisplayable;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "accounts")
@Embeddable
public class AccountBean implements Serializable,IDisplayable{
    /**
     * Holds 0 until Hibernate assigns a generated id on save.
     */
    public int hibernateID;
    public String accountName;
    public BankBean bank;

    public AccountBean(String accountName, BankBean bank) {
        this.accountName = accountName;
        this.bank = bank;
    }

    public AccountBean(String accountName) {
        this.accountName = accountName;

    }

    public AccountBean( ) {
    }

    @Id
    @GeneratedValue
    public int getHibernateID()
    {
        return hibernateID;
    }

    public void setHibernateID(int hibernateID)
    {
        this.hibernateID = hibernateID;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Saving an account also saves its bank; deleting an account leaves the bank, which other accounts may share.
     */
    @ManyToOne (cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
    @org.hibernate.annotations.Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    public BankBean getBank() {
        return bank;
    }

    public void setBank(BankBean bank) {
        this.bank = bank;
    }

    /**
     * Hashes the name only, which keeps it consistent with equals. Both methods throw if
     * accountName is null.
     */
    @Override
    public int hashCode()
    {
        return getAccountName().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean equals = false;
        if (obj instanceof AccountBean)
        {
            AccountBean account_p = (AccountBean) obj;
            if (this.getAccountName().equals(account_p.getAccountName()))
            {
                equals = true;
            }
        }
        return equals;
    }


    @Transient
    public String getDisplayString()
    {
        return accountName;
    }

}
