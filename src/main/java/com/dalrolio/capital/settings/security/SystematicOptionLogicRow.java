/*
 * One row of option demand settings: a base asset taken from an enum, paired with a nullable
 * demand value, each shown in the UI under a Hebrew label and stored with a generated id.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
@UIBindable
public class SystematicOptionLogicRow  extends BarakModelImpl {

    /**
     * Null until Hibernate assigns it on the first save of the row.
     */
    private Integer hibernateId;

    @Display("נכס בסיס ")
    private TABaseAsset baseAsset;

    /**
     * Boxed so a row can exist with no demand yet; unboxing null in a calculation throws
     * NullPointerException.
     */
    @Display("דרישה באחוזים")
    private Double demand;

    @Id
    @GeneratedValue (strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    /**
     * The enum-mapping annotation sits on the getter, as the id mapping does, so with property
     * access baseAsset is stored by constant name.
     */
    @Enumerated(EnumType.STRING)
    public TABaseAsset getBaseAsset() {
        return baseAsset;
    }

    public void setBaseAsset(TABaseAsset baseAsset) {
        this.baseAsset = baseAsset;
    }

    public Double getDemand() {
        return demand;
    }

    public void setDemand(Double demand) {
        this.demand = demand;
    }
}
