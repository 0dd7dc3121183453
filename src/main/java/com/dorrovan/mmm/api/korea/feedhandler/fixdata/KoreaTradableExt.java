/*
 * Korea extension for a tradable holding one snapshot flag, initially false.
 */
package com.dorrovan.mmm.api.korea.feedhandler.fixdata;

import com.dalrolio.capital.model.entity.TradableExt;

public class KoreaTradableExt
  implements TradableExt
{
  public boolean snapshotReceived = false;
}
