/*
 * Supplies the Korea extension attached to each collected tradable through a single shared
 * instance.
 */
package com.dorrovan.mmm.api.korea.feedhandler.fixdata;

import com.dalrolio.capital.model.entity.TradableExt;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.TradableExtExtractor;

public class KoreaTradableExtExtractor
  implements TradableExtExtractor
{
  public static final KoreaTradableExtExtractor extractor = new KoreaTradableExtExtractor();
  
  private KoreaTradableExtExtractor() {}
  
  /**
   * Each extract method ignores its contract and returns a new extension, so every future, option
   * and spread gets its own snapshot flag starting false.
   */
  public TradableExt extractFutExt(Contract contract)
  {
    return new KoreaTradableExt();
  }
  
  public TradableExt extractOptExt(Contract contract)
  {
    return new KoreaTradableExt();
  }
  
  public TradableExt extractSpreadExt(MultiLegFixDataManager.MultiLegContract contract)
  {
    return new KoreaTradableExt();
  }
}
