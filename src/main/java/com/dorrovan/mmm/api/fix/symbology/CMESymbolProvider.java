/*
 * Maps a tradable to the securityDesc held in its CMETradableExt extension, falling back to the
 * tradable id with an error log; no ID source is given.
 */
package com.dorrovan.mmm.api.fix.symbology;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;

import org.apache.log4j.Logger;

import quickfix.field.IDSource;

public class CMESymbolProvider implements SymbolProvider {

  private static final Logger log = Logger.getLogger(CMESymbolProvider.class);

  @Override
  public String getSymbol(Tradable tradable) {

    // instanceof is false when ext is null, so tradables with no extension or with another
    // extension type take the fallback below.
    if (tradable.ext instanceof CMETradableExt) {
      @SuppressWarnings("unchecked")
      String securityDesc = ((CMETradableExt) tradable.ext).securityDesc;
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
