package com.dorrovan.mmm.api.xetra.enbs;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.TradableFactory;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageFields;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSMessageTemplate;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTradableExt;
import com.dorrovan.mmm.api.xetra.enbs.util.streams.XENBSInstrStreams;
import com.dorrovan.mmm.api.xetra.enbs.util.streams.XENBSStream;
import com.dorrovan.mmm.api.xetra.enbs.util.streams.XENBSStreamService;
import com.dorrovan.mmm.api.xetra.enbs.util.streams.XENBSStreamType;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.symbology.BloombergSymbolGenerator;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.IndexGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.openfast.DecimalValue;
import org.openfast.FieldValue;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

/**
 * FixedDataProcessor for handling messages from Xetra-EnBS Fixed Data stream
 */
public class XENBSFixedDataProcessor implements XENBSMessageParser {

    /**
     * Reference-data parser: collects instruments for the configured stock groups and hands them
     * to the listener once the full cycle between StartRefData and EndRefData has been read.
     */
    private static final Logger log = Logger.getLogger(XENBSFixedDataProcessor.class);

    private final MarketsManager marketsManager;
    private final IndexesAndWeights indicesAndWeights;
    private final TradingPhase initTradingPhase;
    private final Listener listener;

    /**
     * To check after each parsing if we're done with fix data processing
     * (if true, don't process further messages received from the fix data feed)
     */
    private boolean fixedDataProcessed = false;

    /**
     * Whether instrument reference data messages are currently being read
     */
    private boolean readRefInfo = false;

    /**
     * Whether we're done with reading all subscriptions from the feed
     */
    private boolean finishedRefInfo = false;

    /**
     * Tradable groups that are {@link CustomStocksIdGroup}s
     */
    private final Header<CustomStocksIdGroup> stockGroups = new Header<CustomStocksIdGroup>();
    private final Header<IndexGroup> indexGroups = new Header<IndexGroup>();

    private final Header<XENBSInstrStreams> instruments = new Header<XENBSInstrStreams>();
    public XENBSFeed feed;

    public XENBSFixedDataProcessor(MarketsManager marketsManager, IndexesAndWeights indicesAndWeights, TradingPhase initTradingPhase, Listener listener) {
        this.marketsManager = marketsManager;
        this.indicesAndWeights = indicesAndWeights;
        this.initTradingPhase = initTradingPhase;
        this.listener = listener;

        // Only CustomStocksIdGroups are kept; an IndexGroup is registered only when it is also a
        // CustomStocksIdGroup.
        final Iterable<TradableGroup> tradableGroups = marketsManager.getTradableGroups();
        for (TradableGroup tradableGroup : tradableGroups) {
            if (tradableGroup instanceof CustomStocksIdGroup) {
                this.stockGroups.addLast((CustomStocksIdGroup) tradableGroup);

                if (tradableGroup instanceof IndexGroup){
                    IndexGroup indexGroup = (IndexGroup) tradableGroup;
                    this.indexGroups.addLast(indexGroup);
                    
                    try {
                        loadIndexMetaDataFromFile(indexGroup);
                    } catch (IOException e) {
                        // A missing index file is not an error, but a read failure aborts
                        // construction as fatal.
                        throw new PlatformException("Error trying to load Index Meta Data for: " + indexGroup.getBaseAsset().getName(), ExceptionSeverity.fatal, e);
                    }
                } 
            }
        }

        // With no stock groups there is nothing to wait for, so processing finishes inside the
        // constructor, before the feed field is set; destroyFixDataStream then finds a null feed
        // and only logs the failure.
        if (this.stockGroups.size() == 0) {
            this.finishedRefInfo = true;
            postFixDataProcessing();
        }
    }

    /**
     * Reads "<base asset name>.index" from the working directory, one "symbol,ISIN,name" per line;
     * stockInd counts the accepted lines from 0.
     */
    private void loadIndexMetaDataFromFile(IndexGroup indexGroup) throws IOException {
        BaseAsset baseAsset = indexGroup.getBaseAsset();
        File file = new File(baseAsset.getName() + ".index");
        
        if (file.exists()) {
            Index index = new Index(baseAsset, String.valueOf(baseAsset.getPegasusId()), 0, baseAsset.getHebName());
            this.indicesAndWeights.addIndex(index);

            final String snapshot = FileUtils.readFileToString(file);
            StringTokenizer st = new StringTokenizer(snapshot, "\n");

            int stockInd = 0;
            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                String[] s = line.split(",");
                // Blank lines, including a lone carriage return from CRLF files, are skipped
                // without advancing stockInd; a line with fewer than three fields throws.
                if (line.equals("") || line.equals("\r")) continue;
                
                String stockSymbol = s[0];
                String stockISIN = s[1];
                String stockName = s[2].trim();

                indexGroup.addStockID(stockISIN, new CustomStocksIdGroup.StockExtraData(stockName, stockSymbol, stockInd));
                stockInd++;
            }
        }
    }

    @Override
    public void parse(Message message) {
        // After completion every further message is ignored, even if the feed keeps delivering.
        if (this.fixedDataProcessed)
            return;

        String msgTemplateName = message.getTemplate().getName();

        if (XENBSMessageTemplate.StartRefData.name().equals(msgTemplateName)) {
            // Reading starts only at a StartRefData, so instruments from a cycle joined midway are
            // dropped until a full cycle begins.
            this.readRefInfo = !this.finishedRefInfo;
        }
        else if (XENBSMessageTemplate.EndRefData.name().equals(msgTemplateName)) {
            if (!this.finishedRefInfo) {
                // Completion needs a StartRefData seen before this EndRefData; an EndRefData
                // without one just resets and waits for the next cycle.
                this.finishedRefInfo = this.readRefInfo;
                this.readRefInfo = false;
                if (this.finishedRefInfo)
                    postFixDataProcessing();
            }
        }
        else if (XENBSMessageTemplate.InstrumentReferenceData.name().equals(msgTemplateName)) {
            if (this.readRefInfo) {
                parseInstrumentReferenceInfo(message);
            }
        }
    }


    /**
     * Within this method we extract the following:
     * 1: An {@link XENBSInstrStreams} -- the data which includes the 3 streams for a SINGLE given ISIX {@link Tradable}
     * (will be used to subscribe to these streams)
     * 2: The {@link Tradable} that the given ISIX is a representation of
     *
     * @param message Message from the feed containing the aformentioned information (among other fields
     *                which are not important to this logic)
     */
    private void parseInstrumentReferenceInfo(Message message) {
        // <1: parse section a in the message (which contains the streams protocol and IP,Port info)>
        //This prototypeInstrStreams will contain all the streams and the corresponding IP and Port
        // for the ISIX IDs which will be parsed from section b in the message
        XENBSInstrStreams prototypeInstrStreams = new XENBSInstrStreams(null);

        //Section 'a' in the message: the streams shared by all the instruments of the message
        SequenceValue seq = message.getSequence(XENBSMessageFields.MDFeedTypes.name());
        // Section a lists the streams shared by every instrument in this message; they are
        // registered into one prototype.
        int length = seq.getLength();

        GroupValue gv;

        for (int i = 0; i < length; i++) {
            gv = seq.get(i);

            //Extract and translate the stream-data
            FieldValue mktDepthFV = gv.getValue(XENBSMessageFields.mktDepth.name());
            // Missing depth or book type is stored as -1.
            int mktDepthVal = mktDepthFV != null ? gv.getInt(XENBSMessageFields.mktDepth.name()) : -1;

            FieldValue mdBookTypeFV = gv.getValue(XENBSMessageFields.mdBookType.name());
            int mdBookTypeVal = mdBookTypeFV != null ? gv.getInt(XENBSMessageFields.mdBookType.name()) : -1;

            //The inet address and port
            InetSocketAddress inetSocketAddress = new InetSocketAddress(
                    gv.getString(XENBSMessageFields.inetAddr.name()),
                    gv.getInt(XENBSMessageFields.port.name())
            );

            //Construct the stream:
            XENBSStream stream = new XENBSStream(
                    XENBSStreamType.translate(gv.getString(XENBSMessageFields.streamType.name()).charAt(0)),
                    XENBSStreamService.translate(gv.getString(XENBSMessageFields.streamService.name()).charAt(0)),
                    inetSocketAddress.getAddress().getHostAddress(),
                    gv.getInt(XENBSMessageFields.port.name()),
                    mktDepthVal,
                    mdBookTypeVal
            );

            prototypeInstrStreams.registerStream(stream);
        }
        // </1: parse section a in the message (which contains the streams protocol and IP,Port info)>

        // <2: Parse section b in the message ((which contains the ISIX info))>
        seq = message.getSequence(XENBSMessageFields.SecListGroup.name());
        length = seq.getLength();

        for (int i = 0; i < length; i++) {
            gv = seq.get(i);

            //The ISIX ID value:
            String isixStr = gv.getString(XENBSMessageFields.isix.name());

            //Isin as well (when it exists)
            String isinStr = gv.getString(XENBSMessageFields.isin.name());
            
            //the instrument's mnemonic
            String instName = gv.getString(XENBSMessageFields.instMnem.name());

            //1: Find the stock group we deal with:
            CustomStocksIdGroup matchingSGrp = findMatchingGroupByISIN(isinStr);

            // Instruments whose ISIN is in no stock group are dropped entirely, including their
            // streams and index weights.
            if (matchingSGrp != null) {
                final CustomStocksIdGroup.StockExtraData extraData = matchingSGrp.getStockName(isinStr);
                String fullName = instName;// default to mnem
                String bloombergSymbol = instName;// default to mnem
                // Without extra data the mnemonic serves as name and symbol, and the index
                // position defaults to 0.
                int stockInd = 0;
                if (extraData != null){
                  fullName = extraData.name;
                    bloombergSymbol = extraData.bloombergSymbol;
                  stockInd = extraData.stockIndex;
                }

                //2: Create a tradable object given the ISIX attribute:
                StockTradableIdentifier stockTID = new StockTradableIdentifier(isixStr, fullName, TradableType.stock, Exchange.FrankfurtXetra);
                Stock stock = TradableFactory.createTradable(stockTID);
                stock.setMinimumAmount(1);
                stock.setBloombergSymbol(BloombergSymbolGenerator.generateStockSymbol(bloombergSymbol, "GY"));
                stock.setIsin(isinStr);
                stock.ext = new XENBSTradableExt();
                marketsManager.getStockMarket().register(stock.getId(), stock);

                //The reference price, when sent as a decimal, becomes the base price
                FieldValue referencePrice = gv.getValue(XENBSMessageFields.referencePrice.name());
                // A non-decimal or missing reference price leaves the base price unset.
                if (referencePrice != null && referencePrice instanceof DecimalValue) {
                    final double basePrice = gv.getDouble(XENBSMessageFields.referencePrice.name());
                    stock.setBasePrice((float) basePrice);
                }

                //3: Copies the prototypeInstrStreams for this ISIX:
                final XENBSInstrStreams copyOfInstrStreams = new XENBSInstrStreams(isixStr, prototypeInstrStreams.serviceA, prototypeInstrStreams.serviceB);
                this.instruments.addLast(copyOfInstrStreams);

                //4: Sets the index weights:
                for (Node<IndexGroup> node1 = this.indexGroups.next(); node1.isNotHeader(); node1 = node1.next()) {
                    if (node1.value.containsStockID(isinStr)){
                       final CustomStocksIdGroup.StockExtraData indexData = node1.value.getStockName(isinStr);
                       // Weight is the group size minus the file position, so the first of 30
                       // stocks gets 30 and the last gets 1.
                       this.indicesAndWeights.setWeight(
                               node1.value.getBaseAsset(),
                               stock.getId(),
                               node1.value.getStockIDs().size() - (indexData != null ? indexData.stockIndex : 0)
                       );
                    }
                }
            }
        }
        // </2: Parse section b in the message ((which contains the ISIX info))>
    }

    private CustomStocksIdGroup findMatchingGroupByISIN(String isin) {
        for (Node<CustomStocksIdGroup> node = this.stockGroups.next(); node.isNotHeader(); node = node.next()) {
            if (node.value.containsStockID(isin))
                return node.value;
        }

        return null;
    }

    /**
     * Guarded so it runs at most once, and only after a full reference cycle.
     */
    private void postFixDataProcessing() {
        if (this.fixedDataProcessed || !this.finishedRefInfo)
            return;

        this.fixedDataProcessed = true;

        //Updates the initial trading phase
        for (Tradable tradable : marketsManager.getMasterOfTradables().getAllTradables()) {
            tradable.setTradingPhase(this.initTradingPhase);
        }

        //Destroy the stream asap -- we have all the data we need:
        destroyFixDataStream();

        //Inflate the indices:
        for (Node<IndexGroup> node = this.indexGroups.next(); node.isNotHeader(); node = node.next()) {
            node.value.inflate(this.indicesAndWeights);
        }
        this.indicesAndWeights.initialize(marketsManager.getStockMarket());

        //Tell the feed handler to finish it's initialization
        listener.fixDataProcessed(this.instruments);
    }

    private void destroyFixDataStream() {
        try {
            this.feed.disconnect();
        } catch (Exception ex) {
            log.error("XENBS: Error disconnecting after end of fix data processing", ex);
        }
    }
    
    public static interface Listener {
        void fixDataProcessed(Header<XENBSInstrStreams> instruments);
    }
}
