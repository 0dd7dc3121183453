/*
 * Keeps per-index weight data for a set of base assets and derives stock weights and morning share
 * amounts from it. Indexes come in through addIndex and base assets through addBaseAsset.
 * initialize then binds a stock market, loads weight rows from the indexweights table into
 * per-index row models, computes morning weights and amounts from base prices, and can schedule a
 * repeating task that recomputes current weights from live prices. saveWeights writes rows back,
 * and loadAmountsFromFile reads per-stock amounts from a CSV file. The feed handler type given to
 * the constructor fixes whether stock ids are translated from Bloomberg symbols.
 */
package com.dorrovan.mmm.model;

import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.positions.symbols.PositionServerSymbolMappingUtil;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandler;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.indexweights.AEX.AEXIndexWeightsRowModel;
import com.dorrovan.mmm.model.indexweights.IBEX.IBEXIndexWeightsRowModel;
import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;
import com.dorrovan.mmm.model.indexweights.MSCIPoland.MSCIPolandIndexWeightsRowModel;
import com.dorrovan.mmm.model.indexweights.OBX.OBXIndexWeightsRowModel;
import com.dorrovan.mmm.model.indexweights.RDX.RDXIndexWeightsRowModel;
import com.dorrovan.mmm.model.indexweights.SMI.SMIIndexWeightsRowModel;
import com.dorrovan.mmm.model.indexweights.TA.TAIndexWeightsRowModel;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class IndexesAndWeights {
	
	private static final Logger log = Logger.getLogger(IndexesAndWeights.class);
	
	/**
	 * Keyed by each index's getIndexType(). A second index with the same key replaces the first,
	 * and a null key is allowed.
	 */
	private final Map<BaseAsset, Index> indexes;
	private StockMarket stockMarket;
	
	/**
	 * Static, so only the first instance that starts the timer schedules a task. Later instances
	 * find it non-null and schedule nothing, and the one task reads the first instance's base
	 * assets and indexes.
	 */
	private static ScheduledTask currentWeightTimerTask;
	
	/**
	 * Weight rows per index, keyed by the tradable id used when the row was stored. calcWeights
	 * skips indexes with no entry here, so loadMmm must run before weights are calculated.
	 */
	private final Map<Index, Map<String, IndexWeightsRowModel>> weightsPerIndex = new HashMap<Index, Map<String,IndexWeightsRowModel>>();
	
	/**
	 * Read only in initialize, so it must be set before initialize is called to have any effect.
	 */
	private boolean calculateOnlineWeights = false;

	private boolean useCurrentAmounts;
	private boolean balanceMode;
	
	/**
	 * Only indexes whose base asset was added here are recalculated, by both the morning pass and
	 * the timer.
	 */
	private final Set<BaseAsset> baseAssets = new HashSet<BaseAsset>();

	public static String amountsFileName = "settings/amounts.save.csv";
	
	/**
	 * Fixed at construction: true only when the feed handler type is XetraEnBS.
	 */
	private final boolean useBloombergSymbolAsId;
	
	public IndexesAndWeights(FeedHandlerType feedHandlerType) {
		this.useBloombergSymbolAsId = feedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.XetraEnBS;
		indexes = new HashMap<BaseAsset, Index>();
		useCurrentAmounts = false;
		balanceMode = false;
	}

	
	/**
	 * Remembers which base assets have already been warned about, so a missing index is logged
	 * once rather than on every feed update.
	 */
	private Set<BaseAsset> baseAssetsWithNoIndex = new HashSet<BaseAsset>();

	public void updateIndex(BaseAsset baseAsset, float value) {
		Index index = this.indexes.get(baseAsset);
		
		if (index != null){
			index.setCurrentValueFromFeed(value);
			if (baseAssetsWithNoIndex.contains(baseAsset)){
				baseAssetsWithNoIndex.remove(baseAsset); 
				log.info("Found index data for "+baseAsset);
			}
			
		}else{
			if (!baseAssetsWithNoIndex.contains(baseAsset)){ // i want to print it once only.
				baseAssetsWithNoIndex.add(baseAsset);
				log.warn("Didn't find index data for "+baseAsset);
			}
		}
	}

	/**
	 * Does nothing when no index is registered for the base asset.
	 */
	public void setWeight(BaseAsset baseAsset, String tradableID, float weight) {
		Index index = getIndex(baseAsset);
		if (index != null) {
			index.setWeight(tradableID, weight);
		}
	}


	public Index getIndex(BaseAsset baseAsset) {
		return this.indexes.get(baseAsset);
	}
	
	public Set<String> getTradableIdsForIndex(BaseAsset baseAsset) {
		return getTradableIdsForIndex(getIndex(baseAsset));
	}

	private Set<String> getTradableIdsForIndex(Index index) {
		return index.getTradableIds();
	}
	
	/**
	 * Assumes an index exists for the base asset. A missing one fails with a NullPointerException.
	 */
	public Map<String, Float> getWeightsForIndex(BaseAsset baseAsset) {
		return getIndex(baseAsset).getWeights();
	}

	public void addIndex(Index index) {
		// The index is still stored when its type is null. The message is only built when info
		// logging is on.
		if(index.getIndexType() == null && log.isInfoEnabled()) {
			log.info("Index without base asset: " + index.getName() + " (" + index.getIndexCode() + ")");
		}
		this.indexes.put(index.getIndexType(), index);
	}
	
	public Map<BaseAsset, Index> getIndexes() {
		return indexes;
	}

	/**
	 * Starts at most one repeating task, with initial delay 0 and period 1000 as passed to
	 * GlobalTimer. Each run recomputes current weights for every registered base asset whose index
	 * reports it can calculate them.
	 */
	public void startCurrentWeightTimer() {
        if (currentWeightTimerTask == null) {
            currentWeightTimerTask = new ScheduledTask() {
                public void onTimer() {
                	Iterator<BaseAsset> it = baseAssets.iterator();
        			while (it.hasNext()) {
        				BaseAsset baseAsset = it.next();
						Index index = indexes.get(baseAsset);
						if (index != null && index.canCalcCurrentWeights()) {
        					buildCurrentWeight(index);
        				}
        			}
                }
            };
           	GlobalTimer.getInstance().scheduleTask(currentWeightTimerTask, 0, 1000);

        }

	}
	
	
	/**
	 * Merges the new weights into the index's existing current-weight map. Ids that drop out of
	 * the calculation keep their old values.
	 */
	private void buildCurrentWeight(Index index) {
		index.getCurrentWeights().putAll(calcWeights(index, onlinePriceCalculator));
	}

	/**
	 * Same filter as the timer task, but prices come from each stock's base price rather than its
	 * live price.
	 */
	private void calculateMorningWeights(){
		Iterator<BaseAsset> it = baseAssets.iterator();
		while (it.hasNext()) {
			BaseAsset baseAsset = it.next();
			Index index = indexes.get(baseAsset);
			if (index != null && index.canCalcCurrentWeights()) {
				buildMorningWeight(index);
			}
		}
	}
	
	/**
	 * Weights are stored first, but calcMorningAmounts reads index.getWeights(), not the
	 * morning-calculated weights just stored.
	 */
	private void buildMorningWeight(Index index) {
		index.getMorningCalculatedWeights().putAll(calcWeights(index, morningPriceCalculator));
		calcMorningAmounts(index);
	}
	
	/**
	 * Computes each stock's amount as index base value times base-asset multiplier times weight
	 * percent, divided by stock base price over 100. For example, base value 1000, multiplier 1,
	 * weight 5 and stock base price 2500 give 1000 * 1 * 0.05 / 25 = 2.
	 */
	private void calcMorningAmounts(Index index){
		Set<Stock> tradables = index.getTradables();
		Map<String, Float> morningWeightsSiv = index.getWeights();
		float basePrice = index.getBaseValue();
		index.setFTPAmounts();
		for (Stock tradable : tradables) {
			BaseAsset baseAsset = index.getBaseAsset();
			// A null base asset falls back to a multiplier of 1.
			int baseAssetMult = baseAsset == null ? 1 : baseAsset.getBaseAssetMultiplier();
		   double amount = ((double) basePrice * baseAssetMult * (morningWeightsSiv.get(tradable.getId()) / 100.0)) / (tradable.getBasePrice() / 100.0);
		   if(GlobalProperties.getInstance().showSivronAmounts()) {
			   index.setSivronAmount(tradable.getId(), (float)amount);
		   } else {
			   index.setRawMorningAmountInIndex(tradable.getId(), BigDecimal.valueOf(amount));
		   }
			// When weights come from file or no agent connection is used, the raw morning amount
			// is set even if the Sivron branch above ran.
			if(GlobalProperties.getInstance().shouldLoadIndicesAndWeightsFromFile() || !SivronFeedHandler.shouldConnectToAgent()) {
				index.setRawMorningAmountInIndex(tradable.getId(), BigDecimal.valueOf(amount));
			}
		}
	}
	
	/**
	 * Each stock's value is price times publicHoldings/100 times mmm times factor, and its weight
	 * is its share of the sum in percent. For example, two stocks priced 10 and 20 with
	 * publicHoldings 100, mmm 100 and factor 1 give 1000 and 2000, so the weights are 33.33 and
	 * 66.67.
	 */
	private Map<String,Float> calcWeights(Index index, PriceCalculator priceCalculator) {
		Map<String, Float> priceMmmProducts = new HashMap<String, Float>();
		float sum = 0;
		Set<String> stockIDs = this.getTradableIdsForIndex(index);
		for (String id : stockIDs) {
			IndexWeightsRowModel rowModel;
			Map<String, ? extends IndexWeightsRowModel> map = weightsPerIndex.get(index);
			// No loaded rows for this index, so no id gets a value and the result is an empty map.
			if(map == null){
				continue;
			}
			rowModel = map.get(id);
			if (rowModel == null) {
				continue;
			}
			Stock stock = getStockById(id);
			float val = priceCalculator.getPrice(stock) * (rowModel.publicHoldings / 100) * rowModel.mmm * rowModel.factor;
			priceMmmProducts.put(id, val);
			sum += val;
		}
		Map<String, Float> weights = new HashMap<String, Float>();
		// Second pass because the sum must be complete before any share can be taken.
		for (String id : stockIDs) {
			Float mmmProduct = priceMmmProducts.get(id);
			if(mmmProduct == null) {
				continue; // there is no mmm for this id.

			}
			float currWeight = (mmmProduct / sum) * 100;
			weights.put(id, currWeight);
		}
		return weights;
	}

	public void loadMmm() {
		// Offline there is no weights database: the offline pool hands out no connection.
		if (GlobalProperties.getInstance().workOffline()) {
			return;
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet resultSet = null;
		// Built once before the query so each row can also be copied into indexes that declare
		// this row's index as their correlated base asset.
		Map<BaseAsset, List<BaseAsset>> correlatedBaseAssetsMap = createCorrelatedIndicesMap();
		try {
			String schema = "weights";
			// The configured URL holds the literal text schemaName, which is replaced with the
			// weights schema.
			String dbUrl = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", schema);
			conn = PlatformConnectionPool.getInst().getDBConnection(schema, dbUrl);
			stmt = conn.createStatement();
			resultSet = stmt.executeQuery("SELECT * FROM indexweights ");
			while (resultSet.next()) {
				String stockId = resultSet.getString("tradableId");	
				BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(resultSet.getInt("indexBaseAsset"));
				// JDBC returns 0 for SQL NULL from getFloat and getLong, so these boxed values are
				// never null. getBigDecimal returns null for SQL NULL, so amount and kv can be
				// null.
				Float publicHoldings = resultSet.getFloat("publicHoldings");
				Long mmm = resultSet.getLong("mmm");
				Float factor = resultSet.getFloat("factor");
				BigDecimal amount = resultSet.getBigDecimal("amount");
				Long qi = resultSet.getLong("qi");
				Float rf = resultSet.getFloat("rf");
				Float fff = resultSet.getFloat("fff");
				BigDecimal kv = resultSet.getBigDecimal("kv");
				Float fit = resultSet.getFloat("fit");
				Index index = this.indexes.get(baseAsset);
				// Rows are applied to their own index only when the index has a base asset,
				// because setMMMForStockInIndex picks the row model type from it.
				if (index != null && index.getBaseAsset() != null) {
					setMMMForStockInIndex(stockId, publicHoldings, mmm, factor, amount, index, qi, rf, fff, kv, fit);
				}
				if (correlatedBaseAssetsMap.containsKey(baseAsset)) {
					List<BaseAsset> correlatedBaseAsset = correlatedBaseAssetsMap.get(baseAsset);
					for (BaseAsset correlatedAsset : correlatedBaseAsset) {
						Index correlatedIndex = this.indexes.get(correlatedAsset);
						if (correlatedIndex != null) {
							// A correlated index gets the row only if its correlation map
							// translates this stock id, and it is stored under the translated id.
							if (correlatedAsset.getIndexExt().stocksCorrelationMap.containsKey(stockId)) {
								String correlatedStockId = correlatedAsset.getIndexExt().stocksCorrelationMap.get(stockId);
								setMMMForStockInIndex(correlatedStockId, publicHoldings, mmm, factor, amount, correlatedIndex, qi, rf, fff, kv, fit);
							}
						}
					}
				}
			}

		} catch (SQLException e) {
			throw new PlatformException(e.toString(), ExceptionSeverity.error, e);
		} finally {
			// Close the result set, statement and connection
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				throw new PlatformException(e.toString(), ExceptionSeverity.error, e);
			}
		}
	}

	/**
	 * Resolves the incoming id to a stock, creates or updates the row model of the type matching
	 * the index's base asset, and records the raw morning amount.
	 */
	private void setMMMForStockInIndex(String stockId, Float publicHoldings, Long mmm, Float factor, BigDecimal amount, Index index,
			Long qi, Float rf, Float fff, BigDecimal kv, Float fit) {
	    Map<String, IndexWeightsRowModel> map = weightsPerIndex.get(index);
	    if (map == null) {
	        map = new HashMap<String, IndexWeightsRowModel>();
	        weightsPerIndex.put(index, map);
	    }

	    // Linear scan over all tradables. If no Bloomberg symbol matches, the id is kept
	    // unchanged.
	    if(useBloombergSymbolAsId) {
			for(Stock stock : getStockMarket().getAllTradables()) {
				if(stock.getBloombergSymbol().equals(stockId)) {
					stockId = stock.getId();
					break;
				}
			}
	    }
	    Stock stock = getStockById(stockId);
		String stockIdForMap = stockId;
	    // Falls back to the position-server symbol mapping. When that yields a stock, the row is
	    // keyed by that stock's string id instead of the incoming id.
	    if(stock == null) {
	    	String mappedSymbol = PositionServerSymbolMappingUtil.getMappedSymbol(stockId);
	    	if(mappedSymbol != null) {
	    		stock = getStockMarket().getById(mappedSymbol);
	    		if(stock != null) {
					stockIdForMap = stock.getStringID();
				}
	    	}
	    }
	    if(stock != null) {
			// In Bloomberg mode the row model carries the Bloomberg symbol as its id. The
			// unresolved incoming id is passed as well, and saveWeights writes getOrigTradableId
			// back.
			String stockIdForModel = (useBloombergSymbolAsId) ? stock.getBloombergSymbol() : stockIdForMap;
			BaseAsset baseAsset = index.getBaseAsset();
	    	IndexWeightsRowModel rowModel;
	    	// RDX, RDXEUR, ATX, ATXF and DAX all share the RDX row model. The other listed base
	    	// assets get their own model, and anything else gets the generic one.
	    	if(!baseAsset.equals(TABaseAsset.RDX) && !baseAsset.equals(TABaseAsset.RDXEUR) && !baseAsset.equals(TABaseAsset.ATX) && !baseAsset.equals(TABaseAsset.ATXF) && !baseAsset.equals(TABaseAsset.DAX)) {
		    	if(baseAsset.equals(TABaseAsset.IBEX35)) {
		    		rowModel = new IBEXIndexWeightsRowModel(stock, stockIdForModel, stockId, publicHoldings, mmm, factor, index, qi, rf, fff, kv, fit);
			    	map.put(stockIdForMap, rowModel);
		    	} else if(baseAsset.equals(TABaseAsset.OBX)) {
		    		rowModel = new OBXIndexWeightsRowModel(stock, stockIdForModel, stockId, publicHoldings, mmm, factor, index, qi, rf, fff, kv, fit);
			    	map.put(stockIdForMap, rowModel);
		    	} else if(baseAsset.equals(TABaseAsset.SMI)) {
		    		rowModel = new SMIIndexWeightsRowModel(stock, stockIdForModel, stockId, publicHoldings, mmm, factor, index, qi, rf, fff, kv, fit);
			    	map.put(stockIdForMap, rowModel);
		    	} else if(baseAsset.equals(TABaseAsset.AEX)) {
		    		rowModel = new AEXIndexWeightsRowModel(stock, stockIdForModel, stockId, publicHoldings, mmm, factor, index, qi, rf, fff, kv, fit);
			    	map.put(stockIdForMap, rowModel);
		    	} else if (baseAsset.equals(TABaseAsset.MSCI_POLAND_EUREX)){
		    		rowModel = new MSCIPolandIndexWeightsRowModel(stock, stockIdForModel, stockId, publicHoldings, mmm, factor, index, qi, rf, fff, kv, fit);
			    	map.put(stockIdForMap, rowModel);
		    	} else if(baseAsset.equals(TABaseAsset.TA25) || baseAsset.equals(TABaseAsset.TA25_2) || baseAsset.equals(TABaseAsset.TA25_3) || baseAsset.equals(TABaseAsset.BANKS) || baseAsset.equals(TABaseAsset.TA100)) {
		    		// For the TA family an existing row is updated in place with publicHoldings,
		    		// mmm, factor and amount only; qi, rf, fff, kv and fit keep their earlier
		    		// values. Every other branch replaces the row.
		    		if(map.containsKey(stockIdForMap)) {
		    			TAIndexWeightsRowModel indexWeightsRowModel = (TAIndexWeightsRowModel)map.get(stockIdForMap);
		    			indexWeightsRowModel.updateIndexWeightsRowModel(publicHoldings, mmm, factor, amount);
		    		}
		    		else {
		    			rowModel = new TAIndexWeightsRowModel(stock, stockIdForModel, stockId, publicHoldings, mmm, factor, index, qi, rf, fff, kv, fit);
				    	map.put(stockIdForMap, rowModel);
		    		}
		    	}
		    	else {
			    	rowModel = new IndexWeightsRowModel(stock, stockIdForModel, stockId, publicHoldings, mmm, factor, index, qi, rf, fff, kv, fit);
			    	map.put(stockIdForMap, rowModel);
		    	}
	    	} else {
	    		rowModel = new RDXIndexWeightsRowModel(stock, stockIdForModel, stockId, publicHoldings, mmm, factor, index, qi, rf, fff, kv, fit);
		    	map.put(stockIdForMap, rowModel);
	    	}
	    }
	    // Runs even when no stock was resolved, so the amount is recorded under the unresolved id,
	    // and it may be null.
	    index.setRawMorningAmountInIndex(stockIdForMap, amount);
	}
	
	/**
	 * Inverts each base asset's declared correlated base asset. If B and C both name A, the result
	 * maps A to [B, C]. The lazy map supplies the empty list on first access, so add can be called
	 * straight away.
	 */
	private HashMap<BaseAsset, List<BaseAsset>> createCorrelatedIndicesMap(){
		HashMap<BaseAsset,List<BaseAsset>> map =  new LazyMap<BaseAsset,List<BaseAsset>>() {
			@Override
			protected List<BaseAsset> create(BaseAsset key) {
				return  new ArrayList<BaseAsset>();
			}
		};
		for(BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()){
			if(baseAsset.getIndexExt() != null){
				map.get(baseAsset.getIndexExt().correlatedBaseAsset).add(baseAsset);
			}
		}
		return  map;
	}
	
	private Stock getStockById(String stockId) {
		return getStockMarket().getById(stockId);	
	}

	/**
	 * Order matters: the stock market must be set before loadMmm resolves stocks, and rows must be
	 * loaded before morning weights are calculated. A null market leaves everything untouched.
	 */
	public void initialize(StockMarket stockMarket) {
		if (stockMarket != null) {
			this.stockMarket = stockMarket;
			for (Index index : this.indexes.values()) {
				index.connected(stockMarket);
			}
			loadMmm();
			calculateMorningWeights();
			if (this.calculateOnlineWeights) {
				startCurrentWeightTimer();
			}
		} 
	}

	public void setCalculateOnlineWeights(boolean calculateOnlineWeights) {
		this.calculateOnlineWeights = calculateOnlineWeights;
	}

	public void addBaseAsset(BaseAsset baseAsset) {
		baseAssets.add(baseAsset);		
	}

	public boolean isIndexValidForBaseAsset(BaseAsset baseAsset) {
		return baseAssets.contains(baseAsset);
	}
	
	/**
	 * Same price as the online weight calculation: the last price for the stock's current trading
	 * phase.
	 */
	public Float getPrice(Stock stock) {
		return stock.getStockLastPriceByPhase(stock.getTradingPhase());
	}

	
	public StockMarket getStockMarket() {
		return stockMarket;
	} 

	public boolean isUseCurrentAmounts() {
		return useCurrentAmounts;
	}

	public void setUseCurrentAmounts(boolean useCurrentAmounts) {
		this.useCurrentAmounts = useCurrentAmounts;
	}

	public boolean isBalanceMode() {
		return balanceMode;
	}


	public void setBalanceMode(boolean balanceMode) {
		this.balanceMode = balanceMode;
	}

	/**
	 * Returns a new list, empty when the base asset has no index or no loaded rows.
	 */
	public List<? extends IndexWeightsRowModel> getWeightsPerIndex(BaseAsset baseAsset){
		Map<String, ? extends IndexWeightsRowModel> map  = weightsPerIndex.get(indexes.get(baseAsset));

		return map != null ?  new ArrayList<IndexWeightsRowModel>( map.values()) : new ArrayList<IndexWeightsRowModel>();
	}

	public IndexWeightsRowModel getWeight(BaseAsset baseAsset, String stockId){
		Map<String, ? extends IndexWeightsRowModel> map  = weightsPerIndex.get(indexes.get(baseAsset));

		return map != null ? map.get(stockId) : null;
	}
	
	/**
	 * Each non-empty line is split on commas. The second and fourth fields are key=value pairs
	 * giving the stock id and the amount. For example, a=x,id=ABC,b=y,amt=12.5 maps ABC to 12.5. A
	 * line with fewer fields or a non-numeric amount throws.
	 */
	public Map<String, BigDecimal> loadAmountsFromFile() throws IOException {
		List list = loadAmountsFile();
		String[] params;
		Map<String, BigDecimal> stockIdToAmount = new HashMap<String, BigDecimal>();
		for (Object amountRow : list) {
			if (amountRow == null || ((String) amountRow).equals("")) {
				continue;
			}
			params = ((String) amountRow).split(",");
			String stockId = params[1].split("=")[1].trim();
			Double amount = Double.valueOf(params[3].split("=")[1].trim());
			if(useBloombergSymbolAsId) {
				for(Stock stock : getStockMarket().getAllTradables()) {
					if(stock.getBloombergSymbol().equals(stockId)) {
						stockId = stock.getId();
						break;
					}
				}
		    }
			// A repeated stock id keeps the amount from the last line that names it.
			stockIdToAmount.put(stockId, BigDecimal.valueOf(amount));
		}
		return stockIdToAmount;
	}

	/**
	 * The path is relative, so it resolves against the working directory. amountsFileName is
	 * public and static, so it can be changed before loading.
	 */
	private static List loadAmountsFile() throws IOException {
		File amountsFile = new File(amountsFileName);
		return FileUtils.readLines(amountsFile);
	}
	
	public void saveWeights(List<? extends IndexWeightsRowModel> rowModels) {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			String schema = "weights";
			String dbUrl = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", schema);
			conn = PlatformConnectionPool.getInst().getDBConnection(schema, dbUrl);
			// Upsert: 11 insert placeholders followed by 9 update placeholders. The running index
			// counter must follow exactly this column order.
			stmt = conn.prepareStatement("insert into indexweights (tradableId, indexBaseAsset, publicHoldings, mmm, factor, amount, qi, rf, fff, kv, fit) values " +
										 "(?,?,?,?,?,?,?,?,?,?,?) on duplicate key update publicHoldings=?, mmm=?, factor=?,amount=?,qi=?,rf=?,fff=?,kv=?,fit=?");
			for(IndexWeightsRowModel rowModel : rowModels) {
				// A missing amount is written as zero. kv is passed as is.
				BigDecimal amountInIndex = (rowModel.getAmountInIndexBigDecimal() != null) ? rowModel.getAmountInIndexBigDecimal() : BigDecimal.ZERO;
				int index = 1;
				stmt.setString(index++, rowModel.getOrigTradableId());
				stmt.setInt(index++, rowModel.getBaseAssetId());
				stmt.setFloat(index++, rowModel.getPublicHoldings());
				stmt.setLong(index++, rowModel.getMmm());
				stmt.setFloat(index++, rowModel.getFactor());
				stmt.setBigDecimal(index++, amountInIndex);
				stmt.setLong(index++, rowModel.getQi());
				stmt.setFloat(index++, rowModel.getRf());
				stmt.setFloat(index++, rowModel.getFFF());
				stmt.setBigDecimal(index++, rowModel.getKv());
				stmt.setFloat(index++, rowModel.getFit());
				
				// The update half repeats every value except the two key columns, tradableId and
				// indexBaseAsset.
				stmt.setFloat(index++, rowModel.getPublicHoldings());
				stmt.setLong(index++, rowModel.getMmm());
				stmt.setFloat(index++, rowModel.getFactor());
				stmt.setBigDecimal(index++, amountInIndex);
				stmt.setLong(index++, rowModel.getQi());
				stmt.setFloat(index++, rowModel.getRf());
				stmt.setFloat(index++, rowModel.getFFF());
				stmt.setBigDecimal(index++, rowModel.getKv());
				stmt.setFloat(index++, rowModel.getFit());
				stmt.executeUpdate();
			}
			// A single commit after all rows have been executed.
			conn.commit();

		} catch (SQLException e) {
			throw new PlatformException(e.toString(), ExceptionSeverity.error, e);
		} finally {
			// Close the statement and connection
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				throw new PlatformException(e.toString(), ExceptionSeverity.error, e);
			}
		}
	}

	/**
	 * Returns 1 unless the basket hedge type is future or option, in which case it returns the
	 * base asset's matching money multiplier.
	 */
	private float getHedgeMultiplier(BaseAsset baseAsset) {
		float hedgeMultiplier = 1;
		if(GlobalProperties.getInstance().getBasketHedgeType() == TradableType.future) {
			hedgeMultiplier = baseAsset.getFuturesMoneyMultiplier();
		} else if(GlobalProperties.getInstance().getBasketHedgeType() == TradableType.option) {
			hedgeMultiplier = baseAsset.getOptionsMoneyMultiplier();
		}
		return hedgeMultiplier;
	}
	
	/**
	 * Lets calcWeights share one formula between morning weights, which use base prices, and
	 * online weights, which use live prices. Both implementations are stateless, so a single
	 * static instance of each is shared.
	 */
	private interface PriceCalculator {
	    float getPrice(Stock stock);
	}

	private static PriceCalculator morningPriceCalculator = new MorningPriceCalculator();
	private static PriceCalculator onlinePriceCalculator = new OnlinePriceCalculator();
	
	private static class MorningPriceCalculator implements PriceCalculator {
		@Override
		public float getPrice(Stock stock) {
			return stock.getBasePrice();
		}
	}
	
	private static class OnlinePriceCalculator implements PriceCalculator {
		@Override
		public float getPrice(Stock stock) {
			return stock.getStockLastPriceByPhase(stock.getTradingPhase());
		}
	}

	public boolean isUseBloombergSymbolAsId() {
		return useBloombergSymbolAsId;
	}

	/**
	 * Changes only the index. Loaded row models in weightsPerIndex are not touched, and a missing
	 * index is ignored.
	 */
	public void setMmm(BaseAsset baseAsset, String tradableID, Long mmm) {
		Index index = getIndex(baseAsset);
		if (index != null) {
			index.setMmm(tradableID, mmm);
		}
	}
	
	/**
	 * Same pattern as setMmm: delegates to the index and does nothing when no index is registered.
	 */
	public void setPublicHoldings(BaseAsset baseAsset, String tradableID, Float publicHoldings) {
		Index index = getIndex(baseAsset);
		if (index != null) {
			index.setPublicHoldings(tradableID, publicHoldings);
		}
	}
}
