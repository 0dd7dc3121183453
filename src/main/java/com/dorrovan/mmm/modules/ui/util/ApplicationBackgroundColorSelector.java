/*
 * Picks one background style for the application window, checking in order quote activity, a
 * playing simulation, guard state, basket auction, client mode and positions-server listening,
 * then falling back to an enablement color and finally a default. Each BackgroundType pairs a
 * window color with a clock color. The default color and the application mode are read once, from
 * GlobalProperties, when the class loads.
 */
package com.dorrovan.mmm.modules.ui.util;

import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.modules.api.ApplicationMode;
import com.dorrovan.mmm.modules.basket.SimpleBasketTrader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.awt.Color;

import javax.annotation.Nullable;

public class ApplicationBackgroundColorSelector {

    /**
     * The order of the constants does not set precedence; getBackgroundColor does.
     */
    public static enum BackgroundType {
        SimLight(new Color(250, 136, 61)),
        GuardsOff(Color.MAGENTA),
        ListenToPS(Color.YELLOW),
        Enabled(Color.DARK_GRAY, Color.YELLOW),
        NotEnabled(Color.RED),
        Auction(new Color(41, 94, 255), Color.YELLOW),
        QuotesInactive(new Color(255, 41, 94)),
        Client(new Color(153, 255, 230)),
        /**
         * Uses the configured color read once from GlobalProperties.
         */
        Default(defaultBackground);

        public final Color color;
        public final Color clockColor;

        /**
         * Constants given one color get a black clock color.
         */
        private BackgroundType(Color color) {
            this(color, Color.BLACK);
        }

        private BackgroundType(Color color, Color clockColor) {
            this.color = color;
            this.clockColor = clockColor;
        }
    }

    private static final Color defaultBackground = GlobalProperties.getInstance().getBTSDefaultBackgroundColor();
    private static final ApplicationMode appMode = GlobalProperties.getInstance().getAppMode();

    /**
     * Precedence runs as follows: inactive quotes beat a playing simulation, and a simulation
     * beats guards that are partly or fully inactive. Auction, client mode and listening are
     * checked, in that order, only when all guards are fully active. Example: quotes active, no
     * simulation, guards fully active, no basket, server mode and not listening leaves bgType
     * null. The result is then Enabled or NotEnabled when colorOnEnabled is true, and Default
     * otherwise.
     */
    public static BackgroundType getBackgroundColor(boolean simLight, boolean colorOnEnabled, boolean isEnabled, boolean areQuotesActive,
                                                    @Nullable SimpleBasketTrader basketTrader) {
        BackgroundType bgType = null;
        // Read up front even when the chosen branch does not use it.
        boolean listenToPS = PositionsServerClientState.getInstance().isListeningToPositionsServer();
        if (!areQuotesActive) {                                           // Quotes inactive
            bgType = BackgroundType.QuotesInactive;
        } else if (simLight) {                                            // A simulation is playing
            bgType = BackgroundType.SimLight;
        } else {
            boolean guardsActive = GuardManager.getInstance().isActive();
            boolean halfGuardActive = GuardManager.getInstance().isPartiallyActive();
            if (!guardsActive || halfGuardActive) {                           // One or more guards are inactive
                bgType = BackgroundType.GuardsOff;
            } else {
                // A null basketTrader skips the auction check.
                if (basketTrader != null && basketTrader.isBasketInAuction(null)) {
                    bgType = BackgroundType.Auction;
                } else if (appMode.isClient()) {
                    bgType = BackgroundType.Client;
                } else if (listenToPS) {
                    bgType = BackgroundType.ListenToPS;
                }
            }
        }
        if (bgType == null && colorOnEnabled) { // No specific class applicable - color simple for enablement
            // Enabled needs both isEnabled and an open gateway, so a closed gateway gives
            // NotEnabled even when isEnabled is true.
            if (isEnabled && GuardManager.getInstance().isGwOpen()) { //GW always 'disabled' when closed
                bgType = BackgroundType.Enabled;
            } else {
                bgType = BackgroundType.NotEnabled;
            }
        }
        // Guarantees a non-null result.
        if (bgType == null) {
            bgType = BackgroundType.Default;
        }

        return bgType;
    }

}
