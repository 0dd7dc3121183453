/*
 * Keeps management station settings in memory: an observable list that backs the settings table
 * and a map keyed by AppId.toString() for lookup, both seeded from the database at construction.
 * getApplicationConfiguration returns an application's AppConfig, creating and registering an
 * empty one on first request. saveToDB writes the whole list back.
 */
package com.dorrovan.mmm.management.station.model;

import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.dorrovan.mmm.management.messages.AppId;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MSConfigModule extends ModuleImpl {

	private ObservableCopyOnWriteArrayList<MSConfigModel> config = new ObservableCopyOnWriteArrayList<>();
	private Map<String, MSConfigModel> configMap = new HashMap<>();

	public MSConfigModule() {
		Collection<MSConfigModel> loadedConfig = MSConfigDBUtils.loadConfig();
		// Listeners are notified only when the database returned at least one row.
		if (0 < loadedConfig.size()) {
			for (MSConfigModel msConfigModel : loadedConfig) {
				config.add(msConfigModel);
				configMap.put(msConfigModel.appId.toString(), msConfigModel);
			}
			fireChanged();
		}
	}

	public AppConfig getApplicationConfiguration(AppId appId) {

		// Lookup uses the AppId's string form, so two AppIds with equal strings share one entry.
		MSConfigModel configModel = configMap.get(appId.toString());
		if (null == configModel) {
			configModel = new MSConfigModel(appId, new AppConfig());
			config.add(configModel);
			configMap.put(appId.toString(), configModel);
			fireChanged();
		}

		return configModel.getAppConfig();
	}

	@Override
	public Set<TradableGroup> createTradableGroups() {
		return null;
	}

	/**
	 * Returns the live observable list, not a copy, so the table sees later additions.
	 */
	public List<MSConfigModel> getTableRows() {
		return config;
	}

	public void fireChanged() {
		config.fireAllElementsPropertyChanged();
	}

	public void saveToDB() {
		MSConfigDBUtils.saveConfig(config);
	}
}
