/*
 * Builds the outgoing FIX 5.0 messages for sessions that report the version string MEFF35: single
 * orders, replaces, cancels, mass cancels, security list, market data and status requests,
 * two-sided quotes, registration instructions and quote requests. Each builder reads the order,
 * quote or tradable it is given and fills a fresh QuickFIX message. Request IDs come from
 * generateNextID, and symbols and security IDs come from the base-asset extension maps. Quote
 * changes that alter a size are done as a cancel followed by a new quote: modifyTwoSidedQuote
 * parks the replacement in deletedQuoteIdToNewQuoteMap, and quoteCancelled sends it later through
 * the executor stored by init, so init must run before any quote callback.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.FormatUtils;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.meff.MEFFBaseAssetExtension;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import quickfix.Group;
import quickfix.Message;
import quickfix.SessionSettings;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.BidPx;
import quickfix.field.BidSize;
import quickfix.field.ClOrdID;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDUpdateType;
import quickfix.field.MarketDepth;
import quickfix.field.MassCancelRequestType;
import quickfix.field.NetworkRequestID;
import quickfix.field.NetworkRequestType;
import quickfix.field.OfferPx;
import quickfix.field.OfferSize;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.PartyID;
import quickfix.field.PartyIDSource;
import quickfix.field.PartyRole;
import quickfix.field.PartySubID;
import quickfix.field.PartySubIDType;
import quickfix.field.Price;
import quickfix.field.QuoteID;
import quickfix.field.QuoteReqID;
import quickfix.field.RegistID;
import quickfix.field.RegistTransType;
import quickfix.field.SecurityID;
import quickfix.field.SecurityListRequestType;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityType;
import quickfix.field.StipulationType;
import quickfix.field.StipulationValue;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.field.TradSesReqID;
import quickfix.field.TransactTime;
import quickfix.fix50.MarketDataRequest;
import quickfix.fix50.NetworkCounterpartySystemStatusRequest;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;
import quickfix.fix50.OrderMassCancelRequest;
import quickfix.fix50.Quote;
import quickfix.fix50.QuoteRequest;
import quickfix.fix50.RegistrationInstructions;
import quickfix.fix50.SecurityListRequest;
import quickfix.fix50.TradingSessionStatusRequest;

public class FixProtocolMEFF35 extends FixProtocolMEFF {

	public FixProtocolMEFF35(SessionSettings settings) {
		super(settings);
	}

	@Override
	public void init(JpOms oms, FixOrderExecutor fixOrderExecutor) {
		super.init(oms, fixOrderExecutor);
		// Kept here because quoteCancelled uses it to send a parked replacement quote once the
		// exchange confirms the cancel.
		this.fixOrderExecutor = fixOrderExecutor;
		oms.register(this);
	}

	@Override
	public String[] getVersionStrings() {
		return new String[] { "MEFF35" };
	}

	@Override
	public Message newOrder(Order order) {
		NewOrderSingle msg = new NewOrderSingle();

		msg.setField(new ClOrdID(order.getUserReference()));
		msg.setField(new Account(order.getAccount().getAccountNumber()));
		msg.setField(cancelOnConnectionLossExecInst);
		msg.setField(createSymbol(order));
		msg.setField(getSide(order));
		msg.setField(new TransactTime());
		msg.setField(new OrderQty(order.getAmount()));
		msg.setField(getOrdType(order));
		msg.setField(getPrice(order.getTradable(), order.getPrice()));
		msg.setField(getTimeInForce(order));

		return msg;
	}

	@Override
	public Message replace(Order originOrder, OrderUpdateDetails details) {
		OrderCancelReplaceRequest msg = new OrderCancelReplaceRequest();
		msg.setField(new OrigClOrdID(originOrder.getUserReference()));
		msg.setField(new ClOrdID(details.getUserRef()));

		msg.setField(new Account(originOrder.getAccount().getAccountNumber()));
		msg.setField(createSymbol(originOrder));
		msg.setField(getSide(originOrder));
		msg.setField(new TransactTime());
		// OrderQty is the total quantity including what has already traded, not the remaining
		// part: with 30 filled and a new amount of 70, the message carries 100.
		msg.setField(new OrderQty(details.getAmount() + originOrder.getFillAmount()));
		msg.setField(getOrdType(originOrder));
		msg.setField(getPrice(originOrder.getTradable(), details.getPrice()));

		return msg;
	}

	@Override
	public Message cancel(Order order, OMSAccount account) {
		OrderCancelRequest msg = new OrderCancelRequest();
		msg.setField(new OrigClOrdID(order.getUserReference()));
		// A cancel needs its own ClOrdID, so a fresh reference is taken from the account's
		// executor rather than generated here.
		msg.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));

		msg.setField(createSymbol(order));
		msg.setField(getSide(order));
		msg.setField(new TransactTime());

		return msg;
	}

	@Override
	public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
		// The same three types are accepted by deleteAllOpenOrdersForBaseAsset, and they are the
		// only types getSecurityType maps to a value.
		return tradableType.isOption() || tradableType.isFuture() || tradableType.isMultiLeg();
	}

	@Override
	public Message deleteAllOpenOrders(OMSAccount omsAccount, TradableType tradableType) {
		// Mass cancel by security type for the account: type 7 is the FIX value for cancelling all
		// orders, narrowed by the SecurityType and Account fields.
		OrderMassCancelRequest msg = new OrderMassCancelRequest();
		msg.setField(new ClOrdID(generateNextID()));
		msg.setField(new MassCancelRequestType('7'));
		msg.setField(defaultSymbol);
		msg.setField(getSecurityType(tradableType));
		msg.setField(new TransactTime());

		msg.setField(new Account(omsAccount.getAccount().getAccountNumber()));
		return msg;
	}

	@Override
	public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
		return tradableType.isOption() || tradableType.isFuture() || tradableType.isMultiLeg();
	}

	@Override
	public List<Message> deleteAllOpenOrdersForBaseAsset(OMSAccount omsAccount, TradableType tradableType,
			BaseAsset baseAsset) {
		// Same as deleteAllOpenOrders but narrowed to one base asset through a SecurityID looked
		// up by base asset and tradable type. The result is always a one-element list.
		OrderMassCancelRequest msg = new OrderMassCancelRequest();
		msg.setField(new ClOrdID(generateNextID()));
		msg.setField(new MassCancelRequestType('7'));
		msg.setField(defaultSymbol);
		msg.setField(getSecurityID(tradableType, baseAsset));
		msg.setField(defaultSecurityIdSource);
		msg.setField(getSecurityType(tradableType));
		msg.setField(new TransactTime());
		msg.setField(new Account(omsAccount.getAccount().getAccountNumber()));

		List<Message> $ = new ArrayList<>();
		$.add(msg);
		return $;
	}

	@Override
	public Message securityDefinitionRequest(String symbol, TradableType tradableType, String exchange) {
		SecurityListRequest msg = new SecurityListRequest();
		// SubscriptionRequestType 1 asks for a snapshot plus later updates, so the security list
		// keeps updating after the first reply.
		msg.set(new SecurityReqID(generateNextID()));
		msg.set(new SecurityListRequestType(1));
		msg.set(defaultSymbol);
		msg.set(new SubscriptionRequestType('1'));
		msg.setBoolean(21500, false);
		return msg;
	}

	@Override
	public Message marketDataRequest(Collection<Tradable> interestedTradables) {
		// Each future, option or multi-leg tradable becomes one symbol group, keyed by the future,
		// option or spread symbol of its base asset. Other tradables are skipped. Two tradables on
		// the same base asset and type add two identical groups, and an empty collection still
		// yields a request with all entry types but no symbols.
		List<MeffID> ans = new ArrayList<>();
		for (Tradable tradable : interestedTradables) {
			if (tradable.isFuture()) {
				Future future = (Future) tradable;
				MEFFBaseAssetExtension meffBaseAssetExtension = MEFFBaseAssetExtension.MEFFExtensions
						.get(future.getBaseAsset());
				ans.add(new MeffID(meffBaseAssetExtension.getFutureSymbol(), futureSecurityType));
			} else if (tradable.isOption()) {
				StockOption option = (StockOption) tradable;
				MEFFBaseAssetExtension meffBaseAssetExtension = MEFFBaseAssetExtension.MEFFExtensions
						.get(option.getBaseAsset());
				ans.add(new MeffID(meffBaseAssetExtension.getOptionSymbol(), optionSecurityType));
			} else if (tradable.isMultiLeg()) {
				MultiLeg spread = (MultiLeg) tradable;
				MEFFBaseAssetExtension meffBaseAssetExtension = MEFFBaseAssetExtension.MEFFExtensions
						.get(spread.getBaseAsset());
				ans.add(new MeffID(meffBaseAssetExtension.getSpreadSymbol(), strategySecurityType));
			}
		}
		return marketDataRequestInner(ans);
	}

	private Message marketDataRequestInner(List<MeffID> meffIDs) {
		// Uses the configured layersCount as depth and subscribes to snapshot plus updates.
		return marketDataRequestInner(meffIDs, layersCount, new SubscriptionRequestType('1'));
	}

	private Message marketDataRequestInner(List<MeffID> meffIDs, int marketDepth,
			SubscriptionRequestType subscriptionRequestType) {
		MarketDataRequest msg = new MarketDataRequest();
		msg.set(new MDReqID(generateNextID()));
		msg.set(subscriptionRequestType);
		msg.set(new MarketDepth(marketDepth));
		// MDUpdateType 0 asks for full refreshes rather than incremental updates.
		msg.set(new MDUpdateType(0));
		msg.setBoolean(21500, false);

		// All eight entry types are requested for every symbol in the same message, because FIX
		// applies the NoMDEntryTypes list to each NoRelatedSym group.
		addTypeGroup(msg, MDEntryType.BID);
		addTypeGroup(msg, MDEntryType.OFFER);
		addTypeGroup(msg, MDEntryType.TRADE);
		addTypeGroup(msg, MDEntryType.OPENING_PRICE);
		addTypeGroup(msg, MDEntryType.SETTLEMENT_PRICE);
		addTypeGroup(msg, MDEntryType.TRADING_SESSION_HIGH_PRICE);
		addTypeGroup(msg, MDEntryType.TRADING_SESSION_LOW_PRICE);
		addTypeGroup(msg, MDEntryType.TRADE_VOLUME);

		for (MeffID meffID : meffIDs)
			addSymbolGroup(msg, meffID.securityId, meffID.securityType);

		return msg;
	}

	@Override
	public Message networkSystemStatusRequest() {
		NetworkCounterpartySystemStatusRequest msg = new NetworkCounterpartySystemStatusRequest();
		// NetworkRequestType 2 is the FIX value for subscribing to counterparty system status.
		msg.setField(new NetworkRequestType(2));
		msg.setField(new NetworkRequestID(generateNextID()));
		return msg;
	}

	@Override
	public Message tradingSessionStatusRequest() {
		TradingSessionStatusRequest msg = new TradingSessionStatusRequest();
		msg.setField(new TradSesReqID(generateNextID()));
		msg.setField(new SubscriptionRequestType('1'));
		return msg;
	}

	// ==========================================================================//
	@Override
	public boolean isTwoSideQuoteSupported() {
		return true;
	}

	@Override
	public Message newTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
		// Only a side with a positive amount is sent: buy 0 and sell 5 give a quote with OfferPx
		// and OfferSize only.
		Quote msg = new Quote();
		msg.setField(new QuoteID(twoSidedQuote.getUserReference()));
		msg.setField(createSymbol(twoSidedQuote.getTradable()));
		if (twoSidedQuote.getBuyAmount() > 0) {
			msg.setField(new BidPx(twoSidedQuote.getBuyPrice()));
			msg.setField(new BidSize(twoSidedQuote.getBuyAmount()));
		}
		if (twoSidedQuote.getSellAmount() > 0) {
			msg.setField(new OfferPx(twoSidedQuote.getSellPrice()));
			msg.setField(new OfferSize(twoSidedQuote.getSellAmount()));
		}
		return msg;
	}

	@Override
	public Message modifyTwoSidedQuote(TwoSidedQuote originTwoSidedQuote, TwoSidedQuote newTwoSidedQuote) {
		// When both sizes are unchanged the quote is updated in place with prices only, under the
		// new quote's reference. If either size differs, the new quote is parked under the
		// original quote's id and a cancel is sent instead. Example: buy 10 to 10 and sell 5 to 8
		// takes the cancel path, and quoteCancelled later sends the new quote.
		if (originTwoSidedQuote.getBuyAmount() == newTwoSidedQuote.getBuyAmount()
				&& originTwoSidedQuote.getSellAmount() == newTwoSidedQuote.getSellAmount()) {
			Quote msg = new Quote();
			msg.setField(new QuoteID(newTwoSidedQuote.getUserReference()));
			msg.setField(createSymbol(newTwoSidedQuote.getTradable()));

			if (newTwoSidedQuote.getBuyAmount() > 0) {
				msg.setField(new BidPx(newTwoSidedQuote.getBuyPrice()));
			}

			if (newTwoSidedQuote.getSellAmount() > 0) {
				msg.setField(new OfferPx(newTwoSidedQuote.getSellPrice()));
			}
			return msg;
		} else {
			deletedQuoteIdToNewQuoteMap.put(originTwoSidedQuote.getQuoteId(), newTwoSidedQuote);
			return cancelTwoSidedQuote(originTwoSidedQuote);
		}
	}

	@Override
	public Message cancelTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
		// A cancel is a Quote with zero price and size on both sides under the quote's own
		// reference, so it also works as the cancel step of modifyTwoSidedQuote.
		Quote msg = new Quote();
		msg.setField(new QuoteID(twoSidedQuote.getUserReference()));
		msg.setField(createSymbol(twoSidedQuote.getTradable()));
		msg.setField(new BidPx(0));
		msg.setField(new BidSize(0));
		msg.setField(new OfferPx(0));
		msg.setField(new OfferSize(0));
		return msg;
	}

	@Override
	public boolean generateNewUserRefForTwoSidedQuoteModify(TwoSidedQuote originalQuote, float newBuyPrice,
			int newBuyAmount, float newSellPrice, int newSellAmount) {
		// The exact complement of canModifyTwoSidedQuote: a new reference is needed only when the
		// quote goes through the cancel-and-resend path, which happens when a size changes. Prices
		// play no part in either decision.
		return originalQuote.getBuyAmount() != newBuyAmount || originalQuote.getSellAmount() != newSellAmount;
	}

	@Override
	public boolean canModifyTwoSidedQuote(TwoSidedQuote originalQuote, float newBuyPrice, int newBuyAmount,
			float newSellPrice, int newSellAmount) {
		return (originalQuote.getBuyAmount() == newBuyAmount && originalQuote.getSellAmount() == newSellAmount);
	}

	@Override
	public Message newRegistrationInstructions(String account, BaseAsset baseAsset, TradableType tradableType)
			throws Exception {
		RegistrationInstructions msg = new RegistrationInstructions();
		msg.setField(new RegistID(generateNextID()));
		msg.setField(new RegistTransType('0'));
		// Two party entries come from the session settings, with role 13 for SenderCompID and role
		// 11 for SenderSubID. A missing key makes getString throw, which the throws clause passes
		// on.
		msg.addGroup(createPartyGroup(settings.getString("SenderCompID"), 13));
		msg.addGroup(createPartyGroup(settings.getString("SenderSubID"), 11));
		msg.setField(new Account(account));
		msg.setField(defaultSymbol);
		msg.setField(getSecurityID(tradableType, baseAsset));
		msg.setField(defaultSecurityIdSource);
		msg.setField(getSecurityType(tradableType));
		// Four stipulations, each sent with the value "0", numbered 1 to 4.
		msg.addGroup(createStipulationGroup(1, "TIMEDP"));
		msg.addGroup(createStipulationGroup(2, "VOLUMETOT"));
		msg.addGroup(createStipulationGroup(3, "DELTA"));
		msg.addGroup(createStipulationGroup(4, "BAL"));
		return msg;
	}

	@Override
	public Message quoteRequest(Tradable tradable, int quantity) {
		// A single related-symbol group carries the tradable's symbol and the requested quantity.
		QuoteRequest msg = new QuoteRequest();
		msg.setField(new QuoteReqID(generateNextID()));
		Group relatedSym = new QuoteRequest.NoRelatedSym();
		relatedSym.setField(getSymbol(tradable));
		relatedSym.setField(new OrderQty(quantity));
		msg.addGroup(relatedSym);
		return msg;
	}

	@Override
	public boolean logMessageSequence() {
		return true;
	}

	// ==========================================================================//

	private Group createPartyGroup(final String partyId, final int partyRole) {
		// PartyIDSource D marks the ID as a proprietary code. Each party gets exactly one sub-ID
		// group with the fixed value DELTA.
		final Group group = new RegistrationInstructions.NoPartyIDs();
		group.setField(new PartyID(partyId));
		group.setField(new PartyIDSource('D'));
		group.setField(new PartyRole(partyRole));

		final Group partySubIDGroup = new RegistrationInstructions.NoPartyIDs.NoPartySubIDs();
		partySubIDGroup.setField(new PartySubID("DELTA"));
		partySubIDGroup.setField(new PartySubIDType(4));

		group.addGroup(partySubIDGroup);
		return group;
	}

	// repeating group under NoStipulations (tag 232)
	private Group createStipulationGroup(int index, String stipulationType) {
		Group group = new Group(232, index);
		group.setField(new StipulationType(stipulationType));
		group.setField(new StipulationValue("0"));
		return group;
	}

	private void addTypeGroup(MarketDataRequest msg, char type) {
		MarketDataRequest.NoMDEntryTypes group = new MarketDataRequest.NoMDEntryTypes();
		group.set(new MDEntryType(type));
		msg.addGroup(group);
	}

	public void addSymbolGroup(MarketDataRequest msg, String securityId, SecurityType securityType) {
		// A null securityId leaves out both SecurityID and its source, so the group names only the
		// default symbol and security type.
		MarketDataRequest.NoRelatedSym symbolGroup = new MarketDataRequest.NoRelatedSym();
		symbolGroup.set(defaultSymbol);
		if (securityId != null) {
			symbolGroup.set(new SecurityID(securityId));
			symbolGroup.set(defaultSecurityIdSource);
		}
		symbolGroup.set(securityType);
		msg.addGroup(symbolGroup);
	}

	@Override
	protected String generateNextID() {
		// The counter is advanced before formatting, so each call yields a new value and none is
		// reused within the counter's lifetime.
		return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
	}

	private static class MeffID {
		/**
		 * Pairs the base-asset symbol with its security type, built in marketDataRequest and
		 * consumed by addSymbolGroup.
		 */
		public final String securityId;
		public final SecurityType securityType;

		private MeffID(String securityId, SecurityType securityType) {
			this.securityId = securityId;
			this.securityType = securityType;
		}
	}

	// ==========================================================================//

	private Symbol createSymbol(Order order) {
		return createSymbol(order.getTradable());
	}

	private Symbol createSymbol(Tradable tradable) {
		return new Symbol(symbolProvider.getSymbol(tradable));
	}

	@Override
	protected OrdType getOrdType(Order order) {
		// Starts as limit so unlisted order types fall through the empty default and are sent as
		// limit orders. MARKET and LMO are both sent as market orders.
		OrdType ans = QuickFixConstants.LIMIT_ORDER_TYPE;
		switch (order.getOrderType()) {
		case LMT:
			ans = QuickFixConstants.LIMIT_ORDER_TYPE;
			break;
		case MARKET:
		case LMO:
			ans = QuickFixConstants.MARKET_ORDER_TYPE;
			break;
		default:
		}
		return ans;
	}

	private static final NumberFormat zeroDigitsFormat = FormatUtils.createNumberFormat(0, 10, 0, 0);
	private static final NumberFormat oneDigitFormat = FormatUtils.createNumberFormat(0, 10, 0, 1);
	private static final NumberFormat twoDigitFormat = FormatUtils.createNumberFormat(0, 10, 0, 2);

	@Override
	protected StringField getPrice(Tradable tradable, float price) {
		double step = tradable.getStep(price);
		NumberFormat formatter;
		if (step >= 1)
			formatter = zeroDigitsFormat;
		else if (step >= 0.1)
			formatter = oneDigitFormat;
		else
			formatter = twoDigitFormat;

		// The formatters are shared static NumberFormat instances, which are not thread-safe, so
		// formatting is serialized per instance.
		synchronized (formatter) {
			return new StringField(Price.FIELD, formatter.format(price));
		}
	}

	private SecurityID getSecurityID(TradableType tradableType, BaseAsset baseAsset) {
		// The symbol map is keyed first by base asset and then by tradable type, so the pair must
		// be registered for the requested type.
		return new SecurityID(MEFFBaseAssetExtension.baseAssetToSymbolMap.get(baseAsset).get(tradableType));
	}

	@Override
	public void quoteApproved(TwoSidedQuote quote) {
		// Nothing to react to here
	}

	@Override
	public void quoteModified(TwoSidedQuote quote) {
		// Nothing to react to here
	}

	@Override
	public void quoteCancelled(TwoSidedQuote quote) {
		// Removing the entry ensures a parked replacement is sent at most once. Cancels that did
		// not come from modifyTwoSidedQuote find nothing and send nothing.
		TwoSidedQuote newQuote = deletedQuoteIdToNewQuoteMap.remove(quote.getQuoteId());
		if (newQuote != null)
			fixOrderExecutor.newTwoSidedQuote(newQuote);
	}

	@Override
	public void quoteCancelledFailure(TwoSidedQuote quote) {
		// the cancel did not go through, so any parked replacement is dropped
		deletedQuoteIdToNewQuoteMap.remove(quote.getQuoteId());
	}

	@Override
	public void quoteDealHappened(Deal deal) {
		// Nothing to react to here
	}

	// ==========================================================================//
	// ======================= security types ===================================//
	// ==========================================================================//
	private static final SecurityType optionSecurityType = new SecurityType("O");
	/**
	 * These three constants are shared by getSecurityType and marketDataRequest, so mass cancels,
	 * registrations and subscriptions use the same codes for a type.
	 */
	private static final SecurityType futureSecurityType = new SecurityType("F");
	private static final SecurityType strategySecurityType = new SecurityType("R");

	private SecurityType getSecurityType(TradableType tradableType) {
		// Only option, future and multiLeg have a code. Any other type yields null.
		switch (tradableType) {
		case option:
			return optionSecurityType;
		case future:
			return futureSecurityType;
		case multiLeg:
			return strategySecurityType;
		default:
			return null;
		}
	}

}
