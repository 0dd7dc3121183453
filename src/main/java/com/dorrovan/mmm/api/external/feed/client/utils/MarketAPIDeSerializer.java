/*
 * Turns decoded FAST messages from the market data feed into MarketAPI snapshot or delta objects.
 * parse picks the path by template name. Both kinds go through parseInner, which reads the header
 * fields and builds one MarketAPITradableChange per MDEntries group. Snapshots also get their
 * report count and last processed sequence number. Messages with any other template are logged and
 * yield null.
 */
package com.dorrovan.mmm.api.external.feed.client.utils;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIDataEntryType;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIEntity;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketSnapshot;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPITradableChange;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIUpdateAction;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class MarketAPIDeSerializer {
  private static final Logger log = Logger.getLogger(MarketAPIDeSerializer.class);

  public MarketAPIDeSerializer() {

  }

  public MarketAPIEntity parse(Message msg) {
    String msgName = msg.getTemplate().getName();
    if ("MarketDataSnapshot".equals(msgName)) {
      return parseSnapshot(msg);
    } else if ("MarketDataDelta".equals(msgName)) {
      return parseDelta(msg);
    } else {
      log.error("Unrecognized msg type received for parsing " + msgName);
      // ClientSnapshotParser calls parse only after it has checked for the MarketDataSnapshot
      // template.
      return null;
    }
  }

  private MarketAPIMarketSnapshot parseSnapshot(Message msg) {
    MarketAPIMarketSnapshot snapshot =
        (MarketAPIMarketSnapshot) parseInner(new MarketAPIMarketSnapshot(), msg);
    if (null != snapshot) {
      // isFull separates snapshots (true) from deltas (false).
      snapshot.isFull = true;
      snapshot.totalNumberOfMessages = msg.getInt("TotNumReports");
      snapshot.lastSeqNumProcessed = msg.getInt("LastMsgSeqNumProcessed");
    }

    return snapshot;
  }

  private MarketAPIMarketDelta parseDelta(Message msg) {
    MarketAPIMarketDelta delta = parseInner(new MarketAPIMarketSnapshot(), msg);
    if (null != delta) {
      delta.isFull = false;
    }
    return delta;
  }

  private MarketAPIMarketDelta parseInner(MarketAPIMarketDelta data, Message msg) {

    // Header fields are read before the entries so that each change can carry the tradable id.
    data.tradableId = msg.getString("SecurityID");
    data.exchange = Exchange.getExchange(msg.getString("SecurityExchange"));
    data.tradingPhase = mapPhase(msg.getInt("SecurityTradingStatus"));
    data.totalVolume = msg.getLong("TotalVolumeTraded");
    data.seqNum = msg.getInt("MsgSeqNum");


    MarketAPITradableChange update;
    SequenceValue entries = msg.getSequence("MDEntries");
    for (GroupValue o : entries.getValues()) {

      // mandatory
      int fieldInt = o.getInt("MDEntryType");
      
      MarketAPIDataEntryType field = MarketAPIDataEntryType.translate((char)fieldInt);

      // build update action, if exists
      MarketAPIUpdateAction change = null;
      // Absent optional fields stay null: a missing MDUpdateAction gives a null action, and a
      // missing level or size gives a null level or amount.
      if (o.isDefined("MDUpdateAction")) {
        int changeInt = o.getInt("MDUpdateAction");
        change = MarketAPIUpdateAction.translate((char)changeInt);
      }

      // mandatory
      float price = (float) o.getDouble("MDEntryPx");

      // build price level, if exists
      Integer level = null;
      if (o.isDefined("MDPriceLevel")) {
        level = o.getInt("MDPriceLevel");
      }

      // build amount, if exists
      Integer amount = null;
      if (o.isDefined("MDEntrySize")) {
        amount = o.getInt("MDEntrySize");
      }

      // Entries keep their message order in data.updates, and ClientSnapshotParser applies them in
      // that order.
      update =
          new MarketAPITradableChange(data.tradableId, field, change, Float.valueOf(price), level,
              amount);
      data.updates.add(update);
    }

    return data;
  }


  /**
   * Any status code not listed falls back to Closed, the same result as 18.
   */
  private static TradingPhase mapPhase(int tradingPhase) {
    switch (tradingPhase) {
      case 17:
        return TradingPhase.Normal;
      case 18:
        return TradingPhase.Closed;
      case 21:
        return TradingPhase.PreTrade;
      case 2:
        return TradingPhase.TradingBreak;
      default:
        return TradingPhase.Closed;
    }
  }
}
