/*
 * Turns solicited position reports into either deals for today or changes to start-of-day
 * positions, chosen by the request type in tag 50724. Reports for futures that carry tag 50730
 * also update the shared settlement price model of the base asset. positionReportAckReceived
 * tracks the two expected acks in instance fields and tells the OMS once that positions are
 * loaded. Protected getters read the tags and can be overridden.
 */
package com.dorrovan.mmm.api.fixonix.oms.parsers;

import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.entity.refactor.futures.FutureSimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.util.Date;

public class OnixPositionReportParser {

	protected final OnixOms oms;

	public OnixPositionReportParser(OnixOms oms) {
		this.oms = oms;
	}

	public void parse(Message message) {

		// ignore unsolicited
		final boolean responseToDealEvent = isResponseToDealEvent(message);
		// Unsolicited reports, flagged by tag 325 = "Y", are skipped. Only responses to an
		// explicit request are processed.
		if (responseToDealEvent) {
			return;
		}

		String account = getAccountNum(message);

		OMSAccount omsAccount = oms.getAccount(account);

		if (omsAccount == null) {
			return;
		}


		String symbol = getTradableSymbol(message);
		// Reports for symbols the OMS cannot resolve to a tradable are dropped.
		Tradable tradable = oms.retrieveTradable(symbol);

		if (tradable == null) {
			return;
		}

		double lastShares = getLastShares(message);

		char side = getSide(message);

		// update the settlement market model with the settlement prices
		if ( tradable.isFuture() && message.contains(50730) ) {
			final double settlementPrice = Double.parseDouble(message.get(50730));
			final BaseAsset baseAsset = ((Future)tradable).getBaseAsset();
			final SettlementProperties settlementProperties = SettlementProperties.getInstance();
			SettlementMarketModel settlementMarketModel = settlementProperties.getSettlementMarketModel(baseAsset);
			if (settlementMarketModel == null) {
				settlementMarketModel = new SettlementMarketModel(baseAsset);
				settlementProperties.setSettlementMarketModel(baseAsset, settlementMarketModel);
			}
			settlementMarketModel.setSettlementMarket( (float) settlementPrice );
		}


		// Request type 1 (trades) becomes a deal. Any other type becomes a start-of-day position
		// change.
		if (isTradeFromToday(message)) {

			// deal happened
			notifyDealHappened(message, account, omsAccount, tradable, lastShares, side);

		} else {

			// notify position changed
			notifyPositionChanged(message, omsAccount, tradable, lastShares, side);

		}

	}

	protected char getSide(Message message) {
		// '1' = buy, anything else = sell
		return message.get(54).charAt(0);
	}

	protected double getLastShares(Message message) {
		return Double.parseDouble(message.get(32));

	}

	protected String getAccountNum(Message message) {
		return message.get(1);

	}

	protected String getTradableSymbol(Message message) {
		return message.get(55);

	}

	protected boolean isResponseToDealEvent(Message message) {
		// ignore unsolicited
		final boolean unsolicitedIndicator = message.get(
				325).equals(
				"Y");
		return unsolicitedIndicator;
	}

	/*
	 * Positions are reported as loaded once both PositionReportAcks were
	 * received: one with PosReqType Positions (0) and one with PosReqType
	 * Trades (1).
	 */
	private boolean receivedPositionAck = false;
	private boolean receivedTradesAck = false;
	/**
	 * The flags are never reset, so after the first notification this instance ignores all further
	 * acks. The two acks may arrive in either order.
	 */
	private boolean notificationSent = false;

	public void positionReportAckReceived(Message message) {
		if (!notificationSent) {
			int posReqType = getPositionRequestType(message);

			if (posReqType == 0) {
				receivedPositionAck = true;
			} else if (posReqType == 1) {
				receivedTradesAck = true;
			}

			if (!notificationSent && receivedPositionAck && receivedTradesAck) {
				oms.positionLoaded();
				notificationSent = true;
			}
		}

	}

	protected int getPositionRequestType(Message message) {
		String reqType = message.get(50724);
		return Integer.parseInt(reqType);
	}

	private void notifyPositionChanged(Message message, OMSAccount omsAccount,
			Tradable tradable, double lastShares, char side) {
		// settled position report
		SimplePosition position = tradable.getPosition().getOnlinePosition();

		// # of shares at the beginning of the day
		int amount = (int) Math.round(lastShares * getSide(side));

		// Futures add the report as a deal carrying its average price. Other tradables add the
		// amount to the existing start amount, so each report adds to what earlier reports loaded.
		if (tradable.isFuture()) {
			// add future deals, so it would calculate today
			// position

			double avgPrice = getAvgPrice(message, tradable);
			int amountDoneToday = 0; // unknown
			FutureSimplePosition futurePositon = (FutureSimplePosition) position;
			futurePositon.addFutureDeal(amount, amountDoneToday,
					(float) avgPrice);
		} else {
			int amountDoneToday = 0;
			float totalActivitySum = 0;

			int totalStartAmount = position.getStartAmount() + amount;
			position.setStartAmount(totalStartAmount);
			int totalAmountDoneToday = position.getAmountDoneToday()
					+ amountDoneToday;
			position.setAmountDoneToday(totalAmountDoneToday);
			position.setAmounts(totalStartAmount, totalAmountDoneToday);
			position.setTotalActivitySum(position.getTotalActivitySum()
					+ totalActivitySum);
		}

		// notify positionChanged
		oms.positionChanged(position);
	}

	protected double getAvgPrice(Message message, Tradable tradable) {
		return Double.parseDouble(message.get(6));
	}

	private void notifyDealHappened(Message message, String account,
			OMSAccount omsAccount, Tradable tradable, double lastShares,
			char side) {
		double avgPrice = getAvgPrice(message, tradable);
		Date dealDate = getDealDate(message);
		// Quantity is unsigned here; direction travels in the BuySell value instead, and the deal
		// is created already approved.
		Deal deal = new Deal(getDealID(message), tradable.getId(),
				(int) Math.round(lastShares), (float) avgPrice,
				getSideBuySell(side), OrderStatus.Approved, account, dealDate,
				null);
		deal.setTradable(tradable);

		oms.dealHappened(deal, omsAccount);
	}

	protected String getDealID(Message message) {
		return "";
	}

	/**
	 * Tag 20023 must match the pattern yyyyMMdd-HH:mm:ss.SSS.
	 */
	protected Date getDealDate(Message message) {

		return DateUtils.stringToDate("yyyyMMdd-HH:mm:ss.SSS",
				message.get(20023));
	}

	protected boolean isTradeFromToday(Message message) {
		// if PositionRequestType is Trades, its all trades from today
		int posReqType = getPositionRequestType(message);
		return posReqType == 1;
	}

	private int getSide(char side) {
		// Only '1' counts as buy; every other side character is treated as sell.
		return side == '1' ? 1 : -1;
	}

	/* Casting from Fix_Side to internal buySell */
	private BuySell getSideBuySell(char side) {
		return side == '1' ? BuySell.buy : BuySell.sell;
	}

}
