/*
 * Acts as the upstream market data subscriber and also relays that data to downstream FIX client
 * sessions. subscribeForMarketData sends requests upstream for trading session status and network
 * status, plus one market data request per security type. The parse callbacks cache the latest
 * trading session statuses, the network status and per-symbol serialized snapshots, and forward a
 * clone of each message to the sessions subscribed to that kind of data. The handle methods
 * register a client session and replay the cached state to it at once, and unsubscribeClient
 * removes the session from the subscriber sets. The server field must be assigned before any
 * request or feed message arrives, since every send goes through it.
 */
package com.dorrovan.mmm.api.meff.server.processors;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.marketdata.AbstractMarketDataProcessor;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.fix.versions.FixProtocolMEFF35;
import com.dorrovan.mmm.api.meff.server.MEFFSubscriptionServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.field.MDEntryType;
import quickfix.field.SecurityType;
import quickfix.field.Symbol;
import quickfix.fix50.MarketDataRequest;
import quickfix.fix50.MarketDataSnapshotFullRefresh;
import quickfix.fix50.NetworkCounterpartySystemStatusRequest;
import quickfix.fix50.NetworkCounterpartySystemStatusResponse;
import quickfix.fix50.SecurityStatus;
import quickfix.fix50.TradingSessionStatus;
import quickfix.fix50.TradingSessionStatusRequest;

public class MEFFServerMarketDataProcessor extends AbstractMarketDataProcessor {

	private final static Logger log = Logger.getLogger(MEFFServerMarketDataProcessor.class);


    /**
     * Channel to client sessions; it starts null and is dereferenced on every send, so it must be
     * set before requests or feed messages are handled.
     */
    public MEFFSubscriptionServer server = null;
	/**
	 * Kept because getRequestedSymbols later asks this resource's data processor which symbols
	 * belong to a requested security type.
	 */
	public AbstractFixResource fixResource;
    /**
     * Cast from the resource's data processor; parseMarketData reads its relevantSymbols filter
     * and records the last application ID and sequence in it.
     */
    private MEFFServerFixDataProcessor fixDataProcessor;

    /**
     * Security type codes; each one gets its own upstream market data subscription in
     * subscribeForMarketData.
     */
    protected static final SecurityType optionSecurityType = new SecurityType("O");
	protected static final SecurityType futureSecurityType = new SecurityType("F");
    protected static final SecurityType strategySecurityType = new SecurityType("R");


    @Override
	public void subscribeForMarketData(AbstractFixResource fixResource, Predicate<Tradable> tradablePredicate) {
		// Both fields are stored before any request goes out, because the feed callbacks that
		// follow the subscriptions read them.
		this.fixResource = fixResource;
        fixDataProcessor = (MEFFServerFixDataProcessor) fixResource.getFixDataProcessor();

        //TODO really ignore Predicate? or use it somehow?

        subscribeToTradingSessionStatus(fixResource);
        subscribeToNetworkStatus(fixResource);
        // Three separate requests, one per security type, rather than a single request that lists
        // symbols.
        subscribeToMarketData(fixResource, optionSecurityType);
        subscribeToMarketData(fixResource, futureSecurityType);
        subscribeToMarketData(fixResource, strategySecurityType);
	}

    /**
     * Builds a request with no symbol entries, then adds one related-symbol group that carries the
     * security type and null as its second argument. The cast requires the active protocol to be
     * FixProtocolMEFF35; any other protocol throws ClassCastException.
     */
    private void subscribeToMarketData(AbstractFixResource fixResource, SecurityType securityType) {
        //we pass an empty list of Symbols, since we have a separate subscription for each type
        Message marketDataRequestMessage = fixResource.getActiveProtocol().marketDataRequest(new LinkedList<>());

        //add the group for the requested security type
        ((FixProtocolMEFF35)fixResource.getActiveProtocol()).addSymbolGroup((MarketDataRequest)marketDataRequestMessage, null, securityType);

        //send the message
        fixResource.sendMessage(marketDataRequestMessage);
    }

    /**
     * The protocol may return null for this request, and then nothing is sent; the trading session
     * status request below follows the same rule.
     */
    private void subscribeToNetworkStatus(AbstractFixResource fixResource) {
        Message message = fixResource.getActiveProtocol().networkSystemStatusRequest();
        if (message != null)
            fixResource.sendMessage(message);
    }

    private void subscribeToTradingSessionStatus(AbstractFixResource fixResource) {
        Message message = fixResource.getActiveProtocol().tradingSessionStatusRequest();
        if (message != null)
            fixResource.sendMessage(message);
    }


    /**
     * Sessions that asked for trading session status; they are added on request and removed only
     * by unsubscribeClient.
     */
    private Set<SessionID> tradingStatusSubscribers = Collections.synchronizedSet(new HashSet<SessionID>());
    /**
     * Latest status for each trading session ID, replayed to every newly subscribing session.
     */
    private Map<String, TradingSessionStatus> tradingSessionStatuses = new ConcurrentHashMap<String, TradingSessionStatus>();

    /**
     * Adds the session and then sends a clone of each cached status, so a late subscriber sees the
     * current state of every trading session and each client gets its own copy instead of the
     * cached instance.
     */
    public void handleTradingSessionStatusRequest(TradingSessionStatusRequest tradingSession, SessionID sessionID) {
        tradingStatusSubscribers.add(sessionID);
        for (TradingSessionStatus tradingSessionStatusMessage : tradingSessionStatuses.values()) {
            server.sendMessageToClient((TradingSessionStatus)tradingSessionStatusMessage.clone(), sessionID);
        }
    }

    @Override
    public void parseTradingSessionStatus(TradingSessionStatus tradingSession) throws FieldNotFound {
        // Keyed by trading session ID, so a newer status for the same session replaces the older
        // one; a message without that field throws FieldNotFound before anything is cached or
        // forwarded.
        tradingSessionStatuses.put(tradingSession.getTradingSessionID().getValue(), tradingSession);
        sendMessageToMultipleClients(tradingSession, tradingStatusSubscribers);
    }


    private Set<SessionID> networkStatusSubscribers = Collections.synchronizedSet(new HashSet<SessionID>());
    /**
     * Only the last response is kept; until the first one arrives it is null, and a new subscriber
     * then gets nothing until the next update.
     */
    private NetworkCounterpartySystemStatusResponse currentNetworkSystemStatus;

    public void handleNetworkCounterpartySystemRequest(NetworkCounterpartySystemStatusRequest networkSystemStatus, SessionID sessionID) {
        networkStatusSubscribers.add(sessionID);
        if (currentNetworkSystemStatus != null)
            server.sendMessageToClient((NetworkCounterpartySystemStatusResponse)currentNetworkSystemStatus.clone(), sessionID);
    }

    @Override
    public void parseNetworkCounterpartySystemStatusResponse(NetworkCounterpartySystemStatusResponse networkSystemStatus) throws FieldNotFound {
        currentNetworkSystemStatus = networkSystemStatus;
        sendMessageToMultipleClients(networkSystemStatus, networkStatusSubscribers);
    }


    /**
     * Both maps are changed from request, unsubscribe and feed paths; the per-symbol map is
     * synchronized, and the inner per-symbol sets are CopyOnWriteArraySets so fan-out can iterate while
     * sessions are added or removed.
     */
    private final Map<String, Set<SessionID>> marketDataSubscribersPerSymbol = Collections.synchronizedMap(new HashMap<String, Set<SessionID>>());
    /**
     * Reverse index from a session to the symbols it requested, read by unsubscribeClient to find
     * which per-symbol sets to leave.
     */
    private final Map<SessionID, Set<String>> marketDataSubscriptionsPerSession = new HashMap<SessionID, Set<String>>();
    /**
     * Serialized latest snapshot per symbol holding both sides; the bid and ask maps below hold
     * one-sided snapshots received after it.
     */
    private Map<String, Map<String, String>> upToDateSerializedBothSnapshot = new ConcurrentHashMap<String, Map<String, String>>();
    private Map<String, Map<String, String>> upToDateSerializedBidSnapshot = new ConcurrentHashMap<String, Map<String, String>>();
    private Map<String, Map<String, String>> upToDateSerializedAskSnapshot = new ConcurrentHashMap<String, Map<String, String>>();

    //On session request we'll update the subscription data structure and send snapshots of the requested symbols
    public void handleMarketDataRequest(MarketDataRequest message, SessionID sessionID) throws FieldNotFound {
        // The first request from a session creates its symbol set and later requests add to it, so
        // subscriptions accumulate across requests.
        if (!marketDataSubscriptionsPerSession.containsKey(sessionID))
            marketDataSubscriptionsPerSession.put(sessionID, Collections.synchronizedSet(new HashSet<String>()));

        //add all the requested subscription to the subscriber/subscription data structures
        Set<String> requestedSymbols = getRequestedSymbols(message);
        marketDataSubscriptionsPerSession.get(sessionID).addAll(requestedSymbols);
        List<Map<String, String>> messagesForClient = new LinkedList<Map<String, String>>();  //list of maps - to hold both the bids and ask snapshots
        for (String symbol : requestedSymbols) {
            // The check, the put and the add run under the map's own lock, so two sessions asking
            // for the same new symbol share one set and neither replaces the other's.
            synchronized (marketDataSubscribersPerSymbol) {
                if (!marketDataSubscribersPerSymbol.containsKey(symbol))
                    marketDataSubscribersPerSymbol.put(symbol, new CopyOnWriteArraySet<SessionID>()); //want to allow access while iterating

                marketDataSubscribersPerSymbol.get(symbol).add(sessionID);
            }

            //send the most recent message snapshots to the Client
            if (upToDateSerializedBothSnapshot.containsKey(symbol)) {
                // Per symbol the full snapshot is queued before the bid and ask ones. Example: a
                // both-sides snapshot arrives, then a bid-only one; a new subscriber gets the full
                // snapshot and then the newer bid, in that order.
                messagesForClient.add(upToDateSerializedBothSnapshot.get(symbol));
            }
            if (upToDateSerializedBidSnapshot.containsKey(symbol)) {
                messagesForClient.add(upToDateSerializedBidSnapshot.get(symbol));
            }
            if (upToDateSerializedAskSnapshot.containsKey(symbol)) {
                messagesForClient.add(upToDateSerializedAskSnapshot.get(symbol));
            }
        }
        //messages will be sent as string-string maps
        server.sendMessageMapToClient(messagesForClient, sessionID);
    }

    /**
     * Expands the security type of each NoRelatedSym group into the symbols the data processor
     * lists for that type; the groups' own symbols are not read. A request without the group
     * yields an empty set, so the session joins nothing and is sent an empty list.
     */
    private Set<String> getRequestedSymbols(MarketDataRequest message) throws FieldNotFound {
        Set<String> requestedSymbols = new HashSet<String>();
        MarketDataRequest.NoRelatedSym symGroup = new MarketDataRequest.NoRelatedSym();
        int symGroupsNum = message.isSetNoRelatedSym() ? message.getNoRelatedSym().getValue() : 0;
        // FIX repeating groups are numbered from 1, so the loop runs from 1 to the group count
        // inclusive.
        for (int i = 1; i <= symGroupsNum; i++) {
            message.getGroup(i, symGroup);
            requestedSymbols.addAll(((MEFFServerFixDataProcessor)fixResource.getFixDataProcessor()).getSymbolsForType(symGroup.getSecurityType()) );
        }
        return requestedSymbols;
    }

    //On incoming FIX market data - we store the snapshot and send the message to all the subscribers
    @Override
    public void parseMarketData(MarketDataSnapshotFullRefresh message) throws FieldNotFound {
        // A missing Symbol is only logged; processing goes on with a null symbol.
        String symbol = message.isSetField(Symbol.FIELD) ? message.getSymbol().getValue() : null;
        if (symbol == null)
            log.warn("Received MarketDataSnapshotFullRefresh with missing details: " + message);

        // An empty relevantSymbols set means no filtering, so every symbol is cached; a caching
        // failure is printed and does not stop the forwarding below.
        if (fixDataProcessor.relevantSymbols.isEmpty() || fixDataProcessor.relevantSymbols.contains(symbol)) {
            //add the message to the hash of data snapshots so it can be sent to future subscribers
            try {
                addMessageToSnapshots(symbol, message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Forwarding does not depend on the relevance filter; any symbol that has subscribers gets
        // the message.
        if (marketDataSubscribersPerSymbol.containsKey(symbol))
            sendMessageToMultipleClients(message, marketDataSubscribersPerSymbol.get(symbol));

        //remember the last application ID (1180) and sequence number (1181)
        if (message.isSetField(1180) && message.isSetField(1181)) {
            // Recorded only when both tags are present in the same message.
            fixDataProcessor.setLastApplIDAndSeq(
                    message.getString(1180),
                    message.getInt(1181));
        }
    }

    /**
     * Picks the cache by which sides the message carries. A one-sided snapshot replaces only that
     * side's entry; a two-sided one replaces the full entry and drops both one-sided entries, so
     * replay starts again from it. Messages classified as none are not cached.
     */
    private void addMessageToSnapshots(String symbol, MarketDataSnapshotFullRefresh message) throws Exception {
        //add the message to the hash of data snapshots so it can be sent to future subscribers
        switch (getBidAskChange(message)) {
            case bid :
                upToDateSerializedBidSnapshot.put(symbol, FixMessageSerializationHelper.createMessageMap(message));
                break;
            case ask:
                upToDateSerializedAskSnapshot.put(symbol, FixMessageSerializationHelper.createMessageMap(message));
                break;
            case both:
                upToDateSerializedBidSnapshot.remove(symbol);
                upToDateSerializedAskSnapshot.remove(symbol);
                upToDateSerializedBothSnapshot.put(symbol, FixMessageSerializationHelper.createMessageMap(message));
                break;
            default:
                break;
        }
    }

    /**
     * Maps BID entries to bid, OFFER entries to ask and any other entry type to none. The first
     * entry sets the result and the first entry that differs returns both. Example: BID, BID gives
     * bid; BID, OFFER gives both; BID, TRADE also gives both. With no entries the result is null.
     */
    private BidAskChange getBidAskChange(MarketDataSnapshotFullRefresh message) throws FieldNotFound {
        BidAskChange bidAskchange = null;
        MarketDataSnapshotFullRefresh.NoMDEntries refreshGroup = new MarketDataSnapshotFullRefresh.NoMDEntries();
        int mdEntries = message.isSetNoMDEntries() ? message.getNoMDEntries().getValue() : 0;
        for (int i = 1; i <= mdEntries; i++) {
            message.getGroup(i, refreshGroup);
            BidAskChange groupBidAskChange =
                    refreshGroup.getMDEntryType().getValue() == MDEntryType.BID ? BidAskChange.bid :
                    refreshGroup.getMDEntryType().getValue() == MDEntryType.OFFER ? BidAskChange.ask : BidAskChange.none;

            if (bidAskchange == null)
                bidAskchange = groupBidAskChange;
            else  if (!bidAskchange.equals(groupBidAskChange))
                return BidAskChange.both;

        }
        return bidAskchange;
    }

    @Override
    public void parseSecurityStatus(SecurityStatus message) throws FieldNotFound {
        String symbol = message.isSetField(Symbol.FIELD) ? message.getSymbol().getValue() : null;
        if (symbol == null)
            log.warn("Received SecurityStatus with missing details: " + message);

        // Security status is forwarded but not cached, so sessions that subscribe later do not
        // receive earlier status messages.
        if (marketDataSubscribersPerSymbol.containsKey(symbol))
            sendMessageToMultipleClients(message, marketDataSubscribersPerSymbol.get(symbol));
    }


    private void sendMessageToMultipleClients(Message message, Collection<SessionID> recipients) {
        // Iterates over a copy of the recipients so that adds or removes on the shared set do not
        // disturb the loop; each client gets its own clone.
        for (SessionID client : new ArrayList<SessionID>(recipients)) {
            Message messageClone = (Message)message.clone();
            server.sendMessageToClient(messageClone, client);
        }
    }

    /**
     * Removes the session from the network and trading status subscribers and from each symbol set
     * it joined. The session's symbol set is cleared but its key stays in the per-session map, so
     * a later request from the same session reuses that set.
     */
    public void unsubscribeClient(SessionID sessionId) {

        networkStatusSubscribers.remove(sessionId);
        tradingStatusSubscribers.remove(sessionId);
        //remove the client from all the Symbols it is listed as a subscriber of
        if (marketDataSubscriptionsPerSession.containsKey(sessionId)) {
                //remove the symbol from both indexes
                for (String symbol : marketDataSubscriptionsPerSession.get(sessionId)) {
                    marketDataSubscribersPerSymbol.get(symbol).remove(sessionId);
                }
                marketDataSubscriptionsPerSession.get(sessionId).clear();
            }
    }
}
