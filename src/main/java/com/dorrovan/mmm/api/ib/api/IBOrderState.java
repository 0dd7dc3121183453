/*
 * Holds the status, margin, commission and warning details reported for an order, and turns the
 * status into the program's OrderStatus. The status arrives as text through setM_status and is
 * kept as an IBStatus. It can be read back as that enum or as the enum's own string value. equals
 * compares the commissions, the status and the margin and currency strings, while toString prints
 * every field.
 */
package com.dorrovan.mmm.api.ib.api;

import com.dorrovan.mmm.orders.OrderStatus;

public class IBOrderState {

	/**
	 * After either constructor this stays null until setM_status is called. getOrderStatus, equals
	 * and getM_status all dereference it, so the status must be set before they are used.
	 */
	private IBStatus m_status;
	private String m_initMargin, m_maintMargin, m_equityWithLoan;
	private double m_commission, m_minCommission, m_maxCommission;
	private String m_commissionCurrency;
	private String m_warningText;

	public IBOrderState() {
		this(null, null, null, null, 0, 0, 0, null, null);
	}

	// The status argument is not stored; the status is set through setM_status.
	IBOrderState(String status, String p_initMargin, String p_maintMargin,
			String p_equityWithLoan, double p_commission,
			double p_minCommission, double p_maxCommission,
			String p_commissionCurrency, String p_warningText) {

		m_initMargin = p_initMargin;
		m_maintMargin= p_maintMargin;
		m_equityWithLoan= p_equityWithLoan;
		m_commission= p_commission;
		m_minCommission= p_minCommission;
		m_maxCommission= p_maxCommission;
		m_commissionCurrency= p_commissionCurrency;
		m_warningText= p_warningText;

	}

	/**
	 * PENDINGSUBMIT maps to Sent, SUBMITTED to Approved, and both PENDINGCANCEL and INACTIVE to
	 * Rejected. CANCELLED maps to Canceled. PRESUBMITTED, FILLED, APIPENDING and APICANCELLED
	 * reach the final branch and yield null, so callers must handle a null result.
	 */
	public OrderStatus getOrderStatus() {
		if (m_status.equals(IBStatus.PENDINGSUBMIT)
				) {
			return OrderStatus.Sent;
		} else if (m_status.equals(IBStatus.SUBMITTED)
				) {
			return OrderStatus.Approved;
		} else if (m_status.equals(IBStatus.PENDINGCANCEL)
				) {
			return OrderStatus.Rejected;
		}  else if (m_status.equals(IBStatus.INACTIVE)
				) {
			return OrderStatus.Rejected;
		} else if (m_status.equals(IBStatus.CANCELLED)
				) {
			return OrderStatus.Canceled;
		} else {
			return null;
		}
	}

	@Override
	public boolean equals(Object p_other) {
		if (this == p_other) return true;
		if (p_other == null) return false;

		IBOrderState l_theOther= (IBOrderState)p_other;

		// Commissions are compared with exact double inequality, and m_warningText takes no part
		// in equality, so two states differing only in warning text are equal.
		if (m_commission != l_theOther.m_commission) return false;
		if (m_minCommission != l_theOther.m_minCommission) return false;
		if (m_maxCommission != l_theOther.m_maxCommission) return false;

		if (!m_status.equals(l_theOther.m_status)) return false;
		if ( Util.StringCompare(m_initMargin, l_theOther.m_initMargin)!= 0 ) return false;
		if ( Util.StringCompare(m_maintMargin, l_theOther.m_maintMargin)!= 0 ) return false;
		if ( Util.StringCompare(m_equityWithLoan, l_theOther.m_equityWithLoan)!= 0 ) return false;
		if ( Util.StringCompare(m_commissionCurrency, l_theOther.m_commissionCurrency)!= 0 ) return false;


		return true;
	}

	/**
	 * Returns the enum's stored value rather than the text given to setM_status. Setting
	 * "PreSubmitted" reads back as "presubmitted", and setting "inactive" reads back as
	 * "Inactive".
	 */
	public String getM_status() {
		return m_status.getValue();
	}

	public IBStatus getM_statusEnum() {
		return m_status;
	}

	public void setM_status(String m_status) {
		// The text is upper-cased and looked up by constant name, so any capitalisation works:
		// "Submitted" gives SUBMITTED and "Inactive" gives INACTIVE. Text matching no constant
		// makes valueOf throw IllegalArgumentException, and a null argument throws
		// NullPointerException at toUpperCase.
		this.m_status = IBStatus.valueOf(m_status.toUpperCase());
	}

	public String getM_initMargin() {
		return m_initMargin;
	}

	public void setM_initMargin(String m_initMargin) {
		this.m_initMargin = m_initMargin;
	}

	public String getM_maintMargin() {
		return m_maintMargin;
	}

	public void setM_maintMargin(String m_maintMargin) {
		this.m_maintMargin = m_maintMargin;
	}

	public String getM_equityWithLoan() {
		return m_equityWithLoan;
	}

	public void setM_equityWithLoan(String m_equityWithLoan) {
		this.m_equityWithLoan = m_equityWithLoan;
	}

	public double getM_commission() {
		return m_commission;
	}

	public void setM_commission(double m_commission) {
		this.m_commission = m_commission;
	}

	public double getM_minCommission() {
		return m_minCommission;
	}

	public void setM_minCommission(double m_minCommission) {
		this.m_minCommission = m_minCommission;
	}

	public double getM_maxCommission() {
		return m_maxCommission;
	}

	public void setM_maxCommission(double m_maxCommission) {
		this.m_maxCommission = m_maxCommission;
	}

	public String getM_commissionCurrency() {
		return m_commissionCurrency;
	}

	public void setM_commissionCurrency(String m_commissionCurrency) {
		this.m_commissionCurrency = m_commissionCurrency;
	}

	public String getM_warningText() {
		return m_warningText;
	}

	public void setM_warningText(String m_warningText) {
		this.m_warningText = m_warningText;
	}

	@Override
	public String toString() {
		return "OrderState{" +
				"m_status='" + m_status + '\'' +
				", m_initMargin='" + m_initMargin + '\'' +
				", m_maintMargin='" + m_maintMargin + '\'' +
				", m_equityWithLoan='" + m_equityWithLoan + '\'' +
				", m_commission=" + m_commission +
				", m_minCommission=" + m_minCommission +
				", m_maxCommission=" + m_maxCommission +
				", m_commissionCurrency='" + m_commissionCurrency + '\'' +
				", m_warningText='" + m_warningText + '\'' +
				'}';
	}
}
