/*
 * Order management for the ETS side: it owns the feed parser and feed, and it opens the session
 * only after two signals have both arrived, in either order: the feed handler's connected callback
 * and an explicit connect() call. Once both flags are set, connectInner opens the channel, starts
 * the listener thread and sends the session logon. The requests table maps each request sequence
 * number, modulo its size, to the order it was sent for; the orders executor fills it.
 */
package com.dorrovan.mmm.api.xetra.ets;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.xetra.enbs.XENBSFeedHandler;
import com.dorrovan.mmm.api.xetra.ets.feed.XETSFeed;
import com.dorrovan.mmm.api.xetra.ets.parsers.XETSFeedParser;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;

import org.apache.log4j.Logger;

public class XETSOMS extends OMS<XENBSFeedHandler> {

    private static final Logger log = Logger.getLogger(XETSOMS.class);


    public static final int MAX_CONCURRENT_ORDERS = 10000;

    // DATA
    public final XETSFeedParser feedParser;
    public final XETSFeed       feed;

    /**
     * Slots are reused: sequence 10003 lands in slot 3 and replaces whatever was stored for
     * sequence 3.
     */
    public final Order[] requests = new Order[MAX_CONCURRENT_ORDERS];


    private boolean fhConnected = false; // feedHandler
    private boolean etsConnect = false;

    private boolean isConnected = false;

    // FUNCS
    // =====

    public XETSOMS(final XENBSFeedHandler feedHandler) {
        super(feedHandler);

        this.feedParser = new XETSFeedParser(this);
        this.feed       = new XETSFeed(feedParser);


        for (int i=0; i<requests.length; ++i) requests[i] = null;

        // Runs on the feed handler's callback; whichever of the two flags is set last triggers the
        // connect.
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
        return OMSType.OMSTypeEnum.XETS;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(final Account account) {
        return new XETSOrdersExecutor(this);
    }

    @Override
    public boolean isConnected() {
        return this.isConnected;
    }

    @Override
    public void connect() {
        this.etsConnect = true;
        connectInner();
    }

    // connects only once both the feed handler and the ETS side are ready
    private void connectInner() {
        if (this.fhConnected && this.etsConnect) {
            try {
                this.feed.connect();

                new Thread(feed.parseFeedTask, "XETSListener").start();

                this.feed.sessionLogon();
                // Set only once the logon is written. An IOException leaves it false and is
                // reported, while a failed logon send throws out of this method.
                isConnected = true;
            } catch (IOException ioe) {
                PlatformUIUtils.reportErrorMsg("xetsoms_connectInner - error connecting to Xetra ETS", ioe);
            }
        }
    }

    @Override
    public void disconnect() {
        try {
            this.feed.disconnect();
            isConnected = false;
        } catch (Exception ex) {
            log.error("Error trying to disconnect XETSFeed.", ex);
        }


    }
}
