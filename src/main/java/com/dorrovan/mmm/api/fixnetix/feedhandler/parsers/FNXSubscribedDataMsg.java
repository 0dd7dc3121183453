/*
 * Mutable holder for one tradable's subscribed trade and level-1 values, with every numeric field
 * starting at -1 and tradable at null.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;

public class FNXSubscribedDataMsg {
    public Tradable tradable = null;
    public float tradePrice = -1;
    public int tradeSize = -1;
    public long totalVolume = -1;
    public int askAmL1 = -1;
    public int bidAmL1 = -1;
    public float askL1 = -1;
    public float bidL1 = -1;
}
