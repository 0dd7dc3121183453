/*
 * Persists stock trading limits per stock type into the stocks_trading_parameters table. The
 * limits are intraday and overnight caps on portfolio value and on the value held in a single
 * stock. The @Id is on getHibernateId, so JPA uses property access and maps each getter/setter
 * pair to a column. Portfolio caps are Double, single-stock caps are Integer, and all of them are
 * null until set.
 */
package com.dalrolio.capital.model.entity.parameters;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.enums.StockTypeEnum;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The explicit table name fixes the table whatever naming strategy the provider uses, so renaming
 * the class does not move the data to another table.
 */
@Entity
@Table(name = "stocks_trading_parameters")
@UIBindable
public class StocksTradingParameters extends BarakModelImpl implements HibernatePersistable {

    @Display("סוג מניה")
    private StockTypeEnum stockType;

    @Display("שווי תיק מקסימאלי תוך יומי")
    private Double maxInDayPortfolioValue;

    @Display("שווי תיק מקסימאלי O/N")
    private Double maxOverNightPortfolioValue;

    /**
     * An Integer, so this cap cannot hold a value above Integer.MAX_VALUE (2,147,483,647), unlike
     * the Double portfolio caps.
     */
    @Display("שווי אחזקה מקסימאלי יומי במנייה בודדת")
    private Integer maxInDayPositionValueForSpecificStock;

    @Display("שווי אחזקה מקסימאלי O/N במניה בודדת")
    private Integer maxOverNightPositionValueForSpecificStock;

    private Integer hibernateId;

    /**
     * JPA needs this no-argument constructor to create instances for loaded rows.
     */
    public StocksTradingParameters() {
    }

    public StocksTradingParameters(StockTypeEnum stockType, Double maxInDayPortfolioValue, Double maxOverNightPortfolioValue, Integer maxInDayPositionValueForSpecificStock, Integer maxOverNightPositionValueForSpecificStock) {
        this.stockType = stockType;
        this.maxInDayPortfolioValue = maxInDayPortfolioValue;
        this.maxOverNightPortfolioValue = maxOverNightPortfolioValue;
        this.maxInDayPositionValueForSpecificStock = maxInDayPositionValueForSpecificStock;
        this.maxOverNightPositionValueForSpecificStock = maxOverNightPositionValueForSpecificStock;
    }

    /**
     * Creates a row for one stock type with every limit null, to be filled in later through the
     * setters.
     */
    public StocksTradingParameters(StockTypeEnum stockType) {
        this.stockType = stockType;
    }

    /**
     * Stored as the StockTypeEnum constant name, so renaming a constant stops existing rows from
     * mapping back to it.
     */
    @Enumerated(EnumType.STRING)
    public StockTypeEnum getStockType() {
        return stockType;
    }

    public void setStockType(StockTypeEnum stockType) {
        this.stockType = stockType;
    }

    public Double getMaxInDayPortfolioValue() {
        return maxInDayPortfolioValue;
    }

    public void setMaxInDayPortfolioValue(Double maxInDayPortfolioValue) {
        this.maxInDayPortfolioValue = maxInDayPortfolioValue;
    }

    public Double getMaxOverNightPortfolioValue() {
        return maxOverNightPortfolioValue;
    }

    public void setMaxOverNightPortfolioValue(Double maxOverNightPortfolioValue) {
        this.maxOverNightPortfolioValue = maxOverNightPortfolioValue;
    }

    public Integer getMaxInDayPositionValueForSpecificStock() {
        return maxInDayPositionValueForSpecificStock;
    }

    public void setMaxInDayPositionValueForSpecificStock(Integer maxInDayPositionValueForSpecificStock) {
        this.maxInDayPositionValueForSpecificStock = maxInDayPositionValueForSpecificStock;
    }

    public Integer getMaxOverNightPositionValueForSpecificStock() {
        return maxOverNightPositionValueForSpecificStock;
    }

    public void setMaxOverNightPositionValueForSpecificStock(Integer maxOverNightPositionValueForSpecificStock) {
        this.maxOverNightPositionValueForSpecificStock = maxOverNightPositionValueForSpecificStock;
    }

    /**
     * Null until the first persist; the provider then writes the generated key back through
     * setHibernateId.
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
