/*
 * Static lookups that pick which feed handler, orders executor, order registry, OMS or OMS account
 * a module should use for a given tradable type, base asset and exchange. Routing flags and maps
 * are read once from GlobalProperties at class load, and further maps come from static fields of
 * PlatformRunner. Each deprecated overload that takes a plain ModuleContext forwards a
 * NewAbstractModuleContext to the four-argument version with a null base asset. For any other
 * context it picks by the tradable-type or exchange split, then falls back to the context's
 * default. The four-argument versions try client mode (all but getFeedHandler), the splits,
 * base-asset mappings, an InteractiveData mapping for stocks, and finally the context default.
 */
package com.dorrovan.mmm.modules.api.context;

import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.api.ApplicationMode;
import com.dorrovan.mmm.modules.api.context.exchange.ExchangeModuleContextIfc;
import com.dorrovan.mmm.modules.api.context.tradabletype.TradableTypeModuleContextIfc;
import com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets.MultiMarketTradableTypeModuleContextIfc;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.runner.PlatformRunner;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Iterator;
import java.util.Map;

public class ModuleContextHelper {

	/**
	 * These settings are read once when the class loads, so changing GlobalProperties afterwards
	 * has no effect on the choices below.
	 */
	private static final boolean separateAccountsByTradableType = GlobalProperties.getInstance().separateAccountsByTradableType();
	private static final boolean separateFeedAndOMSByTradableType = GlobalProperties.getInstance().separateFeedAndOMSByTradableType();
	private static final boolean separateFeedAndOMSByExchange = GlobalProperties.getInstance().separateFeedAndOMSByExchange();
	private static boolean separateAccountsByBaseAsset = GlobalProperties.getInstance().separateAccountsByBaseAsset();
	private static Map<BaseAsset, String> accountsByBaseAsset = GlobalProperties.getInstance().getAccountByBaseAsset();
	/**
	 * Maps a base asset to the feed handler type it is priced from. It is also the route from a
	 * base asset to an OMS when PlatformRunner.omsByBaseAsset has no entry for that asset.
	 */
	private static final Map<BaseAsset, FeedHandlerType> feedHandlerTypes = GlobalProperties.getInstance().getFeedHandlerTypes();
	private static boolean isClient = GlobalProperties.getInstance().getAppMode() == ApplicationMode.Client;

	@Deprecated
	public static FeedHandler getFeedHandler(ModuleContext moduleContext, TradableType tradableType, Exchange exchange) {
		if (moduleContext instanceof NewAbstractModuleContext)
			return getFeedHandler((NewAbstractModuleContext)moduleContext, tradableType, null, exchange);
		else if (separateFeedAndOMSByTradableType) {
			return ((MultiMarketTradableTypeModuleContextIfc)moduleContext).getFeedHandler(tradableType);
		} else if (separateFeedAndOMSByExchange) {
			return ((ExchangeModuleContextIfc)moduleContext).getFeedHandler(exchange);
		}

		return moduleContext.getFeedHandler();
	}

	/**
	 * This lookup has no client-mode shortcut. Example: with two feed handlers and base asset X
	 * mapped to type T in feedHandlerTypes, it returns getFeedHandlerByType(T); if X is unmapped,
	 * it returns the context's default feed handler.
	 */
	public static FeedHandler getFeedHandler(NewAbstractModuleContext moduleContext, TradableType tradableType, BaseAsset baseAsset, Exchange exchange) {

		if (separateFeedAndOMSByTradableType)
			return ((MultiMarketTradableTypeModuleContextIfc)moduleContext).getFeedHandler(tradableType);
		else if (separateFeedAndOMSByExchange)
			return ((ExchangeModuleContextIfc)moduleContext).getFeedHandler(exchange);

		TheOnlyTradingConnection tradingConnection = moduleContext.getTradingConnection();
		// If the connection has no feed handlers, a non-null base asset also skips the stock
		// branch, which needs a null base asset, so the default is returned.
		if (tradingConnection.getFeedHandlersCount() > 0 && baseAsset != null) {
			FeedHandlerType feedHandlerType = feedHandlerTypes.get(baseAsset);
			if (null != feedHandlerType) {
				return tradingConnection.getFeedHandlerByType(feedHandlerType);
			} else {
				return moduleContext.getFeedHandler();
			}
		} else if (baseAsset == null && tradableType.isStock()) {
			OMSType omsType = GlobalProperties.getInstance().getFeedHandlerToOMS().get(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData);

			if (omsType != null) { // An OMS is mapped to the InteractiveData feed
				return tradingConnection.getFeedHandlerByType(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData);

			} else { // No OMS mapped to the InteractiveData feed
				return moduleContext.getFeedHandler();
			}
		} else {
			return moduleContext.getFeedHandler();
		}
	}

	@Deprecated
	public static OrdersExecutor getOrdersExecutor(ModuleContext moduleContext, TradableType type, Exchange exchange) {
		if (moduleContext instanceof NewAbstractModuleContext)
			return getOrdersExecutor((NewAbstractModuleContext)moduleContext, type, null, exchange);
		else if (separateAccountsByTradableType) {
			return ((TradableTypeModuleContextIfc)moduleContext).getOrdersExecutor(type);
		} else if (separateFeedAndOMSByExchange) {
			return ((ExchangeModuleContextIfc)moduleContext).getOrdersExecutor(exchange);
		}

		return moduleContext.getOrdersExecutor();
	}

	/**
	 * Checks run in order: client mode, tradable-type split, exchange split, base-asset mappings,
	 * the InteractiveData mapping for stocks, then the context default; the first that applies
	 * wins.
	 */
	public static OrdersExecutor getOrdersExecutor(NewAbstractModuleContext moduleContext, TradableType type, BaseAsset baseAsset, Exchange exchange) {

		if (isClient) {
			return moduleContext.getTradingConnection().getOms().getFirstAccount().getOrdersExecutor();
		} else if (separateAccountsByTradableType) {
			return ((TradableTypeModuleContextIfc)moduleContext).getOrdersExecutor(type);
		} else if (separateFeedAndOMSByExchange) {
			return ((ExchangeModuleContextIfc)moduleContext).getOrdersExecutor(exchange);
		}

		TheOnlyTradingConnection tradingConnection = moduleContext.getTradingConnection();
		if (tradingConnection.getOmsCounter() > 0 && baseAsset != null) {
			// An explicit OMS per base asset from PlatformRunner takes precedence over the route
			// through the feed handler type.
			if(!PlatformRunner.omsByBaseAsset.isEmpty()) {
				OMSType omsType = PlatformRunner.omsByBaseAsset.get(baseAsset);
				if (omsType != null){
					OMS oms = tradingConnection.getOMSByType(omsType);
					// An account named for the base asset in PlatformRunner.omsAccountByBaseAsset
					// is used if present. Otherwise the first account the OMS yields is used, so
					// the OMS must hold at least one account or next() throws
					// NoSuchElementException.
					if(!PlatformRunner.omsAccountByBaseAsset.isEmpty() && PlatformRunner.omsAccountByBaseAsset.containsKey(baseAsset)){
						return oms.getAccount(PlatformRunner.omsAccountByBaseAsset.get(baseAsset)).getOrdersExecutor();
					}
					Iterator<OMSAccount> iter = oms.getAccounts().iterator();
					return iter.next().getOrdersExecutor();
				}
			}
			// Reached when omsByBaseAsset is empty or has no entry for this asset.
			FeedHandlerType feedHandlerType = feedHandlerTypes.get(baseAsset);
			if (null != feedHandlerType) {
				// Worked example: asset A maps to feed type F, and PlatformRunner.feedHandlerToOms
				// maps F to OMS type O. With separateAccountsByBaseAsset on and A mapped to
				// account name acc1, the result is acc1's executor on O; without that name it is
				// the first account of O.
				OMS oms = tradingConnection.getOMSByType(PlatformRunner.feedHandlerToOms.get(feedHandlerType));
				if(separateAccountsByBaseAsset){
					// Let's check if those accounts are separated by base asset.
					if(accountsByBaseAsset.containsKey(baseAsset)){
						// We also have an account for that base asset
						String account = accountsByBaseAsset.get(baseAsset);
						return oms.getAccount(account).getOrdersExecutor();
					}
				}
				Iterator<OMSAccount> iter = oms.getAccounts().iterator();
				return iter.next().getOrdersExecutor();
			}
			else {
				// With no feed type for the asset, a named account is taken from the first OMS in
				// the connection's OMS list; with no name, the context default is used.
				if (separateAccountsByBaseAsset) {
					// Manage different account for each currency
					if (accountsByBaseAsset.containsKey(baseAsset)) {
						// We also have an account for that base asset
						OMS oms = tradingConnection.getOmsList().next().value;
						String account = accountsByBaseAsset.get(baseAsset);
						return oms.getAccount(account).getOrdersExecutor();
					} else {
						return moduleContext.getOrdersExecutor();
					}
				} else {
					//  return default ordersExecutor
					return moduleContext.getOrdersExecutor();
				}
			}

		} else if (baseAsset == null && type.isStock()) {
			// Stocks with no base asset go to the first account of the OMS mapped to the
			// InteractiveData feed, when such a mapping exists.
			OMSType omsType = GlobalProperties.getInstance().getFeedHandlerToOMS().get(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData);

			if (omsType != null) { // An OMS is mapped to the InteractiveData feed
				OMS<?> oms = tradingConnection.getOMSByType(omsType);
				OMSAccount omsAccount = oms.getAccounts().iterator().next();
				return omsAccount.getOrdersExecutor();

			} else { // No OMS mapped to the InteractiveData feed
				return moduleContext.getOrdersExecutor();
			}
		} else {
			return moduleContext.getOrdersExecutor();
		}
	}

	@Deprecated
	public static OrderRegistry getOrdersRegistry(ModuleContext moduleContext, TradableType type, Exchange exchange) {
		if (moduleContext instanceof NewAbstractModuleContext)
			return getOrdersRegistry((NewAbstractModuleContext)moduleContext, type, null, exchange);
		else if (separateAccountsByTradableType) {
			return ((TradableTypeModuleContextIfc)moduleContext).getOrderRegistry(type);
		} else if (separateFeedAndOMSByExchange) {
			return ((ExchangeModuleContextIfc)moduleContext).getOrderRegistry(exchange);
		}

		return moduleContext.getOrderRegistry();
	}

	/**
	 * Follows the same branches as getOrdersExecutor on the same inputs, returning the chosen
	 * account's registry. So in any branch that picks an account, the executor and the registry
	 * come from that same account.
	 */
	public static OrderRegistry getOrdersRegistry(NewAbstractModuleContext moduleContext, TradableType type, BaseAsset baseAsset, Exchange exchange) {

		if (isClient) {
			return moduleContext.getTradingConnection().getOms().getFirstAccount().getOrderRegistry();
		} else if (separateAccountsByTradableType) {
			return ((TradableTypeModuleContextIfc)moduleContext).getOrderRegistry(type);
		} else if (separateFeedAndOMSByExchange) {
			return ((ExchangeModuleContextIfc)moduleContext).getOrderRegistry(exchange);
		}

		TheOnlyTradingConnection tradingConnection = moduleContext.getTradingConnection();
		if (tradingConnection.getOmsCounter() > 0 && baseAsset != null) {
			if(!PlatformRunner.omsByBaseAsset.isEmpty()) {
				OMSType omsType = PlatformRunner.omsByBaseAsset.get(baseAsset);
				if (omsType != null){
					OMS oms = tradingConnection.getOMSByType(omsType);
					if(!PlatformRunner.omsAccountByBaseAsset.isEmpty() && PlatformRunner.omsAccountByBaseAsset.containsKey(baseAsset)){
						return oms.getAccount(PlatformRunner.omsAccountByBaseAsset.get(baseAsset)).getOrderRegistry();
					}
					Iterator<OMSAccount> iter = oms.getAccounts().iterator();
					return iter.next().getOrderRegistry();
				}
			}
			FeedHandlerType feedHandlerType = feedHandlerTypes.get(baseAsset);
			if (null != feedHandlerType) {
				OMS oms = tradingConnection.getOMSByType(PlatformRunner.feedHandlerToOms.get(feedHandlerType));
				if(separateAccountsByBaseAsset){
					// Let's check if those accounts are separated by base asset.
					if(accountsByBaseAsset.containsKey(baseAsset)){
						// We also have an account for that base asset
						String account = accountsByBaseAsset.get(baseAsset);
						return oms.getAccount(account).getOrderRegistry();
					}
				}
				Iterator<OMSAccount> iter = oms.getAccounts().iterator();
				return iter.next().getOrderRegistry();
			}
			else {
				if (separateAccountsByBaseAsset) {
					// Manage different accounts for each currency
					if (accountsByBaseAsset.containsKey(baseAsset)) {
						// We also have an account for that base asset
						OMS oms = tradingConnection.getOmsList().next().value;
						String account = accountsByBaseAsset.get(baseAsset);
						return oms.getAccount(account).getOrderRegistry();
					} else {
						return moduleContext.getOrderRegistry();
					}
				} else {
					//  return general order registry object
					return moduleContext.getOrderRegistry();
				}
			}

		} else if (baseAsset == null && type.isStock()) {
			OMSType omsType = GlobalProperties.getInstance().getFeedHandlerToOMS().get(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData);

			if (omsType != null) { // An OMS is mapped to the InteractiveData feed
				OMS<?> oms = tradingConnection.getOMSByType(omsType);
				OMSAccount omsAccount = oms.getAccounts().iterator().next();
				return omsAccount.getOrderRegistry();

			} else { // No OMS mapped to the InteractiveData feed
				return moduleContext.getOrderRegistry();
			}
		} else {
			return moduleContext.getOrderRegistry();
		}
	}

	@Deprecated
	public static OMS getOMS(ModuleContext moduleContext, TradableType tradableType, Exchange exchange) {
		if (moduleContext instanceof NewAbstractModuleContext)
			return getOMS((NewAbstractModuleContext) moduleContext, tradableType, null, exchange);
		else if (separateFeedAndOMSByTradableType) {
			return ((MultiMarketTradableTypeModuleContextIfc)moduleContext).getOMS(tradableType);
		} else if (separateFeedAndOMSByExchange) {
			return ((ExchangeModuleContextIfc)moduleContext).getOMS(exchange);
		}

		return moduleContext.getOMS();
	}

	/**
	 * Client mode returns the connection's getOms() directly. A base asset without a feed type
	 * falls straight to the context's OMS; the first OMS in the connection's list is never
	 * consulted here.
	 */
	public static OMS getOMS(NewAbstractModuleContext moduleContext, TradableType tradableType, BaseAsset baseAsset, Exchange exchange) {

		if (isClient) {
			return moduleContext.getTradingConnection().getOms();
		} else if (separateFeedAndOMSByTradableType) {
			return ((MultiMarketTradableTypeModuleContextIfc)moduleContext).getOMS(tradableType);
		} else if (separateFeedAndOMSByExchange) {
			return ((ExchangeModuleContextIfc)moduleContext).getOMS(exchange);
		}

		TheOnlyTradingConnection tradingConnection = moduleContext.getTradingConnection();
		if (tradingConnection.getOmsCounter() > 0 && baseAsset != null) {

			if(!PlatformRunner.omsByBaseAsset.isEmpty()) {
				OMSType omsType = PlatformRunner.omsByBaseAsset.get(baseAsset);
				if (omsType != null){
					return tradingConnection.getOMSByType(omsType);
				}
			}
			FeedHandlerType feedHandlerType = feedHandlerTypes.get(baseAsset);
			if (null != feedHandlerType) {
				return tradingConnection.getOMSByType(PlatformRunner.feedHandlerToOms.get(feedHandlerType));
			} else {
				return moduleContext.getOMS();
			}

		} else if (baseAsset == null && tradableType.isStock()) {
			OMSType omsType = GlobalProperties.getInstance().getFeedHandlerToOMS().get(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData);

			if (omsType != null) { // An OMS is mapped to the InteractiveData feed
				return tradingConnection.getOMSByType(omsType);

			} else { // No OMS mapped to the InteractiveData feed
				return moduleContext.getOMS();
			}
		} else {
			return moduleContext.getOMS();
		}
	}

	@Deprecated
	public static OMSAccount getOMSAccount(ModuleContext moduleContext, TradableType tradableType, Exchange exchange) {
		if (moduleContext instanceof NewAbstractModuleContext)
			return getOMSAccount((NewAbstractModuleContext)moduleContext, tradableType, null, exchange);
		else if (separateAccountsByTradableType) {
			return ((TradableTypeModuleContextIfc)moduleContext).getOMSAccount(tradableType);
		} else if (separateFeedAndOMSByExchange) {
			return ((ExchangeModuleContextIfc)moduleContext).getOMSAccount(exchange);
		}

		return moduleContext.getOMSAccount();
	}

	/**
	 * Makes the same choice as getOrdersExecutor but returns the account itself; the nested
	 * account-name checks are merged into single conditions with the same effect.
	 */
	public static OMSAccount getOMSAccount(NewAbstractModuleContext moduleContext, TradableType tradableType, BaseAsset baseAsset, Exchange exchange) {

		if (isClient) {
			return moduleContext.getTradingConnection().getOms().getFirstAccount();
		} else if (separateAccountsByTradableType) {
			return ((TradableTypeModuleContextIfc)moduleContext).getOMSAccount(tradableType);
		} else if (separateFeedAndOMSByExchange) {
			return ((ExchangeModuleContextIfc)moduleContext).getOMSAccount(exchange);
		}

		TheOnlyTradingConnection tradingConnection = moduleContext.getTradingConnection();
		if (tradingConnection.getOmsCounter() > 0 && baseAsset != null) {

			if(!PlatformRunner.omsByBaseAsset.isEmpty()) {
				OMSType omsType = PlatformRunner.omsByBaseAsset.get(baseAsset);
				if (omsType != null){
					OMS oms = tradingConnection.getOMSByType(omsType);
					if(!PlatformRunner.omsAccountByBaseAsset.isEmpty() && PlatformRunner.omsAccountByBaseAsset.containsKey(baseAsset)){
						return oms.getAccount(PlatformRunner.omsAccountByBaseAsset.get(baseAsset));
					}
					Iterator<OMSAccount> iter = oms.getAccounts().iterator();
					return iter.next();
				}
			}
			FeedHandlerType feedHandlerType = feedHandlerTypes.get(baseAsset);
			if (null != feedHandlerType) {
				OMS oms = tradingConnection.getOMSByType(PlatformRunner.feedHandlerToOms.get(feedHandlerType));
				if (separateAccountsByBaseAsset && accountsByBaseAsset.containsKey(baseAsset)) {
					return oms.getAccount(accountsByBaseAsset.get(baseAsset));
				}
				Iterator<OMSAccount> iter = oms.getAccounts().iterator();
				return iter.next();
			} else {
				// The first listed OMS is used only when accounts are split by base asset and this
				// asset has a named account.
				if (separateAccountsByBaseAsset && accountsByBaseAsset.containsKey(baseAsset)) {
					OMS oms = tradingConnection.getOmsList().next().value;
					return oms.getAccount(accountsByBaseAsset.get(baseAsset));
				}
				return moduleContext.getOMSAccount();
			}

		} else if (baseAsset == null && tradableType.isStock()) {
			OMSType omsType = GlobalProperties.getInstance().getFeedHandlerToOMS().get(FeedHandlerType.FeedHandlerTypeEnum.InteractiveData);

			if (omsType != null) { // An OMS is mapped to the InteractiveData feed
				OMS oms = tradingConnection.getOMSByType(omsType);
				Iterator<OMSAccount> iter = oms.getAccounts().iterator();
				return iter.next();

			} else { // No OMS mapped to the InteractiveData feed
				return moduleContext.getOMSAccount();
			}
		} else {
			return moduleContext.getOMSAccount();
		}
	}
}
