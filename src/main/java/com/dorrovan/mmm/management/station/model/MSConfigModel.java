/*
 * Pairs an application identity (AppId) with its editable settings (AppConfig) and exposes their
 * fields as flat getters and setters, which MSConfigDBUtils reads when writing rows. Setters write
 * directly into the held AppId and AppConfig objects, so any other holder of those objects sees
 * the change.
 */
package com.dorrovan.mmm.management.station.model;

import com.dorrovan.mmm.management.messages.AppId;

public class MSConfigModel {

	protected AppId appId;
	protected AppConfig appConfig;

	public MSConfigModel(AppId appId, AppConfig appConfig) {
		this.appId = appId;
		this.appConfig = appConfig;
	}

	public String getRunner() {
		return appId.runner;
	}

	public void setRunner(String runner) {
		appId.runner = runner;
	}

	public String getAccount() {
		return appId.account;
	}

	public void setAccount(String account) {
		appId.account = account;
	}

	public String getUsername() {
		return appId.username;
	}

	public void setUsername(String username) {
		appId.username = username;
	}

	public String getAppName() {
		return appConfig.appName;
	}

	public void setAppName(String label) {
		appConfig.appName = label;
	}

	public String getActivity() {
		return appConfig.activity;
	}

	public void setActivity(String activity) {
		appConfig.activity = activity;
	}

	public String getTrader() {
		return appConfig.trader;
	}

	public void setTrader(String trader) {
		appConfig.trader = trader;
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	/**
	 * Replacing the AppConfig detaches this model from any AppConfig handed out earlier, so later
	 * edits to that old object are no longer saved.
	 */
	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}

}
