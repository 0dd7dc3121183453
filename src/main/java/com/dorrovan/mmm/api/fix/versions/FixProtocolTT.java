/*
 * Builds outgoing FIX 4.2 messages for the "TT" protocol string: new orders, cancel/replace and
 * cancel requests, position and open-order requests, security definition and status requests, and
 * market data subscriptions. Order messages share setInstrumentFields for SecurityID,
 * SecurityExchange and Symbol, and getPrice for the price text. Exchange and symbol come from the
 * tradable's own TTStockExt for stocks, or from TTBaseAssetExtension.ttExtensions keyed by base
 * asset for futures, options and multi-legs. All request IDs come from one static counter shared
 * by every instance and subclass.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;
import com.dorrovan.mmm.api.tt.TTStockExt;
import com.dorrovan.mmm.api.tt.TTTradableExtension;
import com.dorrovan.mmm.api.tt.marketData.TTMarketDataProcessor;
import com.dorrovan.mmm.api.tt.model.TTInstrument;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.userref.JPUserRefGenerator;
import com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.AggregatedBook;
import quickfix.field.ClOrdID;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDUpdateType;
import quickfix.field.MarketDepth;
import quickfix.field.MsgType;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.Price;
import quickfix.field.SecurityExchange;
import quickfix.field.SecurityID;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityStatusReqID;
import quickfix.field.SecurityType;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.field.TransactTime;
import quickfix.fix42.MarketDataRequest;
import quickfix.fix42.NewOrderSingle;
import quickfix.fix42.OrderCancelReplaceRequest;
import quickfix.fix42.OrderCancelRequest;
import quickfix.fix42.OrderStatusRequest;
import quickfix.fix42.SecurityDefinitionRequest;
import quickfix.fix42.SecurityStatusRequest;

public class FixProtocolTT extends AbstractFixProtocol{
	/**
	 * Shared by all instances; turns the counter value from generateNextID into the request ID
	 * string.
	 */
	private static final StandardUserRefGenerator userRefGenerator = new JPUserRefGenerator();
	/**
	 * Static, so IDs from every protocol instance in the JVM draw from one sequence; starts at 0,
	 * so the first ID is generated from 1.
	 */
	private static final AtomicLong userReferenceCounter = new AtomicLong(0);
	@Override
	public String[] getVersionStrings() {
		return new String[]{"TT"};
	}
	
	@Override
	public Message newOrder(Order order) {
		NewOrderSingle message = new NewOrderSingle();
		
		message.setField(new ClOrdID(order.getUserReference()));
		message.setField(new TransactTime());
		
		String accountNumber = order.getAccount().getAccountNumber(); 
				
		message.setField(new Account(accountNumber));

		setInstrumentFields(message, order.getTradable());
		
		message.setField(new OrderQty(order.getAmount()));
		
		// The price is scaled and rounded per instrument and side by getPrice before it is set.
		message.setField(getPrice(order.getTradable(), order.getPrice(), order.getBuySell()));
				
		message.setField(getSide(order));
		message.setField(getOrdType(order));
		message.setField(getTimeInForce(order));
		
		return message;
	}
	
	/**
	 * SecurityID comes from symbolProvider for every tradable; a tradable of none of the four
	 * kinds gets only that field and no exchange or symbol.
	 */
	private void setInstrumentFields(Message message, Tradable tradable) {
		message.setField(new SecurityID(symbolProvider.getSymbol(tradable)));
		
		if(tradable.isFuture()) {
			final Future future = (Future) tradable;
			final TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(future.getBaseAsset());
			
			message.setField(new SecurityExchange(ttExtension.getFuturesExchange()));
			message.setField(new Symbol(ttExtension.getFutureSymbol()));
		} else if (tradable.isOption()) {
			final StockOption option = (StockOption)tradable;
			final TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(option.getTradableIdentifier().getBaseAsset());
			
			message.setField(new SecurityExchange(ttExtension.getOptionsExchange()));
			message.setField(new Symbol(ttExtension.getOptionSymbol()));
		} else if(tradable.isStock()) {
			// Stocks carry their own TT data in the ext field, unlike the other kinds, which look
			// it up by base asset.
			final TTStockExt extension = ((TTStockExt)tradable.ext);
			
			message.setField(new SecurityExchange(extension.getTTExchange()));
			message.setField(new Symbol(extension.getSymbol()));
		} else if(tradable.isMultiLeg()) {
			final TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(((MultiLeg)tradable).getBaseAsset());
			
			message.setField(new SecurityExchange(ttExtension.getSpreadExchange()));
			message.setField(new Symbol(ttExtension.getSpreadSymbol()));
		}
	}
	
	/**
	 * Returns the price as a string field so the number of decimals and the rounding direction
	 * stay under this method's control; tradables without a TTTradableExtension use multiplier 1,
	 * no base-32 conversion and 3 decimals.
	 */
	protected StringField getPrice(final Tradable tradable, final float price, final BuySell side) {
		float moneyMultiplier = 1.0f;
		boolean base32 = false;
		int digitsAfterDot = 3;
		if ( tradable.ext instanceof TTTradableExtension) {
			final TTTradableExtension ext = (TTTradableExtension)tradable.ext;
			moneyMultiplier = ext.moneyMultiplierDiff;
			base32 = ext.base32;
			digitsAfterDot = ext.digitsAfterDot;
		}
		
		float adjustedPrice = price * moneyMultiplier;
		
		// Treats the first two decimal digits as 32nds: 101.16 gives whole 101, afterDot 16,
		// base32Part 0.5, so 101.5; float arithmetic makes afterDot only close to 16.
		if(base32) {
			final int whole = (int)Math.floor(adjustedPrice);
			final float afterDot = adjustedPrice * 100.0f % 100.0f;
			final float base32Part = afterDot / 32.0f;
			adjustedPrice = whole + base32Part;
		}
		
		// rounding mode
		final int rounding;
		// Rounding direction depends on side: for tradables in eurusdTradables a sell rounds half
		// down and any other side half up; for all others a buy rounds half down and any other
		// side half up.
		if(TTMarketDataProcessor.eurusdTradables.contains(tradable)) {
			if(side.isSell()) {
				rounding = BigDecimal.ROUND_HALF_DOWN;
			}
			else {
				rounding = BigDecimal.ROUND_HALF_UP;
			}
		}
		else {
			if(side.isBuy()) {
				rounding = BigDecimal.ROUND_HALF_DOWN;
			} else {
				rounding = BigDecimal.ROUND_HALF_UP;
			}
		}
		
		// BigDecimal.valueOf widens the float to double, so digits beyond digitsAfterDot left by
		// float error are cut off by setScale; 101.5 with 3 digits prints as "101.500".
		return new StringField(Price.FIELD, BigDecimal.valueOf(adjustedPrice).setScale(digitsAfterDot, rounding).toPlainString());
	}

	@Override
	protected OrdType getOrdType(Order order) {
		// Any order type not listed below falls through the default and stays a limit order.
		OrdType orderType = QuickFixConstants.LIMIT_ORDER_TYPE;

		switch(order.getOrderType()) {
		case LMT:
			orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
			break;
		case MARKET:
			orderType = QuickFixConstants.MARKET_ORDER_TYPE;
			break;
		// LMO is sent as a market order, the same as MARKET.
		case LMO:
			orderType = QuickFixConstants.MARKET_ORDER_TYPE;
			break;
		default:
			break;
		}

		return orderType;
	}

	@Override
	public Message replace(Order order, OrderUpdateDetails details) {
		OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
		
		// OrigClOrdID is added only when the order already has a user reference; ClOrdID always
		// takes the new reference from details.
		if(order.getUserReference() != null && !order.getUserReference().isEmpty()) {
			message.setField(new OrigClOrdID(order.getUserReference()));
		}
		message.setField(new ClOrdID(details.getUserRef()));
		message.set(new OrderID(order.getId()));
		message.setField(new TransactTime());
		
		String accountNumber = order.getAccount(). getAccountNumber();
		message.setField(new Account(accountNumber));
		
		setInstrumentFields(message, order.getTradable());
		
		// The quantity sent is the new total including what has already filled: with 3 filled and
		// a new amount of 5, OrderQty is 8.
		message.setField(new OrderQty(details.getAmount() + order.getFillAmount()));
		// The replacement price comes from details, while side, order type and time in force are
		// taken from the existing order.
		message.setField(getPrice(
				order.getTradable(),
				details.getPrice(),
				order.getBuySell()));
		message.setField(getSide(order));
		message.setField(getOrdType(order));
		message.setField(getTimeInForce(order));
		return message;
	}

	@Override
	public Message cancel(Order order, OMSAccount account) {
		OrderCancelRequest message = new OrderCancelRequest();
		message.setField(new OrigClOrdID(order.getUserReference()));
		// The cancel gets a fresh ClOrdID from the account's orders executor, while OrigClOrdID
		// points at the order being cancelled.
		message.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));
		message.set(new OrderID(order.getId()));
		message.setField(new TransactTime());
		
		String accountNumber = order.getAccount(). getAccountNumber();
		message.setField(new Account(accountNumber));
		return message;
	}

	@Override
	public Collection<Message> getPosition(OMSAccount omsAccount) {	
		// Returns three custom messages in this order, each with its own ID in tag 16710; they
		// differ in subscription type and the value in tag 16724.
		ArrayList<Message> messages = new ArrayList<>();

		final Account fixAccount = new Account(omsAccount.getAccount().getAccountNumber());
		// This first message, unlike the other two, carries no Account field.
		Message startOfDayMessage = new Message();
				
		Message.Header header = startOfDayMessage.getHeader();
		header.setField(new MsgType("UAN"));
        
        startOfDayMessage.setField(new StringField(16710, generateNextID()));
        startOfDayMessage.setField(new SubscriptionRequestType('0'));
        startOfDayMessage.setField(new IntField(16724, 4));
        messages.add(startOfDayMessage);
        
        Message todayTradesMessage = new Message();
        
        header = todayTradesMessage.getHeader();
        header.setField(new MsgType("UAN"));
        
        todayTradesMessage.setField(new StringField(16710, generateNextID()));
        todayTradesMessage.setField(new SubscriptionRequestType('0'));
        todayTradesMessage.setField(new IntField(16724, 1));
        todayTradesMessage.setField(fixAccount);
        messages.add(todayTradesMessage);
        
        Message manualFillsMessage = new Message();
        
        header = manualFillsMessage.getHeader();
        header.setField(new MsgType("UAN"));
        
        manualFillsMessage.setField(new StringField(16710, generateNextID()));
        manualFillsMessage.setField(new SubscriptionRequestType('1'));
        manualFillsMessage.setField(new IntField(16724, 5));
        manualFillsMessage.setField(fixAccount);
        messages.add(manualFillsMessage);
        
        return messages;
	}

	@Override
	public Collection<Message> getOpenOrders(OMSAccount omsAccount) {
		ArrayList<Message> messages = new ArrayList<>();
		
		// A single status request filtered only by account, with no order or ClOrdID fields.
		OrderStatusRequest todayOrdersMessage = new OrderStatusRequest();
		final Account fixAccount = new Account(omsAccount.getAccount().getAccountNumber());
		todayOrdersMessage.setField(fixAccount);
		messages.add(todayOrdersMessage);
		
		return messages;
	}

	@Override
	public Message securityDefinitionRequest(final String symbol, final TradableType tradableType, final String exchange) {
		final SecurityDefinitionRequest message = new SecurityDefinitionRequest();
		
		message.set(new SecurityReqID(generateNextID()));
		message.set(new Symbol(symbol));
		message.set(createSecurityType(tradableType));
		message.set(new SecurityExchange(exchange));
		
		return message;
	}
	
	/**
	 * Each call advances the shared static counter atomically, so concurrent callers never receive
	 * the same counter value.
	 */
	protected String generateNextID(){
		return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
	}
	
	/**
	 * Maps only the four tradable kinds handled elsewhere in this class; any other type yields
	 * null.
	 */
	protected SecurityType createSecurityType(TradableType tradableType) {
		switch (tradableType) {
		case option:
			return new SecurityType("OPT");
		case future:
			return new SecurityType("FUT");
		case stock:
			return new SecurityType("CS");
		case multiLeg:
			return new SecurityType("MLEG");
		default:
			return null;
		}
	}
	
	/**
	 * Read once when the class is loaded; later changes in GlobalProperties do not affect the
	 * depth requested by marketDataRequest.
	 */
	private static final int layersCount = GlobalProperties.getInstance().getTTLayersCount();
	
	@Override
	public Message marketDataRequest(Collection<Tradable> tradables) {
		final List<TTInstrument> ttInstruments = new ArrayList<TTInstrument>();
		// Tradables of none of the four kinds are skipped, so the request can list fewer
		// instruments than were passed in.
		for(Tradable tradable : tradables) {
			if(tradable.isFuture()) {
				final Future future = (Future) tradable;
				final TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(future.getBaseAsset());
				// The tradable's string ID is later sent as SecurityID in the symbol group.
				ttInstruments.add(new TTInstrument(future.getStringID(), ttExtension.getFuturesExchange(), ttExtension.getFutureSymbol()));
			} else if (tradable.isOption()) {
				final StockOption option = (StockOption)tradable;
				final TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(option.getTradableIdentifier().getBaseAsset());
				
				ttInstruments.add(new TTInstrument(option.getStringID(), ttExtension.getOptionsExchange(), ttExtension.getOptionSymbol()));
			} else if(tradable.isStock()) {
				final TTStockExt extension = ((TTStockExt)tradable.ext);
				
				ttInstruments.add(new TTInstrument(tradable.getStringID(), extension.getTTExchange(), extension.getSymbol()));
			} else if(tradable.isMultiLeg()) {
				final TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(((MultiLeg)tradable).getBaseAsset());
								
				ttInstruments.add(new TTInstrument(tradable.getStringID(), ttExtension.getSpreadExchange(), ttExtension.getSpreadSymbol()));
			}
		}
				
		// Subscription type '1' is passed, with the static layer count as the market depth.
		return marketDataRequestInner(ttInstruments, layersCount, '1');
	}
	
	/**
	 * Public so a caller can subscribe for instruments that have no Tradable, with its own depth
	 * and subscription type.
	 */
	public Message marketDataRequestInner(final Collection<TTInstrument> instruments, int layersCount, final char subscriptionRequestType) {
		final MarketDataRequest message = new MarketDataRequest();
		
		message.set(new MDReqID(generateNextID()));
		message.set(new SubscriptionRequestType(subscriptionRequestType));
		message.set(new MarketDepth(layersCount));
		// The entry-type groups are added in a fixed order before the instrument groups; the last
		// two types depend on the BTS-for-interest setting.
		message.set(new MDUpdateType(1));
		message.set(new AggregatedBook(true));
		
		// types
		addTypeGroup(message, '0');
		addTypeGroup(message, '1');
		addTypeGroup(message, '2');
		addTypeGroup(message, '4');
		addTypeGroup(message, '5');
		addTypeGroup(message, '6');
		addTypeGroup(message, '7');
		addTypeGroup(message, '8');
		addTypeGroup(message, 'p');
		addTypeGroup(message, 'q');
		addTypeGroup(message, 'r');
		addTypeGroup(message, 's');
		
		if(GlobalProperties.getInstance().isBTSForInterest()) {
			addTypeGroup(message, 'Y');
			addTypeGroup(message, 'Z');
		}

		// symbols
		for (TTInstrument instr : instruments) {
			addSymbolGroup(message, instr.id, instr.exchange, instr.symbol);
		}
		return message;
	}

/**
 * 
 * @param tradable
 * @return security status request message
 */
	@Override
	public Message securityStatusRequest(final Tradable tradable) {
		//create TTInstrument / need 3 strings here
		final String id = tradable.getId();
		// Exchange and symbol stay null when the tradable is of none of the four kinds, and the
		// request is built with them anyway.
		String exchange = null;
		String symbol = null;
		
		if(tradable.isFuture()) {
			final Future future = (Future) tradable;
			final TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(future.getBaseAsset());
			exchange = ttExtension.getFuturesExchange();
			symbol = ttExtension.getFutureSymbol();
		} else if (tradable.isOption()) {
			final StockOption option = (StockOption)tradable;
			final TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(option.getTradableIdentifier().getBaseAsset());
			
			exchange = ttExtension.getOptionsExchange();
			symbol = ttExtension.getOptionSymbol();
		} else if(tradable.isStock()) {
			final TTStockExt extension = ((TTStockExt)tradable.ext);
			
			exchange = extension.getTTExchange();
			symbol = extension.getSymbol();
		} else if(tradable.isMultiLeg()) {
			final TTBaseAssetExtension ttExtension = TTBaseAssetExtension.ttExtensions.get(((MultiLeg)tradable).getBaseAsset());
			
			exchange = ttExtension.getSpreadExchange();
			symbol = ttExtension.getSpreadSymbol();
		}
		// The tradable's getId value, not getStringID as in marketDataRequest, becomes the
		// SecurityID.
		return securityStatusRequestInner(new TTInstrument(id, exchange, symbol));
	}

	/**
	 * 
	 * @param ttInstrument
	 * @return security status request message
	 */
	public Message securityStatusRequestInner(final TTInstrument ttInstrument) {
		final SecurityStatusRequest message = new SecurityStatusRequest();
		
		message.set(new SecurityStatusReqID(generateNextID()));
		message.set(new SubscriptionRequestType('1'));
		message.set(new SecurityID(ttInstrument.id));
		message.set(new SecurityExchange(ttInstrument.exchange));
		message.set(new Symbol(ttInstrument.symbol));
	
	return message;
	}	
	
	private void addTypeGroup(MarketDataRequest message, char status) {
		MarketDataRequest.NoMDEntryTypes typeGroup = new MarketDataRequest.NoMDEntryTypes();
		typeGroup.set(new MDEntryType(status));
		message.addGroup(typeGroup);
	}
	
	/**
	 * The first argument is written as SecurityID for every instrument kind, not only futures.
	 */
	private void addSymbolGroup(MarketDataRequest message, String futureSymbol, String exchangeString, String symbolString) {
		MarketDataRequest.NoRelatedSym group = new MarketDataRequest.NoRelatedSym();
		
		group.set(new SecurityID(futureSymbol));
		group.set(new SecurityExchange(exchangeString));
		group.set(new Symbol(symbolString));
		
		message.addGroup(group);
	}
}
