/*
 * A trading connection that owns a SivronAgent built from the configured application name and the
 * settings' login data. connect() runs the agent on a background thread, and
 * finishedRegisteringAssetTypes() calls its setup unless a subclass turns that off. Order
 * callbacks mostly just log; a conditional cancel goes through the account's order registry and
 * reports any deal it produces. disconnect() stops the agent and then, when socket order execution
 * is enabled, disconnects every socket executor. recover() clears all order registries.
 */
package com.dorrovan.mmm.api.sivron;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dorrovan.mmm.api.AbstractTradingConnection;
import com.dorrovan.mmm.api.AccountConnection;
import com.dorrovan.mmm.api.ConnectionSettingsImpl;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.oms.oe.SivronSocketOrdersExecutor;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderDealData;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.exception.SivronException;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

@Deprecated
public class SivronTradingConnection extends AbstractTradingConnection<SivronAccountConnection> {
	private static final Logger log = Logger
			.getLogger(SivronTradingConnection.class);

	private final SivronAgent sivronAgent;

	public SivronTradingConnection(ConnectionSettingsImpl sivronConnectionSettings) {
	    super(sivronConnectionSettings);
		String appliactionName = GlobalProperties.getInstance().getSivronApplicationName();
		this.sivronAgent = new SivronAgent(appliactionName,sivronConnectionSettings.getLoginData());
	}

	@Override
	public void connect() {
		// The agent runs on its own thread so connect() returns at once; no reference to that
		// thread is kept.
		Thread thread = new Thread() {
			@Override
			public void run() {
				sivronAgent.run();
			}
		};

		thread.start();
	}

	@Override
	public SivronAccountConnection createAccountConnection(Account account) {
		SivronAccountConnection accountConnection = new SivronAccountConnection(account,this);
		// The account connection is registered with the base class before it is returned.
		addAccount(account,accountConnection);


		return accountConnection;
	}

	public SivronAgent getSivronAgent() {
		return sivronAgent;
	}

	@Override
	public void finishedRegisteringAssetTypes() {
		super.finishedRegisteringAssetTypes();

		// subclasses may skip the agent setup
		if (shouldInitSivronAgent()) {
			sivronAgent.setup();
		}
	}

	/**
	 * Hook that subclasses override to return false so the agent's setup is skipped after asset
	 * types are registered.
	 */
	protected boolean shouldInitSivronAgent() {
		return true;
	}
	
	public void removeDeepStricks(int category ,String tradableid){
		// If the agent cannot remove the tradable, a warning-severity SivronException goes to the
		// platform exception handler instead of being thrown.
		if(!sivronAgent.removeFromCategory(category, tradableid)){
			String msg = "could not remove tradableid:" + tradableid + " from category:" + category;
			PlatformEnvironment.getInstance().handleException(new SivronException(msg, ExceptionSeverity.warning,
			        new Exception(msg)));
		}


	}

	@Override
	public void disconnect() {
	    try {
	        sivronAgent.disconnectFromAgent();
	    } finally {
	        if (GlobalProperties.getInstance().shouldSivronUseSocketOrderExecuter()) {
	            log.error("STARTING TO SHUT DOWN SIVRON SOCKET ORDERS EXECUTER - IGNORE EXCEPTIONS BEYOND THIS POINT");
                for (SivronAccountConnection sac : accountConnections.values()) {
                    // Each executor has its own try so that one failure is logged without stopping
                    // the others from disconnecting.
                    try {
                        RealOrdersExecutor rv = sac.getExecutor();
                        if (rv instanceof SivronSocketOrdersExecutor){
                            SivronSocketOrdersExecutor ssoe = (SivronSocketOrdersExecutor)rv;
                            ssoe.disconnectAll();
                        }
                    } catch (Exception e) {
                        log.error(e, e);
                    }
                }
	        }
	    }
	}

	public List<Account> getAllAccounts() {
		return sivronAgent.getAllAccounts();
	}

	/**
	 * This callback and the next two only log the order's user reference.
	 */
	public void orderSent(Order order) {
		log.info("order : userRef = "+order.getUserReference()+" was Sent");
	}

	public void orderRegistered(Order order) {
		log.info("order :  userRef = "+order.getUserReference()+" was Registered");
	}
	
	public void orderPreApproved(Order order) {
		log.info("order :  userRef = "+order.getUserReference()+" was PreApproved");
	}
	
	public void orderConditionallyCancelled(Order order) {
		log.info("order :  userRef = "+order.getUserReference()+" was ConditionalyCanceled");

	    String account = order.getAccountString();

	    // An account string with no matching connection means the cancel is silently ignored,
	    // apart from the log line above.
	    AccountConnection accountConnection = getAccountConnectionByString(account);
	    if(accountConnection != null)
	    {
	    	Tradable tradable = updateTradable(order);
	    	if(tradable!= null)
	    	{
	    		OrderRegistry orderRegistry = accountConnection.getOrderRegistry();
		    	// The registry settles the cancelled order; a deal in the result is passed to
		    	// dealHappened as if it had been reported directly.
		    	OrderDealData possibleDealData = orderRegistry.orderConditionallyCancelled(order);

		    	Deal possibleDeal = possibleDealData.getDeal();
	    		if(possibleDeal != null)
	    		{
	    			dealHappened(possibleDeal);
	    		}

	    	}
	    	else
	    	{
	    		log.warn("Ignoring "+order+" deleted this module is not aware of this tradable");
	    	}
	    }

	}

	@Override
	public void recover() {

		// Recovery here only clears each account's order registry; nothing is reloaded from the
		// agent.
		Collection<SivronAccountConnection> accountsConnectionS = accountConnections.values();
		for(SivronAccountConnection accountConnection :accountsConnectionS)
		{
			accountConnection.getOrderRegistry().clear();

		}
	}

}
