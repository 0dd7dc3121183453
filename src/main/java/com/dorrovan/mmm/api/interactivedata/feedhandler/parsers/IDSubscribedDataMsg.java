package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.lse.IDLSEExMarkerCode;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.orderbased.IDOrderBasedL2BidAskDepthCondition;

/**
 * Holds one decoded update. Primitive fields use -1 as "not present in this update", and boxed
 * fields use null, so a real zero price or size can be told apart from an absent one.
 */
public class IDSubscribedDataMsg {
    public String symbol = null;
    // When a trade has occured, the last trading exchange
    public String srcID = null;
    // When a trade has occured, the price of that trade
    public float tradePrice = -1.0f;
    // When a trade has occured, the size of that trade
    public int tradeSize = -1;
    // When a trade has occured, the total volume of trades for the period
    public long totalVolume = -1L;
    // When a trade has occured, the side of the aggressor
    public BuySell aggressorSide = null;
    // Indicative price
    public float indicativePrice = -1.0f;
    // indicative volume
    public int indicativeVolume = -1;
    // For Level 1 depth. The aggregate quantity at the ask. Part of the corresponding pair with Ask.
    public Integer askAmL1 = null;
    // For Level 1 depth. The aggregate quantity at the bid. Part of the corresponding pair with BidSize.
    public Integer bidAmL1 = null;
    // For Level 1 depth. The ask price.
    public Float askL1 = null;
    // For Level 1 depth. The bid price.
    public Float bidL1 = null;
    // Number of ASKs
    public Integer askCount = null;
    // Number of BIDs
    public Integer bidCount = null;
    // Indicative status of the instrument
    public int instrumentStatusCode = -1;
    /**
     * Set to -1 when the update carries no order position.
     */
    public int orderPos = -1;


    //for Level 2-Order-based depth. The aggregate quantity at the ask. Part of the corresponding pair with Ask.
    public Integer askAmL2 = null;
    //for Level 2-Order-based depth. The aggregate quantity at the bid.
    public Integer bidAmL2 = null;
    // for Level 2-Order-based depth. The ask price.
    public Float askL2 = null;
    // for Level 2-Order-based depth. The bid price.
    public Float bidL2 = null;

    /**
     * The -1.0f defaults below mean "not sent", so a consumer must check for them before using the
     * value as a price.
     */
    public float tradeHigh = -1.0f;
    public float tradeLow = -1.0f;
    public float openPrice = -1.0f;
    public float settlementPrice = -1.0f;

    public int tradeTypeCode = -1;
    public int tradeTimeCode = -1;
    public IDLSEExMarkerCode exMarkerCode = null;
    public String exMarkerStartDate = null;
    public String exMarkerEndDate = null;

    public float tradeAutoVWAP = -1.0f;

    /**
     * Order-based depth fields: orderId and the flags below describe one order-book change. They
     * start as -1 or false when not sent.
     */
    public long orderId = -1;
    public boolean isReset = false;
    public IDOrderBasedL2BidAskDepthCondition bidDepthCond;
    public IDOrderBasedL2BidAskDepthCondition askDepthCond;
    public boolean isDelete = false;
    public boolean isRefresh = false;
    public boolean isTopOfBook = false;

    /**
     * Feed health counters, left at -1 unless the message reports them.
     */
    public long idleCount = -1;
    public long msgCount = -1;
    public long lostBlockCount = -1;
    public long outbufUsagePercent = -1;

    /**
     * The health counters, askCount and bidCount are not printed here.
     */
    @Override
    public String toString() {
        return "IDSubscribedDataMsg{" +
                "symbol=" + symbol +
                ", srcID='" + srcID + '\'' +
                ", tradePrice=" + tradePrice +
                ", tradeSize=" + tradeSize +
                ", totalVolume=" + totalVolume +
                ", aggressorSide=" + aggressorSide +
                ", indicativePrice=" + indicativePrice +
                ", indicativeVolume=" + indicativeVolume +
                ", askAmL1=" + askAmL1 +
                ", bidAmL1=" + bidAmL1 +
                ", askL1=" + askL1 +
                ", bidL1=" + bidL1 +
                ", instrumentStatusCode=" + instrumentStatusCode +
                ", orderPos=" + orderPos +
                ", askAmL2=" + askAmL2 +
                ", bidAmL2=" + bidAmL2 +
                ", askL2=" + askL2 +
                ", bidL2=" + bidL2 +
                ", tradeHigh=" + tradeHigh +
                ", tradeLow=" + tradeLow +
                ", openPrice=" + openPrice +
                ", settlementPrice=" + settlementPrice +
                ", tradeTypeCode=" + tradeTypeCode +
                ", tradeTimeCode=" + tradeTimeCode +
                ", exMarkerCode=" + exMarkerCode +
                ", exMarkerStartDate='" + exMarkerStartDate + '\'' +
                ", exMarkerEndDate='" + exMarkerEndDate + '\'' +
                ", orderId=" + orderId +
                ", isReset=" + isReset +
                ", bidDepthCond=" + bidDepthCond +
                ", askDepthCond=" + askDepthCond +
                ", isDelete=" + isDelete +
                ", isRefresh=" + isRefresh +
                ", isTopOfBook=" + isTopOfBook +
                ", tradeAutoVWAP=" + tradeAutoVWAP +
                '}';
    }
}
