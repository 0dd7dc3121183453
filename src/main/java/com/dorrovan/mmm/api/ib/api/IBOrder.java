/*
 * Holds one order, either built by the application through the full constructor or filled by
 * setters when the broker reports it back. The accessors above the plain getters translate broker
 * strings into the application's types: action to BuySell, time in force to ExecutionType, order
 * type to OrderType, and the account number to an Account. The account is kept both as a number
 * string and as a lazily built Account object, and setM_account clears the object so the two stay
 * in step.
 */
package com.dorrovan.mmm.api.ib.api;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.ib.IBAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;

/**
 * An order as sent to and read back from the broker.
 */
public class IBOrder {
    private int m_orderId;
    private int m_clientId;
    private int m_permId;
    private String m_action;
    private int m_totalQuantity;
    private String m_orderType;
    private double m_lmtPrice;
    private double m_auxPrice;
    /**
     * Starts as "DAY", which getExecutionType maps to a plain limit execution unless a setter
     * changes it.
     */
    private String m_tif = "DAY";
    private String m_account;
    private String m_orderRef;
    private String m_goodAfterTime;
    private String m_goodTillDate;
    /**
     * Starts true and has no setter.
     */
    private boolean m_transmit = true;
    private boolean m_whatIf;
    /**
     * Cached Account object; it is either passed to the constructor or built on first getAccount
     * call from m_account.
     */
    private Account account;
    /**
     * Captured when the object is created, so for an order filled by setters from a broker report
     * it records when the report was processed, not when the order was placed.
     */
    private final long timeInMillis = System.currentTimeMillis();

    public IBOrder() {
    }

    /**
     * The order type may be given as an OrderType name or as its broker value ("MARKET" and "MKT"
     * both give "MKT").
     */
    public IBOrder(Account account, String action, int totalQuantity, String orderType, double lmtPrice, double auxPrice,
                   String goodAfterTime, String goodTillDate, String orderRef) {
        this.account = account;
        // The account number is copied out once here; a null account leaves both fields null.
        this.m_account = account != null ? account.getAccountNumber() : null;
        this.m_action = action;
        this.m_totalQuantity = totalQuantity;
        this.m_orderType = toBrokerOrderType(orderType);
        this.m_lmtPrice = lmtPrice;
        this.m_auxPrice = auxPrice;
        this.m_goodAfterTime = goodAfterTime;
        this.m_goodTillDate = goodTillDate;
        this.m_orderRef = orderRef;
    }

    /**
     * Compares against each OrderType enum name exactly and case-sensitively; when nothing
     * matches, the input comes back unchanged, so "market" or null pass through as given.
     */
    private static String toBrokerOrderType(String orderType) {
        for (OrderType type : OrderType.values()) {
            if (type.name().equals(orderType)) {
                return type.getValue();
            }
        }
        return orderType;
    }

    public String getId() {
        return String.valueOf(m_orderId);
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public int getAmount() {
        return m_totalQuantity;
    }

    /**
     * Narrows the limit price to float; the aux price is never reflected here.
     */
    public float getPrice() {
        return (float) m_lmtPrice;
    }

    public BuySell getBuySell() {
        // Only a case-insensitive "BUY" gives buy; "SELL", any other action and null all give
        // sell.
        return IBBuySell.BUY.getValue().equalsIgnoreCase(m_action) ? BuySell.buy : BuySell.sell;
    }

    public Account getAccount() {
        // Builds an IBAccount from the stored number on first use and keeps it, so later calls
        // return the same object until setM_account clears it.
        if (account == null && m_account != null) {
            account = new IBAccount(m_account);
        }
        return account;
    }

    public String getAccountString() {
        return m_account;
    }

    /**
     * Time in force DAY (or none) is a plain limit order; IOC, FOK, GTC and OPG map to their own
     * execution types.
     */
    public ExecutionType getExecutionType() {
        ExecutionType type = ExecutionType.getFromString(m_tif);
        // Whenever the lookup returns null, the result falls back to LMT instead of null.
        return type != null ? type : ExecutionType.LMT;
    }

    public String getUserReference() {
        return m_orderRef;
    }

    public OrderType getOrderType() {
        return OrderType.getFromString(m_orderType);
    }

    public int getM_orderId() { return m_orderId; }
    public void setM_orderId(int m_orderId) { this.m_orderId = m_orderId; }
    public void setM_clientId(int m_clientId) { this.m_clientId = m_clientId; }
    public void setM_permId(int m_permId) { this.m_permId = m_permId; }
    public String getM_action() { return m_action; }
    public void setM_action(String m_action) { this.m_action = m_action; }
    public int getM_totalQuantity() { return m_totalQuantity; }
    public void setM_totalQuantity(int m_totalQuantity) { this.m_totalQuantity = m_totalQuantity; }
    public String getM_orderType() { return m_orderType; }
    public void setM_orderType(String m_orderType) { this.m_orderType = m_orderType; }
    public double getM_lmtPrice() { return m_lmtPrice; }
    public void setM_lmtPrice(double m_lmtPrice) { this.m_lmtPrice = m_lmtPrice; }
    public double getM_auxPrice() { return m_auxPrice; }
    public void setM_auxPrice(double m_auxPrice) { this.m_auxPrice = m_auxPrice; }
    public String getM_tif() { return m_tif; }
    public void setM_tif(String m_tif) { this.m_tif = m_tif; }
    public String getM_account() { return m_account; }
    /**
     * Clearing the cached Account makes the next getAccount rebuild it from the new number.
     */
    public void setM_account(String m_account) { this.m_account = m_account; this.account = null; }
    public String getM_orderRef() { return m_orderRef; }
    public void setM_orderRef(String m_orderRef) { this.m_orderRef = m_orderRef; }
    public String getM_goodAfterTime() { return m_goodAfterTime; }
    public void setM_goodAfterTime(String m_goodAfterTime) { this.m_goodAfterTime = m_goodAfterTime; }
    public String getM_goodTillDate() { return m_goodTillDate; }
    public void setM_goodTillDate(String m_goodTillDate) { this.m_goodTillDate = m_goodTillDate; }
    public boolean isM_transmit() { return m_transmit; }
    public boolean isM_whatIf() { return m_whatIf; }
    public void setM_whatIf(boolean m_whatIf) { this.m_whatIf = m_whatIf; }

    @Override
    public String toString() {
        // Leaves out the aux price, dates, transmit and whatIf flags and the ids other than
        // orderId.
        return "IBOrder{orderId=" + m_orderId + ", action='" + m_action + "', quantity=" + m_totalQuantity + ", orderType='" + m_orderType
                + "', lmtPrice=" + m_lmtPrice + ", tif='" + m_tif + "', account='" + m_account + "', orderRef='" + m_orderRef + "'}";
    }
}
