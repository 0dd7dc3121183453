/*
 * Persists position limits for one base asset. These are maximum amounts for rising and falling
 * market exposure and two company-level exposure percentages, one actual and one a restriction.
 * The @Id on getHibernateId selects JPA property access, so the getter/setter pairs map the
 * columns. Each numeric field is a boxed Double that stays null until set.
 */
package com.dalrolio.capital.model.entity.parameters;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class PositionRestrictionsTradingParameters extends BarakModelImpl implements HibernatePersistable {

    @Display("מדד")
    private TABaseAsset taBaseAsset;

    @Display("כמות ע.נ. מקסימאלית בחשיפת שוק עולה")
    private Double maxAmountInUpExposureMarket;

    @Display("כמות ע.נ. מקסימאלית בחשיפת שוק יורד")
    private Double maxAmountInDownExposureMarket;

    @Display("אחוז מסך החשיפה בפועל ברמת חברה")
    private Double actualExposurePercentFromCompany;

    @Display("אחוז מסך המגבלה ברמת חברה")
    private Double exposurePercentFromCompanyRestriction;

    private Integer hibernateId;


    /**
     * JPA needs this no-argument constructor to create instances when it loads rows.
     */
    public PositionRestrictionsTradingParameters() {
    }

    /**
     * The argument order differs from the field order: the restriction percentage comes before the
     * actual percentage. Both are Double, so swapping the last two arguments compiles and stores
     * each value in the other column.
     */
    public PositionRestrictionsTradingParameters(TABaseAsset taBaseAsset, Double maxAmountInUpExposureMarket, Double maxAmountInDownExposureMarket, Double exposurePercentFromCompanyRestriction, Double actualExposurePercentFromCompany) {
        this.taBaseAsset = taBaseAsset;
        this.maxAmountInUpExposureMarket = maxAmountInUpExposureMarket;
        this.maxAmountInDownExposureMarket = maxAmountInDownExposureMarket;
        this.exposurePercentFromCompanyRestriction = exposurePercentFromCompanyRestriction;
        this.actualExposurePercentFromCompany = actualExposurePercentFromCompany;
    }

    @Enumerated(EnumType.STRING)
    public TABaseAsset getTaBaseAsset() {
        return taBaseAsset;
    }

    public void setTaBaseAsset(TABaseAsset taBaseAsset) {
        this.taBaseAsset = taBaseAsset;
    }

    public Double getMaxAmountInUpExposureMarket() {
        return maxAmountInUpExposureMarket;
    }

    public void setMaxAmountInUpExposureMarket(Double maxAmountInUpExposureMarket) {
        this.maxAmountInUpExposureMarket = maxAmountInUpExposureMarket;
    }

    public Double getMaxAmountInDownExposureMarket() {
        return maxAmountInDownExposureMarket;
    }

    public void setMaxAmountInDownExposureMarket(Double maxAmountInDownExposureMarket) {
        this.maxAmountInDownExposureMarket = maxAmountInDownExposureMarket;
    }

    public Double getActualExposurePercentFromCompany() {
        return actualExposurePercentFromCompany;
    }

    public void setActualExposurePercentFromCompany(Double actualExposurePercentFromCompany) {
        this.actualExposurePercentFromCompany = actualExposurePercentFromCompany;
    }

    public Double getExposurePercentFromCompanyRestriction() {
        return exposurePercentFromCompanyRestriction;
    }

    public void setExposurePercentFromCompanyRestriction(Double exposurePercentFromCompanyRestriction) {
        this.exposurePercentFromCompanyRestriction = exposurePercentFromCompanyRestriction;
    }

    /**
     * The generated key is null before the first persist. The provider writes it back through
     * setHibernateId, which property access requires.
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
