/*
 * Collects reference data for a chosen set of products from a FAST reference stream and signals
 * once both the product section and the single-leg section have been read in full. For each
 * section, a Start message opens it, data messages whose prodId is in the set are kept while it is
 * open, and the End message closes it. Markers and kept messages are appended to msgs in arrival
 * order.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.fixdata.cache;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageFields;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSMessageTemplate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.openfast.Message;

public class ENBSProductFixedDataCacheProcessor implements FASTMessageParser {
    private static final Logger log = Logger.getLogger(ENBSProductFixedDataCacheServer.class);

    /**
     * Exact prodId values to keep; with no constructor arguments only the Start and End markers
     * are collected.
     */
    private final Set<String> productId2Cache = new HashSet<String>();
    private Listener listener = null;

    /**
     * Set once both sections are finished; after that the cache no longer changes.
     */
    private boolean fixedDataProcessed = false;
    private boolean readProductRefInfo = false;
    private boolean finishedProductRefInfo = false;
    private boolean readSingleLegRefInfo = false;
    private boolean finishedSingleLegRefInfo = false;

    /**
     * Public so the server can replay the cached messages; it only grows, in the order messages
     * were accepted.
     */
    public final Header<Message> msgs = new Header<Message>();

    public ENBSProductFixedDataCacheProcessor(String... productId2Cache) {
        this.productId2Cache.addAll(Arrays.asList(productId2Cache));
    }

    public boolean isFixedDataProcessed() {
        return fixedDataProcessed;
    }

    public void registerListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void parse(Message message) {
        // Returning here also keeps the listener from firing more than once.
        if (fixedDataProcessed) {
            return;
        }

        String msgTemplateName = message.getTemplate().getName();
        if (ENBSMessageTemplate.StartProductReferenceInformation.name().equals(msgTemplateName)) {
            // A section that already finished is not reopened, so a repeat cycle on the stream
            // adds no second Start marker.
            readProductRefInfo = (! finishedProductRefInfo);
            if (readProductRefInfo) {
                msgs.addLast(message);
                log.error(message);
            }
        } else if (ENBSMessageTemplate.EndProductReferenceInformation.name().equals(msgTemplateName)) {
            boolean oldFinishedProductRefInfo = finishedProductRefInfo;
            // finished takes the value of read, so only an End after an opening Start counts; an
            // End while not reading sets finished back to false. Example: Start, data for a cached
            // id, data for another id, End adds three messages and leaves finished true.
            finishedProductRefInfo = readProductRefInfo;
            readProductRefInfo = false;
            if (finishedProductRefInfo && (! oldFinishedProductRefInfo)) {
                msgs.addLast(message);
                log.error(message);
                postFixDataProcessing();
            }
        } else if (ENBSMessageTemplate.ProductReferenceInformation.name().equals(msgTemplateName)) {
            if (readProductRefInfo) {
                parseProductReferenceInfo(message);
            }
        } else if (ENBSMessageTemplate.StartSingleLegReferenceInformation.name().equals(msgTemplateName)) {
            readSingleLegRefInfo = (! finishedSingleLegRefInfo);
            if (readSingleLegRefInfo) {
                msgs.addLast(message);
                log.error(message);
            }
        } else if (ENBSMessageTemplate.EndSingleLegReferenceInformation.name().equals(msgTemplateName)) {
            boolean oldFinishedSingleLegRefInfo = finishedSingleLegRefInfo;
            finishedSingleLegRefInfo = readSingleLegRefInfo;
            readSingleLegRefInfo = false;
            if (finishedSingleLegRefInfo && (! oldFinishedSingleLegRefInfo)) {
                msgs.addLast(message);
                log.error(message);
                postFixDataProcessing();
            }
        } else if (
                        ENBSMessageTemplate.SingleLegReferenceInformation.name().equals(msgTemplateName)
                        &&
                        readSingleLegRefInfo
                ) {

            // Reached only while the single-leg section is open; a single-leg message outside it
            // matches no branch and is dropped.
            parseSingleLegReferenceInfo(message);
        }
    }

    private void parseProductReferenceInfo(Message message) {

        String productId = message.getString(ENBSMessageFields.prodId.name());

        if (productId2Cache.contains(productId)) {
            msgs.addLast(message);
            log.error(message);
        }
    }

    private void parseSingleLegReferenceInfo(Message message) {

        String productId = message.getString(ENBSMessageFields.prodId.name());

        if (productId2Cache.contains(productId)) {
            msgs.addLast(message);
            log.error(message);
        }
    }

    private void postFixDataProcessing() {

        // Called after either section closes; the flag and callback fire only once the other
        // section has finished too.
        if (finishedProductRefInfo && finishedSingleLegRefInfo) {
            fixedDataProcessed = true;
            if (listener != null) {
                listener.fixDataProcessed();
            }
        }

    }

    /**
     * Invoked on the thread that calls parse, at most once per processor.
     */
    public interface Listener {
        void fixDataProcessed();
    }
}
