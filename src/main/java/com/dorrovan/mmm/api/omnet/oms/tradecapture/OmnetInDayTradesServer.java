/*
 * Keeps an Omnet session that receives trade broadcasts and forwards each reported fill to the
 * in-day trades services. initServerInner creates the native session, logs in, subscribes to
 * trading broadcasts and schedules polling. The polling helper gets this object both as broadcast
 * parser and as connection-state holder. parseBroadcast unpacks BD6 broadcasts and turns items
 * with struct number 3 into InDayTrade records. The connected flag is shared between setup,
 * shutdown and the polling side through isConnected and setConnected.
 */
package com.dorrovan.mmm.api.omnet.oms.tradecapture;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.PlatformException;
import com.jniwrapper.Int;
import com.jniwrapper.Pointer;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;
import com.dorrovan.mmm.api.gen.trades.server.InDayTradesServer;
import com.dorrovan.mmm.api.omnet.OmnetProperties;
import com.dorrovan.mmm.api.omnet.common.OmnetBroadcastParser;
import com.dorrovan.mmm.api.omnet.common.OmnetCommonUtils;
import com.dorrovan.mmm.api.omnet.common.OmnetPollingHelper;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBO5PollingItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBroadcastType;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetClientTradeBaseAPI;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingResult;
import com.dorrovan.mmm.api.omnet.omnetapi.OmnetAPIFunctions;
import com.dorrovan.mmm.api.omnet.omnetapi.OmnetAPIServices;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

public class OmnetInDayTradesServer extends InDayTradesServer implements OmnetBroadcastParser, OmnetPollingHelper.IsConnectedIfc {
	
	/**
	 * Native session handle; initServerInner and reconnect replace it, and logout and polling use
	 * whichever one is current.
	 */
	private Pointer.Void sgxState;
	private boolean connected = false;
	
	public OmnetInDayTradesServer() {
		super(OmnetInDayTradesServerProperties.instance, true, "04:00");
		// Loads the native function bindings before initServerInner calls createSessionFunction.
		OmnetAPIFunctions.init();
	}
		
	@Override
	protected void initServerInner() {
		try {
			log.info("Logging in OmnetInDayTradesServer...");
			// Only the first configured OMS user name and password are used.
			final String userName = OmnetProperties.getInstance().getOMSUserName()[0];
			final String password = OmnetProperties.getInstance().getOMSPassword()[0];
			sgxState = new Pointer.Void();
			OmnetAPIFunctions.createSessionFunction.invoke(sgxState, new Int(0L));
			if (!OmnetAPIServices.loginOmnet(sgxState, userName, password, OmnetProperties.getInstance().getOMSServerAddress(), OmnetProperties.getInstance().getOMSServerPort())) {
				throw new PlatformException("Could not connect to OmnetInDayTradesServer user " + userName);
			} else {
				PlatformUIUtils.reportInfoMsg("OmnetInDayTradesServer connected to user " + userName);
			}
			// Subscribing needs the logged-in session, so it must come after loginOmnet succeeds.
			if (!OmnetAPIServices.subscribeForTradingBroadcasts(sgxState)) {
				throw new PlatformException("Could not subscribe to OmnetInDayTradesServer broadcasts");
			}
			startPollingThread();
			// Set last, so the flag turns true only after login, subscription and scheduling have
			// all worked.
			connected = true;
		} catch (final Exception e) {
			// Every failure is rethrown as a PlatformException with this prefix, including the
			// PlatformExceptions thrown above, which end up wrapped.
			throw new PlatformException("Error configuring OmnetInDayTradesServer connection: " + e.getMessage(), e);
		}		
	}

	@Override
	protected void shutdownServerInner() {
		// A failed logout is only logged; the connected flag is cleared either way.
		if (!OmnetAPIServices.logoutOmnet(sgxState)) {
			log.error("OmnetInDayTradesServer could not log out");
		}
		connected = false;
	}

	private void startPollingThread() {
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
				// This object is passed twice: as the parser that receives broadcasts and as the
				// holder of the connected state. The session field is read when the task runs, not
				// when it is scheduled.
				OmnetPollingHelper.startPollingOMS(sgxState, OmnetInDayTradesServer.this, OmnetInDayTradesServer.this);
			}
		}, 0L);
	}

	@Override
	public String getName() {
		return "OmnetInDayTradesServer";
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Part of IsConnectedIfc, which the polling helper receives, so the connected state can be
	 * changed from the polling side as well as by setup and shutdown.
	 */
	@Override
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	public void reconnect() {
		// Runs the full setup again: a new session handle, a new login and subscription, and
		// another scheduled polling task.
		initServerInner();
	}


	/**
	 * Both pointers are fields reused on every broadcast, so each cast overwrites what the
	 * previous call referenced.
	 */
	private Pointer broadcastTypePointer = new Pointer(OmnetBroadcastType.class);
	private Pointer clientTradeBasePointer = new Pointer(OmnetClientTradeBaseAPI.class);
	
	@Override
	public void parseBroadcast(final OmnetPollingResult result) {
		result.resultStruct.castTo(broadcastTypePointer);
		final OmnetBroadcastType broadcastType = (OmnetBroadcastType)broadcastTypePointer.getReferencedObject();
		final String broadcastTypeName = broadcastType.getName();
		// Broadcast types other than BD6 are ignored.
		if (broadcastTypeName.equals("BD6")) {
			int itemsNum = (int) result.BO5ItemsCount.getValue();
			// The item count comes from the polling result; only the first itemsNum entries of the
			// pool are read.
			for (int i = 0; i < itemsNum; i++) {
				OmnetBO5PollingItem item = (OmnetBO5PollingItem) result.bo5ItemsPool.getElement(i);
				int structName = (int) item.structNum.getValue();
				// Only struct number 3 produces a trade; items with any other number fall through
				// the switch and are skipped.
				switch (structName) {
					case 3:
						item.orderData.castTo(clientTradeBasePointer);
						OmnetClientTradeBaseAPI clientTradeBaseAPI = ((OmnetClientTradeBaseAPI)clientTradeBasePointer.getReferencedObject());
						// The tradable id is built from the series field of the trade struct.
						String tradableId = OmnetCommonUtils.generateId( clientTradeBaseAPI.series);
						// The account id is trimmed, which drops the padding of the fixed-width
						// native field.
						String account = clientTradeBaseAPI.account.accountId.getValue().trim();
						float fillPrice = (int) (clientTradeBaseAPI.dealPrice.getValue());
						int fillAmount = (int) clientTradeBaseAPI.tradeQuantity.getValue();
						String tradeID = clientTradeBaseAPI.tradeNumber.toString(); 
						BuySell side = OmnetCommonUtils.getBuySell(clientTradeBaseAPI.boughtOrSold);
						log.info("Received trade notification: tradableId=" + tradableId + ", fillPrice=" + fillPrice + ", fillAmount="+ fillAmount + ", tradeID=" + tradeID + ", account=" + account + ", side=" + side);

						// The trade goes to the services object of the base server.
						services.addTrade(new InDayTrade(tradeID,tradableId,account,fillAmount,fillPrice,side));
						break;
				}				
			}
		}
	}

	@Override
	public void handleError(String error) {
		// Polling errors are reported as fatal; this method does not change the connected flag.
		PlatformUIUtils.reportFatalMsg("Could not poll OmnetInDayTradesServer, error is: " + error);
	}	
}
