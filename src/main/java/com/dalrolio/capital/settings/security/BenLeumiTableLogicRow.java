/*
 * One band of the table held by BenLeumiTableLogic. Each row covers a range from a minimum to a
 * maximum bond classification and a range from a minimum to a maximum duration, and gives a
 * corporate percent and a government percent for bonds in that band. Nothing here checks that a
 * minimum does not exceed its maximum or that two rows' bands do not overlap, so the code that
 * reads the table has to deal with either.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.enums.BondClassificationEnum;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
@UIBindable
public class BenLeumiTableLogicRow extends BarakModelImpl {

    @Display("דירוג מינימלי")
    private BondClassificationEnum minClassification;

    @Display("מח\"מ מינימלי")
    private Double minDuration;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    private Integer hibernateId;

    @Display("מח\"מ מקסימלי")
    private Double maxDuration;
    @Display("אחוז קונצרני")
    private Double corporatePercent;
    @Display("אחוז ממשלתי")
    private Double governmentPrecent;


    public Double getMinDuration() {
        return minDuration;
    }

    public void setMinDuration(Double minDuration) {
        this.minDuration = minDuration;
    }

    public Double getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(Double maxDuration) {
        this.maxDuration = maxDuration;
    }

    public Double getCorporatePercent() {
        return corporatePercent;
    }

    public void setCorporatePercent(Double corporatePercent) {
        this.corporatePercent = corporatePercent;
    }

    public Double getGovernmentPrecent() {
        return governmentPrecent;
    }

    public void setGovernmentPrecent(Double governmentPrecent) {
        this.governmentPrecent = governmentPrecent;
    }

    @Display("דירוג מקסימלי")
    private BondClassificationEnum maxClassification;

    /**
     * Both classification bounds are stored by enum constant name, so renaming a
     * BondClassificationEnum constant breaks rows that are already stored.
     */
    @Enumerated(EnumType.STRING)
    public BondClassificationEnum getMinClassification() {
        return minClassification;
    }

    public void setMinClassification(BondClassificationEnum minClassification) {
        this.minClassification = minClassification;
    }

    @Enumerated(EnumType.STRING)
    public BondClassificationEnum getMaxClassification() {
        return maxClassification;
    }

    public void setMaxClassification(BondClassificationEnum maxClassification) {
        this.maxClassification = maxClassification;
    }
}
