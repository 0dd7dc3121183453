/*
 * Persists government bond trading limits for one bond type: a durationInMoney value and an
 * exposureAttachingInMoney value, both boxed doubles that stay null until set. The @Id sits on the
 * getter, so JPA uses property access and each getter/setter pair defines a column.
 */
package com.dalrolio.capital.model.entity.parameters;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.enums.BondTypeEnum;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class GovernmentBondTradingParameters extends BarakModelImpl implements HibernatePersistable {

    @Display("סוג")
    private BondTypeEnum bondTypeEnum;

    @Display("מח\"מ בכסף")
    private Double durationInMoney;

    @Display("חשיפת הצמדה בכסף")
    private Double exposureAttachingInMoney;

    private Integer hibernateId;

    /**
     * JPA needs this no-argument constructor to build instances for rows it loads.
     */
    public GovernmentBondTradingParameters() {
    }

    /**
     * The id is left null here, and the provider assigns it when the row is first persisted.
     */
    public GovernmentBondTradingParameters(BondTypeEnum bondTypeEnum, Double durationInMoney, Double exposureAttachingInMoney) {
        this.bondTypeEnum = bondTypeEnum;
        this.durationInMoney = durationInMoney;
        this.exposureAttachingInMoney = exposureAttachingInMoney;
    }

    /**
     * Saved as the BondTypeEnum constant name, so renaming a constant breaks the match with rows
     * already stored.
     */
    @Enumerated(EnumType.STRING)
    public BondTypeEnum getBondTypeEnum() {
        return bondTypeEnum;
    }

    public void setBondTypeEnum(BondTypeEnum bondTypeEnum) {
        this.bondTypeEnum = bondTypeEnum;
    }

    public Double getDurationInMoney() {
        return durationInMoney;
    }

    public void setDurationInMoney(Double durationInMoney) {
        this.durationInMoney = durationInMoney;
    }

    public Double getExposureAttachingInMoney() {
        return exposureAttachingInMoney;
    }

    public void setExposureAttachingInMoney(Double exposureAttachingInMoney) {
        this.exposureAttachingInMoney = exposureAttachingInMoney;
    }

    /**
     * A null key before the first persist is normal; because the mapping uses property access, the
     * provider sets the generated value through setHibernateId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Override
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }


}
