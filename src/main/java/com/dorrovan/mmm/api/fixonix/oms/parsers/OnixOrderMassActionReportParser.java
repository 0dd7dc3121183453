/*
 * Handles a mass-action report by collecting the affected order IDs from the tag 534 repeating
 * group. Every open order of the account in tag 1 whose ID is in that set is reported to the OMS
 * as deleted. The report is logged whatever the outcome.
 */
package com.dorrovan.mmm.api.fixonix.oms.parsers;

import biz.onixs.fix.parser.Group;
import biz.onixs.fix.parser.Message;

import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class OnixOrderMassActionReportParser {

	protected final OnixOms oms;
	
	private static final Logger log = Logger.getLogger(OnixOrderMassActionReportParser.class);

	public OnixOrderMassActionReportParser(OnixOms oms) {
		this.oms = oms;
	}

	public void parse(Message message) {
		// get number of affected orders
		if (message.contains(534)) {
			Integer numAffectedOrders = Integer.parseInt(message
					.get(534));

			if (numAffectedOrders != 0) {

				Set<String> affectedOrders = new HashSet<String>();

				// Group entries are read by a 1-based index up to the count in tag 534, and the
				// Set drops any repeated IDs.
				for (int i = 1; i <= numAffectedOrders; i++) {

					// get all orders that were deleted
					Group affectedOrder = message
							.getGroup(534);

					affectedOrders.add(affectedOrder.get(
							535, i));
				}

				// Without tag 1 the affected IDs are collected but no order is marked deleted.
				if (message.contains(1)) {
					String account = message.get(1);
					OrderRegistry orderRegistry = this.oms.getAccount(account)
							.getOrderRegistry();
					Collection<Order> openOrders = orderRegistry
							.getOpenOrders();

					// for all open orders
					for (Order order : openOrders) {

						// find order was deleted
						if (affectedOrders.contains(order.getId())) {
							// for deleted orders
							this.oms.orderDeleted(order,	this.oms.getAccount(account));

						}
					}
				}
			}
		}
		log.info("OMS Received OrderMassActionReport: " + message);
	}
}
