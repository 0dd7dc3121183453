/*
 * Order management system for Eurex ETS, built on an ENBS feed handler. The constructor builds a
 * feed parser and a feed around it, then listens for the feed handler's connection. A session
 * starts only after two events, in either order: the feed handler reports connected and connect()
 * is called. Whichever comes second opens the feed, starts its listener thread and logs on. The
 * requests array is shared with ETSOrdersExecutor, which stores each sent order under its request
 * sequence number.
 */
package com.dorrovan.mmm.api.eurex.ets;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.ENBSFeedHandler;
import com.dorrovan.mmm.api.eurex.ets.feed.ETSFeed;
import com.dorrovan.mmm.api.eurex.ets.parsers.ETSFeedParser;
import com.dorrovan.mmm.api.eurex.ets.util.baseassets.ETSBaseAssetsDecorator;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;

import org.apache.log4j.Logger;

public class ETSOMS extends OMS<ENBSFeedHandler> {
	private static final Logger log = Logger.getLogger(ETSOMS.class);
	
    static {
    	ETSBaseAssetsDecorator.decorate();
    }

	public static final int MAX_CONCURRENT_ORDERS = 10000;
	public final ETSFeedParser feedParser;
	public final ETSFeed feed;
	/**
	 * Ring of in-flight orders indexed by request sequence modulo MAX_CONCURRENT_ORDERS. A slot is
	 * reused after 10000 further requests, e.g. sequence 10003 overwrites slot 3.
	 */
	public final Order[] requests = new Order[MAX_CONCURRENT_ORDERS];

	private boolean fhConnected = false;
	private boolean etsConnect = false;
	private boolean isConnected = false;

	public ETSOMS(final ENBSFeedHandler feedHandler) {
		super(feedHandler);

		// The parser is created first because the feed is built on it.
		this.feedParser = new ETSFeedParser(this);
		this.feed = new ETSFeed(feedParser);

		for(int i=0; i<requests.length ; i++) {
			requests[i] = null;
		}

		feedHandler.registerConnectionListener(new ConnectionListener() {
			@Override
			public void connected() {
				fhConnected = true;
				connectInner();
			}
		});
	}
	
	@Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.ETS;
    }

	@Override
	protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
		return new ETSOrdersExecutor(this);
	}

	@Override
	public boolean isConnected() { return isConnected; }


	@Override
	public void connect() {
		etsConnect = true;
		connectInner();
	}

	// Connects only once both the feed handler is connected and connect() was requested
	private void connectInner() {
		// The feed is opened before the listener thread starts, and the thread is running before
		// the logon is sent. isConnected becomes true only if all three steps succeed. On
		// IOException both flags stay set, so the next connected() or connect() call retries.
		if (fhConnected && etsConnect) {
			try {
				feed.connect();
				new Thread(feed.parseFeedTask, "ETSListener").start();
				feed.sessionLogon();
				isConnected = true;
			} catch (IOException e) {
				PlatformUIUtils.reportErrorMsg("etsoms_connectInner - error connecting to Eurex ETS", e);
			}
		}
	}

	@Override
	public void disconnect() {
		// Only isConnected is cleared. fhConnected and etsConnect stay true, so a later
		// connected() callback reconnects without another connect().
		try {
			feed.disconnect();
			isConnected = false;
		} catch (Exception ex) {
			log.error("Error trying to disconnect ETSFeed.", ex);
		}
	}

}
