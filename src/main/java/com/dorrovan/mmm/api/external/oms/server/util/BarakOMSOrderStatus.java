/*
 * Lifecycle states of an order, including pending updates and deletion.
 */
package com.dorrovan.mmm.api.external.oms.server.util;

public enum BarakOMSOrderStatus {
	newPending,
	approved,
	updatePendingOld,
	updatePendingNew,
	deletePending,
	deleted
}
