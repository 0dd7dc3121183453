/*
 * Persists options trading limits for one base asset and one Rows category: a securities demand, a
 * daily premium cap, a per-strike amount cap and delta, gamma and vega values. Rows is a nested
 * enum whose constants each carry a Hebrew label that toString returns, while JPA stores the
 * constant name. The @Id is on getHibernateId, so the mapping uses property access and the
 * getter/setter pairs define the columns.
 */
package com.dalrolio.capital.model.entity.parameters;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;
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
@UIBindable
public class OptionsTradingParameters extends BarakModelImpl implements HibernatePersistable {

    @Display(value = "נכס בסיס", hide = true)
    private TABaseAsset taBaseAsset;

    @Display("סוג")
    private Rows row;

    @Display("דרישת בטחונות")
    private Double securitiesDemand;

    @Display("מגבלת פרמיה יומית")
    private Double dailyPremiumRestriction;

    @Display("מגבלת כמות לסטרייק")
    private Integer strikeAmountRestriction;

    @Display("דלתא")
    private Double delta;

    @Display("גמה")
    private Double gamma;

    @Display("וגה")
    private Double vega;

    private Integer hibernateId;

    /**
     * Each constant implements BarakModel and keeps a Hebrew label. The EnumType.STRING mapping on
     * getRow uses name(), not toString(), so the labels can change freely, but the database holds
     * the constant names.
     */
    public enum Rows implements BarakModel {
        inDay("תוך יומי"),
        inDay5("תוך יומי +- תנודה קטנה"),
        inDay10("תוך יומי +- תנודה גדולה"),
        endDay("סוף יום"),
        ;

        @Display("שם")
        private final String hebrewName;

        Rows(String hebrewName) {
            this.hebrewName = hebrewName;
        }

        public String getHebrewName() {
            return hebrewName;
        }

        /**
         * Replaces the default name-based text with the Hebrew label, so code that needs the
         * stored identifier must call name() instead.
         */
        @Override
        public String toString() {
            return hebrewName;
        }
    }

    /**
     * JPA needs this no-argument constructor to build instances for loaded rows.
     */
    public OptionsTradingParameters() {
    }

    /**
     * Sets only the base asset. The row type and every limit stay null until set, so callers that
     * unbox them must check for null first.
     */
    public OptionsTradingParameters(TABaseAsset taBaseAsset) {
        this.taBaseAsset = taBaseAsset;
    }

    public OptionsTradingParameters(TABaseAsset taBaseAsset, Rows row, Double securitiesDemand, Double dailyPremiumRestriction, Integer strikeAmountRestriction, Double delta, Double gamma, Double vega) {
        this.taBaseAsset = taBaseAsset;
        this.row = row;
        this.securitiesDemand = securitiesDemand;
        this.dailyPremiumRestriction = dailyPremiumRestriction;
        this.strikeAmountRestriction = strikeAmountRestriction;
        this.delta = delta;
        this.gamma = gamma;
        this.vega = vega;
    }

    @Enumerated(EnumType.STRING)
    public TABaseAsset getTaBaseAsset() {
        return taBaseAsset;
    }

    public void setTaBaseAsset(TABaseAsset taBaseAsset) {
        this.taBaseAsset = taBaseAsset;
    }

    /**
     * Persisted by constant name: inDay5, for example, is stored as the text inDay5, not as its
     * Hebrew label.
     */
    @Enumerated(EnumType.STRING)
    public Rows getRow() {
        return row;
    }

    public void setRow(Rows row) {
        this.row = row;
    }

    public Double getDailyPremiumRestriction() {
        return dailyPremiumRestriction;
    }

    public void setDailyPremiumRestriction(Double dailyPremiumRestriction) {
        this.dailyPremiumRestriction = dailyPremiumRestriction;
    }

    public Double getSecuritiesDemand() {
        return securitiesDemand;
    }

    public void setSecuritiesDemand(Double securitiesDemand) {
        this.securitiesDemand = securitiesDemand;
    }

    /**
     * An Integer rather than a Double, unlike the other numeric values here; null means the value
     * has not been set.
     */
    public Integer getStrikeAmountRestriction() {
        return strikeAmountRestriction;
    }

    public void setStrikeAmountRestriction(Integer strikeAmountRestriction) {
        this.strikeAmountRestriction = strikeAmountRestriction;
    }

    public Double getDelta() {
        return delta;
    }

    public void setDelta(Double delta) {
        this.delta = delta;
    }

    public Double getGamma() {
        return gamma;
    }

    public void setGamma(Double gamma) {
        this.gamma = gamma;
    }

    public Double getVega() {
        return vega;
    }

    public void setVega(Double vega) {
        this.vega = vega;
    }

    /**
     * The key is null until the first persist, and the provider writes the generated value back
     * through setHibernateId.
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
