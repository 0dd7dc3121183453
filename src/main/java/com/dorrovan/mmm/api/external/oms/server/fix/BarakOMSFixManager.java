/*
 * Wires the FIX pieces together and gives the OMS server a narrow entry point for starting the
 * acceptor and pushing order, deal, gateway and notification events to clients. Inbound messages
 * flow acceptor to cracker to BarakOMSMessagesFromClient, and outbound ones go through
 * BarakOMSMessagesToClient to the acceptor. Construction order matters because the outbound
 * handler needs the acceptor while the inbound handler needs the outbound one.
 */
package com.dorrovan.mmm.api.external.oms.server.fix;

import com.dorrovan.mmm.api.external.oms.server.BarakOMSServer;
import com.dorrovan.mmm.api.external.oms.server.util.BarakOMSErrorCode;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;

public class BarakOMSFixManager {

	/**
	 * Relative path, resolved against the process working directory.
	 */
	private static final String quickfixSettingsFilePath = "./quickfix.oms.management.cfg";

	private final BarakOMSFixAcceptor acceptor;
	private final BarakOMSMessagesToClient toClient;

	public BarakOMSFixManager(BarakOMSServer omsServer) {
		BarakOMSMessagesFromClient fromClient = new BarakOMSMessagesFromClient(omsServer);
		BarakOMSFixMessageCracker messageCracker = new BarakOMSFixMessageCracker(fromClient);
		acceptor = new BarakOMSFixAcceptor(quickfixSettingsFilePath, messageCracker, omsServer);
		toClient = new BarakOMSMessagesToClient(omsServer, acceptor);
		// Closes the cycle between the two handlers; it runs before connect, so no message can
		// arrive while fromClient lacks its outbound side.
		fromClient.setToClient(toClient);
	}

	public void connect() {
		acceptor.connect();
	}

	public void disconnect() {
		acceptor.disconnect();
	}

	public void reconnect() {
		// Starts the acceptor the same way connect does.
		acceptor.connect();
	}

	public void notifyUser(BarakOMSErrorCode errorCode, String text) {
		// Each event method below delegates to the matching toClient method.
		toClient.sendUserNotification(errorCode, text);
	}

	public void orderApproved(Order order) {
		toClient.handleOrderApproved(order);
	}

	public void orderModified(Order order) {
		toClient.handleOrderModified(order);
	}

	public void orderDeleted(Order order) {
		toClient.handleOrderDeleted(order);
	}

	public void orderCancledFailure(Order order) {
		toClient.handleOrderCancledFailure(order);
	}

	public void dealHappened(Deal deal) {
		toClient.handleDealHappened(deal);
	}

	public void gatewayStateChanged(boolean gwOpen) {
		toClient.sendGatewayStateChanged(gwOpen);
	}

}
