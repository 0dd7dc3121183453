/*
 * Static helpers that turn server-side state changes into messages on the current server feed:
 * module activation, guard manager activity and gateway state, order snapshots and platform
 * messages. Each method looks up the feed from CSServerManager on every call and drops the message
 * when there is no feed, so callers never check the connection themselves.
 */
package com.dorrovan.mmm.utils.clientserver.server;

import com.dorrovan.mmm.api.clientserver.protocol.CSToken;
import com.dorrovan.mmm.api.clientserver.protocol.CSTopic;
import com.dorrovan.mmm.api.clientserver.protocol.feed.CSKeyVal;
import com.dorrovan.mmm.api.clientserver.protocol.feed.server.CSServerFeed;
import com.dorrovan.mmm.api.clientserver.protocol.feed.server.CSServerManager;
import com.dorrovan.mmm.modules.ui.components.PlatformMsgSeverity;
import com.dorrovan.mmm.orders.Order;

class ServerDispatcher {

    public static void publishModuleActivationStatus(boolean enabled) {
        CSServerFeed feed = CSServerManager.instance.getFeed();
        if (feed!=null) {
            // Booleans travel as the strings "true" or "false", which the request listeners in
            // ServerModuleWrapper read back with Boolean.parseBoolean.
            feed.publish(CSTopic.ModuleActivationStatus, new CSKeyVal(CSToken.ModuleStatus, String.valueOf(enabled)));
        }
    }

    public static void publishGuardManagerStatus(boolean enabled) {
        CSServerFeed feed = CSServerManager.instance.getFeed();
        if (feed!=null) {
            feed.publish(CSTopic.GuardManagerStatus, new CSKeyVal(CSToken.GuardManagerStatus, String.valueOf(enabled)));
        }
    }

    public static void publishGuardManagerGWStatus(boolean gwOpen) {
        CSServerFeed feed = CSServerManager.instance.getFeed();
        if (feed!=null) {
            // Shares the GuardManagerStatus topic with the activity status; receivers tell the two
            // apart by the GuardManagerGWStatus token.
            feed.publish(CSTopic.GuardManagerStatus, new CSKeyVal(CSToken.GuardManagerGWStatus, String.valueOf(gwOpen)));
        }
    }

    public static void publishOrderEvent(Order order) {
        CSServerFeed feed = CSServerManager.instance.getFeed();
        if (feed!=null) {
            // Each message carries every listed order field, not only those that changed. The
            // buy/sell side goes out as its single character code, and status, order type and
            // execution type go out as enum names.
            feed.publish(CSTopic.PrivateData, new CSKeyVal(CSToken.OrderID, order.getId()),
                    new CSKeyVal(CSToken.Symbol,order.getTradableId()),
                    new CSKeyVal(CSToken.OrderAction, ""+order.getBuySell().getChar()),
                    new CSKeyVal(CSToken.OrderAmount, String.valueOf(order.getAmount())),
                    new CSKeyVal(CSToken.OrderOriginalAmount, String.valueOf(order.getOriginalAmount())),
                    new CSKeyVal(CSToken.OrderFillAmount, String.valueOf(order.getFillAmount())),
                    new CSKeyVal(CSToken.OrderPrice, String.valueOf(order.getPrice())),
                    new CSKeyVal(CSToken.OrderAvgFillPrice, String.valueOf(order.getAverageFillPrice())),
                    new CSKeyVal(CSToken.OrderStatus, order.getOrderStatus().name()),
                    new CSKeyVal(CSToken.OrderAccount, order.getAccountString()),
                    new CSKeyVal(CSToken.OrderType, order.getOrderType().name()),
                    new CSKeyVal(CSToken.OrderExecutionType, order.getExecutionType().name()),
                    new CSKeyVal(CSToken.OrderUserReference, order.getUserReference())
            );
        }
    }

    public static void publishPlatformMessage(PlatformMsgSeverity severity, String msg) {
        CSServerFeed feed = CSServerManager.instance.getFeed();
        if (feed!=null) {
            // Severity is sent by enum name, followed by the message text as given.
            feed.publish(CSTopic.PlatformMessages, new CSKeyVal(CSToken.PlatformMsgSeverity, severity.name()),
                    new CSKeyVal(CSToken.PlatformMsg, msg));
        }
    }
}
