/*
 * Carries the instrument fields of one broker contract, filled either through the full constructor
 * or through individual setters. createTradable and updateTradable bridge to the application's own
 * model: the contract id becomes a Stock's identifier, and the multiplier, local symbol and
 * primary exchange are copied onto the tradable. Setting those three fields before calling either
 * method matters, because they are copied as they stand, nulls included.
 */
package com.dorrovan.mmm.api.ib.api;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;

import java.util.LinkedList;
import java.util.List;

/**
 * A broker contract: the instrument fields sent in requests and read back in contract details,
 * portfolio and execution messages.
 */
public class IBContract {
    private int m_conId;
    private String m_symbol;
    private String m_secType;
    private String m_expiry;
    private double m_strike;
    private String m_right;
    private String m_multiplier;
    private String m_exchange;
    private String m_currency;
    private String m_localSymbol;
    /**
     * The full constructor has no trading class argument, so this stays null unless
     * setM_tradingClass is called.
     */
    private String m_tradingClass;
    /**
     * Raw, untyped list; the no-arg constructor leaves it as an empty LinkedList, while the full
     * constructor replaces it with the caller's list object, so a null p_comboLegs leaves it null.
     */
    private List m_comboLegs = new LinkedList();
    private String m_primaryExch;
    /**
     * No setter exists, so only the full constructor can make this true.
     */
    private boolean m_includeExpired;

    public IBContract() {
    }

    public IBContract(int p_conId, String p_symbol, String p_secType, String p_expiry, double p_strike, String p_right,
                      String p_multiplier, String p_exchange, String p_currency, String p_localSymbol, List p_comboLegs,
                      String p_primaryExch, boolean p_includeExpired) {
        m_conId = p_conId;
        m_symbol = p_symbol;
        m_secType = p_secType;
        m_expiry = p_expiry;
        m_strike = p_strike;
        m_right = p_right;
        m_multiplier = p_multiplier;
        m_exchange = p_exchange;
        m_currency = p_currency;
        m_localSymbol = p_localSymbol;
        m_comboLegs = p_comboLegs;
        m_primaryExch = p_primaryExch;
        m_includeExpired = p_includeExpired;
    }

    /**
     * Copies the broker naming fields onto the tradable.
     */
    public void updateTradable(Tradable tradable) {
        // All three fields are assigned unconditionally, so a null here overwrites any value the
        // tradable already had.
        tradable.setMultiplier(m_multiplier);
        tradable.setLocalSymbol(m_localSymbol);
        tradable.setPrimaryExch(m_primaryExch);
    }

    /**
     * A stock keyed by the contract id, carrying this contract's naming fields.
     */
    public Tradable createTradable() {
        // The identifier is the contract id as a decimal string, e.g. conId 12345 gives "12345";
        // an unset conId gives "0".
        Stock stock = new Stock(new StockTradableIdentifier(getStringM_conId()));
        updateTradable(stock);
        return stock;
    }

    public int getM_conId() { return m_conId; }
    /**
     * Same string createTradable uses as the stock identifier.
     */
    public String getStringM_conId() { return String.valueOf(m_conId); }
    public void setM_conId(int m_conId) { this.m_conId = m_conId; }
    public String getM_symbol() { return m_symbol; }
    public void setM_symbol(String m_symbol) { this.m_symbol = m_symbol; }
    public String getM_secType() { return m_secType; }
    public void setM_secType(String m_secType) { this.m_secType = m_secType; }
    public String getM_expiry() { return m_expiry; }
    public void setM_expiry(String m_expiry) { this.m_expiry = m_expiry; }
    public double getM_strike() { return m_strike; }
    public void setM_strike(double m_strike) { this.m_strike = m_strike; }
    public String getM_right() { return m_right; }
    public void setM_right(String m_right) { this.m_right = m_right; }
    public String getM_multiplier() { return m_multiplier; }
    public void setM_multiplier(String m_multiplier) { this.m_multiplier = m_multiplier; }
    public String getM_exchange() { return m_exchange; }
    public void setM_exchange(String m_exchange) { this.m_exchange = m_exchange; }
    public String getM_currency() { return m_currency; }
    public void setM_currency(String m_currency) { this.m_currency = m_currency; }
    public String getM_localSymbol() { return m_localSymbol; }
    public void setM_localSymbol(String m_localSymbol) { this.m_localSymbol = m_localSymbol; }
    public String getM_tradingClass() { return m_tradingClass; }
    public void setM_tradingClass(String m_tradingClass) { this.m_tradingClass = m_tradingClass; }
    public String getM_primaryExch() { return m_primaryExch; }
    public void setM_primaryExch(String m_primaryExch) { this.m_primaryExch = m_primaryExch; }
    public boolean isM_includeExpired() { return m_includeExpired; }

    @Override
    public String toString() {
        // Omits tradingClass, includeExpired and the combo legs, so two contracts that differ only
        // in those print alike.
        return "IBContract{conId=" + m_conId + ", symbol='" + m_symbol + "', secType='" + m_secType + "', expiry='" + m_expiry
                + "', strike=" + m_strike + ", right='" + m_right + "', multiplier='" + m_multiplier + "', exchange='" + m_exchange
                + "', currency='" + m_currency + "', localSymbol='" + m_localSymbol + "', primaryExch='" + m_primaryExch + "'}";
    }
}
