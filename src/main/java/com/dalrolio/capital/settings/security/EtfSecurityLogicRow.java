/*
 * One entry of the fund table held by EtfSecurityLogic, pairing an underlying asset with a numeric
 * requirement value. Nothing here prevents two rows from naming the same asset.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.enums.MegamaAsset;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
@UIBindable
public class EtfSecurityLogicRow extends BarakModelImpl{

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }


    @Display("נכס בסיס")
    private MegamaAsset megamaAsset;

    @Display("דרישה")
    private Double value;

    private Integer hibernateId;

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }


    /**
     * The asset is stored by MegamaAsset constant name, so renaming a constant breaks rows that
     * are already saved.
     */
    @Enumerated(EnumType.STRING)
    public MegamaAsset getMegamaAsset() {
        return megamaAsset;
    }

    public void setMegamaAsset(MegamaAsset megamaAsset) {
        this.megamaAsset = megamaAsset;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
