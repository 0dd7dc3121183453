/*
 * Maps the one-character price indicator of a trade to a TickerMarker and two flags: whether the
 * trade adds to volume and whether it creates a ticker. A static map keyed by symbol is filled
 * from every constant when the class loads, and getIndicatorMarker reads it.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message.enums;

import com.dalrolio.capital.model.enums.TickerMarker;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.Map;

public enum MXHSVPriceIndicatorMarker {
    ActualTransactionTookPlace(' ', TickerMarker.Outright, true, true),
    AsOfTrade('A', TickerMarker.Unknown, false, false),
    /**
     * Both flags are the negation of the global ignore-off-screen setting. It is read once when
     * the enum is initialized, so a later change to the setting does not reach this constant or
     * StrategyReporting.
     */
    BlockTrade('B', TickerMarker.OffScreen, !GlobalProperties.getInstance().getIgnoreOffScreenTrades(), !GlobalProperties.getInstance().getIgnoreOffScreenTrades()),
    EFPReporting('E', TickerMarker.Unknown, false, false),
    ImpliedTrade('I', TickerMarker.Implied, true, true),
    LateTrade('L', TickerMarker.OffScreen, true, true),
    StrategyReporting('P', TickerMarker.Strategy, !GlobalProperties.getInstance().getIgnoreOffScreenTrades(), !GlobalProperties.getInstance().getIgnoreOffScreenTrades()),
    EFRReporting('R', TickerMarker.Unknown, false, false),
    ReferencePrice('S', TickerMarker.Indicative, false, true),
    VolumeAdjustment('V', TickerMarker.VolumeAdjustment, false, false);

    public final char symbol;
    public final TickerMarker marker;
    public final boolean addToVolume;
    public final boolean createTicker;
    private static Map<Character, MXHSVPriceIndicatorMarker> map = new HashMap<Character, MXHSVPriceIndicatorMarker>();
    static{
        for ( MXHSVPriceIndicatorMarker marker : values()){
            // The symbols are all distinct, so each constant gets its own entry.
            map.put(marker.symbol, marker);
        }
    }

    private MXHSVPriceIndicatorMarker(char symbol, TickerMarker marker, boolean addToVolume, boolean createTicker){
        this.symbol = symbol;
        this.marker = marker;
        this.addToVolume = addToVolume;
        this.createTicker = createTicker;
    }

    /**
     * Returns null for a symbol with no constant; a blank maps to ActualTransactionTookPlace.
     */
    public static MXHSVPriceIndicatorMarker getIndicatorMarker(char symbol){
        return map.get(symbol);
    }
}
