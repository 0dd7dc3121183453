/*
 * Loads the libFastMarketMCDll native library and looks up its BarakConnect function, setting
 * calling-convention value 1 on it.
 */
package com.dorrovan.mmm.api.sivron.spider;

import com.jniwrapper.Function;
import com.jniwrapper.Library;

public class  SpiderFunctions {
    public final Library fastMarketMC;
    public final Function connectFunc;

    public SpiderFunctions() {
        fastMarketMC = new Library("libFastMarketMCDll");
        connectFunc = initFunction(fastMarketMC, "BarakConnect");
    }

    /**
     * Every function obtained through this helper gets the same calling-convention value.
     */
    private static Function initFunction(final Library libOmnetAPIDll, final String name) {
        final Function function = libOmnetAPIDll.getFunction(name, null);
        function.setCallingConvention((byte) 1);
        return function;
    }
}
