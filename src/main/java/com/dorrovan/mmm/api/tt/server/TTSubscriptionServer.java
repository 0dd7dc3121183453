/*
 * Runs a TCP server that lets many socket clients share one FIX session to TT. The first
 * successful FIX login binds the listening socket, and a thread then accepts clients, starting one
 * parse thread for each. A later login, after a reconnect, schedules a resubscription of
 * everything already known. Client requests are deduplicated against TT through concurrent maps
 * keyed by request or instrument. Security definitions are cached for 30 minutes of market time,
 * market data subscriptions are shared per instrument, and status requests go to TT once per
 * instrument. The send...ToClients methods fan TT messages out, and a client gets incremental
 * refreshes for an instrument only after its full snapshot has reached it.
 */
package com.dorrovan.mmm.api.tt.server;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.fix.versions.FixProtocolTT;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.model.TTFixDataRequest;
import com.dorrovan.mmm.api.tt.model.TTInstrument;
import com.dorrovan.mmm.api.tt.server.client.TTServerClient;
import com.dorrovan.mmm.api.tt.server.processors.TTServerFixDataProcessor;
import com.dorrovan.mmm.api.tt.server.processors.TTServerMarketDataProcessor;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Interval;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.field.MDReqID;
import quickfix.field.SecurityReqID;
import quickfix.field.SendingTime;
import quickfix.fix42.MarketDataIncrementalRefresh;
import quickfix.fix42.MarketDataRequestReject;
import quickfix.fix42.MarketDataSnapshotFullRefresh;
import quickfix.fix42.SecurityDefinition;
import quickfix.fix42.SecurityDefinitionRequest;
import quickfix.fix42.SecurityStatus;

public class TTSubscriptionServer implements ConnectionListener, FixApplicationLoginListener<AbstractFixResource> {

    private static final Logger log = Logger.getLogger(TTSubscriptionServer.class);

    private ServerSocketChannel ssc;
    /**
     * Set only once the listening socket is bound, so loginSucceeded can tell the first login from
     * a later one.
     */
    private boolean connected = false;
    /**
     * The client list and maps are changed from per-client threads, the FIX callbacks and the
     * timer. The maps are concurrent maps; the client list is not synchronized.
     */
    private final Header<TTServerClient> clients = new Header<TTServerClient>();
    /**
     * Security definition results per symbol, security type and exchange, reused while
     * isFixDataResultNew holds for their resultTime.
     */
    private final Map<TTFixDataRequest, TTFixDataResult> fixDataResults = new ConcurrentHashMap<TTFixDataRequest, TTFixDataResult>();
    /**
     * One entry per instrument ever subscribed, holding its clients and the market depth of its
     * first subscriber. This class only adds entries, and the resubscription walks all of them.
     */
    private final Map<TTInstrument, TTSymbolSubscriptionData> symbolsToClients = new ConcurrentHashMap<TTInstrument, TTSymbolSubscriptionData>();
    /**
     * Clients that must receive a full snapshot for the instrument before any incremental refresh;
     * a delivered snapshot clears the instrument's list.
     */
    private final Map<TTInstrument, Header<TTServerClient>> clientsWaitingForFullSnapshot = new ConcurrentHashMap<TTInstrument, Header<TTServerClient>>();
    private final Map<TTInstrument, Header<TTServerClient>> securityStatusToClients = new ConcurrentHashMap<TTInstrument, Header<TTServerClient>>();
    /**
     * Keyed by MDReqID, so a reject can be logged with the request it refers to.
     */
    private final Map<String, Message> marketDataRequestsById = new ConcurrentHashMap<String, Message>();

    public FixResource fixResource;   
    
    private static final String SEPARATOR = "@1@";
	
	/**
	 * Both predicates accept everything, and the session reads its settings from the two files in
	 * the working directory. The casts below require the resource to build the server processor
	 * types, and setting their server field links them to this instance.
	 */
	public TTSubscriptionServer() {
		FeedHandlerType.FeedHandlerTypeWithSuffix feedHandlerType = new FeedHandlerType.FeedHandlerTypeWithSuffix("fixTT");
        fixResource = new FixResource(null, this, new MarketsManager(new ArrayList<>(), null, feedHandlerType), null, feedHandlerType, null, null, "./quickfix.feed.cfg", "./fix.properties", Predicates.any(), Predicates.any());
        
        ((TTServerFixDataProcessor)fixResource.getFixDataProcessor()).server = this;
        ((TTServerMarketDataProcessor)fixResource.getMarketDataProcessor()).server = this;
    }
	
    public void connect() {
    	try {
    		fixResource.connect();
    	} catch (Exception ex) {
    		throw new PlatformException("Error trying to connect to fixResource.", ExceptionSeverity.fatal, ex);
    	}
    }
    
    @Override
	public void loginSucceeded(AbstractFixResource loginData) {
		// The first login opens the listener. Any later login means the session came back, so
		// after a 5000 delay on GlobalTimer every cached definition, subscription and status
		// request is sent again.
		if (!connected) {
			startListen();
		} else {
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				
				@Override
				public void onTimer() {
					subscribeToAllRegisteredInstruments();
				}
			}, 5000);	 			
		}
	}
    
    public void disconnect() {
    	try {
    		fixResource.disconnect();
    	} catch (Exception ex) {
    		log.error("Error trying to disconnect fixResource.",ex);
    	}    	
    }
    
    @Override
	public void connected() {
		log.info("Server Connected to TT");
	}
    
    public void startListen() {

        int port = TTSubscriptionServerProperties.getInstance().getServerPort();
        String ip = TTSubscriptionServerProperties.getInstance().getServerAddress();

        try {
            ssc = ServerSocketChannel.open();
            ssc.socket().bind(new InetSocketAddress(ip, port));
            log.info("server binded [ssc = " + ssc + "]");
            // If bind throws, connected stays false and the next login tries startListen again.
            connected = true;
        } catch (IOException e) {
            throw new RuntimeException("could not open and bind server", e);
        }

        Thread serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                log.info("server listening");
                // accept blocks here. When shutdown closes ssc, accept throws
                // AsynchronousCloseException, which ends the loop normally.
                while (true) {
                    try {
                        SocketChannel clientChannel = ssc.accept();
                        clientChannel.configureBlocking(true);
                        TTServerClient client = new TTServerClient(clientChannel, TTSubscriptionServer.this);

                        // The client is added to clients before its parse thread starts, so
                        // shutdown can reach it from the start.
                        clients.addLast(client);

                        log.info("Client Attached : " + client.getAddress());
                        
                        new Thread(client.getParseFeedTask()).start();
                        
                    } catch (AsynchronousCloseException e) {
                        log.info("server closed");
                        break;
                    } 
                    catch (Exception e) {
                        // Any other failure ends the listener thread by throwing, after which no
                        // new clients are accepted.
                        throw new RuntimeException("Error in listening communication in SivronSocketOrderExecuter.", e);
                    }
                }
            }
        });
        serverThread.start();
    }

    public void shutdown() {
        // shutdown server
        log.info("TTSubscriptionServer.shutdown() -- Shutting down");
        // The FIX session is dropped first, then the listener, then each client. Failures are
        // swallowed, so every client still gets a disconnect call.
        disconnect();
        try {
            ssc.close();
        } catch (Exception e) {
            // swallow
        }

        // shutdown clients
        for (Node<TTServerClient> node = clients.next(); node.isNotHeader(); node = node.next()) {
            try {
                node.value.disconnect();
            } catch (Exception e) {
                // swallow
            }
        }
    }


    /**
     * Returns null when the request has never been seen.
     */
    public TTFixDataResult getFixDataResult(TTFixDataRequest fixDataRequest) {
        return fixDataResults.get(fixDataRequest);
    }


    public void handleSecurityDefinitionRequest(TTServerClient client, String symbol, String securityType, String exchange, String securityRequestId ) {
        TTFixDataRequest fixDataRequest = new TTFixDataRequest(symbol, securityType, exchange);

        // A cached result is reused only while fresh (see isFixDataResultNew); a stale or absent
        // entry falls through to a new TT request.
        if (fixDataResults.containsKey(fixDataRequest) && isFixDataResultNew( fixDataResults.get(fixDataRequest).resultTime)) {
            // data request already exists in server, either send data immediately or add the client to the list of clients waiting for the data
            TTFixDataResult fixDataResult = fixDataResults.get(fixDataRequest);
            // A completed result is answered at once; an in-flight one queues the client together
            // with its request id.
            if (fixDataResult.completed) {
                sendFixDataToClient(client,fixDataResult, securityRequestId);
            } else {
                // Keyed by client, so a client asking twice before completion keeps only its
                // latest request id.
                fixDataResult.clientsWaitingForResults.put(client, securityRequestId);
            }

        } else {

            //  data request is new, send TT a security definition request.
            SecurityDefinitionRequest message = (SecurityDefinitionRequest) fixResource.getActiveProtocol().securityDefinitionRequest(symbol, getTradableType(securityType) ,exchange);
            TTFixDataResult fixDataResult = new TTFixDataResult();
            fixDataResult.resultTime = new DateTime( MarketTimeManager.instance.getMarketTime());
            // Putting a new result replaces any stale entry, together with its waiting clients and
            // collected results.
            fixDataResults.put(fixDataRequest, fixDataResult);
            fixResource.sendMessage(message);

            // add client to the list of waiting clients.
            fixDataResult.clientsWaitingForResults.put(client, securityRequestId);
        }
    }

    public void sendFixDataToClient(TTServerClient client, TTFixDataResult fixDataResult, String securityRequestId) {
        // send the fixDataResult to the client.
        for (Node<SecurityDefinition> node = fixDataResult.results.next();node.isNotHeader();node = node.next()) {
            SecurityDefinition securityDefinition = node.value;
            // The fields are set on the cached SecurityDefinition objects themselves, so each send
            // overwrites the request id and sending time left by the previous client.
            securityDefinition.setField(new SecurityReqID(securityRequestId));
            securityDefinition.getHeader().setField(new SendingTime(new Date(MarketTimeManager.instance.getMarketTime())));
            client.sendMessageToClient(securityDefinition);
        }

    }

    public void sendMarketFullRefreshToClients(TTInstrument instrument,MarketDataSnapshotFullRefresh message) {
        // Only clients still waiting for this instrument's snapshot get it; subscribed clients
        // that already had one are skipped.
        Header<TTServerClient> clients = clientsWaitingForFullSnapshot.get(instrument);

        if (clients == null || clients.isEmpty()) {
            return;
        }
        // Serialized once, and the same string is sent to every client. A serialization failure
        // sends nothing and leaves the waiting list intact.
        String serializedMessage = serializeMessage(message);
        if (serializedMessage == null) return;

        for (Node<TTServerClient> node = clients.next();node.isNotHeader();node = node.next()) {
            node.value.sendMessageToClient(serializedMessage);
        }
        // Clearing the list marks every listed client as having its snapshot, so incremental
        // refreshes now reach them.
        clients.clear();
    }

    public void sendMarketIncrementalRefreshToClients(TTInstrument instrument,MarketDataIncrementalRefresh message) {
        // handle incremental refresh messages.
        TTSymbolSubscriptionData ttSymbolSubscriptionData = symbolsToClients.get(instrument);

        if (ttSymbolSubscriptionData == null) {
            // in case we got an incremental refresh message with a symbol that was not registered.
            return;
        }

        String serializedMessage = serializeMessage(message);
        if (serializedMessage == null) return;

        Header<TTServerClient> clients = ttSymbolSubscriptionData.clients;
        // Example: with A, B and C subscribed and B still waiting for a snapshot, only A and C
        // receive this refresh.
        Header<TTServerClient> clientsWaitingForFullSnapshot = this.clientsWaitingForFullSnapshot.get(instrument);
        boolean receivedSnapshot;
        for (Node<TTServerClient> node = clients.next();node.isNotHeader();node = node.next()) {
            receivedSnapshot = clientsWaitingForFullSnapshot == null || clientsWaitingForFullSnapshot.isEmpty();
            if (!receivedSnapshot) {                 
                boolean found = false;
                // Each subscribed client is looked up in the waiting list by identity, scanning
                // the whole list even after a match.
                for (Node<TTServerClient> node1 = clientsWaitingForFullSnapshot.next(); node1.isNotHeader(); node1 = node1.next()) {
                    if (node1.value == node.value){
                        found = true;
                    }
                }
                receivedSnapshot = !found;                
            }
            if (receivedSnapshot) {
                node.value.sendMessageToClient(serializedMessage);
            }
        }

    }

    /**
     * Every status goes to all clients that ever asked about the instrument; unlike the snapshot
     * list, this list is not cleared.
     */
    public void sendSecurityStatusToClients(TTInstrument instrument,SecurityStatus message) {
        Header<TTServerClient> clients = securityStatusToClients.get(instrument);
        if (clients == null || clients.isEmpty()) {
            return;
        }

        String serializedMessage = serializeMessage(message);
        if (serializedMessage == null) return;

        for (Node<TTServerClient> node = clients.next();node.isNotHeader();node = node.next()) {
            node.value.sendMessageToClient(serializedMessage);
        }    	
    }

    private TradableType getTradableType(String securityType) {
        // A null securityType throws NullPointerException at equals.
        if (securityType.equals("OPT")) {
            return TradableType.option;
        } else if (securityType.equals("FUT")) {
            return TradableType.future;
        } else if (securityType.equals("CS")) {
            return TradableType.stock;
        } else if (securityType.equals("MLEG")) {
            return TradableType.multiLeg ;
        }
        return null;
    }

    /**
     * Registers the client for each symbol. A symbol seen for the first time gets subscription
     * data with this client's depth and joins one subscription request (type '1'). A known symbol
     * joins one full snapshot request (type '0') at the requested depth, leaving the stored depth
     * as it was. Either way the client is queued for a full snapshot and gets no incrementals
     * until one arrives. Example: X new and Y known give a '1' request for [X] and a '0' request
     * for [Y].
     */
    public Map<TTInstrument, Node<TTServerClient>> snapshotPlusUpdates(TTServerClient client, int marketDepth, List<TTInstrument> symbols) {
        Map<TTInstrument, Node<TTServerClient>> map = new HashMap<TTInstrument, Node<TTServerClient>>();
        ArrayList<TTInstrument> instrumentsForSubscribe = new ArrayList<TTInstrument>();
        ArrayList<TTInstrument> instrumentsForFullSnapshot = new ArrayList<TTInstrument>();
        // fill the map with symbol to node in clients linked list mappings.
        for (TTInstrument symbol : symbols) {
            if (!symbolsToClients.containsKey(symbol)) {
                symbolsToClients.put(symbol, new TTSymbolSubscriptionData(marketDepth));
                instrumentsForSubscribe.add(symbol);

            } else {
                // symbol exists so send market snapshot immediately
                instrumentsForFullSnapshot.add(symbol);
            }
            // addLast returns the node that holds the client, and the returned map keeps that node
            // per symbol.
            map.put(symbol,symbolsToClients.get(symbol).clients.addLast(client));
            markClientToWaitForFullSnapshot(client, symbol);
        }

        if (instrumentsForSubscribe.size() > 0) {
            // All new symbols go in one request here, without the batches of 50 used on
            // resubscription.
            Message message = ((FixProtocolTT)fixResource.getActiveProtocol()).marketDataRequestInner(instrumentsForSubscribe, marketDepth, '1');
            fixResource.sendMessage(message);
            try {
                // If the message lacks MDReqID, the request is sent but not tracked, so a reject
                // for it is not logged.
                String requestId = message.getField(new MDReqID()).getValue();
                marketDataRequestsById.put(requestId, message);
            } catch (FieldNotFound ignore) {

            }
        }

        if (instrumentsForFullSnapshot.size() > 0) {
            Message message = ((FixProtocolTT)fixResource.getActiveProtocol()).marketDataRequestInner(instrumentsForFullSnapshot, marketDepth, '0');
            fixResource.sendMessage(message);
            try {
                String requestId = message.getField(new MDReqID()).getValue();
                marketDataRequestsById.put(requestId, message);
            } catch (FieldNotFound ignore) {

            }
        }

        return map;
    }

    /**
     * Creates the instrument's waiting list on first use. The client is appended without a
     * duplicate check, so it can appear twice.
     */
    private void markClientToWaitForFullSnapshot(TTServerClient client,TTInstrument symbol) {
        Header<TTServerClient> clientHeader = clientsWaitingForFullSnapshot.get(symbol);
        if (clientHeader == null) {
            clientHeader = new Header<TTServerClient>();
            clientsWaitingForFullSnapshot.put(symbol,clientHeader);
        }
        clientHeader.addLast(client);
    }

    public Node<TTServerClient> handleSecurityStatusRequest(TTServerClient client, TTInstrument instrument) {
       // Only the first request for an instrument reaches TT. Later ones just join the list and
       // receive later status messages through the returned node's list.
       if (!securityStatusToClients.containsKey(instrument)) {
            securityStatusToClients.put(instrument,new Header<TTServerClient>());

            // first request for this instrument, ask TT for its status
            Message message = ((FixProtocolTT)fixResource.getActiveProtocol()).securityStatusRequestInner(instrument);
            fixResource.sendMessage(message);
        }
        return securityStatusToClients.get(instrument).addLast(client);
    }

    /**
     * Re-sends everything after a reconnect, in three passes: stale or incomplete definitions,
     * then market data grouped by depth, then status requests.
     */
    private void subscribeToAllRegisteredInstruments() {
        // register for fix data, and market data

        //fix data
        for(TTFixDataRequest fixDataRequest : fixDataResults.keySet()) {
            TTFixDataResult fixDataResult = fixDataResults.get(fixDataRequest);

            // Fresh completed results are kept. Any other has its results cleared and is requested
            // again, with completed and resultTime left as they were.
            if ( fixDataResult.completed && isFixDataResultNew( fixDataResults.get(fixDataRequest).resultTime )) {
                continue;
            }

            fixDataResult.results.clear();

            SecurityDefinitionRequest message = (SecurityDefinitionRequest) fixResource.getActiveProtocol().securityDefinitionRequest(fixDataRequest.symbol, getTradableType(fixDataRequest.tradableType) ,fixDataRequest.exchange);
            sendMessageAndSleep(message);

        }

        // prepare instruments list per market depth
        Map<Integer, List<TTInstrument>> instrumentsForSubscribeByMarketDepth = new LazyMap<Integer, List<TTInstrument>>() {

            @Override
            protected List<TTInstrument> create(Integer integer) {
                return new ArrayList<TTInstrument>();
            }
        };
        // market data
        for (TTInstrument instrument : symbolsToClients.keySet()) {
            TTSymbolSubscriptionData subscriptionData = symbolsToClients.get(instrument);
            Header<TTServerClient> clients = subscriptionData.clients;

            for (Node<TTServerClient> node = clients.next();node.isNotHeader();node = node.next()) {
                // Every subscribed client is queued for a fresh snapshot again, so none gets
                // incrementals until the new snapshot arrives.
                markClientToWaitForFullSnapshot(node.value,instrument);
            }

            // LazyMap creates the empty list for a depth on its first get, so each depth collects
            // its own batch.
            List<TTInstrument> instruments = instrumentsForSubscribeByMarketDepth.get(subscriptionData.marketDepth);
            instruments.add(instrument);
            // Batches reach exactly 50 before sending; 120 instruments at depth 2 go out as 50,
            // then 50, and the final 20 in the next loop.
            if (instruments.size() >= 50) {
                Message message = ((FixProtocolTT)fixResource.getActiveProtocol()).marketDataRequestInner(instruments,subscriptionData.marketDepth, '1');
                sendMessageAndSleep(message);
                instruments.clear();
            }
        }

        // send remaining requested securities
        for (Integer marketDepth : instrumentsForSubscribeByMarketDepth.keySet()) {
            List<TTInstrument> instruments = instrumentsForSubscribeByMarketDepth.get(marketDepth);
            if (instruments.size() > 0) {
                Message message = ((FixProtocolTT)fixResource.getActiveProtocol()).marketDataRequestInner(instruments,marketDepth, '1');
                sendMessageAndSleep(message);
            }
        }

        // securityStatus
        for (TTInstrument instrument : securityStatusToClients.keySet()) {
            // A status request goes out for every instrument any client asked about, whether or
            // not clients remain in its list.
            Message message = ((FixProtocolTT)fixResource.getActiveProtocol()).securityStatusRequestInner(instrument);
            sendMessageAndSleep(message);
        }

    }

    private void sendMessageAndSleep(Message message) {
        fixResource.sendMessage(message);
        Stuff.zzz(10);
    }

    /**
     * A reject is only logged, and only when its MDReqID matches a stored request; no client is
     * told.
     */
    public void handleMarketDataRequestReject(MarketDataRequestReject message) {
        try {
            String requestId = message.getMDReqID().getValue();
            Message requestMessage = marketDataRequestsById.get(requestId);
            if (requestMessage != null) {
                log.error("Received market data request reject for message: " + requestMessage);
            }
        } catch (FieldNotFound e) {
            log.error("Error in handleMarketDataRequestReject",e);
        }
    }

    /**
     * State of one security definition request: the collected definitions, whether the result is
     * complete, when it was requested (for the freshness check), and the clients still waiting,
     * each with its own request id.
     */
    public static class TTFixDataResult {
        public Header<SecurityDefinition> results = new Header<SecurityDefinition>();
        public boolean completed = false;
        public DateTime resultTime = null;
        public final AtomicInteger securityDataCounter = new AtomicInteger();
        /**
         * A plain HashMap, unlike the server's concurrent maps.
         */
        public Map<TTServerClient, String> clientsWaitingForResults = new HashMap<TTServerClient, String>();
    }

    /**
     * Clients sharing one instrument subscription; marketDepth is the depth of the client that
     * created it.
     */
    public static class TTSymbolSubscriptionData {
        public Header<TTServerClient> clients = new Header<TTServerClient>();
        public int marketDepth;

        public TTSymbolSubscriptionData(int marketDepth) {
            this.marketDepth = marketDepth;
        }
    }

    /**
     * Returns null on failure, and each send...ToClients caller then sends nothing.
     */
    public String serializeMessage(Message message) {
        try {
            Map<String,String> fieldsMap = FixMessageSerializationHelper.createMessageMap(message);
            return SerializationHelper.createMessageFromMap(fieldsMap, SEPARATOR);
        }catch (Exception e) {
            log.error("Could not serialize message" + message, e);
            return null;
        }
    }
    
    // a result counts as new for 30 minutes after it was requested
    private boolean isFixDataResultNew(DateTime resultTime) {
    	DateTime currentTime = new DateTime(MarketTimeManager.instance.getMarketTime());
    	// A resultTime not before now counts as new. Minutes are truncated: 30 min 59 s gives 30
    	// and is still new, while 31 min is stale.
    	if (resultTime.isBefore(currentTime)) {
    		Interval interval = new Interval(resultTime, currentTime);
    		return interval.toDuration().getStandardMinutes() <= 30;
    	} else {
    		return true;
    	}
    }
}
