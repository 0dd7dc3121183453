/*
 * Checks a proposed volatility for a strike against limits set per base asset, returning true when
 * it passes and logging an error and throwing a GuardException when it does not. The settings are
 * indexed by base asset once, at construction, and each check looks them up through the base asset
 * of the strike's call option.
 */
package com.dorrovan.mmm.utils.guards.volatility;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.GuardException;
import com.dalrolio.capital.settings.VolatilityGuardSettings;
import com.dalrolio.capital.util.logger.LogType;
import com.dalrolio.capital.util.logger.PlatformLogger;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.StrikeImpl;
import com.dorrovan.mmm.utils.guards.simple.SimpleOrderGuard;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BasicVolatilityGuard {

    private final PlatformLogger platformLogger = PlatformLogger.getLogger(SimpleOrderGuard.class);
    /**
     * Keyed by base asset; when two settings share a base asset, the later one in the collection
     * replaces the earlier one.
     */
    private final Map<BaseAsset, VolatilityGuardSettings> settingsMap = new HashMap<>();

    public BasicVolatilityGuard(Collection<VolatilityGuardSettings> settings) {
        for (VolatilityGuardSettings setting : settings) {
            settingsMap.put(setting.getBaseAsset(), setting);
        }
    }

    /**
     * Checks run in order: the absolute minimum, then the absolute maximum, then the jump from
     * oldVol, whose limit depends on whether the strike counts as around the money.
     */
    public boolean checkVolatilityChange(float oldVol, float newVol, final StrikeImpl strike) {
        BaseAsset baseAsset = strike.getCall().getTradableIdentifier().getBaseAsset();
        final VolatilityGuardSettings volatilityGuardSettings = settingsMap.get(baseAsset);

        Float maxVol = volatilityGuardSettings.getMaxVol();
        Float minVol = volatilityGuardSettings.getMinVol();

        if (newVol < minVol) {
            String message = "volotility excided min values";
            platformLogger.addLogError(message , LogType.volatility);
            throw new GuardException("volatility below the min value : " + minVol + "new Vol : " + newVol, ExceptionSeverity.error, new Exception(message));
        }

        // Both bounds are strict comparisons, so a newVol exactly equal to minVol or maxVol
        // passes.
        if (newVol > maxVol) {
            String message = "volotility excided  max values";
            platformLogger.addLogError(message , LogType.volatility);
            throw new GuardException("volatility  excided max value : " + maxVol +" newValue :"+newVol, ExceptionSeverity.error, new Exception(message));
        }

        // For example, with maxJumpAroundTheMoney 0.05, oldVol 0.30 and newVol 0.36, the jump of
        // 0.06 throws; when oldVol is 0 neither jump check throws, so a first value is judged only
        // by the min and max bounds.
        int strikesAroundTheMoney = volatilityGuardSettings.getNumberOfStrikesAroundTheMoney();
        if (strike.isAroundMoney(strikesAroundTheMoney)) {
            Float maxJumpAroundTheMoney = volatilityGuardSettings.getMaxJumpAroundTheMoney();
            if (Math.abs(newVol - oldVol) > maxJumpAroundTheMoney && oldVol != 0) {
                String message = "max delta excided max jum around the money values";
                platformLogger.addLogError(message , LogType.volatility);
                throw new GuardException("volatility jump excided the maximum allowed around the money", ExceptionSeverity.error, new Exception(message));
            }

        } else {
            Float maxjump = volatilityGuardSettings.getMaxJump();
            if (Math.abs(newVol - oldVol) > maxjump && oldVol != 0) {
                String message = "max delta excided max jum values";
                platformLogger.addLogError(message , LogType.volatility);
                throw new GuardException("volatility jump excided the maximum allowed", ExceptionSeverity.error, new Exception(message));
            }
        }
        return true;
    }

}
