/*
 * Owns one OnixS session on a process-wide engine that is shared through static fields of
 * FixOnixApplication. During construction, initialize loads settings, starts the engine if none
 * exists, counts this connection, picks the protocol, and builds the session, its listening
 * application and the message cracker. connect logs on as initiator either at once or, when the
 * fix-data processor loads from an external source, only after that data has been processed.
 * disconnect logs out, disposes the session a second later, and shuts the engine down when the
 * last counted connection goes.
 */
package com.dorrovan.mmm.api.fixonix.feedhandler.onixresource;

import biz.onixs.fix.engine.Engine;
import biz.onixs.fix.engine.Session;
import biz.onixs.fix.parser.Message;
import biz.onixs.util.settings.PropertyBasedSettings;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.fixonix.FixOnixApplication;
import com.dorrovan.mmm.api.fixonix.FixOnixProtocol;
import com.dorrovan.mmm.api.fixonix.feedhandler.messagecrackers.Fix50OnixFeedHandlerMessageCracker;
import com.dorrovan.mmm.api.fixonix.messageCracker.OnixMessageCracker;
import com.dorrovan.mmm.api.fixonix.messageCracker.OnixMessageCrackerFactory;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import org.apache.log4j.Logger;

public class OnixResource extends AbstractOnixResource {

	private static final Logger log = Logger.getLogger(OnixResource.class);

	/**
	 * Set by resolveFixProtocol during initialize; if no protocol matches it is null, building the
	 * session then fails, and construction ends in a PlatformException.
	 */
	protected FixOnixProtocol activeProtocol;
	private Session activeSession;
	private FixOnixApplication fixFFApplication;
	protected PropertyBasedSettings settings;

	public OnixResource(IDFeedHandlerListeners idFeedHandlerListeners, FixApplicationLoginListener<AbstractOnixResource> loginListener, MarketsManager marketsManager, FeedHandler feedHandler, FeedHandlerType feedHandlerType, IndexesAndWeights indicesAndWeights,  FixDataProcessListener fixDataProcessListener, String quickFixPathSettings, String propertiesFilePath, Predicate<TradableGroup> tradableGroupPredicate, Predicate<Tradable> tradablePredicate) {
		super(idFeedHandlerListeners, loginListener, marketsManager, feedHandler, feedHandlerType, indicesAndWeights, fixDataProcessListener, quickFixPathSettings, propertiesFilePath, tradableGroupPredicate, tradablePredicate);
	}

	@Override
	protected void initialize() {
		try {
			// onixFixPathSettings is already set here because the super constructor assigns it
			// before calling initialize.
			settings = new PropertyBasedSettings(onixFixPathSettings);
			// Only the first resource creates the engine; later resources reuse the static
			// instance.
			if (FixOnixApplication.engine == null) {
				FixOnixApplication.engine = Engine.init(settings);
			}
			// Paired with the decrement in disconnect: the engine is shut down when this count
			// returns to zero.
			FixOnixApplication.engineConnections.incrementAndGet();
			activeProtocol = resolveFixProtocol(settings);
			activeSession = new Session(settings.getString("SenderCompID"),
					settings.getString("TargetCompID"), activeProtocol.getVersion(),
					settings.getString("SenderSubID"));
			boolean verbose = GlobalProperties.getInstance().fixFeedHandlerIsVerbose();
			// The factory receives the version string and a FIX 5.0 cracker bound to this
			// resource.
			OnixMessageCracker messageCracker = OnixMessageCrackerFactory.createMessageCracker(versionString, new Fix50OnixFeedHandlerMessageCracker(this));
			fixFFApplication = new FixOnixApplication<>(settings, messageCracker, feedHandlerType.name() + " MarketData", verbose, loginListener, this);
			initSession(verbose);
			// The base initialize is overridden, not invoked, so the processor's back-reference is
			// set here, after the session exists.
			fixDataProcessor.initWithFixResource(this);
		} catch (Exception e) {
			throw new PlatformException("Error configuring fix protocol API: " + e.getMessage(), e);
		}
	}

	private void initSession(boolean verbose) {
		activeSession.setInboundApplicationMessageListener(fixFFApplication);
		activeSession.setInboundSessionMessageListener(fixFFApplication);
		activeSession.setMessageSendingListener(fixFFApplication);
		activeSession.setErrorListener(fixFFApplication);
		activeSession.addStateChangeListener(fixFFApplication);
		activeSession.setOutboundApplicationMessageListener(fixFFApplication);
		activeSession.setOutboundSessionMessageListener(fixFFApplication);
		activeSession.setLogInboundMessages(verbose);
		activeSession.setLogOutboundMessages(verbose);
		try {
			// Both sequence numbers restart at 1 only when ResetOnLogon is defined and true; an
			// error reading the setting is logged, and the session keeps its numbers.
			if (settings.isDefined("ResetOnLogon") && settings.getBoolean("ResetOnLogon")) {
				activeSession.setInSeqNum(1L);
				activeSession.setOutSeqNum(1L);
			}
		} catch (Exception e) {
			log.error("Error on ResetStartOfWeek " + e);
		}
	}

	@Override
	public void connect() {
		// This branch is decided afresh on each connect call.
		if (fixDataProcessor.shouldLoadFromExternalSource()) {
			try {
				// connect only once the external FIX data has been processed
				fixDataProcessor.requestFixData(OnixResource.this, new FixDataProcessListener() {
					@Override
					public void fixDataProcessed() {
						// Logon happens inside the listener callback, so a failure there surfaces
						// wherever the processor calls fixDataProcessed.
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
			Message logonMessage = activeProtocol.logon();
			// Host and port come from the settings, and the port is parsed from a string; a
			// non-numeric port ends up as a PlatformException.
			activeSession.logonAsInitiator(settings.getString("SocketConnectHost"), Integer.parseInt(settings.getString("SocketConnectPort")), logonMessage);
		} catch (Exception e) {
			throw new PlatformException("Error configuring FIX feed handler.", e);
		}
	}

	@Override
	public void disconnect() {
		activeSession.logout();
		// Disposal is deferred 1000 ms on the global timer, so the session is disposed only after
		// the logout has had that time.
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				activeSession.dispose();
				int numOfConnections = FixOnixApplication.engineConnections.decrementAndGet();
				// Only the last resource to disconnect shuts the engine and clears the static
				// reference, which lets a later initialize create a new engine.
				if (numOfConnections == 0) {
					FixOnixApplication.engine.shutdown();
					FixOnixApplication.engine = null;
				}
			}
		}, 1000L);
	}

	@Override
	public void sendMessage(Message message) {
		try {
			activeSession.send(message);
			if (log.isDebugEnabled()) {
				log.debug(getClass().getSimpleName() + " sent: " + message);
			}
		} catch (Exception e) {
			// Send failures are logged and not rethrown, so the caller gets no signal that the
			// message was not sent.
			log.error("FIX message error in send message " + message, e);
		}
	}

	@Override
	public FixOnixProtocol getActiveProtocol() {
		return activeProtocol;
	}

	@Override
	public void requestForFixData() throws Exception {
		// With an external source, no request is made here and the stored listener is notified at
		// once; otherwise the base request runs.
		if (fixDataProcessor.shouldLoadFromExternalSource()) {
			fixDataProcessListener.fixDataProcessed();
		} else {
			super.requestForFixData();
		}
	}

	@Override
	public void setLastApplIDAndSeqForLogon(String applID, long applSeqNum) {
		// The sequence number is passed as a decimal string, so 42 becomes "42".
		activeProtocol.setApplIdAndSeq(applID, String.valueOf(applSeqNum));
	}
}
