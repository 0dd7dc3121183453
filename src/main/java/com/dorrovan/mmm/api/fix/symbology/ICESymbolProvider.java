/*
 * Takes the symbol from the securityDesc of a tradable's ICETradableExt; with any other extension,
 * none, or a null description, it logs an error and returns the tradable id. No ID source is
 * reported.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;

import org.apache.log4j.Logger;

import quickfix.field.IDSource;

public class ICESymbolProvider implements SymbolProvider {

  private static final Logger log = Logger.getLogger(ICESymbolProvider.class);

  @Override
  public String getSymbol(Tradable tradable) {

    // A null ext also fails this instanceof test, so it reaches the logged fallback rather than
    // throwing.
    if (tradable.ext instanceof ICETradableExt) {
      @SuppressWarnings("unchecked")
      String securityDesc = ((ICETradableExt) tradable.ext).securityDesc;
      if (securityDesc != null)
        return securityDesc;
    }

    log.error("Could not get symbol for tradable: " + tradable.getId());

    return tradable.getId();
  }

  @Override
  public IDSource getSymbolSource() {
    return null;
  }
}
