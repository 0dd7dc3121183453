package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
@UIBindable
public class BondCoupon extends BarakModelImpl implements HibernatePersistable {
    @Display(value = "תאריך")
    private Date date;
    @Display(value = "קופון")
    private Float pay;
    @Display(value = "פידיון")
    private Float ransoming;

    /**
     * Null until the row is first saved; the generator fills it in then.
     */
    private Integer hibernateId;

    public BondCoupon() {
    }

    /**
     * Leaves ransoming null.
     */
    public BondCoupon(Date date, Float pay) {
        this.date = date;
        this.pay = pay;
    }


    public BondCoupon(Date date, Float pay, Float ransoming) {
        this.date = date;
        this.pay = pay;
        this.ransoming = ransoming;
    }

    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }


    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Float getPay() {
        return pay;
    }

    public void setPay(Float pay) {
        this.pay = pay;
    }

    public Float getRansoming() {
        return ransoming;
    }

    public void setRansoming(Float ransoming) {
        this.ransoming = ransoming;
    }
}
