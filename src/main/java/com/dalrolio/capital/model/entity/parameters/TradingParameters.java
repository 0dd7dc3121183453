/*
 * JPA entity holding one set of trading limits: an exchange, four numeric limits and six lists of
 * per-instrument parameter entities. The identifier is mapped on its getter, so the provider reads
 * and writes state through the accessors rather than the fields, and persistent property names
 * follow the getter names. Saving, merging or deleting an instance cascades to every child list,
 * and each list loads lazily on first access.
 */
package com.dalrolio.capital.model.entity.parameters;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.enums.ExchangeEnum;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * UIBindable and Display are this project's own annotations; the persistence mapping comes only
 * from Entity, Table and the annotations on the getters.
 */
@UIBindable
@Entity
@Table(name = "new_trading_parameters")
public class TradingParameters extends BarakModelImpl implements HibernatePersistable {

    /**
     * Each Display value is a UI label for the field below it; this field is named exchangeEnum
     * but its accessors are getExchange and setExchange, so the persistent property is called
     * exchange.
     */
    @Display("מיקום המסחר")
    private ExchangeEnum exchangeEnum;

    @Display("בטחונות כוללים מקסימאלים")
    private Double maxTotalMargins;

    @Display("הפסד יומי מקסימלי")
    private Double maxDailyLoss;

    @Display("הפסד מצטבר מקסימלי")
    private Double maxAccumulatedLoss;

    /**
     * The child lists start as null from either constructor and stay null until a setter or the
     * provider fills them, so iterating one on a fresh instance throws NullPointerException.
     */
    private List<OptionsTradingParameters> optionsTradingParameters;

    @Display("כמות סלים מקסימאלית באלפי ש\"ח")
    private Double maxBasketAmountInShekels;

    private List<StocksTradingParameters> stocksTradingParameters;

    private List<GovernmentBondTradingParameters> governmentBondTradingParameters;

    private List<CorporateBondTradingParameters> corporateBondTradingParameters;

    private List<PositionRestrictionsTradingParameters> positionRestrictionsTradingParameters;

    private List<ScenarioTradingParameters> scenarioTradingParameters;

    /**
     * Null on new instances; the provider assigns it on persist, following the generation strategy
     * declared on its getter.
     */
    private Integer hibernateId;

    /**
     * No-argument constructor that the persistence provider needs in order to instantiate loaded
     * rows.
     */
    public TradingParameters() {
    }

    /**
     * Sets only the exchange and the scalar limits; any argument may be null, and the child lists
     * and the id stay null.
     */
    public TradingParameters(ExchangeEnum exchangeEnum, Double maxTotalMargins,
                             Double maxDailyLoss, Double maxAccumulatedLoss,
                             Double maxBasketAmountInShekels
                            ) {
        this.exchangeEnum = exchangeEnum;
        this.maxTotalMargins = maxTotalMargins;
        this.maxDailyLoss = maxDailyLoss;
        this.maxAccumulatedLoss = maxAccumulatedLoss;
        this.maxBasketAmountInShekels = maxBasketAmountInShekels;
    }

    /**
     * STRING stores the constant's name, so renaming an ExchangeEnum constant leaves existing rows
     * unloadable, while reordering the constants has no effect on them.
     */
    @Enumerated(EnumType.STRING)
    public ExchangeEnum getExchange() {
        return exchangeEnum;
    }

    public void setExchange(ExchangeEnum exchangeEnum) {
        this.exchangeEnum = exchangeEnum;
    }

    public Double getMaxTotalMargins() {
        return maxTotalMargins;
    }

    public void setMaxTotalMargins(Double maxTotalMargins) {
        this.maxTotalMargins = maxTotalMargins;
    }

    public Double getMaxDailyLoss() {
        return maxDailyLoss;
    }

    public void setMaxDailyLoss(Double maxDailyLoss) {
        this.maxDailyLoss = maxDailyLoss;
    }

    public Double getMaxAccumulatedLoss() {
        return maxAccumulatedLoss;
    }

    public void setMaxAccumulatedLoss(Double maxAccumulatedLoss) {
        this.maxAccumulatedLoss = maxAccumulatedLoss;
    }

    /**
     * Each child list uses cascade ALL and lazy fetch: persist, merge, remove and refresh reach
     * the children through the parent, and the list is fetched only when first touched. With
     * neither mappedBy nor a join column, JPA defaults map the list through a join table.
     */
    @OneToMany(targetEntity = OptionsTradingParameters.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public List<OptionsTradingParameters> getOptionsTradingParameters() {
        return optionsTradingParameters;
    }

    /**
     * Because orphan removal is not enabled, dropping an element from the list or replacing the
     * list unlinks the child but does not delete its row.
     */
    public void setOptionsTradingParameters(List<OptionsTradingParameters> optionsTradingParameters) {
        this.optionsTradingParameters = optionsTradingParameters;
    }

    public Double getMaxBasketAmountInShekels() {
        return maxBasketAmountInShekels;
    }

    public void setMaxBasketAmountInShekels(Double maxBasketAmountInShekels) {
        this.maxBasketAmountInShekels = maxBasketAmountInShekels;
    }

    @OneToMany(targetEntity = StocksTradingParameters.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public List<StocksTradingParameters> getStocksTradingParameters() {
        return stocksTradingParameters;
    }

    public void setStocksTradingParameters(List<StocksTradingParameters> stocksTradingParameters) {
        this.stocksTradingParameters = stocksTradingParameters;
    }

    @OneToMany(targetEntity = GovernmentBondTradingParameters.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public List<GovernmentBondTradingParameters> getGovernmentBondTradingParameters() {
        return governmentBondTradingParameters;
    }

    public void setGovernmentBondTradingParameters(List<GovernmentBondTradingParameters> governmentBondTradingParameters) {
        this.governmentBondTradingParameters = governmentBondTradingParameters;
    }

    @OneToMany(targetEntity = CorporateBondTradingParameters.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public List<CorporateBondTradingParameters> getCorporateBondTradingParameters() {
        return corporateBondTradingParameters;
    }

    public void setCorporateBondTradingParameters(List<CorporateBondTradingParameters> corporateBondTradingParameters) {
        this.corporateBondTradingParameters = corporateBondTradingParameters;
    }

    @OneToMany(targetEntity = PositionRestrictionsTradingParameters.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public List<PositionRestrictionsTradingParameters> getPositionRestrictionsTradingParameters() {
        return positionRestrictionsTradingParameters;
    }

    public void setPositionRestrictionsTradingParameters(List<PositionRestrictionsTradingParameters> positionRestrictionsTradingParameters) {
        this.positionRestrictionsTradingParameters = positionRestrictionsTradingParameters;
    }

    @OneToMany(targetEntity = ScenarioTradingParameters.class, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public List<ScenarioTradingParameters> getScenarioTradingParameters() {
        return scenarioTradingParameters;
    }

    public void setScenarioTradingParameters(List<ScenarioTradingParameters> scenarioTradingParameters) {
        this.scenarioTradingParameters = scenarioTradingParameters;
    }

    /**
     * Implements the HibernatePersistable contract; Id on this getter marks the primary key, and
     * AUTO lets the provider choose the key generation mechanism.
     */
    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    /**
     * The provider calls this setter to write the generated key back after persist.
     */
    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }
}
