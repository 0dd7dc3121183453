/*
 * Sends new, cancel and replace requests to the AlgoFix side as FIX-style tag=value strings. Each
 * request goes in three stages: the calling method queues a task on the injected thread pool, the
 * task builds the message from the order, and then it passes the message to the native SendData.
 * The public methods return true as soon as the task is queued, so their result never reflects the
 * send. Bulk cancel is reported as unsupported, and the OMS account setter keeps nothing.
 */
package com.dorrovan.mmm.api.sivron.algofix;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.log4j.Logger;
import org.jfree.util.Log;

public class SivronAlgoFixOrdersExecutor extends AbstractRealOrdersExecutor {
	
	private Account account;
	/**
	 * The pool that runs every build-and-send task, so a caller's thread never blocks on message
	 * building or on the native call.
	 */
	private ThreadPoolExecutor algoFixExecutor;
	/**
	 * The SOH character, which separates fields in FIX tag=value messages; every field, the last
	 * one included, is closed with it.
	 */
	private final static String DATA_DELIM = "\001";
	
	/**
	 * Native entry point that hands a finished message to platform code; none of the three senders
	 * reads its returned string.
	 */
	private native String SendData(String data);	
	
	private void submit(Executor e, Runnable r) {
		e.execute(r);
	}
	
	
    /**
     * Package-private constructor; it stores the account and the pool as given, without checking
     * either for null.
     */
    SivronAlgoFixOrdersExecutor(Account acc, ThreadPoolExecutor exec){
    	this.account = acc;
    	this.algoFixExecutor = exec;
    }

    protected static final Logger log = Logger.getLogger(SivronAlgoFixOrdersExecutor.class);   
    
	@Override
	public Account getAccount() {
		return account;
	}

	@Override
	public void setOMSAccount(OMSAccount omsAccount) {
		
	}

	@Override
	public boolean newOrder(final Order order) {
		
		// Everything from the time-in-force lookup to SendData runs later on a pool thread, so an
		// exception such as a non-numeric tradable id surfaces there and not in the caller.
		submit(algoFixExecutor, new Runnable() { 
			
			
	        @Override
			public void run() {
	        	long t1 = System.nanoTime();
	        
	        	String TIF = null;
	        	ExecutionType execType = order.getExecutionType();
	        	
	        	// Maps the execution type to FIX TimeInForce (tag 59): FOK to 4, IOC to 3, GTC to
	        	// 1; any other type leaves TIF null, so tag 59 is left out of the message.
	        	switch(execType){
	        	case FOK:
	        		TIF = "4";
	        		break;
	        	case IOC:
	        		TIF = "3";
	        		break;
	        	case GTC:
	        		TIF = "1";
	        		break;
	        	default:
	        		break;
	        	}
	        	
	        	String side;
	        	// FIX Side (tag 54): 1 for an order whose side char is 'B', and 2 for anything
	        	// else.
	        	if(order.getBuySell().getChar() == 'B')
	        		side = "1";
	        	else
	        		side = "2";
	        	
	        	
	        	// FIX OrdType (tag 40) defaults to 2 (limit), and only MARKET orders get 1; the
	        	// price field is sent in both cases.
	        	String orderType = "2";
	        	if(order.getOrderType() == OrderType.MARKET)
	        		orderType = "1";
	        	
	        	// The tradable id must parse as an int and is zero-padded to eight digits, e.g.
	        	// "1234" becomes "00001234" in tag 48.
	        	String symbol = String.format("%08d", Integer.parseInt(order.getTradableId()));
	        	
	        	// New order (35=D): tag 11 carries the original id, 1 the account string, 48 the
	        	// padded symbol, 38 the amount and 44 the price.
	        	String orderRequest = "35=D" + DATA_DELIM +
	        				"11=" + order.getOriginalID() + DATA_DELIM +
	        				"1=" + order.getAccountString() + DATA_DELIM +	        					        			
	        				"48=" + symbol + DATA_DELIM +        				
	        				"54=" + side + DATA_DELIM +
	        				"38=" + order.getAmount() + DATA_DELIM +	        					        				
	        				"40=" + orderType + DATA_DELIM +
	        				"44=" + order.getPrice() + DATA_DELIM;			        				    	
	        				
	        	if (TIF != null)
	        		orderRequest += "59=" + TIF + DATA_DELIM; 		
	        	        					
	        	SendData(orderRequest);
	        	
	        	// Nanoseconds spent building and sending on the pool thread; time spent waiting in
	        	// the queue is not counted.
	        	long estimatedTime = System.nanoTime() - t1;
	        	
	        	if (Log.isInfoEnabled()) {
					log.info("AlgoFix StatTime send order: " + estimatedTime);
				}
          };});
		
        return  true;        
	}
	
	@Override
	public boolean deleteOrder(final Order order) {

		submit(algoFixExecutor, new Runnable() {			
			
	         @Override
			 public void run() {
				 long t1 = System.nanoTime();
				 
				 // Cancel (35=F) carries only two references: tag 11 is the user reference and tag
				 // 37 is the order id.
				 String orderCancelRequest = "35=F" + DATA_DELIM +
	        				"11=" + order.getUserReference() + DATA_DELIM +	        				
	        				"37=" + order.getId() + DATA_DELIM;
				 
				 SendData(orderCancelRequest);
				 
				 long estimatedTime = System.nanoTime() - t1;
	        	
	        	 if (Log.isInfoEnabled()) {
					log.info("AlgoFix StatTime delete order: " + estimatedTime);
				 }
	         }
		});
		return true;
	}

	@Override
	public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
		// Always false, in line with deleteAllOpenOrders below, which does nothing.
		return false;
	}

	@Override
	public boolean deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType) {
		return false;
	}
	
	@Override
	public boolean updateOrder(final Order order, final Order updatedOrder) {
				
		submit(algoFixExecutor, new Runnable() {			
	        
			@Override
			 public void run() {
			 
			 long t1 = System.nanoTime();
			 
		     // Same zero-padding as in newOrder, taken from the original order's tradable id.
		     String symbol = String.format("%08d", Integer.parseInt(order.getTradableId()));
			 
			String TIF = null;
        	ExecutionType execType = order.getExecutionType();
        	
        	// Time in force, side and order type all come from the original order, not from
        	// updatedOrder, using the same mappings as newOrder.
        	switch(execType){
        	case FOK:
        		TIF = "4";
        		break;
        	case IOC:
        		TIF = "3";
        		break;
        	case GTC:
        		TIF = "1";
        		break;
        	default:
        		break;
        	}
        	
        	String side;
        	if(order.getBuySell().getChar() == 'B')
        		side = "1";
        	else
        		side = "2";
        	
        	String orderType = "2";
        	if(order.getOrderType() == OrderType.MARKET)
        		orderType = "1";
        	
			 
			// The quantity sent is the new amount plus what has already filled, e.g. 70 remaining
			// after 30 filled gives 38=100.
			int newAmount = updatedOrder.getAmount() + order.getFillAmount();
				 
		    // Replace (35=G): tag 11 and the price come from updatedOrder, and tag 37 and the
		    // account come from the original order.
		    String orderUpdateRequest = "35=G" + DATA_DELIM +
		    					 		"11=" + updatedOrder.getUserReference() + DATA_DELIM +
		    					 		"37=" + order.getId() + DATA_DELIM +
		    					 		"1=" + order.getAccountString() + DATA_DELIM +	        					        			
		    					 		"48=" + symbol + DATA_DELIM +        				
		    					 		"54=" + side + DATA_DELIM +
		    					 		"38=" + newAmount + DATA_DELIM +	        					        				
		    					 		"40=" + orderType + DATA_DELIM +
		    					 		"44=" + updatedOrder.getPrice() + DATA_DELIM;		        					
		        							
		    if (TIF != null)
		    	orderUpdateRequest += "59=" + TIF + DATA_DELIM; 		

			SendData(orderUpdateRequest);				 				 
			
			long estimatedTime = System.nanoTime() - t1;
	        	
	        if (Log.isInfoEnabled()) {
				log.info("AlgoFix StatTime update order: " + estimatedTime);
			}
		}
	 });
		
	 return true;	 
	}	
}
