/*
 * Manages orders that stay under ongoing control after they are sent. Each order carries a tag
 * (special, chicken, max maker, hunter, special forex, predictive or special ETF) that decides how
 * it is re-priced, split, moved to another future, withdrawn or resent. Market callbacks queue
 * recalculations on a single-thread executor. A recalculation reads the orders registered under
 * the changed tradable in a multimap, gathers changes in lists, and applies them to the registries
 * after the loop. Deal and deletion callbacks end handling for finished orders, register
 * replacements again and resend rejected ones. Send methods create the orders, attach the tag and
 * register each order under the tradables whose changes should trigger it.
 */
package com.dorrovan.mmm.modules.utils.special;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.GuardException;
import com.dalrolio.capital.util.BaseConversionUtils;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.modules.utils.futures.FutureFairValueCalculatorIfc;
import com.dorrovan.mmm.modules.utils.machineLearning.RandomForestFuturePredictorIfc;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.quoting.AlgoFlag;
import com.dorrovan.mmm.quoting.CoverInformation;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.sounds.SoundUtil;

import java.math.RoundingMode;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Recalculations, deal handling and trend recalculations run on the executor thread, while add and
 * the send methods run on the caller's thread; the collections are plain HashSet and HashMultimap,
 * and recalcOrders catches ConcurrentModificationException and logs it.
 */
public class SpecialOrdersLogic implements TradableChangeListener<Tradable>, OrderChangeListener, DealHappenedListener, ImpliedChangeListener<Tradable> {
	private static final Logger log = Logger.getLogger(SpecialOrdersLogic.class);

	protected final OrdersExecutor oe;
	/**
	 * Orders under handling. removeOrderFromSpecialHandling uses the result of removing from this
	 * set to decide whether this logic owned the order. For max maker groups only the last order
	 * is put here; the others live in the tag's list.
	 */
	protected final Set<Order> activeOrders = new HashSet<>();
	/**
	 * Tradable whose change should trigger a recalculation, mapped to the orders it affects. One
	 * order can sit under several keys: a spread and its legs, a defense future, or a predictor's
	 * tradables. Because it is a HashMultimap, putting the same pair twice has no effect.
	 */
	protected final Multimap<Tradable, Order> activeOrdersByAffectingTradable = HashMultimap.create();
	/**
	 * Single thread, so recalculations, deal handling and trend recalculations run one at a time
	 * in the order they were submitted.
	 */
	protected final ExecutorService exec = Executors.newSingleThreadExecutor();
	private final MarketsManager marketsManager;
	/**
	 * Static, so ids are unique across all instances; they appear in tags and log lines.
	 */
	private static AtomicInteger idGenerator = new AtomicInteger();
	/**
	 * Null until updateMarketTrend is first called; priceIsStable compares its sign with the side
	 * multiplier.
	 */
	private Integer trend = null;
	/**
	 * Changed as a side effect of getLegSpecialAmount. It holds the configured month of the last
	 * base asset looked up, or 100 when that base asset has none.
	 */
	private int farMonthInd = 100;
	/**
	 * Read once when the instance is built; getLegSpecialAmount uses it, while the static
	 * getSpecialAmount reads the property again on each call.
	 */
	Map<BaseAsset, Integer> autoCoverMaxMonthMap = GlobalProperties.getInstance().getTMMAutoCoverMaxMonth();
	/**
	 * Hammer and hunter orders, kept in step with the hammerAdded/hammerOrderRemoved calls on the
	 * listener. recalcOrders processes members of this set even when they are not approved, which
	 * covers orders built locally and not yet sent.
	 */
	protected Set<Order> openSpecialOrders =  new HashSet<>();
	private final HammerOrderListener hammerListener;
	/**
	 * In the first-time update of a future, an order whose myPositionOnBook is below this value is
	 * left alone when the opposite price already equals its weaker price.
	 */
	private final int specialOrderPosInBook = GlobalProperties.getInstance().getSpecialOrderPosInBook();
	/**
	 * Caps the max maker multiplier, caps the max maker total at this many times the reference
	 * amount, and is the side-ratio threshold in getPriceForSpecialForex.
	 */
	private final int MAX_MAKER_MAX_VALUE = 5;
	/**
	 * Receives hammer orders sent with manageHammer false; public so callers can replace it.
	 */
	public HammerExtension unManagedHammerExtension = HammerExtension.defaultHammerExtension;

	/**
	 * The markets manager is reached through the executor's OMS feed handler, so the executor must
	 * already be wired to a feed handler when this is built; checkIfCanCloseWithSpreads needs it
	 * to find spreads.
	 */
	public SpecialOrdersLogic(OrdersExecutor oe, HammerOrderListener listener) {
		this.oe = oe;
		this.marketsManager = oe.getOms().getFeedHandler().getMarketsManager();
		this.hammerListener = listener;
	}

	/**
	 * With no tradables given, the order is active but no tradable change will recalculate it.
	 */
	public void add(Order order, Tradable... affectingTradables) {
		activeOrders.add(order);
		for (Tradable tradable : affectingTradables) {
			activeOrdersByAffectingTradable.put(tradable, order);
		}
	}

	/**
	 * Returns the live set, so callers see and affect later changes.
	 */
	public Set<Order> getOpenSpecialOrders() {
		return openSpecialOrders;
	}

	/**
	 * Coalesces bursts of changes: while a recalculation for a tradable is queued, more changes
	 * for it queue nothing.
	 */
	private Set<Tradable> tradablesPendingRecalc = ConcurrentHashMap.newKeySet();
	/**
	 * Every tradable change queues a recalculation for both sides, since relevantSide is null.
	 */
	@Override
	public void tradableChanged(final Tradable tradableChanged, BidAskChange bidAskChange, BarakTimestamp timestamp) {
		if (!tradablesPendingRecalc.contains(tradableChanged)) {
			tradablesPendingRecalc.add(tradableChanged);
			exec.execute(() -> {
				// Removed before recalculating, so a change that arrives during this run queues
				// one more pass and is not lost.
				tradablesPendingRecalc.remove(tradableChanged);
				recalcOrders(tradableChanged, null);
			});
		}
	}

	/**
	 * Implied price changes take exactly the same path as direct tradable changes.
	 */
	@Override
	public void impliedChanged(final Tradable tradableChanged, BidAskChange bidAskChange, BarakTimestamp timestamp) {
		if (!tradablesPendingRecalc.contains(tradableChanged)) {
			tradablesPendingRecalc.add(tradableChanged);
			exec.execute(() -> {
				tradablesPendingRecalc.remove(tradableChanged);
				recalcOrders(tradableChanged, null);
			});
		}
	}

	/**
	 * Guava's get returns an empty view rather than null when no orders are registered, so this is
	 * true only when at least one order is registered for the tradable.
	 */
	public boolean isInterestedForTradableChange(Tradable tradableChanged){
		Collection<Order> orders = activeOrdersByAffectingTradable.get(tradableChanged);
		return orders != null && !orders.isEmpty();
	}

	/**
	 * relevantSide null means both sides; a side is passed by trend changes and by
	 * changeOrderType. The multimap is not changed inside the loop, because get returns a live
	 * view and editing it while iterating would throw. Deletions, moves to a defense future and
	 * additions are gathered in lists and applied afterwards.
	 */
	private void recalcOrders(Tradable tradableChanged, BuySell relevantSide) {
		try {
			Collection<Order> orders = activeOrdersByAffectingTradable.get(tradableChanged);
			List<Order> ordersToDelete = new LinkedList<>();
			List<Order> ordersToSwitchToDefense = new LinkedList<>();
			List<Order> ordersToAdd = new LinkedList<>();
			try {
				for (Order order : orders) {
					// Takes approved orders with no pending update that are not waiting for
					// deletion, and also any open special order, because hammer and hunter orders
					// built locally are never approved.
					if ((order.isApproved() && !order.isUpdatePending() && !oe.getOrderRegistry().isInDeletedPendingOrders(order.getId())) || openSpecialOrders.contains(order)) {
						final int orderAmount = order.getAmount();
						// Orders with zero or negative amount are skipped.
						if (orderAmount > 0) {
							final BidAsk side = BidAsk.getBidAsk(order.getBuySell());
							// When a side is requested, orders on the other side are skipped.
							if (relevantSide != null && !relevantSide.equals(side.getAction())) {
								continue;
							}

							if (order.getCoverInformation() instanceof SpecialOrderTag) {
								SpecialOrderTag covInfo = ((SpecialOrderTag) order.getCoverInformation());

								// updateCount 0 means the order is still at its first price and
								// may be stepped weaker; after a move the order is only watched
								// for a miss, and options are only checked for a miss.
								if (covInfo.updateCount == 0) {
									updatePriceIfNeededFirstTime(ordersToDelete, ordersToAdd, order, covInfo, side, orderAmount);
								} else {
									if (order.getTradable().isFuture()) {
										updatePriceIfNeededNotFirstTimeForFuture(ordersToDelete, ordersToAdd, ordersToSwitchToDefense, order, covInfo, side, orderAmount);
									} else if (order.getTradable().isOption()) {
										updatePriceIfNeededNotFirstTimeForOption(order, covInfo, side);
									}
								}
							} else if (order.getCoverInformation() instanceof ChickenTag) {
								ChickenTag covInfo = ((ChickenTag) order.getCoverInformation());
								recalcChickenOrder(ordersToDelete, order, side, covInfo);
							} else if (order.getCoverInformation() instanceof MaxMakerTag) {
								MaxMakerTag covInfo = ((MaxMakerTag) order.getCoverInformation());
								recalcMaxMakerAmount(order, covInfo, ordersToAdd, ordersToDelete);
							} else if (order.getCoverInformation() instanceof HunterTag) {
								// When this returns true the hunt order was already sent through
								// the reference executor, so only its handling ends here.
								if (shouldSendHuntOrder(tradableChanged, order, side)) {
									ordersToDelete.add(order);
								}
							} else if (order.getCoverInformation() instanceof SpecialForexTag) {
								SpecialForexTag coverInformation = (SpecialForexTag) order.getCoverInformation();

								// The price is recomputed from the book. When it changes, a
								// replacement with the next user reference for the update is
								// built. If that replacement would deal with one of our own
								// orders, preventSelfDealForSpecialForex cancels or shrinks those
								// orders instead, and the current order is left as it is.
								float price = getPriceForSpecialForex(order.getPrice(), orderAmount, side.getAction(), tradableChanged);
								if (price != order.getPrice()) {
									Order newOrder = new Order(order.getTradable(), orderAmount, price, order.getBuySell(), order.getAccount(),
											order.getExecutionType(), oe.getNextUserRefForUpdate(order.getUserReference()));
									if (oe.getOrderRegistry().willCreateASelfDeal(newOrder)) {
										preventSelfDealForSpecialForex(tradableChanged, side.getAction(), orderAmount, price,coverInformation);
									} else {
										oe.updateOrder(order, newOrder);
										newOrder.setCoverInformation(coverInformation);
										ordersToDelete.add(order);
										ordersToAdd.add(newOrder);
										log.error("Special forex order #" + coverInformation.id + " update - " + "New Order: " + newOrder + " Old Order: " + order);
									}
									log.error("Special forex order #" + coverInformation.id + " update - " + "New Order: " + newOrder + " Old Order: " + order);
								}

							} else if(order.getCoverInformation() instanceof PredictiveOrderTag){
								PredictiveOrderTag predictiveOrderTag = (PredictiveOrderTag) order.getCoverInformation();
								recalcPredictiveOrder(order, predictiveOrderTag, ordersToDelete, ordersToAdd);
							}else if (order.getCoverInformation() instanceof SpecialEtfTag){
							    SpecialEtfTag coverInformation = (SpecialEtfTag) order.getCoverInformation();
							    // Acts only when the book is not locked or crossed (bid below ask)
							    // and no delete-and-resend is already pending for this order.
							    if(order.getTradable().getBid() < order.getTradable().getAsk() && !coverInformation.updateOrder ) {
							        ETFSmartOrdersHelper.ETFSmartOrder smartOrder = ETFSmartOrdersHelper.getSmartOrder(order.getTradable(), order.getBuySell(), coverInformation.standardAmount);
                                    // A new price or a change of the mid flag both count as a
                                    // change; a smart order without a price leaves the order
                                    // alone.
                                    if(smartOrder.orderPrice != null && (smartOrder.orderPrice.floatValue() != order.getPrice() || smartOrder.midOrder != order.isMidOrder)) {

                                        log.error("Smart etf "+ order.getTradable().getName() + " action " + order.getBuySell().name() + " SmartOrder: " + smartOrder + " StandardAmount: " + coverInformation.standardAmount);
                                        // Only a plain limit order going to another plain limit
                                        // order is updated in place.
                                        if(!order.isMidOrder && !smartOrder.midOrder) {
                                            Order newOrder = new Order(order.getTradable(), orderAmount, smartOrder.orderPrice.floatValue(), order.getBuySell(), order.getAccount(),
                                                    order.getExecutionType(), oe.getNextUserRefForUpdate(order.getUserReference()), OrderType.LMT, smartOrder.icebergAmount);
                                            newOrder.isMidOrder = smartOrder.midOrder;
                                            oe.updateOrder(order, newOrder);
                                            newOrder.setCoverInformation(coverInformation);
                                            ordersToDelete.add(order);
                                            ordersToAdd.add(newOrder);
                                            log.error("Special etf order #"+coverInformation.id+" update - "+"New Order: "+newOrder + " isMid: " + newOrder.isMidOrder +" Old Order: "+order + " isMid: "+ order.isMidOrder);
                                        }
                                        else {
                                            // When either the old or the new order is a mid order,
                                            // the order is deleted with updateOrder set;
                                            // orderDeleted sees the flag and resends through
                                            // sendSpecialETFOrder with the same id.
                                            coverInformation.updateOrder = true;
                                            order.setCoverInformation(coverInformation);
                                            oe.deleteOrder(order);
                                            log.error("Special etf mid order #" + coverInformation.id + " delete - " + " Old Order: " + order);
                                        }
                                    }
                                }
							}
						}
					}
				}
			} catch (ConcurrentModificationException e) {
				// The changes collected before the exception are still applied by the loops below.
				log.error("ConcurrentModificationException in SpecialOrderLogic.recalcOrders - inner");
			}

			// The order's registration moves from its own future to the defense future set in
			// updateSpreadsAsDefense, so from now on the defense future's changes drive it.
			for (Order order : ordersToSwitchToDefense) {
				activeOrdersByAffectingTradable.remove(order.getTradable(), order);
				SpecialOrderTag covInfo = ((SpecialOrderTag) order.getCoverInformation());
				Future defenseFut = covInfo.defenseFut;
				activeOrdersByAffectingTradable.put(defenseFut, order);
			}
			// Deletions run before additions, so an order present in both lists ends up
			// registered.
			for (Order order : ordersToDelete) {
				removeOrderFromSpecialHandling(order);
			}
			for (Order order : ordersToAdd) {
				activeOrders.add(order);
				activeOrdersByAffectingTradable.put(order.getTradable(), order);
			}
		} catch (GuardException e) {
			// No exception leaves this method, so one failing recalculation does not stop the
			// executor thread.
			PlatformEnvironment.getInstance().handleException(e);
		} catch (ConcurrentModificationException e) {
			log.error("ConcurrentModificationException in SpecialOrderLogic.recalcOrders");
		} catch (Exception e) {
			PlatformUIUtils.reportErrorMsg("Error in SpecialOrderLogic.tradableChanged - report to a programmer", e);
		}
	}

	/**
	 * When the withdraw test passes, handling always ends and a sound plays. What happens to the
	 * order depends on constAmount: 0 deletes it; an amount at or above the order's size leaves it
	 * untouched; a smaller amount updates it down. For example, constAmount 3 on an order of 10
	 * updates it to 3. That replacement receives the tag but is not added to the pending additions
	 * here.
	 */
	private void recalcChickenOrder(List<Order> ordersToDelete, Order order, BidAsk side, ChickenTag covInfo) {
		if(shouldWithdrawChickenOrder(order.getTradable(), order.getPrice(), side, covInfo.chickenAmount, !covInfo.isQuote, covInfo.defenseLayers)) {
			int amountToRemain = 0;
			if(covInfo.constAmount > 0) {
				amountToRemain = Math.max(covInfo.constAmount, 0);
			}
			if(amountToRemain == 0) {
				oe.deleteOrder(order);

				log.info("Chicken order - withdrawing order " + order);
			} else if(amountToRemain >= order.getAmount()) {
				log.info("Chicken order - leave order in market and stop handling " + order);
			} else {
				final Order newOrder = oe.updateOrder(order, order.getPrice(), amountToRemain);
				if(newOrder != null) {
					newOrder.setCoverInformation(order.getCoverInformation());
				}
				log.info("Chicken order - leave order in market and stop handling with lower amount " + order);
			}
			ordersToDelete.add(order);
			SoundUtil.play("specialQuoteWithdraw");
		}
	}

	/**
	 * Hunt mode: if the opposite price has moved past the reference price in the order's
	 * direction, the order missed its chance; the reference moves to the current opposite and the
	 * order goes to the old reference. Otherwise the predictor is asked at the reference price,
	 * and a score above the hunt threshold moves the order there. Quote mode: an order not behind
	 * the reference is deleted when the predictor's score for the opposite side exceeds the quote
	 * threshold.
	 */
	private void recalcPredictiveOrder( Order order, PredictiveOrderTag predictiveOrderTag, List<Order> ordersToDelete, List<Order> ordersToAdd) throws ExecutionException, InterruptedException {
		Float referencePrice = predictiveOrderTag.getReferencePrice();
		if(predictiveOrderTag.isPredictiveHunt){
			//check if we missed
			Float currentOpposite = order.getBuySell().tw.getOppositePriceWithImplied(order.getTradable());
			Order newOrder = null;
			// The difference is first passed through Stuff.removeFloatBullshit with the tick step,
			// then multiplied by the side multiplier; only a strictly positive result counts as
			// missed.
			if(currentOpposite != null && referencePrice != null && Stuff.removeFloatBullshit(currentOpposite - referencePrice, order.getTradable().getStep()) * order.getBuySell().getMult() > 0) {
				//if current is past reference -> missed
				if(!Objects.equals(order.getPrice(),referencePrice)) {
					//advance order
					PlatformUIUtils.reportInfoMsg("Predictive hunt order missed its chance! Advancing Order, currentOpposite=" + currentOpposite + ", id=" + predictiveOrderTag.id);
					predictiveOrderTag.setReferencePrice(currentOpposite);
					// referencePrice still holds the value read at the top of the method, so the
					// order goes to the old reference while the tag now holds the new opposite
					// price.
					newOrder = oe.updateOrder(order, referencePrice, order.getAmount());
				}
			} else {
				//otherwise, check if the predictor signals a hunt
				final Double predict = predictiveOrderTag.predictor.predict(order.getBuySell(), referencePrice);
				// A null prediction counts as no signal.
				if(predict != null && predict > predictiveOrderTag.predictor.getHuntThreshold()) {
					PlatformUIUtils.reportInfoMsg(predictiveOrderTag.predictor.attributesToString(order.getBuySell()) + " ---> predictHunt=" + predict + ", id=" + predictiveOrderTag.id);
					newOrder = oe.updateOrder(order, referencePrice, order.getAmount());
				}
			}
			if(newOrder != null) {
				newOrder.setCoverInformation(predictiveOrderTag);
				ordersToAdd.add(newOrder);
				ordersToDelete.add(order);
			}
		} else {
			//check if should withdraw
			float currentPrice = order.getBuySell().tw.getSamePriceWithImplied(order.getTradable());
			// True when the same-side price has moved past the reference in the order's direction;
			// the order then sits behind the front and is not withdrawn.
			final boolean isBackLayer = Stuff.removeFloatBullshit(currentPrice - referencePrice, order.getTradable().getStep()) * order.getBuySell().getMult() > 0;
			if(!isBackLayer) {
				// The predictor is asked about the opposite side, and a high score withdraws this
				// quote.
				Double predict = predictiveOrderTag.predictor.predict(order.getBuySell().getOpposite(), referencePrice);
				if (predict != null && predict > predictiveOrderTag.predictor.getQuoteThreshold()) {
					PlatformUIUtils.reportInfoMsg(predictiveOrderTag.predictor.attributesToString(order.getBuySell().getOpposite()) + " ---> predictQuote=" + predict + ", id=" + predictiveOrderTag.id);
					oe.deleteOrder(order);
					ordersToDelete.add(order);
				}
			}
		}
	}

	/**
	 * Only futures can trigger. The condition is checked and acted on in the same call: when it
	 * holds, the order's amount and price are sent on the reference tradable through the reference
	 * executor, and the hunt order is dropped from the open set and the listener. A true result
	 * therefore means the trade was already sent.
	 */
	private boolean shouldSendHuntOrder(Tradable tradable, Order order, BidAsk side) {
		final HunterTag coverInformation = ((HunterTag) order.getCoverInformation());
		if (tradable.isFuture()) {
			Future future = (Future) tradable;
			final Integer refAmount = side.getAction().tw.getOppositeAmountWithImplied(future);
			Float fv = coverInformation.fvCalculator.getFV(tradable);
			// && binds tighter than ||: the bid case needs an opposite amount below qOpp and mid
			// at or under the fair value; the ask case needs an opposite amount below qOpp and mid
			// at or over it.
			if (side.isBid() && refAmount < coverInformation.qOpp && coverInformation.mid <= fv || side.isAsk() && refAmount < coverInformation.qOpp && coverInformation.mid >= fv) {
				coverInformation.refOe.buyOrSell(order.getBuySell(), coverInformation.refTradable, order.getAmount(), order.getPrice());
				openSpecialOrders.remove(order);
				hammerListener.hammerOrderRemoved(order.getTradable(), order);
				return true;
			}
		}
		return false;
	}

	/**
	 * For non-quote orders with a same-side top price, two checks come first. Defense layers
	 * withdraw an order priced inside the top layers. An order behind the top is kept. Quote
	 * orders, and orders whose side has no top price, are judged only by the amount test at the
	 * end.
	 */
	private boolean shouldWithdrawChickenOrder(Tradable tradable, float price, BidAsk side, int chickenAmount, boolean leaveInMarketIfNotFirstLayer, int defenseLayers) {
		if (leaveInMarketIfNotFirstLayer){
			final Float firstLayerPrice = side.getAction().tw.getSamePriceWithImplied(tradable);
			if (firstLayerPrice != null) {
				// The limit is defenseLayers steps back from the top price, snapped to a valid
				// price. For example, on the bid with top 100, step 1 and 2 layers, if getMult is
				// +1, the limit is 98: an order at 99 is withdrawn, and an order at 98 is kept by
				// the next check.
				if (defenseLayers > 0){
					//if set defense layers, and our chicken order is in defense layer.. withdraw
					final float limitPrice = tradable.getClosestPriceNew((float) (firstLayerPrice - tradable.getStep(firstLayerPrice) * defenseLayers * side.getAction().getMult()), side.getAction());
					if ( side.isBid() ? price > limitPrice : price < limitPrice) {
						if (log.isInfoEnabled()) {log.info("Chicken withdraw because of defense layers");}
						return true ;
					}
				}
				// A top price better than ours means we are behind the first layer, so the order
				// is kept.
				if ( side.isBid() ? firstLayerPrice > price : firstLayerPrice < price)
					return false;
			} 
		}
		// Withdraws when the amount with implied up to our price is below chickenAmount.
		return tradable.getAmountWithImpliedUntilPrice(side, price) < chickenAmount;
	}

	/**
	 * Orders with a defense future are checked only against it. Otherwise the order moves to its
	 * weaker price when the opposite side at that price is not stable, and the new order gets a
	 * fresh tag with updateCount one higher. If the opposite side is stable and the order is a
	 * hammer, it is dropped from handling once its price has reached the opposite price.
	 */
	private void updatePriceIfNeededFirstTime(List<Order> ordersToDelete, List<Order> ordersToAdd, Order order,
			SpecialOrderTag covInfo, BidAsk side, final int orderAmount) {
		if (covInfo.defenseFut != null) {
			updateDefenseOrderIfNeededFirstTime(ordersToDelete, ordersToAdd, order, covInfo, side, orderAmount);
		} else {
			float weakerPrice = getWeakerPrice(order.getTradable(), side, order.getPrice());
			if (!priceIsStable(order.getTradable(), side.getOpposite(), weakerPrice,
					covInfo.specialAmount, covInfo.smallSpecialAmount, covInfo.legSpecialAmount)) {
				// A future near the front of its queue whose opposite price already sits at the
				// weaker price is left where it is.
				if (order.getTradable().isFuture() && order.myPositionOnBook < specialOrderPosInBook) {
					Future future = (Future) order.getTradable();
					float refPrice = side.getAction().tw.getOppositePriceWithImplied(future);
					if (refPrice == weakerPrice) {
						return;
					}
				}

				// A hammer is replaced by a new order instead of an update. Unmanaged hammers are
				// passed to the extension and drop out of handling here. Managed hammers get a
				// fresh order through buyOrSell, and that replacement is tagged as not a hammer
				// but wasHammer.
				boolean isHammer = covInfo.isHammer;
				Order newOrder;
				if(isHammer) {
					if(!covInfo.manageHammer) {
						unManagedHammerExtension.sendHammerOrder(order.getBuySell(), order.getTradable(), weakerPrice, orderAmount, order.getExecutionType(), covInfo.innerCoverInfo, covInfo.specialAmount, order);
						newOrder = null;
						ordersToDelete.add(order);
					} else {
						newOrder = oe.buyOrSell(order.getBuySell(), order.getTradable(),
								orderAmount, weakerPrice, order.getExecutionType());
					}
					isHammer = false;//the replacement order is not a hammer
				} else {
					newOrder = oe.updateOrder(order, weakerPrice, orderAmount);
				}
				if (newOrder != null) {
					// The tag is rebuilt rather than changed, so the replacement does not share a
					// mutable tag with the order being removed.
					SpecialOrderTag newCovInfo = new SpecialOrderTag(this, covInfo.specialAmount, covInfo.smallSpecialAmount, covInfo.legSpecialAmount, covInfo.id, covInfo.innerCoverInfo, covInfo.updateCount + 1, covInfo.originalPrice, isHammer, true, this, covInfo.quoteOrder);
					newOrder.setCoverInformation(newCovInfo);
					newCovInfo.wasHammer = covInfo.isHammer;
					ordersToDelete.add(order);
					// Replacements on other tradable types are tagged but not registered here.
					if (order.getTradable().isFuture() || order.getTradable().isOption()) {
						ordersToAdd.add(newOrder);
					}
				}
				if (log.isInfoEnabled()) {log.info("Special amount decreased bellow special amount first time, update order. Momentum: " + trend + ", id=" + covInfo.id);}
			} else if (covInfo.isHammer && (order.getTradable().isFuture() || order.getTradable().isOption())) {
				Float refPrice = side.getAction().tw.getOppositePriceWithImplied(order.getTradable());
				if (refPrice != null) {
					// The order price has reached or crossed the opposite price.
					if ((order.isBuy() && order.getPrice() >= refPrice) || (order.isSell() && order.getPrice() <= refPrice)) {
						ordersToDelete.add(order);
					}
				}
			}
		}
	}

	/**
	 * Checks the opposite side of the defense future at the defense price. If it is not stable,
	 * the order is sent there and the original is deleted; the new tag records the original future
	 * so it can later be compared against.
	 */
	private void updateDefenseOrderIfNeededFirstTime(List<Order> ordersToDelete, List<Order> ordersToAdd,
			Order order, SpecialOrderTag covInfo, BidAsk side, int orderAmount) {
		if (!priceIsStable(covInfo.defenseFut, side.getOpposite(), covInfo.defensePrice,
				covInfo.specialAmount, covInfo.smallSpecialAmount, covInfo.legSpecialAmount)) {
			Order defenseOrder = oe.buyOrSell(order.getBuySell(), covInfo.defenseFut,
					orderAmount, covInfo.defensePrice);
			// The original is deleted even when the defense order could not be created, but it
			// leaves handling only when the defense order exists.
			oe.deleteOrder(order);
			if (defenseOrder != null) {
				SpecialOrderTag defenseCovInfo = new SpecialOrderTag(this, covInfo.specialAmount, covInfo.smallSpecialAmount, covInfo.legSpecialAmount, covInfo.id, covInfo.innerCoverInfo, covInfo.updateCount + 1, covInfo.originalPrice, this);
				defenseCovInfo.originalFuture = ((Future) order.getTradable());
				defenseOrder.setCoverInformation(defenseCovInfo);
				ordersToDelete.add(order);
				ordersToAdd.add(defenseOrder);
			}
			if (log.isInfoEnabled()) {
				log.info("Special checking defense: future " + covInfo.defenseFut.getStringID() + " amount decreased bellow special amount, send order for defense future. Momentum: " + trend + ", id=" + covInfo.id);
				PlatformUIUtils.reportInfoMsg("Special order sent for defense future " + covInfo.defenseFut.getId() + ", orig=" + order.getTradable().getId());
			}
		}
	}

	/**
	 * Defense orders that have moved more than once are compared back against their original
	 * future. Otherwise a miss is detected from the book. A miss on a defense order records the
	 * future and counts up, which sends the next pass to the original-future check. A miss on a
	 * plain order tries the neighbouring spreads, and if none pass it steps the original price
	 * weaker and restarts at updateCount 0.
	 */
	private void updatePriceIfNeededNotFirstTimeForFuture(List<Order> ordersToDelete, List<Order> ordersToAdd,
			List<Order> ordersToSwitchToDefense, Order order, SpecialOrderTag covInfo, BidAsk side, int orderAmount) {
		Future future = (Future) order.getTradable();
		//TODO: add handling of far future as defense to far future vs original when looping?

		if (covInfo.updateCount > 1 && covInfo.originalFuture != null && future == covInfo.defenseFut) {
			updatePriceIfNeededForDefenseVsOrig(order, covInfo, ordersToDelete, ordersToAdd, side, orderAmount);
			return;
		}

		// A bid misses when the bid with implied reaches our price, and an ask misses when the ask
		// with implied falls to our price.
		boolean missed = side.isBid() ? future.getBidWithImplied() >= order.getPrice() : order.getPrice() >= future.getAskWithImplied();
		if (missed) {
			if (covInfo.originalFuture != null) {
				covInfo.defenseFut = future;
				covInfo.updateCount++;
				if (log.isInfoEnabled()) {log.info("Miss for defense, use original price=" + covInfo.originalPrice + ", id=" + covInfo.id);}
			} else {
				if (log.isInfoEnabled()) {log.info("Miss for special order after " + covInfo.updateCount + " updates, id=" + covInfo.id);}
				SpreadsCheckResult result = checkIfCanCloseWithSpreads(future, side.getAction(), covInfo.originalPrice, covInfo.id);
				if (result != null) {
					updateSpreadsAsDefense(future, order, covInfo, result, ordersToDelete, ordersToAdd, ordersToSwitchToDefense);
				} else {
					// Only the tag changes; with updateCount back at 0, the next recalculation
					// goes through the first-time path.
					covInfo.originalPrice = getWeakerPrice(order.getTradable(), side, covInfo.originalPrice);
					covInfo.updateCount = 0;
					if (log.isInfoEnabled()) {log.info("After miss for special order - start over with price-step: " + covInfo.originalPrice + ", id=" + covInfo.id);}
				}
			}
		}
	}

	/**
	 * Options have no defense logic: a miss only steps the original price weaker and restarts the
	 * count.
	 */
	private void updatePriceIfNeededNotFirstTimeForOption(Order order, SpecialOrderTag covInfo, BidAsk side) {
		Tradable tradable = order.getTradable();
		boolean missed = side.isBid() ? tradable.getBidWithImplied() >= order.getPrice() : order.getPrice() >= tradable.getAskWithImplied();
		if (missed) {
			if (log.isInfoEnabled()) {log.info("Miss for special order after " + covInfo.updateCount + " updates, id=" + covInfo.id);}

			covInfo.originalPrice = getWeakerPrice(tradable, side, covInfo.originalPrice);
			covInfo.updateCount = 0;
			if (log.isInfoEnabled()) {log.info("After miss for special order - start over with price-step: " + covInfo.originalPrice + ", id=" + covInfo.id);}
		}
	}

	/**
	 * If the original future's opposite side at the original price is not stable, the order
	 * returns to the original future. The new tag carries no defense or original future, so later
	 * passes treat it as a plain special with a count above zero.
	 */
	private void updatePriceIfNeededForDefenseVsOrig(Order order, SpecialOrderTag covInfo,
			List<Order> ordersToDelete, List<Order> ordersToAdd, BidAsk side, int orderAmount) {
		if (!priceIsStable(covInfo.originalFuture, side.getOpposite(), covInfo.originalPrice,
				covInfo.specialAmount, covInfo.smallSpecialAmount, covInfo.legSpecialAmount)) {
			Order originalOrder = oe.buyOrSell(order.getBuySell(), covInfo.originalFuture,
					orderAmount, covInfo.originalPrice);
			oe.deleteOrder(order);
			if (originalOrder != null) {
				SpecialOrderTag origCovInfo = new SpecialOrderTag(this, covInfo.specialAmount, covInfo.smallSpecialAmount, covInfo.legSpecialAmount, covInfo.id, covInfo.innerCoverInfo, covInfo.updateCount + 1, covInfo.originalPrice, this);
				originalOrder.setCoverInformation(origCovInfo);
				ordersToDelete.add(order);
				ordersToAdd.add(originalOrder);
			}
			if (log.isInfoEnabled()) {log.info("Special defense checking original: future " + covInfo.originalFuture.getStringID() + " amount decreased bellow special amount, send order for original future. Momentum: " + trend + ", id=" + covInfo.id);}
		}
	}

	/**
	 * When both spreads pass, the smaller value wins, and a tie goes to the next future, because
	 * min returns nextValue when they are equal. For example, prevValue 0.5 and nextValue 0.5 pick
	 * next.
	 */
	private void updateSpreadsAsDefense(Future future, Order order, SpecialOrderTag covInfo, SpreadsCheckResult result,
			List<Order> ordersToDelete, List<Order> ordersToAdd, List<Order> ordersToSwitchToDefense) {
		if (log.isInfoEnabled()) {log.info("Spreads condition: prev=" + result.prev + ", next=" + result.next + ", id=" + covInfo.id);}
		boolean prev = result.prev;
		if (prev && result.next) {//if both legs possible, take best by bellow param
			if (Math.min(result.prevValue, result.nextValue) == result.nextValue) {
				prev = false;
			}
		}

		if (prev) {
			updateSpreadsAsDefense(future, future.prevFut, result.prevPrice, covInfo, order, ordersToDelete, ordersToAdd, ordersToSwitchToDefense);
		} else {
			updateSpreadsAsDefense(future, future.nextFut, result.nextPrice, covInfo, order, ordersToDelete, ordersToAdd, ordersToSwitchToDefense);
		}
	}
	
	/**
	 * If the defense future's opposite side at the defense price is not stable, an order is sent
	 * there at once with updateCount 1 and the original is deleted. Otherwise the original order
	 * stays, its tag stores the defense future and price, its original price steps weaker, its
	 * count restarts, and its registration moves to the defense future.
	 */
	private void updateSpreadsAsDefense(Future origFuture, Future defenseFuture, float defensePrice, SpecialOrderTag covInfo,
			Order order, List<Order> ordersToDelete, List<Order> ordersToAdd, List<Order> ordersToSwitchToDefense) {
		if (!priceIsStable(defenseFuture, BidAsk.getBidAsk(order.getBuySell().getOpposite()), defensePrice,
				covInfo.specialAmount, covInfo.smallSpecialAmount, covInfo.legSpecialAmount)) {
			Order defenseOrder = oe.buyOrSell(order.getBuySell(), defenseFuture, order.getAmount(), defensePrice);
			oe.deleteOrder(order);
			if (defenseOrder != null) {
				SpecialOrderTag defenseCovInfo = new SpecialOrderTag(this, covInfo.specialAmount, covInfo.smallSpecialAmount, covInfo.legSpecialAmount, covInfo.id, covInfo.innerCoverInfo, 1, covInfo.originalPrice, this);
				defenseCovInfo.originalFuture = origFuture;
				defenseOrder.setCoverInformation(defenseCovInfo);
				ordersToAdd.add(defenseOrder);
				ordersToDelete.add(order);
				if (log.isInfoEnabled()) {log.info("Execute defense at opposite because of low amount, defense=" + defenseFuture.getStringID() + ". Momentum: " + trend + ", id=" + covInfo.id);}
			}
		} else {
			covInfo.updateCount = 0;
			covInfo.originalPrice = getWeakerPrice(order.getTradable(), order.getBuySell(), covInfo.originalPrice);
			covInfo.defenseFut = defenseFuture;
			covInfo.defensePrice = defensePrice;
			ordersToSwitchToDefense.add(order);
			if (log.isInfoEnabled()) {log.info("Execute special, checking defense leg " + defenseFuture.getStringID() + " at price " + defensePrice + ", originalPrice=" + covInfo.originalPrice + ", id=" + covInfo.id);}
		}
	}

	/**
	 * Fills on orders that are not active are also handled when their tag belongs to this
	 * instance. This covers max maker orders other than the last one, which are kept only in the
	 * tag's list.
	 */
	@Override
	public void dealHappened(Deal deal) {
		// Runs on the executor so deal handling is ordered with recalculations.
		exec.execute(() -> {
			Order order = deal.getOriginalOrder();
			// Fills with no original order, and fills of a single leg of a spread, are ignored.
			if (order == null || order.isSingleLegOfSpread()) {
				return;
			}
			if (activeOrders.contains(order)) {
				if (deal.isFullDeal()) {
					removeOrderFromSpecialHandling(order);
				}
				if (order.getCoverInformation() instanceof ChickenTag) {
					handleChickenOrder(order, deal);
				}
				if (order.getCoverInformation() instanceof MaxMakerTag) {
					handleMaxMakerDeal(order, deal);
				}
			} else {
				if (order.getCoverInformation() instanceof MaxMakerTag) {
					if(((MaxMakerTag) (order.getCoverInformation())).specialOrdersLogic.equals(this)) {
						handleMaxMakerDeal(order, deal);
					}
				} else if (order.getCoverInformation() instanceof ChickenTag) {
					if(((ChickenTag) (order.getCoverInformation())).specialOrdersLogic.equals(this)) {
						handleChickenOrder(order, deal);
					}
				}
			}
		});
	}

	/**
	 * For a quote chicken order, each fill sends a special on the opposite side for the filled
	 * amount, provided the order's side still has a price. The filled order is passed as the order
	 * to turn special.
	 */
	public void handleChickenOrder(Order order, Deal deal) {
		ChickenTag coverInformation = ((ChickenTag) order.getCoverInformation());
		if (coverInformation.isQuote) {
			Float price = order.getBuySell().tw.getSamePriceWithImplied(order.getTradable());
			if (price != null) {
				sendSpecial(order.getTradable(), order.getBuySell().getOpposite(), deal.getAmount(), order.getExecutionType(), getSpecialAmount(order.getTradable()), null, false, order);
				log.info("Sent special order as quote cover");
			}
		}
	}

	/**
	 * Fills add up in the tag. Net fill is total fills minus what was already sent as special.
	 * Once it reaches the tag amount, all orders of the group are deleted and any excess is sent
	 * as a special on the opposite side. For example, amount 10 with fills totalling 13 and
	 * nothing sent yet deletes the group, sends 3, and records 3 as sent.
	 */
	private void handleMaxMakerDeal(Order order, Deal deal) {
		MaxMakerTag coverInformation = ((MaxMakerTag) order.getCoverInformation());
		coverInformation.increaseFillAmount(deal.getAmount());
		int fillAmount = coverInformation.getFillAmount() - coverInformation.specialAmountSent;
		if (fillAmount >= coverInformation.amount) {
			deleteMaxMakerOrders(order);
			int extraAmount = fillAmount - coverInformation.amount;
			if (extraAmount > 0) {
				sendSpecial(order.getTradable(), order.getBuySell().getOpposite(), extraAmount, order.getExecutionType(), getSpecialAmount(order.getTradable()), null, false, null);
				coverInformation.specialAmountSent += extraAmount;
			}
		}
	}

	/**
	 * Stops the special handling of the order.
	 * @param order
	 * @return true if the order was handled by this logic
	 */
	public boolean removeOrderFromSpecialHandling(Order order) {
		// Keys are removed the same way each tag type was registered: defense future only, spread
		// plus legs, the order's tradable, or the predictor's tradables.
		if (activeOrders.remove(order)) {
			if (order.getCoverInformation() instanceof SpecialOrderTag) {
				SpecialOrderTag covInfo = ((SpecialOrderTag) order.getCoverInformation());
				Future defenseFut = covInfo.defenseFut;
				// An order with a defense future is registered only under that future, so that is
				// the only key removed.
				if (defenseFut != null) {
					activeOrdersByAffectingTradable.remove(defenseFut, order);
				} else if (covInfo.affectingLegs != null) {
					activeOrdersByAffectingTradable.remove(order.getTradable(), order);
					for (Future leg : covInfo.affectingLegs) {
						activeOrdersByAffectingTradable.remove(leg, order);
					}
				} else {
					activeOrdersByAffectingTradable.remove(order.getTradable(), order);
				}
				// Hammers are also dropped from the open set and the listener is told.
				if (covInfo.isHammer) {
					openSpecialOrders.remove(order);
					hammerListener.hammerOrderRemoved(order.getTradable(), order);
				}
			} else if (order.getCoverInformation() instanceof ChickenTag || order.getCoverInformation() instanceof SpecialForexTag || order.getCoverInformation() instanceof SpecialEtfTag) {
				activeOrdersByAffectingTradable.remove(order.getTradable(), order);
			} else if (order.getCoverInformation() instanceof MaxMakerTag) {
				// A max maker order with no replacement and no deleteFromLogic mark takes its
				// whole group down. Otherwise it is only unregistered, and the one-off
				// deleteFromLogic mark is cleared when no replacement follows.
				if (order.orderToBeReplacedWith == null && !((MaxMakerTag) order.getCoverInformation()).deleteFromLogic) {
					deleteMaxMakerOrders(order);
				} else {
					activeOrdersByAffectingTradable.remove(order.getTradable(), order);
					if (order.orderToBeReplacedWith == null) {
						((MaxMakerTag) order.getCoverInformation()).deleteFromLogic = false;
					}
				}
			} else if (order.getCoverInformation() instanceof HunterTag) {
				activeOrdersByAffectingTradable.remove(order.getTradable(), order);
				openSpecialOrders.remove(order);
				hammerListener.hammerOrderRemoved(order.getTradable(), order);
			} else if (order.getCoverInformation() instanceof PredictiveOrderTag){
				// Predictive orders are registered only under the predictor's tradables, not the
				// order's own tradable.
				Collection<? extends Tradable> affectingTradables = ((PredictiveOrderTag) order.getCoverInformation()).predictor.getTradablesForRecalcOrder();
				for (Tradable affectingTradable : affectingTradables) {
					activeOrdersByAffectingTradable.remove(affectingTradable, order);
				}
			} else {
				log.error("Order was found in active orders with covInfo=null, order=" + order.getId());
			}

			return true;
		} else {
			// A max maker order that is not active, such as one held only in its tag's list, still
			// takes its group down when it belongs to this instance.
			if (order.getCoverInformation() instanceof MaxMakerTag) {
				if (((MaxMakerTag) order.getCoverInformation()).specialOrdersLogic.equals(this) && order.orderToBeReplacedWith == null && !((MaxMakerTag) order.getCoverInformation()).deleteFromLogic) {
					deleteMaxMakerOrders(order);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Approval, modification and cancel-failure callbacks need no action here.
	 */
	@Override
	public void orderApproved(Order order) {}

	@Override
	public void orderModified(Order order) {}

	@Override
	public void orderCancledFailure(Order order) {}

	/**
	 * Runs on the caller's thread, not the executor.
	 */
	@Override
	public void orderDeleted(Order order) {
		// Only orders this logic owned get the follow-up below.
		if (removeOrderFromSpecialHandling(order)) {
			// A replacement is registered again only when it carries the very same tag object,
			// under the same keys as before. Replacements that got a new tag are registered
			// through recalcOrders' additions instead.
			if (order.orderToBeReplacedWith != null && order.orderToBeReplacedWith.getCoverInformation() == order.getCoverInformation()) {
				if (order.getCoverInformation() instanceof SpecialOrderTag) {
					SpecialOrderTag covInfo = ((SpecialOrderTag) order.getCoverInformation());
					Future defenseFut = covInfo.defenseFut;
					if (defenseFut != null) {
						add(order.orderToBeReplacedWith, defenseFut);
					} else if (covInfo.affectingLegs != null) {
						add(order.orderToBeReplacedWith, covInfo.affectingLegs);
					} else {
						add(order.orderToBeReplacedWith, order.getTradable());
					}
				} else {
					add(order.orderToBeReplacedWith, order.getTradable());
				}
				PlatformUIUtils.reportInfoMsg("Special Orders Logic - order was replaced, id=" + order.getId());
			} else {
				// For rejected orders, one of three paths applies. If the rejected order was an
				// update of a special order, the old order is managed again. If it was a former
				// hammer, it is resent. If it was an update of a predictive hunt, the old order is
				// restored with a new reference price.
				if (order.getOrderStatus().isRejected()) {
					if (order.orderToReplace != null && order.orderToReplace.getCoverInformation() instanceof SpecialOrderTag) {
						Order originalOrder = order.orderToReplace;
						SpecialOrderTag covInfo = ((SpecialOrderTag) originalOrder.getCoverInformation());
						Future defenseFut = covInfo.defenseFut;
						if (defenseFut != null) {
							add(originalOrder, defenseFut);
						} else if (covInfo.affectingLegs != null) {
							add(originalOrder, covInfo.affectingLegs);
						} else {
							add(originalOrder, originalOrder.getTradable());
						}
						PlatformUIUtils.reportInfoMsg("Special Orders Logic - order uref=" + order.getUserReference() + " was rejected after update, returning old order to be managed, id=" + originalOrder.getId());
					} else if (order.getCoverInformation() instanceof SpecialOrderTag) {
						// The resent order keeps the same tag, so the retry count carries over.
						// After 5 resends the user gets an error and no more attempts are made.
						SpecialOrderTag coverInformation = ((SpecialOrderTag) order.getCoverInformation());
						if (coverInformation.wasHammer) {
							if (coverInformation.rejectedHammerRetryAttemptsCount < 5) {
								coverInformation.rejectedHammerRetryAttemptsCount++;
								Order newOrder = oe.newOrder(order.getAccount(), order.getTradable(), order.getAmount(), order.getPrice(), order.getBuySell(),
										order.getExecutionType(), order.getOrderType(), order.isSellShort, order.getIcebergAmount());
								if (newOrder != null) {
									newOrder.setCoverInformation(coverInformation);
									add(newOrder, newOrder.getTradable());
									if (log.isInfoEnabled()) {log.info("Resend hammer order that was rejected, uref=" + newOrder.getId() + ", id=" + coverInformation.id);}
								}
							} else {
								PlatformUIUtils.reportErrorMsg("Hammer order was rejected more than 5 times - will stop trying, tradable=" + order.getTradable().getNameForDisplay() + " " + order.getBuySell() + " " + order.getAmount() + " @ " + order.getPrice());
							}
						}
					} else if(order.orderToReplace != null && order.orderToReplace.getCoverInformation() instanceof PredictiveOrderTag) {
						final Order originalOrder = order.orderToReplace;
						PredictiveOrderTag covInfo = ((PredictiveOrderTag) originalOrder.getCoverInformation());
						if(covInfo.isPredictiveHunt) {
							// The reference moves one step past the old order price: up for a buy,
							// down for a sell.
							covInfo.setReferencePrice(originalOrder.isBuy() ? originalOrder.getTradable().increasePriceByStep(originalOrder.getPrice()) : originalOrder.getTradable().decreasePriceByStep(originalOrder.getPrice()));
							final Collection<? extends Tradable> tradablesForRecalcOrder = covInfo.predictor.getTradablesForRecalcOrder();
							add(originalOrder, tradablesForRecalcOrder.toArray(new Tradable[tradablesForRecalcOrder.size()]));
							log.info("PredictiveOrder uref=" + order.getUserReference() + " was rejected after update, returning old order to be managed, orderId=" + originalOrder.getId() + ", id=" + covInfo.id);
						}
					}
				} else if(order.getCoverInformation() instanceof SpecialEtfTag && ((SpecialEtfTag) order.getCoverInformation()).updateOrder) {
				    // updateOrder was set by recalcOrders before deleting a mid ETF order; the
				    // fresh order reuses the tag's id.
				    SpecialEtfTag coverInformation = (SpecialEtfTag)order.getCoverInformation();
				    sendSpecialETFOrder(order.getTradable(), order.getBuySell(), order.getAmount(), coverInformation.standardAmount, coverInformation.id);

				} else { 
					PlatformUIUtils.reportInfoMsg("Special Orders Logic - order was deleted, id=" + order.getId());
				}
			}
		}
	}

	/**
	 * True when the side's top price is beyond the tested price, when there is no top, or when the
	 * trend favours the side. False when the top is on the other side of the price. At the same
	 * price, the amount decides, except that a two-leg spread priced exactly as its legs counts as
	 * stable. For example, top amount 300 at the tested price with specialAmount 500 is not
	 * stable.
	 */
	private boolean priceIsStable(Tradable t, BidAsk side, float price, int specialAmount, int smallSpecialAmount, int legSpecialAmount) {
		// A trend whose sign matches the side multiplier makes that side stable regardless of the
		// book.
		if (trend != null && side.getAction().getMult() * trend > 0) {
			return true;
		}
		
		Float refPrice = side.getAction().tw.getSamePriceWithImplied(t);
		Integer refAmount = side.getAction().tw.getSameAmountWithImplied(t);

		if (refPrice == null) {
			return true;
		}
		// The 0.00001 tolerance keeps float noise from counting as a price difference.
		if ((refPrice - price) * side.getAction().getMult() > 0.00001) {
			return true;
		}
		if (price != refPrice) {
			return false;
		}
		// Needs at least smallSpecialAmount on the spread, and legSpecialAmount on the first leg's
		// same side and on the second leg's opposite side.
		if (t.isMultiLeg() && refAmount >= smallSpecialAmount) {
			//a spread priced as its legs is stable
			MultiLeg spread = (MultiLeg) t;
			if (spread.getMultiLegType() == MultiLegType.Spread) {
				if (side.getAction().tw.getSameAmountWithImplied(spread.getLegs()[0]) >= legSpecialAmount &&
						side.getAction().tw.getOppositeAmountWithImplied(spread.getLegs()[1]) >= legSpecialAmount) {
					Float nearPrice = side.getAction().tw.getSamePriceWithImplied(spread.getLegs()[0]);
					Float farPrice = side.getAction().tw.getOppositePriceWithImplied(spread.getLegs()[1]);
					
					if (nearPrice != null && farPrice != null) {
						// The leg-implied price is rounded half-down to a valid spread price and
						// compared with the spread's top price.
						if (Float.compare(spread.getClosestPriceNew(nearPrice - farPrice, RoundingMode.HALF_DOWN), refPrice) == 0) {
							return true;
						}

					}
				}
			}
		}
		
		return (refAmount >= specialAmount);
	} 

	/**
	 * Returns the weaker price when the opposite side at that price is not stable, otherwise the
	 * given price.
	 */
	public float getNewPrice(Tradable tradable, BuySell action, float price, int specialAmount, int smallSpecialAmount, int legSpecialAmount) {
		BidAsk side = BidAsk.getBidAsk(action);
		float weakerPrice = getWeakerPrice(tradable, side, price);
		return (priceIsStable(tradable, side.getOpposite(), weakerPrice,
				specialAmount, smallSpecialAmount, legSpecialAmount)) ? price : weakerPrice;
	}

	/**
	 * Stepping weaker for the opposite action gives the stronger price for this action.
	 */
	public float getStrongerPrice(Tradable t, BuySell action, float price) {
		return getWeakerPrice(t, action.getOpposite(), price);
	}

	public float getWeakerPrice(Tradable t, BidAsk side, float price) {
		return getWeakerPrice(t, side.getAction(), price);
	}

	/**
	 * The step is measured at the price itself: the step up for a buy, the step down for a sell.
	 * It is applied in the action's multiplier direction, and the result is snapped to a valid
	 * price for the action.
	 */
	public float getWeakerPrice(Tradable t, BuySell action, float price) {
		float step = (float) (action.isBuy() ? t.getStepUp(price) : t.getStepDown(price));
		final float newPrice = price + step * action.getMult();
		return t.getClosestPriceNew(newPrice, action);
	}

	/**
	 * Linear scan over active orders; the tradable is compared by reference and the price exactly.
	 */
	public boolean contains(Tradable tradable, Float price) {
		for (Order order : activeOrders) {
			if (order.getTradable() == tradable && order.getPrice() == price) {
				return true;
			}

		}
		return false;
	}

	public Set<Order> getActiveOrders() {
		return activeOrders;
	}

	/**
	 * No hammer, no quote order, no order to turn special, and no split, since the overload below
	 * sets maxAmountForLogic to amount.
	 */
	public Order sendSpecialIfNeeded(Tradable tradable, BuySell action, float price, int amount, ExecutionType executionType, int specialAmount, int smallSpecialAmount, int legSpecialAmount) {
		return sendSpecialIfNeeded(tradable, action, price, amount, executionType, specialAmount, smallSpecialAmount, legSpecialAmount, false, null);
	}

	public Order sendSpecialIfNeeded(Tradable tradable, BuySell action, float price, int amount, ExecutionType executionType, int specialAmount, int smallSpecialAmount, int legSpecialAmount, boolean isHammer, Order quoteOrder) {
		return sendSpecialIfNeeded(tradable, action, price, amount, executionType, specialAmount, smallSpecialAmount, legSpecialAmount, null, isHammer,quoteOrder);
	}
	
	/**
	 * Passes amount as maxAmountForLogic, so nothing is split off at the opposite.
	 */
	public Order sendSpecialIfNeeded(Tradable tradable, BuySell action, float price, int amount, ExecutionType executionType, 
			int specialAmount, int smallSpecialAmount, int legSpecialAmount, Order orderToTurnSpecial, boolean isHammer, Order quoteOrder) {
		float weakerPrice = getWeakerPrice(tradable, action, price);
		return sendSpecialIfNeeded(tradable, action, price, weakerPrice, amount, executionType, specialAmount, smallSpecialAmount, legSpecialAmount, amount, null, orderToTurnSpecial, isHammer, quoteOrder);
	}

	/**
	 * Takes a new id and manages hammers.
	 */
	public Order sendSpecialIfNeeded(Tradable tradable, BuySell action, float price, float weakerPrice, int amount, ExecutionType executionType, int specialAmount, int smallSpecialAmount, int legSpecialAmount,
			int maxAmountForLogic, CoverInformation innerCoverInfo, Order orderToTurnSpecial, boolean isHammer, Order quoteOrder) {
		return sendSpecialIfNeeded(tradable, action, price, weakerPrice, amount, executionType, specialAmount, smallSpecialAmount, legSpecialAmount, maxAmountForLogic, innerCoverInfo, idGenerator.incrementAndGet(), orderToTurnSpecial, isHammer, true, quoteOrder);
	}
	
	/**
	 * The given price is used as the weaker price, and the price one step stronger as the starting
	 * price. All three special amounts are the same value, and the hammer is left to
	 * unManagedHammerExtension.
	 */
	public Order sendUnManagedHammerOrder(Tradable tradable, BuySell action, float price, int amount, ExecutionType executionType, int specialAmount, CoverInformation innerCoverInfo) {
		float strongerPrice = getStrongerPrice(tradable, action, price);
		return sendSpecialIfNeeded(tradable, action, strongerPrice, price, amount, executionType, specialAmount, specialAmount, specialAmount, amount, innerCoverInfo, idGenerator.incrementAndGet(), null, true, false, null);
	}

	/**
	 * Five stages. Futures first try closing through neighbouring spreads. Amount above
	 * maxAmountForLogic is sent at the weaker price at once. The price steps weaker if the
	 * opposite side is not stable. The order is then placed, updated or kept locally. Finally it
	 * is tagged and registered.
	 */
	private Order sendSpecialIfNeeded(Tradable tradable, BuySell action, float price, float weakerPrice, int amount, ExecutionType executionType, int specialAmount, int smallSpecialAmount, int legSpecialAmount,
			int maxAmountForLogic, CoverInformation innerCoverInfo, int id, Order orderToTurnSpecial, boolean isHammer, boolean manageHammer, Order quoteOrder) {
		if (log.isInfoEnabled()) {log.info("Special " + action.name() + " " + tradable.getNameForDisplay() + ", price=" + price + ", amount=" + amount + ", specialAmount=" + specialAmount + ", maxAmountForLogic=" + maxAmountForLogic + ", id=" + id + ", isHammer=" + isHammer + ", manageHammer=" + manageHammer);}

		// Unmanaged hammers skip the spreads attempt.
		if (tradable.isFuture() && (!isHammer || manageHammer)) {
			Float oppPrice = action.tw.getSamePriceWithImplied(tradable);
			if (oppPrice != null) {
				float step = (float) (action.isBuy() ? tradable.getStepUp(oppPrice) : tradable.getStepDown(oppPrice));
				// The same-side top price moved one step in the action's direction is compared
				// with the weaker price, and spreads are tried when the difference has the
				// opposite sign to the action multiplier.
				oppPrice = oppPrice + step * action.getMult();
				float priceDiff = weakerPrice - oppPrice;
				// Base-32 prices are subtracted after converting out of base 32, and the
				// difference is converted back.
				if (tradable.isBase32()) {
					priceDiff = BaseConversionUtils.convertToBase32(
							BaseConversionUtils.convertFromBase32(weakerPrice) - BaseConversionUtils.convertFromBase32(oppPrice));
				}
				float diff = Stuff.removeFloatBullshit(priceDiff, tradable.getStep());
				if (diff * action.getMult() < 0) {
					Order order =
							tryToCloseWithSpreads((Future) tradable, action, amount, weakerPrice, specialAmount, smallSpecialAmount, legSpecialAmount, maxAmountForLogic,
									id, innerCoverInfo, isHammer, executionType);
					if (order != null)
						return order;
				}
			}
		}

		// The excess goes out at once at the weaker price with the inner tag. For example, amount
		// 12 with a maximum of 8 sends 4 now and manages 8. If the maximum is 0, that order is
		// returned and nothing is managed.
		if (amount > maxAmountForLogic) {
			int amountForOpposite = amount - maxAmountForLogic;

			Order order = oe.buyOrSell(action, tradable, amountForOpposite, weakerPrice, executionType);
			order.setCoverInformation(innerCoverInfo);
			amount = maxAmountForLogic;
			if (amount == 0) {
				return order;
			}
			if (log.isInfoEnabled()) {log.info("Amount more than max, execute at opposite, id=" + id);}
		}

		int updateCounter = 0;

		// updateCounter 1 marks an order that starts at the weaker price, which makes recalcOrders
		// skip the first-time path.
		float newPrice = getNewPrice(tradable, action, price, specialAmount, smallSpecialAmount, legSpecialAmount);
		if (price != newPrice) {
			price = newPrice;
			updateCounter = 1;
			if (log.isInfoEnabled()) {log.info("Before sending special amount at opposite is less than special amount, send at opposite, id=" + id);}
		} else if (log.isInfoEnabled()) {
			log.info("Sending special at price " + price + ", id=" + id);
		}

		boolean wasHammer = false;
		Order newOrder = orderToTurnSpecial;
		// An order to turn special whose price does not change is kept as it is and only gets the
		// tag.
		if (orderToTurnSpecial == null || updateCounter > 0) {
			if(orderToTurnSpecial != null) {
				newOrder = oe.updateOrder(orderToTurnSpecial, price, amount);
			} else if (isHammer && updateCounter == 0) {
				newOrder = new Order(tradable, amount, price, action, oe.getDefaultAccount(), executionType, oe.getNextUserRef());
			} else if(isHammer && !manageHammer) {
				unManagedHammerExtension.sendHammerOrder(action, tradable, price, amount, executionType, innerCoverInfo, specialAmount, null);
				newOrder = null;
			} else {
				// A hammer that is sent straight away is tagged as a former hammer, not a hammer,
				// so a rejection resends it through orderDeleted.
				wasHammer = isHammer; //a rejected former hammer order gets resent
				isHammer = false;
				newOrder = oe.buyOrSell(action, tradable, amount, price, executionType);
			}
		}
		if (newOrder != null) {
			SpecialOrderTag coverInformation = new SpecialOrderTag(this, specialAmount, smallSpecialAmount, legSpecialAmount, id, innerCoverInfo, updateCounter, weakerPrice, isHammer, manageHammer, this, quoteOrder);
			coverInformation.wasHammer = wasHammer;
			newOrder.setCoverInformation(coverInformation);
			if (isHammer) {
				openSpecialOrders.add(newOrder);
				hammerListener.hammerOrderAdded(tradable, newOrder);
			}
			// Spreads are registered under themselves and each leg, and affectingLegs lets removal
			// find those keys again.
			if (tradable.isMultiLeg()) {
				MultiLeg multiLeg = (MultiLeg) tradable;
				coverInformation.affectingLegs = multiLeg.getLegs();
				Tradable[] affectingTradables = new Tradable[multiLeg.getLegs().length + 1];
				affectingTradables[0] = tradable;
				System.arraycopy(multiLeg.getLegs(), 0, affectingTradables, 1, multiLeg.getLegs().length);
				add(newOrder, affectingTradables);
			} else {
				add(newOrder, newOrder.getTradable());
			}
		}
		return newOrder;
	}

	/**
	 * Looks at the spreads from the previous future to this one and from this one to the next.
	 * Each side gets a value from the spread mid and the neighbour's weaker price, and passes when
	 * the value is below the base asset's special B parameter. Returns null when neither side
	 * passes or there is no multi-leg market.
	 */
	private SpreadsCheckResult checkIfCanCloseWithSpreads(Future future, BuySell action, float price, int id) {
		// ignoreMultiLegs returns true for the listed base assets, so spreads are not tried for
		// them.
		if (ignoreMultiLegs(future.getBaseAsset())) {
			return null;
		}

		boolean prev = false;
		boolean next = false;
		Float prevValue = null;
		Float nextValue = null;
		Float prevPrice = null;
		Float nextPrice = null;
		
		MultiLegMarket multiLegMarket = marketsManager.getMultiLegMarket(future.getBaseAsset());
		if (multiLegMarket != null) {
			if (future.prevFut != null) {
				MultiLeg multiLeg = multiLegMarket.getMultiLeg(new int[] {future.prevFut.getMonthSettings().getIndex(), future.getMonthSettings().getIndex()});
				if (multiLeg != null) {
					Float spreadMid = calcMultiLegMid(multiLeg);
					prevPrice = action.tw.getSamePriceWithImplied(future.prevFut);
					if (spreadMid != null && prevPrice != null) {
						// The neighbour's same-side price is stepped weaker for the action before
						// use.
						prevPrice = getWeakerPrice(future.prevFut, action, prevPrice);
						// For example, with getMult +1, prevPrice 101, price 100 and spread mid
						// 0.5, the value is 0.5, which passes if special B is above 0.5.
						prevValue = (prevPrice - price - spreadMid) * action.getMult();
						prev = prevValue < SpecialParamsProvider.instance.getSpecialB(future.getBaseAsset());
					}
				}
			}
			
			if (future.nextFut != null) {
				MultiLeg multiLeg = multiLegMarket.getMultiLeg(new int[] {future.getMonthSettings().getIndex(), future.nextFut.getMonthSettings().getIndex()});
				if (multiLeg != null) {
					Float spreadMid = calcMultiLegMid(multiLeg);
					nextPrice = action.tw.getSamePriceWithImplied(future.nextFut);
					if (spreadMid != null && nextPrice != null) {
						nextPrice = getWeakerPrice(future.nextFut, action, nextPrice);
						// The next-side value is the spread mid minus the price difference to the
						// next future, times the multiplier.
						nextValue = (spreadMid - (price - nextPrice)) * action.getMult();
						next = nextValue < SpecialParamsProvider.instance.getSpecialB(future.getBaseAsset());
					}
				}
			}
		}

		if (!prev && !next) {
			if (log.isInfoEnabled()) {log.info("Spreads condition did not pass, id=" + id);}
			return null;
		}
		return new SpreadsCheckResult(prev, next, prevPrice, nextPrice, prevValue, nextValue);
	}

	private boolean ignoreMultiLegs(BaseAsset baseAsset) {
		return baseAsset == TABaseAsset.GBL || 
			baseAsset == TABaseAsset.GBM ||	
			baseAsset == TABaseAsset.GBS || 
			baseAsset == TABaseAsset.GILTG || 
			baseAsset == TABaseAsset.GILTH || 
			baseAsset == TABaseAsset.GILTR; 
	}

	/**
	 * The excess above maxAmountForLogic goes straight to the chosen neighbours. The rest is sent
	 * through sendSpecialGeneration2; when both neighbours pass, it is split with the larger half
	 * on the previous future. For example, 5 becomes 3 on previous and 2 on next, and only the
	 * previous order is returned.
	 */
	private Order tryToCloseWithSpreads(Future future, BuySell action, int amount, float price, int specialAmount, int smallSpecialAmount, int legSpecialAmount, int maxAmountForLogic, int id, CoverInformation innerCoverInfo, boolean isHammer, ExecutionType executionType) {
		SpreadsCheckResult result = checkIfCanCloseWithSpreads(future, action, price, id);

		if (result == null) {
			return null;
		}
		
		if (log.isInfoEnabled()) {log.info("Spreads condition: prev=" + result.prev + ", next=" + result.next + ", id=" + id);}
		
		if (amount > maxAmountForLogic) {
			int amountForOpposite = amount - maxAmountForLogic;
			executeSpreadsExtraAmountAtOpposite(future, action, result.prev, result.next, result.prevPrice, result.nextPrice, amountForOpposite, executionType);
			amount = maxAmountForLogic;
			if (log.isInfoEnabled()) {log.info("Spreads: amount more than max, execute at opposite, id=" + id);}
		}

		Order order;
		if (result.prev && result.next) {//if both legs possible, take half for each

			int amount1 = (int) Math.ceil(amount / 2.0f);
			order = sendSpecialGeneration2(action, future, future.prevFut, amount1, price, specialAmount, smallSpecialAmount,
					legSpecialAmount, result.prevPrice, id, innerCoverInfo, isHammer, executionType);
			int amount2 = amount - amount1;
			if (amount2 > 0) {
				sendSpecialGeneration2(action, future, future.nextFut, amount2, price, specialAmount, smallSpecialAmount,
						legSpecialAmount, result.nextPrice, id, innerCoverInfo, isHammer, executionType);
			}
		} else 	if (result.prev) {
			order = sendSpecialGeneration2(action, future, future.prevFut, amount, price, specialAmount, smallSpecialAmount,
					legSpecialAmount, result.prevPrice, id, innerCoverInfo, isHammer, executionType);
		} else {
			order = sendSpecialGeneration2(action, future, future.nextFut, amount, price, specialAmount, smallSpecialAmount,
					legSpecialAmount, result.nextPrice, id, innerCoverInfo, isHammer, executionType);
		}
		return order;
	}

	/**
	 * Sent at the neighbours' weaker prices with the same rounding-up split; these orders are not
	 * tagged or registered.
	 */
	private void executeSpreadsExtraAmountAtOpposite(Future future, BuySell action, boolean prev, boolean next,
			Float prevPrice, Float nextPrice, int amount, ExecutionType executionType) {
		if (prev && next) {//if both legs possible, take half for each

			int amount1 = (int) Math.ceil(amount / 2.0f);
			oe.buyOrSell(action, future.prevFut, amount1, prevPrice, executionType);
			int amount2 = amount - amount1;
			if (amount2 > 0) {
				oe.buyOrSell(action, future.nextFut, amount2, nextPrice, executionType);
			}
		} else if (prev) {
			oe.buyOrSell(action, future.prevFut, amount, prevPrice, executionType);
		} else {
			oe.buyOrSell(action, future.nextFut, amount, nextPrice, executionType);
		}
	}

	/**
	 * If the defense future's opposite side at the defense price is not stable, the order goes
	 * straight to the defense future with updateCount 1. Otherwise it goes to the original future
	 * at the original price with the defense fields set and updateCount 0. Either way it is
	 * registered under the defense future.
	 */
	private Order sendSpecialGeneration2(BuySell action, Future origFuture, Future defenseFuture, int amount, float originalPrice,
			int specialAmount, int smallSpecialAmount, int legSpecialAmount, Float defensePrice, int id, CoverInformation innerCoverInfo, boolean isHammer, ExecutionType executionType) {
		if (!priceIsStable(defenseFuture, BidAsk.getBidAsk(action.getOpposite()), defensePrice,
				specialAmount, smallSpecialAmount, legSpecialAmount)) {
			Order defenseOrder = oe.buyOrSell(action, defenseFuture, amount, defensePrice, executionType);
			if (defenseOrder != null) {
				SpecialOrderTag defenseCovInfo = new SpecialOrderTag(this, specialAmount, smallSpecialAmount, legSpecialAmount, id, innerCoverInfo, 1, originalPrice, this);
				defenseCovInfo.originalFuture = origFuture;
				defenseCovInfo.wasHammer = isHammer;
				defenseOrder.setCoverInformation(defenseCovInfo);
				add(defenseOrder, defenseFuture);
				if (log.isInfoEnabled()) {log.info("Execute defense at opposite because of low amount, defense=" + defenseFuture.getStringID() + ". Momentum: " + trend + ", id=" + id);}
			}
			return defenseOrder;
		} else {
			Order newOrder = oe.buyOrSell(action, origFuture, amount, originalPrice, executionType);
			if (newOrder != null) {
				SpecialOrderTag specialOrderTag = new SpecialOrderTag(this, specialAmount, smallSpecialAmount, legSpecialAmount, id, innerCoverInfo, 0, originalPrice, this);
				specialOrderTag.defenseFut = defenseFuture;
				specialOrderTag.defensePrice = defensePrice;
				specialOrderTag.wasHammer = isHammer;
				newOrder.setCoverInformation(specialOrderTag);
				add(newOrder, defenseFuture);
				if (log.isInfoEnabled()) {log.info("Execute special, checking defense leg " + defenseFuture.getStringID() + " at price " + defensePrice + ", id=" + id);}
			}
			return newOrder;
		}
	}

	/**
	 * Our amount is counted in our side's total only when we are not already on its first layer,
	 * where the book already includes it. The ratio uses integer division: 50 against 10 gives 5
	 * and steps back one level, while 49 gives 4. Below the ratio, an order off the first layer
	 * joins it. With no top price or an empty opposite side, the price stays.
	 */
	private float getPriceForSpecialForex(float orderPrice, int orderAmount, BuySell action, Tradable tradable) {
		final Quotes sameActionQuotes = action.tw.getSameActionQuotes(tradable);
		Float price = sameActionQuotes.getNullablePrice();
		final boolean firstLayer = (price != null) && orderPrice == price;
		int mySideAmount = sameActionQuotes.getAmount();
		mySideAmount = firstLayer ? mySideAmount : mySideAmount + orderAmount;
		int oppositeAmount = action.tw.getOppositeActionQuotes(tradable).getAmount();
		if (price != null && oppositeAmount != 0) {
			if (mySideAmount / oppositeAmount >= MAX_MAKER_MAX_VALUE) { //my side much larger than the opposite side -> go back a layer
				return getWeakerPrice(tradable, action, price);
			} else if (!firstLayer) { //not on the first layer -> join it
				return price;
			}
		}
		return orderPrice;
	}

	/**
	 * calculation of form:
	 * mid = (bid * askAmount + ask * bidAmount) / (askAmount + bidAmount) if the spread is one step, or
	 * mid = (ask + bid) / 2 otherwise
	 * @param multiLeg
	 * @return the mid price, or null if there is no bid or ask
	 */
	private Float calcMultiLegMid(MultiLeg multiLeg) {
		// The one-step weighted form, traced: bid 10, ask 11, bid amount 30, ask amount 10 give
		// (10×10 + 30×11) / 40 = 10.75, which leans toward the side with less quantity.
		Float bid = multiLeg.getNullableBid();
		Float ask = multiLeg.getNullableAsk();
		if (bid != null && ask != null) {
			// Width in steps is rounded, using the step measured at the bid.
			int spreadInSteps = (int) Math.round((ask - bid) / multiLeg.getStep(bid));
			if (spreadInSteps == 1) {
				int bidAmount = multiLeg.getBidAmount();
				int askAmount = multiLeg.getAskAmount();
				// With no quantity on either side the weighted form would divide by zero.
				if (bidAmount == 0 && askAmount == 0) {
					return null;
				}
				return (askAmount * bid + bidAmount * ask) / (askAmount + bidAmount);
			} else {
				return (ask + bid)/2f;
			}
		}
		return null;
	}

	/**
	 * The order is sent at once. The reference price is the opposite price for hunts and the
	 * same-side price for quotes. The order is registered only under the predictor's tradables.
	 */
	public void sendPredictiveOrder(Tradable tradable, BuySell action, int amount, float price, ExecutionType executionType,
									final RandomForestFuturePredictorIfc predictorWrapper, boolean isPredictiveHunt) {
		int id = idGenerator.incrementAndGet();
		if (log.isInfoEnabled()) {log.info("Sending predictive order for future: " + tradable.getName() + " action: " + action.name() + " amount: " + amount + " price: " + price + ", isPredictiveHunt=" + isPredictiveHunt + ", id=" + id);}
		Order order = oe.buyOrSell(action, tradable, amount, price, executionType);
		PredictiveOrderTag coverInformation = new PredictiveOrderTag(id, this, predictorWrapper, isPredictiveHunt);
		coverInformation.setReferencePrice(isPredictiveHunt ? action.tw.getOppositePriceWithImplied(tradable) : action.tw.getSamePriceWithImplied(tradable));
		order.setCoverInformation(coverInformation);
		activeOrders.add(order);
		for (Tradable affectingTradable : predictorWrapper.getTradablesForRecalcOrder()) {
			activeOrdersByAffectingTradable.put(affectingTradable, order);
		}
	}

	/**
	 * Returns null without sending when the withdraw test already passes. A quote order skips the
	 * first-layer and defense-layer checks, because isQuote is negated into
	 * leaveInMarketIfNotFirstLayer.
	 */
	public Order sendChickenOrder(Tradable tradable, BuySell action, int amount, float price,
			ExecutionType executionType, Integer chickenAmount, boolean isQuote, int defenseLayers) {
		if (!shouldWithdrawChickenOrder(tradable, price, BidAsk.getBidAsk(action), chickenAmount, !isQuote, defenseLayers)) {
			if (log.isInfoEnabled()) {log.info("Sending chicken order for tradable: " + tradable.getName() + " action: " + action.name() + " amount: " + amount + " price: " + price + " chicken amount: " + chickenAmount + " isQuote: " + isQuote);}

			Order order = oe.buyOrSell(action, tradable, amount, price, executionType);
			if (order != null) {
				order.setCoverInformation(new ChickenTag(chickenAmount, isQuote, defenseLayers, this));
				activeOrders.add(order);
				activeOrdersByAffectingTradable.put(order.getTradable(), order);
			}
			return order;
		} else {
			return null;
		}
	}

	/**
	 * The same-side reference amount decides a multiplier: reference divided by 1000, clamped to
	 * 1–5. The total is capped at five times the reference and sent as one order, or as two equal
	 * orders when the multiplier is above 1. For example, reference 3500 and amount 10 give
	 * multiplier 3, total 30, and two orders of 15. A zero reference sends nothing.
	 */
	public void sendMaxMakerOrder(Tradable tradable, BuySell action, int amount, float price,
			ExecutionType executionType) {

		int refAmount;
		if (tradable.isFuture()) {
			Future future = (Future) tradable;
			refAmount = action.tw.getSameAmountWithImplied(future);
		} else {
			Quotes quotes = action.tw.getSameActionQuotes(tradable);
			refAmount = quotes.getAmount();
		}
		int param = Math.min(Math.max(refAmount / 1000, 1), MAX_MAKER_MAX_VALUE);
		int totalAmount = amount * param;

		if (refAmount != 0) {
			totalAmount = Math.min(totalAmount, refAmount * MAX_MAKER_MAX_VALUE);
			int numOfOrders = param == 1 ? 1 : 2;
			int singleOrderAmount = totalAmount / numOfOrders;

			MaxMakerTag coverInformation = new MaxMakerTag(amount, this);
			if (log.isInfoEnabled()) {log.info("Sending Max Maker order for tradable: " + tradable.getName() + " action: " + action.name() + " amount: " + amount + " price: " + price + " total amount: " + totalAmount + " param: " + param);}


			for (int i = 1; i <= numOfOrders; ++i) {
				Order order = oe.buyOrSell(action, tradable, singleOrderAmount, price, executionType);
				if (order != null) {
					order.setCoverInformation(coverInformation);
					// Only the last order is active and registered; the earlier ones are kept in
					// the tag's list, and their fills reach dealHappened through the tag's owner
					// check.
					if (i < numOfOrders) {
						coverInformation.orders.add(order);
					} else {
						coverInformation.lastOrder = order;
						activeOrders.add(order);
						activeOrdersByAffectingTradable.put(order.getTradable(), order);
					}
				}
			}
		} else {
			log.error("Not sending MaxMaker order for tradable " + tradable.getName() + "- ref amount is 0");
		}
	}

	/**
	 * The order is built locally and is not sent through this logic's executor. If the condition
	 * already holds, shouldSendHuntOrder sends the trade on the reference tradable. Otherwise the
	 * order is kept as an open special for later recalculations.
	 */
	public void sendHuntByRefOrder(Tradable tradable, BuySell action, int amount, float price, ExecutionType executionType, Integer qOpp,
									Float mid, Tradable refTradable, OrdersExecutor ordersExecutor, FutureFairValueCalculatorIfc futureFairValueCalculator) {
		if (log.isInfoEnabled()) {log.info("Sending Hunt order for tradable: " + refTradable.getName() + " action: " + action.name() + " amount: " + amount + " price: " + price + " ref amount: " + qOpp + " mid: " + mid);}

		Order order = new Order(tradable, amount, price, action, this.oe.getDefaultAccount(), executionType, this.oe.getNextUserRef());
		order.setCoverInformation(new HunterTag(qOpp, mid, refTradable, ordersExecutor, futureFairValueCalculator, this));

		if (!shouldSendHuntOrder(tradable, order, BidAsk.getBidAsk(action))) {
			activeOrders.add(order);
			activeOrdersByAffectingTradable.put(tradable, order);
			openSpecialOrders.add(order);
			hammerListener.hammerOrderAdded(order.getTradable(), order);
		}
	}

	/**
	 * Starts from the price adjusted by getPriceForSpecialForex. If the new order would deal with
	 * one of ours, the tag goes to preventSelfDealForSpecialForex instead, which is given the
	 * requested price.
	 */
	public void sendSpecialForexOrder(Tradable tradable, BuySell action, int amount, float price, ExecutionType executionType) {
		float orderPrice = getPriceForSpecialForex(price, amount, action, tradable);
		Order order = new Order(tradable, amount, orderPrice, action, this.oe.getDefaultAccount(), executionType, this.oe.getNextUserRef());
		SpecialForexTag coverInformation = new SpecialForexTag(idGenerator.incrementAndGet());

		if (oe.getOrderRegistry().willCreateASelfDeal(order)) {
			preventSelfDealForSpecialForex(tradable, action, amount, price, coverInformation);
		} else {
			oe.newOrder(order);
			order.setCoverInformation(coverInformation);
			activeOrders.add(order);
			activeOrdersByAffectingTradable.put(order.getTradable(), order);
			log.error("Send special forex order #" + coverInformation.id + " : " + action.toString() + " Tradable  " + tradable.getNameForDisplay() + " Price " + orderPrice + " Amount " + amount);
		}
	}

    public void sendSpecialETFOrder(Tradable tradable, BuySell action, int amount, int standardAmount) {
        sendSpecialETFOrder(tradable, action, amount, standardAmount, idGenerator.incrementAndGet());
    }
    
	/**
	 * The smart order supplies price, iceberg amount and the mid flag. The order is always a limit
	 * order.
	 */
	public void sendSpecialETFOrder(Tradable tradable, BuySell action, int amount, int standardAmount, int specialOrderId) {
	    ETFSmartOrdersHelper.ETFSmartOrder smartOrder = ETFSmartOrdersHelper.getSmartOrder(tradable, action, standardAmount);
		Order order = new Order(tradable, amount, smartOrder.orderPrice.floatValue(), action, this.oe.getDefaultAccount(), ExecutionType.LMT, oe.getNextUserRef(), OrderType.LMT, smartOrder.icebergAmount);
		order.isMidOrder = smartOrder.midOrder;
	    SpecialEtfTag coverInformation = new SpecialEtfTag(specialOrderId, standardAmount);
		
        oe.newOrder(order);
		order.setCoverInformation(coverInformation);
		activeOrders.add(order);
		activeOrdersByAffectingTradable.put(order.getTradable(), order);
		log.error("Send special ETF order #"+coverInformation.id+" : " + action.toString() + " Tradable  " + tradable.getNameForDisplay() + " Amount " + amount + " SmartOrder: " + smartOrder + " Standard Amount " + standardAmount);
	}

	/**
	 * Cancels or shrinks our own opposite orders at the same price. An opposite order up to the
	 * new amount is deleted and the remainder is sent as a new order. A larger opposite order is
	 * reduced by the new amount and nothing is sent. For example, opposite 5 with new 8 deletes
	 * the 5 and sends 3, while opposite 8 with new 5 reduces the 8 to 3. Matching opposite orders
	 * use up the amount in turn, and any remainder is sent once at the end.
	 */
	private void preventSelfDealForSpecialForex(Tradable tradable, BuySell action, int amount, float price,
												SpecialForexTag coverInformation) {
		List<Order> openOrders = oe.getOrderRegistry().getOpenOrdersByTradable(tradable.getId());
		int leftAmount = 0;
		for (Order openOrder : openOrders) {
			if (amount > 0 && openOrder.getBuySell().getOpposite().equals(action) && openOrder.getPrice() == price) {
				int openOrderAmount = openOrder.getAmount();
				if (openOrderAmount <= amount) {
					leftAmount = amount - openOrderAmount;
					amount = leftAmount;
					oe.deleteOrder(openOrder);
					log.error("Delete order to prevent self deal: " + action.getOpposite().toString() + " Tradable  " + tradable.getNameForDisplay() + " Price " + price + " Amount " + openOrderAmount);
				} else {
					int remainAmount = openOrderAmount - amount;
					oe.updateOrder(openOrder, price, remainAmount);
					leftAmount = 0;
					amount = 0;
					log.error("Updating existing order and not sending special to prevent self deal: " + action.getOpposite().toString() + " Tradable  " + tradable.getNameForDisplay() + " Price " + price + " Amount " + remainAmount);
				}
			}
		}
		if (leftAmount > 0) {
			Order newOrder = new Order(tradable, leftAmount, price, action, this.oe.getDefaultAccount(), ExecutionType.LMT, this.oe.getNextUserRef());
			oe.newOrder(newOrder);
			newOrder.setCoverInformation(coverInformation);
			activeOrders.add(newOrder);
			activeOrdersByAffectingTradable.put(newOrder.getTradable(), newOrder);
			log.error("Send special forex order #"+coverInformation.id+" : " + action.toString() + " Tradable  " + tradable.getNameForDisplay() + " Price " + price + " Amount " + leftAmount);
		}
	}

	/**
	 * The target is recomputed like sendMaxMakerOrder, less fills scaled by total over amount with
	 * integer division; for example, total 30, amount 10 and 4 filled give 30 − 12 = 18. The
	 * target is compared with the live amount of the last order plus the listed ones. Growth is
	 * added at the last order; shrinking takes from the last order backwards, deleting whole
	 * orders.
	 */
	public void recalcMaxMakerAmount(Order order, MaxMakerTag covInfo, List<Order> ordersToAdd,
			List<Order> ordersToDelete) {
		int refAmount;
		if (order.getTradable().isFuture()) {
			Future future = (Future) order.getTradable();
			refAmount = order.getBuySell().tw.getSameAmountWithImplied(future);
		} else {
			Quotes quotes = order.getBuySell().tw.getSameActionQuotes(order.getTradable());
			refAmount = quotes.getAmount();
		}
		int param = Math.min(Math.max(refAmount / 1000, 1), MAX_MAKER_MAX_VALUE);
		int totalAmount = covInfo.amount * param;
		totalAmount = Math.min(totalAmount, refAmount * MAX_MAKER_MAX_VALUE);
		int fillAmountToRemove = totalAmount / covInfo.amount * covInfo.getFillAmount();
		totalAmount -= fillAmountToRemove;

		List<Order> orderList = covInfo.orders;
		if (orderList != null) {
			Order nextOrder = order;
			int totalCurrentAmount = order.getAmount();
			for (Order maxMakerOrder : orderList) {
				totalCurrentAmount += maxMakerOrder.getAmount();
			}
			// A negative target ends handling for the whole group.
			if (totalAmount < 0) {
				PlatformUIUtils.reportErrorMsg("Error in Max Maker update - total amount to update is " + totalAmount + ". Deleting Max Maker orders");
				removeOrderFromSpecialHandling(order);
				return;
			}
			if (totalAmount > totalCurrentAmount) {
				int addAmount = totalAmount - totalCurrentAmount;
				// A group with an empty list came from multiplier 1: the extra goes into a new
				// last order, and the old one moves to the list.
				if (orderList.size() == 0) {
					//a single order: keep it and add a new last order with the extra amount
					nextOrder = oe.buyOrSell(order.getBuySell(), order.getTradable(), addAmount, order.getPrice(), order.getExecutionType());
					orderList.add(order);
					// Marks the old order so its removal through ordersToDelete only unregisters
					// it instead of deleting the group.
					covInfo.deleteFromLogic = true;
					ordersToDelete.add(order);
				} else {
					nextOrder = oe.updateOrder(order, order.getPrice(), order.getAmount() + addAmount);
				}
				nextOrder.setCoverInformation(covInfo);
				ordersToAdd.add(nextOrder);
			} else if (totalAmount < totalCurrentAmount) {
				// For example, orders of 15 (last) and 15 with a target of 10 delete the last,
				// take the listed one, and update it to 10.
				int removeAmount = totalCurrentAmount - totalAmount;
				while (removeAmount > 0) {
					if (nextOrder.getAmount() > removeAmount) {
						nextOrder = oe.updateOrder(nextOrder, nextOrder.getPrice(), nextOrder.getAmount() - removeAmount);
						nextOrder.setCoverInformation(covInfo);
						removeAmount = 0;
					} else {
						removeAmount -= nextOrder.getAmount();
						// Set before deleting so the resulting orderDeleted only unregisters this
						// order instead of deleting the whole group.
						covInfo.deleteFromLogic = true;
						oe.deleteOrder(nextOrder);
						if (orderList.size() == 0) {
							log.error("Error in recalc max order. No more orders to update");
							return;
						}
						nextOrder = orderList.remove(orderList.size() - 1);
					}
				}
				// The order left after shrinking is registered again as the group's last order.
				ordersToAdd.add(nextOrder);
			}
			covInfo.orders = orderList;
			covInfo.lastOrder = nextOrder;
		} else {
			log.error("Order list is null. order: " + order);
		}
	}

	/**
	 * Deletes the last order and every listed order, but unregisters only the last, since it is
	 * the only one registered.
	 */
	private void deleteMaxMakerOrders(Order order) {
		MaxMakerTag coverInformation = (MaxMakerTag) order.getCoverInformation();
		oe.deleteOrder(coverInformation.lastOrder);
		for (Order maxMakerOrder : coverInformation.orders) {
			oe.deleteOrder(maxMakerOrder);
		}
		activeOrders.remove(coverInformation.lastOrder);
		activeOrdersByAffectingTradable.remove(order.getTradable(), coverInformation.lastOrder);
	}

	/**
	 * Base tag that records which instance owns the order; dealHappened and
	 * removeOrderFromSpecialHandling compare it with this so that several instances can share one
	 * order flow.
	 */
	public static class SpecialCoverInfo implements CoverInformation {
		public SpecialOrdersLogic specialOrdersLogic;

		public SpecialCoverInfo(SpecialOrdersLogic specialOrdersLogic) {
			this.specialOrdersLogic = specialOrdersLogic;
		}

		@Override
		public AlgoFlag getAlgoFlag() {
			return null;
		}
	}

	/**
	 * Mutable state of one special order; recalcOrders changes it in place or copies it into a
	 * fresh tag for a replacement.
	 */
	public static class SpecialOrderTag extends SpecialCoverInfo {
		/**
		 * Shared across replacements, defense orders and resends, so log lines of one special can
		 * be followed.
		 */
		protected final int id;
		public final SpecialOrdersLogic instance;
		public final long creationTime;

		/**
		 * smallSpecialAmount is set to half of specialAmount by sendSpecial and changeOrderType;
		 * it is the spread threshold in priceIsStable.
		 */
		public int specialAmount;
		public int smallSpecialAmount;
		public final int legSpecialAmount;
		/**
		 * 0 means the order is still at its first price; higher values mean it was moved, or has
		 * switched to and from a defense future.
		 */
		public int updateCount = 0;
		/**
		 * Reference price for miss handling, stepped weaker after each miss with no defense.
		 */
		public float originalPrice; //TODO may need to take price details into account like current implementation
		/**
		 * Future whose changes drive this order while a spread defense is in place; removal and
		 * re-registration use it as the key.
		 */
		public Future defenseFut = null;
		public Float defensePrice = null;
		/**
		 * Set on orders that went to a defense future; the future they came from.
		 */
		public Future originalFuture = null;
		/**
		 * Legs of a spread order, so the leg keys can be removed and registered again.
		 */
		public Future[] affectingLegs = null;
		public boolean isHammer=false;
		public boolean manageHammer=true;
		public boolean wasHammer = false;
		/**
		 * Counts resends after rejection, with a limit of 5 in orderDeleted.
		 */
		public int rejectedHammerRetryAttemptsCount=0;
		public Order quoteOrder = null;
		public CoverInformation innerCoverInfo;

		/**
		 * Defaults to not a hammer, managed, with no quote order.
		 */
		public SpecialOrderTag(final SpecialOrdersLogic instance, int specialAmount, int smallSpecialAmount, int legSpecialAmount, int id, CoverInformation innerCoverInfo, int updateCount, float originalPrice, SpecialOrdersLogic specialOrdersLogic) {
			this(instance, specialAmount, smallSpecialAmount, legSpecialAmount, id, innerCoverInfo, updateCount, originalPrice, false, true, specialOrdersLogic, null);
		}

		public SpecialOrderTag(final SpecialOrdersLogic instance, int specialAmount, int smallSpecialAmount, int legSpecialAmount, int id, CoverInformation innerCoverInfo, int updateCount, float originalPrice, boolean isHammer, boolean manageHammer, SpecialOrdersLogic specialOrdersLogic, Order quoteOrder) {
			super(specialOrdersLogic);
			this.instance = instance;
			this.specialAmount = specialAmount;
			this.smallSpecialAmount = smallSpecialAmount;
			this.legSpecialAmount = legSpecialAmount;
			this.id = id;
			this.innerCoverInfo = innerCoverInfo;
			this.updateCount = updateCount;
			this.originalPrice = originalPrice;
			this.isHammer = isHammer;
			this.manageHammer = manageHammer;
			this.quoteOrder = quoteOrder;
			// Market time, not wall-clock time.
			this.creationTime = MarketTimeManager.instance.getMarketTime();
		}
	}

	public static class PredictiveOrderTag extends SpecialCoverInfo {
		protected final int id;
		protected final RandomForestFuturePredictorIfc predictor;
		protected final boolean isPredictiveHunt;

		/**
		 * Null until setReferencePrice; the setter takes a primitive float.
		 */
		private Float referencePrice;

		public PredictiveOrderTag(int id, SpecialOrdersLogic specialOrdersLogic, final RandomForestFuturePredictorIfc predictor, boolean isPredictiveHunt) {
			super(specialOrdersLogic);
			this.predictor = predictor;
			this.isPredictiveHunt = isPredictiveHunt;
			this.id = id;
		}

		public Float getReferencePrice() {
			return referencePrice;
		}

		public void setReferencePrice(float referencePrice) {
			this.referencePrice = referencePrice;
		}
	}

	public static class ChickenTag extends SpecialCoverInfo {
		private int chickenAmount;
		private boolean isQuote;
		private int defenseLayers;
		/**
		 * 0 means a withdrawn chicken order is deleted; a positive value keeps up to that amount
		 * in the market.
		 */
		public int constAmount = 0;
		public CoverInformation innerCoverInfo = null;

		public ChickenTag(int chickenAmount, boolean isQuote, int defenseLayers, SpecialOrdersLogic specialOrdersLogic) {
			super(specialOrdersLogic);
			this.chickenAmount = chickenAmount;
			this.isQuote = isQuote;
			this.defenseLayers = defenseLayers;
		}

		public int getChickenAmount() {
			return chickenAmount;
		}

		public void setChickenAmount(int chickenAmount) {
			this.chickenAmount = chickenAmount;
		}

		public boolean isQuote() {
			return isQuote;
		}

		public int getDefenseLayers() {
			return defenseLayers;
		}

		public void setDefenseLayers(int defenseLayers) {
			this.defenseLayers = defenseLayers;
		}
	}

	/**
	 * One tag is shared by every order of a max maker group.
	 */
	public static class MaxMakerTag extends SpecialCoverInfo {
		/**
		 * The only order of the group that is active and registered.
		 */
		public Order lastOrder;
		/**
		 * The group's other orders; a copy-on-write list, so iteration is not broken by removal
		 * from another thread.
		 */
		public List<Order> orders;
		public int amount;
		/**
		 * One-off mark: the next removal only unregisters the order instead of deleting the group.
		 */
		public boolean deleteFromLogic = false;
		private int fillAmount;
		/**
		 * Amount already sent as special from excess fills, subtracted from fills in
		 * handleMaxMakerDeal.
		 */
		public int specialAmountSent;

		public MaxMakerTag(int amount, SpecialOrdersLogic specialOrdersLogic) {
			super(specialOrdersLogic);
			this.amount = amount;
			this.orders = new CopyOnWriteArrayList<>();
			this.fillAmount = 0;
			this.specialAmountSent = 0;
		}

		/**
		 * Synchronized so reads and increments of the fill total do not interleave.
		 */
		public synchronized int getFillAmount() {
			return fillAmount;
		}

		public synchronized void increaseFillAmount(int fillAmount) {
			this.fillAmount += fillAmount;
		}
	}

	/**
	 * Hunt settings; qOpp and mid can be changed later by changeOrderType.
	 */
	public static class HunterTag extends SpecialCoverInfo {
		public int qOpp;
		public float mid;
		public Tradable refTradable;
		public OrdersExecutor refOe;
		public FutureFairValueCalculatorIfc fvCalculator;

		public HunterTag(int qOpp, float mid, Tradable refTradable, OrdersExecutor oe, FutureFairValueCalculatorIfc fvCalculator, SpecialOrdersLogic specialOrdersLogic) {
			super(specialOrdersLogic);
			this.qOpp = qOpp;
			this.mid = mid;
			this.refTradable = refTradable;
			this.refOe = oe;
			this.fvCalculator = fvCalculator;
		}
	}

	/**
	 * Carries only the id used in log lines.
	 */
	public static class SpecialForexTag implements CoverInformation{
		private final int id;
		public SpecialForexTag(int id) {
			this.id = id;
		}
		@Override
		public AlgoFlag getAlgoFlag() {
			return null;
		}

	}

    public static class SpecialEtfTag implements CoverInformation{
        private final int id;
        private final int standardAmount;
        /**
         * Set when a mid ETF order is deleted to be resent; orderDeleted reads it.
         */
        public boolean updateOrder = false;
        public SpecialEtfTag(int id, int standardAmount) {
            this.id = id;
            this.standardAmount = standardAmount;
        }
        @Override
        public AlgoFlag getAlgoFlag() {
            return null;
        }

    }

	/**
	 * Prices and values stay null for a neighbour that was not evaluated.
	 */
	private class SpreadsCheckResult {
		public final boolean prev;
		public final boolean next;
		public final Float prevPrice;
		public final Float nextPrice;
		public final Float prevValue;
		public final Float nextValue;

		public SpreadsCheckResult(boolean prev, boolean next, Float prevPrice, Float nextPrice, Float prevValue, Float nextValue) {
			this.prev = prev;
			this.next = next;
			this.prevPrice = prevPrice;
			this.nextPrice = nextPrice;
			this.prevValue = prevValue;
			this.nextValue = nextValue;
		}
	}

	/**
	 * A full recalculation is queued only on the first value, from zero, or on a change of sign.
	 * Every tradable key gets recalculated for one side: buy when the trend read at run time is
	 * positive, sell otherwise.
	 */
	public void updateMarketTrend(int newTrend) {
		Integer oldTrend = this.trend;
		this.trend = newTrend;
		if (oldTrend == null || oldTrend == 0 || (oldTrend * newTrend < 0)) {
			exec.execute(() -> {
				// The key set is copied, because recalcOrders changes the multimap.
				Set<Tradable> tradables = new HashSet<>(activeOrdersByAffectingTradable.keySet());

				for (Tradable tradable : tradables) {
					recalcOrders(tradable, trend > 0 ? BuySell.buy : BuySell.sell);
				}
			});
		}
	}

	/**
	 * Works only on approved orders or open special orders. Setting a flag with a positive amount
	 * changes the amount on an existing tag of that kind, or removes the old handling and attaches
	 * the new one. Clearing all flags except max maker and hunter turns the order back into a
	 * regular one, with the special tag's inner tag restored. When something changed, a
	 * recalculation for the order's side is queued.
	 */
	public void changeOrderType(Order order, boolean isSpecial, Integer specialAmount, boolean isChicken, Integer chickenAmount, int chickenDefenseLayers, boolean isHammer, Integer hammerAmount, boolean isQuote,
			Integer quoteAmount, boolean isMaxMaker, Integer maxMakerAmount, boolean isHunter, Integer hunterAmount, Float hunterMid) {
		CoverInformation coverInformation = order.getCoverInformation();
		if (!order.getOrderStatus().isApproved() && !openSpecialOrders.contains(order)) {
			PlatformUIUtils.reportErrorMsg("Change order type failed! Not changing order type for order " + order);
			log.error("Not changing order type for order " + order + " , cover information exist: " + (coverInformation != null));
		} else {
			Tradable tradable = order.getTradable();
			boolean needToRecalc = false;
			if (!isSpecial && !isHammer) {
				if (!isChicken && !isQuote) {
					// Max maker and hunter only change the values on an existing tag; an order
					// with another tag is not converted.
					if (isMaxMaker) {
						if (maxMakerAmount != null && maxMakerAmount > 0) {
							if (coverInformation != null && coverInformation instanceof MaxMakerTag) {
								((MaxMakerTag) coverInformation).amount = maxMakerAmount;
								log.info("Changing Max Maker amount to new amount : " + maxMakerAmount + " for order " + order);
							}
							needToRecalc = true;
						}
					} else if (isHunter) {
						if (hunterAmount != null && hunterAmount > 0 && hunterMid != null) {
							if (coverInformation != null && coverInformation instanceof HunterTag) {
								((HunterTag) coverInformation).qOpp = hunterAmount;
								((HunterTag) coverInformation).mid = hunterMid;
								log.info("Changing Hunter amount to new amount : " + hunterAmount + " and mid to: " + hunterMid + " for order " + order);
							}
							needToRecalc = true;
						}
					} else if (coverInformation != null) {
						// A special tag with an inner tag returns to it, and any other tag is
						// cleared to null.
						CoverInformation replaceCoverInfo = null;
						if (coverInformation instanceof SpecialOrderTag && ((SpecialOrderTag) coverInformation).innerCoverInfo != null) {
							replaceCoverInfo = ((SpecialOrderTag) coverInformation).innerCoverInfo;
						}
						removeOrderFromSpecialHandling(order);
						order.setCoverInformation(replaceCoverInfo);
						log.info("Changing order type to Regular: " + order);
					}
				} else if (isChicken && chickenAmount != null && chickenAmount > 0 || isQuote && quoteAmount != null && quoteAmount > 0) {
					// For quotes the quote amount takes the place of the chicken amount.
					if (isQuote) chickenAmount = quoteAmount;
					if (coverInformation != null && coverInformation instanceof ChickenTag) {
						((ChickenTag) coverInformation).setChickenAmount(chickenAmount);
						((ChickenTag) coverInformation).isQuote = isQuote;
						log.info("Changing chicken amount to new amount : " + chickenAmount + ", is quote: " + isQuote + " for order " + order);
					} else {
						removeOrderFromSpecialHandling(order);
						ChickenTag chickenTag = new ChickenTag(chickenAmount, isQuote, chickenDefenseLayers, this);
						order.setCoverInformation(chickenTag);
						add(order, tradable);
						log.info("Changing order type to Chicken/Quote: " + order + ", is quote: " + isQuote);
					}
					needToRecalc = true;
				}
			} else if (isSpecial && specialAmount != null && specialAmount > 0 || isHammer && hammerAmount != null && hammerAmount > 0) {
				// For hammers the hammer amount takes the place of the special amount, and the
				// small amount is set to half.
				if (isHammer) specialAmount = hammerAmount; 
				if (coverInformation != null && coverInformation instanceof SpecialOrderTag) {
					((SpecialOrderTag) coverInformation).specialAmount = specialAmount;
					((SpecialOrderTag) coverInformation).smallSpecialAmount = specialAmount / 2;
					log.info("Changing special amount to new amount: " + specialAmount + ", is hammer: " + isHammer + " for order " + order);
				} else {
					removeOrderFromSpecialHandling(order);
					// The order is passed as the order to turn special, so it is updated or tagged
					// rather than replaced by a new one.
					sendSpecial(tradable, order.getBuySell(), order.getAmount(), order.getExecutionType(), specialAmount, order, isHammer, null);
					log.info("Changing order type to Special: " + order + ", is hammer: " + isHammer);
				}
				needToRecalc = true;
			}
			if (needToRecalc) {
				exec.execute(() -> {
					recalcOrders(tradable, order.getBuySell());
				});
			}
		}
	}

	/**
	 * Starts from the same-side price with implied and uses half of soAmount as the small amount.
	 * Returns null when that side has no price.
	 */
	public Order sendSpecial(Tradable tradable, BuySell action, int amount, ExecutionType executionType, int soAmount, Order orderToBeReplacedWith, boolean isHammer, Order quoteOrder) {
		int legSpecialAmount = getLegSpecialAmount(tradable);
		Float specialPrice = action.tw.getSamePriceWithImplied(tradable);
		if (specialPrice != null) {
			return sendSpecialIfNeeded(tradable, action, specialPrice, amount, executionType, soAmount, soAmount / 2, legSpecialAmount, orderToBeReplacedWith, isHammer, quoteOrder);
		}
		return null;
	}

	/**
	 * The provider's value wins. Otherwise spreads use the near or far map for their duration,
	 * chosen by comparing the first leg's month index with the configured month (100 when none).
	 * Anything else gets 0. Updates farMonthInd as it goes.
	 */
	public int getLegSpecialAmount(Tradable tradable) {
		//get legSpecialAmount
		Integer legSpecialAmount = SpecialParamsProvider.instance.getSpecialAmountLeg(tradable);
		if (legSpecialAmount == null && tradable.isMultiLeg()) {
			MultiLeg multiLeg = (MultiLeg) tradable;
			int duration = multiLeg.getSpreadDurationInMonths();
			if (autoCoverMaxMonthMap.containsKey(multiLeg.getBaseAsset())) {
				farMonthInd = autoCoverMaxMonthMap.get(multiLeg.getBaseAsset());
			} else {
				farMonthInd = 100;
			}
			// For example, with a configured month of 3, a first-leg index of 3 or more counts as
			// far.
			boolean isFar = multiLeg.getMonthSettings(0).getIndex() >= farMonthInd;
			Integer legSpecialAmountI = isFar ? (GlobalProperties.getInstance().getMultiLegSpecialAmountsLegFar(duration)).get(multiLeg.getBaseAsset()) :
					(GlobalProperties.getInstance().getMultiLegSpecialAmountsLeg(duration)).get(multiLeg.getBaseAsset());
			legSpecialAmount = legSpecialAmountI != null ? legSpecialAmountI : 0;
		} else if (legSpecialAmount == null) {
			legSpecialAmount = 0;
		}
		return legSpecialAmount;
	}

	/**
	 * The provider's value wins. Otherwise futures default to 500, spreads to 5000, and everything
	 * else to 1. For spreads, far starts one month later than in getLegSpecialAmount: with a
	 * configured month of 3, only an index of 4 or more is far.
	 */
	public static int getSpecialAmount(Tradable tradable) {
		Integer amount = SpecialParamsProvider.instance.getSpecialAmount(tradable);
		if (amount != null) return amount;
		int specialAmount;
		if (tradable.isFuture()) {
			Integer specialAmount_ = GlobalProperties.getInstance().getFutureSpecialAmounts().get(((Future) tradable).getBaseAsset());
			specialAmount = specialAmount_ != null ? specialAmount_ : 500;
		} else if (tradable.isMultiLeg()) {
			MultiLeg multiLeg = (MultiLeg) tradable;
			int durationInMonths = multiLeg.getSpreadDurationInMonths();
			Map<BaseAsset, Integer> map = GlobalProperties.getInstance().getTMMAutoCoverMaxMonth();
			int farIndex = 100;
			if (map.containsKey(multiLeg.getBaseAsset())) {
				farIndex = map.get(multiLeg.getBaseAsset()) + 1;// multi leg covers one month further
			}

			boolean isFar = multiLeg.getMonthSettings(0).getIndex() >= farIndex;
			Map<BaseAsset, Integer> amMap = isFar ? GlobalProperties.getInstance().getMultiLegSpecialAmountsFar(durationInMonths) :
					GlobalProperties.getInstance().getMultiLegSpecialAmounts(durationInMonths);
			// A map that is null or has no entry for the base asset gives 5000.
			specialAmount = amMap != null && amMap.containsKey(multiLeg.getBaseAsset()) ? amMap.get(multiLeg.getBaseAsset()) : 5000;
		} else {
			specialAmount = 1;
		}
		return specialAmount;
	}

}
