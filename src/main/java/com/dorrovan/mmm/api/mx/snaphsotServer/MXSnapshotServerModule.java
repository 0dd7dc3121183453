/*
 * Runs the snapshot server and defines the tradable groups it covers. On connected, it reads the
 * future snapshot port from the MXHSV properties, builds the server over the context's feed
 * handler and enters its accept loop, which blocks this call. createTradableGroups makes, for each
 * configured base asset, one options group per option month and one future group per future month,
 * each tagged MXHSV.
 */
package com.dorrovan.mmm.api.mx.snaphsotServer;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;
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

import org.apache.log4j.Logger;

public class MXSnapshotServerModule extends ModuleImpl<Tradable, ModuleContext>
{
	private static final Logger log = Logger.getLogger(MXSnapshotServerModule.class);
	private MXSnapshotServer server;

	public MXSnapshotServerModule(ModuleContext moduleContext)
	{
		super(moduleContext);
	}

	@Override
	public void connected()
	{
		super.connected();
		// The future port serves every type; a non-numeric value throws NumberFormatException.
		int port = Integer.valueOf(MXHSVProperties.instance.getSnapshotServerPort(TradableType.future));
		server = new MXSnapshotServer((MXHSVFeedHandler)moduleContext.getFeedHandler(), port);
		// This blocks until the server socket closes; releaseAllTasksBeforeClose, called from
		// another thread, closes it.
		server.connect();
	}

	@Override
	public Set<TradableGroup> createTradableGroups()
	{
		Set<TradableGroup> assets = new HashSet<>();

		int[] baseAssets = GlobalProperties.getInstance().getBaseAssets();
		for (int baseAssetNum : baseAssets)
		{
			BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetNum);
			assets.addAll(createTradableGroups(baseAsset));
		}


		return assets;
	}

	private Set<TradableGroup> createTradableGroups(BaseAsset baseAsset)
	{
		Set<TradableGroup> assets = new HashSet<>();

		// Option months come from the base asset properties or the global properties depending on
		// the flag, while future months always come from the global properties.
		Map<BaseAsset, List<Integer>> optionsMonths = GlobalProperties.getInstance().useBaseAssetProperties() ? BaseAssetProperties.getInstance().getOptionMonths() : GlobalProperties.getInstance().getOptionMonths();
		List<Integer> monthsInd = optionsMonths.get(baseAsset);
		if (monthsInd != null)
		{
			for (Integer monthInd : monthsInd)
			{
				// A month index above zero marks a far options group; zero or less is not far.
				boolean far = monthInd > 0;
				OptionsGroup optionsGroup = new OptionsGroup(baseAsset, new MonthSettingsImpl(monthInd), far);
                optionsGroup.setFeedHandlerType(FeedHandlerType.FeedHandlerTypeEnum.MXHSV);
				assets.add(optionsGroup);
			}
		}
		List<Integer> futuresMonthInds = GlobalProperties.getInstance().getFutureMonths().get(baseAsset);
		if (futuresMonthInds != null)
		{
			for (int monthInd : futuresMonthInds)
			{
                FutureGroup futureGroup = new FutureGroup(baseAsset, new MonthSettingsImpl(monthInd));
                futureGroup.setFeedHandlerType(FeedHandlerType.FeedHandlerTypeEnum.MXHSV);
                assets.add(futureGroup);
			}
		}

		return assets;
	}

	@Override
	public void releaseAllTasksBeforeClose()
	{
		if (server != null)
			server.disconnect();
	}
}
