/*
 * Acts as the persisted root for platform settings. JOINED inheritance keeps the shared columns in
 * this table, and each subclass, such as RollingSettings, keeps its own table joined on the
 * primary key. Extending JGoodies Model gives subclasses property change support.
 */
package com.dalrolio.capital.settings;

import com.jgoodies.binding.beans.Model;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class PlatformSetting extends Model {
    private Integer settingId;
    private SettingTypeEntity settingType;

    private Integer settingType_type;

    public PlatformSetting() {
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getSettingId() {
        return settingId;
    }

    public void setSettingId(Integer settingId) {
        this.settingId = settingId;
    }

    /**
     * optional = false, so every setting needs a type before it is saved.
     */
    @ManyToOne(optional = false)
    public SettingTypeEntity getSettingType() {
        return settingType;
    }

    public void setSettingType(SettingTypeEntity settingType) {
        this.settingType = settingType;
    }

    /**
     * This column is read-only for JPA, which neither inserts nor updates it. Its value comes only
     * from loading, and the setter changes only the in-memory value.
     */
    @Basic
    @Column(updatable = false, insertable = false)
    public Integer getSettingType_type() {
        return settingType_type;
    }


    public void setSettingType_type(Integer settingType_type) {
        this.settingType_type = settingType_type;
    }
}
