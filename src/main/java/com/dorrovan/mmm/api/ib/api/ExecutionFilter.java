package com.dorrovan.mmm.api.ib.api;

/**
 * Narrows an executions request; empty fields and client id 0 match everything.
 */
public class ExecutionFilter {
    /**
     * Public fields with no setters: callers assign them directly before the request.
     */
    public int m_clientId;
    public String m_acctCode;
    public String m_time;
    public String m_symbol;
    public String m_secType;
    public String m_exchange;
    public String m_side;
}
