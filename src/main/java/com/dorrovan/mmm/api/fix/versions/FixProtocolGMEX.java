/*
 * Builds FIX 4.4 new, cancel and replace messages for GMEX, using NewOrderMultileg for multi-leg
 * tradables and NewOrderSingle otherwise. Prices are rounded half-up to the decimal count of the
 * tradable's step, and only MARKET orders get the market order type while every other type is sent
 * as limit.
 */
package com.dorrovan.mmm.api.fix.versions;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Order;

import java.math.BigDecimal;

import quickfix.Message;
import quickfix.StringField;
import quickfix.field.OrdType;
import quickfix.fix44.NewOrderMultileg;
import quickfix.fix44.NewOrderSingle;
import quickfix.fix44.OrderCancelReplaceRequest;
import quickfix.fix44.OrderCancelRequest;

public class FixProtocolGMEX extends AbstractFixProtocol {

	@Override
	public String[] getVersionStrings() {
		return new String[] { "GMEX" };
	}

    @Override
    public Message newOrder(Order order) {
        Message message;
        // Adds one NoLegs group per leg, holding the leg name, a side from the matching getActions
        // entry and a quantity from getQuantities; these arrays are indexed i-1 and need at least
        // getNumberOfLegs entries.
        if(order.getTradable().isMultiLeg()){
            message = new NewOrderMultileg();        
            message.setField(new quickfix.field.SecurityType("MLEG"));

            NewOrderMultileg.NoLegs legs;
            for(int i=1 ; i<=((MultiLeg)order.getTradable()).getNumberOfLegs() ; ++i){
                Future leg = ((MultiLeg)order.getTradable()).getLegs()[i-1];
                legs = new NewOrderMultileg.NoLegs();
                legs.setField(new quickfix.field.LegSymbol(leg.getName()));
                legs.setField(((MultiLeg)order.getTradable()).getActions()[i-1].isBuy()? QuickFixConstants.BUY_SIDE : QuickFixConstants.SELL_SIDE);
                legs.setField(new quickfix.field.LegRefID());
                legs.setField(new quickfix.field.OrderQty(((MultiLeg)order.getTradable()).getQuantities()[i-1]));
                legs.setField(new quickfix.field.LegPrice());
    
                message.addGroup(legs);
            }            
            
            // The multi-leg order itself is sent for quantity 1 and without a price; the per-leg
            // quantities carry the sizing.
            message.setField(new quickfix.field.OrderQty(1));
        }
        else{
            message = new NewOrderSingle();

            message.setField(getPrice(order.getTradable(), order.getPrice()));
            message.setField(new quickfix.field.OrderQty(order.getAmount()));
        }
        
        // Fields common to both message kinds are set after the branch.
        message.setField(new quickfix.field.Account(order.getAccountString()));
        message.setField(new quickfix.field.ClOrdID(order.getUserReference()));
        message.setField(new quickfix.field.Symbol(order.getTradable().getName()));
        message.setField(getOrdType(order));
        message.setField(getTimeInForce(order));
        message.setField(getSide(order));
        message.setField(new quickfix.field.TransactTime());

        return message;
    }
    
    @Override
    public Message cancel(Order order, OMSAccount account) {
        // Cancel takes a fresh ClOrdID from the account's executor and repeats the order's amount
        // as OrderQty.
        Message message = new OrderCancelRequest();
        message.setField(new quickfix.field.OrigClOrdID(order.getUserReference()));
        message.setField(new quickfix.field.OrderID(order.getId()));
        message.setField(new quickfix.field.ClOrdID(account.getOrdersExecutor().getNextUserRef()));
        message.setField(new quickfix.field.Symbol(order.getTradable().getName()));
        message.setField(getSide(order));
        message.setField(new quickfix.field.TransactTime());
        message.setField(new quickfix.field.OrderQty(order.getAmount()));

        return message;
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails orderUpdateDetails) {
        Message message = new OrderCancelReplaceRequest();
        message.setField(new quickfix.field.Account(order.getAccountString()));
        message.setField(new quickfix.field.OrigClOrdID(order.getUserReference()));
        message.setField(new quickfix.field.OrderID(order.getId()));
        message.setField(new quickfix.field.ClOrdID(orderUpdateDetails.getUserRef()));
        message.setField(new quickfix.field.Symbol(order.getTradable().getName()));
        message.setField(getSide(order));
        message.setField(new quickfix.field.TransactTime());
        // Quantity stays the order's current amount; only price and ClOrdID come from the update
        // details.
        message.setField(new quickfix.field.OrderQty(order.getAmount()));
        message.setField(getOrdType(order));

        message.setField(getPrice(order.getTradable(), orderUpdateDetails.getPrice()));
        message.setField(getTimeInForce(order));
        return message;
    }
    
    private StringField getPrice(Tradable t, float price ){
        // No display factor applies here; for example, if calcDigitsNum gives 2 for a step of
        // 0.25, a price of 99.126 is sent as "99.13".
        int digitsNum = Stuff.calcDigitsNum(t.getStep());
        return new StringField(44, BigDecimal.valueOf(price).setScale(digitsNum, BigDecimal.ROUND_HALF_UP).toPlainString());
    }
    
    @Override
    protected OrdType getOrdType(Order order) {
        // Only MARKET maps to market; every other order type becomes limit.
        switch (order.getOrderType()) {
            case MARKET : return QuickFixConstants.MARKET_ORDER_TYPE;
            default : return QuickFixConstants.LIMIT_ORDER_TYPE;
        }
    }
}
