/*
 * Holds one row of a LeumiBondGovLogic. Each row pairs a BondGovType with a ReductionLeftover
 * choice and four nullable Double values: minimum, maximum, demand and secondary demand. Rows are
 * written and removed through the owning logic's cascade. @Display gives each field a Hebrew
 * caption.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;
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
public class LeumiBondGovLogicRow extends BarakModelImpl {
    @Display("סוג אג\"ח")
    private BondGovType bondGovType;

    @Display("קיזוז/שארית")
    private ReductionLeftover reductionOrLeftover;

    @Display("מינימום")
    private Double minimumDemand;

    @Display("מקסימום")
    private Double maximumDemand;

    @Display("דרישה")
    private Double demand;

    @Display("דרישה על פער מחם גדול")
    private Double secondaryDemand;

    private Integer hibernateId;

    public ReductionLeftover getReductionOrLeftover() {
        return reductionOrLeftover;
    }

    public void setReductionOrLeftover(ReductionLeftover reductionOrLeftover) {
        this.reductionOrLeftover = reductionOrLeftover;
    }

    /**
     * Two-way choice for each row. toString returns the Hebrew name, so anything that prints the
     * value shows that name instead of the constant.
     */
    public static enum ReductionLeftover implements BarakModel {
        Reduction("קיזוז"), Leftover("שארית");

        @Display("שם")
        private String hebName;

        ReductionLeftover(String hebName) {
            this.hebName = hebName;
        }

        public String getHebName() {
            return hebName;
        }

        @Override
        public String toString() {
            return hebName;
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    /**
     * Stored by constant name, so renaming a BondGovType constant leaves old rows matching no
     * constant.
     */
    @Enumerated(EnumType.STRING)
    public BondGovType getBondGovType() {
        return bondGovType;
    }

    public void setBondGovType(BondGovType bondGovType) {
        this.bondGovType = bondGovType;
    }

    public Double getMinimumDemand() {
        return minimumDemand;
    }

    public void setMinimumDemand(Double minimumDemand) {
        this.minimumDemand = minimumDemand;
    }

    public Double getMaximumDemand() {
        return maximumDemand;
    }

    public void setMaximumDemand(Double maximumDemand) {
        this.maximumDemand = maximumDemand;
    }

    public Double getDemand() {
        return demand;
    }

    public void setDemand(Double demand) {
        this.demand = demand;
    }

    public Double getSecondaryDemand() {
        return secondaryDemand;
    }

    public void setSecondaryDemand(Double secondaryDemand) {
        this.secondaryDemand = secondaryDemand;
    }
}
