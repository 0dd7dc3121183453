/*
 * JPA entity holding one tradable's position for one account: start amount, amount done today,
 * total activity sum and the record's timestamp. The mapping annotations sit on the getters, so
 * the persistence provider reads and writes through the accessors rather than the fields.
 */
package com.dorrovan.mmm.position;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A tradable's position as kept by the platform for an account whose positions it manages
 * itself; the id is the account and tradable id joined.
 */
@Entity
public class SelfManagedTradablePosition {
    /**
     * Primary key. No generation is declared and the class never builds it, so whoever creates a
     * row must set it.
     */
    private String id;
    private String account;
    private String tradableId;
    private Date timestamp;
    /**
     * The boxed types let these columns hold null.
     */
    private Integer startAmount;
    private Integer amountDoneToday;
    private Float totalActivitySum;

    @Id
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Basic
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Basic
    public String getTradableId() {
        return tradableId;
    }

    public void setTradableId(String tradableId) {
        this.tradableId = tradableId;
    }

    @Basic
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Basic
    public Integer getStartAmount() {
        return startAmount;
    }

    public void setStartAmount(Integer startAmount) {
        this.startAmount = startAmount;
    }

    @Basic
    public Integer getAmountDoneToday() {
        return amountDoneToday;
    }

    public void setAmountDoneToday(Integer amountDoneToday) {
        this.amountDoneToday = amountDoneToday;
    }

    @Basic
    public Float getTotalActivitySum() {
        return totalActivitySum;
    }

    public void setTotalActivitySum(Float totalActivitySum) {
        this.totalActivitySum = totalActivitySum;
    }
}
