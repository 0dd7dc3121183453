/*
 * Computes a signal's strength from two parts. The active part is the unfilled amount weighted by
 * layer. The decaying part is seeded from the non-wiped amount, grows with every impulse, and
 * decays as exp(-dt * HALF_LIFE) from the last impulse, halving every 15 seconds of market time.
 * getStrength chooses which parts apply from the signal's type and whether it is still active.
 */
package com.dorrovan.mmm.model.signals;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

public class MarketSignalDecayingStrength implements MarketSignalStrength {
    private static final double HALF_LIFE = Math.log(2) / 15000; //in milli-seconds
    private MarketSignal marketSignal;
    /**
     * Until the first impulse, decay is measured from the construction time.
     */
    private Long lastImpulseTime = MarketTimeManager.instance.getMarketTime();
    private Double activeStrength = 0d;
    private Double decayingStrength = 0d;

    public MarketSignalDecayingStrength(MarketSignal marketSignal) {
        this.marketSignal = marketSignal;
        // Both parts are computed once, so the active part stays fixed at the amount left and
        // layer at construction. getLayer must be non-null, which is why DONE signals never get
        // this class.
        calcDecayingStrength();
        calcActiveStrength(marketSignal.getLayer());
    }

    @Override
    public double receiveImpulse(Double impulse, long impulseTime) {
        // Decays the stored value to impulseTime, adds the impulse and restarts the decay clock.
        // For example, stored 2 with an impulse of 1 arriving 15000 ms later gives 2 * 0.5 + 1 =
        // 2.
        decayingStrength = getDecayingStrength(impulseTime) + impulse;
        lastImpulseTime = impulseTime;
        return decayingStrength;
    }

    public Double recalc() {
        return 0d;
    }

    @Override
    public double getStrength() {
        if (marketSignal.isActive()) {
            switch (marketSignal.getSignalType()) {
                case NEW:
                    return getActiveStrength() + getDecayingStrength();

                case UPDATE:
                    MarketSignal originalSignal = marketSignal.getOriginalSignal();
                    // The original's strength is included, so an UPDATE chain sums along every
                    // signal it replaced.
                    return getActiveStrength() + getDecayingStrength() +
                        (originalSignal == null ? 0 : originalSignal.getStrength());
            }
        } else {
            switch (marketSignal.getSignalType()) {
                case DONE:
                    return getDecayingStrength();
                case DELETE:
                    // A deleted order takes back its active part, decayed since the last impulse.
                    return -getActiveStrength() * getDecayFactor();
            }
        }
        // DROP, INDICATIVE and every other mix of type and activity give zero.
        return 0;
    }

    public Double getActiveStrength() {
        return activeStrength;
    }

    private Double calcActiveStrength(int layer) {
        return activeStrength = marketSignal.getAction().getMult() * MarketSignal.getAmountMultiplier(marketSignal.getTradable()) * marketSignal.getAmountLeft() * getLayerStrength(layer);
    }

    private Double calcDecayingStrength() {
        // A layer of -1 gives layer strength 1 for every case, so the seed is getMult * multiplier
        // * (amount - wiped); for example, ESX with amount 10 and wiped 4 gives 0.75 * getMult.
        return decayingStrength = marketSignal.getAction().getMult() * MarketSignal.getAmountMultiplier(marketSignal.getTradable()) * (marketSignal.getAmount() - marketSignal.getWiped()) * getLayerStrength(-1);
    }

    private Double getDecayingStrength() {
        return getDecayingStrength(MarketTimeManager.instance.getMarketTime());
    }

    private Double getDecayingStrength(long time) {
        return decayingStrength * getDecayFactor(time);
    }

    private Double getDecayFactor() {
        return getDecayFactor(MarketTimeManager.instance.getMarketTime());
    }

    private Double getDecayFactor(long time) {

        long dt = time - lastImpulseTime;
        return Math.exp(-dt * HALF_LIFE);
    }


    /**
     * For ESX, layer 0 gives 1/2 and layer 1 gives 1/6. For TA25 and DAX, layer 2 gives 1/2. Other
     * assets get 1, and a null layer throws when unboxed for the listed assets.
     */
    private Double getLayerStrength(Integer layer) {
        switch ((TABaseAsset) Tradable.getBaseAssetByTradable(marketSignal.getTradable())) {
            case TA25:
                return layer <= 0 ? 1d : 1d / layer;

            case ESX:
                return layer < 0 ? 1d : 1d / (2d + 4d * layer);

            case DAX:
                return layer <= 0 ? 1d : 1d / (double) layer;
        }
        return 1d;
    }

}
