package com.dorrovan.mmm.api.sivron.agent.sml.pushpublic;

/**
 * Only called after connection; the category is lParam truncated to int and is not range-checked,
 * so values outside 0..7 can arrive.
 */
public interface TradableChangedMsgHandler {
  /**
   * In SIVRON message NewMsg(0, {0 .. 7}) is received when the SecurityTraded table has been changed
   * on the server (security has been added to or removed from the table).
   * The following values are possible:
   * <br disable-output-escaping="true"/>
   * 0 – stock;
   * <br disable-output-escaping="true"/>
   * 1 – repo;
   * <br disable-output-escaping="true"/>
   * 2 – currency;
   * <br disable-output-escaping="true"/>
   * 3 – bond;
   * <br disable-output-escaping="true"/>
   * 4 – futures;
   * <br disable-output-escaping="true"/>
   * 5 – repo for supports;
   * <br disable-output-escaping="true"/>
   * 6 – credit;
   * <br disable-output-escaping="true"/>
   * 7 – swaps.
   * @param tradablesCategory see description
   */
  void handle(int tradablesCategory);

  public static class EmptyTradableChangedMsgHandler implements TradableChangedMsgHandler {
    @Override
    public void handle(int tradablesCategory) {
      // do nothing
    }
  }
}
