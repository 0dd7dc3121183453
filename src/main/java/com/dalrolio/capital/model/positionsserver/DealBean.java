/*
 * Persisted trade in the deals table: a tradable bought or sold in some amount and at some price,
 * for a portfolio and account, on a date. A deal is identified by dealID, optionally prefixed by
 * orderID, and by a generated Hibernate id; equals accepts a match on either. The tradable,
 * portfolio and account links cascade save-update, so saving a deal also saves linked beans that
 * are not yet stored.
 */
package com.dalrolio.capital.model.positionsserver;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.positionsserver.utils.ManualDealsRandomizer;
import com.dalrolio.capital.ui.IDisplayable;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;

@Entity
@Table(name = "deals")
public class DealBean implements Serializable,IDisplayable
{
    public  DealBean ( )
    {
    }

    /**
     * Copies every field from deal, sharing the linked beans and the Date by reference. With
     * createManualDealID true, the copy becomes a new unsaved deal: its id is 0, so Hibernate
     * inserts it, it gets a fresh dealID from ManualDealsRandomizer, and it has no orderID, so its
     * full id is just the new dealID.
     */
    public DealBean ( DealBean deal, boolean createManualDealID)
    {
        this.hibernateID = createManualDealID ? 0 : deal.hibernateID;
        this.dealID = createManualDealID ? ManualDealsRandomizer.getInstance().getNewDealID() : deal.dealID;
        this.orderID = createManualDealID ? null : deal.orderID;
        this.tradable = deal.tradable;
        this.action = deal.action;
        this.amount = deal.amount;
        this.price = deal.price;
        this.portfolio = deal.portfolio;
        this.account = deal.account;
        this.date = deal.date;
        this.activitySum = deal.activitySum;
        this.aggregated = deal.aggregated;
        this.dealAdditionalData = deal.dealAdditionalData;
    }


    /**
     * Public, but mapped through getHibernateID. A value of 0 means the deal is not saved yet, and
     * equals relies on that.
     */
    public int hibernateID;
    private String dealID;
    private String orderID;
    private TradableBean tradable;
    private BuySell action;
    private int amount;
    private float price;
    private PortfolioBean portfolio;
    private AccountBean account;
    private Date date;
    /**
     * The field constructors set this to amount * price; for example, 100 units at 12.5 give
     * 1250.0.
     */
    private float activitySum;
    private boolean aggregated = false;
    private String dealAdditionalData;

    /**
     * Leaves dealID empty, so getFullDealID returns only the orderID, or empty text if orderID is
     * null. The date is stored as given, not copied the way setDate copies it.
     */
    public DealBean(
            String orderID,
            TradableBean tradable,
            BuySell action,
            int amount,
            float price,
            PortfolioBean portfolio,
            AccountBean account,
            Date date,
            boolean aggregated)
    {
        this.orderID = orderID;
        this.tradable = tradable;
        this.action = action;
        this.amount = amount;
        this.price = price;
        this.portfolio = portfolio;
        this.account = account;
        this.date = date;
        this.activitySum = amount * price;
        this.aggregated = aggregated;
        this.dealID = "";
    }

    /**
     * Same as the previous constructor but with an explicit dealID; dealAdditionalData stays null
     * in both.
     */
    public DealBean(
            String dealID,
            String orderID,
            TradableBean tradable,
            BuySell action,
            int amount,
            float price,
            PortfolioBean portfolio,
            AccountBean account,
            Date date,
            boolean aggregated)
    {
        this.dealID = dealID;
        this.orderID = orderID;
        this.tradable = tradable;
        this.action = action;
        this.amount = amount;
        this.price = price;
        this.portfolio = portfolio;
        this.account = account;
        this.date = date;
        this.activitySum = amount * price;
        this.aggregated = aggregated;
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

    public String getDealID()
    {
        return dealID;
    }

    public void setDealID(String dealID)
    {
        this.dealID = dealID;
    }


    public String getOrderID()
    {
        return orderID;
    }

    public void setOrderID(String orderID)
    {
        this.orderID = orderID;
    }

    /**
     * Joins orderID and dealID with no separator, treating a null orderID as empty: order "A1" and
     * deal "7" give "A17".
     */
    @Transient
    public String getFullDealID()
    {
        String ordId = this.orderID != null ? this.orderID : "";
        return ordId + dealID;
    }

    @ManyToOne
    @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    public TradableBean getTradable()
    {
        return tradable;
    }

    public void setTradable(TradableBean tradable)
    {
        this.tradable = tradable;
    }

    public BuySell getAction()
    {
        return action;
    }

    public void setAction(BuySell action)
    {
        this.action = action;
    }

    public int getAmount()
    {
        return amount;
    }

    public void setAmount(int amount)
    {
        this.amount = amount;
    }

    public float getPrice()
    {
        return price;
    }

    public void setPrice(float price)
    {
        this.price = price;
    }

    @ManyToOne
    @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    public PortfolioBean getPortfolio()
    {
        return portfolio;
    }

    public void setPortfolio(PortfolioBean portfolio)
    {
        this.portfolio = portfolio;
    }

    @ManyToOne
    @Cascade(org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    public AccountBean getAccount()
    {
        return account;
    }

    public void setAccount(AccountBean account)
    {
        this.account = account;
    }

    public Date getDate()
    {
        return date;
    }

    /**
     * Stores a copy, so later changes to the caller's Date do not reach the deal; null clears the
     * date. getDate returns the stored instance itself.
     */
    public void setDate(Date date)
    {
        if (date != null)
        {
            this.date = new Date(date.getTime());
        } else
        {
            this.date = null;
        }
    }

    public float getActivitySum()
    {
        return activitySum;
    }


    public boolean isAggregated()
    {
        return aggregated;
    }

    public void setAggregated(boolean aggregated)
    {
        this.aggregated = aggregated;
    }

    public String getDealAdditionalData()
    {
        return dealAdditionalData;
    }

    public void setDealAdditionalData(String dealAdditionalData)
    {
        this.dealAdditionalData = dealAdditionalData;
    }


    @Transient
    public String getTradableId()
    {
        return tradable.getTradableId();
    }

    /**
     * Requires portfolio to be set; this is not mapped as a column.
     */
    @Transient
    public String getPortfolioName()
    {
        return portfolio.getPortfolioName();
    }

    /**
     * Overwrites the value derived in the constructors. setAmount and setPrice never recompute it,
     * so callers keep it in step.
     */
    public void setActivitySum(float activitySum)
    {
        this.activitySum = activitySum;
    }

    /**
     * Equal when full ids match or non-zero Hibernate ids match; unsaved deals (id 0) are not
     * matched by Hibernate id. hashCode is not overridden.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean eql = false;

        if (obj instanceof DealBean )
        {
            DealBean deal = (DealBean)obj;
            // Two deals both built with a null orderID by the constructor without a dealID have
            // full id "" and compare equal even when their Hibernate ids differ.
            if ((this.getFullDealID().equals(deal.getFullDealID())) || (this.hibernateID != 0 && this.hibernateID == deal.getHibernateID()))
            {
               eql = true;
            }
        }

        return eql;
    }

    /**
     * Dereferences tradable, portfolio and account, so all three must be set.
     */
    @Override
    public String toString() {
        return "" +

                "dealID='" + dealID + '\'' +
                ", orderID='" + orderID + '\'' +
                ", Tradable=" + tradable.getTradableId() + ":" +tradable.getTradableName() +
                ", action=" + action +
                ", amount=" + amount +
                ", price=" + price +
                ", portfolio=" + portfolio.getPortfolioName() +
                ", account=" + account.getAccountName() +
                ", date='" + date + '\'' +
                ", aggregated=" + aggregated ;
    }

    
    /**
     * Shows the dealID alone, without the orderID prefix that getFullDealID adds.
     */
    @Transient
    public String getDisplayString()
    {
        return this.dealID;
    }

    /**
     * Renames the linked PortfolioBean itself, so every deal sharing that instance sees the new
     * name. Because PortfolioBean's equals and hashCode use the name, the rename changes them as
     * well. The portfolio must be set.
     */
    public void setPortfolioName(String portfolioName)
    {
        this.portfolio.setPortfolioName(portfolioName);
    }
}
