/*
 * Stores option settings as a joined PlatformSetting subclass in the optionSettings table, with a
 * many-to-many set of TradableGroup entities kept in a join table. superClassId mirrors the join
 * key read-only, while optionSettingsId is an ordinary column with no generated value.
 */
package com.dalrolio.capital.settings;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name= "optionSettings")
@PrimaryKeyJoinColumn(name="superClassId")
public class OptionSettings extends PlatformSetting {
    private Integer optionSettingsId;
    private Integer superClassId;

    private Collection<TradableGroup> tradablesGroups;

    /**
     * The provider needs this constructor to build rows. The groups start null until they are set.
     */
    public OptionSettings() {

    }


    public Integer getOptionSettingsId() {
        return optionSettingsId;
    }

    public void setOptionSettingsId(Integer optionSettingsId) {
        this.optionSettingsId = optionSettingsId;
    }

    /**
     * Read-only because this column is the join key to the PlatformSetting row, which the provider
     * fills.
     */
    @Basic@Column(updatable = false, insertable = false)
    public Integer getSuperClassId() {
        return superClassId;
    }

    public void setSuperClassId(Integer superClassId) {
        this.superClassId = superClassId;
    }


    /**
     * Removal is not cascaded across this many-to-many relation, since other settings may share
     * the same groups.
     */
    @ManyToMany (cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    public Collection<TradableGroup> getTradablesGroups() {
        return tradablesGroups;
    }

    public void setTradablesGroups(Collection<TradableGroup> tradablesGroups) {
        this.tradablesGroups = tradablesGroups;
    }
}
