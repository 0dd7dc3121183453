/*
 * Builds FIX 4.2 order messages for CQG on top of FixProtocol42, plus CQG-specific requests for
 * positions (UAN), open orders (UAF) and account data (UAR). The request methods and cancel draw
 * fresh identifiers from the account's order executor through getNextUserRef, so each call
 * consumes references. The inherited deliverToCompID field is added to new, replace and cancel
 * messages only when it is set.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import java.util.ArrayList;
import java.util.Collection;

import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.OrderID;
import quickfix.field.OrigClOrdID;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.TransactTime;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;

public class FixProtocolCQG extends FixProtocol42 {

	@Override
	public String[] getVersionStrings() {
		return new String[]{"CQG"};
	}

    @Override
    public Message newOrder(Order order) {
        // The constructor fills the required FIX 4.2 fields. QuickFIX's setField replaces any
        // field with the same tag, so the public handling instruction given here is overwritten by
        // the private one below, and setting side and symbol again later only replaces them.
        NewOrderSingle message = new NewOrderSingle(
                new ClOrdID(order.getUserReference()),
                QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PUBLIC,
                getSymbol(order),
                getSide(order),
                new TransactTime(),
                getOrdType(order));
        message.set(getQuantity(order.getAmount()));
        if (getSymbolSourceId() != null) {
            message.setField(getSymbolSourceId());
        }
        message.setField(getPrice(order.getPrice()));
        message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
        message.setField(getTimeInForce(order));

        message.setField(new quickfix.field.Account(order.getAccount().getAccountNumber()));

        // setCFICode is inherited from the superclass and works from the order's tradable.
        setCFICode(order.getTradable(), message);

        message.setField(getSide(order));
        message.setField(getSymbol(order));

        if (deliverToCompID != null) {
            message.setField(deliverToCompID);
            // Only when the message is routed through deliverToCompID does getHandlInst add its
            // field after the private constant set above.
            message.setField(getHandlInst(order));
        }

        return message;
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails orderUpdateDetails) {
        OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
        message.setField(new OrigClOrdID(order.getUserReference()));
        message.setField(new ClOrdID(orderUpdateDetails.getUserRef()));
        message.setField(QuickFixConstants.AUTOMATED_EXECUTION_ORDER_PRIVATE);
        message.setField(new TransactTime());
        message.set(new OrderID(order.getId()));
        // OrderQty is the new amount plus what has already filled; for example, with 3 filled and
        // an update amount of 7, 10 is sent.
        message.setField(getQuantity(orderUpdateDetails.getAmount() + order.getFillAmount()));
        message.setField(getPrice(orderUpdateDetails.getPrice()));
        message.setField(new Account(order.getAccount().getAccountNumber()));
        if (deliverToCompID != null) {
            message.setField(deliverToCompID);
        }
        return message;
    }

    @Override
    public Message cancel(Order order, OMSAccount account) {
        // The cancel gets its own fresh ClOrdID, while OrigClOrdID points at the order's current
        // reference.
        String id = account.getOrdersExecutor().getNextUserRef();
        OrderCancelRequest message = new OrderCancelRequest();
        message.setField(new OrigClOrdID(order.getUserReference()));
        message.setField(new ClOrdID(id));
        message.setField(new TransactTime());
        if (deliverToCompID != null) {
            message.setField(deliverToCompID);
        }
        message.setField(new Account(order.getAccount().getAccountNumber()));
        message.set(new OrderID(order.getId()));
        return message;
    }

    /*---------------------- Positions --------------------*/
    
    @Override
    public Collection<Message> getPosition(OMSAccount omsAccount) {        
        // Returns two UAN snapshot requests that differ only in their request id (tag 50710) and
        // in tag 50724, which is 0 for the first and 1 for the second.
        ArrayList<Message> messages = new ArrayList<Message>();
        			
        String id = omsAccount.getOrdersExecutor().getNextUserRef();
       
		Message overNightMessage = new Message();
		Message.Header header = overNightMessage.getHeader();
		header.setField(new quickfix.field.MsgType("UAN"));		
		overNightMessage.setField(new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT));	
		overNightMessage.setField(new StringField(50710,id));		
		overNightMessage.setField(new IntField(50724, 0));
		// One Account field object is shared by both messages.
		Account fixAccount = new Account(omsAccount.getAccount().getAccountNumber());		
		overNightMessage.setField(fixAccount);
		messages.add(overNightMessage);	
		
		id = omsAccount.getOrdersExecutor().getNextUserRef();
		Message todayTradesMessage = new Message();
		header = todayTradesMessage.getHeader();
		header.setField(new quickfix.field.MsgType("UAN"));		
		todayTradesMessage.setField(new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT));
		todayTradesMessage.setField(new StringField(50710,id));
		todayTradesMessage.setField(new IntField(50724, 1));
		
		todayTradesMessage.setField(fixAccount);
		messages.add(todayTradesMessage);
		
        return messages;
    }
    
    /*---------------------- Open Orders --------------------*/
    
    @Override
    public Collection<Message> getOpenOrders(OMSAccount omsAccount) {
    	 ArrayList<Message> messages = new ArrayList<Message>();
    	 
    	 // A single UAF request carrying a fresh id in tag 50584 and the account number.
    	 String id = omsAccount.getOrdersExecutor().getNextUserRef();
    			
    	 Message todayOrdersMessage = new Message();
 		Message.Header header = todayOrdersMessage.getHeader();
 		header.setField(new quickfix.field.MsgType("UAF"));		
 		todayOrdersMessage.setField(new StringField(50584,id));		
 		Account fixAccount = new Account(omsAccount.getAccount().getAccountNumber());
 		todayOrdersMessage.setField(fixAccount);
 		messages.add(todayOrdersMessage);
 		 return messages;
    }
    
    /*---------------------- Account Data --------------------*/
    
    @Override
    public Collection<Message> registerForAccountData(OMSAccount omsAccount) {
    	ArrayList<Message> messages = new ArrayList<Message>();
    	
        // This UAR request asks for snapshot plus updates, whereas the position requests ask for a
        // snapshot only; its id goes in tag 20003.
        String id = omsAccount.getOrdersExecutor().getNextUserRef();
        
        Message registerForAccountData = new Message();
        Message.Header header = registerForAccountData.getHeader();
   		header.setField(new quickfix.field.MsgType("UAR"));
        registerForAccountData.setField(new StringField(20003,id));
        registerForAccountData.setField(new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES));
        Account fixAccount = new Account(omsAccount.getAccount().getAccountNumber());
        registerForAccountData.setField(fixAccount);
        messages.add(registerForAccountData);
        
        return messages;
    }
    
}
