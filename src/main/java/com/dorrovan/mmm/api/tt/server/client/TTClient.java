/*
 * Connects to the TT server at the configured address and port, turns incoming field maps into
 * QuickFIX 4.2 messages and hands them to the resource's data processors. The channel is opened
 * before the base class is constructed, so a failed connect aborts construction. When the parse
 * task ends unexpectedly it calls reconnect. reconnect schedules new attempts on the global timer
 * with a configured delay and a cap on the number of attempts. A successful attempt starts the
 * same parse task on a new thread, reports login again and resets the attempt counter.
 */
package com.dorrovan.mmm.api.tt.server.client;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServerProperties;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServerResource;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.Map;

import quickfix.DataDictionary;
import quickfix.field.MsgType;
import quickfix.fix42.MarketDataIncrementalRefresh;
import quickfix.fix42.MarketDataSnapshotFullRefresh;
import quickfix.fix42.SecurityDefinition;
import quickfix.fix42.SecurityStatus;

public class TTClient extends TTAbstractClient {

	/**
	 * All four settings are fixed when the class is first loaded.
	 */
	private static final int port = TTSubscriptionServerProperties.getInstance().getServerPort();
	private static final String ip = TTSubscriptionServerProperties.getInstance().getServerAddress();
	private static final int maxNoOfReconnects = TTSubscriptionServerProperties.getInstance().getMaxNoOfReconnects();
	private static final long delayBetweenReconnects = TTSubscriptionServerProperties.getInstance().getDelayBetweenReconnects();
	
	private final DataDictionary dataDictionary;
	private final TTSubscriptionServerResource TTSubscriptionServerResource;
	private final FixApplicationLoginListener<AbstractFixResource> loginListener; 

	/**
	 * The current connection counts as attempt 1, and reconnect increments before it checks the
	 * limit. With the default limit of 10, at most 9 delayed attempts run (counter 2 to 10); the
	 * call that reaches 11 raises the fatal message instead.
	 */
	private int noOfReconnects = 1;
	

	public TTClient(final DataDictionary dataDictionary, final TTSubscriptionServerResource TTSubscriptionServerResource, final FixApplicationLoginListener<AbstractFixResource> loginListener){

		// The channel must exist before super runs, which is why it comes from a static helper.
		super(createChannelToServer());

		this.dataDictionary = dataDictionary;
		this.TTSubscriptionServerResource = TTSubscriptionServerResource;
		this.loginListener = loginListener;
	}
	
	
	private static SocketChannel createChannelToServer(){
		try {
			SocketChannel channel = SocketChannel.open();		    
			// In blocking mode connect returns only once connected, or throws, so the
			// pending-connection loop below normally never runs.
			channel.configureBlocking(true);
			channel.connect(new InetSocketAddress(ip, port));
			while(channel.isConnectionPending()){
				channel.finishConnect();
				Stuff.zzz(10);
			}
			return channel;
		} catch (Exception e) {
			throw new PlatformException("Could not connect to TT Server" , e);
		}	
	}


	@Override
	public void reconnect() {
		noOfReconnects++;
		// Past the limit no further attempt is scheduled. The fatal message is dispatched and the
		// client stays disconnected.
		if (noOfReconnects > maxNoOfReconnects){
			String err = "Could not reconnect to TT server after " + maxNoOfReconnects + " attempts. Close the application!"; 
			PlatformEnvironment.getInstance().dispatchFatalMessage( err );
			log.error(err);
		}
		else {
			//	reconnect after the configured delay
			GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
				@Override
				public void onTimer() {
					try {
						// Replacing the inherited channel is what lets the reused parse task read
						// from the new connection.
						channel = createChannelToServer();
						
						new Thread(getParseFeedTask()).start();
						loginListener.loginSucceeded(TTSubscriptionServerResource);
						// The counter resets only after a successful connect, so a later drop gets
						// the full number of attempts again.
						noOfReconnects = 1;
						
					} catch (Exception ex) {
						log.error("Error trying to reconnect to TT server. Will Try again soon.", ex);		
						// A failed attempt calls reconnect again, which counts toward the limit
						// and waits another delay.
						reconnect();
					}					
				}				
			}, delayBetweenReconnects);
		}
	}


	@Override
	protected void handleMessage(final Map<String, String> fieldsMap) {
		// MsgType.FIELD is FIX tag 35, and the map is keyed by the tag number as text.
		String msgType = fieldsMap.get(String.valueOf(MsgType.FIELD));

		// Only these four message types are processed; any other type is ignored.
		if (msgType.equals(MsgType.SECURITY_DEFINITION)){
			handleSecurityDefinition(fieldsMap);
		}
		else if (msgType.equals(MsgType.MARKET_DATA_SNAPSHOT_FULL_REFRESH)){
			handleMarketFullRefresh(fieldsMap);
		}
		else if (msgType.equals(MsgType.MARKET_DATA_INCREMENTAL_REFRESH)){
			handleMarketIncrementalRefresh(fieldsMap);
		}
		else if (msgType.equals(MsgType.SECURITY_STATUS)){
			handleSecurityStatus(fieldsMap);
		}
	}

	
	private void handleSecurityDefinition(final Map<String, String> fieldsMap) {
		try {
			SecurityDefinition message = new SecurityDefinition();
			// Each handler fills a fresh typed message using the data dictionary. Any failure is
			// logged and only that message is lost, so the read loop keeps going.
			FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, dataDictionary);
			TTSubscriptionServerResource.getFixDataProcessor().handleSecurityDefinitionMessage(message);
		} catch (Exception e) {
			log.error("Could not handle security definition message", e);
		}
	}

	
	private void handleMarketFullRefresh(final Map<String, String> fieldsMap) {
		try {
			MarketDataSnapshotFullRefresh message = new MarketDataSnapshotFullRefresh();
			FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, dataDictionary);
			TTSubscriptionServerResource.getMarketDataProcessor().parseMarketData(message);
		} catch (Exception e) {
			log.error("Could not handle market full refresh message", e);
		}
	}

	
	private void handleMarketIncrementalRefresh(final Map<String, String> fieldsMap) {
		try {
			MarketDataIncrementalRefresh message = new MarketDataIncrementalRefresh();
			FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, dataDictionary);
			TTSubscriptionServerResource.getMarketDataProcessor().parseMarketData(message);
		} catch (Exception e) {
			log.error("Could not handle market incremental refresh message", e);
		}
	}

	
	private void handleSecurityStatus(final Map<String, String> fieldsMap) {
		try {
			SecurityStatus message = new SecurityStatus();
			FixMessageSerializationHelper.fillMessageFromMap(message, fieldsMap, dataDictionary);
			TTSubscriptionServerResource.getMarketDataProcessor().parseSecurityStatus(message);
		} catch (Exception e) {
			log.error("Could not handle security status message", e);
		}
	}

}
