/*
 * Holds one row of corporate bond trading limits and maps it to a table through JPA. Each row has
 * a classification range from fromClassification to toClassification, caps on portfolio value and
 * position value, a duration and a scattering value. Because @Id sits on getHibernateId, the
 * persistence provider uses property access, so it reads and writes each column through the getter
 * and setter pairs rather than the fields. The @Display annotations on the fields are not part of
 * that table mapping.
 */
package com.dalrolio.capital.model.entity.parameters;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.enums.BondClassificationEnum;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class CorporateBondTradingParameters extends BarakModelImpl implements HibernatePersistable {

    @Display("מדירוג")
    private BondClassificationEnum fromClassification;

    @Display("עד דירוג")
    private BondClassificationEnum toClassification;

    @Display("שווי מקסימלי לתיק")
    private Double maxPortfolioValue;

    @Display("שווי מקסימלי לאחזקה")
    private Double maxPositionValue;

    @Display("מח\"מ")
    private Double duration;

    @Display("פיזור")
    private Double scattering;

    private Integer hibernateId;

    /**
     * JPA needs a no-argument constructor to create instances for rows loaded from the database;
     * every field starts null.
     */
    public CorporateBondTradingParameters() {
    }

    /**
     * Leaves hibernateId null, so persisting the object inserts a new row with a generated key
     * instead of updating an existing one.
     */
    public CorporateBondTradingParameters(BondClassificationEnum fromClassification, BondClassificationEnum toClassification, Double maxPortfolioValue, Double maxPositionValue, Double duration, Double scattering) {
        this.fromClassification = fromClassification;
        this.toClassification = toClassification;
        this.maxPortfolioValue = maxPortfolioValue;
        this.maxPositionValue = maxPositionValue;
        this.duration = duration;
        this.scattering = scattering;
    }

    /**
     * GenerationType.AUTO lets the provider pick the key strategy. The value stays null until the
     * entity is persisted, and the provider then writes it back through setHibernateId.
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

    /**
     * Stored as the enum constant's name, so renaming a BondClassificationEnum constant stops
     * existing rows from mapping back to it, while reordering the constants has no effect on
     * stored data.
     */
    @Enumerated(EnumType.STRING)
    public BondClassificationEnum getFromClassification() {
        return fromClassification;
    }

    public void setFromClassification(BondClassificationEnum fromClassification) {
        this.fromClassification = fromClassification;
    }

    @Enumerated(EnumType.STRING)
    public BondClassificationEnum getToClassification() {
        return toClassification;
    }

    public void setToClassification(BondClassificationEnum toClassification) {
        this.toClassification = toClassification;
    }

    public Double getMaxPortfolioValue() {
        return maxPortfolioValue;
    }

    public void setMaxPortfolioValue(Double maxPortfolioValue) {
        this.maxPortfolioValue = maxPortfolioValue;
    }

    public Double getMaxPositionValue() {
        return maxPositionValue;
    }

    public void setMaxPositionValue(Double maxPositionValue) {
        this.maxPositionValue = maxPositionValue;
    }

    public Double getDuration() {
        return duration;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    public Double getScattering() {
        return scattering;
    }

    public void setScattering(Double scattering) {
        this.scattering = scattering;
    }
}
