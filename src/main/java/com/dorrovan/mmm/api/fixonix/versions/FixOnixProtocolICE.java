/*
 * Builds the FIX 4.2 order messages, the logon, and trader login and logout messages for this
 * connection through the OnixS Message class. init reads session, trader and clearing identifiers
 * from the OMS settings into fields. newOrder, replace and cancel stamp those fields, along with
 * the fixed company and location constants, onto each message and share setInstrumentFields,
 * getOrdType and getPrice. traderLogin reads a static flag on TraderResponseParser to decide
 * whether a login message is needed at all.
 */
package com.dorrovan.mmm.api.fixonix.versions;

import biz.onixs.fix.dictionary.Version;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.oms.parsers.TraderResponseParser;
import com.dorrovan.mmm.api.fixonix.AbstractFixOnixProtocol;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.oe.FixOnixOrderExecutor;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class FixOnixProtocolICE extends AbstractFixOnixProtocol 
{
    /**
     * Assigned before the try in init, so logon can read settings even when a later setting is
     * missing.
     */
    private OnixOms oms;

    protected final Version fixVersion = biz.onixs.fix.dictionary.Version.FIX42;
    
    private String senderSubId;
    private String targetSubId;
    /**
     * Read from the SenderCompID setting and sent as ClientID (109) on orders and on trader login
     * and logout.
     */
    private String clientID;
    /**
     * Sent twice, joined by "|", as tag 115 on new and replace orders.
     */
    private final String companyName = "Example Trading";
    private String traderUserID;
    /**
     * Sent only in the trader login message, as RawData (96).
     */
    private String traderPassword;
    
    private String clearingFirmID;

    /**
     * Sent unchanged as tag 144 on new and replace orders.
     */
    private String locationID = "DAU|Pegasus ICE";

    @Override
    public void init(OnixOms oms, FixOnixOrderExecutor fixOrderExecutor)
    {
        super.init(oms, fixOrderExecutor);

        this.oms = oms;
        
        // Missing settings are reported as fatal and swallowed, so fields after the failing one
        // stay null.
        try
        {
            senderSubId = oms.getSettings().getString("SenderSubID");
            targetSubId = oms.getSettings().getString("TargetSubID");
            clientID = oms.getSettings().getString("SenderCompID");   
            traderUserID = oms.getSettings().getString("TraderUserID");  
            traderPassword = oms.getSettings().getString("TraderPassword");  

            clearingFirmID = oms.getSettings().getString("ClearingFirmID");    
        }
        catch (Exception e)
        {
            PlatformUIUtils.reportFatalMsg("ICE couldn't find settings", e);
        }
    }

    @Override
    public String getVersionString()
    {
        return "ICE";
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
        
        // Username (553), RawData (96), EncryptMethod 0 and the sub ids are reread from settings
        // on each logon.
        logonMessage.set(553, oms.getSettings().getString("Username"));
        logonMessage.set(96, oms.getSettings().getString("RawData"));
        logonMessage.set(98, 0);
        logonMessage.set(50, oms.getSettings().getString("SenderSubID"));
        logonMessage.set(57, oms.getSettings().getString("TargetSubID"));
	
        return logonMessage;
    }
    
    @Override
    public Message newOrder(Order order) 
    {
        Message message = Message.create("D", fixVersion);
        
        message.set(50, senderSubId);
                        
        message.set(57, targetSubId);
        
        String accountNumber = order.getAccount().getAccountNumber();
        
        message.set(1, accountNumber);
        
        message.set(11, order.getUserReference());
        
        // ClientID (109), then the company name and trader id each doubled around "|" in 115 and
        // 116, the location in 144, and the trader id again in 9139.
        message.set(109, clientID);
                
        message.set(115, companyName + "|" + companyName);
        
        message.set(116, traderUserID + "|" + traderUserID);
        
        message.set(144, locationID);
        
        message.set(9139, traderUserID);
        
        this.setInstrumentFields(message, order.getTradable());
        
        message.set(21, "1");
        
        message.set(54, getSide(order));
        
        message.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));
        
        message.set(38, order.getAmount());
        
        String ordType = getOrdType(order);
        
        message.set(40, ordType);
        
        // Only limit orders carry a price.
        if (ordType.equals("2"))
        {
            message.set(44, getPrice(order.getTradable(), order.getPrice()));
        }
        
        message.set(59, getTimeInForce(order));

        // ClearingAccount (440) repeats the account number, and ClearingFirm (439) comes from
        // settings.
        message.set(440, order.getAccount().getAccountNumber());
        
        message.set(439, clearingFirmID);

        return message;
    }
    
    /**
     * Needs an ICETradableExt; without one nothing is set, not even the symbol. Futures and
     * multi-leg tradables get FUT, and options get OPT with PutOrCall (201: 1 for a call, 0
     * otherwise) and StrikePrice (202). Each tradable with the extension gets Symbol (55) from its
     * marketId.
     */
    private void setInstrumentFields(Message message, Tradable tradable)
    {
        if (!(tradable.ext instanceof ICETradableExt))
        {
            return;
        }

        ICETradableExt ext = (ICETradableExt)tradable.ext;
        
        if (tradable.isFuture() || tradable.isMultiLeg())
        {
            message.set(167, "FUT");
        }
        else if (tradable.isOption())
        {
            // The option branch expects a StockOption, and any other option class fails this cast
            // with ClassCastException.
            StockOption option = (StockOption)tradable;
            
            message.set(167, "OPT");
            message.set(201, option.isCall() ? 1 : 0);
            message.set(202, option.getStrikeValue());
        }
        
        message.set(55, 
                    String.valueOf(ext.marketId));
    }
    
    /**
     * Rounds half-up to orderPriceDenominator places (one place without an ICETradableExt), then
     * drops trailing zeros: 1.5 at two places becomes "1.50" and then "1.5", while 100 at zero
     * places stays "100" because toPlainString avoids exponent form.
     */
    protected String getPrice(Tradable tradable, float price)
    {
        int digits = 1;
        
        if (tradable.ext instanceof ICETradableExt)
        {
            ICETradableExt ext = (ICETradableExt)tradable.ext;
        
            digits = ext.orderPriceDenominator;
        }

        return BigDecimal.valueOf(price).setScale(digits, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    @Override
    protected String getOrdType(Order order)
    {
        // Any type but MARKET is sent as limit.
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
    public Message replace(Order order, OrderUpdateDetails details) 
    {
        // The new ClOrdID (11) comes from details and OrigClOrdID (41) from the order's user
        // reference, and no OrderID is sent.
        Message message = Message.create("G", fixVersion);

        message.set(50, senderSubId);
        message.set(57, targetSubId);
        
        String accountNumber = order.getAccount().getAccountNumber();
        
        message.set(1, accountNumber);
        
        message.set(11, details.getUserRef());
        
        message.set(41, order.getUserReference());
        
        message.set(109, clientID);
                
        message.set(115, companyName + "|" + companyName);
        
        message.set(116, traderUserID + "|" + traderUserID);
        
        message.set(144, locationID);
        
        message.set(9139, traderUserID);
        
        message.set(21, "1");
        
        this.setInstrumentFields(message, order.getTradable());
        
        // OrderQty is the new amount plus what has already filled, so a details amount of 5 with 3
        // filled sends 8.
        message.set(38, details.getAmount() + order.getFillAmount());
        
        String ordType = getOrdType(order);
        
        message.set(40, ordType);
        
        if (ordType.equals("2"))
        {
            message.set(44, getPrice(order.getTradable(), details.getPrice()));
        }
        
        message.set(54, getSide(order));
        
        message.set(60, DateUtils.dateToString(new DateTime().toDate(), transactTimeFormat));
        // TimeInForce comes from the inherited getTimeInForce.
        message.set(59, getTimeInForce(order));

        message.set(440, order.getAccount().getAccountNumber());
        
        message.set(439, clearingFirmID);
        
        return message;
    } 
    
    @Override
    public Message cancel(Order order, OMSAccount account) 
    {        
        // The cancel carries side, account and instrument, but no quantity, price or TransactTime.
        Message message = Message.create("F", fixVersion);
        
        message.set(50, senderSubId);
                        
        message.set(57, targetSubId);
        
        String accountNumber = order.getAccount().getAccountNumber();
        
        message.set(1, accountNumber);
        
        message.set(11, order.getUserReference());
        
        message.set(41, order.getUserReference());
        
        message.set(109, clientID);
        
        message.set(9139, traderUserID);
        
        this.setInstrumentFields(message, order.getTradable());
        
        message.set(54, getSide(order));        
        
        return message;        
    }
    
    @Override
    public boolean logMessageSequence() 
    {
        return true;
    }    

    @Override
    public Message traderLogout() 
    {
        // Both the trader logout and login messages carry ClientID (109) and the trader id as
        // Username (553).
        Message message = Message.create("CH", fixVersion);
        
        message.set(109, clientID);
        message.set(553, traderUserID);
           
        return message;
    }
    
    @Override
    public Message traderLogin(boolean fromGateway) 
    {        
        // Equivalent to !fromGateway || !traderLoggedOnFirstTime: a gateway-triggered login is
        // skipped once the static flag is set, while a non-gateway call always builds a message.
        if (!fromGateway || 
             (fromGateway && !TraderResponseParser.traderLoggedOnFirstTime))
        {
            Message message = Message.create("CG", fixVersion);
            
            message.set(109, clientID);
            message.set(553, traderUserID);
               
            // The trader password travels as RawData (96).
            message.set(96, traderPassword);
            
            return message;
        }
        
        // Callers get null when no login is needed and must allow for it.
        return null;        
    } 
}
