/*
 * Builds the outgoing FIX 5.0 messages the client sends: new, cancel/replace and cancel requests,
 * a ready-to-trade flag, and position and open-order queries. The order messages share security,
 * product, side and transaction-time fields built from the order's tradable through helpers and
 * the inherited symbolProvider. Prices go out as formatted text. Position and order-status
 * requests draw their IDs from one shared counter. readyToTrade and getPosition return null when
 * GlobalProperties marks this process as a client for the OMS server, so callers must handle null.
 */
package com.dorrovan.mmm.api.external.oms.client;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.FormatUtils;
import com.dorrovan.mmm.api.fix.AbstractFixProtocol;
import com.dorrovan.mmm.api.fix.OrderUpdateDetails;
import com.dorrovan.mmm.api.fix.QuickFixConstants;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

import quickfix.CharField;
import quickfix.StringField;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.MsgType;
import quickfix.field.OrdStatusReqID;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.PosReqID;
import quickfix.field.PosReqType;
import quickfix.field.Product;
import quickfix.field.SecurityID;
import quickfix.field.TransactTime;
import quickfix.fix50.Message;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;
import quickfix.fix50.OrderStatusRequest;
import quickfix.fix50.RequestForPositions;

public class FixProtocolClient extends AbstractFixProtocol {

    /**
     * Shared by position and order-status requests, so their IDs interleave: a position request
     * followed by a status request yields PosReq1 and then OrdStatusReq2. It starts at 0 for each
     * instance.
     */
    private final AtomicInteger counter = new AtomicInteger();

    @Override
    public String[] getVersionStrings() {
        return new String[]{"Client"};
    }

    @Override
    public Message newOrder(Order order) {
        NewOrderSingle message = new NewOrderSingle();
        // ClOrdID carries the order's user reference, while replace and cancel also set OrderID to
        // identify the existing order.
        message.setField(new ClOrdID(order.getUserReference()));
        message.setField(new Account(order.getAccount().getAccountNumber()));

        message.setField(createSecurityID(order));
        message.setField(createProduct(order));
        message.setField(getSide(order));
        message.setField(new TransactTime());
        message.setField(new OrderQty(order.getAmount()));
        message.setField(getOrdType(order));
        message.setField(getPrice(order.getPrice()));
        message.setField(getTimeInForce(order));

        return message;
    }

    @Override
    public Message replace(Order order, OrderUpdateDetails details) {
        OrderCancelReplaceRequest message = new OrderCancelReplaceRequest();
        // The existing order is addressed by its ID. ClOrdID, amount and price come from details,
        // while side, type and instrument stay those of the order.
        message.setField(new OrderID(order.getId()));

        message.setField(new ClOrdID(details.getUserRef()));
        message.setField(new Account(order.getAccount().getAccountNumber()));

        message.setField(createSecurityID(order));
        message.setField(createProduct(order));
        message.setField(getSide(order));
        message.setField(new TransactTime());
        message.setField(new OrderQty(details.getAmount()));
        message.setField(getOrdType(order));
        message.setField(getPrice(details.getPrice()));

        return message;
    }

    @Override
    public Message cancel(Order order, OMSAccount account) {
        OrderCancelRequest message = new OrderCancelRequest();
        message.setField(new OrderID(order.getId()));

        // A cancel takes a fresh user reference from the account's orders executor as its ClOrdID
        // instead of reusing the order's reference.
        message.setField(new ClOrdID(account.getOrdersExecutor().getNextUserRef()));
        message.setField(new Account(order.getAccount().getAccountNumber()));

        message.setField(createSecurityID(order));
        message.setField(createProduct(order));
        message.setField(getSide(order));
        message.setField(new TransactTime());

        return message;
    }

    @Override
    public quickfix.Message readyToTrade(boolean ready) {
        // Sends a custom message type "RT" with tag 1233 set to 'Y' or 'N'.
        if (!GlobalProperties.getInstance().isClientForOMSServer()) {
            Message message = new Message();
            message.getHeader().setField(new MsgType("RT"));
            message.setField(new CharField(1233, ready ? 'Y' : 'N'));
            return message;
        }
        else {
            return null;
        }
    }

    private SecurityID createSecurityID(Order order) {
        return new SecurityID(symbolProvider.getSymbol(order.getTradable()));
    }

    private Product createProduct(Order order) {
        return new Product(Tradable.getBaseAssetByTradable(order.getTradable()).getPegasusId());
    }

    @Override
    protected OrdType getOrdType(Order order) {
        OrdType orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
        // LMT maps to limit, and MARKET and LMO map to market; any other order type keeps the
        // limit default set above.
        switch (order.getOrderType()) {
            case LMT:
                orderType = QuickFixConstants.LIMIT_ORDER_TYPE;
                break;
            case MARKET:
            case LMO:
                orderType = QuickFixConstants.MARKET_ORDER_TYPE;
                break;
        }
        return orderType;
    }

    @Override
    public Collection<quickfix.Message> getPosition(OMSAccount omsAccount) {
        if (!GlobalProperties.getInstance().isClientForOMSServer()) {
            ArrayList<quickfix.Message> messages = new ArrayList<quickfix.Message>();

            RequestForPositions message = new RequestForPositions();
            message.setField(new PosReqID("PosReq" + counter.incrementAndGet()));
            message.setField(new PosReqType(12));
            message.setField(new Account(omsAccount.getAccount().getAccountNumber()));
            // Each call builds exactly one request, stamped with the current transaction time.
            message.setField(new TransactTime());

            messages.add(message);
            return messages;
        }
        else {
            return null;
        }
    }

    @Override
    public Collection<quickfix.Message> getOpenOrders(OMSAccount omsAccount) {
        // Unlike getPosition, this request is built whatever the client-for-OMS-server setting is;
        // only the account number identifies which orders are asked for.
        ArrayList<quickfix.Message> messages = new ArrayList<quickfix.Message>();

        OrderStatusRequest message = new OrderStatusRequest();
        message.setField(new OrdStatusReqID("OrdStatusReq" + counter.incrementAndGet()));
        message.setField(new Account(omsAccount.getAccount().getAccountNumber()));

        messages.add(message);
        return messages;
    }

    /**
     * Formatter that getPrice uses to render prices as text.
     */
    private static final NumberFormat digitsFormat = FormatUtils.createNumberFormat(0, 10, 0, 5, false);

    @Override
    protected StringField getPrice(float price) {
        return new StringField(44, digitsFormat.format(price));
    }
}
