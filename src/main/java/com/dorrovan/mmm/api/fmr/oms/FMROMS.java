/*
 * Connects the platform's generic OMS to FMR. It reports its type as FMR, gives each account an
 * FMROrdersExecutor bound to this OMS, and keeps a connected flag that isConnected reads. Server
 * settings are read from FMRProperties at class load; connect only logs the address and port, and
 * disconnect clears the flag.
 */
package com.dorrovan.mmm.api.fmr.oms;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.orders.RealOrdersExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

/**
 * FMR OMS (on-line trading module)
 *
 */
public class FMROMS extends OMS<FeedHandler> {

    private static final Logger log = Logger.getLogger(FMROMS.class);

    // OMS parameters
    private static final String ip = FMRProperties.getInstance().getServerIP();
    private static final int port = FMRProperties.getInstance().getServerPort();
    protected static final String userName = FMRProperties.getInstance().getUserName();
    private static final String password = FMRProperties.getInstance().getPassword();
    private static final String appName = FMRProperties.getInstance().getAppName();
    private static final String appVersion = FMRProperties.getInstance().getAppVersion();

    // login indicator
    private boolean connected = false;

    private static final ScheduledExecutorService transactionExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Constructor
     * @param feedHandler FH reference
     */
    public FMROMS(FeedHandler feedHandler) {
        super(feedHandler);
    }

    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.FMR;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
        // The account argument is not passed on; every executor created here receives only this
        // OMS.
        return new FMROrdersExecutor(this);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect() {
        try {
            // only logs the target, no connection is opened here
            log.info("Connecting to FMR, ip=" + ip + ", port=" + port);

        } catch (Exception e) {
            // Any exception raised in connect is rethrown as an unchecked PlatformException.
            throw new PlatformException("Could not connect to FMR OMS", e);
        }
    }

    @Override
    public void disconnect() {
        // Only the flag is cleared; nothing in this class closes a connection.
        connected = false;
    }

}
