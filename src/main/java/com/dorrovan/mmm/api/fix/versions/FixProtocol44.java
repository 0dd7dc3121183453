/*
 * Builds FIX 4.4 new-order messages and inherits FIX 4.2 replace and cancel. The fix44 constructor
 * takes no handling instruction, and this class never adds one. It overrides the resend request to
 * cover the widest range and sets CFI codes by tradable kind.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.orders.Order;

import quickfix.Message;
import quickfix.field.BeginSeqNo;
import quickfix.field.ClOrdID;
import quickfix.field.EndSeqNo;
import quickfix.field.TransactTime;
import quickfix.fix44.NewOrderSingle;
import quickfix.fix44.ResendRequest;

public class FixProtocol44 extends AbstractNewOrderOnlyFixProtocol {

    @Override
    public String[] getVersionStrings() {
        return new String[]{"FIX.4.4"};
    }

    @Override
    public Message newOrder(Order order) {
        NewOrderSingle newOrderSingle = new NewOrderSingle(
                new ClOrdID(order.getUserReference()),
                getSide(order),
                new TransactTime(),
                getOrdType(order));

        newOrderSingle.set(getQuantity(order.getAmount()));
        newOrderSingle.set(getSymbol(order));

        return populateOrder(order, newOrderSingle);
    }

    /**
     * The range runs from 1 to the largest int, 2147483647, as an explicit closed interval.
     */
    @Override
    public Message requestResend() {
        //Ask for all messages
        return new ResendRequest(new BeginSeqNo(1), new EndSeqNo(Integer.MAX_VALUE));
    }

    /**
     * Calls get CALL_CFI_CODE and every other option gets PUT_CFI_CODE; options must be
     * StockOption or the cast fails. Futures get FUTURE_CFI_CODE, and any other tradable gets no
     * CFI field.
     */
    @Override
    protected void setCFICode(Tradable tradable, Message message) {
        if (tradable.isOption()) {
            if (((StockOption) tradable).isCall()) {
                message.setField(QuickFixConstants.CALL_CFI_CODE);
            } else {
                message.setField(QuickFixConstants.PUT_CFI_CODE);
            }
        } else if (tradable.isFuture()) {
            message.setField(QuickFixConstants.FUTURE_CFI_CODE);
        }
    }

}
