/*
 * Keeps one process-wide map from ETF id to NavSettings, loaded from a saved file on the client
 * and written back only when saveSettings is called. Every NavSettings held in the map has this
 * object as its change listener. A changed NAV or NAV date in any entry therefore reaches
 * valueChanged, which forwards the entry to each listener added through addNavChangedListener. The
 * first getInstance call builds the singleton and loads the data.
 */
package com.dorrovan.mmm.model.etf.utils;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;
import com.dorrovan.mmm.utils.db4o.DB4OHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Holds the NAV settings of all the ETFs.
 * The saved file is loaded on the client only;
 * the server starts with empty settings.</p>
 */
public class ETFNAVSettings implements ValueChangeListener<NavSettings> {
    private NavSettingsContainer  settingsContainer;

    private static ETFNAVSettings instance;
    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static ETFNAVSettings getInstance() {
        if (instance == null){
            instance = new ETFNAVSettings();
            return instance;
        }else {
            return instance;
        }
    }

    private ETFNAVSettings() {
        loadSettings();
    }

    private static final String NAVSettingsFileName = DB4OConnectionProvider.savedDataFolder + "NAV.db4";
    /**
     * Loads the saved settings on the client, or starts empty on the server
     */
    private void loadSettings() {
        final NavSettingsContainer navSettingsContainer;
        // Only the client loads the saved file

        if (!GlobalProperties.getInstance().getAppMode().isServer()){
            navSettingsContainer = DB4OHelper.load(NAVSettingsFileName, NavSettingsContainer.class);
        }else {
            navSettingsContainer = null;
        }
        // Both the server case and a null load result on the client end in an empty container, so
        // settingsContainer is never null after loading.
        settingsContainer = navSettingsContainer != null ? navSettingsContainer : new NavSettingsContainer();
        // Each loaded entry is linked to this object so that its setters reach the view listeners.
        for (NavSettings navSettings : settingsContainer.navMapByETFId.values()) {
            navSettings.changeListener = this;
        }
    }
    
    public void saveSettings() {
        // Writes the whole container, including entries added or changed since loading.
        DB4OHelper.save(NAVSettingsFileName, settingsContainer);
    }

    public Collection<NavSettings> getSettings(){
        return settingsContainer.navMapByETFId.values();
    }

    private Map<String, NavSettings> getSettingsMap() {
        return settingsContainer.navMapByETFId;
    }

    /**
     * Returns the stored entry for the id, or stores a new one with NAV and base price 0 that is
     * linked to this listener; the new entry stays in memory only until saveSettings runs.
     */
    public NavSettings getOrCreateSettings(String stockId) {
         NavSettings navSettings = getSettingsMap().get(stockId);
         if (navSettings == null){
             navSettings = new NavSettings(stockId, 0f, 0f);
             getSettingsMap().put(stockId, navSettings);
             navSettings.changeListener = this;
         }
         return navSettings;
    }

    public boolean hasSettings(String stockId){
        return getSettingsMap().containsKey(stockId);
    }

    /**
     * Keyed by the entry's own etfID, so an existing entry with the same id is replaced.
     */
    public void addSettings(NavSettings navSettings) {
        getSettingsMap().put(navSettings.etfID, navSettings);
        navSettings.changeListener = this;
    }

    /**
     * Wrapper object that is saved to and loaded from the settings file.
     */
    public static class NavSettingsContainer {
        public Map<String, NavSettings> navMapByETFId = new HashMap<>();
    }

    // Listen for change in any of the map objects
    private final Header<ValueChangeListener<NavSettings>> navChangeListeners = new Header<>();
    public synchronized void addNavChangedListener(ValueChangeListener<NavSettings> listener) {
        navChangeListeners.addLast(listener);
    }

    @Override
    public void valueChanged(NavSettings value) {
        //  Update the view listeners
        for (Node<ValueChangeListener<NavSettings>> node = navChangeListeners.next(); node.isNotHeader(); node = node.next()) {
            node.value.valueChanged(value);
        }
    }
}
