/*
 * Specializes the generic feed handler for NFX. Base-asset decoration runs when the class loads,
 * and the constructor hands this handler to both the shared feed factory and its own parser
 * factory. Market feeds are built from ITCH product feed descriptions, and every tradable maps to
 * channel 1. After fixed data is collected, volumes saved in SavedVolume.txt are restored when the
 * file's month and day match the market date. Fixed data feeds are disconnected by walking their
 * linked list; Glimpse TCP feeds are allowed to finish first.
 */
package com.dorrovan.mmm.api.nfx.feedhandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.itch.feed.ITCHProductFeeds;
import com.dorrovan.mmm.api.itch.feed.live.GlimpseTCPFeed;
import com.dorrovan.mmm.api.nfx.feedhandler.feed.NFXFeedFactory;
import com.dorrovan.mmm.api.nfx.feedhandler.feed.NFXMarketFeeds;
import com.dorrovan.mmm.api.nfx.feedhandler.parsers.NFXParserFactory;
import com.dorrovan.mmm.api.nfx.feedhandler.util.baseassets.NFXBaseAssetsDecorator;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;

public class NFXFeedHandler extends AbstractFeedHandler<NFXFeedHandler>
{
	private final static Logger log = Logger.getLogger(NFXFeedHandler.class);
	
	private static final String basePricesFileName = "nfxBasePrices.txt";

	//static block to make sure the base assets are loaded before anything else
	static 
	{
		initialize();
	}
	
	/**
	 * Public so it can also be called directly; each call runs the decoration again, on top of the
	 * call the static block makes at class load.
	 */
	public static void initialize()
	{
		NFXBaseAssetsDecorator.decorate();
	}
	
	public NFXFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData ld)
	{
		super(tradingConnection, moduleManager, tradableGroups, ld, NFXFeedFactory.feedFactory, new NFXParserFactory());
		// The feed factory is the static instance from NFXFeedFactory, so every handler created
		// passes itself to the same object; both inits run only after super has stored the
		// factories.
		feedFactory.init(this);
		((NFXParserFactory)parserFactory).init(this);
	}

	@Override
	protected MarketFeeds createMarketFeeds(ProductFeeds feeds) 
	{
		// The cast requires ITCH product feeds; any other ProductFeeds subtype throws
		// ClassCastException.
		ITCHProductFeeds productFeeds = (ITCHProductFeeds)feeds;
		return new NFXMarketFeeds(this, productFeeds.productNum, productFeeds.snapshotA, productFeeds.deltaA, productFeeds.snapshotB, productFeeds.deltaB, productFeeds.AMDFeedA, productFeeds.AMDFeedB);
	}

	@Override
	protected Integer getProductNum(Tradable tradable) 
	{
		BaseAsset baseAsset = Tradable.getBaseAssetByTradable(tradable);
		if (baseAsset != null) 
		{
			// Options keep their own type and every non-option is treated as a future;
			// getChannelId then returns 1 either way.
			return getChannelId(baseAsset, (tradable.getType().isOption()) ? tradable.getType():TradableType.future);
		}
		else
		{
			log.error("Tradable without BaseAsset: " + tradable.getNameForDisplay());
			// A null product number means the tradable is assigned to no product.
			return null;
		}
	}
	
	@Override
	public void resetTradable(Tradable t)
	{
		t.initBidAsk();
	}

	@Override
	public FeedHandlerType getFeedHandlerType() 
	{
		return FeedHandlerType.FeedHandlerTypeEnum.NFX;
	}
	
	@Override
	protected String getBasePriceFileName() {
		return basePricesFileName;
	}
	
	@Override
	protected void disconnectFixedDataFeeds()
	{
		if (null != fixedDataFeeds)
		{
			// Iteration starts at the node after the header and stops when it reaches a header
			// node again.
			Node<Feed> feedNode =  fixedDataFeeds.next();
			while (feedNode.isNotHeader())
			{
				try
				{
					if (feedNode.value.isConnected())
					{
						// A Glimpse feed is told to disconnect after it is done, not cut off at
						// once.
						if (feedNode.value instanceof GlimpseTCPFeed)
						{
							((GlimpseTCPFeed)feedNode.value).disconnectAfterDone();
						}
						else
						{
							feedNode.value.disconnect();
						}
						// Only feeds that were connected are removed from the list; disconnected
						// ones stay in it.
						feedNode.remove();
					}
				} 
				catch (Exception ex)
				{
					// A failure on one feed is logged and the loop moves on to the next node.
					log.error("Error trying to disconnect " + feedNode.value.getName(), ex);
				}
				feedNode = feedNode.next();					
			}
		}
	}
	
	public Integer getChannelId(BaseAsset baseAsset, TradableType type)
	{
		// Returns 1 whatever the base asset and type, so all tradables share one product number.
		return 1;
	}
	
	@Override
	public DateTimeZone getDateTimeZone()
	{
		return DateTimeZone.forID("America/Chicago");
	}
	
	@Override
	public void fixDataCollected(Header<ProductFeeds> products) 
	{
		super.fixDataCollected(products);
		// Runs after the base collection so the tradables can already be looked up in
		// marketsManager.
		this.loadVolume();
	}
	
	public void loadVolume()
	{
		try
		{
			// The relative path resolves against the process working directory.
			File savedVolumeFile = new File("SavedVolume.txt");
			if (savedVolumeFile.exists())
			{
				String snapshot = FileUtils.readFileToString(savedVolumeFile);
				// The first token is the file date in epoch milliseconds, and each later token is
				// a "name-volume" line; StringTokenizer skips empty lines.
				StringTokenizer lineSt = new StringTokenizer(snapshot, System.getProperty("line.separator"));
				if (lineSt.hasMoreTokens())
				{
					String stringToken = lineSt.nextToken();
					DateMidnight fileDate = new DateMidnight(Long.parseLong(stringToken));
					DateMidnight nowDate = new DateMidnight(MarketTimeManager.instance.getMarketTime());
					
					// The year is not compared: a file dated 12 March of any year is loaded on 12
					// March.
					if (fileDate.getMonthOfYear() == nowDate.getMonthOfYear() &&
							fileDate.getDayOfMonth() == nowDate.getDayOfMonth())
					{
						while (lineSt.hasMoreTokens())
						{
							String nameVolumeLine = lineSt.nextToken();
							// For example, "ABC-1500" gives tradable name "ABC" and volume 1500.
							String[] nameVolumeArr = nameVolumeLine.split("-");
							
							Tradable tradable = marketsManager.getTradable(nameVolumeArr[0]);
							if (tradable != null)
							{
								// Only a zero volume is overwritten, so any volume already
								// received from the feed wins.
								if (tradable.getVolume() == 0L)
								{
									tradable.setVolume(Long.parseLong(nameVolumeArr[1]));
								}
							}
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			// A parse error stops the remaining lines, but volumes already set stay in place.
			log.error("Could not load value from file", ex);
		}
	}
}
