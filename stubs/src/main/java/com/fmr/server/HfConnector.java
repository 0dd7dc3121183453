package com.fmr.server;

import com.fmr.dataObject.OrderMessage;
import com.fmr.dataObject.OrderRequest;
import com.fmr.listener.ExceptionListener;
import com.fmr.listener.HoldingsListener;
import com.fmr.listener.LoginListener;
import com.fmr.listener.OrderHistoryListener;
import com.fmr.listener.OrderListener;
import com.fmr.listener.PingListener;
import com.fmr.listener.RequestEndListener;
import com.fmr.listener.TradeTypeAvailabilityListener;

import java.io.IOException;
import java.util.List;

/**
 * Stands in for the FMR trading connector. It connects to nothing: a login gets no answer, so the
 * connector is never logged in; requests and orders go nowhere, and no orders, holdings or market
 * data come back.
 */
public class HfConnector {

	public HfConnector(String ip, int port) throws IOException {
	}

	public void addLoginListener(LoginListener listener) {
	}

	public void addOrderListener(OrderListener listener) {
	}

	public void addExceptionListener(ExceptionListener listener) {
	}

	public void addHoldingsListener(HoldingsListener listener) {
	}

	public void addOrderHistoryListener(OrderHistoryListener listener) {
	}

	public void addRequestEndListener(RequestEndListener listener) {
	}

	public void addTradeTypeAvailabilityListener(TradeTypeAvailabilityListener listener) {
	}

	public void addPingListener(PingListener listener) {
	}

	public void sendLogin(String userName, String password, String application, String applicationVersion) {
	}

	public boolean isLoggedIn() {
		return false;
	}

	public void startAccountSession(int sug, int account) {
	}

	public void sendTradeAvailabilityRequest(OrderMessage.Order.OrderTradeType orderTradeType) {
	}

	public void sendAccountHoldingsRequest(int sug, int account) {
	}

	public void snapUserOrders(OrderMessage.Order.OrderTradeType orderTradeType) {
	}

	public void sendOrderHistoryRequest(OrderMessage.Order.OrderTradeType orderTradeType, long fromFmrSeq) {
	}

	public void sendAccountOrdersRequest(int sug, int account, OrderMessage.Order.OrderTradeType orderTradeType) {
	}

	public void sendDeleteAllRequest(int sug, int account, OrderMessage.Order.OrderTradeType orderTradeType) {
	}

	public void sendStart() {
	}

	public void performOrders(List<OrderRequest> orders, OrderMessage.Order.OrderTradeType orderTradeType, boolean keepOrder) {
	}

	public void sendEnd() {
	}

	public void shutdown() {
	}
}
