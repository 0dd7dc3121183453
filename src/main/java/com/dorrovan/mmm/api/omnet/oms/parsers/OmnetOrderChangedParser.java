/*
 * Turns Omnet order-management broadcasts into calls on the platform OMS: order approvals,
 * cancellations and rejections, quote approvals, modifications and cancellations, and trade fills.
 * handleOrderChanged walks one BO5 polling batch and casts each item's raw data onto the struct
 * picked by its struct number. It folds the fields into local state and then makes one dispatch
 * decision for the whole batch. parseMyTrade applies trade items to the registered orders or
 * quotes and checks each instrument group's trade sequence for gaps. parseAnswerTotalOrder and
 * handleBlockOrderResponse handle single order snapshots and mass-quote replies. Identifier sets
 * on the OMS, plus filledOrdersAfterDelete here, let two related events for one order arrive in
 * either order.
 */
package com.dorrovan.mmm.api.omnet.oms.parsers;

import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.LazyMap;
import com.jniwrapper.Pointer;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.omnet.OmnetProperties;
import com.dorrovan.mmm.api.omnet.common.OmnetCommonUtils;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAlterTransaction;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerTotalOrderItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBO5PollingItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBlockOrderResponse;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBlockOrderResponseItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBlockPriceTransaction;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBlockPriceTransactionItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetClientTradeBaseAPI;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetDirectedTrade;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetHVPrice2Transaction;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetOrderChangeSeparate;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetOrderChangedCombined;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetOrderInfo;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetOrderLegTradeInfo;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetOrderReturnInfo;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetOrderTransaction;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingResult;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPriceTransaction;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetQuadWord;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.api.omnet.oms.OmnetOMS;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * All members are static, so every caller shares the same pointers, the sequence map and the
 * filled-after-delete list.
 */
public class OmnetOrderChangedParser {
  private static final Logger log = Logger.getLogger(OmnetOrderChangedParser.class);
  /**
   * User ids counted as ours; a struct whose originator or trading code is not in this list makes
   * the parser stop or skip that item.
   */
  private static final List<String> omnetCustomerList = OmnetProperties.getInstance().getOMSUserId();
  /**
   * Execution type assumed for a batch until a struct carrying a time-validity field overrides it.
   */
  private static final ExecutionType executionType = ExecutionType.LMT;

  /**
   * One Pointer per struct type, shared by every call; each castTo rebinds it to the current
   * item's data before getReferencedObject reads it, so a struct read from it is only good until
   * the next cast of the same type.
   */
  private static Pointer orderReturnInfoPointer = new Pointer(OmnetOrderReturnInfo.class);
  private static Pointer transactionPointer = new Pointer(OmnetOrderTransaction.class);
  private static Pointer changeSeparatePointer = new Pointer(OmnetOrderChangeSeparate.class);
  private static Pointer changeCombinedPointer = new Pointer(OmnetOrderChangedCombined.class);
  private static Pointer alterTransactionPointer = new Pointer(OmnetAlterTransaction.class);
  private static Pointer hvPrice2TransactionPointer = new Pointer(OmnetHVPrice2Transaction.class);
  private static Pointer blockPriceTransactionPointer = new Pointer(OmnetBlockPriceTransaction.class);
  private static Pointer priceTransactionPointer = new Pointer(OmnetPriceTransaction.class);
  private static Pointer clientTradeBasePointer = new Pointer(OmnetClientTradeBaseAPI.class);
  private static Pointer orderInfoPointer = new Pointer(OmnetOrderInfo.class);

  /**
   * Last trade sequence number seen per instrument group, for both our trades and others', so
   * parseMyTrade can spot a jump between consecutive trades of a group.
   */
  private static Map<Long, Long> instrumentGroupToTradeSeqMap = new ConcurrentHashMap<>();

  /**
   * Ids of IOC orders whose fill arrived after their deletion was already recorded;
   * handleOrderChanged adds to it and then skips the later delete, while parseMyTrade consults it
   * to decide between approving and deleting on each fill.
   */
  public static List<String> filledOrdersAfterDelete = new ArrayList<>();

  /**
   * Reads every item of one polling batch into shared locals first and only then acts, so the
   * outcome depends on the mix of structs in the batch; several branches return early and drop the
   * rest of the batch.
   */
  public static void handleOrderChanged(OmnetPollingResult result,
                                        MarketsManager marketsManager,
                                        OmnetOMS oms) {
    // Item count taken from the batch header; the loop reads exactly that many pool slots.
    int itemsNum = (int) result.BO5ItemsCount.getValue();
    int firstItemIndex = 0;
    OmnetSeries series = null;
    int amount = 0;
    float price = 0;
    String userRef = null;
    String account = null;
    BuySell buySell = null;
    OmnetOrderChangedAcknowledgement ack = null;
    String orderId = null;
    OrderType orderType = null;
    // Starts as LMT and is replaced only by structs that carry a time-validity field, so a later
    // item in the batch sees whatever an earlier item set.
    ExecutionType execType = executionType;
    boolean dealHappened = false;
    // Deal data handed to the quote handlers and summed into fill amounts and average prices
    // further down.
    List<OmnetDealData> deals = new ArrayList<OmnetDealData>();
    boolean orderDeletion = false;
    boolean overrideOrderId = false;
    // Registry copy of the order as it was before this change; when found it supplies original
    // amount, prior fills, price and user reference for the rebuilt order.
    Order orderBeforeChange = null;
    boolean orderUpdateResponse = false;
    String oldOrderId = null;
    boolean orderChanged = false;
    boolean isIOC = false;
    // -1 means no remaining IOC quantity was reported in this batch; parseMyTrade treats -1 as a
    // request for a delayed delete.
    int iocLeftAmount = -1;

    boolean twoSided = false;
    boolean twoSidedBlock = false;
    // Empty until a quote struct or a registry quote lookup fills it; the two-sided dispatch reads
    // only element zero.
    OmnetTwoSideData[] twoSideData = new OmnetTwoSideData[0];

    List<OmnetOrderLegTradeInfo> spreadLegsOrders = new ArrayList<OmnetOrderLegTradeInfo>();

    // Collects each struct, or just its number when the fields are not kept, so the error paths
    // below can log the whole batch.
    List<Object> structsForDebug = new ArrayList<Object>();
    for (int i = 0; i < itemsNum; i++) {
      // the polling pool holds 32 items
      int curIndex = (firstItemIndex + i) % 32;
      OmnetBO5PollingItem item = (OmnetBO5PollingItem) result.bo5ItemsPool.getElement(curIndex);
      int structName = (int) item.structNum.getValue();
      switch (structName) {
        // Order-changed notice: decides whether this is a deletion, a plain change or a deal, then
        // looks for the order across all accounts.
        case 34903: {
          item.orderData.castTo(changeSeparatePointer);
          OmnetOrderChangeSeparate orderChangeSeparate = (OmnetOrderChangeSeparate) changeSeparatePointer.getReferencedObject();
          // Returning here abandons the whole batch, including any items already read.
          if (!omnetCustomerList.contains(orderChangeSeparate.originatorTradingCode.userId.getValue())) {
            // Not our order
            return;
          }
          log.info("Struct " + structName + ": " + orderChangeSeparate);
          int changeReasonInt = (int) orderChangeSeparate.changeReason.getValue();
          OmnetOrderChangeReason changeReason = OmnetOrderChangeReason.getById(changeReasonInt);
          // An unknown reason id yields null, which counts as neither deletion nor deal, so the
          // batch is treated as a plain change.
          orderDeletion = changeReason != null && changeReason.isDelete;
          orderChanged = !orderDeletion;
          dealHappened = (changeReason != null && changeReason.equals(OmnetOrderChangeReason.deal));
          if (dealHappened) {
            // orderId is read from this struct before the lookup.
            orderId = String.valueOf(orderChangeSeparate.orderNumber.quadWord);
            // Locking iocOrderIdsDeleted keeps the check-and-remove atomic with the IOC branch
            // that adds ids to the same set later in this method.
            synchronized (oms.iocOrderIdsDeleted) {
              if (oms.iocOrderIdsDeleted.remove(orderId)) {
                // Remember fills of IOC orders whose deletion was already received
                filledOrdersAfterDelete.add(orderId);
                log.info("Added ioc order " + orderId + " to filled orders after delete list");
              }
            }
            // Deal notices end processing here; fill amounts come through parseMyTrade instead.
            return;
          }

          series = orderChangeSeparate.series;
          amount = (int) orderChangeSeparate.mpQuantity.getValue();
          buySell = orderChangeSeparate.bidOrAsk.getValue() == 1 ? BuySell.buy : BuySell.sell;
          orderId = String.valueOf(orderChangeSeparate.orderNumber.quadWord);
          // Deletion of an IOC order that was filled after its deletion was recorded is left to
          // parseMyTrade, which deletes once the left amount is used up.
          if (filledOrdersAfterDelete.contains(orderId)) {
            log.info("Not handling order deleted for order " + orderId + " - order partially filled");
            return;
          }

          { // Make sure order is in our system
            // Scans every account; a pending-cancel hit on a deletion stops the scan, otherwise a
            // later account that also holds the id overwrites account and orderBeforeChange.
            Iterator iter = oms.getAccounts().iterator();
            while (iter.hasNext()) {
              OMSAccount omsAccount = (OMSAccount) iter.next();
              if (orderDeletion) {
                Order order = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
                if (order != null) {
                  account = omsAccount.getAccount().getAccountNumber();
                  orderBeforeChange = order;
                  break;
                }
              }
              // Handle deletion of orders not pending cancel, and updates
              Order order = omsAccount.getOrderRegistry().getOrderByID(orderId);
              if (order != null) {
                account = omsAccount.getAccount().getAccountNumber();
                orderBeforeChange = order;
              }
              // For updates a pending-cancel order is accepted as well, so a change that races a
              // cancel still finds its order.
              if (order == null && !orderDeletion) {
                order = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
                if (order != null) {
                  account = omsAccount.getAccount().getAccountNumber();
                  orderBeforeChange = order;
                }
              }
              // When no order matches, the id may belong to a quote on this series; the quote's
              // stored sides are copied so a quote path can run later.
              if (order == null) {
                TwoSidedQuote activeQuote = omsAccount.getOrderRegistry().getActiveQuote(orderId,
                        OmnetCommonUtils.generateId(series));
                if (activeQuote != null) {
                  twoSided = true;
                  account = omsAccount.getAccount().getAccountNumber();
                  userRef = activeQuote.getUserReference();
                  twoSideData = new OmnetTwoSideData[1];
                  twoSideData[0] = new OmnetTwoSideData(series, activeQuote.getBuyAmount(),
                          activeQuote.getBuyPrice(),
                          orderChangeSeparate.orderNumber,
                          activeQuote.getSellAmount(), activeQuote.getSellPrice());
                } else {
                  TwoSidedQuote pendingCancelQuote = omsAccount.getOrderRegistry().getPendingCancelQuote(orderId,
                          OmnetCommonUtils.generateId(series));
                  if (pendingCancelQuote != null) {
                    twoSided = true;
                    account = omsAccount.getAccount().getAccountNumber();
                    userRef = pendingCancelQuote.getUserReference();
                    twoSideData = new OmnetTwoSideData[1];
                    twoSideData[0] = new OmnetTwoSideData(series, pendingCancelQuote.getBuyAmount(),
                            pendingCancelQuote.getBuyPrice(),
                            orderChangeSeparate.orderNumber,
                            pendingCancelQuote.getSellAmount(), pendingCancelQuote.getSellPrice());
                  }
                }
              }
            }
          }

          // No owning account means the order is unknown here; the deletedOrderIdAcked set pairs
          // this deletion with its acknowledgement, whichever comes first.
          if (account == null) {
            if (orderDeletion) {
              synchronized (oms.deletedOrderIdAcked) {
                boolean removed = oms.deletedOrderIdAcked.remove(orderId);
                // First arrival records the id and carries on; the second finds it, removes it and
                // stops, so the pair is acted on once.
                if (!removed) {
                  // ACK not yet received - add order id and wait for it
                  oms.deletedOrderIdAcked.add(orderId);
                } else {
                  // ACK already received
                  log.info("Already received delete for orderId " + orderId);
                  return;
                }
              }
            }
          }
          structsForDebug.add(orderChangeSeparate);

          break;
        }
        // Combined order-changed notice; it only records the remaining IOC quantity, and that only
        // if an earlier item in the batch already set execType to IOC.
        case 34902: {
          item.orderData.castTo(changeCombinedPointer);
          OmnetOrderChangedCombined orderChangedCombined = (OmnetOrderChangedCombined) changeCombinedPointer.getReferencedObject();
          log.info("Received named struct 34902, orderChangedCombined=" + orderChangedCombined);
          int changeReasonInt = (int) orderChangedCombined.changeReason.getValue();
          OmnetOrderChangeReason changeReason = OmnetOrderChangeReason.getById(changeReasonInt);
          dealHappened = (changeReason != null && changeReason.equals(OmnetOrderChangeReason.deal));
          if (execType == ExecutionType.IOC) {
            isIOC = true;
            // Kept as the quantity left in the market; it is copied onto the order's
            // omnetLeftAmount in the IOC branch below.
            iocLeftAmount = (int) orderChangedCombined.quantity.getValue();
          }
          if (dealHappened) {
            // Fills are not handled here
            return;
          }
          structsForDebug.add(Integer.valueOf(34902));
          break;
        }
        // A single quote struct sets twoSided, which routes the batch to handleTwoSidedQuote
        // unless a deletion was also seen.
        case 34001: {
          // two sided quote notification
          item.orderData.castTo(hvPrice2TransactionPointer);
          OmnetHVPrice2Transaction price2Transaction = (OmnetHVPrice2Transaction) hvPrice2TransactionPointer.getReferencedObject();

          twoSided = true;

          twoSideData = new OmnetTwoSideData[1];
          // The quote id stored here is the bid order id; handleTwoSidedQuote treats a zero id as
          // a new quote.
          twoSideData[0] = new OmnetTwoSideData(price2Transaction.series,
                  (int) price2Transaction.bidQuantity.getValue(),
                  (int) price2Transaction.bidPremium.getValue(),
                  price2Transaction.bidOrderId,
                  (int) price2Transaction.askQuantity.getValue(),
                  (int) price2Transaction.askPremium.getValue());

          series = price2Transaction.series;
          userRef = price2Transaction.customerInfo.getValue();
          account = price2Transaction.exClient.getValue();
          orderType = OmnetCommonUtils.getOrderType(price2Transaction.orderType);
          execType = OmnetCommonUtils.getExecutionType(price2Transaction.timeValidity);

          structsForDebug.add(price2Transaction);
          break;
        }
        // Price transaction: takes series, side, quantity, price, account and user reference from
        // the order variables.
        case 34003: {
          item.orderData.castTo(priceTransactionPointer);
          OmnetPriceTransaction priceTransaction = (OmnetPriceTransaction) priceTransactionPointer.getReferencedObject();

          series = priceTransaction.series;
          orderId = String.valueOf(priceTransaction.orderId.quadWord);
          price = priceTransaction.orderVar.premium.getValue();
          amount = (int) priceTransaction.orderVar.quantity.getValue();
          account = priceTransaction.orderVar.exClient.getValue();
          userRef = priceTransaction.orderVar.customerInfo.getValue();
          buySell = OmnetCommonUtils.getBuySell(priceTransaction.orderVar.bidOrAsk);

          // A non-zero order id marks the replacement of an existing order; oldOrderId is what the
          // update path later looks up and deletes.
          if (!orderId.equals("0")) {
            // New order replacing existing order
            orderUpdateResponse = true;
            oldOrderId = orderId;
          }

          structsForDebug.add(Integer.valueOf(34003));
          break;
        }
        // Order transaction: supplies the fields for a new order, including order type and
        // execution type.
        case 34005: {
          item.orderData.castTo(transactionPointer);
          OmnetOrderTransaction transaction = (OmnetOrderTransaction) transactionPointer.getReferencedObject();
          log.info("Struct " + structName + ": " + transaction);
          userRef = transaction.orderVar.customerInfo.getValue();
          series = transaction.series;
          amount = (int) transaction.orderVar.quantity.getValue();
          price = transaction.orderVar.premium.getValue();
          account = transaction.orderVar.exClient.getValue();
          buySell = OmnetCommonUtils.getBuySell(transaction.orderVar.bidOrAsk);
          orderType = OmnetCommonUtils.getOrderType(transaction.orderVar.orderType);
          execType = OmnetCommonUtils.getExecutionType(transaction.orderVar.timeValidity);

          structsForDebug.add(transaction);
          break;
        }
        // Return info carries the exchange acknowledgement code; whether the ack reports the order
        // in the market decides approve versus reject at dispatch.
        case 34904: {
          item.orderData.castTo(orderReturnInfoPointer);
          OmnetOrderReturnInfo returnInfo = (OmnetOrderReturnInfo) orderReturnInfoPointer.getReferencedObject();
          if (!omnetCustomerList.contains(returnInfo.originatorTradingCode.userId.getValue())) {
            // Not our order
            return;
          }
          log.info("Struct " + structName + ": " + returnInfo);
          int rc = (int) returnInfo.transAck.getValue();
          // An unrecognised code gives a null ack, which leads to rejection with an empty reason
          // unless another flag forces approval.
          ack = OmnetOrderChangedAcknowledgement.getById(rc);
          orderId = String.valueOf(returnInfo.orderNumber.quadWord);
          structsForDebug.add(returnInfo);
          break;
        }
        case 34906: {
          log.info("Struct " + structName);
          structsForDebug.add(Integer.valueOf(34906));
          break;
        }
        // Alter transaction: sets the update flag, so dispatch goes through the updated-order
        // pairing and removes the old order before approving.
        case 34010: {
          orderUpdateResponse = true;

          item.orderData.castTo(alterTransactionPointer);
          OmnetAlterTransaction alterTransaction = (OmnetAlterTransaction) alterTransactionPointer.getReferencedObject();
          log.info("Struct " + structName + ": " + alterTransaction);
          userRef = alterTransaction.orderVar.customerInfo.getValue();
          series = alterTransaction.series;
          orderId = String.valueOf(alterTransaction.orderNumber.quadWord);
          price = alterTransaction.orderVar.premium.getValue();
          amount = (int) alterTransaction.orderVar.quantity.getValue();
          account = alterTransaction.orderVar.exClient.getValue();
          buySell = OmnetCommonUtils.getBuySell(alterTransaction.orderVar.bidOrAsk);
          structsForDebug.add(alterTransaction);
          break;
        }
        // Only logged; a failed cast is caught and logged so the remaining items of the batch are
        // still read.
        case 34917: {
          try {
            item.orderData.castTo(orderInfoPointer);
            OmnetOrderInfo orderInfo = (OmnetOrderInfo) orderInfoPointer.getReferencedObject();
            log.info("Received named struct 34917, orderInfo=" + orderInfo);
          } catch (Exception e) {
            log.error("Error casting order info 34917 " + e);
          }
          structsForDebug.add(Integer.valueOf(34917));
          break;
        }
        // Block quote: one quote entry per item, all sharing the block's series and user
        // reference.
        case 34007: {
          item.orderData.castTo(blockPriceTransactionPointer);
          OmnetBlockPriceTransaction blockTransaction =
                  (OmnetBlockPriceTransaction) blockPriceTransactionPointer.getReferencedObject();

          twoSidedBlock = true;

          int size = (int) blockTransaction.itemsNum.getValue();
          twoSideData = new OmnetTwoSideData[size];

          series = blockTransaction.series;
          userRef = blockTransaction.customerInfo.getValue();

          for (int j = 0; j < size; j++) {
            OmnetBlockPriceTransactionItem transactionItem =
                    (OmnetBlockPriceTransactionItem) blockTransaction.items.getElement(j);
            // Account, order type and execution type are overwritten per item, so the last item's
            // values stand for the whole block.
            account = transactionItem.exClient.getValue();
            orderType = OmnetCommonUtils.getOrderType(transactionItem.orderType);
            execType = OmnetCommonUtils.getExecutionType(transactionItem.timeValidity);
            twoSideData[j] = new OmnetTwoSideData(transactionItem.series,
                    (int) transactionItem.bidQuantity.getValue(),
                    (int) transactionItem.bidPremium.getValue(),
                    transactionItem.bidOrderNumber,
                    (int) transactionItem.askQuantity.getValue(),
                    (int) transactionItem.askPremium.getValue());
          }
          structsForDebug.add(blockTransaction);
          break;
        }
        // Recognised but carries nothing used here.
        case 34901:
          structsForDebug.add(Integer.valueOf(34901));
          break;
        default: {
          log.info("%%%%%BO5 item unhandled struct " + structName);
          structsForDebug.add(Integer.valueOf(structName));
          break;
        }
      }
    }

    // A batch with no series-bearing struct cannot be tied to a tradable, so it is logged item by
    // item and dropped.
    if (series == null) {
      log.error("%%%%%Received BO5 for empty series");
        for (Object o : structsForDebug) {
        log.info(o);
      }
      return;
    }

    // The tradable is looked up by an id generated from the series, the same id scheme used for
    // registry quote lookups.
    Tradable tradable = marketsManager.getTradable(OmnetCommonUtils.generateId(series));
    if (tradable == null) {
      log.error("%%%%%Received BO5 for unknown tradable, " + series);
        for (Object o : structsForDebug) {
        log.info(o);
      }
      return;
    }

    // An unknown or null account falls back to the first account the OMS returns, so the event is
    // still applied somewhere.
    OMSAccount omsAccount = oms.getAccount(account);
    if (omsAccount == null) {
      log.error("%%%%%Received BO5 for unknown account " + account + ", will use default account");
        for (Object o : structsForDebug) {
        log.info(o);
      }
      omsAccount = oms.getAccounts().iterator().next();
    }

    // Deletion is checked first, so a deletion batch whose id matched only a quote takes this
    // branch, finds no orderBeforeChange and does nothing.
    if (orderDeletion) {
      if (orderBeforeChange != null) {
        // Rebuilds the order as Canceled with the registry's amounts, price and fills, keeping its
        // id and taking the side from the change notice.
        Order order = new Order(overrideOrderId ? orderId : orderBeforeChange.getId(),
                tradable,
                MarketTimeManager.instance.getMarketTime(),
                orderBeforeChange.getAmount(),
                orderBeforeChange.getPrice(),
                OrderStatus.Canceled,
                buySell,
                omsAccount.getAccount(),
                orderBeforeChange.getExecutionType(),
                orderBeforeChange.getUserReference(),
                orderBeforeChange.getOrderType(),
                orderBeforeChange.getOriginalAmount(),
                orderBeforeChange.getFillAmount(),
                orderBeforeChange.getAverageFillPrice());
        oms.orderDeleted(order, omsAccount);
      }
    } else if (twoSided) {
      // Only the first quote entry is passed on; single quotes never hold more than one.
      handleTwoSidedQuote(oms, userRef, orderId, twoSideData[0], tradable, omsAccount, dealHappened, deals);
    } else if (twoSidedBlock) {
      handleTwoSidedQuoteBlock(marketsManager, oms, orderId, userRef, twoSideData, omsAccount, dealHappened, deals);
    } else {
      // Update replies are paired through updatedOrderUserRefAcked on user reference plus order
      // id, the same first-records, second-returns scheme as the delete pairing.
      if (orderUpdateResponse) {
        String orderIdentifier = userRef + orderId;
        synchronized (oms.updatedOrderUserRefAcked) {
          boolean removed = oms.updatedOrderUserRefAcked.remove(orderIdentifier);
          if (removed) {
            log.info("Already received update for identifier " + orderIdentifier);
            return;
          } else {
            oms.updatedOrderUserRefAcked.add(orderIdentifier);
          }
        }
        // Deletes the order being replaced, looked up by oldOrderId when a price transaction set
        // it, else by the current id.
        Order oldOrder = omsAccount.getOrderRegistry().getOrderByID(oldOrderId != null ? oldOrderId : orderId);
        if (oldOrder != null) {
          oms.orderDeleted(oldOrder, omsAccount);
        }
      }

      // Volume-weighted average deal price, for example 10 at 5 and 30 at 7 give 40 total and (50
      // + 210) / 40 = 6.5; with no deals it stays 0.
      int totalDealAmount = 0;
      float totalDealPrice = 0;
      for (OmnetDealData deal : deals) {
        totalDealAmount += deal.dealQuantity;
        totalDealPrice += (deal.dealPrice * deal.dealQuantity);
      }
      float avgDealPrice = totalDealAmount > 0 ? totalDealPrice / totalDealAmount : 0;

      // Built from the struct's user reference, before userRef may be replaced from the registry
      // order below; the new-order pairing uses this same value.
      String orderIdentifier = userRef + orderId;
      synchronized (oms.orderUpdateWithFill) {
        // A fill recorded against this identifier during an update is added back to the amount,
        // for example 50 reported plus 10 stored gives 60.
        Integer remove = oms.orderUpdateWithFill.remove(orderIdentifier);
        if (remove != null) {
          log.info("Got fill for " + remove + " on update with identifier " + orderIdentifier);
          amount += remove;
        }
      }

      int originalAmount = amount;
      int currentAmount = originalAmount - totalDealAmount;
      int fillAmount = totalDealAmount;
      float avgPrice = avgDealPrice;
      // With a known prior order, the struct amount becomes the current amount and fills are
      // blended: 20 at 4 prior plus 40 at 6.5 give 60 and (80 + 260) / 60, about 5.67.
      if (orderBeforeChange != null) {
        originalAmount = orderBeforeChange.getOriginalAmount();
        currentAmount = amount;
        fillAmount = orderBeforeChange.getFillAmount() + totalDealAmount;
        int totalFillAmount = orderBeforeChange.getFillAmount() + totalDealAmount;
        avgPrice = totalFillAmount != 0
                ? (orderBeforeChange.getAverageFillPrice() * orderBeforeChange.getFillAmount() +
                totalDealAmount * avgDealPrice) / totalFillAmount
                : orderBeforeChange.getAverageFillPrice();

        // The registry's user reference and price replace the struct's values, so the rebuilt
        // order keeps what was sent.
        userRef = orderBeforeChange.getUserReference();
        price = orderBeforeChange.getPrice();
      }

      // New orders are paired through newOrdersUserRefAcked so the approval and its twin event act
      // once; IOC orders skip this because their handling below has its own pairing.
      if (!isIOC) {
        synchronized (oms.newOrdersUserRefAcked) {
          boolean removed = oms.newOrdersUserRefAcked.remove(orderIdentifier);
          if (removed) {
            log.info("Already received approval for order identifier " + orderIdentifier);
            return;
          } else {
            oms.newOrdersUserRefAcked.add(orderIdentifier);
          }
        }
      }

      // IOC orders are built as Canceled because whatever was not filled immediately no longer
      // rests in the market.
      Order order = new Order(orderId,
              tradable,
              MarketTimeManager.instance.getMarketTime(),
              currentAmount,
              price,
              isIOC ? OrderStatus.Canceled : OrderStatus.Approved,
              buySell,
              omsAccount.getAccount(),
              execType,
              userRef,
              orderType,
              originalAmount,
              fillAmount,
              avgPrice);

      // An in-market ack, an update reply or a plain change notice approves; otherwise an IOC
      // order is removed, and anything else is rejected with the ack name as the reason.
      if ((ack != null && ack.orderInMarket) || orderUpdateResponse || orderChanged) {
        oms.orderApproved(order, omsAccount);
      } else if (isIOC) {
        // Passes the remaining quantity on so parseMyTrade can tell when later fills have used it
        // up.
        order.omnetLeftAmount = iocLeftAmount;
        // Deleting right away is possible only when the order is already in the registry.
        if (omsAccount.getOrderRegistry().getOrderByID(orderId) != null) {
          oms.orderDeleted(order, omsAccount);
        } else {
          // Order not registered yet, so delete it when it arrives
          boolean removed;
          synchronized (oms.iocOrderIdsDeleted) {
            removed = oms.iocOrderIdsDeleted.remove(orderId);
            if (!removed) {
              oms.iocOrderIdsDeleted.add(orderId);
            }
          }
          // The set held the id, meaning the other event already came, so this event completes the
          // delete; otherwise the id waits for its twin.
          if (removed) { // Need to handle order removal if deletion event arrived first
            oms.orderDeleted(order, omsAccount);
          } else {
            log.info("Adding ioc order " + orderId + " to deletion since BO5 received first");
          }
        }
      } else {
        oms.orderRejected(order, omsAccount, ack != null ? ack.name() : "");
      }
    }

    // Each leg entry becomes an approved order on the leg's own tradable with nothing left, its
    // traded amount as both original and filled, and its price as the average.
    for (OmnetOrderLegTradeInfo legTradeInfo : spreadLegsOrders) {
      Tradable spreadLegTradable = marketsManager.getTradable(OmnetCommonUtils.generateId(legTradeInfo.series));

      // The leg price passes through an int cast, so a fractional part is dropped before it
      // becomes a float.
      float legPrice = (int) legTradeInfo.dealPrice.getValue();
      int legAmount = (int) legTradeInfo.dealQuantity.getValue();
      BuySell legBuySell = OmnetCommonUtils.getBuySell(legTradeInfo.bidOrAsk);

      Order order = new Order(orderId,
              spreadLegTradable,
              MarketTimeManager.instance.getMarketTime(),
              0,
              legPrice,
              OrderStatus.Approved,
              legBuySell,
              omsAccount.getAccount(),
              execType,
              userRef,
              orderType,
              legAmount,
              legAmount,
              legPrice);
      // Marking the order as a single leg of a spread, with its last shares, lets the OMS tell it
      // apart from the spread order itself.
      order.setSingleLegOfSpread(true);
      order.setSingleLegLastShares(legAmount);

      oms.orderApproved(order, omsAccount);
    }
  }

  /**
   * Classifies a quote by its original id and amounts: an id of zero is new, zero on both sides is
   * a delete, anything else is an update; the delete test is checked first, so a new quote with
   * both amounts zero is handled as a delete.
   */
  private static void handleTwoSidedQuote(OMS oms, String userRef, String quoteIdStr, OmnetTwoSideData twoSideData, Tradable tradable, OMSAccount omsAccount, boolean dealHappened, List<OmnetDealData> deals) {
    String origQuoteIdStr = String.valueOf(twoSideData.quoteId.quadWord.getValue());
    boolean isNew = origQuoteIdStr.equals("0");
    boolean isDelete = twoSideData.buyAmount == 0 && twoSideData.sellAmount == 0;
    boolean isUpdate = !isNew && !isDelete;
    log.info("quoteIdStr=" + quoteIdStr + ", origQuoteIdStr=" + origQuoteIdStr + ", isNew=" + isNew + ", isDelete=" + isDelete + ", isUpdate=" + isUpdate);

    if (isDelete) {
      // Deals on a deleted quote are reported under the original quote id before the quote is
      // cancelled.
      if (dealHappened) {
        for (OmnetDealData deal : deals) {
          Date timeDate = new Date(MarketTimeManager.instance.getMarketTime());
          Deal platformDeal = new Deal(origQuoteIdStr,
                  tradable.getStringID(),
                  deal.dealQuantity,
                  deal.dealPrice,
                  deal.dealBuySell,
                  null,
                  omsAccount.getAccount().getAccountNumber(),
                  timeDate,
                  null);
          platformDeal.setTradable(tradable);
          oms.quoteDealHappened(platformDeal, omsAccount);
        }
      }

      // The pending-cancel quote is preferred over the active one; if neither exists, nothing is
      // cancelled.
      TwoSidedQuote quoteFromRegistry = omsAccount.getOrderRegistry().getPendingCancelQuote(origQuoteIdStr, tradable.getId());
      if (quoteFromRegistry == null) {
        quoteFromRegistry = omsAccount.getOrderRegistry().getActiveQuote(origQuoteIdStr, tradable.getId());
      }
      if (quoteFromRegistry != null) {
        quoteFromRegistry.setStatus(OrderStatus.Canceled);
        oms.quoteCancelled(quoteFromRegistry, omsAccount);
      }
    } else if (isUpdate) {
      // An update is applied only when a pending quote under this user reference exists and names
      // a quote to replace; otherwise the notice is ignored.
      TwoSidedQuote pendingQuote = omsAccount.getOrderRegistry().getPendingQuote(userRef, tradable.getId());
      if (pendingQuote != null && pendingQuote.quoteToReplace != null) {
        TwoSidedQuote modifiedQuote = new TwoSidedQuote(quoteIdStr,
                userRef,
                tradable,
                omsAccount.getAccount(),
                twoSideData.buyPrice,
                twoSideData.buyAmount,
                twoSideData.sellPrice,
                twoSideData.sellAmount);
        // Fill amounts so far are carried over from the pending quote so the modified quote keeps
        // its history.
        modifiedQuote.setBuyFillAmount(pendingQuote.getBuyFillAmount());
        modifiedQuote.setSellFillAmount(pendingQuote.getSellFillAmount());
        oms.quoteModified(modifiedQuote, omsAccount);
      }
    } else { // isNew
      TwoSidedQuote quote = new TwoSidedQuote(quoteIdStr,
              userRef,
              tradable,
              omsAccount.getAccount(),
              twoSideData.buyPrice,
              twoSideData.buyAmount,
              twoSideData.sellPrice,
              twoSideData.sellAmount);
      // A new quote is created under the id from the notice and marked Approved before it is
      // handed to the OMS.
      quote.setStatus(OrderStatus.Approved);
      oms.quoteApproved(quote, omsAccount);
    }

    // For new and updated quotes, deals are reported after the approve or modify call and under
    // the notice's quote id.
    if (!isDelete && dealHappened) {
      for (OmnetDealData deal : deals) {
        Date timeDate = new Date(MarketTimeManager.instance.getMarketTime());
        Deal platformDeal = new Deal(quoteIdStr,
                tradable.getStringID(),
                deal.dealQuantity,
                deal.dealPrice,
                deal.dealBuySell,
                null,
                omsAccount.getAccount().getAccountNumber(),
                timeDate,
                null);
        platformDeal.setTradable(tradable);
        oms.quoteDealHappened(platformDeal, omsAccount);
      }
    }
  }

  /**
   * Splits a block quote into per-entry calls to handleTwoSidedQuote, matching deals to entries by
   * the deal's item id against the entry's array index.
   */
  private static void handleTwoSidedQuoteBlock(MarketsManager marketsManager, OMS oms, String quoteId, String userRef, OmnetTwoSideData[] twoSideDataArr, OMSAccount omsAccount, boolean dealHappened, List<OmnetDealData> deals) {
    Map<Integer, List<OmnetDealData>> dealsMap = new HashMap<Integer, List<OmnetDealData>>();
    // Both sides go into the same per-item list, so an entry receives its buy and sell deals
    // together.
    if (dealHappened) {
      for (OmnetDealData deal : deals) {
        if (deal.dealBuySell.isBuy()) {
          List<OmnetDealData> dealsList = dealsMap.get(deal.itemId);
          if (dealsList == null) {
            dealsList = new ArrayList<OmnetDealData>();
            dealsMap.put(deal.itemId, dealsList);
          }
          dealsList.add(deal);
        } else {
          List<OmnetDealData> dealsList = dealsMap.get(deal.itemId);
          if (dealsList == null) {
            dealsList = new ArrayList<OmnetDealData>();
            dealsMap.put(deal.itemId, dealsList);
          }
          dealsList.add(deal);
        }
      }
    }

    // The pending mass quote under the block's user reference supplies each entry's own user
    // reference through getUserRef.
    MassQuote massQuoteFromRegistry = omsAccount.getOrderRegistry().getPendingMassQuote(userRef);

    for (int i = 0; i < twoSideDataArr.length; i++) {
      OmnetTwoSideData twoSideData = twoSideDataArr[i];
      Tradable tradable = marketsManager.getTradable(OmnetCommonUtils.generateId(twoSideData.series));
      if (tradable == null) {
        log.error("Received two sided quote block for unknown tradable, " + twoSideData.series);
      } else {
        String twoSidedUserRef = getUserRef(massQuoteFromRegistry, tradable);
        // An entry with no deals passes null and false, so handleTwoSidedQuote skips its deal
        // loops for it.
        List<OmnetDealData> twoSidedDeals = dealsMap.get(i);
        handleTwoSidedQuote(oms, twoSidedUserRef, quoteId, twoSideData, tradable, omsAccount, twoSidedDeals != null, twoSidedDeals);
      }
    }
  }

  /**
   * Returns the user reference of the first quote in the mass quote whose tradable is the same
   * object as the given one, or null when no quote matches or there is no mass quote.
   */
  private static String getUserRef(MassQuote massQuoteFromRegistry, Tradable tradable) {
    if (massQuoteFromRegistry != null) {
      for (TwoSidedQuote twoSidedQuote : massQuoteFromRegistry.getQuotes()) {
        if (twoSidedQuote.getTradable() == tradable) {
          return twoSidedQuote.getUserReference();
        }
      }
    }
    return null;
  }

  /**
   * Three-level map from a string to a series to a side to an integer; the create overrides supply
   * the inner LazyMap and the innermost HashMap.
   */
  private static Map<String, Map<OmnetSeries, Map<BuySell, Integer>>> blocks =
          new LazyMap<String, Map<OmnetSeries, Map<BuySell, Integer>>>() {
            @Override
            protected Map<OmnetSeries, Map<BuySell, Integer>> create(String s) {
              return new LazyMap<OmnetSeries, Map<BuySell, Integer>>() {
                @Override
                protected Map<BuySell, Integer> create(OmnetSeries omnetSeries) {
                  return new HashMap<BuySell, Integer>();
                }
              };
            }
          };

  /**
   * Rebuilds one order or quote from a total-order answer item and approves or modifies it; orders
   * whose change reason is a deletion are not rebuilt.
   */
  public static void parseAnswerTotalOrder(OmnetAnswerTotalOrderItem item, MarketsManager marketsManager, OMS oms) {
    if (!omnetCustomerList.contains(item.order.tradingCode.userId.getValue())) {
      // Not our order
      return;
    }
    String orderIdStr = String.valueOf(item.orderNumber.quadWord.getValue());
    OmnetSeries series = item.order.series;
    // The premium passes through an int cast before becoming a float, so any fractional part is
    // lost.
    float price = (int) item.order.orderVar.premium.getValue();
    int amount = (int) item.order.orderVar.quantity.getValue();
    String account = item.order.orderVar.exClient.getValue();
    String userRef = item.order.orderVar.customerInfo.getValue();
    BuySell buySell = OmnetCommonUtils.getBuySell(item.order.orderVar.bidOrAsk);
    OrderType orderType = OmnetCommonUtils.getOrderType(item.order.orderVar.orderType);
    ExecutionType execType = OmnetCommonUtils.getExecutionType(item.order.orderVar.timeValidity);
    OmnetOrderChangeReason changeReason = OmnetOrderChangeReason.getById((int) item.order.changeReason.getValue());

    boolean twoSided = false;
    boolean twoSidedBlock = false;
    int index = -1;

    String seriesId = OmnetCommonUtils.generateId(series);

    long transactionNumber = item.order.transactionNumber.getValue();
    // These two transaction numbers mark the item as one side of a two-sided quote.
    if (transactionNumber == 37 || transactionNumber == 36) {
      twoSided = true;
    }

    if (!changeReason.isDelete) {
      Tradable tradable = marketsManager.getTradable(seriesId);
      if (tradable == null) {
        log.error("Received OmnetAnswerTotalOrderItem for unknown tradable, " + item);
        return;
      }

      OMSAccount omsAccount = oms.getAccount(account);
      if (omsAccount == null) {
        log.error("Received OmnetAnswerTotalOrderItem for unknown account " + item);
        return;
      }

      log.info(item);

      // The item carries only one side, so the quote is built with that side filled and the other
      // side at zero.
      if (twoSided) {
        TwoSidedQuote twoSidedQuote = new TwoSidedQuote(orderIdStr,
                userRef,
                tradable,
                omsAccount.getAccount(),
                buySell.isBuy() ? price : 0,
                buySell.isBuy() ? amount : 0,
                buySell.isSell() ? price : 0,
                buySell.isSell() ? amount : 0);
        TwoSidedQuote activeQuote = omsAccount.getOrderRegistry().getActiveQuote(orderIdStr, tradable.getId());
        // An active quote under the same id supplies the other side, and the merged quote is sent
        // as a modification; without one the one-sided quote is approved as new.
        if (activeQuote != null) {
          if (buySell.isBuy()) {
            twoSidedQuote.setSellAmount(activeQuote.getSellAmount());
            twoSidedQuote.setSellPrice(activeQuote.getSellPrice());
          } else {
            twoSidedQuote.setBuyAmount(activeQuote.getBuyAmount());
            twoSidedQuote.setBuyPrice(activeQuote.getBuyPrice());
          }
          oms.quoteModified(twoSidedQuote, omsAccount);
        } else {
          oms.quoteApproved(twoSidedQuote, omsAccount);
        }
      } else {
        // A plain order is approved with its quantity as both current and original amount and with
        // no fills.
        Order order = new Order(orderIdStr,
                tradable,
                MarketTimeManager.instance.getMarketTime(),
                amount,
                price,
                OrderStatus.Approved,
                buySell,
                omsAccount.getAccount(),
                execType,
                userRef,
                orderType,
                amount,
                0,
                0);
        oms.orderApproved(order, omsAccount);
      }
    }
    // Inactive orders are only reported to the user; the message wording depends on whether the
    // tradable and account are known.
    if (changeReason.equals(OmnetOrderChangeReason.inactive)) {
      Tradable tradable = marketsManager.getTradable(seriesId);
      if (tradable == null) {
        PlatformUIUtils.reportInfoMsg("Canceling Inactive order for unknown tradable with price " + price + " and amount " + amount);
      } else {
        OMSAccount omsAccount = oms.getAccount(account);
        if (omsAccount == null) {
          PlatformUIUtils.reportInfoMsg("Canceling Inactive order for unknown account " + account + " for tradable " + tradable.getName() + " with price " + price + " and amount " + amount);
        } else {
          PlatformUIUtils.reportInfoMsg("Canceling inactive order for tradable " + tradable.getName() + " with price " + price + " and amount " + amount);
        }
      }
    }
  }

  /**
   * Only logs the directed-trade fields; no order or quote state changes.
   */
  public static void parseMyTrade(OmnetDirectedTrade directTrade) {
    String series = OmnetCommonUtils.generateId(directTrade.clientTradeAPI.series);
    String account = directTrade.clientTradeAPI.account.accountId.getValue();
    float price = (int) directTrade.clientTradeAPI.dealPrice.getValue();
    int amount = (int) directTrade.clientTradeAPI.quantity.getValue();
    int dealId = (int) directTrade.clientTradeAPI.tradeNumber.getValue();
    OmnetQuadWord orderId = directTrade.clientTradeAPI.orderNumber;
    String userRef = directTrade.clientTradeAPI.customerInfo.getValue();
    BuySell buySell = OmnetCommonUtils.getBuySell(directTrade.clientTradeAPI.boughtOrSold);
    log.info("Received BD4 my trade event, series=" + series + ", account=" + account + ", price=" + price +
            ", amount=" + amount + ", dealId=" + dealId + ", orderId=" + orderId + ", userRef=" + userRef +
            ", action=" + buySell);
  }

  /**
   * Applies each trade item of a polling batch to the matching order or quote and checks the trade
   * sequence of its instrument group; slots are read from index zero upward.
   */
  public static void parseMyTrade(OmnetPollingResult result, OMS oms) {
    int size = (int) result.BO5ItemsCount.getValue();

    for (int i = 0; i < size; i++) {
      OmnetBO5PollingItem item = (OmnetBO5PollingItem) result.bo5ItemsPool.getElement(i);
      int structName = (int) item.structNum.getValue();
      switch (structName) {
        case 3: { //Regular Deal
          item.orderData.castTo(clientTradeBasePointer);
          OmnetClientTradeBaseAPI clientTradeBaseAPI = (OmnetClientTradeBaseAPI) clientTradeBasePointer.getReferencedObject();
          // Trades of other users only record their sequence number, so gaps are measured across
          // all trades of the group.
          if (!omnetCustomerList.contains(clientTradeBaseAPI.tradingCode.userId.getValue())) {
            long sequence = clientTradeBaseAPI.sequenceNumber.getValue();
            long instrumentGroup = clientTradeBaseAPI.series.instrumentGroup.getValue();
            instrumentGroupToTradeSeqMap.put(instrumentGroup, sequence);
            break;
          }
          log.info("BD6 item : " + clientTradeBaseAPI);
          String tradableId = OmnetCommonUtils.generateId(clientTradeBaseAPI.series);
          Tradable tradable = oms.getMarketsManager().getTradable(tradableId);
          // Account and user reference are trimmed before they are used for registry lookups.
          String account = clientTradeBaseAPI.account.accountId.getValue().trim();
          float price = (int) clientTradeBaseAPI.dealPrice.getValue();
          int amount = (int) clientTradeBaseAPI.tradeQuantity.getValue();
          int dealId = (int) clientTradeBaseAPI.tradeNumber.getValue();
          OmnetQuadWord orderId = clientTradeBaseAPI.orderNumber;
          String userRef = clientTradeBaseAPI.customerInfo.getValue().trim();
          BuySell buySell = OmnetCommonUtils.getBuySell(clientTradeBaseAPI.boughtOrSold);

          if (tradable != null) {
            OMSAccount omsAccount = oms.getAccount(account);
            String id = orderId.toString();
            // The order is looked up by exchange id, then by pending-cancel id, then among sent
            // orders by user reference; a quote is tried only if all three fail.
            Order order = omsAccount.getOrderRegistry().getOrderByID(id);
            if (order == null) {
              order = omsAccount.getOrderRegistry().getPendingCancelOrderByID(id);
            }
            if (order == null) {
              order = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
            }
            if (order == null) {
              // A trade on a quote is reported as a quote deal under the registry quote's id.
              TwoSidedQuote activeQuote = omsAccount.getOrderRegistry().getActiveQuote(id, tradableId);
              if (activeQuote == null) {
                activeQuote = omsAccount.getOrderRegistry().getPendingCancelQuote(id, tradableId);
              }
              if (activeQuote != null) {
                Date timeDate = new Date(MarketTimeManager.instance.getMarketTime());
                Deal deal = new Deal(activeQuote.getQuoteId(),
                        tradableId,
                        amount,
                        price,
                        buySell,
                        null,
                        omsAccount.getAccount().getAccountNumber(),
                        timeDate,
                        null);
                deal.setTradable(tradable);
                oms.quoteDealHappened(deal, omsAccount);
              }
            }

            if (order != null) {
              boolean isMultileg = order.getTradable().isMultiLeg();
              // A leg trade of a multi-leg order carries only that leg's amount and price; a plain
              // order accumulates, for example 10 filled at 100 plus 5 at 106 gives 15 and (1000 +
              // 530) / 15 = 102.
              int fillAmount = isMultileg ? amount : (order.getFillAmount() + amount);
              float avgPrice = isMultileg ? price :
                      ((order.getAverageFillPrice() * order.getFillAmount() + amount * price) / (order.getFillAmount() + amount));
              if (!isMultileg) {
                // Plain orders keep their limit price in the rebuilt order; leg orders show the
                // leg's trade price instead.
                price = order.getPrice();
              }
              // A listed id means the order's deletion was already recorded, so each fill either
              // keeps it alive or finishes it off.
              boolean orderDeleted = filledOrdersAfterDelete.contains(id);
              Order newOrder = new Order(id,
                      tradable,
                      MarketTimeManager.instance.getMarketTime(),
                      order.getAmount() - amount,
                      price,
                      OrderStatus.Approved,
                      buySell,
                      omsAccount.getAccount(),
                      order.getExecutionType(),
                      userRef,
                      order.getOrderType(),
                      order.getOriginalAmount(),
                      fillAmount,
                      avgPrice);
              if (isMultileg) {
                newOrder.setSingleLegOfSpread(true);
                newOrder.setSingleLegLastShares(amount);
                order.numOfLegsForDeal++;
              }

              log.info("Received BD6 my trade event: tradable=" + tradable.getName() +
                      ", account=" + account + ", price=" + price +
                      ", amount=" + amount + ", dealId=" + dealId + ", orderId=" + orderId + ", userRef=" + userRef +
                      ", action=" + buySell);
              if (!orderDeleted) {
                oms.orderApproved(newOrder, omsAccount);
              } else {
                int leftAmount = order.omnetLeftAmount;
                log.info("Left amount for order " + orderId + " is " + leftAmount);
                // With 8 left and a trade of 3, the left amount drops to 5 and the order stays
                // approved; with 3 left and a trade of 3, or no positive left amount, the id is
                // cleared and the order deleted.
                if (leftAmount > 0 && leftAmount - amount != 0) {
                  order.omnetLeftAmount -= amount;
                  oms.orderApproved(newOrder, omsAccount);
                } else {
                  filledOrdersAfterDelete.remove(id);
                  oms.orderDeleted(newOrder, omsAccount);
                }
              }

              // Read after any decrement above, so it reflects quantity still expected from the
              // exchange.
              int iocLeftAmount = order.omnetLeftAmount;
              // For an IOC order with quantity still open: if the reported left amount equals what
              // remains, delete now; if none was reported (-1), delete after 5000 ms unless the
              // order has left the registry by then.
              if (order.getExecutionType() == ExecutionType.IOC && newOrder.getAmount() != 0 && iocLeftAmount != 0) {
                if (iocLeftAmount != -1 && newOrder.getAmount() == iocLeftAmount) {
                  log.info("IOC order immediate delete after partial fill. omnetLeftAmount: " + iocLeftAmount +
                          " id: " + newOrder.getId());
                  oms.orderDeleted(newOrder, omsAccount);
                } else if (iocLeftAmount == -1) {
                  log.info("IOC order delayed delete after partial fill. id: " + newOrder.getId());

                  GlobalTimer.getInstance().scheduleTask(() -> {
                    if (omsAccount.getOrderRegistry().getOrderByID(newOrder.getId()) != null) {
                      oms.orderDeleted(newOrder, omsAccount);
                    }
                  }, 5000);
                }
              }

              // Each leg trade bumps the counter on the registry order; when every leg has traded,
              // the counter is reset and one aggregate update for the spread itself is approved.
              if (isMultileg && order.numOfLegsForDeal == ((MultiLeg) order.getTradable()).getNumberOfLegs()) {
                order.numOfLegsForDeal = 0;

                // The aggregate uses the order's own price and the last leg's amount to extend the
                // fill and average price.
                fillAmount = order.getFillAmount() + amount;
                avgPrice = ((order.getAverageFillPrice() * order.getFillAmount() + amount * order.getPrice()) / (order.getFillAmount() + amount));

                Order multilegOrder = new Order(id,
                        order.getTradable(),
                        MarketTimeManager.instance.getMarketTime(),
                        order.getAmount() - amount,
                        order.getPrice(),
                        OrderStatus.Approved,
                        order.getBuySell(),
                        omsAccount.getAccount(),
                        order.getExecutionType(),
                        userRef,
                        order.getOrderType(),
                        order.getOriginalAmount(),
                        fillAmount,
                        avgPrice);
                oms.orderApproved(multilegOrder, omsAccount);
              }
            } else {
              // A trade for one of our users that matches no order triggers a fatal message and an
              // alarm sound; a matching quote trade still reaches this warning.
              PlatformUIUtils.reportFatalMsg("WARNING!!! Could not find order for trade on tradable=" + tradable.getName()
                      + ", price=" + price + ", amount=" + amount + ", action=" + buySell + " **** Report to programmer");
              SoundUtil.play("emergency");
            }
          }

          // Runs whenever the trade is ours, even when the tradable was unknown; before this the
          // previous sequence is read to test continuity.
          long sequence = clientTradeBaseAPI.sequenceNumber.getValue();
          long instrumentGroup = clientTradeBaseAPI.series.instrumentGroup.getValue();
          Long lastSequence = instrumentGroupToTradeSeqMap.get(instrumentGroup);
          // A gap is flagged only if a previous value exists, the new one is not 1 and it is not
          // the previous plus one, for example 41 then 43 warns while 41 then 1 does not.
          if (lastSequence != null &&
                  sequence != 1 &&
                  lastSequence+1 != sequence) {
            PlatformUIUtils.reportFatalMsg("WARNING!!! Probably missed a trade from group " +
                    OmnetCommonUtils.getContractType(clientTradeBaseAPI.series).name() +
                    ". Last sequence=" + lastSequence + " current sequence=" + sequence);
            SoundUtil.play("emergency");
          }

          instrumentGroupToTradeSeqMap.put(instrumentGroup, sequence);
        }
        // The block above falls through to here, which only ends the switch.
        default:
          break;
      }
    }
  }

  /**
   * Matches a block order reply to the pending mass quote by its order number and rejects each
   * entry the exchange did not accept.
   */
  public static void handleBlockOrderResponse(OmnetBlockOrderResponse blockOrderResponse, MarketsManager marketsManager, OmnetOMS omnetOMS) {
    log.info("Received BO99:: " + blockOrderResponse);

    // Always the first account the OMS returns; the mass quote is looked up only there.
    OMSAccount account = omnetOMS.getAccounts().iterator().next();

    String quoteId = String.valueOf(blockOrderResponse.orderNumber.quadWord);
    MassQuote massQuote = account.getOrderRegistry().getPendingMassQuoteByQuoteId(quoteId);
    if (massQuote != null) {
      int size = (int) blockOrderResponse.itemsNum.getValue();
      for (int i = 0; i < size; i++) {
        OmnetBlockOrderResponseItem element = (OmnetBlockOrderResponseItem) blockOrderResponse.items.getElement(i);
        long status = element.transactionStatus.getValue();
        // Any status other than 1 rejects the entry, and the item number picks the quote within
        // the mass quote.
        if (status != 1) {
          TwoSidedQuote twoSidedQuote = massQuote.getQuote((int) element.itemNumber.getValue());
          omnetOMS.quoteRejected(twoSidedQuote, account, "Mass Quote Rejected");
        }
      }
    }
  }

  /**
   * One deal as the quote handlers use it; itemId ties the deal to an entry's position in a block
   * quote.
   */
  private static class OmnetDealData {
    public final int itemId;
    public final float dealPrice;
    public final int dealQuantity;
    public final BuySell dealBuySell;

    private OmnetDealData(int itemId, float dealPrice, int dealQuantity, BuySell dealBuySell) {
      this.itemId = itemId;
      this.dealPrice = dealPrice;
      this.dealQuantity = dealQuantity;
      this.dealBuySell = dealBuySell;
    }
  }

  /**
   * One quote entry with both sides; quoteId is the id in the notice, and zero marks a new quote.
   */
  private static class OmnetTwoSideData {
      public final OmnetSeries series;
      public final OmnetQuadWord quoteId;
      public final int buyAmount;
      public final float buyPrice;
      public final int sellAmount;
      public final float sellPrice;

      /**
       * Argument order differs from field order: buy amount and price come before the quote id,
       * sell amount and price after it.
       */
      private OmnetTwoSideData(OmnetSeries series, int buyAmount, float buyPrice, OmnetQuadWord quoteId, int sellAmount, float sellPrice) {
        this.series = series;
        this.buyAmount = buyAmount;
        this.buyPrice = buyPrice;
        this.quoteId = quoteId;
        this.sellAmount = sellAmount;
        this.sellPrice = sellPrice;
      }
    }
}
