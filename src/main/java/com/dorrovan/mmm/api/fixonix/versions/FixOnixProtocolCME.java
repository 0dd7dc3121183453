/*
 * Builds the FIX 4.2 messages this connection sends, using the OnixS Message class: new orders
 * (D), cancel/replace requests (G), cancels (F), one order mass status request (AF) and the logon.
 * init must run first, because it copies session identifiers and flags from the OMS settings into
 * fields that every builder stamps onto its message, and logon reads more settings through the
 * stored oms. The order builders share setInstrumentFields for security type and symbol, and
 * getOrdType and getTimeInForce for type and duration. They also share getPrice, which rescales
 * the float price through the tradable's CMETradableExt and caches the digit count on that
 * extension.
 */
package com.dorrovan.mmm.api.fixonix.versions;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.BaseConversionUtils;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetExt;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fixonix.AbstractFixOnixProtocol;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.oe.FixOnixOrderExecutor;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class FixOnixProtocolCME extends AbstractFixOnixProtocol 
{
    private static final Logger log = 
            Logger.getLogger(FixOnixProtocolCME.class);
    
    /**
     * Assigned in init and kept so that logon can read settings on each call.
     */
    private OnixOms oms;
    
    protected final Version fixVersion = biz.onixs.fix.dictionary.Version.FIX42;
    /**
     * True only when the AutoOrManual setting equals "Auto" exactly; it makes ManualOrderIndicator
     * (1028) "N", and any other value makes it "Y".
     */
    private boolean isAuto;
    
    /**
     * Sent as tag 9702 on new and replace orders; it falls back to "1" when CTICode is not
     * defined.
     */
    private String ctiCode;
    /**
     * Stays null unless SMPId is defined, and while null, tags 7928 and 8000 are left off every
     * order message.
     */
    private String smpID = null;
    
    private String senderSubId;
    private String targetSubId;
    private String senderLocationId;
    
	@Override
    public void init(OnixOms oms, FixOnixOrderExecutor fixOrderExecutor)
    {
        super.init(oms, fixOrderExecutor);
        
    	// An exception from any settings read is reported as fatal and swallowed, so fields read
    	// before the failure keep their values and later ones stay null or false.
    	try
    	{
            this.oms = oms;

            senderSubId = oms.getSettings().getString("SenderSubID");
            targetSubId = oms.getSettings().getString("TargetSubID");
            senderLocationId = oms.getSettings().getString("SenderLocationID");
            isAuto = "Auto".equals(oms.getSettings().getString("AutoOrManual"));

            ctiCode = 
                oms.getSettings().isDefined("CTICode") ? 
                    oms.getSettings().getString("CTICode") :
                        "1";
            
            smpID = 
                oms.getSettings().isDefined("SMPId") ? 
                        oms.getSettings().getString("SMPId") :
                            null;
            
    	}
    	catch (Exception e)
    	{
            PlatformUIUtils.reportFatalMsg("CME couldn't find settings", e);
    	}
    	
    }

    @Override
    public String getVersionString()
    {
        return "CME";
    }

    @Override
    public Version getVersion()
    {
        return fixVersion;
    }
    
	@Override
	public Message logon() 
	{
        Message logonMessage = super.logon();

    	// Rebuilt from settings on every logon rather than from the cached fields: 95/96 carry
    	// RawDataLength and RawData, 98 is EncryptMethod 0 (none), and 1603 to 1605 carry the
    	// application name, version and vendor settings.
    	logonMessage.set(95, oms.getSettings().getString("RawDataLength"));
    	logonMessage.set(96, oms.getSettings().getString("RawData"));
        logonMessage.set(98, 0);
        logonMessage.set(142, oms.getSettings().getString("SenderLocationID"));
        logonMessage.set(50, oms.getSettings().getString("SenderSubID"));
        logonMessage.set(57, oms.getSettings().getString("TargetSubID"));
        logonMessage.set(1603, oms.getSettings().getString("ApplicationSystemName"));
        logonMessage.set(1604, oms.getSettings().getString("TradingSystemVersion"));
        logonMessage.set(1605, oms.getSettings().getString("ApplicationSystemVendor"));
        
        return logonMessage;
	}
    
    @Override
    public Message newOrder(Order order) 
    {
        // D is NewOrderSingle, and the sub and location ids go on each order message.
        Message message = Message.create("D", fixVersion);
                
        message.set(50, senderSubId);
        message.set(57, targetSubId);
        message.set(142, senderLocationId);
        
        String accountNumber = order.getAccount().getAccountNumber();
        
        message.set(1, accountNumber);
        
        // ClOrdID (11) and tag 9717 both carry the order's user reference, which replace and
        // cancel later send as OrigClOrdID (41).
        message.set(11, order.getUserReference());
        
        // HandlInst is fixed to 1, automated private execution.
        message.set(21, "1");
        
        message.set(38, order.getAmount());
        
        String ordType = getOrdType(order);
        
        message.set(40, ordType);
        
        // Only limit orders carry Price (44), and market orders ("1") omit it.
        if (ordType.equals("2"))
        {
            message.set(44, getPrice(order.getTradable(), order.getPrice()));
        }
        
        message.set(54, getSide(order));
        
        this.setInstrumentFields(message, order.getTradable());
        
        message.set(59, getTimeInForce(order));
        
        // TransactTime is the moment of building, formatted with the inherited transactTimeFormat.
        message.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));
        
        message.set(1028, isAuto ? "N" : "Y"); // ManualOrderIndicator 
        
        // CustomerOrFirm (204) is fixed to 0.
        message.set(204, "0");
        
        message.set(9702, ctiCode); 
        
        message.set(9717, order.getUserReference());

        // Both SMP tags are sent together or not at all.
        if (smpID != null)
        {
            message.set(7928, smpID); //SMPId
            message.set(8000, "N");
        }
        
        return message;
    }
    
    /**
     * Always sets SecurityDesc (107) from symbolProvider, then sets SecurityType (167) and Symbol
     * (55) only when the base asset has a CMEBaseAssetExt. Futures and multi-leg tradables share
     * the futures symbol, options use the options symbol, and any other tradable gets neither tag.
     */
    private void setInstrumentFields(Message message, Tradable tradable)
    {
        message.set(107, 
                this.symbolProvider.getSymbol(tradable));

        BaseAsset ba = Tradable.getBaseAssetByTradable(tradable);

        // With no base asset or no CME extension, only tag 107 is set.
        if (null == ba)
        {
            return;
        }
        
        BaseAssetExt cmeExt = ba.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.CME);
        
        if (null == cmeExt || !(cmeExt instanceof CMEBaseAssetExt))
        {
            return;
        }
        
        if (tradable.isFuture() || tradable.isMultiLeg())
        {
            message.set(167, "FUT");
            message.set(55, 
                    ((CMEBaseAssetExt)cmeExt).futuresExt.symbol);    
        }
        else if (tradable.isOption())
        {
            message.set(167, "OPT");
            message.set(55, 
                    ((CMEBaseAssetExt)cmeExt).optionsExt.symbol);
        }
    }
    
    /**
     * Turns a display price into the tag 44 string. With a CMETradableExt, the price is divided by
     * displayFactor, converted from base 32 when isBase32 is set, and rounded half-up to
     * ext.digitsNum places. Without that extension, the price is not rescaled and is rounded to
     * one place, so 2.25 becomes "2.3".
     */
    protected String getPrice(Tradable tradable, float price)
    {
        int digits = 1;
        
        if (tradable.ext instanceof CMETradableExt)
        {
            CMETradableExt ext = (CMETradableExt)tradable.ext;

            // The division happens before rounding, so a price of 1250 with displayFactor 100
            // becomes 12.5 first.
            price /= ext.displayFactor; 
            
            if (ext.isBase32)
            {
                price = BaseConversionUtils.convertFromBase32(price);

                // Digits count is computed once and cached on the extension
                if (ext.digitsNum == -1)
                {
                    // In base 32 the digit count comes from the step converted the same way,
                    // without subtracting displayFactor digits.
                    float stepDecimal = BaseConversionUtils.convertFromBase32(tradable.getStep());
                    
                    ext.digitsNum = Stuff.calcDigitsNum(stepDecimal);
                                        
                    if (log.isInfoEnabled()) log.info(tradable.getNameForDisplay() + " digits num: " + ext.digitsNum);
                }
            }
            else
            {
                // -1 marks an uncomputed count; once written, the count is shared by every later
                // call on the same extension, so a later change to step or displayFactor is not
                // seen.
                if (ext.digitsNum == -1)
                {
                    int stepDigits = Stuff.calcDigitsNum(tradable.getStep());
                    int displayFactorDigits = Stuff.calcDigitsNum(ext.displayFactor);
                    
                    // Can be zero or negative when displayFactor has more digits than the step; a
                    // scale of -1 turns 1234 into "1230".
                    ext.digitsNum = stepDigits - displayFactorDigits;
                    
                    if (log.isInfoEnabled()) log.info(tradable.getNameForDisplay() + 
                            " digits num: " + ext.digitsNum + ", stepDigits=" + stepDigits + 
                            ", displayFactorDigits=" + displayFactorDigits + 
                            ", ext.displayFactor=" + ext.displayFactor);
                }
            }
            
            digits = ext.digitsNum;
        }            

        // BigDecimal.valueOf widens the float to double before rounding, and toPlainString keeps
        // the result out of exponent form.
        return BigDecimal.valueOf(price).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    @Override
    protected String getOrdType(Order order)
    {
        // Any type but MARKET, including unlisted ones, is sent as limit.
        String orderType = "2"; //OrderType.Limit;
        
        switch (order.getOrderType())
        {
            case LMT : 
                orderType = "2"; //OrderType.Limit;
                break;
                
            case MARKET : 
                orderType = "1"; //OrderType.Market;
                break;
                
            default : 
                break;                
        }
        
        return orderType;
    }
    
    @Override
    protected String getTimeInForce(Order order) 
    {
        // Execution type LMT maps to Day (0) and GTC to GoodTillCancel (1). Any other type throws
        // FixFeedException, which escapes newOrder, replace and both populate hooks before a
        // message is returned.
        switch (order.getExecutionType()) 
        {
            case LMT:
                return "0";
            case GTC:
                return "1";
            default:
                throw new FixFeedException(
                        "Can't resolve TimeInForce for Execution Type: " + 
                        order.getExecutionType());            
        }        
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails details) 
    {
        // G is OrderCancelReplaceRequest: the new ClOrdID comes from details, OrigClOrdID and 9717
        // keep the order's original user reference, and OrderID (37) is order.getId().
        Message message = Message.create("G", fixVersion);

        message.set(50, senderSubId);
        
        message.set(57, targetSubId);
        
        message.set(142, senderLocationId);
        
        String accountNumber = order.getAccount().getAccountNumber();
        
        message.set(1, accountNumber);
        
        message.set(11, details.getUserRef());
        
        message.set(37, order.getId());
        
        message.set(21, "1");
                
        // Quantity and price come from the update details, while type, side and duration still
        // come from the order.
        message.set(38, details.getAmount());
                
        String ordType = getOrdType(order);
        
        message.set(40, ordType);
                
        message.set(41, order.getUserReference());
        
        if (ordType.equals("2"))
        {
            message.set(44, getPrice(order.getTradable(), details.getPrice()));
        }
        
        message.set(54, getSide(order));
        
        this.setInstrumentFields(message, order.getTradable());
        
        message.set(59, getTimeInForce(order));
        
        message.set(1028, isAuto ? "N" : "Y"); // ManualOrderIndicator 
        
        message.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));
        
        message.set(204, "0");
        
        message.set(9702, ctiCode); 
        
        message.set(9717, order.getUserReference());

        if (smpID != null)
        {
            message.set(7928, smpID); //SMPId
            message.set(8000, "N");
        }
        
        return message;
    }    
    
    @Override
    public Message cancel(Order order, OMSAccount account) 
    {        
        // F is OrderCancelRequest; it carries no quantity, price, type or time in force, and it
        // never calls getTimeInForce, so it cannot throw for an unmapped execution type.
        Message message = Message.create("F", fixVersion);
        
        message.set(50, senderSubId);
        
        message.set(57, targetSubId);
        
        message.set(142, senderLocationId);
        
        String accountNumber = order.getAccount().getAccountNumber();
        
        message.set(1, accountNumber);
        
        message.set(11, order.getUserReference());
        
        message.set(37, order.getId());
        
        message.set(41, order.getUserReference());
                
        message.set(54, getSide(order));
        
        this.setInstrumentFields(message, order.getTradable());
                
        message.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));
        
        message.set(1028, isAuto ? "N" : "Y"); // ManualOrderIndicator 
        
        message.set(9717, order.getUserReference());
        
        if (smpID != null)
        {
            message.set(7928, smpID); //SMPId
            message.set(8000, "N");
        }
        
        return message;        
    }    
        
    /**
     * Base-class hook that, unlike newOrder, always sets Price (44) and ExDestination (100), and
     * sets IDSource (22) only when symbolSourceId is non-null.
     */
    @Override
    protected Message populateOrder(Order order, Message message) 
    {
        if (symbolSourceId != null)
        {
            message.set(22, symbolSourceId);
        }
        
        message.set(44, getPrice(order.getTradable(), order.getPrice()));

        message.set(21, "1");
        
        message.set(59, getTimeInForce(order));        
        
        message.set(1, order.getAccount().getAccountNumber());
        
        setTradableType(order.getTradable(), message);
        
        setCFICode(order.getTradable(), message);
        
        message.set(100, order.getTradable().getExchange().jpExchangeSymbol);
        
        message.set(54, getSide(order));
                
        message.set(55, getSymbol(order));
                
        // When deliverToCompID is set, DeliverToCompID (128) is added and the fixed HandlInst "1"
        // is overwritten by getHandlInst.
        if (deliverToCompID != null)
        {
            message.set(128, deliverToCompID);

            message.set(21, getHandlInst(order));
        }
        
        return message;
    }

    /**
     * Base-class hook for replaces; it takes quantity and price from details and, unlike
     * populateOrder, leaves HandlInst alone when deliverToCompID is set.
     */
    @Override
    protected Message populateCancelReplace(Order order,
            OrderUpdateDetails details, Message message) 
    {        
        setTradableType(order.getTradable(), message);
        
        message.set(38, details.getAmount());
        
        message.set(44, getPrice(order.getTradable(), details.getPrice()));
        
        message.set(1, order.getAccount().getAccountNumber());
        
        message.set(100, order.getTradable().getExchange().jpExchangeSymbol);
        
        message.set(59, getTimeInForce(order));
        
        if (deliverToCompID != null)
        {
            message.set(128, deliverToCompID);
        }
        
        return message;
    }
    
    @Override
    public Collection<Message> getOpenOrders(OMSAccount omsAccount) 
    {
        // Returns one OrderMassStatusRequest (AF) in a list, not one message per order.
        ArrayList<Message> messages = new ArrayList<Message>();
        
        Message req = Message.create("AF", Version.FIX42);

        req.set(50, senderSubId);
        
        req.set(57, targetSubId);
        
        req.set(142, senderLocationId);
        
        // MassStatusReqID (584) takes a fresh reference from the account's order executor, so each
        // request uses one up.
        req.set(584, omsAccount.getOrdersExecutor().getNextUserRef());
    
        req.set(1028, isAuto ? "N" : "Y");

        req.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));
        
        // MassStatusReqType 7 asks for the status of all orders.
        req.set(585, "7");
        
        messages.add(req);
        
		return messages;
    }

	@Override
	public boolean logMessageSequence() 
	{
		return true;
	}
}
