/*
 * Decodes an order update: its type plus new and old order snapshots. Each snapshot sits as a
 * serialized string inside the outer map and is split by SerializationHelper.
 */
package com.dorrovan.mmm.api.ukraine.model;

import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.util.Map;

public class UAOrderUpdate
{
    public UAOrderUpdateType orderUpdateType;
    public UAOrderInfo oldOrderInfo;
    public UAOrderInfo newOrderInfo;



    public UAOrderUpdate(Map<String, String> fields)
    {
        this.orderUpdateType = UAOrderUpdateType.parse(fields.get("orderUpdateType"));

        final String newOrderParameters = fields.get("newOrder");
        final String oldOrderParameters = fields.get("oldOrder");

        // oldOrder is optional, and oldOrderInfo stays null when it is absent; newOrder is always
        // parsed, with no null check.
        if(oldOrderParameters != null)
            this.oldOrderInfo = new UAOrderInfo(SerializationHelper.createMapFromMessage(oldOrderParameters, "@11@"));

        this.newOrderInfo = new UAOrderInfo(SerializationHelper.createMapFromMessage(newOrderParameters, "@11@"));
    }
}
