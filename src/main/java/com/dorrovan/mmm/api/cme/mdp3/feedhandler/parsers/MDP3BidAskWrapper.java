/*
 * Applies one MDP3 book update to one side of an order book: a header-based linked list of
 * NativeQuote levels, where layer 1 is the first node after the header. updateQuotes finds the
 * target layer by walking from the header, then inserts, overwrites, removes or clears according
 * to the update type. It reports mismatches through PlatformUIUtils, and for New, Change and
 * Overlay it still writes the incoming level. The two shared instances are chosen once, when the
 * class loads, from the configured feed source, and each subclass routes dispatchRawChange to the
 * listener method for its own side.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEUpdateType;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3Properties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

@Deprecated
public abstract class MDP3BidAskWrapper {
  /**
   * When the feed source is Manager, both shared instances are the tolerant variants from
   * MDP3TolerantBidAskWrapper; otherwise they are the plain Bid and Ask classes below.
   */
  public static final MDP3BidAskWrapper bidWrapper = FeedSource.Manager.equals(MDP3Properties.instance.getFeedSource()) ?
      new MDP3TolerantBidAskWrapper.MDP3TolerantBidWrapper() : new MDP3BidWrapper();

  public static final MDP3BidAskWrapper askWrapper = FeedSource.Manager.equals(MDP3Properties.instance.getFeedSource()) ?
      new MDP3TolerantBidAskWrapper.MDP3TolerantAskWrapper() : new MDP3AskWrapper();

  /**
   * Side label, "Bid" or "Ask" in the subclasses here, used in every error message.
   */
  protected final String name;

  private Logger log = Logger.getLogger(MDP3BidAskWrapper.class);

  MDP3BidAskWrapper(String name) {
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  /**
   * layer is 1-based. Each walk stops either on the header, when the book is too short, or on the
   * node at the requested layer. tolerantParsing only affects the default case.
   */
  public void updateQuotes(Tradable tradable, CMEUpdateType action, int layer, float price, int amount, int numberOfOrders, CHeader<NativeQuote> quotes, int maxDepth, boolean tolerantParsing) {
    switch (action) {
      case New:
        // The walk stops on the node now at the layer, so addBefore pushes it and every level
        // below it down by one.
        CNode<NativeQuote> marker = quotes.next();
        int count = 1;
        while (marker.isNotHeader() && layer > count) {
          marker = marker.next();
          count++;
        }
        // Appending at exactly one past the last entry is covered by this test. With 3 entries and
        // layer 4, the walk ends on the header with count 4, so the test holds.
        if (layer == count) {
          marker.addBefore(new NativeQuote(amount, price, numberOfOrders));
          // An insert grows the book by exactly one, so removing the single last node (the
          // header's prev) restores the cap; with maxDepth 10 and 10 levels, the old tenth level
          // drops.
          if (quotes.size > maxDepth) quotes.prev().remove();
        } else {
          String msg = "MDP3 " + tradable.getName() + " assimilate " + name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount +
              ", book is not deep enough (" + (count - 1) + ")";
          PlatformUIUtils.reportErrorMsg(msg);

          // Here marker is the header. Example: with 2 levels and layer 5, the walk ends with
          // count 3, so empty levels are padded at 3 and 4 and the new level lands at 5. A layer
          // below 1 skips the padding and inserts ahead of the first level.
          addLayerAfterEmptyLayers(layer, amount, price, numberOfOrders, marker, count);
        }
        break;

      case Change:
        marker = quotes.next();
        count = 1;
        while (marker.isNotHeader() && layer > count) {
          marker = marker.next();
          count++;
        }

        // Requires a real node at exactly this layer; a price mismatch is reported, but the level
        // is still overwritten with the incoming values.
        if (marker.isNotHeader() && layer == count) {
          if (marker.value.price == price) {
            marker.value.amount = amount;
            marker.value.orders = numberOfOrders;
          } else {
            String msg = "MDP3 " + tradable.getName() + " assimilate " + name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount +
                ", price " + marker.value.price + " is different from expected " + price;
            PlatformUIUtils.reportErrorMsg(msg);

            marker.value.price = price;
            marker.value.amount = amount;
            marker.value.orders = numberOfOrders;
          }
        } else {
          String msg = "MDP3 " + tradable.getName() + " assimilate " + name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount +
              ", book is not deep enough (" + (count - 1) + ")";
          PlatformUIUtils.reportErrorMsg(msg);

          // As with New, a Change beyond the end pads with empty levels so that the level exists
          // afterwards.
          addLayerAfterEmptyLayers(layer, amount, price, numberOfOrders, marker, count);
        }
        break;

      case Overlay:
        marker = quotes.next();
        count = 1;
        while (marker.isNotHeader() && layer > count) {
          marker = marker.next();
          count++;
        }

        // Overlay replaces the level without comparing the old price.
        if (marker.isNotHeader() && layer == count) {
          marker.value.price = price;
          marker.value.amount = amount;
          marker.value.orders = numberOfOrders;
        } else {
          String msg = "MDP3 " + tradable.getName() + " assimilate " + name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount +
              ", book is not deep enough (" + (count - 1) + ")";
          PlatformUIUtils.reportErrorMsg(msg);

          addLayerAfterEmptyLayers(layer, amount, price, numberOfOrders, marker, count);
        }
        break;

      case Delete:
        marker = quotes.next();
        count = 1;
        while (marker.isNotHeader() && layer > count) {
          marker = marker.next();
          count++;
        }
        // Removal happens only when the stored price matches; on a mismatch or a short book the
        // level stays and only an error is reported.
        if (marker.isNotHeader() && layer == count) {
          if (marker.value.price == price) {
            marker.remove();
          } else {
            String msg = "MDP3 " + tradable.getName() + " assimilate " + name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount +
                ", price to delete " + marker.value.price + " is different from expected " + price;
            PlatformUIUtils.reportErrorMsg(msg);
          }
        } else {
          String msg = "MDP3 " + tradable.getName() + " assimilate " + name + " order: type " + action.name() + " layer " + layer + " price " + price + " amount " + amount +
              ", book is not deep enough (" + (count - 1) + ")";
          PlatformUIUtils.reportErrorMsg(msg);
        }
        break;

      case DeleteThrough:
        quotes.clear();
        break;

      // Removes levels 1 through layer from the top, taking next before each removal so the walk
      // survives it. Example: layer 2 on a 5-level book leaves the former levels 3 to 5 as levels
      // 1 to 3; a layer past the end empties the book.
      case DeleteFrom:
        marker = quotes.next();
        count = 1;
        while (marker.isNotHeader() && layer >= count) {
          CNode<NativeQuote> tempMarker = marker.next();
          marker.remove();
          marker = tempMarker;
          count++;
        }
        break;

      // Any other update type leaves the book unchanged; tolerant parsing turns the report into a
      // log warning.
      default:
        String msg = "MDP3 " + tradable.getName() + " assimilate " + name + " order: illegal type " + action.name();
        if (!tolerantParsing) {
          PlatformUIUtils.reportErrorMsg(msg);
        } else {
          log.warn(msg);
        }
        break;
    }
  }

  /**
   * Inserts layer - count placeholder levels (amount 0, price 0, orders -1) before marker and then
   * the real level, so the real level sits at position layer when marker is the header.
   */
  private void addLayerAfterEmptyLayers(int layer, int amount, float price, int numberOfOrders, CNode<NativeQuote> marker, int count) {
    int layersToAdd = layer - count;
    for (int i = 0; i < layersToAdd; i++)
      marker.addBefore(new NativeQuote(0, 0, -1));

    marker.addBefore(new NativeQuote(amount, price, numberOfOrders));
  }

  protected abstract BuySell getAction();

  /**
   * Passes the old and new level arrays to the listener method for this wrapper's side.
   */
  public abstract void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp,
      NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied);


  public static class MDP3BidWrapper extends MDP3BidAskWrapper {

    MDP3BidWrapper() {
      super("Bid");
    }

    @Override
    public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable,
        BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
      listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
    }

    @Override
    protected BuySell getAction() {
      return BuySell.buy;
    }
  }

  public static class MDP3AskWrapper extends MDP3BidAskWrapper {

    MDP3AskWrapper() {
      super("Ask");
    }

    @Override
    public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable,
        BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
      listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
    }

    @Override
    protected BuySell getAction() {
      return BuySell.sell;
    }
  }

}
