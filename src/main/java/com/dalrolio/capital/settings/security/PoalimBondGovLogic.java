/*
 * Logic variant under discriminator PoalimBondGovLogic. It combines one scalar, longShortDemand,
 * with an owned list of PoalimBondGovTableLogicRow entities.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;

import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@DiscriminatorValue("PoalimBondGovLogic")
@UIBindable
public class PoalimBondGovLogic extends Logic {

    @Display("דרישה על קיזוז")
    private Double longShortDemand;

    /**
     * Package-private field behind the mapped getter. With property access, JPA reads and writes
     * the list through the getter and setter, not through this field.
     */
    List<PoalimBondGovTableLogicRow> poalimBondGovTableLogicRows;

    /**
     * Rows are saved, merged and deleted along with this logic, and a row taken out of the list is
     * deleted as an orphan. No mappedBy is given, so the link is one-directional from the logic to
     * its rows.
     */
    @OneToMany
    @Cascade({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
    public List<PoalimBondGovTableLogicRow> getPoalimBondGovTableLogicRows() {
        return poalimBondGovTableLogicRows;
    }

    public void setPoalimBondGovTableLogicRows(List<PoalimBondGovTableLogicRow> poalimBondGovTableLogicRows) {
        this.poalimBondGovTableLogicRows = poalimBondGovTableLogicRows;
    }

    public Double getLongShortDemand() {
        return longShortDemand;
    }

    public void setLongShortDemand(Double longShortDemand) {
        this.longShortDemand = longShortDemand;
    }

    @Override
    public String toString() {
        return "טבלת אג\"ח ממשלתי";
    }
}
