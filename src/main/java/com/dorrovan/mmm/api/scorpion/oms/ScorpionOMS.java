/*
 * Adapts the Scorpion API client to the generic OMS base. It builds an orders executor per account
 * over the one shared client and links itself to the client's trade listener so that parsed
 * responses reach it. It reports connection once the feed handler connects. Disconnecting logs the
 * client out, while connecting does nothing here.
 */
package com.dorrovan.mmm.api.scorpion.oms;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.scorpion.apiclient.ScorpionAPIClient;
import com.dorrovan.mmm.api.scorpion.oms.oe.ScorpionOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.RealOrdersExecutor;

import org.apache.log4j.Logger;

public class ScorpionOMS extends OMS<FeedHandler>{
	
	private final static Logger log = Logger.getLogger(ScorpionOMS.class);	
	private final ScorpionAPIClient scorpionAPIClient;

	public ScorpionOMS(ScorpionAPIClient scorpionAPIClient,FeedHandler scorpionFeedHandler) {
		super(scorpionFeedHandler);
		this.scorpionAPIClient = scorpionAPIClient;
		// Gives the client's trade listener this OMS to report order events to, so it must run
		// before any trade response is handled.
		this.scorpionAPIClient.clientTradeListener.setOms(this);
		// Connection is signalled through the feed handler's callback rather than by connect().
		scorpionFeedHandler.registerConnectionListener(new ConnectionListener() {				 
		    public void connected() {
		        notifyConnected();
		    }
		});
	}

	@Override
	public OMSType getOMSType() {
		return OMSType.OMSTypeEnum.Scorpion;
	}

	@Override
	protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
		return new ScorpionOrdersExecutor(scorpionAPIClient);
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public void connect() {		
	}

	@Override
	public void disconnect() {
		scorpionAPIClient.logout();
	}
	
	public void orderSent(Order order) {
		if (log.isInfoEnabled()) {
			log.info("order : userRef = " + order.getUserReference() + " was Sent");
		}
	}

}
