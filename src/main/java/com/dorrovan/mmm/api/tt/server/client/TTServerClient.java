/*
 * Serves one connected socket peer of the subscription server: handleMessage receives a decoded
 * field map keyed by FIX tag number as a decimal string and passes it, by message type, to a
 * handler that forwards the request to the shared TTSubscriptionServer. For market data and
 * security status requests the server returns a Node per instrument, and this client keeps those
 * nodes in two maps. reconnect walks both maps to remove every node, so the two maps are the
 * client's whole record of what it is subscribed to.
 */
package com.dorrovan.mmm.api.tt.server.client;

import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.tt.model.TTInstrument;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServer;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.field.MarketDepth;
import quickfix.field.MsgType;
import quickfix.field.NoRelatedSym;
import quickfix.field.SecurityExchange;
import quickfix.field.SecurityID;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityType;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;

public class TTServerClient extends TTAbstractClient {

	//===========================================================================
	// Variables
	//===========================================================================
	
	protected final static Logger log = Logger.getLogger(TTServerClient.class);

	public final TTSubscriptionServer ttSubscriptionServer;
	/**
	 * Node returned by the server for each instrument of a snapshot-plus-updates request; a
	 * repeated instrument replaces its earlier node here.
	 */
	public Map<TTInstrument, Node<TTServerClient>> mySubscriptions		        = new HashMap<TTInstrument, Node<TTServerClient>>();
	/**
	 * Node returned by the server for each security status request, keyed the same way as
	 * mySubscriptions.
	 */
	public Map<TTInstrument, Node<TTServerClient>> mySecurityStatusSubscriptions = new HashMap<TTInstrument, Node<TTServerClient>>();
	
	//===========================================================================
	// Ctor
	//===========================================================================
	
	public TTServerClient(SocketChannel socket, TTSubscriptionServer ttSubscriptionServer) {
		super(socket);
		this.ttSubscriptionServer = ttSubscriptionServer;
	}

	//===========================================================================
	// Public API
	//===========================================================================
	
	@Override
	public void reconnect() {
		// Each stored node is removed before its map is cleared, since clearing first would leave
		// no reference to the nodes; afterwards the client holds no subscriptions.
		for (Node<TTServerClient> clientNode : mySubscriptions.values()) {
			clientNode.remove();
		}
		mySubscriptions.clear();
		for (Node<TTServerClient> clientNode : mySecurityStatusSubscriptions.values()) {
			clientNode.remove();
		}
		mySecurityStatusSubscriptions.clear();
	}

	@Override
	public void handleMessage(Map<String, String> fieldsMap) {
		// A map without tag 35 gives null here and fails on equals; any other message type falls
		// through all branches and is ignored.
		String msgType = fieldsMap.get(String.valueOf(MsgType.FIELD));
		if (msgType.equals(MsgType.SECURITY_DEFINITION_REQUEST)) {
			handleSecurityDefinitionRequest(fieldsMap);
		} else if (msgType.equals(MsgType.MARKET_DATA_REQUEST)) {
			handleMarketDataRequest(fieldsMap);
		} else if (msgType.equals(MsgType.SECURITY_STATUS_REQUEST)) {
			handleSecurityStatusRequest(fieldsMap);
		}
	}
	
	//===========================================================================
	// Domain Methods
	//===========================================================================
	
	private void handleSecurityDefinitionRequest(Map<String, String> fieldsMap) {
		// Passes this client so the server can address its reply; tags absent from the map arrive
		// as null arguments.
		ttSubscriptionServer.handleSecurityDefinitionRequest(
				this,
				fieldsMap.get(String.valueOf(Symbol.FIELD)),
				fieldsMap.get(String.valueOf(SecurityType.FIELD)),
				fieldsMap.get(String.valueOf(SecurityExchange.FIELD)),
				fieldsMap.get(String.valueOf(SecurityReqID.FIELD)));
	}
	
	private void handleMarketDataRequest(Map<String, String> fieldsMap) {
		String subscriptionReqType = fieldsMap.get(String.valueOf(SubscriptionRequestType.FIELD));
		// SNAPSHOT_PLUS_UPDATES is a char, so appending "" turns it into a one-character string
		// comparable with the map value; snapshot-only and unsubscribe requests are not handled.
		// MarketDepth must parse as an int or NumberFormatException escapes.
		if (subscriptionReqType.equals(SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES + "")) {
			int marketDepth = Integer.parseInt(fieldsMap.get(String.valueOf(MarketDepth.FIELD)));
			List<TTInstrument> symbols = readSymbols(fieldsMap);
			Map<TTInstrument, Node<TTServerClient>> subscriptions = ttSubscriptionServer.snapshotPlusUpdates(this, marketDepth, symbols);
			mySubscriptions.putAll(subscriptions);
		}
	}
	
	/**
	 * NoRelatedSym holds the whole repeating group as one string: groups are split on
	 * SEPARATORS[0] (treated by split as a regex), and each group is split into a field map on
	 * SEPARATORS[1]. Two groups therefore yield two instruments in message order, and a tag
	 * missing from a group becomes a null part of its TTInstrument.
	 */
	private List<TTInstrument> readSymbols(Map<String, String> fieldsMap) {
		String symbolsString = fieldsMap.get(String.valueOf(NoRelatedSym.FIELD));
		String[] groupsArr = symbolsString.split(FixMessageSerializationHelper.SEPARATORS[0]);
		List<TTInstrument> symbols = new ArrayList<TTInstrument>();
		for (String groupStr : groupsArr) {
			Map<String, String> groupFields = SerializationHelper.createMapFromMessage(groupStr, FixMessageSerializationHelper.SEPARATORS[1]);
			String id = groupFields.get(String.valueOf(SecurityID.FIELD));
			String exchange = groupFields.get(String.valueOf(SecurityExchange.FIELD));
			String symbol = groupFields.get(String.valueOf(Symbol.FIELD));
			symbols.add(new TTInstrument(id, exchange, symbol));
		}
		return symbols;
	}
	
	private void handleSecurityStatusRequest(Map<String, String> fieldsMap) {
		TTInstrument ttInstrument = new TTInstrument(
				fieldsMap.get(String.valueOf(SecurityID.FIELD)),
				fieldsMap.get(String.valueOf(SecurityExchange.FIELD)),
				fieldsMap.get(String.valueOf(Symbol.FIELD)));
		// A second request for an equal instrument overwrites the node stored by the first.
		mySecurityStatusSubscriptions.put(ttInstrument, ttSubscriptionServer.handleSecurityStatusRequest(this, ttInstrument));
	}
	
}
