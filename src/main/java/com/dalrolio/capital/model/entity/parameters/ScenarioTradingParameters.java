/*
 * Persists scenario parameters for one base asset and one bank: spot and vol percentages, a base
 * vol, and spot and vol percentages for one week before expiry. The @Id is on the getter, so JPA
 * reads and writes the values through the getter/setter pairs, and a field added without such a
 * pair would not be stored.
 */
package com.dalrolio.capital.model.entity.parameters;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.entity.BankName;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class ScenarioTradingParameters extends BarakModelImpl implements HibernatePersistable {

    @Display("מדד")
    private TABaseAsset taBaseAsset;

    @Display("בנק")
    private BankName bankName;

    @Display("Spot %")
    private Double spot;

    @Display("Vol %")
    private Double vol;

    @Display("תנודתיות בסיס")
    private Double baseVol;

    @Display("שבוע לפקיעה Spot %")
    private Double spotOneWeek;

    @Display("שבוע לפקיעה Vol %")
    private Double volOneWeek;

    private Integer hibernateId;

    /**
     * JPA needs this no-argument constructor to build instances for loaded rows.
     */
    public ScenarioTradingParameters() {
    }

    /**
     * Fills only spot and vol. The base asset, bank, base vol and one-week values stay null, and
     * so does the id until the first persist.
     */
    public ScenarioTradingParameters(Double spot, Double vol) {
        this.spot = spot;
        this.vol = vol;
    }



    @Enumerated(EnumType.STRING)
    public TABaseAsset getTaBaseAsset() {
        return taBaseAsset;
    }

    public void setTaBaseAsset(TABaseAsset taBaseAsset) {
        this.taBaseAsset = taBaseAsset;
    }

    public Double getSpot() {
        return spot;
    }

    public void setSpot(Double spot) {
        this.spot = spot;
    }

    public Double getVol() {
        return vol;
    }

    public void setVol(Double vol) {
        this.vol = vol;
    }

    public BankName getBankName() {
        return bankName;
    }

    public void setBankName(BankName bankName) {
        this.bankName = bankName;
    }

    public Double getSpotOneWeek() {
        return spotOneWeek;
    }

    public void setSpotOneWeek(Double spotOneWeek) {
        this.spotOneWeek = spotOneWeek;
    }

    public Double getVolOneWeek() {
        return volOneWeek;
    }

    public void setVolOneWeek(Double volOneWeek) {
        this.volOneWeek = volOneWeek;
    }

    public Double getBaseVol() {
        return baseVol;
    }

    public void setBaseVol(Double baseVol) {
        this.baseVol = baseVol;
    }

    /**
     * The key is null before the first persist; the provider picks the strategy under AUTO and
     * sets the value through setHibernateId.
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
