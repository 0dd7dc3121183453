/*
 * Holds the Omnet-specific data for a base asset: optional futures and options details, a country
 * value, a display factor, and the latest trading phase and status. The has* checks answer only
 * from which details are present, so a null futures or options part means that product kind is
 * absent.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.util;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;

public class OmnetBaseAssetExt implements BaseAssetExt {

    public final OmnetFuturesExt futuresExt;
    public final OmnetOptionsExt optionsExt;
    public final long country;
    /**
     * Stays 1.0 when the three-argument constructor is used.
     */
    public float displayFactor = 1.0f;
    public TradingPhase tradingPhase;
    public TradingStatus tradingStatus;

    public OmnetBaseAssetExt(OmnetFuturesExt futuresExt, OmnetOptionsExt optionsExt, long country) {
        this.futuresExt = futuresExt;
        this.optionsExt = optionsExt;
        this.country = country;
    }

    public OmnetBaseAssetExt(OmnetFuturesExt futuresExt, OmnetOptionsExt optionsExt, long country, float displayFactor) {
        this.futuresExt = futuresExt;
        this.optionsExt = optionsExt;
        this.country = country;
        this.displayFactor = displayFactor;
    }

    @Override
    public boolean hasFutures() {
        return futuresExt != null;
    }

    @Override
    public boolean hasOptions() {
        return optionsExt != null;
    }

    @Override
    public boolean hasStocks() {
        return false;
    }

    @Override
    public boolean hasMultiLegs() {
        return futuresExt != null;
    }

}
