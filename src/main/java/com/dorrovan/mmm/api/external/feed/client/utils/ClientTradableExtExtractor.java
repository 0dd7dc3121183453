/*
 * Builds a fresh ClientTradableExt for futures, options and spread contracts, copying
 * exchange-specific values from whatever extension the contract already carries. The three extract
 * methods work the same way and differ only in the contract type they accept. A single shared
 * instance is exposed through extractor, and the private constructor keeps it the only one.
 */
package com.dorrovan.mmm.api.external.feed.client.utils;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtension;

public class ClientTradableExtExtractor implements TradableExtExtractor {

  public static final ClientTradableExtExtractor extractor = new ClientTradableExtExtractor();

  private ClientTradableExtExtractor() {}

  @Override
  public TradableExt extractFutExt(Contract contract) {
    ClientTradableExt clientTradableExt = new ClientTradableExt();
    copySpecificExchangeExtensionFields(contract.extension , clientTradableExt);
    return clientTradableExt;
  }

  @Override
  public TradableExt extractOptExt(Contract contract) {
    ClientTradableExt clientTradableExt = new ClientTradableExt();
    copySpecificExchangeExtensionFields(contract.extension , clientTradableExt);
    return clientTradableExt;
  }

  @Override
  public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract) {
    ClientTradableExt clientTradableExt = new ClientTradableExt();
    copySpecificExchangeExtensionFields(contract.extension , clientTradableExt);
    return clientTradableExt;
  }

  /**
   * Branches on the source's runtime type; a null or unrecognised extension leaves the defaults,
   * such as orderPriceDenominator 1 and a null series. The order of the checks matters: any
   * CMETradableExt, ClientTradableExt included, takes only the first branch, so its ICE and Omnet
   * values are not copied.
   */
  private void copySpecificExchangeExtensionFields(TradableExt extension , ClientTradableExt clientTradableExt) {
    if (extension != null) {
    	if (extension instanceof CMETradableExt) {
    		CMETradableExt cmeExtension = (CMETradableExt) extension;
            clientTradableExt.securityDesc = cmeExtension.securityDesc;
            clientTradableExt.CFICode = cmeExtension.CFICode;
            clientTradableExt.maturityDate = cmeExtension.maturityDate;
            clientTradableExt.displayFactor = cmeExtension.displayFactor;
    	}
    	else if (extension instanceof ICETradableExt) {
    		ICETradableExt iceExtension = (ICETradableExt) extension;
            // ICE values are read through its getters, while CME values above are copied directly
            // from fields.
            clientTradableExt.orderPriceDenominator = iceExtension.getOrderPriceDenominator();
            clientTradableExt.marketId = iceExtension.getMarketId();
    	}
    	else if (extension instanceof OmnetTradableExtension) {
    		OmnetTradableExtension omnetExtension = (OmnetTradableExtension) extension;
            clientTradableExt.series = omnetExtension.getSeries();
    	}
    }
  }
}
