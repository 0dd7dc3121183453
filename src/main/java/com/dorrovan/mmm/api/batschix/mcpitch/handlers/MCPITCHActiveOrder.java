/*
 * Record for one resting order: its tradable, side and the price-level node it sits in, kept by
 * the handlers in a map keyed by order id.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.handlers;

import com.dalrolio.capital.model.entity.OrderBasedNativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.BuySell;

public class MCPITCHActiveOrder
{
    public final Tradable tradable;
    public final BuySell action;
    /**
     * Reduce and remove reach the order's level through this node, and unlink the node once the
     * level's amount reaches zero.
     */
    public CNode<OrderBasedNativeQuote<Long>> qNode;

    public MCPITCHActiveOrder(final Tradable tradable, final BuySell action, final CNode<OrderBasedNativeQuote<Long>> qNode)
    {
        this.tradable = tradable;
        this.action = action;
        this.qNode = qNode;
    }
}
