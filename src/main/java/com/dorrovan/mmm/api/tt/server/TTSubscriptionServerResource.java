/*
 * Adapts the generic FIX resource to a TT feed that arrives over a plain socket rather than a
 * QuickFIX session. The constructor rejects any protocol other than TT. connect loads the session
 * settings and data dictionary, then creates a TTClient that opens the socket and feeds parsed
 * messages back through this resource's processors. Outgoing messages go straight to that client.
 * The client field stays null until connect runs, so connect must come before sendMessage or
 * disconnect.
 */
package com.dorrovan.mmm.api.tt.server;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.FixProtocol;
import com.dorrovan.mmm.api.fix.feedhandler.FixFeedHandler;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.tt.server.client.TTClient;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.io.IOException;

import org.apache.log4j.Logger;

import quickfix.DataDictionary;
import quickfix.Message;
import quickfix.SessionSettings;

/**
 * 1) connect to the TT server via Socket		<br>
 * 2) send FIXMessages (converted to Map)	<br>
 * 
 */

public class TTSubscriptionServerResource extends AbstractFixResource {

	private static final Logger log = Logger.getLogger(TTSubscriptionServerResource.class);

	/**
	 * Set by connect from the loaded session settings, and null before connect.
	 */
	protected FixProtocol activeProtocol;
	private TTClient client;

	
	public TTSubscriptionServerResource(final FeedHandlerListeners fhListeners, final FixApplicationLoginListener<AbstractFixResource> loginListener, final MarketsManager marketsManager, final FixFeedHandler fixFHThread, final FeedHandlerType fhType, final IndexesAndWeights indicesAndWeights, final FixDataProcessListener fixDataProcessListener, final String qfSettingsPath, final String clientTag, final Predicate<TradableGroup> tradableGroupPredicate, final Predicate<Tradable> tradablePredicate) {
		super(fhListeners, loginListener, marketsManager, fixFHThread, fhType, indicesAndWeights, fixDataProcessListener, qfSettingsPath, clientTag, tradableGroupPredicate, tradablePredicate);
		
		// protocolString is set by the superclass constructor. Any value other than TT aborts
		// construction with PlatformException.
		if ( ! protocolString.equals("TT")){
			throw new PlatformException("Server not supported for fix protocol " + protocolString);	
		}
	}


	@Override
	public void connect(){
		try {
			SessionSettings settings = loadSettings();
			activeProtocol = resolveFixProtocol(settings);
			DataDictionary dataDictionary = FixFeedHandler.loadDataDictionary(quickFixPathSettings);

			// Building the client opens the socket, so a failed connection surfaces here and is
			// rewrapped by the catch below.
			client = new TTClient(dataDictionary, this, loginListener);
			// The parse task reads the socket on its own thread, so connect returns without
			// waiting for any data.
			new Thread(client.getParseFeedTask()).start();
			// Login is reported as soon as the socket is open, without any exchange with the
			// server.
			loginListener.loginSucceeded(this);
			
		} catch (Exception e) {
			throw new PlatformException("Could not connect to TT subscription server", e);
		}	
	}

	
	@Override
	public void disconnect(){
		try {
			// Closing the client clears its reading flag, so its read loop ends without starting a
			// reconnect.
			client.disconnect();
		} catch (IOException e) {
			log.error("Error disconnecting from TT subscription server", e);
		}
	}

	
	@Override
	public void sendMessage(Message message){
		client.sendMessageToClient(message);
	}

	
	@Override
	public FixProtocol getActiveProtocol() {
		return activeProtocol;
	}

	
	@Override
	public int getDelayInMillisForFixDataCollected() {
		return 10000;
	}
	
}
