/*
 * Holds one contract details answer. The summary contract is created with the object, so the
 * decoder fills its fields in place through getM_summary().
 */
package com.dorrovan.mmm.api.ib.api;

/**
 * Contract details answer: the contract itself (summary) with its market name and minimum tick.
 */
public class ContractDetails {
    private IBContract m_summary = new IBContract();
    private String m_marketName;
    private double m_minTick;
    private String m_longName;

    public IBContract getM_summary() { return m_summary; }
    public void setM_marketName(String m_marketName) { this.m_marketName = m_marketName; }
    public double getM_minTick() { return m_minTick; }
    public void setM_minTick(double m_minTick) { this.m_minTick = m_minTick; }
    public void setM_longName(String m_longName) { this.m_longName = m_longName; }

    @Override
    public String toString() {
        // Used for logs; the market name and long name can be null when never set.
        return "ContractDetails{summary=" + m_summary + ", marketName='" + m_marketName + "', minTick=" + m_minTick + ", longName='" + m_longName + "'}";
    }
}
