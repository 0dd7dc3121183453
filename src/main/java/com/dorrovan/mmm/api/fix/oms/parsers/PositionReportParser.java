/*
 * Applies FIX 4.2 position reports to the OMS for a known account and tradable. Reports whose
 * boolean field 325 is set are skipped. For futures, an attached settlement price updates the
 * SettlementMarketModel of the base asset, creating it on first use. When getPositionRequestType
 * returns 1, the report becomes a Deal sent to dealHappened; otherwise it adjusts the online
 * position and calls positionChanged. Separately, positionReportAckReceived waits for
 * acknowledgements of types 0 and 1 and then signals positionLoaded once.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.entity.refactor.futures.FutureSimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.util.Date;

import quickfix.BooleanField;
import quickfix.CharField;
import quickfix.DoubleField;
import quickfix.FieldNotFound;
import quickfix.IntField;
import quickfix.StringField;
import quickfix.UtcTimeStampField;
import quickfix.field.Account;
import quickfix.field.AvgPx;
import quickfix.field.LastShares;
import quickfix.field.Side;
import quickfix.field.Symbol;
import quickfix.fix42.Message;

public class PositionReportParser {

	protected final JpOms oms;
	
	public PositionReportParser(JpOms oms) {
		this.oms = oms;
	}

	public void parse(Message message) throws FieldNotFound {
		// Field 325 must be present, because its absence throws FieldNotFound.
		boolean responseToDealEvent = isResponseToDealEvent(message);
		if (responseToDealEvent) {
			return ;
		}

		// Check account
		String account = getAccountNum(message);
		OMSAccount omsAccount = oms.getAccount(account);
		if (omsAccount == null) {
			return ;
		}

		// Check tradable
		String symbol = getTradableSymbol(message);
		Tradable tradable = oms.retrieveTradable(symbol);
		if (tradable == null) {
			return ;
		}

		// Unsigned quantity; the direction is applied later from side.
		double lastShares = getLastShares(message);
        char side = getSide(message);

        // Custom tag 50730 carries the settlement price
        if (tradable.isFuture() && message.isSetField(50730)) {
            double settlementPrice = message.getField(new DoubleField(50730)).getValue();
            BaseAsset baseAsset = ((Future)tradable).getBaseAsset();
            SettlementProperties instance = SettlementProperties.getInstance();
            SettlementMarketModel settlementMarketModel = instance.getSettlementMarketModel(baseAsset);
            // The model is created and stored on first sight of this base asset, so later reports
            // reuse it.
            if (settlementMarketModel == null) {
                settlementMarketModel = new SettlementMarketModel(baseAsset);
                instance.setSettlementMarketModel(baseAsset, settlementMarketModel);
            }
            settlementMarketModel.setSettlementMarket((float) settlementPrice);
        }

		// Request type 1 counts as a trade from today, and any other type as a carried position.
		if (isTradeFromToday(message)) {
			notifyDealHappened(message, account, omsAccount, tradable, lastShares, side);
		} else {
			notifyPositionChanged(message, omsAccount, tradable, lastShares, side);
		}
	}

    protected char getSide(Message message) throws FieldNotFound {
        return message.getField(new CharField(Side.FIELD)).getValue();
    }

    protected double getLastShares(Message message) throws FieldNotFound {
        return message.getField(new DoubleField(LastShares.FIELD)).getValue();
    }

    protected String getAccountNum(Message message) throws FieldNotFound {
        return message.getField(new StringField(Account.FIELD)).getValue();
    }

    protected String getTradableSymbol(Message message) throws FieldNotFound {
        return message.getField(new StringField(Symbol.FIELD)).getValue();
    }

    protected boolean isResponseToDealEvent(Message message) throws FieldNotFound {
        return message.getField(new BooleanField(325)).getValue();
    }

    /**
     * Per-instance flags. Acknowledgements may arrive in either order, and after notificationSent
     * is set further acknowledgements are ignored. positionLoaded therefore fires at most once per
     * parser.
     */
    private boolean receivedPositionAck = false;
	private boolean receivedTradesAck = false;
	private boolean notificationSent = false;
	public void positionReportAckReceived(Message message) throws FieldNotFound {
		if (!notificationSent) {
			int posReqType = getPositionRequestType(message);
			// Request types other than 0 and 1 change no flag.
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

	protected int getPositionRequestType(Message message) throws FieldNotFound {
		return message.getField(new IntField(50724)).getValue();
	}

	/**
	 * Works on the tradable's online position object, so the change is visible to anyone else
	 * holding that position.
	 */
	private void notifyPositionChanged(Message message, OMSAccount omsAccount, Tradable tradable, double lastShares, char side) throws FieldNotFound {
		SimplePosition position = tradable.getPosition().getOnlinePosition();
        // Signed and rounded: LastShares 25.4 on side '2' gives -25.
        int amount = (int) Math.round(lastShares * getSide(side));
		if (tradable.isFuture()) {
			double avgPrice = getAvgPrice(message, tradable);
            int amountDoneToday = 0;
			FutureSimplePosition futurePosition = (FutureSimplePosition) position;
			// Futures record the amount as a deal at AvgPx, with nothing done today.
			futurePosition.addFutureDeal(amount, amountDoneToday, (float) avgPrice);
		} else {
			int amountDoneToday = 0;
			float totalActivitySum = 0;

			// Other tradables add the amount to the start amount. Done-today and activity sum are
			// each increased by zero, so they keep their values before setAmounts receives both
			// totals.
			int totalStartAmount = position.getStartAmount() + amount;
			position.setStartAmount(totalStartAmount);
			int totalAmountDoneToday = position.getAmountDoneToday() + amountDoneToday;
			position.setAmountDoneToday(totalAmountDoneToday);
			position.setAmounts(totalStartAmount, totalAmountDoneToday);
			position.setTotalActivitySum(position.getTotalActivitySum() + totalActivitySum);
		}

		oms.positionChanged(position);
	}

	protected double getAvgPrice(Message message, Tradable tradable) throws FieldNotFound {
		return message.getField(new DoubleField(AvgPx.FIELD)).getValue();
	}

	private void notifyDealHappened(Message message, String account, OMSAccount omsAccount, Tradable tradable, double lastShares, char side) throws FieldNotFound {

		double avgPrice = getAvgPrice(message, tradable);

		Date dealDate = getDealDate(message);
		// The quantity is rounded but stays unsigned, and direction is carried by BuySell. The
		// deal is created as Approved.
		Deal deal = new Deal(getDealID(message), tradable.getId(), (int) Math.round(lastShares),
				(float) avgPrice, getSideBuySell(side),
				OrderStatus.Approved, account, dealDate, null);

		deal.setTradable(tradable);
		oms.dealHappened(deal, omsAccount);
	}

	protected String getDealID(Message message) throws FieldNotFound {
		// Hook for subclasses that can read a deal ID from the message.
		return "";
	}

	protected Date getDealDate(Message message) throws FieldNotFound {
		// The deal time is read as a UTC timestamp from field 20023.
		return message.getField(new UtcTimeStampField(20023)).getValue();
	}

	protected boolean isTradeFromToday(Message message) throws FieldNotFound {
		int posReqType = getPositionRequestType(message);
		return posReqType == 1;
	}

    private int getSide(char side) {
        // '1' means buy and gives +1. Every other side gives -1.
        return side == '1' ? 1 : -1;
    }

	private BuySell getSideBuySell(char side) {
		return side == '1' ? BuySell.buy : BuySell.sell;
	}
}
