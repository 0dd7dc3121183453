/*
 * Persistent calculation data for a bond: a current and a base index price, a list of coupons, a
 * yield and a duration, and an expiry timestamp for the calculation. The record owns its coupons
 * and cascades every operation to them. The two index prices are references that may be shared,
 * and they are saved along with the record. Yield and duration live only in memory.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@UIBindable
public class BondMetaData extends BarakModelImpl implements Serializable, HibernatePersistable {
    private IndexPrice currentIndexPrice;
    private IndexPrice baseIndexPrice;
    private List<BondCoupon> coupons;
    private Integer hibernateId;
    /**
     * Yield and duration are primitives, so they read 0 until set. Because their getters are
     * transient, they are back to 0 after the record is reloaded.
     */
    private float yield;
    private float duration;
    private DateTime calcExpireDate;


    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    /**
     * Coupons load eagerly with the record. Saving or deleting the record cascades to them, and a
     * coupon taken out of the list is deleted as an orphan.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @Cascade({CascadeType.DELETE_ORPHAN, CascadeType.ALL})
    public List<BondCoupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<BondCoupon> coupons) {
        this.coupons = coupons;
    }



    /**
     * Saving this record also saves the referenced index price; deleting it leaves the index
     * price in place, since it is many-to-one and may be shared.
     */
    @ManyToOne(cascade = {javax.persistence.CascadeType.PERSIST, javax.persistence.CascadeType.MERGE, javax.persistence.CascadeType.REFRESH}, fetch = FetchType.EAGER)
    @Cascade({CascadeType.SAVE_UPDATE, CascadeType.LOCK, CascadeType.EVICT, CascadeType.REPLICATE})
    public IndexPrice getCurrentIndexPrice() {
        return currentIndexPrice;
    }

    public void setCurrentIndexPrice(IndexPrice currentIndexPrice) {
        this.currentIndexPrice = currentIndexPrice;
    }

    /**
     * Mapped and cascaded the same way as the current index price.
     */
    @ManyToOne(cascade = {javax.persistence.CascadeType.PERSIST, javax.persistence.CascadeType.MERGE, javax.persistence.CascadeType.REFRESH}, fetch = FetchType.EAGER)
    @Cascade({CascadeType.SAVE_UPDATE, CascadeType.LOCK, CascadeType.EVICT, CascadeType.REPLICATE})
    public IndexPrice getBaseIndexPrice() {
        return baseIndexPrice;
    }

    public void setBaseIndexPrice(IndexPrice baseIndexPrice) {
        this.baseIndexPrice = baseIndexPrice;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    @Transient
    public float getYield() {
        return yield;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Transient
    public float getDuration() {
        return duration;
    }

    public void setCalcExpireDate(DateTime calcExpireDate) {
        this.calcExpireDate = calcExpireDate;
    }

    /**
     * Stored through the Joda-Time Hibernate user type named here, so this class keeps a DateTime
     * without converting it.
     */
    @Type(type = "org.joda.time.contrib.hibernate.PersistentDateTime")
    public DateTime getCalcExpireDate() {
        return calcExpireDate;
    }



}
