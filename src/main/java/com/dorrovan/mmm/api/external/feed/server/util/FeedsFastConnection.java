/*
 * Base for outgoing FAST connections that send market deltas and snapshots, each with its own
 * packet counter. The shared static state is read from server properties once, when the class is
 * initialised: the network interface, the FAST templates and the multicast switch.
 * createConnection picks the multicast or TCP subclass from that switch, so every connection in
 * the process uses the same transport.
 */
package com.dorrovan.mmm.api.external.feed.server.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketSnapshot;
import com.dorrovan.mmm.api.gen.util.SelectNetDriver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.NetworkInterface;

import org.openfast.Message;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public abstract class FeedsFastConnection {
    //network interface
    private static final String networkInterfaceStr = FeedsServerProperties.instance.getNetworkInterface();
    /**
     * Resolved during class initialisation; the multicast subclass sets this as its socket's
     * interface.
     */
    protected static final NetworkInterface networkInterface = SelectNetDriver.getInst(networkInterfaceStr).getNetworkInterface();

    /**
     * Loaded once and shared by every connection and TCP client, each of which registers the
     * templates in its own output stream.
     */
    protected static final MessageTemplate templates[] = loadTemplates();
    public static final int ConstStreamID = 1;

    private static final boolean useMulticast = FeedsServerProperties.instance.useMulticast();


    //static builder
    public static FeedsFastConnection createConnection(String name, String ip, int port, int streamID, int initialPacketSeqNum) throws Exception {
        // The multicast variant sends to ip and port; the TCP variant ignores ip, listens on port
        // and uses name only in log lines.
        return useMulticast ? new FeedsFastMulticastConnection(ip, port, streamID, initialPacketSeqNum) : new FeedsFastTCPConnection(name, port, streamID, initialPacketSeqNum);
    }


    private static MessageTemplate[] loadTemplates() {
        String templatesFilePath = FeedsServerProperties.instance.getTemplatesFilePath();
        try {
            InputStream templateSource = new FileInputStream(templatesFilePath);
            MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
            return templateLoader.load(templateSource);
        } catch (Exception ex) {
            // Thrown from a static initializer, this makes class initialisation fail, so no
            // connection can be created without a readable templates file.
            throw new PlatformException("Error loading templates file from: "+templatesFilePath, ExceptionSeverity.fatal, ex);
        }
    }


    public abstract void disconnect();

    public abstract Message encodeAndSend(MarketAPIMarketDelta delta, boolean flush);

    public abstract Message encodeAndSend(MarketAPIMarketSnapshot snapshot, boolean flush);

    public abstract int getLastPacketNumSent();

    public abstract boolean hasListeners();
}
