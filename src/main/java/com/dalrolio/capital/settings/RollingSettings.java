/*
 * Persists one rolling-settings group as a PlatformSetting subclass; its row joins the parent on
 * superClassId and owns a collection of RollingSettingsRow entries.
 */
package com.dalrolio.capital.settings;

import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "rollingsettings")
@PrimaryKeyJoinColumn(name = "superClassId")
public class RollingSettings extends PlatformSetting {
    private Collection<RollingSettingsRow> rollingSettingsRows;

    /**
     * mappedBy makes each row's rollingSettings field the owner of the link, so rows must point
     * back here. Cascade ALL carries persist, merge and remove on to them.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "rollingSettings")
    public Collection<RollingSettingsRow> getRollingSettingsRows() {

        return rollingSettingsRows;
    }

    public void setRollingSettingsRows(Collection<RollingSettingsRow> rollingSettingsRows) {
        this.rollingSettingsRows = rollingSettingsRows;
    }
}
