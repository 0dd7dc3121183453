package com.dorrovan.mmm.api.fixonix.versions;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.parser.Group;
import biz.onixs.fix.parser.Message;
import biz.onixs.util.settings.PropertyBasedSettings;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.FormatUtils;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fixonix.AbstractFixOnixProtocol;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.oe.FixOnixOrderExecutor;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.api.meff.MEFFBaseAssetExtension;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.joda.time.DateTime;

public class FixOnixProtocolMEFF extends AbstractFixOnixProtocol implements QuoteChangeListener {

    protected final Version fixVersion = Version.FIX50_SP2;
    private String senderSubId;
    private String targetSubId;
    private String applId;
    private String applSeqNum;

    protected static final StandardUserRefGenerator userRefGenerator = new StandardUserRefGenerator();
    protected static final AtomicLong userReferenceCounter = new AtomicLong(0);


    protected static final String defaultSymbol = "[N/A]";
    protected static final String defaultSecurityIdSource = "8";
    protected static final String cancelOnConnectionLossExecInst = "o";

    protected static final int layersCount = GlobalProperties.getInstance().getTTLayersCount();
    protected Map<String, TwoSidedQuote> deletedQuoteIdToNewQuoteMap = new HashMap<String, TwoSidedQuote>();

    protected FixOnixOrderExecutor fixOrderExecutor;
    protected final PropertyBasedSettings settings;

    public FixOnixProtocolMEFF(PropertyBasedSettings settings) {

        this.settings = settings;

        try {
            this.senderSubId = settings.getString("SenderSubID");
            this.targetSubId = settings.getString("TargetSubID");

            if (settings.isDefined("ApplId")) {
                this.applId = settings.getString("ApplId");
            }
            if (settings.isDefined("ApplSeqNum")) {
                this.applSeqNum = settings.getString("ApplSeqNum");
            }

        } catch (Exception e) {
            PlatformUIUtils.reportFatalMsg("MEFF couldn't find settings", e);
        }
    }

    public void init(OnixOms oms, FixOnixOrderExecutor fixOrderExecutor) {
        super.init(oms, fixOrderExecutor);        
        // Kept here as well as in the parent so quoteCancelled can send the parked replacement
        // quote.
        this.fixOrderExecutor = fixOrderExecutor;
        // listen to quote changes
        oms.register(this);
    }

    public String getVersionString() {
        return "MEFF";
    }

    public Version getVersion() {
        return fixVersion;
    }

    @Override
    public Message logon() {

        Message message = super.logon();

        message.set(1408, settings.getString("DefaultCstmApplVerID"));
        message.set(553, settings.getString("Username"));
        message.set(554, settings.getString("Password"));
        // Field 28500 is sent only together with the session party id.
        if (settings.isDefined("PartyIDSessionID")) {
            message.set(20055, settings.getString("PartyIDSessionID"));
            message.set(28500, 10000);
        }
        
        // Both values must be set for either to be sent; they may come from settings or from
        // setApplIdAndSeq.
        if (applId != null && applSeqNum != null) {
            message.set(1180, applId);
            message.set(1181, applSeqNum);
        }
        
        // When ResetOnLogon is "Y", field 141 is still sent as "N".
        if (settings.isDefined("ResetOnLogon") && settings.getString("ResetOnLogon").equals("Y")) {
            message.set(141, "N");
        }

        return message;
    }


    @Override
    public Message newOrder(Order order) {

        Message newOrderMessage = Message.create("D", fixVersion);

        // Required fields of "D" msg
        newOrderMessage.set(50, senderSubId);   // SenderSubID
        newOrderMessage.set(57, targetSubId); 

        newOrderMessage.set(1, order.getAccount().getAccountNumber());

        // Unique number of this order
        // Will be used as orderId for cancel
        String userRef = order.getUserReference();
        // This reference is the id that later replace and cancel messages send as the original
        // order id.
        newOrderMessage.set(11, userRef);

        // Set cxl on disconnect on (o = cancel on connection loss)
        newOrderMessage.set(18, cancelOnConnectionLossExecInst); // ExecInst

        newOrderMessage.set(55, createSymbol(order));
        // Order Bid/Offer
        // Possible values:
        // 1 - (Bid) Buy
        // 2 - (Offer) Sell
        newOrderMessage.set(54, getSide(order));

   
        // Send order in current time
        newOrderMessage.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));     // TransactTime

        // Set order amount
        newOrderMessage.set(38, order.getAmount());

        // Set order type
        // Possible values:
        // 1 - Market
        // 2 - Limit (default)
        newOrderMessage.set(40, getOrdType(order));

        // Set limit price
        newOrderMessage.set(44, getPrice(order.getTradable(), order.getPrice()));

        // Time in force
        newOrderMessage.set(59, getTimeInForce(order));

        return newOrderMessage;
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails updateDetails) {

        Message updateMessage = Message.create("G", fixVersion);

        // Required fields of "G" msg
        updateMessage.set(50, senderSubId); // SenderSubID
        updateMessage.set(57, targetSubId);

        // Set account number
        updateMessage.set(1, order.getAccount().getAccountNumber());        
        // A new reference for the replace; the order's current reference goes as the original id.
        updateMessage.set(11, updateDetails.getUserRef());

        // Orig cl order id - from the original order (our id)
        updateMessage.set(41, order.getUserReference()); 

        // Set symbol
        updateMessage.set(55, createSymbol(order));

        // Changing side is not allowed
        updateMessage.set(54, getSide(order));

        // Send order in current time
        updateMessage.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));

        // Set order amount - set the total amount while in the api we only have the amount delta,
        // so the fill amount is added
        updateMessage.set(38, updateDetails.getAmount() + order.getFillAmount());
        updateMessage.set(40, getOrdType(order));

        // Set limit price
        updateMessage.set(44, getPrice(order.getTradable(), updateDetails.getPrice()));

        return updateMessage;
    }

    @Override
    public Message cancel(Order order, OMSAccount omsAccount) {

        Message cancelMessage = Message.create("F", fixVersion);

        // Required fields of "F" msg
        cancelMessage.set(50, senderSubId);
        cancelMessage.set(57, targetSubId);  

        // our order id for cancel
        cancelMessage.set(41, order.getUserReference());

        // New user ref
        cancelMessage.set(11, omsAccount.getOrdersExecutor().getNextUserRef());

        cancelMessage.set(55, createSymbol(order));
        cancelMessage.set(54, getSide(order));
        // Send order in current time
        cancelMessage.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));

        return cancelMessage;
    }

    /*
     * Return if delete all open orders is supported.
     * Supported only for option, future and multi leg. 
     */
    public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
        // Only these three types have a CFI code in getCFICode, the one deleteAllOpenOrders sends.
        return tradableType.isOption() || tradableType.isFuture() || tradableType.isMultiLeg();
    }
    
    /**
     * Delete all open orders messages creator
     */
    @Override
    public Message deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType) {
        Message msg = Message.create("q", fixVersion);

        // Common section
        msg.set(50, senderSubId);  // SenderSubID
        msg.set(57, targetSubId); 

        // Set account number
        msg.set(1, omsAccount.getAccount().getAccountNumber());

        // Prepare an unique id for this message and set the message field
        String customerID = generateNextID();
        msg.set(11, customerID);

        // Set scope of action, has to be:
        // 1 - for specific symbol
        // 7 - for entire security type group - use this option = "7"
        msg.set(530, "7");

        // Set the symbol
        msg.set(55, defaultSymbol);

        // Set instrument type by the tradable type
        msg.set(461, getCFICode(tradableType));
        // Send order in current time
        msg.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));
        return msg;
    }

    
    /*
     * Return if delete all open orders for a base asset is supported.
     */
    public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
        return true;
    }
    /**
     * Delete all open orders messages creator
     */
    @Override
    public List<Message> deleteAllOpenOrdersForBaseAsset(OMSAccount omsAccount, TradableType tradableType, BaseAsset baseAsset) {
        Message msg = Message.create("q", fixVersion);

        // Common section
        msg.set(50, senderSubId);  // SenderSubID
        msg.set(57, targetSubId); 

        // Set account number
        msg.set(1, omsAccount.getAccount().getAccountNumber());

        // Prepare an unique id for this message and set the message field
        String customerID = generateNextID();
        msg.set(11, customerID);

        // Set scope of action, has to be:
        // 1 - for specific symbol
        // 7 - for entire security type group - use this option = "7"
        msg.set(530, "7");

        // Set the symbol
        msg.set(55, defaultSymbol);

        //Set the SecurityID option
        msg.set(48, getSecurityID(tradableType, baseAsset));
        
        // Set the SecurityIdSource = 8 meaning Exchange provided symbol assigned code
        msg.set(22, "8");
        
        // Set instrument type by the tradable type
        msg.set(461, getCFICode(tradableType));
        // Send order in current time
        msg.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));
        List<Message> messages = new ArrayList<Message>();
        messages.add(msg);
        return messages;
    }
    
    @Override
    public Message securityDefinitionRequest(String symbol, TradableType tradableType, String exchange) {

        // Prepare the client request
        Message request = Message.create("x", fixVersion);
        request.set(50, senderSubId);  // SenderSubID
        request.set(57, targetSubId); 

        // Prepare an unique id for this message and set the message field
        request.set(320, generateNextID());

        // Set the RequestType
        // Valid values:
        // 0 = Request Security identity and specifications
        // 1 = Request Security identity for the specifications provided (DEFAULT)
        // 2 = Request List Security Types 
        request.set(559, "1");

        // Set the symbol
        request.set(55, defaultSymbol);
        request.set(461, all);

        request.set(263, "1");//subscription request Type
        request.set(21500, "N");//GetLastAggressorSide

        return request;
    }

    @Override
    public Message securityStatusRequest(Tradable tradable) {
        return securityStatusRequestInner(all);
    }

    protected Message securityStatusRequestInner(String cfiCode) {

        // Prepare the client request
        Message request = Message.create("e", fixVersion);
        request.set(50, senderSubId);  // SenderSubID
        request.set(57, targetSubId); 

        // Prepare an unique id for this message and set the message field
        String customerID = generateNextID();
        request.set(324, customerID);

        // Set the symbol
        request.set(55, defaultSymbol);
        request.set(461, cfiCode);

        request.set(263, "1");//subscription request Type
        request.set(21500, "N");//GetLastAggressorSide

        return request;
    }

    @Override
    public Message marketDataRequest(Collection<Tradable> tradables) {

        // Prepare the client request
        List<MeffID> meffIDList = new ArrayList<MeffID>();
        // Tradables that are not future, option or multi-leg are skipped. A base asset with no
        // MEFF extension gives a null lookup and the following call throws.
        for (Tradable tradable : tradables) {
            if (tradable.isFuture()) {
                Future future = (Future) tradable;
                MEFFBaseAssetExtension baseAssetExtension = MEFFBaseAssetExtension.MEFFExtensions.get(future.getBaseAsset());
                meffIDList.add(new MeffID(baseAssetExtension.getFutureSymbol(), futures));
            } else if (tradable.isOption()) {
                StockOption option = (StockOption)tradable;
                MEFFBaseAssetExtension baseAssetExtension = MEFFBaseAssetExtension.MEFFExtensions.get(option.getBaseAsset());
                meffIDList.add(new MeffID(baseAssetExtension.getOptionSymbol(), options)); 
            } else if (tradable.isMultiLeg()) {
                MultiLeg spread = (MultiLeg)tradable;
                MEFFBaseAssetExtension baseAssetExtension = MEFFBaseAssetExtension.MEFFExtensions.get(spread.getBaseAsset());
                meffIDList.add(new MeffID(baseAssetExtension.getSpreadSymbol(), spreads)); 
            }
        }
        return marketDataRequestInner(meffIDList);
    }

    private  Message marketDataRequestInner(List<MeffID> list) {
        // Depth comes from the configured layer count and subscription type "1" is used.
        return marketDataRequestInner(list, layersCount, "1");
    }

    protected String generateNextID() {
        // The counter is static, so IDs keep increasing across all instances in this JVM and never
        // repeat within one run.
        return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
    }

    private  Message marketDataRequestInner(List<MeffID> list, int marketDepth, String subsReqType) {
        // Prepare the client request
        Message message = Message.create("V", fixVersion);
        message.set(50, senderSubId);  // SenderSubID
        message.set(57, targetSubId); 

        // Prepare an unique id for this message and set the message field
        String customerID = generateNextID();
        message.set(262, customerID);

        // Set the subscription type to provide market data
        message.set(263, subsReqType);

        // Set the market depth
        message.set(264, marketDepth);
        // MDUpdateType
        message.set(265, 0);
        // GetLastAggressorSide - Indicate Last Aggressor Side in incremental and snapshot messages
        message.set(21500, "N");
        // Set market data entry types
        //0	= Bid type
        //1	= Offer type
        //2	= Trade type
        //4	= Opening price type
        //6	= Settlement price type
        //7	= Trading session high price type
        //8	= Trading session low price type
        //B	= Volume type
        Group gr = message.setGroup(267, 8);

        addTypeGroup(gr, 0, "0");//Bid
        addTypeGroup(gr, 1, "1");//Offer
        addTypeGroup(gr, 2, "2");//Trade
        addTypeGroup(gr, 3, "4");//Opening price
        addTypeGroup(gr, 4, "6");//Settlement
        addTypeGroup(gr, 5, "7");//High
        addTypeGroup(gr, 6, "8");//Low
        addTypeGroup(gr, 7, "B");//Volume

        // Set the symbols group
        gr = message.setGroup(146, list.size());

        for (MeffID id : list) {
            // indexOf finds the first equal element; MeffID does not override equals, so each
            // entry finds its own position here.
            addSymbolGroup(gr, list.indexOf(id), id.securityId, id.cfiCode);
        }
        return message;
    }

    @Override
    public Message networkSystemStatusRequest() {

        // Common section
        Message msg = Message.create("BC", fixVersion);
        msg.set(50, senderSubId);  // SenderSubID
        msg.set(57, targetSubId); 

        // Set the network request type to status
        msg.set(935, "2");

        // Prepare an unique id for this message and set the message field
        String customerID = generateNextID();
        msg.set(933, customerID);

        return msg;
    }

    @Override
    public Message tradingSessionStatusRequest() {

        // Common section
        Message msg = Message.create("g", fixVersion);
        msg.set(50, senderSubId);  // SenderSubID
        msg.set(57, targetSubId); 
        msg.set(263, "1");//subscription request Type
        // Prepare an unique id for this message and set the message field
        String customerID = generateNextID();
        msg.set(335, customerID);

        return msg;
    }
    
    /*
     * Return if two sided quote is supported.
     */
    public boolean isTwoSideQuoteSupported() {
        return true;
    }

    @Override
    public Message newTwoSidedQuote(TwoSidedQuote quote) {

        Message msg = Message.create("S", fixVersion);

        // Common section - set the trading party sender comp id and sub id
        msg.set(50, senderSubId);  // SenderSubID
        msg.set(57, targetSubId); 

        // Set the quote id
        msg.set(117, quote.getUserReference());

        // Set the symbols
        msg.set(55, createSymbol(quote.getTradable()));

        // A side is included only when its amount is positive, so a one-sided quote carries no
        // price or size for the other side.
        if (quote.getBuyAmount() > 0) {
            // Set the Symbol bid price and bid size
            msg.set(132, quote.getBuyPrice());
            msg.set(134, quote.getBuyAmount());
        }
        
        if (quote.getSellAmount() > 0) {
            // Set the Symbol offer price and offer size
            msg.set(133, quote.getSellPrice());
            msg.set(135, quote.getSellAmount()); 
        }
        
        return msg;
    }

    public boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote quote, float bidPrice, int bidAmount,
            float offerPrice, int offerAmount) {
        
        // The only case where changing not requires changing user ref is if when changing we put amounts that are already on the market.
        return quote.getBuyAmount() != bidAmount || quote.getSellAmount() != offerAmount;
    }

    /*
     * Return true if modify message should be sent, false for cancel + new messages.
     */
    public boolean canModifyTwoSidedQuote(TwoSidedQuote quote, float bidPrice, int bidAmount, float offerPrice, int offerAmount) {
        return !generateNewUserRefForTwoSidedQuoteModify(quote, bidPrice, bidAmount, offerPrice, offerAmount);
    }
    
    @Override
    public Message modifyTwoSidedQuote(TwoSidedQuote quote, TwoSidedQuote newQuote) {

        if (quote.getBuyAmount() != newQuote.getBuyAmount() || quote.getSellAmount() != newQuote.getSellAmount()) {
            // Keep the new quote to be sent once the original quote is deleted, use the original quote id to find it later
            deletedQuoteIdToNewQuoteMap.put(quote.getQuoteId(), newQuote);
            return cancelTwoSidedQuote(quote);
        }

        Message msg = Message.create("S", fixVersion);

        // Common section - set the trading party sender comp id and sub id
        msg.set(50, senderSubId);  // SenderSubID
        msg.set(57, targetSubId); 

        // Set the quote id - make sure you don't overwrite existing quote id
        msg.set(117, quote.getUserReference());

        // Set the symbols
        msg.set(55, createSymbol(quote.getTradable()));

        // Only prices are sent here because this path is reached only when both amounts are
        // unchanged; a side with zero amount gets no price.
        if (newQuote.getBuyAmount() > 0) {
            // Set the Symbol bid price, size is not changed
            msg.set(132, newQuote.getBuyPrice());
        }
        if (newQuote.getSellAmount() > 0) {
            // Set the Symbol offer price, size is not changed
            msg.set(133, newQuote.getSellPrice());
        }

        return msg;
    }




    @Override
    public Message cancelTwoSidedQuote(TwoSidedQuote quote) {

        Message msg = Message.create("S", fixVersion);

        // Common section
        msg.set(50, senderSubId);  // SenderSubID
        msg.set(57, targetSubId); 

        // Set the quote id
        msg.set(117, quote.getUserReference());

        // Set the symbol
        msg.set(55, createSymbol(quote.getTradable()));
 
        // Set the bid/offer price/amount to 0 to delete the quote
        msg.set(132, 0);
        msg.set(134, 0);
        msg.set(133, 0);
        msg.set(135, 0); 

        return msg;
    }
    

    @Override
    public Message newRegistrationInstructions(String account, BaseAsset baseAsset, TradableType tradableType) throws Exception {

        Message msg = Message.create("o", fixVersion);

        // Common section
        msg.set(50, senderSubId);  // SenderSubID
        msg.set(57, targetSubId); 
        msg.set(513, generateNextID());

        // Set the transaction type
        msg.set(514, "0");

        // Set the party id and party role
        Group gr = msg.setGroup(453, 2);

        createPartyGroup(gr, 0, settings.getString("SenderCompID"), "13");
        createPartyGroup(gr, 1, senderSubId, "11");

        // Set the account
        msg.set(1, account);

        // Set symbol
        msg.set(55, defaultSymbol);
        
        //Set the SecurityID option
        msg.set(48, getSecurityID(tradableType, baseAsset));
        
        // Set the SecurityIdSource = 8 meaning Exchange provided symbol assigned code
        msg.set(22, "8");

        // Set CFI code
        msg.set(461, getCFICode(tradableType));

        // Set the stipulation group
        gr = msg.setGroup(232, 4);

        createStipulationGroup(gr, 0, "TIMEDP");
        createStipulationGroup(gr, 1, "VOLUMETOT");
        createStipulationGroup(gr, 2, "DELTA");
        createStipulationGroup(gr, 3, "BAL");

        return msg;
    }

    private void createPartyGroup(Group gr, int index, String senderCompId, String partyRole) {

        gr.set(448, index, senderCompId);
        gr.set(447, index, "D");
        gr.set(452, index, partyRole);        
        // Each party gets a one-entry subgroup holding "DELTA" with type "4".
        Group grSub = gr.setGroup(802, index, 1);
        grSub.set(523, 0, "DELTA");
        grSub.set(803, 0, "4");
    }

    private void addTypeGroup(Group gr, int index, String entryType) {
        gr.set(269, index, entryType); // MDEntryType
    }

    /**
     * Selects one instrument by its exchange security id (SecurityIDSource 8) and CFI code.
     */
    private void addSymbolGroup(Group gr, int index, String securityId, String cfiCode) {
        gr.set(55, index, defaultSymbol);
        gr.set(48, index, securityId);
        gr.set(22, index, "8");
        gr.set(461, index, cfiCode);
    }

    private void createStipulationGroup(Group gr, int index, String type) {
        gr.set(233, index, type);
        gr.set(234, index, "0");       
    }

    @Override
    public Message quoteRequest(Tradable option, int quantity) {

        Message msg = Message.create("R", fixVersion);

        // Common section
        msg.set(50, senderSubId);  // SenderSubID
        msg.set(57, targetSubId); 

        // Set the quote id
        msg.set(131, generateNextID());

        // Set the symbol
        Group gr = msg.setGroup(146, 1);
        gr.set(55, 0, getSymbol(option));
        gr.set(38, 0, quantity);        

        return msg;
    }


    public boolean logMessageSequence() {
        return true;
    }

    /**
     * Pairs a MEFF symbol with the CFI code of its instrument type for market data requests.
     */
    private static class MeffID {
        public final String securityId;
        public final String cfiCode;
        private MeffID(String securityId, String cfiCode) {
            this.securityId = securityId;
            this.cfiCode = cfiCode;
        }
    }

    private String createSymbol(Order order) {
        return createSymbol(order.getTradable());
    }

    private String createSymbol(Tradable tradable) {
        return symbolProvider.getSymbol(tradable);
    }


    @Override
    protected String getOrdType(Order order) {
        // 1 - Market, 2 - Limit
        String ordType = "2";

        // LMT and any unlisted type fall back to limit; MARKET and LMO go as market.
        switch (order.getOrderType()) {
        case LMT:
            ordType = "2";
            break;
        case MARKET:
        case LMO:
            ordType = "1";
            break;
        default:
            break;
        }

        return ordType;
    }

    private static final NumberFormat zeroDigitsFormat = FormatUtils.createNumberFormat(0, 10, 0, 0);
    private static final NumberFormat oneDigitFormat = FormatUtils.createNumberFormat(0, 10, 0, 1);
    private static final NumberFormat twoDigitFormat = FormatUtils.createNumberFormat(0, 10, 0, 2);

    /**
     * Formats a price for the price fields with as many decimals as the tradable's step needs.
     */
    protected String getPrice(Tradable tradable, float price) {
        NumberFormat format;
        // The decimals follow the tick size at this price: a step of 1 or more prints no decimals,
        // 0.1 to below 1 prints one, anything smaller prints two, e.g. step 0.05 and price 12.3
        // gives "12.30".
        double step = tradable.getStep(price);
        if (step >= 1) {
            format = zeroDigitsFormat;
        } else if (step >= 0.1) {
            format = oneDigitFormat;
        } else {
            format = twoDigitFormat;
        }

        synchronized (format) {
            return format.format(price);
        }
    }

    /**
     * Maps the tradable type to the CFI code sent in field 461; other types give null.
     */
    private String getCFICode(TradableType tradableType) {
        switch (tradableType) {
        case option:
            return options;
        case future:
            return futures;
        case multiLeg:
            return spreads;
        default:
            break;
        }
        
        return null;
    }
 
    
    private String getSecurityID(TradableType tradableType, BaseAsset baseAsset) {
        // Throws if the base asset has no entry in the map; returns null if it has no entry for
        // this tradable type.
        return MEFFBaseAssetExtension.baseAssetToSymbolMap.get(baseAsset).get(tradableType);
    }
    
    private static String options = "OXXXXS";
    private static String futures = "FFXXSX";
    private static String spreads = "FMXXXX";
    private static String all = "XXXXXX";
    
    public void quoteApproved(TwoSidedQuote quote) {
    }

    public void quoteModified(TwoSidedQuote quote) {
    }

    public void quoteCancelled(TwoSidedQuote quote) {
        // Removing the entry means a second cancel confirmation for the same quote id sends
        // nothing; quotes cancelled with no pending replacement are ignored.
        TwoSidedQuote newQuote = deletedQuoteIdToNewQuoteMap.remove(quote.getQuoteId());
        if (newQuote != null) {
            fixOrderExecutor.newTwoSidedQuote(newQuote);
        }
    }

    public void quoteCancelledFailure(TwoSidedQuote quote) {
        // the cancel did not go through, so any parked replacement is dropped
        deletedQuoteIdToNewQuoteMap.remove(quote.getQuoteId());
    }

    public void quoteDealHappened(Deal unquotedDeal) {
    }  
    
    public void setApplIdAndSeq(String applId, String applSeqNum) {
        this.applId = applId;
        this.applSeqNum = applSeqNum;        
    }
}
