/*
 * Supplies the symbol for a tradable: the security description from its HSV extension when that is
 * set. Otherwise it logs an error and falls back to the tradable's id. getSymbolSource reports no
 * ID source.
 */
package com.dorrovan.mmm.api.mx.symbology;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;

import org.apache.log4j.Logger;

import quickfix.field.IDSource;

public class MXInstrumentSymbolProvider implements SymbolProvider {
    private static final Logger log = Logger.getLogger(MXInstrumentSymbolProvider.class);

    @Override
    public String getSymbol(Tradable tradable) {
        // instanceof is false when ext is null, so a tradable without an extension also falls back
        // to its id.
        if (tradable.ext instanceof MXHSVTradableExt) {
            String securityDesc = ((MXHSVTradableExt) tradable.ext).securityDesc;
            if (securityDesc != null) {
                return securityDesc;
            }
        }
        log.error("Could not get symbol for tradable: " + tradable.getId());
        return tradable.getId();
    }

    @Override
    public IDSource getSymbolSource() {
        return null;
    }
}
