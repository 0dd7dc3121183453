/*
 * Turns decoded exchange notifications into order-state changes and connection bootstrapping for
 * the shared ETSOMS object. Replies to our own requests enter at parseTMRespAM, which dispatches
 * on the message id. Order replies are matched to their pending Order through the request sequence
 * number. The logon replies drive a chain: session logon starts keep-alive and trader logon,
 * trader logon inquires products, each product reply inquires contracts, and contract replies
 * attach an ETSContractExt to futures and options until all are covered and listeners are
 * notified. Unsolicited notices enter at parseTMInfoAM and are matched by client order id. Flags
 * on the shared feed make each bootstrap step run once.
 */
package com.dorrovan.mmm.api.eurex.ets.parsers;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.baseassets.ENBSBaseAssetExt;
import com.dorrovan.mmm.api.eurex.ets.ETSOMS;
import com.dorrovan.mmm.api.eurex.ets.feed.ETSFeed;
import com.dorrovan.mmm.api.eurex.ets.feed.ETS_GW;
import com.dorrovan.mmm.api.eurex.ets.feed.ETS_SessionSettings;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_ContractData;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_Error;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_OrderStatus;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_ProductData;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_SessionLogon;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_TraderLogon;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_Notification;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_EventNotifHeaderGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_FutureDescrGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_GatewayIpGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_InfoNotifHeaderGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_OptionDescrGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_RespNotifHeaderGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_SingleLegIdGrp;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.util.ETSContractExt;
import com.dorrovan.mmm.api.eurex.ets.util.ETSProperties;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_Account;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_MID;
import com.dorrovan.mmm.api.eurex.ets.util.baseassets.ETSBaseAssetExt;
import com.dorrovan.mmm.api.eurex.ets.util.baseassets.ETSProductExt;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.guards.outstanding.FuturesOutStandingPositionGuard;
import com.dorrovan.mmm.utils.guards.outstanding.OptionOutStandingPositionGuard;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps no state of its own besides the oms reference and optionCounter. Its effects go out
 * through oms callbacks, the feed, the position guards and error reporting.
 */
public class ETSFeedParser {

	private static final Logger log = Logger.getLogger(ETSFeedParser.class);

	/**
	 * Supplies the request table, the feed, the accounts and the markets, and receives the
	 * approved, modified, deleted, rejected and connected callbacks.
	 */
	private final ETSOMS oms;

	public ETSFeedParser(ETSOMS oms) {
		this.oms = oms;
	}

	/**
	 * Compares mid against the ETS_MID ids and casts am to the matching template, so the caller
	 * must pass the template that belongs to mid. An id not listed here is ignored without any
	 * log.
	 */
	public void parseTMRespAM(ETSS_RespNotifHeaderGrp header, ETSAM_Notification am, int mid) {
		if (mid == ETS_MID.NOT_OrderStatus.id) {
			parseTMRespOrderStatus(header, (ETSAM_NOT_OrderStatus) am);
		} else if (mid == ETS_MID.NOT_Error.id) {
			parseTMRespError(header, (ETSAM_NOT_Error) am);
		} else if (mid == ETS_MID.NOT_SessionLogon.id) {
			parseTMRespSessionLogon(header, (ETSAM_NOT_SessionLogon) am);
		} else if (mid == ETS_MID.NOT_TraderLogon.id) {
			parseTMRespTraderLogon(header, (ETSAM_NOT_TraderLogon) am);
		} else if (mid == ETS_MID.NOT_ProductData.id) {
			parseTMRespProductData(header, (ETSAM_NOT_ProductData) am);
		} else if (mid == ETS_MID.NOT_ContractData.id) {
			parseTMRespContractData(header, (ETSAM_NOT_ContractData) am);
		}
	}

	private void parseTMRespOrderStatus(ETSS_RespNotifHeaderGrp header, ETSAM_NOT_OrderStatus orderStatus) {
		int reqSeqNo = header.reqSeqNo.value;
		ETST_AsciiString trnTypeCodeAS = orderStatus.trnTypeCode;
		// Builds the transaction code from the shared buffer, passing pos and limit to the String
		// constructor as offset and count and decoding with the platform charset. Codes other than
		// ADD, MOD and DEL fall through with no effect.
		String trnTypeCode = new String(trnTypeCodeAS.bb.buff, trnTypeCodeAS.bb.pos, trnTypeCodeAS.bb.limit);
		if ("ADD".equals(trnTypeCode)) {
			// The request slot is reqSeqNo modulo 10000, so sequence numbers 3 and 10003 both map
			// to slot 3. The reply is paired with whatever order the OMS last stored in that slot.
			Order order = oms.requests[reqSeqNo % 10000];
			if (order == null) {
				log.error("etsFeedParser_parseTMRespOrderStatus - received Order Status (ADD) Notification In TMResp for unregistered request.");
				return;
			}

			ETST_AsciiString systemOrderIdAS = orderStatus.systemOrderId;
			order.setId(new String(systemOrderIdAS.bb.buff, systemOrderIdAS.bb.pos, systemOrderIdAS.bb.limit));
			order.setOrderStatus(OrderStatus.Approved);
			
			// A non-IOC order is simply reported approved. An IOC order has either traded at once
			// or lost its rest, so the cumulative executed quantity decides what listeners see.
			if (order.getExecutionType() != ExecutionType.IOC) {
				oms.orderApproved(order, (OMSAccount) order.orderExt);
			} else {
				int immediateExecQty = orderStatus.cumExecutedQty.value;
				// With nothing executed, the order is first reported approved and then cancelled,
				// so listeners receive both transitions in that order.
				if (immediateExecQty == 0) { // cancel order
					oms.orderApproved(order, (OMSAccount) order.orderExt);
					order.setOrderStatus(OrderStatus.Canceled);
					oms.orderDeleted(order, (OMSAccount) order.orderExt);
				} else { // decrease quantity
					// Example: amount 10 with cumExecutedQty 4 gives amountDecrease 6, so the
					// amount becomes 4 and the guard is told about 6 lots. If the executed
					// quantity equals the amount, the difference is 0 and neither the amount nor
					// the guard changes.
					int amountDecrease = order.getAmount() - immediateExecQty;
					if (amountDecrease > 0) {
						order.setAmount(immediateExecQty);

						Tradable tradable = order.getTradable();
						if (tradable.isFuture()) {
							FuturesOutStandingPositionGuard futOSPGuard = GuardManager.getInstance().getFuturesOutStandingPositionGuard();
						    // Passes the unfilled remainder with -1 as the third argument, whereas
						    // the info MOD path below passes a signed difference with 1.
						    futOSPGuard.updateOutStandingPosition((Future) tradable, amountDecrease, -1, order.getBuySell(), false);
						} else if (tradable.isOption()) {
						    OptionOutStandingPositionGuard optOSPGuard = GuardManager.getInstance().getOptionOutStandingPositionGuard();
						    optOSPGuard.updateOutStandingPosition((StockOption) tradable, amountDecrease, -1, order.getBuySell(), false);
						}

					}
					// Reports the IOC order as approved, carrying its possibly reduced amount.
					oms.orderApproved(order, (OMSAccount) order.orderExt);
				}
			}
		} else if ("MOD".equals(trnTypeCode)) {
			// A MOD reply only marks the order approved and reports the modification. Price and
			// quantity are updated from the later info MOD notice, not here.
			Order order = oms.requests[reqSeqNo % 10000];
			if (order == null) {
				log.error("etsFeedParser_parseTMRespOrderStatus - received Order Status (MOD) Notification In TMResp for unregistered request.");
				return;
			}

			order.setOrderStatus(OrderStatus.Approved);
			oms.orderModified(order, (OMSAccount) order.orderExt);
		} else if ("DEL".equals(trnTypeCode)) {
			Order order = oms.requests[reqSeqNo % 10000];
			if (order == null) {
				log.error("etsFeedParser_parseTMRespOrderStatus - received Order Status (DEL) Notification In TMResp for unregistered request.");
				return;
			}

			order.setOrderStatus(OrderStatus.Canceled);
			oms.orderDeleted(order, (OMSAccount) order.orderExt);
		}
	}

	private void parseTMRespError(ETSS_RespNotifHeaderGrp header, ETSAM_NOT_Error error) {
		int reqSeqNo = header.reqSeqNo.value;
		// Looks up the same request slot as the order replies. An empty slot means the failed
		// request was not an order, so the error is shown to the user and nothing else changes.
		Order order = oms.requests[reqSeqNo % 10000];
		ETST_AsciiString errorTextAS = error.errorText;
		String errorText = new String(errorTextAS.bb.buff, errorTextAS.bb.pos, errorTextAS.bb.limit);
		if (order == null) {
			PlatformUIUtils.reportErrorMsg("etsFeedParser_parseTMRespError - received Error notification for non order request. Error is: " + errorText);
			return;
		}

		// Rejects only an order still in Sent state or a replacement order (orderToReplace set).
		// An error for an order that is already approved leaves it unchanged.
		if (order.getOrderStatus() == OrderStatus.Sent || order.orderToReplace != null) {
			order.setOrderStatus(OrderStatus.Rejected);
			oms.orderRejected(order, (OMSAccount) order.orderExt, errorText);
		}
	}

	private void parseTMRespSessionLogon(ETSS_RespNotifHeaderGrp header, ETSAM_NOT_SessionLogon sessionLogon) {
		ETSFeed feed = oms.feed;
		// A repeated session logon reply is ignored, so the settings, the keep-alive thread and
		// the trader logon are each set up once per feed.
		if (feed.sessionLoggedIn) {
			return;
		}

		feed.sessionLoggedIn = true;
		ETS_SessionSettings sesSettings = feed.sessionSettings;
		sesSettings.connId = sessionLogon.connId.value;
		sesSettings.heartbeatIntvl = sessionLogon.heartbeatIntvl.value;
		sesSettings.lastEventSeqNo = sessionLogon.lastEventSeqNo.value;
		sesSettings.lastReqSeqNo = sessionLogon.lastReqSeqNo.value;
		sesSettings.gateways_len = sessionLogon.gatewayIpGrps_len;
		// Copies one ETS_GW per gateway group into the preallocated gateways array. That array
		// needs at least gatewayIpGrps_len slots or the loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < sesSettings.gateways_len; i++) {
			ETSS_GatewayIpGrp gwIPGrp = sessionLogon.gatewayIpGrps[i];
			ETS_GW gw = new ETS_GW();
			sesSettings.gateways[i] = gw;
			ETST_AsciiString gatewayAddressAS = gwIPGrp.gatewayIp;
			gw.gatewayAddress = new String(gatewayAddressAS.bb.buff, gatewayAddressAS.bb.pos, gatewayAddressAS.bb.limit);
			// Only the first byte of the location id field is kept.
			gw.gatewayLocId = gwIPGrp.gatewayLocId.bb.buff[0];
		}

		// roll back Req Seq
		feed.reqSeq = sesSettings.lastReqSeqNo + 1;

		// start keep alive thread
		new Thread(feed.keepAliveTask, "ETSKeepAlive").start();

		// login trader
		try {
			// A failure here is only reported. sessionLoggedIn is already true, so a repeated
			// session logon reply will not retry the trader logon.
			feed.traderLogon();
		} catch (Exception ex) {
			PlatformUIUtils.reportErrorMsg("etsFeedParser_parseTMRespSessionLogon - error trying to logon trader");
		}
	}

	private void parseTMRespTraderLogon(ETSS_RespNotifHeaderGrp header, ETSAM_NOT_TraderLogon traderLogon) {
		ETSFeed feed = oms.feed;
		// ignore any attempt to re-logon the trader
		if (feed.traderLoggedIn) {
			return;
		}
		// userLoginId is stored before any inquiry because every ETSContractExt built later stamps
		// it into the contract.
		feed.traderLoggedIn = true;
		feed.userLoginId = traderLogon.userLoginId.value;

		// we are connected now. let's also inquire products (for instruments)
		MarketsManager marketsManager = oms.getMarketsManager();

		// inquire futures products
		Collection<FutureMarket> futureMarkets = marketsManager.getFutureMarkets();
		try
		{
			// Uses each future market's product id from its ENBS extension as the inquiry key. An
			// exception stops the remaining futures in this loop, but options are still inquired
			// because they sit in their own try block.
			for (FutureMarket futureMarket : futureMarkets) {
				TABaseAsset baseAsset = (TABaseAsset) futureMarket.getBaseAsset();
				ENBSBaseAssetExt enbsExt = (ENBSBaseAssetExt) baseAsset.enbsExt;
				feed.inquireProducts(enbsExt.futuresExt.productId);
			}
		}
		catch (Exception ex)
		{
			PlatformUIUtils.reportErrorMsg("etsFeedParser_parseTMRespTraderLogon - error trying to inquireProducts for Futures");
		}

		// inquire options products
		Collection<OptionsMarket> optionsMarkets = marketsManager.getOptionsMarkets();
		try
		{
			// Same as the futures loop, using the options product id. Each inquiry is answered
			// through parseTMRespProductData.
			for (OptionsMarket optionsMarket : optionsMarkets) {
				TABaseAsset baseAsset = (TABaseAsset) optionsMarket.getBaseAsset();
				ENBSBaseAssetExt enbsExt = (ENBSBaseAssetExt) baseAsset.enbsExt;
				feed.inquireProducts(enbsExt.optionsExt.productId);
			}
		}
		catch (Exception ex)
		{
			PlatformUIUtils.reportErrorMsg("etsFeedParser_parseTMRespTraderLogon - error trying to inquireProducts for Options");
		}
	}

	private void parseTMRespProductData(ETSS_RespNotifHeaderGrp header, ETSAM_NOT_ProductData productData) {
		ETSFeed feed = oms.feed;
		// Once fixed data processing has finished, later product replies are dropped so contract
		// inquiries are not repeated.
		if (feed.fixedDataProcessed) {
			return;
		}

		ETST_AsciiString product = productData.product;
		String productStr = new String(product.bb.buff, product.bb.pos, product.bb.limit);
		FutureMarket futMarket;
		ETSProductExt productExt;
		// Tries the future markets first and the options markets second, so a product string known
		// to both resolves to the future market.
		if ((futMarket = findFutMarket(productStr)) != null) {
			TABaseAsset baseAsset = (TABaseAsset) futMarket.getBaseAsset();
			ETSBaseAssetExt etsBAExt = (ETSBaseAssetExt) baseAsset.etsExt;
			productExt = etsBAExt.futuresExt;
		} else {
			OptionsMarket optMarket;
			if ((optMarket = findOptMarket(productStr)) != null) {
				TABaseAsset baseAsset = (TABaseAsset) optMarket.getBaseAsset();
				ETSBaseAssetExt etsBAExt = (ETSBaseAssetExt) baseAsset.etsExt;
				productExt = etsBAExt.optionsExt;
			} else {
				log.error("etsFeedParser_parseTMRespProductData - received notification for unknown product: " + productStr);
				return;
			}
		}

		// The lookup matches on the ENBS extension's product id string, while the numeric id and
		// the gateway location id are written into the ETS extension of the same base asset.
		productExt.productId = productData.productId.value;
		productExt.optiGatewayLocId = (char) productData.optiGatewayLocId.bb.buff[0];
		try
		{
			// The numeric product id returned by the exchange is the key here. Each contract reply
			// then arrives at parseTMRespContractData.
			feed.inquireContracts(productData.productId.value, null);
		}
		catch (Exception ex)
		{
			PlatformUIUtils.reportErrorMsg("etsFeedParser_parseTMRespProductData - error trying to inquireContracts");
		}
	}

	private void parseTMRespContractData(ETSS_RespNotifHeaderGrp header, ETSAM_NOT_ContractData contractData) {
		ETSFeed feed = oms.feed;
		if (feed.fixedDataProcessed) {
			return;
		}

		ETSS_SingleLegIdGrp singleLegIdGrp = contractData.singleLegIdGrp;
		// Contracts that have no single-leg id group are skipped, because the product and contract
		// ids stored below come from that group.
		if (singleLegIdGrp.isNull)
			return;

		ETSS_FutureDescrGrp futureDescrGrp = contractData.futureDescrGrp;
		ETSS_OptionDescrGrp optionDescrGrp = contractData.optionDescrGrp;
		Tradable contract = null;
		if (!futureDescrGrp.isNull) { // future contract
			ETST_AsciiString product = futureDescrGrp.product;
			String productStr = new String(product.bb.buff, product.bb.pos, product.bb.limit);
			FutureMarket futMarket;
			if ((futMarket = findFutMarket(productStr)) != null) {
				// Matches the future by its expiry month and year. Finding none leaves contract
				// null, which ends processing further down.
				contract = findFutureInMarket(futMarket, futureDescrGrp.contractExpiryMonthYear);
				if(log.isInfoEnabled() && contract != null){
					log.info(contract.getNameForDisplay());
				}
			} else {
				// shouldn't happen
				log.error("etsFeedParser_parseTMRespContractData - received future contract with an unknown product: " + productStr);
				return;
			}
		} else if (!optionDescrGrp.isNull) { // option contract
			ETST_AsciiString product = optionDescrGrp.product;
			String productStr = new String(product.bb.buff, product.bb.pos, product.bb.limit);
			OptionsMarket optMarket;
			if ((optMarket = findOptMarket(productStr)) != null) {
				contract = findOptionInMarket(optMarket, optionDescrGrp);
				if(log.isInfoEnabled() && contract != null){
					log.info(contract.getNameForDisplay());
				}
				// Options are counted here whenever the option was found. optionsInitialized
				// relies on this count for one login.
				if (contract != null) {
					// Counts every option contract reply that resolved, including repeats of the
					// same option. optionsInitialized uses this count for the special login.
					optionCounter++;
				}
			} else {
				// shouldn't happen
				log.error("etsFeedParser_parseTMRespContractData - received option contract with an unknown product: " + productStr);
				return;
			}
		}

		// Reached when no future or option matched the expiry or strike, or when neither
		// descriptor group is present.
		if (contract == null) { // shouldn't happen
			return;
		}

		Collection<OMSAccount> accounts = oms.getAccounts();
		ETS_Account etsAccount = null;
		// Always uses the first account in iteration order. translate may return null when that
		// account number has no ETS mapping.
		if (!accounts.isEmpty()) { // use the first account in the collection
			OMSAccount defaultOMSAccount = accounts.iterator().next();
			etsAccount = ETS_Account.translate(defaultOMSAccount.getAccount().getAccountNumber());
		}
		if (etsAccount == null) { // no accounts provided... report error... check ETS_Account class (maybe a GP <> ets mapping missing?)
			log.error("etsFeedParser_parseTMRespContractData - no registered accounts, or account is not ETS verified. Check GP vs ETS_Account enum.");
			return;
		}
		// Replaces any earlier extension on the tradable. It combines the session id, user login
		// id, account, the single-leg product and contract ids, and the clearing account that
		// order sending reads back from the tradable.
		contract.etsExt = new ETSContractExt(
				ETSProperties.instance.getSesId(),
				feed.userLoginId,
				etsAccount,
				singleLegIdGrp.productId.value,
				singleLegIdGrp.contractId.value,
				ETSProperties.instance.getClearingAccount());

		// Checked after every contract reply, and each check walks all futures and options. Once
		// both checks pass, the flag stops later product and contract replies, so notifyConnected
		// runs once.
		if (futuresInitialized() && optionsInitialized()) {
			feed.fixedDataProcessed = true;
			log.info("Eurex ETS OMS is connected (finished ets fixed data processing). Notifying listeners.");
			oms.notifyConnected();
		}
	}

	/**
	 * Linear scan that returns the first future market whose ENBS futures product id equals the
	 * string, or null if none does.
	 */
	private FutureMarket findFutMarket(String product) {
		Collection<FutureMarket> futureMarkets = oms.getMarketsManager().getFutureMarkets();
		for (FutureMarket futureMarket : futureMarkets) {
			TABaseAsset baseAsset = (TABaseAsset) futureMarket.getBaseAsset();
			ENBSBaseAssetExt enbsExt = (ENBSBaseAssetExt) baseAsset.enbsExt;
			if (enbsExt.futuresExt.productId.equals(product))
				return futureMarket;
		}
		return null;
	}

	/**
	 * Same scan as findFutMarket over the options markets, comparing the ENBS options product id.
	 */
	private OptionsMarket findOptMarket(String product) {
		Collection<OptionsMarket> optionsMarkets = oms.getMarketsManager().getOptionsMarkets();
		for (OptionsMarket optionsMarket : optionsMarkets) {
			TABaseAsset baseAsset = (TABaseAsset) optionsMarket.getBaseAsset();
			ENBSBaseAssetExt enbsExt = (ENBSBaseAssetExt) baseAsset.enbsExt;
			if (enbsExt.optionsExt.productId.equals(product))
				return optionsMarket;
		}
		return null;
	}

	private Future findFutureInMarket(FutureMarket futureMarket, ETST_AsciiString contractExpiryMonthYear) {
		// Reads the first two bytes as the month and the next four as the year. Non-digit month
		// bytes make Integer.parseInt throw NumberFormatException.
		String mm = new String(contractExpiryMonthYear.bb.buff, contractExpiryMonthYear.bb.pos, 2);
		String yyyy = new String(contractExpiryMonthYear.bb.buff, contractExpiryMonthYear.bb.pos + 2, 4);
		// The month number is turned into the name of its Month constant, which must equal the
		// month string stored in the future's settings.
		String monthStr = Month.fromId(Integer.parseInt(mm)).name();
		Collection<Future> futures = futureMarket.getFutures();
		// Returns the first future whose settings have the same year string and month name, or
		// null.
		for (Future future : futures) {
			MonthSettingsImpl monthSettings = future.getMonthSettings();
			if (yyyy.equals(monthSettings.getYear()) && monthStr.equals(monthSettings.getMonth()))
				return future;
		}
		return null;
	}

	private StockOption findOptionInMarket(OptionsMarket optionsMarket, ETSS_OptionDescrGrp optionDescrGrp) {
		ETST_AsciiString contractExpiryMonthYear = optionDescrGrp.contractExpiryMonthYear;
		String mm = new String(contractExpiryMonthYear.bb.buff, contractExpiryMonthYear.bb.pos, 2);
		String yyyy = new String(contractExpiryMonthYear.bb.buff, contractExpiryMonthYear.bb.pos + 2, 4);
		String monthStr = Month.fromId(Integer.parseInt(mm)).name();
		ETST_AsciiString callPutCode = optionDescrGrp.callPutCode;
		// Only a first byte of 'C' selects the call; any other byte selects the put.
		byte b = callPutCode.bb.buff[callPutCode.bb.pos];
		boolean call = (b == 'C');
		float strikeValue = optionDescrGrp.strikePrice.value;

		List<StrikeGroup> strikeGroups = optionsMarket.getStrikeGroups();
		StrikeGroup targetSG = null;
		// Takes the first strike group whose month settings match. The strike is then looked up by
		// the float strike price, and that lookup can find nothing.
		for (StrikeGroup strikeGroup : strikeGroups) {
			OptionMonthSettings monthSettings = strikeGroup.getMonthSettings();
			if (yyyy.equals(monthSettings.getYear()) && monthStr.equals(monthSettings.getMonth())) {
				targetSG = strikeGroup;
				break;
			}
		}
		if (targetSG != null) {
			Strike strike = targetSG.getStrike(strikeValue);
			if (strike != null) {
				// Returns null when there is no matching group or strike, which the caller treats
				// as an unknown contract.
				return call ? strike.getCall() : strike.getPut();
			}
		}
		return null;
	}

	/**
	 * True only when every future in every future market has an ETS extension. It is also true
	 * when there are no future markets at all.
	 */
	private boolean futuresInitialized() {
		Collection<FutureMarket> futureMarkets = oms.getMarketsManager().getFutureMarkets();
		for (FutureMarket futureMarket : futureMarkets) {
			Collection<Future> futures = futureMarket.getFutures();
			for (Future future : futures) {
				if (future.etsExt == null)
					return false;
			}
		}
		return true;
	}

	/**
	 * Only incremented and never reset in this class, so it accumulates over all option contract
	 * replies this parser handles.
	 */
	private int optionCounter = 0;
	private boolean optionsInitialized() {
		// For this one username the completion test is a count instead of a full walk. Example: 20
		// resolved option replies gives false and 21 gives true.
		if (ETSProperties.instance.getUsername().equals("TESTTRADER01")) { // for this login not every option exists
			return (optionCounter > 20); // done once more than 20 options were found
		}

		// Otherwise true only when every tradable in every options market has an ETS extension.
		Collection<OptionsMarket> optionsMarkets = oms.getMarketsManager().getOptionsMarkets();
		for (OptionsMarket optionsMarket : optionsMarkets) {
			Collection<StockOption> options = optionsMarket.getAllTradables();
			for (StockOption option : options) {
				if (option.etsExt == null)
					return false;
			}
		}
		return true;
	}

	public void parseTMInfoAM(ETSS_InfoNotifHeaderGrp header, ETSAM_Notification am, int mid) {
		if (mid == ETS_MID.NOT_OrderStatus.id) { // info.orderStatus...
			ETSAM_NOT_OrderStatus orderStatus = (ETSAM_NOT_OrderStatus) am;
			ETST_AsciiString clientOrderId = orderStatus.clientOrderId;
			// Notices without a client order id are skipped because they cannot be matched to the
			// registry by reference.
			if (clientOrderId.isNull) // order not generated by ETSOMS
				return;
			ETST_AsciiString trnTypeCodeAS = orderStatus.trnTypeCode;
			String trnTypeCode = new String(trnTypeCodeAS.bb.buff, trnTypeCodeAS.bb.pos, trnTypeCodeAS.bb.limit);
			if ("MTC".equals(trnTypeCode)) { // have execution!
				// Only a first byte of 'O' is handled; notices with any other code are ignored.
				if (orderStatus.orderQuoteCode.bb.buff[orderStatus.orderQuoteCode.bb.pos] != 'O') // execution of quotes we are not handling yet
					return;

				Collection<OMSAccount> accounts = oms.getAccounts();
				// Like the contract data path, this uses only the first account; with no accounts
				// the notice is dropped.
				OMSAccount omsAccount = accounts.isEmpty() ? null : accounts.iterator().next();
				if (omsAccount == null) {
					return;
				}
				String clientOrderIdStr = new String(clientOrderId.bb.buff, clientOrderId.bb.pos, clientOrderId.bb.limit);
				OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
				// Open orders are searched first, then pending-cancel ones, so a fill that arrives
				// after a cancel request was sent is still applied.
				Order order = orderRegistry.getOrderByURef(clientOrderIdStr);
				if (order == null)
					order = orderRegistry.getPendingCancelOrderByURef(clientOrderIdStr);
				if (order == null) {
					// order not found for execution
					return;
				}
				int matchQty = orderStatus.executedQty.value;
				float matchPrice = orderStatus.executedPrice.value;
				// Keeps a weighted average. Example: 2 lots filled at 100 and a match of 3 at 110
				// gives newFillAmount 5 and an average of (200 + 330) / 5 = 106.
				int newFillAmount = order.getFillAmount() + matchQty;
				float newAvgFillPrice = (order.getFillAmount() * order.getAverageFillPrice() + matchQty * matchPrice) / newFillAmount;
				// Reports the fill as a new Order snapshot instead of changing the registered
				// order. Example: amount 10 and matchQty 3 give a snapshot amount of 7, with id,
				// status and references copied.
				Order orderMTC = new Order(
						order.getId(),
						order.getTradable(),
						System.currentTimeMillis(),
						order.getAmount() - matchQty,
						order.getPrice(),
						order.getOrderStatus(),
						order.getBuySell(),
						order.getAccount(),
						order.getExecutionType(),
						order.getUserReference(),
						order.getOrderType(),
						order.getOriginalAmount(),
						newFillAmount,
						newAvgFillPrice);

				// sync portfolios
				orderMTC.setPortfolio(order.getPortfolio());
				// Listeners receive the snapshot, with the portfolio copied first, as an approval
				// carrying the new fill amount and average.
				oms.orderApproved(orderMTC, omsAccount);
			} else if ("MOD".equals(trnTypeCode)) { // order limit price or remaining quantity were modified
				if (orderStatus.orderQuoteCode.bb.buff[orderStatus.orderQuoteCode.bb.pos] != 'O') // execution of quotes
					return;

				Collection<OMSAccount> accounts = oms.getAccounts();
				OMSAccount omsAccount = accounts.isEmpty() ? null : accounts.iterator().next();
				if (omsAccount == null) {
					return;
				}
				String clientOrderIdStr = new String(clientOrderId.bb.buff, clientOrderId.bb.pos, clientOrderId.bb.limit);
				OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
				Order order = orderRegistry.getOrderByURef(clientOrderIdStr);
				if (order == null)
					order = orderRegistry.getPendingCancelOrderByURef(clientOrderIdStr);
				if (order == null) {
					// order not found for modification
					return;
				}

				// The limit price is taken from the notice before the quantity is checked, so even
				// a cancelled order ends up with the new price.
				order.setPrice(orderStatus.limitPrice.value);
				int rmngQty = orderStatus.rmngQty.value;
				// A remaining quantity of zero or less means nothing is left to trade, so the
				// order is reported deleted instead of modified.
				if (rmngQty <= 0) { // order was modified with no remaining quantity
					order.setOrderStatus(OrderStatus.Canceled);
					oms.orderDeleted(order, omsAccount);
				} else { // order was modified with actual remaining quantity
					// Example: amount 10 and rmngQty 6 give amountDiff -4, passed to the guard
					// with 1. A rmngQty of 12 would pass +2. Equal quantities skip the guard.
					int amountDiff = rmngQty - order.getAmount();
					if (amountDiff != 0) {
						Tradable tradable = order.getTradable();
						if (tradable.isFuture()) {
							FuturesOutStandingPositionGuard futOSPGuard = GuardManager.getInstance().getFuturesOutStandingPositionGuard();
						    futOSPGuard.updateOutStandingPosition((Future) tradable, amountDiff, 1, order.getBuySell(), false);
						} else if (tradable.isOption()) {
						    OptionOutStandingPositionGuard optOSPGuard = GuardManager.getInstance().getOptionOutStandingPositionGuard();
						    optOSPGuard.updateOutStandingPosition((StockOption) tradable, amountDiff, 1, order.getBuySell(), false);
						}
					}
					order.setAmount(rmngQty);
					// Reports the order approved with the new remaining quantity as its amount.
					oms.orderApproved(order, omsAccount);
				}
			} else if ("DEL".equals(trnTypeCode)) { // order deleted
				if (orderStatus.orderQuoteCode.bb.buff[orderStatus.orderQuoteCode.bb.pos] != 'O') // execution of quotes
					return;

				Collection<OMSAccount> accounts = oms.getAccounts();
				OMSAccount omsAccount = accounts.isEmpty() ? null : accounts.iterator().next();
				if (omsAccount == null) {
					return;
				}
				String clientOrderIdStr = new String(clientOrderId.bb.buff, clientOrderId.bb.pos, clientOrderId.bb.limit);
				OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
				Order order = orderRegistry.getOrderByURef(clientOrderIdStr);
				if (order == null)
					order = orderRegistry.getPendingCancelOrderByURef(clientOrderIdStr);
				if (order == null) {
					// order not found for delete
					return;
				}

				// An exchange-side delete of an 'O' order cancels it, whichever registry list it
				// was found in.
				order.setOrderStatus(OrderStatus.Canceled);
				oms.orderDeleted(order, omsAccount);
			} else if ("MDL".equals(trnTypeCode)) { // mass
																			// order
																			// delete
				if (!orderStatus.nonPersOrderDelFlag.value) // no non-persistent
															// orders were deleted,
															// nothing to do...
					return;

				Collection<OMSAccount> accounts = oms.getAccounts();
				OMSAccount omsAccount = accounts.isEmpty() ? null : accounts.iterator().next();
				if (omsAccount == null) {
					return;
				}
				// Mass deletes are scoped by product: every order whose contract carries this ETS
				// product id is cancelled.
				int productId = orderStatus.productId.value;

				OrderRegistry orderRegistry = omsAccount.getOrderRegistry();
				Collection<Order> orders = orderRegistry.getOpenOrders();
				// Every open order's tradable must already carry an ETSContractExt; otherwise the
				// cast or field access fails.
				for (Order order : orders) {
					ETSContractExt etsExt = (ETSContractExt) order.getTradable().etsExt;
					if (etsExt.productId == productId) {
						order.setOrderStatus(OrderStatus.Canceled);
						oms.orderDeleted(order, omsAccount);
					}
				}
				// Orders already waiting for cancellation are cancelled under the same product
				// rule, so they do not stay pending.
				Collection<Order> pendingCancelOrders = orderRegistry.getDeletedPendingOrders();
				for (Order order : pendingCancelOrders) {
					ETSContractExt etsExt = (ETSContractExt) order.getTradable().etsExt;
					if (etsExt.productId == productId) {
						order.setOrderStatus(OrderStatus.Canceled);
						oms.orderDeleted(order, omsAccount);
					}
				}
			}
		} else if (mid == ETS_MID.NOT_Error.id) { // info.error... Report error
			// Error notices that are not tied to a request are only shown to the user; no order
			// state changes.
			ETSAM_NOT_Error error = (ETSAM_NOT_Error) am;
			ETST_AsciiString errorTextAS = error.errorText;
			String errorText = new String(errorTextAS.bb.buff, errorTextAS.bb.pos, errorTextAS.bb.limit);
			PlatformUIUtils.reportErrorMsg("etsFeedParser_parseTMInfoAM - received Error Notification. Error is: " + errorText);
		}
	}

	/**
	 * Accepts event notifications so the caller can route them, but drops them without any
	 * processing.
	 */
	public void parseTMEventAM(ETSS_EventNotifHeaderGrp header, ETSAM_Notification am, int mid) {
		// event notifications are ignored
	}

}
