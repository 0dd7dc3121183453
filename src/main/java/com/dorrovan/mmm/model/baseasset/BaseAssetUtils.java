/*
 * Keeps a static registry of base assets, filled in the class initializer from the TABaseAsset
 * values and extended at runtime through newBaseAssetAdded. Assets are indexed by pegasus id,
 * guard id, name, Hebrew name and exchange, and stocks also by underlying stock id. Step
 * strategies loaded from the database are merged with those of the TABaseAsset values and keyed by
 * type and then name. Lookups return null for unknown keys, and all callers share the same
 * HashMaps.
 */
package com.dorrovan.mmm.model.baseasset;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.sivron.SivronBaseAssetsDecorator;
import com.dorrovan.mmm.model.baseasset.dynamic.DynamicBaseAssetDBUtils;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.modules.skew.SkewVersionsToImport;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BaseAssetUtils {
    private static Map<Integer, BaseAsset> baseAssetByPegasusIdMap = new HashMap<Integer, BaseAsset>();
    private static Map<Integer, BaseAsset> baseAssetByGuardIdMap = new HashMap<Integer, BaseAsset>();
    private static Map<String, BaseAsset> baseAssetByNameMap = new HashMap<String, BaseAsset>();
    private static Map<String, BaseAsset> baseAssetByHebNameMap = new HashMap<String, BaseAsset>();
    private static Map<String, BaseAsset> baseAssetByUnderlyingMap = new HashMap<String, BaseAsset>();
    private static Map<Exchange, Collection<BaseAsset>> baseAssetByExchangeMap = new HashMap<Exchange, Collection<BaseAsset>>();
    /**
     * Static initializers run in textual order, so this map is loaded before the static block
     * below adds the built-in strategies to it.
     */
    private static Map<StepStrategy.StepStrategyType, Map<String, StepStrategy>> stepStrategiesMap = DynamicBaseAssetDBUtils.loadAllStepStrategy();

    static {
        for (TABaseAsset baseAsset : TABaseAsset.values()) {
            // A built-in strategy replaces a database strategy with the same type and name, and
            // every built-in one is marked non-editable.
            addStepStrategy(baseAsset.getOptionsStepStrategy());
            addStepStrategy(baseAsset.getFuturesStepStrategy());
            addStepStrategy(baseAsset.getSpreadsStepStrategy());
        }

        SivronBaseAssetsDecorator.decorate();
        baseAssetByPegasusIdMap = new HashMap<Integer, BaseAsset>();
        for (TABaseAsset baseAsset : TABaseAsset.values()) {
            // A duplicate pegasus id is reported as fatal. If handleException returns, the later
            // asset replaces the earlier one in both maps. Guard ids get no such check.
            if (baseAssetByPegasusIdMap.containsKey(baseAsset.getPegasusId())) {
                PlatformEnvironment.getInstance().handleException(new PlatformException("Duplicate base asset pegasus ID: " + baseAsset.getPegasusId(), ExceptionSeverity.fatal));
            }
            baseAssetByPegasusIdMap.put(baseAsset.getPegasusId(), baseAsset);
            baseAssetByGuardIdMap.put(baseAsset.getGuardId(), baseAsset);
        }
        // Name, Hebrew name, underlying and exchange indexes are filled in a second pass over the
        // same values.
        for (BaseAsset baseAsset : TABaseAsset.values()) {
            addBaseAssetToMap(baseAsset);
        }
    }

    private static void addBaseAssetToMap(BaseAsset baseAsset) {
        baseAssetByNameMap.put(baseAsset.getName(), baseAsset);
        baseAssetByHebNameMap.put(baseAsset.getHebName(), baseAsset);
        // Only stocks are keyed by underlying id, both here and in newBaseAssetAdded.
        if (baseAsset.isStock()) {
            baseAssetByUnderlyingMap.put(baseAsset.getUnderlyingStockId(), baseAsset);
        }
        addBaseAssetToExchangeMap(baseAsset);
    }

    private static void addBaseAssetToExchangeMap(BaseAsset baseAsset) {
        Collection<BaseAsset> baseAssetsForExchange = baseAssetByExchangeMap.get(baseAsset.getExchange());

        if (baseAssetsForExchange == null) {
            // Each exchange's bucket is a HashSet, so adding an equal asset again leaves a single
            // entry.
            baseAssetsForExchange = new HashSet<BaseAsset>();
            baseAssetByExchangeMap.put(baseAsset.getExchange(), baseAssetsForExchange);
        }
        baseAssetsForExchange.add(baseAsset);
    }

    private static void addStepStrategy(StepStrategy stepStrategy) {
        // The map is null when neither the database load nor an earlier call created one for this
        // type.
        Map<String, StepStrategy> map = stepStrategiesMap.get(stepStrategy.getStepStrategyType());

        stepStrategy.setEditable(false);

        if (map == null) {
            map = new HashMap<String, StepStrategy>();
            stepStrategiesMap.put(stepStrategy.getStepStrategyType(), map);
        }
        map.put(stepStrategy.getName(), stepStrategy);

    }

    public static Collection<BaseAsset> getAllBaseAssets() {
        // Returns the map's live values view, so assets added later through newBaseAssetAdded show
        // up in it.
        return baseAssetByPegasusIdMap.values();
    }

    public static BaseAsset getBaseAssetByPegasusId(int id) {
        return baseAssetByPegasusIdMap.get(id);
    }

    public static BaseAsset getBaseAssetByGuardId(int id) {
        return baseAssetByGuardIdMap.get(id);
    }

    public static BaseAsset getBaseAssetByName(String name) {
        return baseAssetByNameMap.get(name);
    }

    public static BaseAsset getBaseAssetByHebName(String name) {
        return baseAssetByHebNameMap.get(name);
    }

    public static Collection<BaseAsset> getBaseAssetsByExchange(Exchange exchange) {
        // Returns null, not an empty collection, for an exchange with no assets.
        return baseAssetByExchangeMap.get(exchange);
    }

    public static BaseAsset getStockBaseAssetByUnderlying(String underlying) {
        return baseAssetByUnderlyingMap.get(underlying);
    }

    public static StepStrategy getStepStrategy(StepStrategy.StepStrategyType type, String name) {
        // Returns null when either the type or the name is unknown.
        return stepStrategiesMap.containsKey(type) ? stepStrategiesMap.get(type).get(name) : null;
    }

    public static Collection<StepStrategy> getAllStepStrategies() {
        List<StepStrategy> stepStrategies = new ArrayList<StepStrategy>();
        for (Map<String, StepStrategy> map : stepStrategiesMap.values()) {
            stepStrategies.addAll(map.values());
        }
        return stepStrategies;
    }

    public static Map<StepStrategy.StepStrategyType, Map<String, StepStrategy>> getAllStepStrategiesMap() {
        // Returns the shared map itself, so a change made by a caller affects every later lookup.
        return stepStrategiesMap;
    }

    /**
     * Adds a runtime asset to every index as the initializer does, but without the duplicate
     * pegasus id check. It then notifies the skew import list and the guard manager, in that
     * order.
     */
    public static void newBaseAssetAdded(BaseAsset baseAsset) {
        baseAssetByPegasusIdMap.put(baseAsset.getPegasusId(), baseAsset);
        baseAssetByGuardIdMap.put(baseAsset.getGuardId(), baseAsset);
        baseAssetByNameMap.put(baseAsset.getName(), baseAsset);
        baseAssetByHebNameMap.put(baseAsset.getHebName(), baseAsset);
        addBaseAssetToExchangeMap(baseAsset);
        if (baseAsset.isStock()) {
            baseAssetByUnderlyingMap.put(baseAsset.getUnderlyingStockId(), baseAsset);
        }
        SkewVersionsToImport.newBaseAssetAdded(baseAsset);
        GuardManager.getInstance().newBaseAssetAdded(baseAsset);
    }

}
