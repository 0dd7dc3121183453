/*
 * JPA entity for one recorded basket event: its profit, time, contract and basket prices, buy flag
 * and number of baskets, plus the BasketRunner it belongs to. The runner link is the owning side
 * of BasketRunner's basketEvents collection, so the foreign key is written from here. All values
 * are wrappers with no defaults, so any of them can be stored as null.
 */
package com.dalrolio.capital.settings;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class BasketEvent
{
    private Float profit;
    private Date date;
    private Float contractPrice;
    private Float basketPrice;
    private Boolean buy;
    private Integer numberOfBaskets;
    private Integer basketEventId;

    private BasketRunner runner;


    @Basic
    public Float getProfit() {
        return profit;
    }

    public void setProfit(Float profit) {
        this.profit = profit;
    }

    @Basic
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Basic
    public Float getContractPrice() {
        return contractPrice;
    }

    public void setContractPrice(Float contractPrice) {
        this.contractPrice = contractPrice;
    }

    @Basic
    public Float getBasketPrice() {
        return basketPrice;
    }

    public void setBasketPrice(Float basketPrice) {
        this.basketPrice = basketPrice;
    }

    /**
     * A wrapper with no default, so an event can be stored with neither true nor false.
     */
    @Basic
    public Boolean getBuy() {
        return buy;
    }

    public void setBuy(Boolean buy) {
        this.buy = buy;
    }

    @Basic
    public Integer getNumberOfBaskets() {
        return numberOfBaskets;
    }

    public void setNumberOfBaskets(Integer numberOfBaskets) {
        this.numberOfBaskets = numberOfBaskets;
    }

    /**
     * The key is generated by the provider on persist, so it is null on a new event.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getBasketEventId() {
        return basketEventId;
    }

    public void setBasketEventId(Integer basketEventId) {
        this.basketEventId = basketEventId;
    }

    /**
     * Set this before persisting: the runner's event collection is mapped by this property, so an
     * event whose runner is unset is not linked in the database even if it sits in the runner's
     * collection.
     */
    @ManyToOne
    public BasketRunner getRunner() {
        return runner;
    }

    public void setRunner(BasketRunner runner) {
        this.runner = runner;
    }
}
