/*
 * Returns the sim-light provider when Settings.IS_SIM_LIGHT_MODE is set, and otherwise the Sivron
 * provider.
 */
package com.dorrovan.mmm.api.sivron;

import com.dalrolio.capital.model.constants.Settings;
import com.dorrovan.mmm.api.ConnectionProvider;
import com.dorrovan.mmm.api.simlight.light.SimLightConnectionProvider;

public class SivronConnectionProviderFactory {

    public static ConnectionProvider create() {
        return Settings.IS_SIM_LIGHT_MODE ? new SimLightConnectionProvider() : new SivronConnectionProvider();
    }
}
