/*
 * Sends orders for one OMS account as binary messages over the shared socket channel, and falls
 * back to the HTTP executor when the channel has no session or the order is of type LMO.
 * Construction registers a socket listener and a gateway listener. Once the channel reports a
 * session and bank id, byte wrappers are built for new, update and delete messages. Each socket
 * message takes the next value of the channel's shared order counter and caches the order under
 * the encoded counter, so a reject reported for that counter reaches the parent OMS. When the
 * gateway opens, a warmup IOC buy is placed on the lowest call of the first strike group.
 */
package com.dorrovan.mmm.api.sivron.oms.oe;

import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.SivronSocketChannel;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.SivronSocketListener;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.SivronSocketVerHelper;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.DeleteOrderBytesWrapper;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.NewOrderBytesWrapper;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.SivronOrdersCounterEncoder;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.UpdateOrderBytesWrapper;
import com.dorrovan.mmm.api.sivron.oms.oe.socket.orders.factory.OrderBytesWrapperFactory;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.orders.AbstractRealOrdersExecutor;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.guards.GWStateChangeListener;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class SivronSocketOrdersExecutor extends AbstractRealOrdersExecutor {
	private static final Logger log = Logger.getLogger(SivronSocketOrdersExecutor.class);
	/**
	 * Null until setOMSAccount runs; getAccount, initializeWrappers and the reject listener all
	 * dereference it.
	 */
	private OMSAccount omsAccount;
	private final LoginData loginData; 
	private final SivronOrdersExecutor sivronOrdersExecutor;
	private final OrderBytesWrapperFactory orderBytesWrapperFactory;
	/**
	 * These stay null until initializeWrappers runs, either from the socketInitialized event or
	 * from setOMSAccount finding an existing session.
	 */
	private NewOrderBytesWrapper newOrderBytesWrapper = null;  
	private UpdateOrderBytesWrapper updateOrderBytesWrapper = null;  
	private DeleteOrderBytesWrapper deleteOrderBytesWrapper = null;
	/**
	 * Set to true by the gateway listener once a warmup attempt succeeds; after that,
	 * tryToInitializeSocketOE returns true without doing any work.
	 */
	private boolean initialized = false;
	/**
	 * Keyed by the encoded order counter; holds at most 1000 entries and drops each one five
	 * seconds after it is written, so a reject that arrives later finds nothing and is ignored.
	 */
	protected Cache<String, Order> ordersCache;
	
	/**
	 * createProxy runs here before omsAccount is set, which is why setOMSAccount repeats the
	 * existing-session check.
	 */
	public SivronSocketOrdersExecutor(LoginData loginData, SivronOrdersExecutor sivronOrdersExecutor){
		this.loginData = loginData;
		this.sivronOrdersExecutor = sivronOrdersExecutor;
		this.orderBytesWrapperFactory = SivronSocketVerHelper.getOrderBytesWrapperFactory();
		ordersCache = CacheBuilder.newBuilder().maximumSize(1000).expireAfterWrite(5, TimeUnit.SECONDS).build();
		createProxy();
	}
	
	@Override
	public Account getAccount() {
		// Requires setOMSAccount to have been called with a non-null account.
		return omsAccount.getAccount();
	}
	
	@Override
	public void setOMSAccount(OMSAccount omsAccount){
		this.omsAccount = omsAccount;
		//in case of warmup, the session may already exist, so we check 
		if (omsAccount != null && SivronSocketChannel.sessionId != null && SivronSocketChannel.bankId != null){
			initializeWrappers(SivronSocketChannel.sessionId, SivronSocketChannel.bankId);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	/**
	 * Hooks this executor to channel events and to gateway state changes; the listeners capture
	 * this instance and use its fields.
	 */
	private void createProxy() {
		
		//listen to init event
		SivronSocketChannel.getInstance().registerListener(new SivronSocketListener(){
			@Override
			public void socketInitialized(String sessionId, String bankId) {
				initializeWrappers(sessionId, bankId);
			}

			@Override
			public void orderRejected(String orderGeneratedId, String rejectCode) {
				// The generated id is matched against the same key form that the send paths store,
				// so only orders sent over the socket in the last five seconds can be found.
				Order order = ordersCache.getIfPresent(orderGeneratedId);
				if (order != null){
					omsAccount.getParentOMS().orderRejected(order, omsAccount, rejectCode);
				}
			}
		});
		
		//in case of warmup, the session may already exist, so we check 
		if (omsAccount != null && SivronSocketChannel.sessionId != null && SivronSocketChannel.bankId != null){
			initializeWrappers(SivronSocketChannel.sessionId, SivronSocketChannel.bankId);
		}
		
		//on GW open, trying to initiate session
		GuardManager.getInstance().registerGWListener(new GWStateChangeListener() {
			@Override
			public void gatewayStateChanged(boolean gwOpen) {
				try{
					// The listener removes itself only when initialization reports success, so
					// each later gateway open retries until it does.
					if (gwOpen && tryToInitializeSocketOE()){
						setInitialized(true);
						//no more need for GW 
						GuardManager.getInstance().removeGWListener(this);
					}
				}catch (Exception e) {
					// Any failure, including a null markets lookup, is rethrown as a
					// PlatformException with error severity.
					throw new PlatformException("SSOE failed while trying to init itself  because of exception" + e.getMessage(), ExceptionSeverity.error, e);
				}
			}
		});
	}
	
	private void initializeWrappers(String sessionId, String bankId){
        // All three wrappers share the account number, login data, session id and bank id, so a
        // new session requires calling this again.
        newOrderBytesWrapper = orderBytesWrapperFactory.createNewOrderBytesWrapper(omsAccount.getAccount().getAccountNumber() , loginData, sessionId, bankId); 
        updateOrderBytesWrapper = orderBytesWrapperFactory.createUpdateOrderBytesWrapper(omsAccount.getAccount().getAccountNumber(), loginData, sessionId, bankId);
        deleteOrderBytesWrapper = orderBytesWrapperFactory.createDeleteOrderBytesWrapper(omsAccount.getAccount().getAccountNumber(), loginData, sessionId, bankId);	
	}
	
	/**
	 * Returns true at once if already initialized; otherwise it runs the warmup only when
	 * isValidForInit allows it and returns that check's result.
	 */
	private boolean tryToInitializeSocketOE(){
		boolean isInitialized=true;
		if (!isInitialized()){
			isInitialized=isValidForInit();
			if (isInitialized){
				initializeSocketOE();
			}
		}
		return isInitialized;
	}

	/**
	 * Returns false without a markets manager, and true when the options market is missing, since
	 * initializeSocketOE then skips the warmup. Otherwise it needs an initialized market whose
	 * first strike group has both strikes and options.
	 */
	private boolean isValidForInit() {
		MarketsManager marketsManager = omsAccount.getMarketsManager();
		if(marketsManager==null){
			return false;
		}
		int baseAssetForAll = GlobalProperties.getInstance(). getBaseAssetForAll();
		// The base asset is looked up from the global base-asset-for-all id.
		BaseAsset baseAsset =  BaseAssetUtils.getBaseAssetByPegasusId(baseAssetForAll);
		OptionsMarket optionsMarket = marketsManager.getOptionsMarket(baseAsset);
		if(optionsMarket==null){
			log.warn("options market for " + baseAsset.getName() + " does not exist, and warmup could not take place.");
			return true;
		}
		StrikeGroup sg = optionsMarket.getStrikeGroup(0);
		return (optionsMarket.isInitialized() && sg.getStrikes().size()> 0 &&  sg.getOptions().size() > 0);
	}

	private void initializeSocketOE() {
		int baseAssetForAll = GlobalProperties.getInstance().getBaseAssetForAll();
		BaseAsset baseAsset =  BaseAssetUtils.getBaseAssetByPegasusId(baseAssetForAll);
		OptionsMarket optionsMarket = omsAccount.getMarketsManager().getOptionsMarket(baseAsset);
		//if sessionID was already set we do not want to init it twice
		if (SivronSocketChannel.sessionId == null && optionsMarket!=null){
			StrikeGroup sg = optionsMarket.getStrikeGroup(0);
			Strike lowestStrike = sg.getFirstStrike();
			// If the lowest strike has no call, the search moves up exactly one strike and uses
			// that strike's call.
			if(lowestStrike.getCall()==null){
				lowestStrike = lowestStrike.getHigherStrike();
			}
			Call deepestCall = lowestStrike.getCall();
			// The warmup goes through the account's own orders executor, so it follows whatever
			// routing that executor applies.
			omsAccount.getOrdersExecutor().iocBuy(deepestCall,1,1);
		}
	}

	@Override
	public boolean newOrder(Order order) {
		// The counter is bumped on every call, even when the HTTP executor handles the order, so
		// counter values on the socket can skip numbers.
		// without a session, or for LMO orders, the order goes through the HTTP executor
		if ((SivronSocketChannel.sessionId == null) || (order.getOrderType().equals(OrderType.LMO))){
			SivronSocketChannel.ordersCounter.incrementAndGet();
			sivronOrdersExecutor.newOrder(order);
		} else
			newOrderInner(order);
		// Always reports success; send failures surface as a PlatformException instead.
		return true;
	}
	
	/**
	 * Packs all orders into one buffer in fixed 190-byte slots and sends it once. For 3 orders the
	 * buffer is 570 bytes with messages at offsets 0, 190 and 380; a shorter message leaves its
	 * slot's tail as zeros. A null array sends nothing, and an empty array sends an empty buffer.
	 */
	public void newBufferedOrderInner(Order[] orders){
		int buffLength = 190;
		if (orders != null){
			byte orderToSend[];
			byte buffer[] = new byte[buffLength*orders.length];
			int offSet = 0;
			for (Order order : orders){
				long ordersCounter = SivronSocketChannel.ordersCounter.incrementAndGet();
				orderToSend = newOrderBytesWrapper.createOrderToSend(order.getTradableId().getBytes(),
						order.getBuySell().getChar(),
						order.getAmount(),
						order.getPrice(),order.getOrderType().getBytesValue(),order.getExecutionType().getBytesValue()
								,null,ordersCounter,
								order.isSell(), order.getUserReference().getBytes());
				// Cached before sending, under the same key that orderRejected looks up.
				ordersCache.put(new String(SivronOrdersCounterEncoder.generate(ordersCounter, 4)), order);
				int add = orderToSend.length;
				System.arraycopy(orderToSend, 0, buffer, offSet, add);
				offSet+=buffLength;
			}
			try {
				// If sending fails, the orders already cached stay in the cache until they expire.
				SivronSocketChannel.getInstance().send(buffer);
			} catch (IOException ex) {
				throw new PlatformException("Error trying to send buffered new order msg. ", ExceptionSeverity.error, ex);
			}
		}
	}
	
	/**
	 * Passes null as the order id because the order has none yet; it also relies on the new-order
	 * wrapper having been built.
	 */
	private void newOrderInner(Order order) {
		try {
			byte[] orderToSend;
			// Bumps the counter and takes the value atomically, so this message carries its own
			// value even when orders are sent at once.
			long orderCounter = SivronSocketChannel.ordersCounter.incrementAndGet();
			orderToSend = newOrderBytesWrapper.createOrderToSend(order.getTradableId().getBytes(),
					order.getBuySell().getChar(),
					order.getAmount(),
					order.getPrice(),order.getOrderType().getBytesValue(),order.getExecutionType().getBytesValue()
							,null, orderCounter,
							order.isSell(), order.getUserReference().getBytes());
			// Caching happens before sending, so a reject that arrives right after the send can
			// still find the order.
			ordersCache.put(new String(SivronOrdersCounterEncoder.generate(orderCounter, 4)), order);
			SivronSocketChannel.getInstance().send(orderToSend);
		} catch (IOException ex) {
			throw new PlatformException("Error trying to send new order msg. ", ExceptionSeverity.error, ex);
		}
	}
	
	@Override
	public boolean deleteOrder(Order order) {
		// without a session, or for LMO orders, the order goes through the HTTP executor
		if ((SivronSocketChannel.sessionId == null) || (order.getOrderType().equals(OrderType.LMO))){
			SivronSocketChannel.ordersCounter.incrementAndGet();
			sivronOrdersExecutor.deleteOrder(order);
		} else
			deleteOrderInner(order);
		return true;
	}
	
	/**
	 * Unlike a new order, the delete message carries the existing order id, and the sell flag is
	 * taken from BuySell rather than isSell.
	 */
	private void deleteOrderInner(Order order) {
		try {
			byte[] orderToSend;
			// Bumps the counter and takes the value atomically, the same as the new-order path.
			long orderCounter = SivronSocketChannel.ordersCounter.incrementAndGet();
			orderToSend = deleteOrderBytesWrapper.createOrderToSend(order.getTradableId().getBytes(),
					order.getBuySell().getChar(),
					order.getAmount(),
					order.getPrice(),order.getOrderType().getBytesValue(),order.getExecutionType().getBytesValue(),
							order.getId().getBytes(),
							orderCounter,
							order.getBuySell()==BuySell.sell, order.getUserReference().getBytes());
			ordersCache.put(new String(SivronOrdersCounterEncoder.generate(orderCounter, 4)), order);
			SivronSocketChannel.getInstance().send(orderToSend);
		} catch (IOException ex) {
			throw new PlatformException("Error trying to send new order msg. ", ExceptionSeverity.error, ex);
		}
	}

	/**
	 * Routing depends on the original order's type, not on the updated order's type.
	 */
	@Override
	public boolean updateOrder(Order order, Order updatedOrder) {
		// without a session, or for LMO orders, the order goes through the HTTP executor
		if ((SivronSocketChannel.sessionId == null) || (order.getOrderType().equals(OrderType.LMO))){
			SivronSocketChannel.ordersCounter.incrementAndGet();
			sivronOrdersExecutor.updateOrder(order, updatedOrder);
		} else
			updateOrderInner(order, updatedOrder.getPrice(), updatedOrder.getAmount(), updatedOrder.getUserReference());
		return true;
	}
	
	/**
	 * All bulk-delete queries and operations go to the HTTP executor regardless of session state.
	 */
	@Override
	public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
		return sivronOrdersExecutor.isDeleteAllOpenOrdersSupported(tradableType);
	}
	
	@Override
	public boolean deleteAllOpenOrders(OMSAccount account, TradableType tradableType) {
		return sivronOrdersExecutor.deleteAllOpenOrders(account, tradableType);
	}
	
	@Override
	public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
		return sivronOrdersExecutor.isDeleteAllOpenOrdersForBaseAssetSupported(tradableType);
	}
	
	@Override
	public boolean deleteAllOpenOrdersForBaseAsset(OMSAccount account, TradableType tradableType, BaseAsset baseAsset) {
		return sivronOrdersExecutor.deleteAllOpenOrdersForBaseAsset(account, tradableType, baseAsset);
	}

	/**
	 * The amount sent is the new remaining amount plus what has already filled: for example, 3
	 * filled and a requested 7 gives 10.
	 */
	private void updateOrderInner(Order order, float newPrice, int newAmount, String userRef) {
		int newFixedAmount = newAmount + order.getFillAmount();
		if(log.isInfoEnabled()){
			log.info("Requesting update of a SIVRON order:" + order.getId() 
					+" with fixed amount: " + newFixedAmount
					+" oldPrice:" + order.getPrice() + " newPrice:"+newPrice
					);
		}
		try {
			byte[] orderToSend;
			// Bumps the counter and takes the value atomically, the same as the new-order path.
			long orderCounter = SivronSocketChannel.ordersCounter.incrementAndGet();
			orderToSend = updateOrderBytesWrapper.createOrderToSend(order.getTradableId().getBytes(),
					order.getBuySell().getChar(),
					newFixedAmount,
					newPrice,order.getOrderType().getBytesValue(),order.getExecutionType().getBytesValue(),
							order.getId().getBytes(),
							orderCounter,
							order.getBuySell()==BuySell.sell, userRef.getBytes());
			// The original order is cached, so a reject for this update reports the order as it
			// was before the update.
			ordersCache.put(new String(SivronOrdersCounterEncoder.generate(orderCounter, 4)), order);
			SivronSocketChannel.getInstance().send(orderToSend);
		} catch (IOException ex) {
			throw new PlatformException("Error trying to send new order msg. ", ExceptionSeverity.error, ex);
		}
	}

	/**
	 * These channel lifecycle calls act on the singleton channel, which every executor instance
	 * shares.
	 */
	public void disconnectAll() {
		SivronSocketChannel.getInstance().disconnectAll();
	}

	public void createWarmupChannel() throws IOException {
		SivronSocketChannel.getInstance().createWarmupChannel();
	}
	public void destroyWarmupChannel() { SivronSocketChannel.getInstance().destroyWarmupChannel(); }

	/**
	 * Switches the shared channel to a mock orders server; this affects every executor that uses
	 * the channel.
	 */
	public void createAndUseMockOrdersServer() throws IOException {
		SivronSocketChannel.getInstance().createAndUseMockOrdersServer();
	}
	public void destroyMockOrdersChannel() { SivronSocketChannel.getInstance().destroyMockOrdersChannel(); }
}
