/*
 * Keeps the single registry of settlement models keyed by base asset, loaded from and saved to one
 * text file in the working directory. Each record is a run of fields, each followed by '=', and
 * the record ends with "##". The registry makes itself the listener of each model it loads,
 * creates or is given. It then relays each model change to the listeners added through
 * addSettlementChangedListener. Edits only notify; save must be called to write the file.
 */
package com.dorrovan.mmm.utils.settlement;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.modules.utils.UnitSizeHelper;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * this class is used to store and retrieve from disk, the settlements
 */
public class SettlementProperties implements ValueChangeListener<SettlementMarketModel> {

    private static final Logger log = Logger.getLogger(SettlementProperties.class);

    private Map<BaseAsset, SettlementMarketModel> settlementPropertiesMap = new HashMap<BaseAsset, SettlementMarketModel>();

    private final static String PATH = "./settlement.properties";
    private final static String DELIM = "##";
    private final static String SEP = "=";
    private static SettlementProperties instance;

    private final Header<ValueChangeListener<SettlementMarketModel>> settlementChangeListeners = new Header<ValueChangeListener<SettlementMarketModel>>();

    /**
     * The first call builds the instance, which reads the file in its constructor.
     */
    public static SettlementProperties getInstance() {
        if (instance == null) {
            instance = new SettlementProperties();
            return instance;
        } else {
            return instance;
        }
    }

    private SettlementProperties() {
        File file = new File(PATH);
        if (file.exists()) {
            try {
                String snapshot = FileUtils.readFileToString(file);
                // StringTokenizer treats each '#' as its own delimiter and skips empty tokens, so
                // every "##" simply separates records.
                StringTokenizer st = new StringTokenizer(snapshot, DELIM);
                while (st.hasMoreElements()) {
                    String s = st.nextToken();
                    // For example, the record "ABC=1.25=1=8.0=123=00:00=0.5=" splits into seven
                    // fields, because split drops the trailing empty string: name, settlement, day
                    // offset, skew version, save time, auto-save hour and unit size.
                    String[] keyVal = s.split(SEP);
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(keyVal[0]);
                    float settlementMarket = Float.parseFloat(keyVal[1]);
                    SettlementMarketModel settlementMarketModel = settlementPropertiesMap.get(baseAsset);
                    // A repeated asset name reuses the same model, so a later record overwrites
                    // the earlier one's fields.
                    if (settlementMarketModel == null) {
                        settlementMarketModel = new SettlementMarketModel(baseAsset);
                        settlementPropertiesMap.put(baseAsset, settlementMarketModel);
                        // The relay list is created by a field initializer and is still empty
                        // here, so changes fired while loading reach no outside listener.
                        settlementMarketModel.valueChangeListener = this;
                    }
                    // This also stamps lastSaveDate with market time; the stored save time
                    // restores it below when that field is present.
                    settlementMarketModel.setSettlementMarket(settlementMarket);
                    boolean unitSizeSet = false;
                    // Shorter records are accepted: each field from the third onward is read only
                    // if every field before it is present.
                    if(keyVal.length > 2){
                        settlementMarketModel.setLastBusinessDayDaysDiff(Integer.parseInt(keyVal[2]));
                        if(keyVal.length > 3){
                            settlementMarketModel.setSkewVersion(Float.parseFloat(keyVal[3]));
                            if(keyVal.length > 4)
                            {
                                settlementMarketModel.setLastSaveDate(Long.parseLong(keyVal[4]));
                                if(keyVal.length > 5){
                                    settlementMarketModel.setAutoSaveFiveParamsHour(keyVal[5]);
                                    if(keyVal.length > 6){
                                        settlementMarketModel.setOptionUnitSize(Float.parseFloat(keyVal[6]));
                                        unitSizeSet = true;
                                    }
                                }
                            }
                        }
                    }

                    // Without a stored unit size, the model takes the size UnitSizeHelper already
                    // holds for the asset, and setOptionUnitSize writes that size back.
                    if(!unitSizeSet)
                        settlementMarketModel.setOptionUnitSize(UnitSizeHelper.getOptionUnitSize(baseAsset));
                }
            } catch (Exception e) {
                // A failed parse stops loading at that record; models read before it stay in the
                // map.
                log.error("error in reading the properties file in SettlementProperties", e);
            }

        }
    }

    public void save() {
        try {
            StringBuffer sb = new StringBuffer();
            for (BaseAsset baseAsset : settlementPropertiesMap.keySet()) {
                SettlementMarketModel settlementMarketModel = settlementPropertiesMap.get(baseAsset);
                // Fields are written in the order the constructor reads them; HashMap iteration
                // makes the record order vary from one save to the next.
                sb.append(baseAsset.getName()).append(SEP).append(settlementMarketModel.getSettlementMarket()).append(SEP)
                        .append(settlementMarketModel.getLastBusinessDayDaysDiff()).append(SEP)
                        .append(settlementMarketModel.getSkewVersion()).append(SEP)
                        .append(settlementMarketModel.getLastSaveDate()).append(SEP)
                        .append(settlementMarketModel.getAutoSaveFiveParamsHour()).append(SEP)
                        .append(settlementMarketModel.getOptionUnitSize()).append(SEP)
                        .append(DELIM);
            }
            FileUtils.writeStringToFile(new File(PATH), sb.toString());
        } catch (Exception e) {
            log.error("error in saving the properties file in SettlementProperties.", e);
        }
    }

    /**
     * get a list of the models
     *
     * @return models
     */
    public Collection<SettlementMarketModel> getSettlementModels() {
        // This is the map's live values view, so later additions and removals show through it.
        return settlementPropertiesMap.values();
    }

    /**
     * get a model per asset
     *
     * @param baseAsset -
     * @return the model
     */
    public SettlementMarketModel getSettlementMarketModel(BaseAsset baseAsset) {
        return settlementPropertiesMap.get(baseAsset);
    }

    public SettlementMarketModel getOrCreateSettlementMarketModel(BaseAsset baseAsset) {
        SettlementMarketModel settlementMarketModel = settlementPropertiesMap.get(baseAsset);
        if (settlementMarketModel == null) {
            settlementMarketModel = new SettlementMarketModel(baseAsset);
            // Goes through setSettlementMarketModel so the new model is wired to this registry and
            // announced once.
            setSettlementMarketModel(baseAsset, settlementMarketModel);
        }
        return settlementMarketModel;
    }

    public void setSettlementMarketModel(BaseAsset baseAsset, SettlementMarketModel model) {
        settlementPropertiesMap.put(baseAsset, model);
        model.valueChangeListener = this;
        // Announces the added or replaced model to the relay listeners at once.
        model.valueChangeListener.valueChanged(model);
    }

    public void removeSettlementMarketModel(BaseAsset baseAsset) {
        // The removed model keeps this registry as its listener, so later edits to it are still
        // relayed.
        settlementPropertiesMap.remove(baseAsset);
    }

    public synchronized void addSettlementChangedListener(ValueChangeListener<SettlementMarketModel> listener) {
        // Listeners are appended, so they are called in the order they registered.
        settlementChangeListeners.addLast(listener);
    }

    @Override
    public void valueChanged(SettlementMarketModel value) {
        // Walks from the first node after the header until it reaches a header node again, calling
        // each listener in turn.
        for (Node<ValueChangeListener<SettlementMarketModel>> node = settlementChangeListeners.next(); node.isNotHeader(); node = node.next()) {
            node.value.valueChanged(value);
        }
    }
}
