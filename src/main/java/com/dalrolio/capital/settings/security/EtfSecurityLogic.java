/*
 * Exchange-traded fund logic whose requirement is a list of EtfSecurityLogicRow entries, one per
 * underlying asset. The rows live and die with this owner through the cascading one-to-many
 * mapping.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.UIBindable;

import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@DiscriminatorValue(value = "EtfSecurityLogic")
@UIBindable
public class EtfSecurityLogic extends Logic {

    private List<EtfSecurityLogicRow> etfSecurityLogicRows;

    /**
     * Rows dropped from this list are deleted as orphans, and added rows are saved with the owner.
     */
    @OneToMany
    @Cascade({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
    public List<EtfSecurityLogicRow> getEtfSecurityLogicRows() {
        return etfSecurityLogicRows;
    }

    public void setEtfSecurityLogicRows(List<EtfSecurityLogicRow> etfSecurityLogicRows) {
        this.etfSecurityLogicRows = etfSecurityLogicRows;
    }

    @Override
    public String toString()
    {
        return "תעודות סל";
    }
}
