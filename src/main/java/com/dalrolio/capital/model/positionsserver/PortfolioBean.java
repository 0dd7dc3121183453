/*
 * Persisted portfolio in the portfolios table, keyed by a generated id but compared by name.
 * equals, hashCode and compareTo all use portfolioName, so sorting orders portfolios by name, and
 * a null name makes these methods throw.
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
@Table(name = "portfolios")
@Embeddable
public class PortfolioBean implements Serializable, IDisplayable, Comparable<PortfolioBean>{

    public int hibernateID;
    public String portfolioName;

    public PortfolioBean()
    {
    }


    public PortfolioBean(String portfolioName)
    {
        this.portfolioName = portfolioName;
    }

    @Id
    @GeneratedValue
    public int getHibernateID() {
        return hibernateID;
    }

    public void setHibernateID(int hibernateID) {
        this.hibernateID = hibernateID;
    }

    public String getPortfolioName() {
        return portfolioName;
    }

    public void setPortfolioName(String portfolioName) {
        this.portfolioName = portfolioName;
    }

    public String serialize() {
        return null;
    }


    @Override
    public int hashCode() {
        return getPortfolioName().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof PortfolioBean)
        {
            PortfolioBean portfolio_p = (PortfolioBean)obj;
            if (this.getPortfolioName().equals(portfolio_p.getPortfolioName()))
            {
                equals = true;
            }
        }
        return equals;

    }

    @Transient
    public String getDisplayString() {
        return portfolioName;
    }

    /**
     * Uses String.compareTo, which is case-sensitive: "Zeta" sorts before "alpha" because
     * uppercase letters have lower char values.
     */
    @Override
    public int compareTo(PortfolioBean o)
    {
        return getPortfolioName().compareTo(o.getPortfolioName());
    }


    /**
     * Prints the name after a single opening quote, for example portfolioName,'Main.
     */
    @Override
    public String toString() {
        return "portfolioName,'" + portfolioName ;
    }
}
