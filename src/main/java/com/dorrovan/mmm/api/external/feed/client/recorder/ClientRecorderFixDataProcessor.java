/*
 * Requests the FIX fixed data for the client recorder and dumps it to a file. fillBaseAssetLists
 * supplies the option, future and multi-leg base-asset sets from tradable groups it builds from
 * the GlobalProperties base assets and their option and future months. Every SecurityDefinition
 * received is kept in memory. When the number of completed requests reaches the expected number,
 * all kept messages are serialized into FixData.dump and the caller's listener is told. This
 * processor passes itself to the superclass as its listener, so it can write the dump before the
 * caller hears that processing is done.
 */
package com.dorrovan.mmm.api.external.feed.client.recorder;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dorrovan.mmm.api.external.feed.client.fixdata.ClientFixedDataProcessor;
import com.dorrovan.mmm.api.fix.feedhandler.fixdata.FixDataProcessListener;
import com.dorrovan.mmm.api.fix.feedhandler.fixresource.AbstractFixResource;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder;
import com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorderProcessor;
import com.dorrovan.mmm.api.fix.utils.FixMessageSerializationHelper;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDCustomStockGroup;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetProperties;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.FileWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.serialization.SerializationHelper;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.fix50.SecurityDefinition;

public class ClientRecorderFixDataProcessor extends ClientFixedDataProcessor implements FixDataProcessListener,
		FixRecorderProcessor {
	private static final Logger log = Logger.getLogger(ClientRecorderFixDataProcessor.class);

	private List<SecurityDefinition> fixData = new LinkedList<SecurityDefinition>();
	/**
	 * Both dump files are created under the FixRecorder.dateAddition directory when the processor
	 * is constructed.
	 */
	private final FileWrapper queriesFW = new FileWrapper(FixRecorder.dateAddition + "/" + "FixData.dump", true);
	private final FileWrapper marketData = new FileWrapper(FixRecorder.dateAddition + "/" + "MarketData.dump", true);
	/**
	 * Separates the serialized fields of one message; each message takes one line of the dump.
	 */
	public static final String SEPARATOR = "@1@";

	/**
	 * The caller's listener, notified only after the dump has been written.
	 */
	private FixDataProcessListener listener;

	@Override
	public void requestFixData(AbstractFixResource fixResource, FixDataProcessListener listener,
			Predicate<TradableGroup> tradableGroupPredicate) throws Exception {
		// Stored before the superclass request is sent, so it is set before any response can
		// complete processing.
		this.listener = listener;
		super.requestFixData(fixResource, this, tradableGroupPredicate);
	}
	
	@Override
	protected void fillBaseAssetLists(AbstractFixResource fixResource, Predicate<TradableGroup> tradableGroupPredicate,
			Set<BaseAsset> optionsBaseAssets, Set<BaseAsset> futuresBaseAssets,
			Set<BaseAsset> mLegBaseAssets) throws IOException {
		Set<TradableGroup> tradableGroups = createTradableGroups();
		for (TradableGroup tradableGroup : tradableGroups) {
			if (tradableGroup.getTradableType().isOption()) {
				optionsBaseAssets.add(((OptionsGroup)tradableGroup).getBaseAsset());
			}
			else if (tradableGroup.getTradableType().isFuture()) {
				BaseAsset baseAsset = ((FutureGroup)tradableGroup).getBaseAsset();	
				futuresBaseAssets.add(baseAsset);
				if (baseAsset.getExchange() != Exchange.TA && baseAsset != TABaseAsset.K2I_EUREX) {
					mLegBaseAssets.add(baseAsset);
				}
			}
		}
	}

	/**
	 * For each configured base asset id this builds one stock group if the asset is a stock, one
	 * option group per option month and one future group per future month. An asset listed in
	 * neither month map yields at most a stock group.
	 */
	private Set<TradableGroup> createTradableGroups() {
		HashSet<TradableGroup> assets = new HashSet<TradableGroup>();
		GlobalProperties gp = GlobalProperties.getInstance();
		int[] baseAssets = gp.getBaseAssets();
		for (int baseAssetNum : baseAssets) {
			BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetNum);
			FeedHandlerType stockFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.stock, baseAsset, baseAsset.getExchange());
			FeedHandlerType optionFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.option, baseAsset, baseAsset.getExchange());
			FeedHandlerType futureFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.future, baseAsset, baseAsset.getExchange());
			if (baseAsset.getBaseAssetType().isStock()) {
				CustomStocksIdGroup csig;
				if (stockFeedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.InteractiveData) {
					// The InteractiveData path reaches the stock extension through casts, so it
					// needs a TABaseAsset whose idExt is an IDBaseAssetExt.
					IDStockExt idStockExt = ((IDBaseAssetExt) ((TABaseAsset) baseAsset).idExt).stocksExt;
					csig = new IDCustomStockGroup(idStockExt,
							baseAsset.getUnderlyingStockId());
				} else {
					csig = new CustomStocksIdGroup(baseAsset.getUnderlyingStockId());
				}
				csig.setFeedHandlerType(stockFeedHandlerType);
				assets.add(csig);
			}
			Map<BaseAsset, List<Integer>> optionsMonths = 
					gp.useBaseAssetProperties() ? BaseAssetProperties.getInstance().getOptionMonths() : gp.getOptionMonths();
			List<Integer> monthsInd = optionsMonths.get(baseAsset);
			if (monthsInd != null) {
				for (Integer monthInd : monthsInd) {
					// Month index 0 gives a near options group, and a positive index such as 1
					// gives a far one.
					boolean far = monthInd > 0;
					OptionsGroup optionsGroup = new OptionsGroup(baseAsset, new MonthSettingsImpl(monthInd), far);
					optionsGroup.setFeedHandlerType(optionFeedHandlerType);
					assets.add(optionsGroup);
				}
			}
			List<Integer> futuresMonthInds = (gp.getFutureMonths().get(baseAsset));
			if (futuresMonthInds != null) {
				for (Integer monthInd : futuresMonthInds) {
					FutureGroup futureGroup = new FutureGroup(baseAsset, new MonthSettingsImpl(monthInd));
					futureGroup.setFeedHandlerType(futureFeedHandlerType);
					assets.add(futureGroup);
				}
			}
		}
		return assets;
	}

	@Override
	protected void initFixDataManagers(AbstractFixResource fixResource) {
	}

	@Override
	public void handleSecurityDefinitionMessage(SecurityDefinition message)
			throws FieldNotFound {
		// Added before the completion check, so the last message of each request is also dumped.
		fixData.add(message);
		// check if processed everything; response type 6 (no data) carries no counts and completes its request
		boolean noData = message.getSecurityResponseType().getValue() == 6;
		// A request counts as complete on a no-data response, or when its response id equals the
		// int field with tag 393; for example, a 393 value of 3 completes on response id "3". The
		// response id must parse as an integer.
		if (noData || Integer.parseInt(message.getSecurityResponseID().getValue()) == message.getInt(393)) {
			int securityDefinitionCount = securityRequestsReceivedCounter.incrementAndGet();
			// An equality test, so the dump and the notification happen once, exactly when the
			// count reaches the expected number.
			if (securityDefinitionCount == securityRequestsExpectedNumber) {
				log.info("Client fix data processed");
				fixDataProcessed();
				listener.fixDataProcessed();
			} 
		}
	}

	@Override
	public void fixDataProcessed() {
		log.info("Fix Data processed with " + fixData.size() + " SecurityDefinition messages");
		saveFixDataToFile(fixData);
	}

	/**
	 * Each message is turned into a field map, joined with SEPARATOR and written with a trailing
	 * newline in the platform default charset. The file is flushed once at the end. An exception
	 * is logged, and messages after the failing one are not written.
	 */
	private void saveFixDataToFile(List<SecurityDefinition> fixData) {
		try {
			for (SecurityDefinition fixDataResult : fixData) {
				Map<String, String> messageMap = FixMessageSerializationHelper.createMessageMap(fixDataResult);
				String result = SerializationHelper.createMessageFromMap(messageMap, SEPARATOR) + "\n";
				queriesFW.fos.write(result.getBytes());
			}
			queriesFW.fos.flush();
		} catch (Exception e) {
			log.error("Could not save fix data to file", e);
		}
	}

	@Override
	public void closeFiles() {
		try {
			queriesFW.fos.flush();
			queriesFW.fc.close();
			marketData.fos.flush();
			marketData.fc.close();
		} catch (Exception e) {
		}
	}
}
