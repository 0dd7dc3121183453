/*
 * Persisted snapshot of a deal in the deals_history table, built by copying a DealBean's fields
 * through its getters. It has no orderID, aggregated flag or additional data, and it has its own
 * generated id, so a history row is separate from the deal it came from. The Date and linked beans
 * are shared with the source deal, and the links cascade save-update.
 */
package com.dalrolio.capital.model.positionsserver;

import com.dalrolio.capital.model.enums.BuySell;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;

@Entity
@Table(name = "deals_history")
public class HistoryDealBean
{
    /**
     * Protected no-argument constructor that Hibernate uses to instantiate rows when loading.
     */
    protected HistoryDealBean ()
    {
    }

    /**
     * hibernateID is not copied and stays 0, so saving inserts a new history row. activitySum is
     * copied as stored, not recomputed from amount and price.
     */
    public HistoryDealBean (DealBean deal_p)
    {
        this.dealID = deal_p.getDealID();
        this.tradable = deal_p.getTradable();
        this.action = deal_p.getAction();
        this.amount = deal_p.getAmount();
        this.price = deal_p.getPrice();
        this.portfolio = deal_p.getPortfolio();
        this.account = deal_p.getAccount();
        this.date = deal_p.getDate();
        this.activitySum = deal_p.getActivitySum();
    }

    public int hibernateID;
    private String dealID;
    private TradableBean tradable;
    private BuySell action;
    private int amount;
    private float price;
    private PortfolioBean portfolio;
    private AccountBean account;
    private Date date;
    private float activitySum;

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
     * Unlike DealBean.setDate, this stores the given Date itself without copying it.
     */
    public void setDate(Date date)
    {
        this.date = date;
    }

    public float getActivitySum()
    {
        return activitySum;
    }

    public void setActivitySum(float activitySum)
    {
        this.activitySum = activitySum;
    }

    /**
     * Embeds the linked beans through their own toString. The portfolio prints as
     * portfolioName,'name; the account, which has no override, prints as its class name and the
     * hex hash of its name.
     */
    @Override
    public String toString()
    {
        return "HistoryDealBean{" +
                "hibernateID=" + hibernateID +
                ", dealID='" + dealID + '\'' +
                ", tradable=" + tradable +
                ", action=" + action +
                ", amount=" + amount +
                ", price=" + price +
                ", portfolio=" + portfolio +
                ", account=" + account +
                ", date='" + date + '\'' +
                ", activitySum=" + activitySum +
                '}';
    }
}
