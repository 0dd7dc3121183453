/*
 * Mutable holder for one bond cash flow on a date, with ransoming, coupon and couponWithTax as
 * floats. It converts to and from the BondCoupon entity using only the date and coupon.
 */
package com.dalrolio.capital.util.bond;

import com.dalrolio.capital.model.entity.BondCoupon;

import java.util.Date;

public class BondFlowPojo {
    private Date date;
    private float ransoming;
    private float coupon;
    private float couponWithTax;

    public BondFlowPojo(Date date, float ransoming, float coupon, float couponWithTax) {
        // The caller's Date reference is stored as is, so later changes to that Date object show
        // through getDate.
        this.date = date;
        this.ransoming = ransoming;
        this.coupon = coupon;
        this.couponWithTax = couponWithTax;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public float getRansoming() {
        return ransoming;
    }

    public void setRansoming(float ransoming) {
        this.ransoming = ransoming;
    }

    public float getCoupon() {
        return coupon;
    }

    public void setCoupon(float coupon) {
        this.coupon = coupon;
    }

    public float getCouponWithTax() {
        return couponWithTax;
    }

    public void setCouponWithTax(float couponWithTax) {
        this.couponWithTax = couponWithTax;
    }

    @Override
    public String toString()
    {
        return "BondFlowPojo{" +
				"date='" + date + '\'' +
				", ransoming=" + ransoming +
				", coupon=" + coupon +
				", couponWithTax=" + couponWithTax +
				'}';
    }

    public BondCoupon getBondCoupon() {
        // Builds a new BondCoupon from the date and coupon alone, so ransoming and couponWithTax
        // are not carried over.
        return new BondCoupon(getDate(), getCoupon());
    }

    public void setBondCoupon(BondCoupon bondCoupon) {
        // Writes this flow's date and coupon into the given BondCoupon, changing the argument
        // rather than this object, and a null argument throws NullPointerException.
        bondCoupon.setDate(getDate());
        bondCoupon.setPay(getCoupon());
    }

}
