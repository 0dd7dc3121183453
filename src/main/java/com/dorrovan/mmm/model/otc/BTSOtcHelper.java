/*
 * Moves OTC positions between the "otc" database table, the positions held on tradables, and a
 * RabbitMQ exchange that announces changes. Reading turns table rows into OtcPosition objects,
 * resolving each row's tradable against the market's tradables and the OTC registry. Writing
 * either upserts rows or deletes them by id, account, tradable and deal date. The platform merge
 * compares fresh positions with those already attached to tradables, then removes, adds or updates
 * them and can notify the OMS. Deal models group positions by OTC id and can be turned back into
 * positions, and subscriptions share one lazily created channel and one queue that fans out to a
 * static subscriber list.
 */
package com.dorrovan.mmm.model.otc;

import static com.dalrolio.capital.util.predicates.Predicates.from;
import static com.dalrolio.capital.util.predicates.Predicates.in;
import static com.dalrolio.capital.util.predicates.Predicates.not;
import static com.dalrolio.capital.util.predicates.closures.StockOptionClosures.getBaseAsset;
import static com.dorrovan.mmm.model.otc.BTSOtcTradableHelper.loadAllSpecialTradables;
import static com.dorrovan.mmm.model.otc.OTCClosures.getOtcId;
import static com.dorrovan.mmm.model.otc.OTCClosures.getOtcPositions;

import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.entity.refactor.OtcPosition;
import com.dalrolio.capital.model.entity.refactor.futures.FutureOtcPosition;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.ui.IDisplayable;
import com.dalrolio.capital.util.QueryHelper;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dalrolio.capital.util.predicates.closures.TradableClosures;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.symbols.PositionServerSymbolMappingUtil;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.api.sivron.SivronAccount;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds only static helpers and keeps no instance state; the protected constructor stops direct
 * construction but allows subclassing.
 */
public abstract class BTSOtcHelper {
	private final static Logger log = Logger.getLogger(BTSOtcHelper.class);

	protected BTSOtcHelper() {
	}

	/**
	 * Column constants handed to QueryHelper, so each row comes back as a map from constant to
	 * value. The four constants marked with Key are the same four columns the delete statements
	 * match on.
	 */
	enum OtcPositions {
		@Key id, @Key
		account, @Key
		tradable, @Key
		dealDate, amount, price, portfolio, isIndexToSingleStocksSplitPosition;
	}

    /**
     * Keeps a row only when it matches the account, or a selected portfolio in positions-server
     * mode, and when its tradable can be resolved. Rows that fail become null and are filtered out
     * before the list is returned.
     */
    @SuppressWarnings("resource")
	public static Collection<OtcPosition> fetchOtcPositionsFromDb(
			final Account account, final MarketsManager marketsManager) {
		Connection c = null;
		try {
			// Keyed by tradable id and built from the master tradables plus every tradable already
			// in the OTC registry.
			final Map<String, Tradable> tradablesMap = from(
						getAllTradablesAndOtcs(marketsManager)
					).by(TradableClosures.getId);
			
			// Looked up by the raw stored tradable id. It supplies special tradables that are
			// missing from the map, and it supplies stored model parameters.
			final Map<String, OtcStockOptionAdapter> loadedOtcDeals = loadAllSpecialTradables(marketsManager);

			c = PlatformConnectionPool.getInst().getDBConnection(
					"otc");
			final List<Map<OtcPositions, Object>> rows = new QueryHelper(c).query(
					OtcPositions.values());

			return from(rows).transform(
					new Transformer<Map<OtcPositions, Object>, OtcPosition>() {
						@Override
						public OtcPosition transform(
								Map<OtcPositions, Object> row) {
							String id = (String)row.get(OtcPositions.id);
							String accountOfOtc = (String)row
									.get(OtcPositions.account);
							String tradableIdFromDB = (String)row.get(OtcPositions.tradable);
							// tradableId may later be replaced by a mapped symbol, but
							// tradableIdFromDB keeps the stored id. Positions are built with the
							// stored id, so persisting them writes back the same key.
							String tradableId = tradableIdFromDB;
							Date dealDate = (Date)row.get(OtcPositions.dealDate);
							Integer amount = (Integer)row.get(OtcPositions.amount);
							Float price = (Float)row.get(OtcPositions.price);
							String portfolioOfOtc = (String)row
									.get(OtcPositions.portfolio);
							Boolean isIndexToSingleStocksSplitPosition = (Boolean)row.get(OtcPositions.isIndexToSingleStocksSplitPosition);
							// Rows flagged as index-to-single-stocks splits are never loaded here;
							// deleteAllSplitDeals is what removes them from the table.
							if (isIndexToSingleStocksSplitPosition != null && isIndexToSingleStocksSplitPosition) {
								return null;
							}

							Account accountInstance = null;
							String portfolio = portfolioOfOtc;
							boolean match = false;
							// In positions-server mode the account argument is ignored. The row's
							// account is wrapped in a SivronAccount, and a match requires the
							// row's portfolio to equal the name of a selected portfolio.
							if (PositionsServerClientState.getInstance()
									.isListeningToPositionsServer()) {
								accountInstance = new SivronAccount(
										accountOfOtc);
								for (IDisplayable displayable : PositionsServerSubscriptionManager
										.getInstance().getSelectedPortfolios()
										.values()) {
									String portfolioName = ((PortfolioBean) displayable)
											.getPortfolioName();
									// A row with a null portfolio never matches, and neither does
									// a selected portfolio whose name is empty.
									if ((portfolioOfOtc != null)
											&& (!portfolioName.equals(""))) {
										if (portfolioOfOtc
												.equals(portfolioName)) {
											match = true;
											portfolio = portfolioOfOtc;
											break;
										}
									}
								}

								// The symbol mapping is tried only when the stored id is unknown,
								// and tradableId changes only if the mapped symbol resolves. For
								// example, if stored "X" is missing and maps to a present "Y",
								// tradableId becomes "Y" while tradableIdFromDB stays "X".
								Tradable tradableInstance = tradablesMap.get(tradableIdFromDB);
								if (tradableInstance == null) {
									String mappedSymbol = PositionServerSymbolMappingUtil
											.getMappedSymbol(tradableIdFromDB);
									if (mappedSymbol != null) {
										tradableInstance = tradablesMap.get(mappedSymbol);
										if (tradableInstance != null) {
											tradableId = mappedSymbol;
										}
									}
								}
							} else {
								// Outside positions-server mode the row must carry the given
								// account's number, and the portfolio stays as stored.
								if (account.getAccountNumber().equals(
										accountOfOtc)) {
									accountInstance = account;
									match = true;
								}
							}
							
							// A matching row survives if its tradable resolves through the map,
							// possibly by the mapped id, or through the loaded special tradables
							// by its stored id.
							if (match && (tradablesMap.containsKey(tradableId) || 
									loadedOtcDeals.containsKey(tradableIdFromDB))) {
								// A special tradable that is missing from the map is registered,
								// so the registry then holds it.
								if (!tradablesMap.containsKey(tradableId)) {
										BTSOtcRegistry.getInstance().register(tradableIdFromDB, loadedOtcDeals.get(tradableIdFromDB));
								}
								// The map entry wins over the loaded special tradable when both
								// exist.
								Tradable tradableAsset = 
										tradablesMap.containsKey(tradableId) ? 
										tradablesMap.get(tradableId) : 
										loadedOtcDeals.get(tradableIdFromDB);
								// When the chosen adapter also has a loaded record, volatility,
								// alpha, beta and M are copied onto the model of the instance
								// already in use. The existing object then carries the stored
								// parameters.
								if (tradableAsset instanceof OtcStockOptionAdapter &&
									loadedOtcDeals.containsKey(tradableAsset.getId())) {
									OtcStockOptionAdapter otcFromDB = loadedOtcDeals.get(tradableAsset.getId());
									OtcOptionModel otcOptionModel = ((OtcStockOptionAdapter)tradableAsset).getOtcOptionModel();
									otcOptionModel.setVolatility(otcFromDB.getOtcOptionModel().getVolatility());
									otcOptionModel.setAlpha(otcFromDB.getOtcOptionModel().getAlpha());
									otcOptionModel.setBeta(otcFromDB.getOtcOptionModel().getBeta());
									otcOptionModel.setM(otcFromDB.getOtcOptionModel().getM());

								}
								 
								// Futures get a FutureOtcPosition and everything else gets a plain
								// OtcPosition; both carry the stored tradable id.
								return tradableAsset.isFuture() ? 
											new FutureOtcPosition(
													accountInstance,
													portfolio,
													id,
													tradableAsset,
													tradableIdFromDB,
													price,
													amount,
													dealDate) : 
											new OtcPosition(
													accountInstance,
													portfolio,
													id,
													tradableAsset,
													tradableIdFromDB,
													price,
													amount,
													dealDate);
							}

							// Non-matching and unresolvable rows end up here and are dropped by
							// the notNull filter.
							return null;
						}
					}).where(Predicates.notNull()).asList();
		} finally {
			// A failure while closing is swallowed, so it cannot replace the result or an
			// exception from the query.
			if (c!=null)
				try {
					c.close();
				} catch (SQLException e) {
					// continue
				}
		}
	}

	/**
	 * Upserts each position. On a duplicate key only amount, price, portfolio and the split flag
	 * are updated, so the four key columns of an existing row never change. Commit is issued once
	 * after all rows, and an SQLException is rethrown as a PlatformException.
	 */
	public static void persistOtcPositionsIntoDb(
			Collection<OtcPosition> otcPositions) {
		Connection c = null;
		PreparedStatement s = null;

		try {
			c = PlatformConnectionPool.getInst().getDBConnection(
					"otc");
			// There are twelve placeholders: eight for the insert values and four for the update
			// clause.
			s = c.prepareStatement("insert into otcPositions (id, account, tradable, dealDate, amount, price, portfolio, isIndexToSingleStocksSplitPosition) values (?, ?, ?, ?, ?, ?, ?,?) on duplicate key update amount=?, price=?, portfolio=?, isIndexToSingleStocksSplitPosition=?");

			for (OtcPosition otcPosition : otcPositions) {
				int i = 1;
				s.setString(i++, otcPosition.getId());
				// A null account is stored as an empty string, and the delete statement uses the
				// same convention so the keys line up.
				s.setString(i++,
						otcPosition.getAccount() != null ? otcPosition
								.getAccount().getAccountNumber() : "");
				s.setString(i++, otcPosition.getTradableId());
				// The deal date must be non-null; it is stored as a java.sql.Date.
				s.setDate(i++, new java.sql.Date(otcPosition.getDealDate()
						.getTime()));
				s.setInt(i++, otcPosition.getTotalAmount());
				s.setFloat(i++, otcPosition.getOriginalPrice());
				s.setString(i++, otcPosition.getPortfolio());
				s.setBoolean(i++, otcPosition.isIndexToSingleStocksSplitPosition());

				// The same four values are bound a second time for the on duplicate key update
				// part.
				s.setInt(i++, otcPosition.getTotalAmount());
				s.setFloat(i++, otcPosition.getOriginalPrice());
				s.setString(i++, otcPosition.getPortfolio());
				s.setBoolean(i++, otcPosition.isIndexToSingleStocksSplitPosition());

				s.execute();
			}
			c.commit();
		} catch (SQLException e) {
			throw new PlatformException("could not persist otc positions", ExceptionSeverity.error, e);
		} finally {
			// The connection is closed before the statement, and errors from either close are
			// ignored.
			if (c!=null)
				try {c.close();}catch (SQLException e) {}
			if (s!=null)
				try {s.close();}catch (SQLException e) {}
		}
	}

	/**
	 * An empty iterable returns without opening a connection. Otherwise each position is deleted
	 * by its four key columns, and everything is committed once at the end.
	 */
	public static void deleteOtcPositionsFromDb(
			Iterable<OtcPosition> otcPositions) {

		if (otcPositions.iterator().hasNext()) {
			Connection c = null;
			PreparedStatement s = null;
			try {
				c = PlatformConnectionPool.getInst()
						.getDBConnection("otc");
				s = c.prepareStatement("delete from otcPositions where id=? "
						+ " and account=? "
						+ "and tradable=? "
						+ "and dealDate=?");

				for (OtcPosition otcPosition : otcPositions) {
					int i = 1;
					s.setString(i++, otcPosition.getId());
					s.setString(i++, otcPosition.getAccount() != null ? otcPosition
							.getAccount().getAccountNumber() : "");
					s.setString(i++, otcPosition.getTradableId());
					s.setDate(i++,
							new java.sql.Date(otcPosition.getDealDate()
									.getTime()));
					s.execute();
				}
				c.commit();
			} catch (SQLException e) {
				throw new PlatformException("could not delete otc positions", ExceptionSeverity.error, e);
			} finally {
				// Unlike the other methods, a failure while closing here is rethrown wrapped in a
				// PlatformException instead of being ignored.
				try {
					if (c != null && !c.isClosed())
						c.close();
				} catch (SQLException e) {
					throw new PlatformException(e.getMessage(), ExceptionSeverity.error, e);
				}

				try {
					if (s != null && !s.isClosed())
						s.close();
				} catch (Exception e) {
					throw new PlatformException(e.getMessage(), ExceptionSeverity.error, e);
				}

			}
		}
	}

	/**
	 * Makes the table follow memory, treating positions attached to tradables as the source of
	 * truth. Rows for the account that are no longer in memory are deleted, then every in-memory
	 * position is upserted; membership uses in(), so it depends on how OtcPosition compares.
	 */
	public static void mergeOtcPositionsIntoDb(
			MarketsManager marketsManager, Account account) {
		// Gathered before the fetch, so any tradable the fetch registers is not part of this list.
		Collection<OtcPosition> otcPositions = from(
				getAllTradablesAndOtcs(marketsManager)).fork(getOtcPositions).asList();
		Collection<OtcPosition> otcFromDb = fetchOtcPositionsFromDb(account, marketsManager);
		deleteOtcPositionsFromDb(from(otcFromDb).where(not(in(otcPositions))));
		persistOtcPositionsIntoDb(otcPositions);
	}

	/**
	 * Same merge with special tradables included.
	 */
	public static void mergeOtcPositionsIntoPlatform(
			Collection<OtcPosition> freshOtcPositions, final OMS oms, final OMSAccount omsAccount,
			boolean firePositionChange) {
		mergeOtcPositionsIntoPlatform(freshOtcPositions, oms, omsAccount, firePositionChange, true);
	}
	
	/**
	 * Runs three passes against the positions currently attached to tradables: remove stale ones,
	 * add new ones, and apply fresh values onto the ones that already exist. When
	 * includeSpecialTradables is false, only the master tradables' positions are considered.
	 */
	public static void mergeOtcPositionsIntoPlatform(
			Collection<OtcPosition> freshOtcPositions, final OMS oms, final OMSAccount omsAccount,
			boolean firePositionChange, boolean includeSpecialTradables) {
		Collection<Tradable> allTradables = includeSpecialTradables ? getAllTradablesAndOtcs(
	    		omsAccount.getMarketsManager()) : omsAccount.getMarketsManager().getAllTradablesFromMasterOfTradables();
	    
	    List<OtcPosition> existingOtcPositions = from(allTradables).fork(getOtcPositions).asList();
		for (OtcPosition otcPosition : from(existingOtcPositions)
				.where(new Predicate<OtcPosition>() {
					@Override
					public boolean evaluate(OtcPosition otcPosition) {
						// Only positions with no account, or with the OMS account, can be removed;
						// positions of other accounts are left alone.
						return otcPosition.getAccount() == null || otcPosition.getAccount().equals(omsAccount.getAccount());
					}
				})
				.where(not(in(freshOtcPositions)))) {
			otcPosition.getTradable().getPosition().getOtcPositions()
			.removePosition(otcPosition);
			
			if (firePositionChange) {
				oms.positionChanged(otcPosition);
			}
		}
		// A fresh position that is not attached yet is added to its own tradable's OTC positions.
		for (OtcPosition otcPosition : from(freshOtcPositions).where(
				not(in(existingOtcPositions)))) {
			otcPosition.getTradable().getPosition().getOtcPositions()
					.addPosition(otcPosition);
			if (firePositionChange) {
				oms.positionChanged(otcPosition);
			}
		}
		// existingOtcPositions was computed before the first two passes, so positions added in the
		// second pass are not applied a second time here.
		for (OtcPosition otcPosition : from(freshOtcPositions).where(
				in(existingOtcPositions))) {
			// The attached instance that equals the fresh position takes the fresh values through
			// apply.
			otcPosition.getTradable().getPosition()
					.getOtcPositions().getPosition(otcPosition)
					.apply(otcPosition);
			if (firePositionChange) {
				oms.positionChanged(otcPosition);
			}
		}
	}

	/**
	 * Concatenates the master tradables with every tradable in the OTC registry.
	 */
	public static List<Tradable> getAllTradablesAndOtcs(
			MarketsManager marketsManager) {
		return from(
				marketsManager.getAllTradablesFromMasterOfTradables(),
				BTSOtcRegistry.getInstance().getAllTradables()).asList();
	}
	
	/**
	 * Same idea for one options market, but only registry tradables with the market's base asset
	 * are added.
	 */
	public static List<Tradable> getAllTradablesAndOtcs(
			OptionsMarket optionMarket) {
		return from(
					optionMarket.getAllTradables(), 
					from(BTSOtcRegistry.getInstance().getAllTradables())
					.where(getBaseAsset.is(optionMarket.getBaseAsset()))
				).asList();
	}


	/**
	 * Groups in-memory positions by OTC id into deals. Each deal's date, account and portfolio
	 * come from the first position of its group, and each position becomes a detail. For example,
	 * positions with ids 7, 7 and 9 give two deals, holding two details and one detail.
	 */
	public static OtcDealsModel createDealModelFromPositions(
			MarketsManager marketsManager) {
		final OtcDealsModel otcDealsModel = new OtcDealsModel();

		List<OtcDeal> otcDeals = new ArrayList<OtcDeal>();

		Map<String, Collection<OtcPosition>> otcIdMap = from(
				getAllTradablesAndOtcs(marketsManager))
				.fork(getOtcPositions).groupBy(getOtcId);

		for (String id : otcIdMap.keySet()) {
			Collection<OtcPosition> otcPositions = otcIdMap.get(id);
			// Guards against an empty group, which would have no first position to read.
			if (!otcPositions.isEmpty()) {
				OtcPosition firstPosition = from(otcPositions).first();
				
				Date dealDate = firstPosition
						.getDealDate();
				OtcDeal otcDeal = new OtcDeal(id, dealDate, firstPosition.getAccount(), firstPosition
						.getPortfolio());

				otcDeals.add(otcDeal);

				for (OtcPosition otcPosition : otcPositions) {
					OtcDealDetail dealDetail = new OtcDealDetail(otcDeal,
							otcPosition.getTradable(), otcPosition.getTradableId());
					dealDetail.setAmount(otcPosition.getTotalAmount());
					dealDetail.setPrice(otcPosition.getOriginalPrice());
					dealDetail.setTotalActivitySum(otcPosition.getTotalActivitySum());
					otcDeal.getDealDetails().add(dealDetail);
				}
			}
		}
		// Sorts deals by ascending deal date; Collections.sort is stable, so ties keep their
		// grouping order.
		Collections.sort(otcDeals, new Comparator<OtcDeal>() {
			@Override
			public int compare(OtcDeal o1, OtcDeal o2) {
				return o1.getDealDate().compareTo(o2.getDealDate());
			}
		});
		otcDealsModel.getDeals().addAll(otcDeals);
		return otcDealsModel;
	}

	/**
	 * Reverses createDealModelFromPositions by building one position per deal detail. The deal
	 * supplies account, portfolio, id and date, and the split flag is set only when the detail
	 * reports true.
	 */
	public static List<OtcPosition> createOtcPositionsFromDealModel(
			OtcDealsModel otcDealsModel) {
		return from(otcDealsModel.getDeals())
				.fork(OTCClosures.getOtsDealDetails)
				.transform(new Transformer<OtcDealDetail, OtcPosition>() {
					@Override
					public OtcPosition transform(OtcDealDetail detail) {
						boolean isFuture = detail.getTradable().isFuture();
						OtcPosition otcPosition = isFuture ? new FutureOtcPosition(
								detail.getOtcDeal().getAccount(),
								detail.getOtcDeal().getPortfolioName(),
								detail.getOtcDeal().getId(),
								detail.getTradable(),
								detail.getTradableName(), detail.getPrice(),
								detail.getAmount(), detail.getOtcDeal()
										.getDealDate()) :
									new OtcPosition(
											detail.getOtcDeal().getAccount(),
											detail.getOtcDeal().getPortfolioName(),
											detail.getOtcDeal().getId(),
											detail.getTradable(),
											detail.getTradableName(), detail.getPrice(),
											detail.getAmount(), detail.getOtcDeal()
													.getDealDate());
						if (detail.isIndexToSingleStocksSplitPosition()) {
							otcPosition.setIndexToSingleStocksSplitPosition(true);
						}
						return otcPosition;
					}
				}).asList();
	}

	// handles and distribute notification regarding otc positions changed
	public static final String Exchange_Event_OtcPositionsChanged = "events.otcPositionsChanged231";

	/**
	 * Sends an empty OtcPositionsChangedEvent to the exchange with an empty routing key; any
	 * failure becomes a PlatformException.
	 */
	public static void publishOtcPositionsChanged() {
		try {
			getBasicChannel().produce(Exchange_Event_OtcPositionsChanged, "",
					new OtcPositionsChangedEvent());
		} catch (Exception ex) {
			throw new PlatformException("could not public otc positions changed.", ExceptionSeverity.error, ex);
		}
	}

	/**
	 * Registers a subscriber for otc positions changed events. The first registration creates the
	 * queue, and every delivery is passed on to all registered subscribers.
	 */
	public static void subscribeToOtcPositionsChanged(
			final Subscriber<QueueingConsumer.Delivery> subscriber) {
		// Only the first subscriber creates a queue; later subscribers are just appended to the
		// shared list.
		boolean subscribe = subscribes.isEmpty();
		subscribes.addLast(subscriber);
		if (subscribe) {
			final long tid = System.currentTimeMillis();
			final String ip = GlobalProperties.getInstance().getNameForRabbit();
			// The queue name joins the current milliseconds and the host's rabbit name, for
			// example tid 12345 and name "h" give "otc_12345@h".
			final String queueName = "otc_" + tid + "@" + ip;

			getBasicChannel().subscribe(Exchange_Event_OtcPositionsChanged,
					queueName, "", new Subscriber<QueueingConsumer.Delivery>() {
						@Override
						public void onMessage(final QueueingConsumer.Delivery delivery) {
							// Walks the circular list from the node after the header until it
							// reaches the header again, passing the delivery to every subscriber
							// in order.
							for (Node<Subscriber<QueueingConsumer.Delivery>> node = subscribes
									.next(); node.isNotHeader(); node = node
									.next()) {
								node.value.onMessage(delivery);
							}
						}
					});
		}
	}

	/**
	 * Shared by all subscriptions, and its emptiness decides whether a queue still has to be
	 * created.
	 */
	private static Header<Subscriber<QueueingConsumer.Delivery>> subscribes = new Header<Subscriber<QueueingConsumer.Delivery>>();

	private static BasicChannel basicChannel;

	/**
	 * Creates the channel lazily and reuses it for publishing and subscribing. A failed creation
	 * leaves the field null, so the next call tries again.
	 */
	static BasicChannel getBasicChannel() {
		if (basicChannel == null) {
			try {
				basicChannel = new BasicChannel("OTC Update");
			} catch (Exception ex) {
				throw new PlatformException(
						"could not obtain basic channel. otc positions changed event will not be supported", ExceptionSeverity.error,
						ex);
			}
		}
		return basicChannel;
	}

	/**
	 * Detaches every OTC position from every tradable for all accounts, notifies the OMS for each
	 * one, and then asks the OMS to reload OTC positions.
	 */
	public static void reFetchOtcForPortfolios(OMS optionsOMS) {
		List<OtcPosition> existingOtcPositions = from(
				getAllTradablesAndOtcs(optionsOMS.getMarketsManager())).fork(getOtcPositions)
				.asList();
		for (OtcPosition otcPosition : existingOtcPositions) {
			otcPosition.getTradable().getPosition().getOtcPositions()
					.removePosition(otcPosition);
			optionsOMS.positionChanged(otcPosition);
		}
		optionsOMS.loadOTCToPosition();
	}
	
	/**
	 * Reads every row and deletes those flagged as splits, using the stored account verbatim.
	 * Errors are logged and not thrown, and the commit happens once after the loop.
	 */
	public static void deleteAllSplitDeals() {
		Connection c = null;
		try {
			c = PlatformConnectionPool.getInst()
					.getDBConnection("otc");
			List<Map<OtcPositions, Object>> rows = new QueryHelper(c).query(OtcPositions.values());
			PreparedStatement s = c.prepareStatement("delete from otcPositions where id=? "
					+ " and account=? "
					+ "and tradable=? "
					+ "and dealDate=?");
			
			for (Map<OtcPositions, Object> map : rows) {
				Boolean isSplitPosition = (Boolean)map.get(OtcPositions.isIndexToSingleStocksSplitPosition);
				if (isSplitPosition != null && isSplitPosition) {
					int i = 1;
					String id = (String) map.get(OtcPositions.id);
					String accountOfOtc = (String)map
							.get(OtcPositions.account);
					String tradableIdFromDB = (String) map.get(OtcPositions.tradable);
					Date dealDate = (Date) map.get(OtcPositions.dealDate);
					s.setString(i++, id);
					s.setString(i++, accountOfOtc);
					s.setString(i++, tradableIdFromDB);
					// A split row whose deal date is null would stop the loop here, before the
					// commit.
					s.setDate(i++, new java.sql.Date(dealDate.getTime()));
					s.execute();
				}
			}

			c.commit();
		} catch (SQLException e) {
			log.error("Could not delete split deals", e);
		} finally {
			try {
				if (c != null)
					c.close();
			} catch (SQLException e) {
				// continue
			}
		}
	}
}
