/*
 * Resolves feed handlers, OMS instances and OMS accounts per exchange for one trading connection.
 * Static maps, read once from global properties, say which feed handler type and which OMS type
 * serve each exchange and which account number belongs to each OMS type. The instance maps are
 * filled by scanning the connection's lists whenever a lookup misses. Orders executor and registry
 * both go through getOMSAccount and share its lazy fill.
 */
package com.dorrovan.mmm.modules.api.context.exchange;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExchangeBasedModuleContext {

	/**
	 * These maps are read at class initialisation, so later configuration changes reach no
	 * instance.
	 */
	private static final Map<Exchange, FeedHandlerType> feedHandlerTypeByExchange = GlobalProperties.getInstance().getFeedByExchange();
	private static final Map<Exchange, OMSType> omsTypeByExchange = GlobalProperties.getInstance().getOMSByExchange();
	private static final Map<OMSType, String> omsAccounts = GlobalProperties.getInstance().getOMSAccounts();
	
	private Map<Exchange, FeedHandler> feedHandlerByExchange = new HashMap<>();
	private Map<Exchange, OMS> omsByExchange = new HashMap<>();
	private Map<Exchange, OMSAccount> omsAccountByExchange = new HashMap<>();
	
	
	private final TheOnlyTradingConnection tradingConnection;
	
	public ExchangeBasedModuleContext(TheOnlyTradingConnection tradingConnection) {
		this.tradingConnection = tradingConnection;
	}

	public OrdersExecutor getOrdersExecutor(Exchange exchange) {
		return getOMSAccount(exchange).getOrdersExecutor();
	}

	public OrderRegistry getOrderRegistry(Exchange exchange) {
		return getOMSAccount(exchange).getOrderRegistry();
	}

	public FeedHandler getFeedHandler(Exchange exchange) {
		// A miss rescans the whole list. An exchange that matches no handler stays absent, so
		// every call for it rescans and returns null.
		if(!feedHandlerByExchange.containsKey(exchange)) {
			initFeedHandlerMap();
		}
		return feedHandlerByExchange.get(exchange);
	}

	public OMS getOMS(Exchange exchange) {
		if(!omsByExchange.containsKey(exchange)) {
			initOMSMap();
		}
		return omsByExchange.get(exchange);
	}

	public OMSAccount getOMSAccount(Exchange exchange) {
		// Checks the account map rather than the OMS map; initOMSMap fills both together.
		if(!omsAccountByExchange.containsKey(exchange)) {
			initOMSMap();
		}
		return omsAccountByExchange.get(exchange);
	}
	
	private void initFeedHandlerMap() {
		// Walks the header-based ring from the first real node until it comes back to the header.
		// If two handlers share a type, the later one in the list wins.
		for(Node<FeedHandler> node = tradingConnection.getFeedHandlers().next(); node.isNotHeader(); node = node.next()) {
			FeedHandler feedHandler = node.value;
			for(Exchange exchange: feedHandlerTypeByExchange.keySet()) {
				FeedHandlerType feedHandlerType = feedHandlerTypeByExchange.get(exchange);
				if(feedHandlerType.equals(feedHandler.getFeedHandlerType())) {
					feedHandlerByExchange.put(exchange, feedHandler);
				}
			}
		}
	}
	
	private void initOMSMap() {
		for(Node<OMS> node = tradingConnection.getOmsList().next(); node.isNotHeader(); node = node.next()) {
			OMS oms = node.value;
			for(Exchange exchange: omsTypeByExchange.keySet()) {
				OMSType omsType = omsTypeByExchange.get(exchange);
				if(omsType.equals(oms.getOMSType())) {
					omsByExchange.put(exchange, oms);
					// The account number is keyed by OMS type. For example, two exchanges mapped
					// to one OMS type both get that OMS and an account fetched with that type's
					// number.
					String account = omsAccounts.get(oms.getOMSType());
					OMSAccount omsAccount = oms.getAccount(account);
					omsAccountByExchange.put(exchange, omsAccount);
				}
			}
		}
	}

	public Collection<OMSAccount> getAllOMSAccounts() {
		// Fills only when nothing is cached yet. The returned collection is a view of the map, so
		// later fills show up in it.
		if(omsAccountByExchange.isEmpty()) {
			initOMSMap();
		}
		return omsAccountByExchange.values();
	}

}
