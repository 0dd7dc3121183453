/*
 * Derives implied bid and ask quotes for futures and calendar spreads from the outright and spread
 * quotes around them, and publishes each changed implied book to the implied-change listeners. The
 * constructor indexes every Spread by its two legs. It builds, for each future, a table of nearby
 * futures linked to it by a spread, and for each six-month spread the pair of shorter spreads that
 * chain into it. Each incoming change is queued as a task on one executor thread (or the global
 * timer). The task refreshes the affected ingredients, picks the best one per side through
 * recalcBid/recalcAsk, and then reports the collected changes through notifyImpliedChanged.
 */
package com.dorrovan.mmm.api.gen.util.feed;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.ImpliedChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManagerData;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.model.SimplePriceAndAmount;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang.text.StrBuilder;

/**
 * Receives both outright quote changes (tradableChanged) and feed-sent implied changes
 * (impliedChanged); both end up in the same task path.
 */
public class ImpliedCalculator implements TradableChangeListener, ImpliedChangeListener {
	
	/**
	 * Read once at class load. When true, the opposite leg's implied-inclusive prices and amounts
	 * are used as input instead of its plain outright quote; each recalc method also switches this
	 * on per call when that leg gets its implieds from the feed.
	 */
	private static final boolean useImpliedForImplied = ICEProperties.instance.useImpliedForImplied();

	/**
	 * Passed to every updateImpliedQuotes call made by this class.
	 */
	private QuotesManagerData qmd = new QuotesManagerData();
	
	/**
	 * A fixed pool of one thread, so queued recalculation tasks run one after another and touch
	 * the ingredient tables and changedTradables one task at a time.
	 */
	private final ThreadPoolExecutor tcExecutor;
	/**
	 * Tradables whose implied book changed during the current task. recalcBid/recalcAsk add them
	 * without duplicates, and notifyImpliedChanged drains the list at the end of each task.
	 */
	private final ArrayList<Tradable> changedTradables = new ArrayList<Tradable>();
	private final FeedHandlerListeners listeners;
	
	/**
	 * Used by tradableChanged to route a change to futureChanged or spreadChanged.
	 */
	private final Set<Tradable> futures = new HashSet<Tradable>();
	private final Set<Tradable> spreads = new HashSet<Tradable>();
	/**
	 * First leg to (second leg to spread); for example a Mar/Jun spread is stored under Mar, then
	 * under Jun.
	 */
	private final Map<Future, Map<Future, MultiLeg>> legsToSpreadsMap = new HashMap<Future, Map<Future,MultiLeg>>();
	
	/**
	 * One entry per future of the market, filled after all spreads are indexed.
	 */
	private final Map<Future, ImpliedIngredients> futureImpliedIngredients = new HashMap<Future, ImpliedIngredients>();
	
	/**
	 * Spreads that are one of the two components of some six-month spread; a change to one of them
	 * triggers the spread-from-spreads calculation.
	 */
	private final Set<Tradable> spreadsForSpreadsImplied = new HashSet<Tradable>();
	/**
	 * Component spread to (its partner component to the six-month spread they form). Each pairing
	 * is stored under both components, so whichever one changes can find its partner.
	 */
	private final Map<MultiLeg,Map<MultiLeg,MultiLeg>> affectedSpreadsMap = new HashMap<MultiLeg,Map<MultiLeg,MultiLeg>>();
	/**
	 * Keyed by the six-month spread whose implied quotes are built from two component spreads.
	 */
	private final Map<MultiLeg,SpreadImpliedIngredients> spreadImpliedIngredients = new HashMap<MultiLeg,SpreadImpliedIngredients>();
		
	public ImpliedCalculator(FutureMarket futureMarket,
			MultiLegMarket multiLegMarket,
			FeedHandlerListeners listeners) {
		
		this.listeners = listeners;
		
		ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder().setNameFormat("ImpliedCalculator-"+futureMarket.getBaseAsset().getName());
		
		// The cast holds because Executors.newFixedThreadPool returns a ThreadPoolExecutor.
		tcExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1,
				threadFactoryBuilder.build());
		
		futures.addAll(futureMarket.getFutures());
		
		for (MultiLeg multiLeg : multiLegMarket.getMultiLegs()) {
			// Only Spread-type multi-legs take part in any implied calculation; all other types
			// are skipped before being indexed.
			if (multiLeg.getMultiLegType() != MultiLegType.Spread)
				continue;
			
			spreads.add(multiLeg);
			
			Map<Future,MultiLeg> map = legsToSpreadsMap.get(multiLeg.getFuture(0));
			if (map == null) {
				map = new HashMap<Future, MultiLeg>();
				legsToSpreadsMap.put(multiLeg.getFuture(0), map);
			}
			map.put(multiLeg.getFuture(1), multiLeg);
			
			// Every spread is indexed above, but only six-month spreads get spread-from-spreads
			// ingredients; any other duration falls through the switch.
			switch (multiLeg.getSpreadDurationInMonths()) {
			case 6: {
				Future first = multiLeg.getFuture(0);
				// The middle month is taken as the first leg's next future. When there is none,
				// the continue moves on to the next multi-leg and this spread gets no spread
				// ingredients.
				Future second = first.nextFut;
				Future third = multiLeg.getFuture(1);
				
				if (second == null)
					continue;
				
				// Looks up the two component spreads by the month indexes of their legs (first to
				// middle, middle to third). If either is not listed in the market, the six-month
				// spread is skipped.
				MultiLeg first3LegSpread = multiLegMarket.getMultiLeg(new int[]{first.getMonthSettings().getIndex(), second.getMonthSettings().getIndex()});
				MultiLeg second3LegSpread = multiLegMarket.getMultiLeg(new int[]{second.getMonthSettings().getIndex(), third.getMonthSettings().getIndex()});
				
				if (first3LegSpread == null || second3LegSpread == null)
					continue;
				
				spreadsForSpreadsImplied.add(first3LegSpread);
				spreadsForSpreadsImplied.add(second3LegSpread);
				
				// The same six-month spread is registered under each component with the other
				// component as key, matching the lookup in spreadChangedForSpreadImplied.
				Map<MultiLeg,MultiLeg> multiLegs = affectedSpreadsMap.get(first3LegSpread);
				if (multiLegs == null) {
					multiLegs = new HashMap<MultiLeg,MultiLeg>();
					affectedSpreadsMap.put(first3LegSpread, multiLegs);
				}
				multiLegs.put(second3LegSpread, multiLeg);
				
				multiLegs = affectedSpreadsMap.get(second3LegSpread);
				if (multiLegs == null) {
					multiLegs = new HashMap<MultiLeg,MultiLeg>();
					affectedSpreadsMap.put(second3LegSpread, multiLegs);
				}
				multiLegs.put(first3LegSpread, multiLeg);
				
				// The components are passed as one (first, second) pair, which
				// SpreadImpliedIngredients reads two at a time.
				spreadImpliedIngredients.put(multiLeg, new SpreadImpliedIngredients(multiLeg, first3LegSpread, second3LegSpread));
				
				break; }
			}
		}
		
		// Runs after the loop because each ImpliedIngredients reads the completed legsToSpreadsMap
		// to find linked neighbours.
		for (Future future : futureMarket.getFutures()) {
			futureImpliedIngredients.put(future, new ImpliedIngredients(future,legsToSpreadsMap));
		}
		
	}
	
	/**
	 * Forwards a feed-sent implied change into the normal change path only for tradables whose
	 * ingredient table is flagged as fed by implieds. Neighbours that read
	 * getBidWithImplied/getAskWithImplied can then be recalculated. Tradables without a table, or
	 * whose implieds are computed here, are ignored.
	 */
	@Override
	public void impliedChanged(Tradable tradable, BidAskChange change, BarakTimestamp timestamp) {
		
		if (tradable.isFuture()) {
			Future future = (Future)tradable;
			ImpliedIngredients ii = futureImpliedIngredients.get(future);
			if (ii != null && ii.impliedReceivedFromFeed)
				tradableChanged(tradable, change, timestamp);
		} else if (tradable.isMultiLeg()) {
			MultiLeg spread = (MultiLeg)tradable;
			SpreadImpliedIngredients ii = spreadImpliedIngredients.get(spread);
			if (ii != null && ii.impliedReceivedFromFeed)
				tradableChanged(tradable, change, timestamp);
		}
		
	}
	
	/**
	 * Read once at class load.
	 */
	private static boolean fastMarketTimeSupport = GlobalProperties.getInstance().fastMarketTimeSupport();
	/**
	 * The executor argument is used only when fastMarketTimeSupport is false.
	 */
	private void submit(Executor executor, final Runnable runnable) {		
		if (fastMarketTimeSupport) {
			// hand the task to the global timer instead of the executor
			GlobalTimer.getInstance().scheduleTask(runnable::run, -1L, true);
		} else
			executor.execute(runnable);		
	}
		
	/**
	 * The futures and spreads branches exclude each other, but the spreadsForSpreadsImplied check
	 * is separate, so one spread change can queue two tasks. Each task publishes its own changes
	 * through notifyImpliedChanged before the next task runs. Exceptions are caught inside run and
	 * handed to PlatformEnvironment, wrapping any non-platform exception.
	 */
	@Override
	public void tradableChanged(final Tradable tradable, final BidAskChange change, final BarakTimestamp timestamp) {

		if (futures.contains(tradable)) {
			submit(tcExecutor, new Runnable() { public void run() {
				try {
					// Depth 1 starts the counter that limits how far recalcBid/recalcAsk let a
					// change cascade to further futures.
					futureChanged((Future)tradable, change, 1);
					notifyImpliedChanged(tradable, timestamp);
				} catch (PlatformException e) {
					PlatformEnvironment.getInstance().handleException(e);
				} catch (Exception e) {
					PlatformEnvironment.getInstance().handleException(new PlatformException("Error in ImpliedCalculator",ExceptionSeverity.error,e));
				}
			}});
		} else if (spreads.contains(tradable)) {
			submit(tcExecutor, new Runnable() { public void run() {
				try {
					spreadChanged((MultiLeg)tradable, change);
					notifyImpliedChanged(tradable, timestamp);
				} catch (PlatformException e) {
					PlatformEnvironment.getInstance().handleException(e);
				} catch (Exception e) {
					PlatformEnvironment.getInstance().handleException(new PlatformException("Error in ImpliedCalculator",ExceptionSeverity.error,e));
				}
			}});
		}
		
		if (spreadsForSpreadsImplied.contains(tradable)) {
			submit(tcExecutor, new Runnable() { public void run() {
				try {
					spreadChangedForSpreadImplied((MultiLeg)tradable, change);
					notifyImpliedChanged(tradable, timestamp);
				} catch (PlatformException e) {
					PlatformEnvironment.getInstance().handleException(e);
				} catch (Exception e) {
					PlatformEnvironment.getInstance().handleException(new PlatformException("Error in ImpliedCalculator",ExceptionSeverity.error,e));
				}
			}});
		}
	}
	
	/**
	 * Reports every tradable collected during the task except the one whose change started it,
	 * then resets each reported tradable's implied change flags so the next report carries only
	 * new differences. The list is cleared either way. Example: a Jun outright change that moves
	 * the Mar and Sep implieds leaves [Mar, Sep] in the list, and both are reported.
	 */
	private void notifyImpliedChanged(Tradable tradable, BarakTimestamp timestamp) {
		for (int i = 0; i < changedTradables.size(); ++i) {
			Tradable otherTradable = changedTradables.get(i);
			if (tradable.equals(otherTradable))
				continue;
			
			BidAskChange change = otherTradable.getImpliedChange();
			if (change != null && !change.isNone())
				listeners.impliedChange.impliedChanged(otherTradable, change,timestamp);
			
			otherTradable.getImpliedBids().resetChange();
			otherTradable.getImpliedAsks().resetChange();
		}
		changedTradables.clear();
	}
	
	/**
	 * Dispatches to the future or spread overload; other tradable kinds print nothing.
	 */
	public void printState(Tradable tradable) {
		if (tradable.isFuture())
			printState((Future)tradable);
		else if (tradable.isMultiLeg())
			printState((MultiLeg)tradable);
	}
	
	/**
	 * Reports one bid line and one ask line per linked neighbour future with its current
	 * ingredient; prints nothing for futures without a table.
	 */
	public void printState(Future future) {
		ImpliedIngredients impliedIngredient =  futureImpliedIngredients.get(future);
		if (impliedIngredient != null) {
			StrBuilder sb = new StrBuilder(future.getNameForDisplay()+":\n### Bid:\n");
			for (Future refFuture : impliedIngredient.impliedBidIngredients.keySet()) {
				SimplePriceAndAmount paa = impliedIngredient.impliedBidIngredients.get(refFuture);
				sb.append("\t").append(refFuture.getName()).append(" = ").append(paa).append("\n");
			}
			sb.append("\n### Ask:\n");
			for (Future refFuture : impliedIngredient.impliedAskIngredients.keySet()) {
				SimplePriceAndAmount paa = impliedIngredient.impliedAskIngredients.get(refFuture);
				sb.append("\t").append(refFuture.getName()).append(" = ").append(paa).append("\n");
			}
			PlatformUIUtils.reportInfoMsg(sb.toString());					
		}
	}
	
	/**
	 * Reports each (first component, second component) ingredient pair of a six-month spread;
	 * prints nothing for spreads without spread ingredients.
	 */
	public void printState(MultiLeg spread) {
		SpreadImpliedIngredients impliedIngredient =  spreadImpliedIngredients.get(spread);
		if (impliedIngredient != null) {
			StrBuilder sb = new StrBuilder(spread.getNameForDisplay()+":### Bid:\n");
			for (MultiLeg refSpread1 : impliedIngredient.impliedBidIngredients.keySet()) {
				for (MultiLeg refSpread2 : impliedIngredient.impliedBidIngredients.get(refSpread1).keySet()) {
					SimplePriceAndAmount paa = impliedIngredient.impliedBidIngredients.get(refSpread1).get(refSpread2);
					sb.append("\t").append(refSpread1.getName()).append("/"+refSpread2.getName()).append(" = ").append(paa).append("\n");
				}
			}
			sb.append("\n### Ask:\n");
			for (MultiLeg refSpread1 : impliedIngredient.impliedAskIngredients.keySet()) {
				for (MultiLeg refSpread2 : impliedIngredient.impliedAskIngredients.get(refSpread1).keySet()) {
					SimplePriceAndAmount paa = impliedIngredient.impliedAskIngredients.get(refSpread1).get(refSpread2);
					sb.append("\t").append(refSpread1.getName()).append("/"+refSpread2.getName()).append(" = ").append(paa).append("\n");
				}
			}
			PlatformUIUtils.reportInfoMsg(sb.toString());					
		}		
	}
		
	/**
	 * A change to future F updates two kinds of ingredients. Each earlier neighbour P gets a near
	 * implied through the P/F spread, and each later neighbour N gets a far implied through the
	 * F/N spread. Amount-only changes count as changes. The neighbour lists come from the table
	 * built at construction, so the spread lookups below find the spreads recorded there.
	 */
	private void futureChanged(Future future, BidAskChange change, int depth) {
		final boolean bidChanged = change.bidChanged() || change.bidAmountChanged();
		final boolean askChanged = change.askChanged() || change.askAmountChanged();
		
		ImpliedIngredients impliedIngredients = futureImpliedIngredients.get(future);
		
		for (Future prev : impliedIngredients.prevFutures) {
			MultiLeg spread = legsToSpreadsMap.get(prev).get(future);
			if (bidChanged)
				recalcNearImpliedBid(prev, future, spread, depth);
				
			if (askChanged)
				recalcNearImpliedAsk(prev, future, spread, depth);
		}
		
		for (Future next : impliedIngredients.nextFutures) {
			MultiLeg spread = legsToSpreadsMap.get(future).get(next);
			if (bidChanged)
				recalcFarImpliedBid(future, next, spread, depth);
				
			if (askChanged)
				recalcFarImpliedAsk(future, next, spread, depth);
		}
			
	}
		
	/**
	 * A spread's bid feeds the near leg's implied bid (far bid plus spread bid) and the far leg's
	 * implied ask (near ask minus spread bid). The spread's ask feeds the near implied ask and the
	 * far implied bid in the same way.
	 */
	private void spreadChanged(MultiLeg spread, BidAskChange change) {
		final boolean bidChanged = change.bidChanged() || change.bidAmountChanged();
		final boolean askChanged = change.askChanged() || change.askAmountChanged();
		
		if (bidChanged) {
			recalcNearImpliedBid(spread.getFuture(0), spread.getFuture(1), spread, 1);
			recalcFarImpliedAsk(spread.getFuture(0), spread.getFuture(1), spread, 1);
		}

		if (askChanged) {
			recalcNearImpliedAsk(spread.getFuture(0), spread.getFuture(1), spread, 1);
			recalcFarImpliedBid(spread.getFuture(0), spread.getFuture(1), spread, 1);
		}
	}
	
	/**
	 * Near implied bid = far bid + spread bid, passed through near.getClosestPriceNew on the buy
	 * side. The amount is the smaller of the far bid amount and the spread bid amount. Example:
	 * far 100.25 x 10 and spread 1.50 x 4 give a raw price of 101.75 and an amount of 4.
	 */
	private void recalcNearImpliedBid(Future near, Future far, MultiLeg spread, int depth) {
		ImpliedIngredients impliedIngredients = futureImpliedIngredients.get(near);
		
		// Null when far is not within the four-step neighbour window of near; in that case nothing
		// is recalculated.
		SimplePriceAndAmount nearImpliedBid = impliedIngredients.impliedBidIngredients.get(far);
		
		boolean useImpliedForImplied = ImpliedCalculator.useImpliedForImplied || far.isImpliedSentFromFeed();

		if (nearImpliedBid != null) {
			Float farBid = useImpliedForImplied ? far.getBidWithImplied() : far.getNullableBid();
			Float spreadBid = spread.getNullableBid();
			if (farBid != null && spreadBid != null) {
				nearImpliedBid.price = near.getClosestPriceNew(farBid + spreadBid,BuySell.buy);
				nearImpliedBid.amount = Math.min((useImpliedForImplied ? far.getBidAmountWithImplied() : far.getBidAmount()),
						spread.getBidAmount());				
			}
			else {
				// A missing side leaves a zero price and zero amount, which cannot raise the best
				// bid in recalcBid.
				nearImpliedBid.amount = 0;
				nearImpliedBid.price = 0f;
			}
			
			recalcBid(near, impliedIngredients, depth);
		}
					
	}
	
	/**
	 * Mirrors recalcNearImpliedBid on the ask side: far ask + spread ask, rounded through
	 * getClosestPriceNew on the sell side.
	 */
	private void recalcNearImpliedAsk(Future near, Future far, MultiLeg spread, int depth) {
		ImpliedIngredients impliedIngredients = futureImpliedIngredients.get(near);
		
		SimplePriceAndAmount nearImpliedAsk = impliedIngredients.impliedAskIngredients.get(far);
		
		boolean useImpliedForImplied = ImpliedCalculator.useImpliedForImplied || far.isImpliedSentFromFeed();
		
		if (nearImpliedAsk != null) {
			Float farAsk = useImpliedForImplied ? far.getAskWithImplied() : far.getNullableAsk();
			Float spreadAsk = spread.getNullableAsk();
			if (farAsk != null && spreadAsk != null) {
				nearImpliedAsk.price = near.getClosestPriceNew(farAsk + spreadAsk, BuySell.sell);
				nearImpliedAsk.amount = Math.min((useImpliedForImplied ? far.getAskAmountWithImplied() : far.getAskAmount()),
						spread.getAskAmount());				
			}
			else {
				// Float.MAX_VALUE marks an empty ask, so it never wins the minimum search in
				// recalcAsk.
				nearImpliedAsk.amount = 0;
				nearImpliedAsk.price = Float.MAX_VALUE;
			}
			
			recalcAsk(near, impliedIngredients, depth);
		}
	}
	
	/**
	 * Far implied bid = near bid minus spread ask, passed through far.getClosestPriceNew on the
	 * buy side. Example: near bid 101.00 and spread ask 1.25 give 99.75, with an amount equal to
	 * the smaller of the near bid and spread ask amounts.
	 */
	private void recalcFarImpliedBid(Future near, Future far, MultiLeg spread, int depth) {
		ImpliedIngredients impliedIngredients = futureImpliedIngredients.get(far);
		
		SimplePriceAndAmount farImpliedBid = impliedIngredients.impliedBidIngredients.get(near);
		
		boolean useImpliedForImplied = ImpliedCalculator.useImpliedForImplied || near.isImpliedSentFromFeed();
		
		if (farImpliedBid != null) {
			Float nearBid = useImpliedForImplied ? near.getBidWithImplied() : near.getNullableBid();
			Float spreadAsk = spread.getNullableAsk();
			if (nearBid != null && spreadAsk != null) {
				farImpliedBid.price = far.getClosestPriceNew(nearBid - spreadAsk,BuySell.buy);
				farImpliedBid.amount = Math.min((useImpliedForImplied ? near.getBidAmountWithImplied() : near.getBidAmount()),
						spread.getAskAmount());				
			}
			else {
				farImpliedBid.amount = 0;
				farImpliedBid.price = 0f;
			}
			
			recalcBid(far, impliedIngredients, depth);
		}
	}
	
	/**
	 * Far implied ask = near ask minus spread bid, with the amount capped by the smaller of the
	 * near ask and spread bid amounts.
	 */
	private void recalcFarImpliedAsk(Future near, Future far, MultiLeg spread, int depth) {
		ImpliedIngredients impliedIngredients = futureImpliedIngredients.get(far);
				
		SimplePriceAndAmount farImpliedAsk = impliedIngredients.impliedAskIngredients.get(near);
		boolean useImpliedForImplied = ImpliedCalculator.useImpliedForImplied || near.isImpliedSentFromFeed();
		
		if (farImpliedAsk != null) {
			Float nearAsk = useImpliedForImplied ? near.getAskWithImplied() : near.getNullableAsk();
			Float spreadBid = spread.getNullableBid();
			if (nearAsk != null && spreadBid != null) {
				farImpliedAsk.price = far.getClosestPriceNew(nearAsk - spreadBid,BuySell.sell);
				farImpliedAsk.amount = Math.min((useImpliedForImplied ? near.getAskAmountWithImplied() : near.getAskAmount()),
						spread.getBidAmount());				
			}
			else {
				farImpliedAsk.amount = 0;
				farImpliedAsk.price = Float.MAX_VALUE;
			}
			
			recalcAsk(far, impliedIngredients, depth);
		}
	}
	
	/**
	 * Picks the highest ingredient price as the implied bid and overlays it at level 0. When the
	 * implied book changes, the future is recorded for notification and the change may cascade to
	 * its own neighbours.
	 */
	private void recalcBid(Future future, ImpliedIngredients impliedIngredients, int depth) {
		if (impliedIngredients.impliedReceivedFromFeed) {
			// we do not calculate implied if we received it from the server.
			return;
		}

		// calculate max bid
		float maxPrice = 0;
		int amountForPrice = 0;
		// The search starts at 0, so only positive prices can win. Equal best prices add their
		// amounts: ingredients 101.75 x 4, 101.75 x 3 and 101.50 x 9 give 101.75 x 7.
		for (SimplePriceAndAmount priceAndAmount : impliedIngredients.impliedBidIngredients.values()) {
			if (priceAndAmount.price > maxPrice) {
				maxPrice = priceAndAmount.price;
				amountForPrice = priceAndAmount.amount;
			}
			else if (priceAndAmount.price == maxPrice) {
				// same price from several sources: the amounts add up
				amountForPrice += priceAndAmount.amount;
			}
		}		
		
		Float impliedBid = future.getImpliedBid();
		// Captured before the update: true when the previous implied bid stood above the outright
		// bid, so a change that removes it still needs to be passed on.
		boolean wasImpliedFirstLayerAlone = (impliedBid == null ? false : impliedBid > future.getBid());
		final BidAskChange change = QuotesManager.bidWrapper.updateImpliedQuotes(qmd, future, UpdateAction.Overlay, 0, maxPrice, amountForPrice, 0);
		
		if (change != null && !change.isNone()) {
			QuotesManager.bidWrapper.reflectChanges(future, true);
			if (!changedTradables.contains(future)) {
				changedTradables.add(future);
			}
			
			// Cascades only when the implied bid is now or was previously better than the outright
			// bid. The depth below 10 bounds the recursion, since a neighbour's update can come
			// back to this future.
			if (depth < 10 && (maxPrice > future.getBid() || wasImpliedFirstLayerAlone)) {
				// keep spreading changes to affected further futures
				futureChanged(future, BidAskChange.bid, depth+1);
			}
				
		}
	}
	
	/**
	 * Ask-side twin of recalcBid: lowest ingredient price wins, with tied amounts added together,
	 * and the same cascade rule applies.
	 */
	private void recalcAsk(Future future, ImpliedIngredients impliedIngredients, int depth) {
		if (impliedIngredients.impliedReceivedFromFeed) {
			// we do not calculate implied if we received it from the server.
			return;
		}

		// calculate min ask
		float minPrice = Float.MAX_VALUE;
		int amountForPrice = 0;
		for (SimplePriceAndAmount priceAndAmount : impliedIngredients.impliedAskIngredients.values()) {
			if (priceAndAmount.price < minPrice) {
				minPrice = priceAndAmount.price;
				amountForPrice = priceAndAmount.amount;
			}
			else if (priceAndAmount.price == minPrice) {
				// same price from several sources: the amounts add up
				amountForPrice += priceAndAmount.amount;
			}
		}
		
		Float impliedAsk = future.getImpliedAsk();
		// Besides an earlier implied ask below the outright ask, this is also true when the future
		// has no outright ask at all.
		boolean wasImpliedFirstLayerAlone = (impliedAsk == null ? false : impliedAsk < future.getAsk() || !future.hasAsk());
		final BidAskChange change = QuotesManager.askWrapper.updateImpliedQuotes(qmd, future, UpdateAction.Overlay, 0, minPrice, amountForPrice, 0);
		if (change != null && !change.isNone()) {
			QuotesManager.askWrapper.reflectChanges(future, true);
			if (!changedTradables.contains(future)) {
				changedTradables.add(future);
			}
			if (depth < 10 && (minPrice < future.getAsk() || wasImpliedFirstLayerAlone)) {
				// keep spreading changes to affected future
				futureChanged(future, BidAskChange.ask, depth+1);
			}
		}
	}
		
	/**
	 * Rebuilds the ingredient that the changed component forms with each partner component. A
	 * six-month spread's implied bid is the sum of both component bids and its implied ask the sum
	 * of both asks. The map lookup below is non-null because every spread in
	 * spreadsForSpreadsImplied was given an entry at construction.
	 */
	private void spreadChangedForSpreadImplied(MultiLeg spreadFromTC, BidAskChange change) {
		final boolean bidChanged = change.bidChanged() || change.bidAmountChanged();
		final boolean askChanged = change.askChanged() || change.askAmountChanged();
		
		Map<MultiLeg, MultiLeg> map = affectedSpreadsMap.get(spreadFromTC);
		for (MultiLeg otherSpread : map.keySet()) {
			MultiLeg affectedSpread = map.get(otherSpread);
			
			if (bidChanged) {
				Float spreadFromTCBid = spreadFromTC.getNullableBid();
				Float otherSpreadBid = otherSpread.getNullableBid();
				
				SpreadImpliedIngredients bidImpliedIngredients = spreadImpliedIngredients.get(affectedSpread);
				
				SimplePriceAndAmount priceAndAmount;
				// Ingredient maps are keyed first component, then second. The changed spread is
				// the first component when it shares the affected spread's first leg (compared by
				// reference), and otherwise the second.
				if (affectedSpread.getFuture(0) == spreadFromTC.getFuture(0))
					priceAndAmount = bidImpliedIngredients.impliedBidIngredients.get(spreadFromTC).get(otherSpread);
				else
					priceAndAmount = bidImpliedIngredients.impliedBidIngredients.get(otherSpread).get(spreadFromTC);
				
				if (spreadFromTCBid != null && otherSpreadBid != null) {
					// Example: bids 0.50 x 5 and 0.75 x 8 give a raw price of 1.25 with amount 5.
					// The price is passed through the changed spread's getClosestPriceNew, not the
					// affected spread's.
					priceAndAmount.price = spreadFromTC.getClosestPriceNew((spreadFromTCBid+otherSpreadBid), BuySell.buy);
					priceAndAmount.amount = Math.min((spreadFromTC.getBidAmount()),(otherSpread.getBidAmount()));
				} else {
					priceAndAmount.amount = 0;
					// Spread prices can be negative, so an empty bid uses -Float.MAX_VALUE instead
					// of 0.
					priceAndAmount.price = -Float.MAX_VALUE;
				}
				
				recalcBid(affectedSpread, bidImpliedIngredients);
			}
				
			if (askChanged) {
				Float spreadFromTCAsk = spreadFromTC.getNullableAsk();
				Float otherSpreadAsk = otherSpread.getNullableAsk();
				
				SpreadImpliedIngredients askImpliedIngredients = spreadImpliedIngredients.get(affectedSpread);
				
				SimplePriceAndAmount priceAndAmount;
				if (affectedSpread.getFuture(0) == spreadFromTC.getFuture(0))
					priceAndAmount = askImpliedIngredients.impliedAskIngredients.get(spreadFromTC).get(otherSpread);
				else
					priceAndAmount = askImpliedIngredients.impliedAskIngredients.get(otherSpread).get(spreadFromTC);
				
				if (spreadFromTCAsk != null && otherSpreadAsk != null) {
					priceAndAmount.price = spreadFromTC.getClosestPriceNew((spreadFromTCAsk+otherSpreadAsk), BuySell.sell);
					priceAndAmount.amount = Math.min((spreadFromTC.getAskAmount()),(otherSpread.getAskAmount()));
				} else {
					priceAndAmount.amount = 0;
					priceAndAmount.price = Float.MAX_VALUE;
				}
				
				recalcAsk(affectedSpread, askImpliedIngredients);
			}
		}		
	}
	
	/**
	 * Unlike the future version, this has no depth and no cascade: a spread-implied change is only
	 * overlaid and queued for notification.
	 */
	private void recalcBid(MultiLeg spread, SpreadImpliedIngredients impliedIngredients) {
		if (impliedIngredients.impliedReceivedFromFeed) {
			// we do not calculate implied if we received it from the server.
			return;
		}

		// calculate max bid
		float maxPrice = -Float.MAX_VALUE;
		// Starting at -Float.MAX_VALUE lets negative spread prices win.
		int amountForPrice = 0;
		for (Map<MultiLeg,SimplePriceAndAmount> map : impliedIngredients.impliedBidIngredients.values()) {
			for (SimplePriceAndAmount priceAndAmount : map.values()) {
				if (priceAndAmount.price > maxPrice) {
					maxPrice = priceAndAmount.price;
					amountForPrice = priceAndAmount.amount;
				}
				else if (priceAndAmount.price == maxPrice) {
					// same price from several sources: the amounts add up
					amountForPrice += priceAndAmount.amount;
				}
			}		
		}
		
		final BidAskChange change = QuotesManager.bidWrapper.updateImpliedQuotes(qmd, spread, UpdateAction.Overlay, 0, maxPrice, amountForPrice, 0);
		
		if (change != null && !change.isNone()) {
			QuotesManager.bidWrapper.reflectChanges(spread, true);
			if (!changedTradables.contains(spread)) {
				changedTradables.add(spread);
			}
		}
	}
	
	/**
	 * Ask-side twin of the spread recalcBid: lowest price across all component pairs wins, and
	 * tied amounts add together.
	 */
	private void recalcAsk(MultiLeg spread, SpreadImpliedIngredients impliedIngredients) {
		if (impliedIngredients.impliedReceivedFromFeed) {
			// we do not calculate implied if we received it from the server.
			return;
		}

		// calculate min ask
		float minPrice = Float.MAX_VALUE;
		int amountForPrice = 0;
		for (Map<MultiLeg,SimplePriceAndAmount> map : impliedIngredients.impliedAskIngredients.values()) {
			for (SimplePriceAndAmount priceAndAmount : map.values()) {
				if (priceAndAmount.price < minPrice) {
					minPrice = priceAndAmount.price;
					amountForPrice = priceAndAmount.amount;
				}
				else if (priceAndAmount.price == minPrice) {
					// same price from several sources: the amounts add up
					amountForPrice += priceAndAmount.amount;
				}
			}
		}		
		
		final BidAskChange change = QuotesManager.askWrapper.updateImpliedQuotes(qmd, spread, UpdateAction.Overlay, 0, minPrice, amountForPrice, 0);
		if (change != null && !change.isNone()) {
			QuotesManager.askWrapper.reflectChanges(spread, true);
			if (!changedTradables.contains(spread)) {
				changedTradables.add(spread);
			}
		}
	}
	
	/**
	 * Per-future table of neighbour ingredients. Each key is a linked future, each value is the
	 * latest near or far implied derived through that link, and the two lists drive
	 * futureChanged's loops.
	 */
	private static class ImpliedIngredients {
		public final Map<Future, SimplePriceAndAmount> impliedBidIngredients = new HashMap<Future, SimplePriceAndAmount>();
		public final Map<Future, SimplePriceAndAmount> impliedAskIngredients = new HashMap<Future, SimplePriceAndAmount>();
		public final List<Future> prevFutures = new ArrayList<Future>();
		public final List<Future> nextFutures = new ArrayList<Future>();
		public final boolean impliedReceivedFromFeed;
		
		/**
		 * Walks up to four steps back and forward along the prevFut/nextFut chain. An earlier
		 * future is kept only if a spread exists with it as first leg and this future as second; a
		 * later future is kept only with this future as first leg. Each kept neighbour is seeded
		 * with zero amount and the same empty prices the recalc methods use for a missing side.
		 */
		public ImpliedIngredients(Future future, Map<Future,Map<Future,MultiLeg>> legsToSpreadsMap) {
			Future prev = future;
			Future next = future;
			// look up to 4 futures back and forward for spreads with this future
			for (int i = 0; i < 4; ++i) {
				if (prev != null) {
					prev = prev.prevFut;
					if (prev != null) {
						// legsToSpreadsMap.get(prev) is null for a future that is never a spread's
						// first leg, and such a future is skipped.
						Map<Future,MultiLeg> prevMap = legsToSpreadsMap.get(prev);
						MultiLeg spread = prevMap == null ? null : prevMap.get(future);
						if (spread != null) {
							prevFutures.add(prev);
							impliedBidIngredients.put(prev, new SimplePriceAndAmount(0, 0.0F));
							impliedAskIngredients.put(prev, new SimplePriceAndAmount(0, Float.MAX_VALUE));
						}
					}
				}
				if (next != null) {
					next = next.nextFut;
					if (next != null) {
						Map<Future,MultiLeg> nextMap = legsToSpreadsMap.get(future);
						MultiLeg spread = nextMap == null ? null : nextMap.get(next);
						if (spread != null) {
							nextFutures.add(next);
							impliedBidIngredients.put(next, new SimplePriceAndAmount(0, 0.0F));
							impliedAskIngredients.put(next, new SimplePriceAndAmount(0, Float.MAX_VALUE));
						}
					}
				}
			}
			
			// Fixed at construction; recalcBid/recalcAsk and impliedChanged read it later.
			impliedReceivedFromFeed = future.isImpliedSentFromFeed();
		}
	}
	
	/**
	 * Per six-month spread, a two-level map from first component to second component to the
	 * implied price and amount made by summing those two spreads.
	 */
	private static class SpreadImpliedIngredients {
		public final Map<MultiLeg, Map<MultiLeg,SimplePriceAndAmount>> impliedBidIngredients = new HashMap<MultiLeg, Map<MultiLeg,SimplePriceAndAmount>>();
		public final Map<MultiLeg, Map<MultiLeg,SimplePriceAndAmount>> impliedAskIngredients = new HashMap<MultiLeg, Map<MultiLeg,SimplePriceAndAmount>>();
		public final boolean impliedReceivedFromFeed;
		
		/**
		 * The component spreads are read as consecutive (first, second) pairs. Empty slots start
		 * at -Float.MAX_VALUE for bids and Float.MAX_VALUE for asks, so they never beat a real
		 * quote.
		 */
		public SpreadImpliedIngredients(MultiLeg affectedSpread, MultiLeg... affectingSpreads) {
			for (int i = 0; i < affectingSpreads.length; i += 2) {
				MultiLeg affectingSpreadFirst = affectingSpreads[i];
				MultiLeg affectingSpreadSecond = affectingSpreads[i+1];
				
				Map<MultiLeg,SimplePriceAndAmount> map = impliedBidIngredients.get(affectingSpreadFirst);
				if (map == null) {
					map = new HashMap<MultiLeg,SimplePriceAndAmount>();
					impliedBidIngredients.put(affectingSpreadFirst, map);
				}
				map.put(affectingSpreadSecond, new SimplePriceAndAmount(0, -Float.MAX_VALUE));
				
				map = impliedAskIngredients.get(affectingSpreadFirst);
				if (map == null) {
					map = new HashMap<MultiLeg,SimplePriceAndAmount>();
					impliedAskIngredients.put(affectingSpreadFirst, map);
				}
				map.put(affectingSpreadSecond, new SimplePriceAndAmount(0, Float.MAX_VALUE));				
			}
			
			impliedReceivedFromFeed = affectedSpread.isImpliedSentFromFeed();
		}
		
	}

}
