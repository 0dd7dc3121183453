/*
 * Dispatches FIX 5.0 client requests that arrive on a server session to two processors taken from
 * the FixResource. Security list requests go to the fix data processor, and trading session
 * status, network status and market data requests go to the market data processor. Each handler
 * logs the session and forwards the message unchanged, and a client logout drops that session's
 * market data subscriptions.
 */
package com.dorrovan.mmm.api.meff.server.processors;

import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.fix.feedhandler.messagecrackers.Fix50FeedHandlerMessageCracker;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.SessionID;
import quickfix.UnsupportedMessageType;
import quickfix.fix50.MarketDataRequest;
import quickfix.fix50.NetworkCounterpartySystemStatusRequest;
import quickfix.fix50.SecurityListRequest;
import quickfix.fix50.TradingSessionStatusRequest;

public class MEFFServerCracker extends Fix50FeedHandlerMessageCracker {

    private static final Logger log = Logger.getLogger(MEFFServerCracker.class);

    private final MEFFServerFixDataProcessor serverFixDataProcessor;
    private final MEFFServerMarketDataProcessor serverMarketDataProcessor;

    /**
     * The casts require the FixResource to hold the MEFF server processor types; any other type
     * fails here with ClassCastException at construction, not when the first message arrives.
     */
    public MEFFServerCracker(FixResource fixResource) {
        super(fixResource);
        serverFixDataProcessor = (MEFFServerFixDataProcessor) fixResource.getFixDataProcessor();
        serverMarketDataProcessor = (MEFFServerMarketDataProcessor) fixResource.getMarketDataProcessor();
    }

    @Override
    public void onMessage(SecurityListRequest message, SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        log.info("Received Security List from session " + sessionID);
        // The security list is answered from data already collected by the fix data processor, not
        // by a new request to the feed.
        serverFixDataProcessor.handleSecurityListRequest(message, sessionID);
    }

    @Override
    public void onMessage(TradingSessionStatusRequest message, SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        log.info("Received Trading Session Status Request from session " + sessionID);
        serverMarketDataProcessor.handleTradingSessionStatusRequest(message, sessionID);
    }

    @Override
    public void onMessage(NetworkCounterpartySystemStatusRequest message, SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        log.info("Received Network Status Request from session " + sessionID);
        serverMarketDataProcessor.handleNetworkCounterpartySystemRequest(message, sessionID);
    }

    @Override
    public void onMessage(MarketDataRequest message, SessionID sessionID)
            throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue {
        log.info("Received Market Data Request from session " + sessionID);
        serverMarketDataProcessor.handleMarketDataRequest(message, sessionID);
    }

    /**
     * This is not one of the cracker's message overrides and must be called directly when a client
     * logs out, so that no more market data is sent to that session.
     */
    public void clientLogout(SessionID sessionID) {
        log.info("Received client logout from session " + sessionID);
        serverMarketDataProcessor.unsubscribeClient(sessionID);
    }
}
