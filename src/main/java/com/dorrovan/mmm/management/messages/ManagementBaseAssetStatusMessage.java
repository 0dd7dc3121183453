/*
 * Carries one application's P&L, cash delta and greeks for a single base asset, under a
 * BASE_ASSET_STATUS header. The three-argument constructor leaves currency at NIS and the greeks
 * at zero. The wider constructors chain onto it and overwrite those defaults.
 */
package com.dorrovan.mmm.management.messages;

import com.dalrolio.capital.model.enums.Currency;

public class ManagementBaseAssetStatusMessage extends ManagementMessage {
    public Integer baseAssetId;
    public Float pnlInCash;
    public Float deltaInCash;
    public Currency currency = Currency.NIS;
    public Float delta = 0.f;
    public Float gamma = 0.f;
    public Float vega = 0.f;
    public Float theta = 0.f;

    public ManagementBaseAssetStatusMessage(Integer baseAssetId, Float pnlInCash, Float deltaInCash){
        super(ManagementMessageHeader.MessageType.BASE_ASSET_STATUS);
        this.baseAssetId = baseAssetId;
        this.pnlInCash = pnlInCash;
        this.deltaInCash = deltaInCash;
    }

    public ManagementBaseAssetStatusMessage(Integer baseAssetId, Float pnlInCash, Float deltaInCash, Currency currency, Float delta, Float gamma, Float vega, Float theta){
        this(baseAssetId, pnlInCash, deltaInCash);
        this.currency = currency;
        this.delta = delta;
        this.gamma = gamma;
        this.vega = vega;
        this.theta = theta;
    }

    /**
     * Replaces the fresh header built by the super constructor with the one supplied. copy relies
     * on this to keep the original timestamp and AppId.
     */
    public ManagementBaseAssetStatusMessage(ManagementMessageHeader header, Integer baseAssetId, Float pnlInCash, Float deltaInCash, Currency currency, Float delta, Float gamma, Float vega, Float theta){
        this(baseAssetId, pnlInCash, deltaInCash, currency, delta, gamma, vega, theta);
        this.header = header;
    }

    /**
     * The header is deep-copied through its own copy method; the Float and enum values are
     * immutable, so sharing them is enough.
     */
    public ManagementBaseAssetStatusMessage copy(){
        return new ManagementBaseAssetStatusMessage(header.copy(), baseAssetId, pnlInCash, deltaInCash, currency, delta, gamma, vega, theta);
    }
}
