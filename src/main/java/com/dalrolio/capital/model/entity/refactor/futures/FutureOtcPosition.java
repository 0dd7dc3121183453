/*
 * Adapts an OTC deal in a future: the constructor books the whole amount either as today's trade
 * or as a start amount, depending on the deal date. Values are computed as profit or loss against
 * the deal price through FutureSimplePosition.getFutureValue.
 */
package com.dalrolio.capital.model.entity.refactor.futures;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.entity.refactor.OtcPosition;

import java.util.Date;

import org.joda.time.DateMidnight;

public class FutureOtcPosition extends OtcPosition {

    public FutureOtcPosition(Account account, String portfolio, String id, Tradable tradable, String tradableId, Float price, Integer amount, Date dealDate) {
        super(account, portfolio, id, tradable, tradableId, price, amount, dealDate);
        // Compares midnights in the default time zone, so a deal at any time of the current day
        // counts as today; such a deal books its amount as done today with start 0, and any other
        // date books it as the start amount.
        DateMidnight dateMidnight = new DateMidnight(dealDate);
        boolean isToday = dateMidnight.equals(new DateMidnight());
        if (isToday) {
            setStartAmount(0);
            setAmountDoneToday(amount);
        } else {
            setStartAmount(amount);
            setAmountDoneToday(0);
        }
    }

    @Override
    public float getPositionValue() {
        return getFutureTotalPositionValue(((Future)tradable).getFairValue());
    }

    /**
     * Uses the OTC deal price and the total amount; getPositionValue passes the future's fair
     * value as the market price.
     */
    public float getFutureTotalPositionValue(float marketPrice) {
        return FutureSimplePosition.getFutureValue(marketPrice, tradable, getPrice(), getTotalAmount());
    }

    public float getFutureAmountDoneTodayPositionValue(float marketPrice) {
        return FutureSimplePosition.getFutureValue(marketPrice, tradable, getPrice(), getAmountDoneToday());
    }

    /**
     * Replaces the inherited hook with an empty body, so this class makes no activity-sum update
     * of its own.
     */
    @Override
    protected void updateTotalActivitySum() {
        // do nothing
    }
}
