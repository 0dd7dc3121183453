/*
 * Lazily created singleton that keeps one BTSBaseAssetMonitorUIModel per BaseAsset, loads the
 * models from a properties file on first access, and writes them back on save. It registers itself
 * as each model's change listener and forwards every change to the listeners added through
 * addMonitorChangedListener. Changes are not saved automatically; save must be called to persist
 * them.
 */
package com.dorrovan.mmm.utils.monitor;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class MonitorProperties implements ValueChangeListener<BTSBaseAssetMonitorUIModel> {
    private static final Logger log = Logger.getLogger(MonitorProperties.class);
    private Map<BaseAsset, BTSBaseAssetMonitorUIModel> monitorPropertiesMap = new HashMap<>();
    private final Header<ValueChangeListener<BTSBaseAssetMonitorUIModel>> monitorChangeListeners = new Header<>();

    /**
     * Relative path, resolved against the process working directory.
     */
    private static final String PATH = "./baMonitor.properties";
    /**
     * StringTokenizer treats each character of this string as a delimiter, so any single '#' ends
     * a record and runs of them produce no empty tokens.
     */
    private static final String DELIM = "##";
    private static final String SEP = "=";
    private static MonitorProperties instance;

    public static MonitorProperties getInstance() {
        if (instance==null) {
            instance = new MonitorProperties();
            return instance;
        }
        return instance;
    }

    private MonitorProperties() {
        File file = new File(PATH);
        if (file.exists()) {
            try {
                String snapshot = FileUtils.readFileToString(file);
                // Record format is name=stock=deriv=close=seconds= followed by ##. For example,
                // the token ABC=3600=3600=false=30= splits into five values, because split drops
                // the trailing empty string.
                StringTokenizer st = new StringTokenizer(snapshot, DELIM);
                while (st.hasMoreElements()) {
                    String s = st.nextToken();
                    String[] keyVal = s.split(SEP);
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(keyVal[0]);
                    int stockPulse = Integer.parseInt(keyVal[1]);
                    int derivPulse = Integer.parseInt(keyVal[2]);

                    // A repeated asset name updates the model already in the map instead of adding
                    // another, provided the lookup returns the same key.
                    BTSBaseAssetMonitorUIModel model = monitorPropertiesMap.get(baseAsset);
                    if (model == null) {
                        model = new BTSBaseAssetMonitorUIModel(baseAsset);
                        // The listener is attached before the setters run, so each loaded value
                        // fires valueChanged; no outside listeners exist yet during construction,
                        // so nothing is forwarded.
                        model.modelChangedListener = this;
                        monitorPropertiesMap.put(baseAsset, model);
                    }
                    model.setStockPulse(stockPulse);
                    model.setDerivPulse(derivPulse);
                    // optional newer columns
                    if (keyVal.length > 3) {
                        model.setCloseTrader(Boolean.parseBoolean(keyVal[3]));
                        if (keyVal.length > 4) {
                            model.setTraderClosedSeconds(Integer.parseInt(keyVal[4]));
                        }
                    }
                }
            } catch (Exception e) {
                log.error("error in reading the properties file in MonitorProperties", e);
            }
        }
    }

    public void save() {
        try {
            StringBuffer sb = new StringBuffer();
            // The order of records follows HashMap iteration and is not stable.
            for (BaseAsset baseAsset: monitorPropertiesMap.keySet()) {
                BTSBaseAssetMonitorUIModel model = monitorPropertiesMap.get(baseAsset);
                sb.append(baseAsset.getName())
                        .append(SEP).append(model.getStockPulse())
                        .append(SEP).append(model.getDerivPulse())
                        .append(SEP).append(model.getCloseTrader()!= null?model.getCloseTrader():Boolean.FALSE)
                        .append(SEP).append(model.getTraderClosedSeconds()!= null?model.getTraderClosedSeconds():30)
                        .append(SEP).append(DELIM);
            }

            FileUtils.writeStringToFile(new File(PATH), sb.toString());
        } catch (Exception e) {
            log.error("error in saving the properties file in MonitorProperties.", e);
        }
    }

    public Collection<BTSBaseAssetMonitorUIModel> getMonitorModels() {
        return monitorPropertiesMap.values();
    }

    public BTSBaseAssetMonitorUIModel getMonitorModel(BaseAsset baseAsset) {
        return monitorPropertiesMap.get(baseAsset);
    }

    /**
     * Replaces any model already held for the asset, takes over its listener, and fires a change
     * at once so outside listeners see the new model.
     */
    public void setMonitorModel(BaseAsset baseAsset, BTSBaseAssetMonitorUIModel model) {
        monitorPropertiesMap.put(baseAsset, model);
        model.modelChangedListener = this;
        model.modelChangedListener.valueChanged(model);
    }

    /**
     * Removing a model notifies no listener.
     */
    public void removeMonitorModel(BaseAsset baseAsset) {
        monitorPropertiesMap.remove(baseAsset);
    }

    @Override
    public void valueChanged(BTSBaseAssetMonitorUIModel value) {
        // Walks the listener chain from the first node after the header, calling each listener
        // with the changed model, until a header node is reached.
        Node<ValueChangeListener<BTSBaseAssetMonitorUIModel>> node = monitorChangeListeners.next();
        while (node.isNotHeader()) {
            final ValueChangeListener<BTSBaseAssetMonitorUIModel> callback = node.value;
            callback.valueChanged(value);
            node = node.next();
        }
    }

    public synchronized void addMonitorChangedListener(ValueChangeListener<BTSBaseAssetMonitorUIModel> listener) {
        monitorChangeListeners.addLast(listener);
    }
}
