/*
 * Holds a contract id, a delta and a price, all starting at zero, with getters, setters and
 * field-by-field equality.
 */
package com.dorrovan.mmm.api.ib.api;

public class UnderComp{
    private int    m_conId;
    private double m_delta;
    private double m_price;

    public UnderComp() {
        m_conId = 0;
        m_delta = 0;
        m_price = 0;
    }

    @Override
    public boolean equals(Object p_other){
        if ( this == p_other ) return true ;
        // Anything that is not a UnderComp, including null, is unequal.
        if ( p_other == null || p_other instanceof UnderComp == false) return false ;
        UnderComp l_theOther = (UnderComp)p_other ;
        if( m_conId != l_theOther.m_conId ) return false ;
        // The doubles use primitive !=, so 0.0 and -0.0 count as equal.
        if( m_delta != l_theOther.m_delta ) return false ;
        if( m_price != l_theOther.m_price ) return false ;
        return true ;
    }

    public int getM_conId() {
        return m_conId;
    }

    public void setM_conId(int m_conId) {
        this.m_conId = m_conId;
    }

    public double getM_delta() {
        return m_delta;
    }

    public void setM_delta(double m_delta) {
        this.m_delta = m_delta;
    }

    public double getM_price() {
        return m_price;
    }

    public void setM_price(double m_price) {
        this.m_price = m_price;
    }

}
