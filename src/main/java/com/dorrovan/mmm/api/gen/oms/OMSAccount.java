/*
 * Ties one account to its markets manager, order registry and order executors inside a parent OMS,
 * and loads persisted state when a connection is made. Construction validates the real executor,
 * attaches it to this object, then asks the parent OMS to build the registry and executor. On
 * connected(), self-managed positions are loaded from the database first, then OTC positions are
 * fetched and merged into the platform.
 */
package com.dorrovan.mmm.api.gen.oms;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.entity.refactor.OtcPosition;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.simlight.light.SimLightOrdersExecutor;
import com.dorrovan.mmm.api.ukraine.oms.UkraineOrderRegistry;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.otc.BTSOtcHelper;
import com.dorrovan.mmm.model.otc.BTSOtcRegistry;
import com.dorrovan.mmm.model.otc.BTSOtcTradableHelper;
import com.dorrovan.mmm.orders.OrderExt;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * The purpose of this class is to encapsulate the combination of Account + MarketsManager. Then an actual OMS can have multiple such combinations.
 * 
 */
public final class OMSAccount implements OrderExt, ConnectionListener {

	private static final Logger log = Logger.getLogger(OMSAccount.class);

	private final OMS parentOMS;

	private final MarketsManager marketsManager;

	private final Account account;

	private final OrderRegistry orderRegistry;

	private final RealOrdersExecutor realOrdersExecutor;

	private final IndexesAndWeights indicesAndWeights;

	private final OrdersExecutor ordersExecutor;

	/**
	 * Starts empty and is never reassigned here; callers fill it in place and observe its property
	 * events.
	 */
	private AccountExtraData accountExtraData = new AccountExtraData();

	OMSAccount(OMS parentOMS, Account account, MarketsManager marketsManager, RealOrdersExecutor realOrdersExecutor, IndexesAndWeights indicesAndWeights) {
		this.parentOMS = parentOMS;
		this.account = account;
		this.marketsManager = marketsManager;
		this.realOrdersExecutor = realOrdersExecutor;
		this.indicesAndWeights = indicesAndWeights;
		// Runs first because it may end the process. setOMSAccount then comes before the
		// factories, and because this is passed to them before both fields are set,
		// getOrderRegistry and getOrdersExecutor return null while they run.
		validateRealOrderExecutor(parentOMS, realOrdersExecutor);
		realOrdersExecutor.setOMSAccount(this);
		this.orderRegistry = this.parentOMS.createOrdersRegistry(this);
		this.ordersExecutor = this.parentOMS.createOrdersExecutor(this);
	}

	private OrderRegistry createOrdersRegistry(OMS parentOMS, Account account, MarketsManager marketsManager) {
		return parentOMS.getOMSType() == OMSType.OMSTypeEnum.Ukraine ? new UkraineOrderRegistry(parentOMS, account, marketsManager) : new OrderRegistry(parentOMS, account,
				marketsManager);
	}

	public Account getAccount() {
		return this.account;
	}

	public MarketsManager getMarketsManager() {
		return this.marketsManager;
	}

	public OrderRegistry getOrderRegistry() {
		return this.orderRegistry;
	}

	public RealOrdersExecutor getRealOrdersExecutor() {
		return this.realOrdersExecutor;
	}

	public OrdersExecutor getOrdersExecutor() {
		return this.ordersExecutor;
	}

	/**
	 * In sim-light mode a non-client OMS must use a SimLightOrdersExecutor; otherwise this logs a
	 * fatal error, prepares the environment to close and exits with status 1. Client OMS instances
	 * skip the check.
	 */
	private static void validateRealOrderExecutor(OMS oms, RealOrdersExecutor newRealOE) {
		if (Settings.IS_SIM_LIGHT_MODE) {
			if (!oms.isClient() && !(newRealOE instanceof SimLightOrdersExecutor)) {
				log.fatal("!!! FATAL !!! : App in SimLightMode but RealOrderExecutor is not a SimLightOrdersExecutor !!!!!!");
				PlatformEnvironment.getInstance().prepareToClose(null);
				System.exit(1);
			}
		}
	}

	@Override
	public void connected() {
		this.loadSelfManagedPositionFromDB();
		this.loadOTCs();
	}

	/**
	 * Makes the split-deal cleanup in loadOTCs run at most once per instance, even across
	 * reconnects.
	 */
	private boolean clearedSplitPosition = false;

	public void loadOTCs() {
		if (GlobalProperties.getInstance().enableOtcSupport()) {
			// Existing split deals and split tradables are deleted only when the parent OMS has an
			// index-delta splitter, and before OTC positions are reloaded.
			if (parentOMS.getIndexDeltaToSingleStocksSplitter() != null && !clearedSplitPosition) {
				clearedSplitPosition = true;
				BTSOtcHelper.deleteAllSplitDeals();
				BTSOtcTradableHelper.deleteAllSplitTradables();
			}
			if (GlobalProperties.getInstance().isBTSForForex()) {
			} else {
				BTSOtcRegistry.getInstance().initMarket(marketsManager, this.indicesAndWeights);
			}
			// Positions are read for this account and markets manager, then merged into the
			// platform through the parent OMS and this account.
			Collection<OtcPosition> otcFromDb = BTSOtcHelper.fetchOtcPositionsFromDb(this.account, this.marketsManager);
			BTSOtcHelper.mergeOtcPositionsIntoPlatform(otcFromDb, this.parentOMS, this, true);
		}
	}

	/**
	 * Errors are logged and swallowed, so callers never see a save failure.
	 */
	public void saveSelfManagedPositionToDB() {
		try {
			SettingsLoader.getInstance().saveSelfManagedPositionsToDB(this.account.getAccountNumber(), this.marketsManager.getMasterOfTradables());
		} catch (Exception ex) {
			log.error("Error saving self managed position to DB", ex);
		}
	}

	public void loadSelfManagedPositionFromDB() {
		// Runs only for self-managed parents and when not working offline; load failures are
		// logged, not thrown.
		if (this.parentOMS.isSelfManagedPosition() && !GlobalProperties.getInstance().workOffline()) {
			try {
				SettingsLoader.getInstance().loadSelfManagedPositionsFromDB(this.parentOMS, this);
			} catch (Exception ex) {
				log.error("Error loading self managed position from DB", ex);
			}
		}
	}

	public AccountExtraData getAccountExtraData() {
		return accountExtraData;
	}

	public OMS getParentOMS() {
		return parentOMS;
	}
}
