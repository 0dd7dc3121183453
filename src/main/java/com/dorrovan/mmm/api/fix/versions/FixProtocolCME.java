/*
 * Builds CME FIX 4.2 order messages (new, cancel/replace, cancel and order mass status) from the
 * platform's Order objects. init must run first: it reads the AutoOrManual, CTICode and SMPId
 * settings into fields. Every builder copies those fields into ManualOrderIndicator, tag 9702 and
 * the optional self-match tags 7928/8000. newOrder and replace share getOrdType, getTimeInForce,
 * setInstrumentFields and getPrice, and they add a price only for limit orders. getPrice scales
 * prices through the tradable's CMETradableExt and caches the decimal count it derives on that
 * shared extension object.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.BaseConversionUtils;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetExt;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.FixFeedException;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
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

import quickfix.CharField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.ExDestination;
import quickfix.field.MinQty;
import quickfix.field.OrdType;
import quickfix.field.SecurityDesc;
import quickfix.field.SecurityType;
import quickfix.field.Symbol;
import quickfix.field.TimeInForce;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;

public class FixProtocolCME extends AbstractFixProtocol {
	
	private final static Logger log = Logger.getLogger(FixProtocolCME.class);

    /**
     * Only the exact setting value "Auto" makes this true; any other value or a missing setting
     * leaves it false, so messages go out with ManualOrderIndicator set to true.
     */
    private boolean isAuto;
    /**
     * First character of the CTICode setting, sent in tag 9702 on new and replace messages.
     */
    private char ctiCode;
    /**
     * Null keeps self-match prevention off; when set, newOrder, replace and cancel all add tags
     * 7928 and 8000.
     */
    private String smpID = null;
    

	@Override
	public void init(JpOms jpom, FixOrderExecutor fixExecutor) {
		super.init(jpom, fixExecutor);
        // Settings are read in this order, so if one lookup throws, the fields before it keep
        // their new values and the rest stay at Java defaults (false, '\0', null) once the fatal
        // message is reported.
        try {
            this.isAuto = "Auto".equals(jpom.getSettings().getString("AutoOrManual"));
            // An empty CTICode value makes toCharArray()[0] throw, which lands in the catch below.
            this.ctiCode = jpom.getSettings().isSetting("CTICode") ? jpom.getSettings().getString("CTICode").toCharArray()[0] : '1'; //default '1'
            this.smpID = (jpom.getSettings().isSetting("SMPId")) ? jpom.getSettings().getString("SMPId") : null; //default = disabled

        } catch (Exception e) {
            PlatformUIUtils.reportFatalMsg("CME couldn't find settings", e);
        }
	}

	@Override
	public String[] getVersionStrings() {
		return new String[] { "CME" };
	}

    @Override
    public Message newOrder(Order order) {
       NewOrderSingle message = new NewOrderSingle();
       String accountNumber = order.getAccount().getAccountNumber();
       message.setField(new quickfix.field.Account(accountNumber));
       message.setField(new quickfix.field.ClOrdID(order.getUserReference()));
       message.setField(new quickfix.field.HandlInst('1')); // 1 = automated execution order, private
       message.setField(new quickfix.field.OrderQty(order.getAmount()));
       // The price is set only when getOrdType yields the limit type; market orders carry no tag
       // 44.
       OrdType ordType = getOrdType(order);
       message.setField(ordType);
       if (ordType.equals(QuickFixConstants.LIMIT_ORDER_TYPE)){
           message.setField(getPrice(order.getTradable(), order.getPrice()));
       }
       message.setField(getSide(order));
       // Adds SecurityDesc and, when the base asset has a CME extension, SecurityType and Symbol.
       setInstrumentFields(message, order.getTradable());

       message.setField(getTimeInForce(order));
       message.setField(new quickfix.field.TransactTime());
       
       message.setField(new quickfix.field.ManualOrderIndicator(!isAuto));// true if manual order. Auto if false.
       message.setField(new quickfix.field.CustomerOrFirm(0)); // = CUSTOMER
       message.setField(new CharField(9702, ctiCode));// CTI code
 

        // Tag 9717 repeats the order's user reference that ClOrdID already carries.
        message.setField(new StringField(9717, order.getUserReference()));
        
        // IOC orders also carry a MinQty of 1.
        if (order.getExecutionType().isIOC()){
        	message.setField(new MinQty(1.0));
        }
        
        if(smpID != null){	//if no SMPID is set, the SMP feature stays disabled
        	message.setField(new StringField(7928, smpID)); // self-match prevention id
        	message.setField(new CharField(8000, 'N')); // self-match prevention instruction
        }

        return message;
    }

    private void setInstrumentFields(Message message, Tradable tradable) {

    	// SecurityDesc is set before either early return, so every message gets it even when the
    	// base asset or its CME extension is missing.
    	message.setField(new SecurityDesc(symbolProvider.getSymbol(tradable)));
    	
    	BaseAsset ba = Tradable.getBaseAssetByTradable(tradable);
    	
    	if(null == ba){
    		return;
    	}
    	
    	BaseAssetExt cmeExt = ba.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.CME);
    	
    	if(null == cmeExt || !(cmeExt instanceof CMEBaseAssetExt)){
    		return;
    	}
    	
    	// Multi-leg tradables use the futures symbol, the same as outright futures; a tradable
    	// that is none of future, multi-leg or option gets no SecurityType or Symbol.
    	if (tradable.isFuture() || tradable.isMultiLeg()){
    		message.setField(new SecurityType("FUT"));
    		message.setField(new Symbol(((CMEBaseAssetExt)cmeExt).futuresExt.symbol));
    	}
    	else if (tradable.isOption()){
    		message.setField(new SecurityType("OPT"));
    		message.setField(new Symbol(((CMEBaseAssetExt)cmeExt).optionsExt.symbol));
    	}
    }
    
    
    /**
     * Formats the price as a plain decimal string for tag 44. Without a CMETradableExt the price
     * is sent unchanged, rounded to one decimal place. Otherwise it is divided by displayFactor,
     * passed through base-32 conversion when isBase32 is set, and rounded half-up to ext.digitsNum
     * places.
     */
    protected StringField getPrice(Tradable tradable, float price) {
        int digits = 1;
        if (tradable.ext instanceof CMETradableExt) {
        	CMETradableExt ext = (CMETradableExt)tradable.ext;
            price /= ext.displayFactor;
            if (ext.isBase32) {
                price = BaseConversionUtils.convertFromBase32(price);
                // remove base 32
                if (ext.digitsNum ==-1){
                    float stepDecimal = BaseConversionUtils.convertFromBase32(tradable.getStep());
                    ext.digitsNum = Stuff.calcDigitsNum(stepDecimal);
                    if (log.isInfoEnabled()){
                    	log.info(tradable.getNameForDisplay() + " digits num: " + ext.digitsNum);
                    }
                }
            } 
            else {
                if(ext.digitsNum==-1){
                    int stepDigits = Stuff.calcDigitsNum(tradable.getStep());
                    int displayFactorDigits = Stuff.calcDigitsNum(ext.displayFactor);
                    // Example: if calcDigitsNum gives 4 for the step and 2 for displayFactor,
                    // digitsNum = max(4-2, 0) = 2; a display factor with more digits than the step
                    // clamps to 0 instead of a negative scale.
                    ext.digitsNum = Math.max(stepDigits - displayFactorDigits,0);
                    if (log.isInfoEnabled()){
                    	log.info(tradable.getNameForDisplay() + " digits num: " + ext.digitsNum + ", stepDigits=" + stepDigits + ", displayFactorDigits=" + displayFactorDigits + ", ext.displayFactor=" + ext.displayFactor );
                    }
                }
            }
            digits = ext.digitsNum;
        }

        // BigDecimal.valueOf widens the float to double before rounding; for example 10150.25 with
        // digits 1 rounds half-up to "10150.3", and toPlainString keeps large values out of
        // exponent form.
        return new StringField(44, BigDecimal.valueOf(price).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    
    @Override
    protected OrdType getOrdType(Order order) {
        // Any order type other than LMT or MARKET falls through to the limit type.
        OrdType orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
        switch (order.getOrderType()) {
            case LMT: orderType = QuickFixConstants.LIMIT_ORDER_TYPE; break;
            case MARKET: orderType = QuickFixConstants.MARKET_ORDER_TYPE; break;
        }
        return orderType;
    }

  @Override
protected TimeInForce getTimeInForce(Order order){
  	// Execution type LMT maps to DAY; any execution type other than LMT, GTC or IOC throws
  	// FixFeedException, so the whole message build fails.
  	switch (order.getExecutionType()){
		case LMT: return QuickFixConstants.DAY_TIME_IN_FORCE;
        case GTC: return QuickFixConstants.GTC_TIME_IN_FORCE;
        case IOC: return QuickFixConstants.IOC_TIME_IN_FORCE;
        default:throw new FixFeedException("Can't resolve TimeInForce for Execution Type: " + order.getExecutionType());
  	}
  }

    @Override
    public Message replace(Order order, OrderUpdateDetails orderUpdateDetails) {
    	// ClOrdID takes the new reference from the update details while OrigClOrdID keeps the
    	// order's current one; quantity and price come from the update, order type and time in
    	// force from the existing order.
    	OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
        String accountNumber = order.getAccount().getAccountNumber();
        message.setField(new quickfix.field.Account(accountNumber));
        message.setField(new quickfix.field.ClOrdID(orderUpdateDetails.getUserRef()));
        message.set(new quickfix.field.OrderID(order.getId()));
        message.setField(new quickfix.field.HandlInst('1')); // 1 = automated execution order, private
        message.setField(new quickfix.field.OrderQty(orderUpdateDetails.getAmount()));
        OrdType ordType = getOrdType(order);
        message.setField(ordType);
        message.setField(new quickfix.field.OrigClOrdID(order.getUserReference()));
        if (ordType.equals(QuickFixConstants.LIMIT_ORDER_TYPE)){
            message.setField(getPrice(order.getTradable(), orderUpdateDetails.getPrice()));
        }
        message.setField(getSide(order));
        setInstrumentFields(message, order.getTradable());
        message.setField(getTimeInForce(order));
        message.setField(new quickfix.field.ManualOrderIndicator(!isAuto));// true if manual order. Auto if false.
        message.setField(new quickfix.field.TransactTime());
        message.setField(new quickfix.field.CustomerOrFirm(0)); // = CUSTOMER
        message.setField(new CharField(9702, ctiCode));// CTI code
        // Unlike ClOrdID, tag 9717 keeps the order's existing reference rather than the new one.
        message.setField(new StringField(9717, order.getUserReference()));    
        
        if(smpID != null){	//if no SMPID is set, the SMP feature stays disabled
        	message.setField(new StringField(7928, smpID)); // self-match prevention id
        	message.setField(new CharField(8000, 'N')); // self-match prevention instruction
        }

        return message;
    }


    @Override
    public Message cancel(Order order, OMSAccount account) {
    	// Carries no quantity, price or time in force; the order is identified by OrderID, the
    	// client references and the instrument fields.
    	OrderCancelRequest message = new OrderCancelRequest();
        String accountNumber = order.getAccount().getAccountNumber();
        message.setField(new quickfix.field.Account(accountNumber));
        message.setField(new quickfix.field.ClOrdID(order.getUserReference()));
        message.set(new quickfix.field.OrderID(order.getId() ));
        message.setField(new quickfix.field.OrigClOrdID(order.getUserReference()));
        message.setField(getSide(order));
        setInstrumentFields(message, order.getTradable());
        message.setField(new quickfix.field.TransactTime());
        message.setField(new quickfix.field.ManualOrderIndicator(!isAuto));// true if manual order. Auto if false.

        message.setField(new StringField(9717, order.getUserReference()));
        
        if(smpID != null){	//if no SMPID is set, the SMP feature stays disabled
        	message.setField(new StringField(7928, smpID)); // self-match prevention id
        	message.setField(new CharField(8000, 'N')); // self-match prevention instruction
        }

        return message;
    
    }

    @Override
	protected Message populateCancelReplace(Order order, OrderUpdateDetails orderUpdateDetails, Message message) {
		setTradableType(order.getTradable(), message);
		message.setField(getQuantity(orderUpdateDetails.getAmount()));
		message.setField(getPrice(order.getTradable(), orderUpdateDetails.getPrice()));
		message.setField(new Account(order.getAccount().getAccountNumber()));
		message.setField(new ExDestination(order.getTradable().getExchange().jpExchangeSymbol));
		message.setField(getTimeInForce(order));
		if (deliverToCompID != null) {
			message.setField(deliverToCompID);
		}
		return message;
	}

    @Override
    public Collection<Message> getOpenOrders(OMSAccount omsAccount) {
    	 ArrayList<Message> messages = new ArrayList<Message>();
    	// A single order mass status request whose MassStatusReqID takes the next user reference
    	// from the account's order executor, so each call consumes one reference.
    	Message req = new Message();
    	req.getHeader().setField(new quickfix.field.MsgType(quickfix.field.MsgType.ORDER_MASS_STATUS_REQUEST));
    	req.setField(new quickfix.field.MassStatusReqID(omsAccount.getOrdersExecutor().getNextUserRef()));
    	req.setField(new quickfix.field.ManualOrderIndicator(!isAuto));// true if manual order. Auto if false.
    	req.setField( new quickfix.field.TransactTime());
    	req.setField(new quickfix.field.MassStatusReqType(7)); // status for all orders
        messages.add(req);
        return messages;
    }

    @Override
    public boolean logMessageSequence() {
        return true;
    }
    
    
    public static void main(String[] args) {
		float price = 101734.99f;
		System.out.println(BigDecimal.valueOf(price).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
		Float a = new Float(1.3612);
		Float b = new Float(1.3612);
		System.out.println(a.equals(b));
		
	}


	
}
