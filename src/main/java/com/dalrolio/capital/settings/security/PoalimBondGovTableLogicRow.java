/*
 * One row of a PoalimBondGovLogic. For a BondGovType and a duration range from fromDuration to
 * toDuration, it holds a demand value and a StrategiesMarginCalculation choice. Rows have their
 * own generated key and are persisted through the owning logic's cascade.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.enums.BondGovType;
import com.dalrolio.capital.model.enums.StrategiesMarginCalculation;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
@UIBindable
public class PoalimBondGovTableLogicRow extends BarakModelImpl {

    @Display("סוג")
    private BondGovType govType;

    /**
     * Nothing here requires fromDuration to be at most toDuration or says whether the bounds are
     * inclusive, and both may be null.
     */
    @Display("ממח\"מ")
    private Double fromDuration;

    @Display("למח\"מ")
    private Double toDuration;

    @Display("דרישה")
    private Double deamnd;

    @Display("חישוב דרישה לפי")
    private StrategiesMarginCalculation strategiesMarginCalculation;

    private Integer hibernateId;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    /**
     * Both enum getters use STRING mapping, so stored values are constant names: they survive
     * reordering but not renaming.
     */
    @Enumerated(EnumType.STRING)
    public StrategiesMarginCalculation getStrategiesMarginCalculation() {
        return strategiesMarginCalculation;
    }

    public void setStrategiesMarginCalculation(StrategiesMarginCalculation strategiesMarginCalculation) {
        this.strategiesMarginCalculation = strategiesMarginCalculation;
    }

    @Enumerated(EnumType.STRING)
    public BondGovType getGovType() {
        return govType;
    }

    public void setGovType(BondGovType govType) {
        this.govType = govType;
    }

    public Double getFromDuration() {
        return fromDuration;
    }

    public void setFromDuration(Double fromDuration) {
        this.fromDuration = fromDuration;
    }

    public Double getToDuration() {
        return toDuration;
    }

    public void setToDuration(Double toDuration) {
        this.toDuration = toDuration;
    }

    /**
     * The accessors follow the field spelling deamnd, and under property access the default column
     * name comes from that property name. Renaming the accessor pair changes the column JPA
     * expects.
     */
    public Double getDeamnd() {
        return deamnd;
    }

    public void setDeamnd(Double deamnd) {
        this.deamnd = deamnd;
    }
}
