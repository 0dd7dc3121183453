/*
 * Links a MEFF feed connection to the client-facing acceptor. The FixResource logs in to the feed,
 * and on a first login this class asks it for fix data. The anonymous listener then subscribes for
 * market data and only after that starts the acceptor, so clients can connect only once the fix
 * data phase is done. The server's fix data and market data processors get a back-reference to
 * this object, and the send methods hand messages on to the acceptor.
 */
package com.dorrovan.mmm.api.meff.server;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.FixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.meff.server.processors.MEFFServerCracker;
import com.dorrovan.mmm.api.meff.server.processors.MEFFServerFixDataProcessor;
import com.dorrovan.mmm.api.meff.server.processors.MEFFServerMarketDataProcessor;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.Message;
import quickfix.SessionID;

public class MEFFSubscriptionServer implements FixApplicationLoginListener<AbstractFixResource> {

	private static final Logger log = Logger.getLogger(MEFFSubscriptionServer.class);
	public final static String SERVER_SETTINGS_PATH = "./fix.server.properties";

	private FixResource fixResource;
	private final MEFFServerAcceptor acceptor;
	/**
	 * volatile because it is written in requestMarketData and disconnect and read in
	 * loginSucceeded, which may run on other threads; its value picks the branch loginSucceeded
	 * takes.
	 */
	private volatile boolean acceptorStarted;

	
	public MEFFSubscriptionServer(String quickFixSettingsFilePath) {
		FeedHandlerType.FeedHandlerTypeWithSuffix feedHandlerType = new FeedHandlerType.FeedHandlerTypeWithSuffix("fixMEFF");
		fixResource = new FixResource(null, this, new MarketsManager(new ArrayList(), null, feedHandlerType), null, feedHandlerType, null, new FixDataProcessListener() {
				
				@Override
				public void fixDataProcessed() {
					requestMarketData();
				}
			}, "./quickfix.feed.cfg", SERVER_SETTINGS_PATH,Predicates.any(),Predicates.any());
		((MEFFServerFixDataProcessor)fixResource.getFixDataProcessor()).server = this;
		((MEFFServerMarketDataProcessor)fixResource.getMarketDataProcessor()).server = this;
		acceptor = new MEFFServerAcceptor(quickFixSettingsFilePath, new MEFFServerCracker(fixResource));
		
	}

	/**
	 * Runs when fix data processing ends. The subscription is sent first, then the acceptor
	 * starts, and the flag is set last, so logins after this only resubscribe.
	 */
	private void requestMarketData() {
			fixResource.subscribeForMarketData();
			acceptor.connect();
			acceptorStarted = true;
	}
	
	public void connect(){
		try{
			fixResource.connect();
		}catch (final Exception ex) {
			throw new PlatformException("Error trying to connect to fixResource." , 
					ExceptionSeverity.fatal,
					ex);
		}

	}

	@Override
	public void loginSucceeded(AbstractFixResource loginData) {
		// On the first login the acceptor is not yet started, so fix data is requested. A later
		// login, such as a reconnect after the acceptor is started, only resubscribes.
		if(!acceptorStarted){
			try {
				loginData.requestForFixData();
			} catch (Exception e) {
				PlatformEnvironment.getInstance().handleException(e);
			}
		}else{
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				
				@Override
				public void onTimer() {
					// The resubscription runs 5000 ms after the login, passing null as the second
					// argument.
					fixResource.getMarketDataProcessor().subscribeForMarketData(fixResource, null);
				}
			}, 5000);
		}
	}
	
	
	public void shutdown() {
		log.info("MEFFSubscriptionServer.shutdown() -- Shutting down");
		disconnect();
	}
	
	
	public void disconnect() {
		
		try{
			fixResource.disconnect();
			acceptor.disconnect();
			// Cleared so the next login requests fix data again and goes through the full startup
			// path. If either disconnect throws, the flag keeps its old value and the error is
			// only logged.
			acceptorStarted = false;
		}catch (final Exception ex) {
			log.error("Error trying to disconnect fixResource." , ex);
		}
		
	}

	
	public void sendMessageToClient(Message msg, SessionID sessionID) {
		acceptor.sendMessageToClient(msg, sessionID);
	}

	public void sendMessageToClient(Collection<? extends Message> msgs, SessionID sessionID) {
		acceptor.sendMessageToClient(msgs, sessionID);
	}

	public void sendMessageMapToClient(Collection<Map<String, String>> msgs, SessionID sessionID) {
		acceptor.sendMessageMapToClient(msgs, sessionID);
	}

}
