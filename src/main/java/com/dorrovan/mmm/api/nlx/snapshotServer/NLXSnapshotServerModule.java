/*
 * Module that runs the NLX snapshot server over this process's feed handler. Once connected, it
 * reads the port from the NLX properties and starts a server bound to the context's feed handler.
 * It builds one option or future group for each configured month index of each configured base
 * asset, and tags each group with the MXHSV feed handler type. On close it disconnects the server.
 */
package com.dorrovan.mmm.api.nlx.snapshotServer;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.nlx.feedhandler.NLXFeedHandler;
import com.dorrovan.mmm.api.nlx.feedhandler.util.NLXProperties;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetProperties;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NLXSnapshotServerModule extends ModuleImpl<Tradable, ModuleContext>{

	private NLXSnapshotServer server;
	
	public NLXSnapshotServerModule(ModuleContext moduleContext) {
		super(moduleContext);
	}	
	
	@Override
	public void connected() {
		super.connected();
		// Integer.valueOf throws NumberFormatException if the port property is not a number.
		int port = Integer.valueOf(NLXProperties.instance.getSnapshotServerPort());
		// The cast requires the context's feed handler to be an NLXFeedHandler.
		server = new NLXSnapshotServer((NLXFeedHandler)moduleContext.getFeedHandler(),port);
		server.connect();
	}
	
	@Override
	public Set<TradableGroup> createTradableGroups() {
		HashSet<TradableGroup> assets = new HashSet<TradableGroup>();
		int[] baseAssets = GlobalProperties.getInstance().getBaseAssets();
		for(int baseAssetNum : baseAssets){
			// Configured numbers are resolved through getBaseAssetByPegasusId, and each one's
			// groups are merged into one set.
			BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetNum);	
			assets.addAll(createTradableGroups(baseAsset));
		}		
		return assets;
	}
	
	private Set<TradableGroup> createTradableGroups(BaseAsset baseAsset) {
		HashSet<TradableGroup> assets = new HashSet<TradableGroup>();

		// Option months come from the base asset properties or the global properties depending on
		// the flag, while future months always come from the global properties.
		Map<BaseAsset, List<Integer>>  optionsMonths = GlobalProperties.getInstance().useBaseAssetProperties() ?
				BaseAssetProperties.getInstance().getOptionMonths(): GlobalProperties.getInstance().getOptionMonths();

		List<Integer> monthsInd = optionsMonths.get(baseAsset);
		// A base asset with no option month list simply gets no option groups; the same holds for
		// futures below.
		if(monthsInd != null){
			for(Integer monthInd : monthsInd){
				// Index 0 makes a near group and any positive index makes a far one, so months [0,
				// 2] give one near and one far group.
				boolean far = monthInd > 0;
				OptionsGroup optionsGroup = new OptionsGroup(baseAsset, new MonthSettingsImpl(monthInd), far); 
				optionsGroup.setFeedHandlerType(FeedHandlerType.FeedHandlerTypeEnum.MXHSV);
				assets.add(optionsGroup);
			}
		}

		List<Integer> futuresMonthInds = GlobalProperties.getInstance().getFutureMonths().get(baseAsset);
		if(futuresMonthInds != null){
			for(Integer monthInd : futuresMonthInds){
				FutureGroup futureGroup = new FutureGroup(baseAsset, new MonthSettingsImpl(monthInd));
				futureGroup.setFeedHandlerType(FeedHandlerType.FeedHandlerTypeEnum.MXHSV);
				assets.add(futureGroup);
			}
		}

		return assets;
	}

	
	@Override
	public void releaseAllTasksBeforeClose() {
		// Requires connected to have run first, since that is where server is created.
		server.disconnect();
	}
}
