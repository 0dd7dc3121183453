/*
 * Holds one process-wide, in-memory store of deals, kept both in a map by id and in a list in the
 * order they were added. Two more maps track, for each deal id, whether it was reported and
 * whether an error was received for it. addDeal and clearAllDeals pass each change on to the
 * registered DealsContainerListener objects, in the order they were added. Only addListener is
 * synchronized.
 */
package com.dorrovan.mmm.api.gen.positions.client;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealsContainer {

	private static DealsContainer instance = new DealsContainer();
	private Map<String, Deal> dealsMap;
	private List<Deal> allDeals;
	/**
	 * false means marked to be reported, true means reported; an id with no entry counts as not
	 * reported.
	 */
	private Map<String, Boolean> dealsThatWereReportedMap = new HashMap<String, Boolean>();
	private Map<String, Boolean> dealsThatErrorWasReceivedFor = new HashMap<String, Boolean>();
	private Header<DealsContainerListener> dealsContainerListeners = new Header<DealsContainerListener>();

	private DealsContainer() {
		dealsMap = new HashMap<String, Deal>();
		allDeals = new ArrayList<Deal>();
	}

	/**
	 * The instance is created when the class loads, so the locked branch runs only if that field
	 * is null; if construction then fails, the error goes to PlatformEnvironment and null is
	 * returned.
	 */
	public static DealsContainer getInstance() {

		if (instance == null) {
			synchronized (DealsContainer.class) {
				if (instance == null) {
					try {
						instance = new DealsContainer();
					} catch (Exception e) {
						PlatformEnvironment.getInstance().handleException(
								new PlatformException("Error while trying to load deals" + e.getMessage(), e));
					}

				}

			}
		}

		return instance;
	}

	/**
	 * Returns the internal list itself, so callers see later additions and clears.
	 */
	public Collection<Deal> getAllDeals() {
		return allDeals;
	}

	/**
	 * A repeated dealId replaces the map entry but appends a second list entry, so allDeals can
	 * hold more deals than dealsMap.
	 */
	public void addDeal(Deal deal, String dealId) {

		dealsMap.put(dealId, deal);
		allDeals.add(deal);

		// Walks the listener chain from the first node after the header until isNotHeader reports
		// that the header has been reached again.
		for (Node<DealsContainerListener> node = dealsContainerListeners.next(); node.isNotHeader(); node = node.next()) {
			node.value.dealAdded(deal);
		}
	}

	public Deal getDeal(String OrderId) {
		return this.dealsMap.get(OrderId);
	}

	public void markDealToBeReported(String dealId) {
		dealsThatWereReportedMap.put(dealId, false);
	}

	public void markDealWasReported(String tradeId) {
		dealsThatWereReportedMap.put(tradeId, true);
	}

	public boolean wasDealReported(String tradeId) {
		Boolean b = dealsThatWereReportedMap.get(tradeId);
		return b == null ? false : b.booleanValue();
	}

	public void markDealAsErrorWasReceivedFor(String tradeId) {
		dealsThatErrorWasReceivedFor.put(tradeId, true);
	}

	/**
	 * Removing the entry makes the check one-shot: after a mark, the first call returns true and
	 * the next returns false.
	 */
	public boolean wasDealMarkedWithError(String tradeId) {
		Boolean b = dealsThatErrorWasReceivedFor.remove(tradeId);
		return b != null;
	}

	/**
	 * Only the deal map and list are emptied; reported and error marks stay.
	 */
	public void clearAllDeals() {
		this.dealsMap.clear();
		this.allDeals.clear();

		for (Node<DealsContainerListener> node = dealsContainerListeners.next(); node.isNotHeader(); node = node.next()) {
			node.value.clearAllDeals();
		}
	}

	public synchronized void addListener(DealsContainerListener dealsContainerListener) {
		dealsContainerListeners.addLast(dealsContainerListener);
	}

}
