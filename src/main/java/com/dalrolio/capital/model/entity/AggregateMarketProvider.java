/*
 * Routes market queries to one of several named market providers held in a concurrent map. By
 * default the map holds a FixedManualMarketProvider under the name Manual, which the constructor
 * also selects. Value, step, name and type calls go to the provider named by selectedProviderName,
 * while the useFixedManualMarketProvider flag diverts value, bid and ask reads to the manual
 * provider instead. Bid and ask are only passed on when the selected provider reports bid/ask
 * support; otherwise they read as 0 and invalid. Recalculation and reinitialisation fan out to
 * every registered provider.
 */
package com.dalrolio.capital.model.entity;

import com.dorrovan.mmm.modules.pcp.management.api.AssetMarketProvider;
import com.dorrovan.mmm.modules.pcp.management.api.FixedManualMarketProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AggregateMarketProvider extends MarketAndBidAskProvider
		implements AssetMarketProvider {
	public static final String MANUAL_MARKET_PROVIDER_NAME = "Manual";

	/**
	 * ConcurrentHashMap lets providers be registered while recalcMarket or reInitMarket iterate
	 * the values without ConcurrentModificationException; this map type rejects null names and
	 * null providers.
	 */
	private final Map< String, AssetMarketProvider> providers;
	private String selectedProviderName;
	private boolean useFixedManualMarketProvider = false;

	public AggregateMarketProvider() {
		providers = new ConcurrentHashMap< String, AssetMarketProvider>();
		providers.put(MANUAL_MARKET_PROVIDER_NAME, new FixedManualMarketProvider());
		this.setSelectedProviderName(MANUAL_MARKET_PROVIDER_NAME);
	}

	private Map< String, AssetMarketProvider> getProviders() {
		return providers;
	}

	/**
	 * Returns null when no provider is registered under the selected name; only the bid/ask
	 * methods check for that. The cast requires stored providers to also implement MarketProvider.
	 */
	public MarketProvider getSelectedProvider() {
		return (MarketProvider) this.getProviders().get(this.getSelectedProviderName());
	}

	public AssetMarketProvider getProvider(String providerName) {
		if (providerName != null) {
			return this.getProviders().get(providerName);
		} else {
			return null;
		}
	}

	/**
	 * Registering another provider under MANUAL_MARKET_PROVIDER_NAME replaces this entry, and this
	 * cast then applies to whatever was registered.
	 */
	public FixedManualMarketProvider getFixedManualMarketProvider() {
		return (FixedManualMarketProvider) this.getProviders().get(MANUAL_MARKET_PROVIDER_NAME);
	}

	public void registerMarketProvider(String providerName, AssetMarketProvider marketProvider) {
		this.getProviders().put(providerName, marketProvider);
	}

	public String getSelectedProviderName() {
		return selectedProviderName;
	}

	public void setSelectedProviderName(String selectedProviderName) {
		this.selectedProviderName = selectedProviderName;
	}

	public boolean isUseFixedManualMarketProvider() {
		return useFixedManualMarketProvider;
	}

	public void setUseFixedManualMarketProvider(boolean useFixedManualMarketProvider) {
		this.useFixedManualMarketProvider = useFixedManualMarketProvider;
	}

	@Override
	public float getMarketValue() {
		return this.getMarketValue(false);
	}

    @Override
    public float getSpot() {
        return getMarketValue();
    }

	/**
	 * overrideManual bypasses the manual flag: with the flag on, false yields the manual
	 * provider's value and true yields the selected provider's.
	 */
	public float getMarketValue(boolean overrideManual) {
		if (this.isUseFixedManualMarketProvider() && overrideManual == false) {
			return this.getFixedManualMarketProvider()
				.getMarketValue();
		} else {
			return this.getSelectedProvider()
				.getMarketValue();
		}
	}

	@Override
	public boolean isBidAskProvider() {
		if (this.isUseFixedManualMarketProvider()) {
			return false;
		}
		MarketProvider selectedProvider =
			this.getSelectedProvider();
		return selectedProvider != null
				? selectedProvider.isBidAskProvider()
				: false;
	}

	@Override
	public float getMarketAsk() {

		// With the manual flag on, bid and ask both equal the single manual market value and are
		// reported valid.
		if (this.isUseFixedManualMarketProvider()) {
			return this.getFixedManualMarketProvider().getMarketValue();
		}

		MarketProvider selectedProvider =
			this.getSelectedProvider();

		if (selectedProvider != null && selectedProvider.isBidAskProvider()) {
			return ((MarketAndBidAskProvider) selectedProvider).getMarketAsk();
		}

		return 0;
	}

	@Override
	public float getMarketBid() {

		if (this.isUseFixedManualMarketProvider()) {
			return this.getFixedManualMarketProvider().getMarketValue();
		}

		MarketProvider selectedProvider =
			this.getSelectedProvider();

		if (selectedProvider != null && selectedProvider.isBidAskProvider()) {
			return ((MarketAndBidAskProvider) selectedProvider).getMarketBid();
		}

		return 0;
	}

	@Override
	protected boolean isMarketAskValid() {

		if (this.isUseFixedManualMarketProvider()) {
			return true;
		}

		MarketProvider selectedProvider =
			this.getSelectedProvider();

		return selectedProvider != null && selectedProvider.isBidAskProvider()
				? ((MarketAndBidAskProvider) selectedProvider).isMarketAskValid()
				: false;
	}

	@Override
	protected boolean isMarketBidValid() {

		if (this.isUseFixedManualMarketProvider()) {
			return true;
		}

		MarketProvider selectedProvider =
			this.getSelectedProvider();

		return selectedProvider != null && selectedProvider.isBidAskProvider()
				? ((MarketAndBidAskProvider) selectedProvider).isMarketBidValid()
				: false;
	}

	/**
	 * getProvider returns null for a null or unregistered name, so with the flag off the name must
	 * be one passed to registerMarketProvider.
	 */
	public float getMarketValue(String providerName) {
		if (this.isUseFixedManualMarketProvider()) {
			return this.getFixedManualMarketProvider().getMarketValue();
		} else {
			return this.getProvider(providerName).getMarketValue();
		}
	}

	@Override
	public void recalcMarket() {
		// Every registered provider is recalculated, not only the selected one.
		for (AssetMarketProvider provider : this.getProviders().values()) {
			provider.recalcMarket();
		}
	}

	@Override
	public void reInitMarket() {
		for (AssetMarketProvider provider : this.getProviders().values()) {
			provider.reInitMarket();
		}
	}

	
	@Override
	public float getMarketStep(final float marketValue){
		return this.getSelectedProvider().getMarketStep(marketValue);
	}

	@Override
	public String getName() {
		return this.getSelectedProvider().getName();
	}

	@Override 
	public MarketType getMarketType() {
		return this.getSelectedProvider().getMarketType();
	}

	@Override
	public String toString() {
		return "AggregateMarketProvider{" + "selectedProviderName=" + this.selectedProviderName
				+ ", num of providers=" + providers.size() + "}";
	}
}
