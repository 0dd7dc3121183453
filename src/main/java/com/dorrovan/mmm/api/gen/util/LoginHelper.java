/*
 * Drives the login and startup handshake between the platform and a StartUpUI, or skips the UI
 * altogether when auto-login is configured. connect and start each block, checking a flag with
 * Stuff.zzz(500) between checks, until connected, started or loginUIClosed sets it; their boolean
 * result tells the caller whether to shut the platform down. Between those steps onInitialze
 * merges stored option settings from the SettingsLoader into the loaded option and future groups
 * for display, and started writes the edited groups back through updateDB. The static helpers pick
 * a group's month settings and base asset by casting on its tradable type.
 */
package com.dorrovan.mmm.api.gen.util;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.settings.MonthSettings;
import com.dalrolio.capital.settings.OptionSettings;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.modules.ui.StartUpUI;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class LoginHelper {

	/**
	 * Read once when the class loads; when true no StartUpUI is ever created and both wait loops
	 * are skipped.
	 */
	private static final boolean autoLogin = GlobalProperties.getInstance().isAutoLoginToAgent();
	/**
	 * Per base asset; an asset mapped to true keeps its module expiration date in updateFromDB
	 * instead of taking the stored one.
	 */
	private static final Map<BaseAsset, Boolean> useWeeklyOptions = GlobalProperties.getInstance().useWeeklyOptions();

	private final SettingsLoader settingsLoader = PlatformEnvironment.getInstance().getSettingsLoader();

	private final LoginData loginData;
	private final StartUpUI startUpUI;

	/**
	 * Holds only the option and future groups chosen by onInitialze, and stays null until that
	 * runs, so updateDB depends on it.
	 */
	private List<TradableGroup> tradableGroups;

	/**
	 * These three flags end the wait loops in connect and start; loginUIClosed sets all of them so
	 * whichever loop is running stops.
	 */
	private boolean connected = false;
	private boolean started = false;
	private boolean uiClosed = false;

	public LoginHelper(LoginData loginData) {
		this(loginData, false);
	}

	public LoginHelper(LoginData loginData, boolean connected) {
		this.loginData = loginData;
		// With auto-login the UI is null, so each UI call below is guarded by the autoLogin flag
		// or a null check.
		this.startUpUI = autoLogin ? null : new StartUpUI(loginData, this, connected);
		this.connected = connected;
	}

	/**
	 * Returns false at once with auto-login; otherwise it waits until connected or loginUIClosed
	 * sets the flag and returns true only when the login UI was closed, meaning shut down.
	 */
	public boolean connect() {

		showUI();

		if (autoLogin) {
			connected();
			return false;
		}

		while (!connected) {
			Stuff.zzz(500);
		}

		return uiClosed;
	}

	public void connected() {
		connected = true;
	}

	/**
	 * Handle startUpUI (if needed) and notify.
	 * 
	 * @return if we need to shutdown the platform. Always true if this is auto login.
	 */
	public boolean badConnectAttempt() {
		if (startUpUI != null) {
			startUpUI.badConnectAttempt();
		}
		connected = false;
		// Auto-login gives up immediately with true; otherwise the UI is shown again and connect
		// waits for another attempt.
		return autoLogin || connect();
	}

	/**
	 * Start. Will wait for UI to be closed. (startUpUI is null if autoLogin is enabled, skip the wait in this case).
	 * 
	 * @param moudulesTradabGroup list of modules (should be obtained by the platform).
	 * @return if we need to shutdown the platform. Will not if this is auto login.
	 */
	public boolean start(Iterable<TradableGroup> moudulesTradabGroup) {

		// Must fill tradableGroups before anything can call started, because started writes those
		// groups to the DB.
		onInitialze(moudulesTradabGroup);

		if (autoLogin) {
			started();
			return false;
		}

		// Ends when started or loginUIClosed sets the flag.
		while (!started)
			Stuff.zzz(500);

		return uiClosed;
	}

	public void started() {

		// The DB write comes before the flag, so the waiting start call returns only after the
		// write has been attempted, and the UI is disposed only afterwards.
		updateDB();
		started = true;

		if (!autoLogin) {
			startUpUI.dispose();
		}
	}

	public void showUI() {

		if (!autoLogin)
			startUpUI.showME();
	}

	public void loginUIClosed() {
		// Besides ending both waits, uiClosed makes connect or start return true so the caller
		// shuts the platform down.
		uiClosed = true;
		connected = true;
		started = true;
		PlatformEnvironment.getInstance().disconnectAllConnections();
	}

	public void onInitialze(Iterable<TradableGroup> modulesTradableGroup) {
		List<TradableGroup> tradableGroupsForDisplay = new LinkedList<>();
		for (TradableGroup tradableGroup : modulesTradableGroup) {
			// Filtering to option and future types also means getMonthSettings and getBaseAsset
			// yield values for every kept group.
			if (tradableGroup.getTradableType().isOption() || tradableGroup.getTradableType().isFuture()) {
				tradableGroupsForDisplay.add(tradableGroup);
			}
		}
		// The month settings of the kept groups are changed in place; the same list comes back.
		this.tradableGroups = updateFromDB(tradableGroupsForDisplay, settingsLoader.getOptionSettings());

		if (!autoLogin) {
			startUpUI.updateData(tradableGroups);
		}
	}

	/**
	 * For each group with month settings and base asset, updates the matching stored group or adds
	 * a new one, then saves through the loader with the login credentials. Nothing is saved when
	 * the loader has no option settings.
	 */
	public void updateDB() {
		OptionSettings optionSettings = settingsLoader.getOptionSettings();
		if (optionSettings != null) {
			for (TradableGroup tradableGroup : tradableGroups) {
				MonthSettingsImpl monthSettings = getMonthSettings(tradableGroup);
				BaseAsset baseAsset = getBaseAsset(tradableGroup);
				if (monthSettings != null && baseAsset != null) {
					// Groups lacking month settings or base asset are skipped and neither updated
					// nor created.
					if (!updateTradableGroup(tradableGroup, monthSettings, baseAsset, settingsLoader)) {
						createNewTradableGroup(monthSettings, baseAsset, settingsLoader, tradableGroup.getTradableType());
					}
				}
			}
			settingsLoader.updateDB(loginData.getSivronUserName(), loginData.getPassword());
		}
	}

	private boolean updateTradableGroup(TradableGroup group, OptionMonthSettings monthSettings, BaseAsset baseAsset, SettingsLoader settingsLoader) {
		for (com.dalrolio.capital.settings.TradableGroup tradableGroupFromDB : settingsLoader.getOptionSettings().getTradablesGroups()) {
			// A stored group matches on tradable type code, month index and base asset name
			// together; the first match is updated and the scan stops. Short interest maps to
			// local interest and long interest to foreign.
			if (group.getTradableType().getSivronTradableType() == tradableGroupFromDB.getTradableType().intValue() &&
					monthSettings.getIndex() == tradableGroupFromDB.getMonthSetting().getMonthIndex().intValue() &&
					baseAsset.getName().equals(tradableGroupFromDB.getBaseAsset())) {
				tradableGroupFromDB.getMonthSetting().setLocalInterest(monthSettings.getShortInterest());
				tradableGroupFromDB.getMonthSetting().setForeingInterest(monthSettings.getLongInterest());
				tradableGroupFromDB.getMonthSetting().setInterval(monthSettings.getInterval());
				tradableGroupFromDB.getMonthSetting().setExpirationDate(monthSettings.getExpirationDate());
				// Marking it active means a later updateFromDB will not treat it as a first-time
				// group and apply defaults.
				tradableGroupFromDB.setActive(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies every month field from the module settings into a new stored group, adds it to the
	 * option settings list and links those option settings back into the group.
	 */
	private void createNewTradableGroup(MonthSettingsImpl monthSettings, BaseAsset baseAsset, SettingsLoader settingsLoader, TradableType tradableType) {
		com.dalrolio.capital.settings.TradableGroup tradableGroupToDB = new com.dalrolio.capital.settings.TradableGroup();
		MonthSettings monthSettingsToDB = new MonthSettings();
		tradableGroupToDB.setMonthSetting(monthSettingsToDB);
		monthSettingsToDB.setDaysToExpiration(monthSettings.getDaysToExpiration());
		monthSettingsToDB.setExpirationDate(monthSettings.getExpirationDate());
		monthSettingsToDB.setLocalInterest(monthSettings.getShortInterest());
		monthSettingsToDB.setForeingInterest(monthSettings.getLongInterest());
		monthSettingsToDB.setInterval(monthSettings.getInterval());
		monthSettingsToDB.setMonthIndex(monthSettings.getIndex());
		monthSettingsToDB.setHasTwoInterest(monthSettings.isHasTwoInterestRates());
		monthSettingsToDB.setMonth(monthSettings.getMonth());

		tradableGroupToDB.setBaseAsset(baseAsset.getName());
		tradableGroupToDB.setActive(true);
		settingsLoader.getOptionSettings().getTradablesGroups().add(tradableGroupToDB);
		// The group's settings list is created here if absent so the back link can be added.
		if (tradableGroupToDB.getSettings() == null) {
			tradableGroupToDB.setSettings(new ArrayList<>());
		}
		tradableGroupToDB.getSettings().add(settingsLoader.getOptionSettings());
		tradableGroupToDB.setTradableType(tradableType.getSivronTradableType());
	}

	/**
	 * Get information from DB for display on UI
	 * 
	 */
	private List<TradableGroup> updateFromDB(List<TradableGroup> list, OptionSettings optionSettingsFromDB) {

		// For each displayed group, every stored group is scanned; a group can match several
		// stored entries and the last match's values stay.
		for (TradableGroup tradableGroup : list) {
			/*
			 * We have Tradable groups from 2 different sources, the loaded modules and the settings format that was obtained from the DB. In here we
			 * are updating one with the data from the other before modifying and returning it.
			 */
			if (optionSettingsFromDB != null && optionSettingsFromDB.getTradablesGroups() != null) {
				for (com.dalrolio.capital.settings.TradableGroup tradableGroupFromDB : optionSettingsFromDB.getTradablesGroups()) {
					if (tradableGroup.getTradableType().getSivronTradableType() == tradableGroupFromDB.getTradableType().intValue()) {
						MonthSettingsImpl monthSettings = getMonthSettings(tradableGroup);
						BaseAsset baseAsset = getBaseAsset(tradableGroup);
						if (monthSettings != null && baseAsset != null) {
							// Month index and base asset name must both match, the same keys
							// updateTradableGroup uses when writing back.
							if (monthSettings.getIndex() == tradableGroupFromDB.getMonthSetting().getMonthIndex().intValue() &&
									baseAsset.getName().equals(tradableGroupFromDB.getBaseAsset())) {

								monthSettings.setShortInterest(tradableGroupFromDB.getMonthSetting().getLocalInterest());
								monthSettings.setLongInterest(tradableGroupFromDB.getMonthSetting().getForeingInterest());
								// A missing stored interval becomes 0 rather than null.
								Float msInterval = tradableGroupFromDB.getMonthSetting().getInterval();
								if (msInterval == null) {
									msInterval = 0f;
								}
								monthSettings.setInterval(msInterval);

								// Assets absent from the map count as not using weekly options.
								boolean shouldUseWeeklyOptions = useWeeklyOptions.containsKey(baseAsset) ? useWeeklyOptions.get(baseAsset) : false;
								if (!shouldUseWeeklyOptions && tradableGroupFromDB.getMonthSetting().getExpirationDate() != null) {
									Date newExpDate = tradableGroupFromDB.getMonthSetting().getExpirationDate();
									Date expirationDate = monthSettings.getExpirationDate();
									if (expirationDate != null) {
										// The stored date replaces the module date only inside the
										// same calendar year and month, and daysToExpiration
										// shifts by the day gap.
										if (new DateTime(newExpDate).getYear() == new DateTime(expirationDate).getYear() && new DateTime(newExpDate).getMonthOfYear() == new DateTime(expirationDate).getMonthOfYear()) {
											// Math.floor rounds toward negative infinity: a
											// difference of 2.7 days gives 2, turning 10 days to
											// expiration into 12, while -0.5 gives -1.
											int daysDiff = (int) Math.floor(DateUtils.calcDayDiffBetweenDates(expirationDate.getTime(), newExpDate.getTime()));
											monthSettings.setExpirationDate(newExpDate);
											monthSettings.setDaysToExpiration(monthSettings.getDaysToExpiration() + daysDiff);
										}
									} else {
										// The error is reported and merging continues; interests
										// and interval were already copied.
										PlatformEnvironment.getInstance().handleException(new PlatformException("Empty expiration date for group " + tradableGroup));
									}
								}

								// if it's the first time this group is active
								if (!tradableGroupFromDB.getActive() && GlobalProperties.getInstance().isAutoLoginToAgent()) {
									com.dalrolio.capital.settings.TradableGroup defaultTradableGroup = getDefaultTradableGroup(optionSettingsFromDB.getTradablesGroups());
									Float localInterest = tradableGroupFromDB.getMonthSetting().getLocalInterest();
									if ((localInterest == null || localInterest == 0f) && defaultTradableGroup != null) {
										monthSettings.setShortInterest(defaultTradableGroup.getMonthSetting().getLocalInterest());
									} else {
										if (localInterest != null) {
											monthSettings.setShortInterest(localInterest);
										}
									}

									Float foreingInterest = tradableGroupFromDB.getMonthSetting().getForeingInterest();
									if ((foreingInterest == null || foreingInterest == 0f) && defaultTradableGroup != null) {
										monthSettings.setLongInterest(defaultTradableGroup.getMonthSetting().getForeingInterest());
									} else {
										if (foreingInterest != null) {
											monthSettings.setLongInterest(foreingInterest);
										}
									}

									Float interval = tradableGroupFromDB.getMonthSetting().getInterval();
									// After this the interval is never null, so only a zero value
									// triggers the fallback below.
									if (interval == null) {
										interval = 0f;
									}
									if ((interval == null || interval == 0f) && defaultTradableGroup != null) {
										monthSettings.setInterval(defaultTradableGroup.getMonthSetting().getInterval());
									} else {
										if (interval != null) {
											monthSettings.setInterval(interval);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns the first stored group whose local interest is set and non-zero, or null if none,
	 * serving only as the source of fallback values.
	 */
	private com.dalrolio.capital.settings.TradableGroup getDefaultTradableGroup(Collection<com.dalrolio.capital.settings.TradableGroup> tradablesGroups) {
		for (com.dalrolio.capital.settings.TradableGroup tradableGroup : tradablesGroups) {
			MonthSettings monthSettings = tradableGroup.getMonthSetting();
			if (monthSettings.getLocalInterest() != null && monthSettings.getLocalInterest() != 0f) {
				return tradableGroup;
			}
		}
		return null;
	}

	/** Month settings of an option or future group, null for any other group */
	static public MonthSettingsImpl getMonthSettings(TradableGroup tradableGroup) {
		MonthSettingsImpl monthSettings = null;
		// The tradable type decides the cast; any type other than option or future leaves the
		// result null.
		if (tradableGroup.getTradableType().isOption()) {
			OptionsGroup group = (OptionsGroup) tradableGroup;
			monthSettings = group.getMonthSettings();
		} else if (tradableGroup.getTradableType().isFuture()) {
			FutureGroup futureGroup = (FutureGroup) tradableGroup;
			monthSettings = futureGroup.getMonthSettings();
		}
		return monthSettings;
	}

	/**
	 * Works like getMonthSettings, so callers treat a null result as a group to skip.
	 */
	static public BaseAsset getBaseAsset(TradableGroup tradableGroup) {
		BaseAsset baseAsset = null;
		if (tradableGroup.getTradableType().isOption()) {
			OptionsGroup group = (OptionsGroup) tradableGroup;
			baseAsset = group.getBaseAsset();
		} else if (tradableGroup.getTradableType().isFuture()) {
			FutureGroup futureGroup = (FutureGroup) tradableGroup;
			baseAsset = futureGroup.getBaseAsset();
		}
		return baseAsset;
	}
}
