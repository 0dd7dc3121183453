/*
 * Header stamped onto each management message with its type, a timestamp and the sender's AppId.
 */
package com.dorrovan.mmm.management.messages;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

public class ManagementMessageHeader {
    public enum MessageType {
        IM_ALIVE,
        BASE_ASSET_STATUS,
    }

    public long timestamp;
    public MessageType type;
    public AppId appId;

    public ManagementMessageHeader(MessageType type){
        this.type = type;
        // The timestamp is market time from MarketTimeManager, not the system clock.
        this.timestamp = MarketTimeManager.instance.getMarketTime();
        this.appId = new AppId();
    }

    public ManagementMessageHeader(MessageType type, long timestamp, AppId appId){
        this.type = type;
        this.timestamp = timestamp;
        this.appId = appId;
    }

    /**
     * The AppId is copied as well, so changes to a copy's identity do not reach the original.
     */
    public ManagementMessageHeader copy(){
        return new ManagementMessageHeader(type, timestamp, appId.copy());
    }
}
