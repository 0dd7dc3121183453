/*
 * Holds the fields of one fill as they are set field by field through setters. Only time, account,
 * side, shares and price can be read back through getters; the remaining fields are visible only
 * in toString. toString leaves out clientId and permId.
 */
package com.dorrovan.mmm.api.ib.api;

/**
 * One fill as reported by the broker.
 */
public class Execution {
    private int m_orderId;
    private int m_clientId;
    private String m_execId;
    private String m_time;
    private String m_acctNumber;
    private String m_exchange;
    private String m_side;
    private int m_shares;
    private double m_price;
    private int m_permId;

    public void setM_orderId(int m_orderId) { this.m_orderId = m_orderId; }
    public void setM_clientId(int m_clientId) { this.m_clientId = m_clientId; }
    public void setM_execId(String m_execId) { this.m_execId = m_execId; }
    public String getM_time() { return m_time; }
    public void setM_time(String m_time) { this.m_time = m_time; }
    public String getM_acctNumber() { return m_acctNumber; }
    public void setM_acctNumber(String m_acctNumber) { this.m_acctNumber = m_acctNumber; }
    public void setM_exchange(String m_exchange) { this.m_exchange = m_exchange; }
    public String getM_side() { return m_side; }
    public void setM_side(String m_side) { this.m_side = m_side; }
    public int getM_shares() { return m_shares; }
    public void setM_shares(int m_shares) { this.m_shares = m_shares; }
    public double getM_price() { return m_price; }
    public void setM_price(double m_price) { this.m_price = m_price; }
    public void setM_permId(int m_permId) { this.m_permId = m_permId; }

    @Override
    public String toString() {
        // EWrapperMsgGenerator.execDetails embeds this text; string fields are wrapped in single
        // quotes, so an unset one shows as 'null'.
        return "Execution{orderId=" + m_orderId + ", execId='" + m_execId + "', time='" + m_time + "', account='" + m_acctNumber
                + "', exchange='" + m_exchange + "', side='" + m_side + "', shares=" + m_shares + ", price=" + m_price + "}";
    }
}
