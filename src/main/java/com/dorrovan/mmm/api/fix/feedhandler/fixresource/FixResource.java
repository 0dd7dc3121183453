/*
 * Runs one QuickFIX/J initiator session for a feed handler on top of the shared setup in
 * AbstractFixResource. initialize() loads the settings, resolves the protocol and the session
 * whose BeginString equals versionString, and wires a version-specific message cracker,
 * FixApplication, message store, screen log and SocketInitiator. connect() either starts the
 * initiator at once or first waits for FIX data from an external source, and requestForFixData()
 * avoids asking that source twice. Outgoing messages go to the resolved session through
 * Session.sendToTarget.
 */
package com.dorrovan.mmm.api.fix.feedhandler.fixresource;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.FixApplication;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.messagecrackers.Fix42FeedHandlerMessageCracker;
import com.dorrovan.mmm.api.fix.feedhandler.messagecrackers.Fix44FeedHandlerMessageCracker;
import com.dorrovan.mmm.api.fix.feedhandler.messagecrackers.Fix50FeedHandlerMessageCracker;
import com.dorrovan.mmm.api.fix.messageCracker.FixMessageCrackerFactory;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Iterator;

import org.apache.log4j.Logger;

import quickfix.ConfigError;
import quickfix.DefaultMessageFactory;
import quickfix.FieldConvertError;
import quickfix.FileStoreFactory;
import quickfix.LogFactory;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.MessageFactory;
import quickfix.MessageStoreFactory;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;

/**
 * Simple FIX Resource
 * Represents an application that connects to FIX application of the exchange/market.
 *
 */
public class FixResource extends AbstractFixResource {

    private static final Logger log = Logger.getLogger(FixResource.class);
    /**
     * Set in initialize from resolveFixProtocol; null if no protocol candidate matched.
     */
    protected FixProtocol activeProtocol;
    /**
     * Created in initialize; connect and disconnect start and stop it, so both need initialize to
     * have succeeded.
     */
    private SocketInitiator initiator;
    /**
     * Session that every outgoing message is sent to.
     */
    private SessionID activeSession;
    private FixApplication fixFFApplication;

    public FixResource(FeedHandlerListeners listeners,
                       FixApplicationLoginListener<AbstractFixResource> loginListener,
                       MarketsManager marketsManager,
                       FeedHandler feedHandler,
                       FeedHandlerType feedHandlerType,
                       IndexesAndWeights indicesAndWeights,
                       FixDataProcessListener fixDataProcessListener,
                       String quickFixPathSettings,
                       String propertiesFilePath,
                       Predicate<TradableGroup> tradableGroupPredicate,
                       Predicate<Tradable> tradablePredicate) {
        super(listeners, loginListener, marketsManager, feedHandler, feedHandlerType,
                indicesAndWeights, fixDataProcessListener, quickFixPathSettings,
        propertiesFilePath, tradableGroupPredicate, tradablePredicate);
    }

    /**
     * Replaces the base initialize, so the base call to fixDataProcessor.initWithFixResource
     * happens here instead, at the end, once the initiator exists. It runs from the superclass
     * constructor, so it may rely only on base-class fields assigned before that call.
     * Configuration errors are wrapped in PlatformException; a missing session from
     * resolveActiveSessionID surfaces as FixFeedException.
     */
    @Override
    protected void initialize() {
        SessionSettings settings = loadSettings();

        activeProtocol = resolveFixProtocol(settings);

        try {
            activeSession = resolveActiveSessionID(settings);

            // The cracker is chosen from versionString; all three candidates are built with this
            // resource.
            MyMessageCracker messageCracker = FixMessageCrackerFactory.createMessageCracker(versionString,
                    new Fix42FeedHandlerMessageCracker(this),
                    new Fix44FeedHandlerMessageCracker(this),
                    new Fix50FeedHandlerMessageCracker(this));

            fixFFApplication = new FixApplication<>(settings,
                    messageCracker,
                    feedHandlerType.name() + " MarketData", loginListener, this);

            // Global settings for this feed handler type decide whether messages and sequence
            // numbers persist in files located by the session settings or only in memory for the
            // life of the process.
            MessageStoreFactory messageStoreFactory = GlobalProperties.getInstance().fixFeedUseFileStoreFactory(feedHandlerType)
                    ? new FileStoreFactory(settings)
                    : new MemoryStoreFactory();

            boolean verbose = GlobalProperties.getInstance().fixFeedHandlerIsVerbose();
            // Incoming and outgoing messages are logged only when verbose; events are always
            // logged and heartbeats never.
            LogFactory logFactory = new ScreenLogFactory(verbose, verbose, true, false);

            MessageFactory messageFactory = new DefaultMessageFactory();

            initiator = new SocketInitiator(fixFFApplication, messageStoreFactory, settings, logFactory, messageFactory);

            fixDataProcessor.initWithFixResource(this);
        } catch (ConfigError e) {
            throw new PlatformException("Error configuring quickfix protocol API: " + e.getMessage(), e);
        } catch (FieldConvertError e) {
            throw new PlatformException("Error configuring quickfix protocol API", e);
        }
    }

    @Override
    public void connect() {
        // With an external source the initiator starts only after the processor reports the data
        // processed through the anonymous listener; otherwise it starts immediately. Any exception
        // from the request is rethrown as PlatformException and the initiator is not started.
        if (fixDataProcessor.shouldLoadFromExternalSource()) {
            try {
                fixDataProcessor.requestFixData(this, new FixDataProcessListener() {
                    @Override
                    public void fixDataProcessed() {
                        connectToFix();
                    }
                }, tradableGroupPredicate);
            } catch (Exception e) {
                throw new PlatformException("Error requesting FIX data", e);
            }
        } else {
            connectToFix();
        }
    }

    private void connectToFix() {
        try {
            initiator.start();
        } catch (ConfigError e) {
            throw new PlatformException("Error configuring FIX order executor.", e);
        }
    }

    @Override
    public void disconnect() {
        initiator.stop();
    }

    /**
     * Walks the settings sections in iteration order and returns the first session whose
     * BeginString equals versionString; throws FixFeedException when none does.
     */
    private SessionID resolveActiveSessionID(SessionSettings settings) {
        // Determine active session
        Iterator<SessionID> sectionIterator = settings.sectionIterator();
        while (sectionIterator.hasNext()) {
            SessionID sessionID = sectionIterator.next();
            if (sessionID.getBeginString().equals(versionString)) {
                log.info("Active session: " + sessionID);
                return sessionID;
            }
        }
        throw new FixFeedException("No active session was resolved.");
    }

    @Override
    public void sendMessage(Message orderMessage) {
        try {
            // If the session is not found the message is dropped and the error logged; no
            // exception reaches the caller.
            Session.sendToTarget(orderMessage, activeSession);
            if (log.isDebugEnabled()) {
                log.debug(getClass().getSimpleName() + " sent: " + orderMessage);
            }
        } catch (SessionNotFound e) {
            log.error("FIX session was not found.", e);
        }
    }

    @Override
    public FixProtocol getActiveProtocol() {
        return activeProtocol;
    }

    @Override
    public void requestForFixData() throws Exception {
        // For an external source connect() has already requested the data, so only the stored
        // listener is notified here; otherwise the base request runs.
        if (fixDataProcessor.shouldLoadFromExternalSource()) {
            fixDataProcessListener.fixDataProcessed();
        } else {
            super.requestForFixData();
        }
    }

    @Override
    public void setLastApplIDAndSeqForLogon(String applID, long applSeqNum) {
        // The sequence number is passed on as its decimal string, for example 42 becomes "42".
        fixFFApplication.setApplIdAndSeq(applID, String.valueOf(applSeqNum));
    }
}
