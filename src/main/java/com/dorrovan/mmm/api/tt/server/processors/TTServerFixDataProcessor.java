/*
 * Collects security definition messages arriving from the feed into the pending TTFixDataResult
 * that the server keeps for each definition request, and once the count reaches the message's
 * TotalNumSecurities sends the gathered results to every client waiting on that request. The first
 * definition handled also sets market time from its SendingTime header. requestFixData sends
 * nothing, so this processor only reacts to definitions that arrive, and server must be assigned
 * before the first message.
 */
package com.dorrovan.mmm.api.tt.server.processors;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.AbstractFixDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.model.TTFixDataRequest;
import com.dorrovan.mmm.api.tt.server.TTSubscriptionServer;
import com.dorrovan.mmm.api.tt.server.client.TTServerClient;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Date;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.field.SendingTime;
import quickfix.fix42.SecurityDefinition;

public class TTServerFixDataProcessor extends AbstractFixDataProcessor {

	private static final Logger log = Logger.getLogger(TTServerFixDataProcessor.class);
	
	public TTSubscriptionServer server = null;
	
	/**
	 * One-shot flag so only the first definition's SendingTime drives MarketTimeManager.
	 */
	private boolean wasMarketTimeSet = false;
	
	//===========================================================================
	// Overridden
	//===========================================================================

	@Override
	public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener, Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
		// Don't send requests for data to anyone
	}

	@Override
	public void handleSecurityDefinitionMessage(SecurityDefinition message) throws FieldNotFound {
		if (!wasMarketTimeSet) {
			// A missing SendingTime throws FieldNotFound out of this method before the flag is
			// set.
			Date ttTime = message.getHeader().getField(new SendingTime()).getValue();
			MarketTimeManager.instance.marketTimeChanged(ttTime.getTime());
			wasMarketTimeSet = true;
			
			long currTime = System.currentTimeMillis();
			// Delta is local minus feed time: feed 10:00:00.000 and local 10:00:00.250 report a
			// delta of 250 ms, positive when the local clock is ahead.
			PlatformUIUtils.reportInfoMsg("TT time: " + DateUtils.dateToString(new Date(ttTime.getTime()), "HH:mm:ss.SSS") + ", local time: " + DateUtils.dateToString(new Date(currTime), "HH:mm:ss.SSS") + ", delta: " + (currTime - ttTime.getTime()));
		}
		
		String securityType = message.getSecurityType().getValue();
		String symbol = message.getSymbol().getValue();
		String exchange = message.getSecurityExchange().getValue();
		
		// The lookup key is built from symbol, type and exchange, so it matches only if the server
		// stored the pending request with the same three values.
		TTFixDataRequest ttFixDataRequest = new TTFixDataRequest(symbol, securityType, exchange);
		TTSubscriptionServer.TTFixDataResult fixDataResult = server.getFixDataResult(ttFixDataRequest);
		if (fixDataResult != null) {
			fixDataResult.results.addLast(message);
			
			int totalSecuritiesNum = message.getTotalNumSecurities().getValue();
			// Example with TotalNumSecurities 3: the third message moves the counter to 3, marks
			// the result completed and sends it to the waiting clients.
			int securitiesNumReceivedSoFar = fixDataResult.securityDataCounter.incrementAndGet();
			// Equality rather than >= means a message past the total does not trigger sending
			// again.
			if (securitiesNumReceivedSoFar == totalSecuritiesNum) {
				fixDataResult.completed = true;
				for (TTServerClient client : fixDataResult.clientsWaitingForResults.keySet()) {
					String securityRequestId = fixDataResult.clientsWaitingForResults.get(client);
					server.sendFixDataToClient(client, fixDataResult, securityRequestId);
				}
				// Clearing after the loop keeps clients already served from being sent the same
				// results twice.
				fixDataResult.clientsWaitingForResults.clear();
			}
		} else {
			// Definitions with no matching pending request are only logged and dropped.
			log.warn("Request for definition not found: " + message);
		}
	}
}
