/*
 * Per-base-asset monitor settings for the UI: two pulse values, a close-trader flag and its
 * duration. Each setter stores the value and then notifies modelChangedListener, which
 * MonitorProperties sets so it can pass changes on to its own listeners; while the listener is
 * null, setters only store.
 */
package com.dorrovan.mmm.utils.monitor;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

public class BTSBaseAssetMonitorUIModel {
    private BaseAsset baseAsset;

    /**
     * Both pulses default to 3600, and closeTrader defaults to false with 30 seconds; these values
     * hold for models created without a saved record.
     */
    private Integer stockPulse = 60 * 60;
    private Integer derivPulse = 60 * 60;
    private Boolean closeTrader = false;        // flag to determine whether to close a trader after some period
    private Integer traderClosedSeconds = 30;   // close duration in seconds

    protected ValueChangeListener<BTSBaseAssetMonitorUIModel> modelChangedListener = null;

    public BTSBaseAssetMonitorUIModel(BaseAsset baseAsset) {
        this.baseAsset = baseAsset;
    }

    /**
     * Returns the asset's name, not the object; use getBaseAssetObj for the BaseAsset itself.
     */
    public String getBaseAsset() {
        return baseAsset.getName();
    }
    public BaseAsset getBaseAssetObj() {
        return baseAsset;
    }

    public Integer getStockPulse() {
        return stockPulse;
    }

    public void setStockPulse(Integer stockPulse) {
        this.stockPulse = stockPulse;
        if (modelChangedListener!= null)  {
            modelChangedListener.valueChanged(this);
        }
    }

    public Integer getDerivPulse() {
        return derivPulse;
    }

    public void setDerivPulse(Integer derivPulse) {
        this.derivPulse = derivPulse;
        if (modelChangedListener!= null)  {
            modelChangedListener.valueChanged(this);
        }
    }

    public Boolean getCloseTrader() {
        return closeTrader;
    }

    public void setCloseTrader(Boolean closeTrader) {
        this.closeTrader = closeTrader;
        if (modelChangedListener!= null)  {
            modelChangedListener.valueChanged(this);
        }
    }

    public Integer getTraderClosedSeconds() {
        return traderClosedSeconds;
    }

    public void setTraderClosedSeconds(Integer traderClosedSeconds) {
        this.traderClosedSeconds = traderClosedSeconds;
        if (modelChangedListener!= null)  {
            modelChangedListener.valueChanged(this);
        }
    }
}
