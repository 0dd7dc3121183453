/*
 * Persistent row of the government bond table held by BenleumiBondGovTableLogic. Each row pairs a
 * long-side and a short-side bond type with three numeric values: minimum, duration difference and
 * base. The owning table logic saves and deletes its rows through a cascading one-to-many list.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.enums.BondGovType;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
@UIBindable
public class BenLeumiBondGovTableLogicRow extends BarakModelImpl {
    private Integer hibernateId;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    @Display("חבות")
    private BondGovType longBondGovType;
    @Display("בטחון")
    private BondGovType shortBondGovType;
    @Display("מינימום")
    private Double minimum;
    @Display("פערי מח\"מ")
    private Double durationDiff;
    @Display("בסיס")
    private Double base;



    /**
     * The enum is stored by constant name, not ordinal. Renaming a BondGovType constant leaves
     * existing rows unreadable, while reordering constants is harmless.
     */
    @Enumerated(EnumType.STRING)
    public BondGovType getLongBondGovType() {
        return longBondGovType;
    }

    public void setLongBondGovType(BondGovType longBondGovType) {
        this.longBondGovType = longBondGovType;
    }

    @Enumerated(EnumType.STRING)
    public BondGovType getShortBondGovType() {
        return shortBondGovType;
    }

    public void setShortBondGovType(BondGovType shortBondGovType) {
        this.shortBondGovType = shortBondGovType;
    }

    public Double getMinimum() {
        return minimum;
    }

    public void setMinimum(Double minimum) {
        this.minimum = minimum;
    }

    public Double getDurationDiff() {
        return durationDiff;
    }

    public void setDurationDiff(Double durationDiff) {
        this.durationDiff = durationDiff;
    }

    public Double getBase() {
        return base;
    }

    public void setBase(Double base) {
        this.base = base;
    }
}
