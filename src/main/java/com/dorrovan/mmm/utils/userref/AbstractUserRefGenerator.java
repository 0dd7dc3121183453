/*
 * Base for user-reference generators: an optional init hook, a capacity, and key-to-string
 * generation.
 */
package com.dorrovan.mmm.utils.userref;

import com.dorrovan.mmm.api.gen.oms.OMSType;

public abstract class AbstractUserRefGenerator {
    public void init(OMSType omsType) {
    }

    public abstract long getMaxCombinations();

    public abstract String generate(long key);
}
