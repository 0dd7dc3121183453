/*
 * Dispatches incoming FIX messages on the first character of MsgType. A logon notifies the
 * registered listeners. A heartbeat gets a reply through oms.feed. An execution report becomes a
 * new Order passed to the oms as approved, deleted or rejected. A cancel reject raises a fatal
 * message. Other types fall through the switch and are ignored, and a logon that arrives before
 * register notifies nobody.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.JPMOms;
import com.dorrovan.mmm.api.fixnetix.oms.jpm.feed.JPMMessage;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;

public class JPMPrivateFeedParser implements JPMMessageParser{
    private final JPMOms oms;

    /**
     * Null until register; handleLoginResponse skips notification while it is null.
     */
    private ConnectionListener[] listeners=null;

    public JPMPrivateFeedParser(final JPMOms oms) {
        this.oms=oms;
    }

    @Override
    public void register(final ConnectionListener[] listeners) {
        this.listeners=listeners;
    }

    @Override
    public void parse(final JPMMessage msg) {
        final String msgType=msg.msgType.get();
        // Only the first character is examined, so a multi-character MsgType is dispatched by its
        // leading character.
        final char typeChar=msgType.charAt(0);

        // FIX MsgType: 'A' logon, '0' heartbeat, '8' execution report, '9' order cancel reject
        switch(typeChar) {
            case 'A':
                handleLoginResponse(msg);
                break;
            case '0':
                handleHeartbeatRequest(msg);
                break;
            case '8':
                handleExecutionReport(msg);
                break;
            case '9':
                handleCancelRejection(msg);
                break;
        }

    }

    public void handleLoginResponse(JPMMessage msg) {
        if (listeners!=null) {
            for (ConnectionListener listener : listeners)
                listener.connected();
        }
    }

    public void handleHeartbeatRequest(JPMMessage msg) {
        try {
            oms.feed.sendHeartbeatResponse();
        } catch (IOException ex) {
            // The failure is only reported, not rethrown, so parse returns normally and later
            // messages are still handled.
            PlatformUIUtils.reportErrorMsg("Error sending heartbeat to JPM. Something's wrong");
        }
    }

    // indexed by the FIX OrdStatus byte
    private static final OrderStatus[] ordStatusMappings =new OrderStatus[256];
    static {
        for (int i=0;i<256;i++)
            ordStatusMappings[i]=null;
        // Following FIX OrdStatus, '0' New, '1' Partially filled, '2' Filled and '5' Replaced all
        // count as Approved. Every other status stays null, and handleExecutionReport drops those
        // reports.
        ordStatusMappings['4']= OrderStatus.Canceled;
        ordStatusMappings['8']= OrderStatus.Rejected;
        ordStatusMappings['0']= OrderStatus.Approved;
        ordStatusMappings['2']= OrderStatus.Approved;
        ordStatusMappings['1']= OrderStatus.Approved;
        ordStatusMappings['5']= OrderStatus.Approved;
    }

    public void handleExecutionReport(JPMMessage msg) {
        byte ordStatus=msg.ordStatus.get();
        OrderStatus orderStatus= ordStatusMappings[ordStatus];
        // The three early returns silently drop a report whose status, symbol or account the oms
        // does not know, so no Order is built for it.
        if (orderStatus==null) return;
        String symbol=msg.symbol.get();
        Tradable tradable=oms.retrieveTradable(symbol);
        if (tradable==null) return;
        String account=msg.account.get();
        OMSAccount omsAccount=oms.getAccount(account);
        if (omsAccount==null) return;


        // FIX Side '1' is buy
        BuySell action=msg.side.get()== '1' ? BuySell.buy : BuySell.sell;
        String clOrdID=msg.clOrdID.get();
        String orderID=msg.orderID.get();
        int originalAmount=msg.orderQty.get();
        float price=msg.price.get();
        int fillAmount=msg.cumQty.get();
        float avgFillPrice=msg.avgPx.get();


        //we need fillAmount so that we can handle partially filled orders
        int amount=originalAmount-fillAmount;
        // The timestamp is the current market time from MarketTimeManager, not a time read from
        // the message.
        long currTime= MarketTimeManager.instance.getMarketTime();

        final Order order = new Order(
                orderID,
                tradable,
                currTime,
                amount,
                price,
                orderStatus,
                action,
                omsAccount.getAccount(),
                ExecutionType.LMT,
                clOrdID,
                OrderType.LMT,
                originalAmount,
                fillAmount,
                avgFillPrice);

        // Attaches the account so later handlers can reach it from the order.
        order.orderExt=omsAccount;
        if (orderStatus==OrderStatus.Approved) {
            // OrigClOrdID marks a replace. The replaced order is removed from the oms and reported
            // deleted before the new order is reported approved. If the oms no longer holds it,
            // only the approval is sent.
            if (msg.origClOrdID.isSet()) {
                final Order origOrder=oms.removeOrder(msg.origClOrdID.get());
                if (origOrder!=null)
                    oms.orderDeleted(origOrder, omsAccount);
            }
            oms.orderApproved(order,omsAccount);
        } else if (orderStatus==OrderStatus.Canceled) {
            oms.orderDeleted(order,omsAccount);
        }else if (orderStatus==OrderStatus.Rejected) {
            oms.orderRejected(order,omsAccount);
        }
    }

    private void handleCancelRejection(JPMMessage message) {
        final String rejectReason=message.text.get();
        // Every cancel reject is dispatched as fatal, with the reason taken from the Text field.
        PlatformEnvironment.getInstance().dispatchFatalMessage("order cancel was rejected, reason = " + rejectReason);
    }
}
