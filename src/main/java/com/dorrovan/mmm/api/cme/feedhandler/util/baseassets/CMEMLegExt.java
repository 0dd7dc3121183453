/*
 * Immutable multi-leg settings. The no-argument constructor gives spreadLegsOpposite true and
 * additionMultiplier 1, the default that CMEBaseAssetExt uses.
 */
package com.dorrovan.mmm.api.cme.feedhandler.util.baseassets;

public class CMEMLegExt {
    final public boolean spreadLegsOpposite;
    final public float additionMultiplier;

    public CMEMLegExt() {
        this(true, 1f);
    }

    public CMEMLegExt(boolean spreadLegsOpposite, float additionMultiplier) {
        this.spreadLegsOpposite = spreadLegsOpposite;
        this.additionMultiplier = additionMultiplier;
    }
}
