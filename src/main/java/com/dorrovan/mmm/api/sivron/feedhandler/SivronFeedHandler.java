/*
 * Sivron market-data feed handler: it connects either through the Sivron agent or, in pure
 * simulation, through a K300 reader driven by market time. In agent mode the sequence is
 * processFixedData, then strike cleanup, then login, then market-data subscription, then an
 * optional K300 reader, and finally a connected notification. In pure simulation, the
 * PureSimFixDataInitializer performs the same setup once, when market time enters a morning
 * window. Index and weight rows are loaded from settings files or fetched from the agent and saved
 * to those files. Fix-data lines and per-security data are kept for later getters only in
 * distributor or AlgoFix OMS setups.
 */
package com.dorrovan.mmm.api.sivron.feedhandler;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionMonitor;
import com.dorrovan.mmm.api.connectionmonitor.model.ConnectionStatus;
import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.connectionmonitor.util.FeedMonitor;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.sivron.SivronBaseAssetsDecorator;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.agent.SivronAgentConnectionListener;
import com.dorrovan.mmm.api.sivron.agent.sml.PushPublicMsgsHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.fixdata.SivronFixDataParser;
import com.dorrovan.mmm.api.sivron.feedhandler.fixdata.SivronSecFixData;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.KReader;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.KReaderInitiator;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.FixDataParsersFactory;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.fixdata.K300OptionFixDataManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeChangeListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.sivron.feedhandler.sml.FHIndicesChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.sml.FHTickerChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.sml.FHTradableChangedMsgHandler;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class SivronFeedHandler extends FeedHandler implements SivronAgentConnectionListener, ConnectionMonitorableFeed {

    private static final Logger log = Logger.getLogger(SivronFeedHandler.class);
    /**
     * Read once, when the class loads; it decides whether each subscribed security is also added
     * to the ticker.
     */
    private static final boolean fetchTicker = GlobalProperties.getInstance().useFetchTicker();

    /**
     * Sivron category numbers: options and futures are subscribed under 1, and every other
     * tradable under 2.
     */
    public static final int optionsCategory = 1;
    public static final int stocksCategory = 2;
    private final SivronAgent sivronAgent;

    static {
        SivronBaseAssetsDecorator.decorate();
    }
    
    public final SivronFeedHandlerListeners listeners = new SivronFeedHandlerListeners();
    
    private KReader kReader = null;
    
    /**
     * Relative paths; FileUtils resolves them against the process working directory.
     */
    public static String INDICES_FILENAME ="Settings/Indices.save.txt";
    public static String WEIGHTS_FILENAME ="Settings/Weights.save.txt";
    
    public static File indicesFile = new File(INDICES_FILENAME);
    public static File weightsFile = new File(WEIGHTS_FILENAME);
    
    private final FeedMonitor feedMonitor;
    
    private List<String> fixDataBuffers=null;
    private Map<String, SivronSecFixData> fixDataMap;

    public SivronFeedHandler(final TheOnlyTradingConnection tradingConnection,
                             final ModuleManager moduleManager,
                             final Iterable<TradableGroup> tradableGroups,
                             final SivronAgent sivronAgent) {
        super(tradingConnection, moduleManager, tradableGroups);

        this.sivronAgent = sivronAgent;
        
        // Registers this handler for the agent's connection callbacks, through which
        // sivronAgentConnected runs.
        this.sivronAgent.connListeners.addLast(this);
        
        feedMonitor = new FeedMonitor(this);
        
        ConnectionMonitor.getInstance().addFeed(this);

        // notice the difference between 'connected to security directory' and 'connected to sivron agent' and 'processed fixed data'
        PushPublicMsgsHandler pushPublic = sivronAgent.sivronMessageListener.pushPublicMsgsHandler;

        // Installs this handler's push-message handlers into the agent's listener, so tradable,
        // ticker and index updates reach this feed's listeners, markets and indices, and the feed
        // monitor sees the traffic.
        pushPublic.tradableChangedMsgHandler = new FHTradableChangedMsgHandler(sivronAgent,
                                                                               marketsManager,
                                                                               listeners.tradableChange,
                                                                               listeners.rawBidAskChange,
                                                                               listeners.phaseChange,
                                                                               feedMonitor);
        pushPublic.tickerChangedMsgHandler = new FHTickerChangedMsgHandler(sivronAgent,
                                                                           marketsManager,
                                                                           listeners.tickerChange,
                                                                           feedMonitor);
        pushPublic.indicesChangedMsgHandler = new FHIndicesChangedMsgHandler(sivronAgent, indicesAndWeights);
    }

    public static void initialize() {
        SivronBaseAssetsDecorator.decorate();
    }

    @Override
    public void registerLast(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.last, fhls);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.first, fhls);
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.Sivron;
    }

    @Override
    public void sivronAgentConnected(LoginHelper loginHelper) {
    	
        processFixedData();
        
        // if an option is missing a call or a put, remove strike!!
        OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);
        
        // A true result from start ends the setup here, with no subscription, no K300 reader and
        // no connected notification.
        if (loginHelper.start(marketsManager.getTradableGroups()))
            return;

        // registration to live (and realtime sim) data (push).
        subscribeForMarketData();
        
        if (GlobalProperties.getInstance().isFastData()) {
            PushPublicMsgsHandler pushPublic = sivronAgent.sivronMessageListener.pushPublicMsgsHandler;
            // In this agent mode the reader is given skipFixData and false, because fix data was
            // already parsed above; pure simulation passes a real parser factory and true.
            kReader = KReaderInitiator.initiateK300Feed(this, listeners, pushPublic, 
            			FixDataParsersFactory.skipFixData, feedMonitor, false);
        }

        //notify the 'connected' to all listeners. (even if realtime sim data isn't fully 'up'.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                notifyConnected();
            }
        }, 0L);

        log.info("Sivron is connected!");
    }

    @Override
    public void connect() {
        if ( shouldConnectToAgent() ) {
            sivronAgent.run(); // connect
        } else {
            connectForPureSimulation();
        }
    }

	public static boolean shouldConnectToAgent() {
		// Pure simulation means that the agent is never contacted.
		final boolean doNotConnect = Settings.IS_SIM_LIGHT_PURE_SIM; 
		return !doNotConnect;
	}

    @Override
    public void disconnect() {
        // Each disconnect step has its own try block, so a failing KReader does not stop the agent
        // disconnect.
        if ( kReader != null ) {
            try {
                kReader.disconnect();
            } catch ( Exception ex ) {
                log.error("Error trying to disconnect KReader.", ex);
            }
        }

        if ( shouldConnectToAgent() ) {
            try {
                sivronAgent.disconnectFromAgent();
            } catch ( Exception ex ) {
                log.error("Error trying to disconnect sivron agent.", ex);
            }
        }
    }

    private static void saveIndicesAndWeightsToFile(IndicesAndWeightsParams indicesAndWeightsParams){
            try{
            	// FileUtils writes one line per element using its toString, so the file format is
            	// the one that loadIndicesAndWeightsFromFile parses back.
            	FileUtils.writeLines(indicesFile, indicesAndWeightsParams.indicesParams);
            	FileUtils.writeLines(weightsFile, indicesAndWeightsParams.weightsParams);
            	
            	// When enabled, also writes dated copies named like
            	// "Settings/Indices.save.txt.<yyyyMMdd>.txt", with the date taken from market time
            	// and not from the clock.
            	if ( GlobalProperties.getInstance().shouldSaveAmountFilesByDate() ) {
            		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	            	final String date = sdf.format( MarketTimeManager.instance.getMarketTime() );
	            	final String indicesFileNameByDate = INDICES_FILENAME + "." + date + ".txt";
	            	final String weightsFileNameByDate = WEIGHTS_FILENAME + "." + date + ".txt";
	            	
	            	final File indicesFileByDate = new File(indicesFileNameByDate);
	            	final File weightsFileByDate = new File(weightsFileNameByDate);
	            	
	            	FileUtils.writeLines(indicesFileByDate, indicesAndWeightsParams.indicesParams);
	            	FileUtils.writeLines(weightsFileByDate, indicesAndWeightsParams.weightsParams);
            	}
            } catch (Exception e){
                    log.error("Error saving indices and weights to file", e);
                    PlatformEnvironment.getInstance().dispatchRecoverableMessage("Error saving settings to file. See log for details.");
            }
    }

    private IndicesAndWeightsParams loadIndicesAndWeightsFromFile(){
            IndicesAndWeightsParams iaw = new IndicesAndWeightsParams();

            List indicesRows=null;
            List weightsRows=null;

            // If reading fails, the rows that were not read stay null, and the loop over them
            // throws into the catch below. The method then returns whatever was parsed before that
            // point, possibly empty.
            try {
            	indicesRows = FileUtils.readLines(indicesFile);
            	weightsRows = FileUtils.readLines(weightsFile);
            } catch (Exception e) {
            	log.error("Can't load indices and weights from file",e);
            	PlatformEnvironment.getInstance().dispatchRecoverableMessage("Error reading from indices and weights file");
            }

            try{
                    for (Object indicesRow : indicesRows){
                            String[] params = ((String) indicesRow).split(",");

                            // Each line is split on commas and each part on its first colon. For
                            // example, "key:5, value:1.5, hebrewName:X" gives key "5", value 1.5f
                            // and name "X".
                            String key = params[0].split(":")[1].trim();
				            float value = Float.valueOf(params[1].split(":")[1].trim());
				            String hebName = params[2].split(":")[1].trim();

				            iaw.addIndexParams(key, value, hebName);
                    }

                    for (Object weightsRow : weightsRows){
                            String[] params = ((String) weightsRow).split(",");

                            // Weight lines follow the same pattern: the index code must parse as
                            // an int and the weight as a float.
                            int indexCode = Integer.valueOf(params[0].split(":")[1].trim());
				            String tradableID = params[1].split(":")[1].trim();
				            float weight =Float.valueOf((params[2].split(":")[1].trim()));

				            iaw.addWeight(indexCode, tradableID, weight);
                    }
            }
            catch (Exception e){
                    log.error("Error parsing index and weights local file. change the parameter \"LoadIndicesAndWeightsFromFile\" to false in Global Properties ");
            }

            return iaw;
    }
    
    private void processFixedData() {

        // fetch and process all live securities fixed data
        List<String> bufferList = new LinkedList<String>();
        // Pulls fixed-data lines from the agent until it returns null; an empty result gives an
        // empty list.
        String line = sivronAgent.fetchAllSecuritiesFixedData();
        while (line != null) {
            bufferList.add(line);
            line = sivronAgent.fetchAllSecuritiesFixedData();
        }
        // The raw lines are kept for getFixDataBuffers only when this process distributes K300
        // data; otherwise they are dropped after parsing.
        if (GlobalProperties.getInstance().isK300DataDistributor()) {
        	this.fixDataBuffers = bufferList;
        	log.info("Saved fix data buffers, size="+fixDataBuffers.size());
        }

        // The files are used only outside pure simulation. Otherwise the data is fetched from the
        // agent and written back to the files, so a later run can load it.
        if ( GlobalProperties.getInstance().shouldLoadIndicesAndWeightsFromFile() && (! Settings.IS_SIM_LIGHT_PURE_SIM) ) {
            processIndicesAndWeightsFromFile();
        } else {
            ArrayList<IndexParams> indexParamsList = sivronAgent.fetchIndexFixData(indicesAndWeights);
            ArrayList<WeightParams> weightsParamsList = sivronAgent.fetchWeights(indicesAndWeights);
            saveIndicesAndWeightsToFile(new IndicesAndWeightsParams(indexParamsList, weightsParamsList));
        }

        // fetch all securities session parameters, and save to keep around
        Map<String, SivronSecFixData> fixDataMap = sivronAgent.fetchSecFixData();
        // parse the read live fixed data and save it to markets.
        SivronFixDataParser.parseFixData(bufferList, marketsManager, indicesAndWeights, fixDataMap);
        
        String omsName = GlobalProperties.getInstance().getOMS();
		boolean isAlgoFIXOms = false;
		
		if (OMS.isSivronAlgoFixOMS(omsName))
			isAlgoFIXOms = true;
		

        // That condition checks the KReader static flag, which is not the GlobalProperties flag
        // used for the buffers above.
        if (KReader.isK300DataDistributor || isAlgoFIXOms)
        	this.fixDataMap = fixDataMap;
		               
    }

    private void processIndicesAndWeightsFromFile(){
	    IndicesAndWeightsParams iaw = loadIndicesAndWeightsFromFile();
	    
	        for (IndexParams indexP : iaw.indicesParams) {
	                // An index key must be a numeric Sivron id. Every base asset mapped to that id
	                // gets its own Index, and an id with no mapping is skipped.
	                List<BaseAsset> baseAssets = SivronBaseAssetsDecorator.getBaseAssetListBySivronId(Integer.parseInt(indexP.key));
	                
	                if (baseAssets != null){
		                  for (BaseAsset baseAsset : baseAssets){
		                          indicesAndWeights.addIndex(new Index(baseAsset, indexP.key, indexP.value, indexP.hebrewName));
		                  }
	                }
	        }
	
	        for (WeightParams weightP : iaw.weightsParams) {
	                List<BaseAsset> baseAssets = SivronBaseAssetsDecorator.getBaseAssetListBySivronId(weightP.indexCode);
	
	                if (baseAssets != null){
	                  for (BaseAsset baseAsset : baseAssets){
	                          // Weights are set per base asset found for the index code, keyed by
	                          // tradable id.
	                          indicesAndWeights.setWeight(baseAsset, weightP.tradableID, weightP.weight);
	                  }
	                }
	        }        	            
    }

    private void subscribeForMarketData() {
        // Both categories are added before any security is assigned to one, and they are activated
        // only after all assignments and market initialization.
        sivronAgent.addCategory(optionsCategory);
        sivronAgent.addCategory(stocksCategory);

        // in realtime data we subscribe to 'ALL' the registered markets..
        Collection<? extends Tradable> registeredTradables = marketsManager.getMasterOfTradables().getAllTradables();
        for (Tradable tradable : registeredTradables) {
            final String securityId = tradable.getId();
            // For example, an option or a future goes to category 1, and a stock goes to 2; the
            // tradable records the category too.
            final int category = tradable.isOption() || tradable.isFuture() ? optionsCategory : stocksCategory;

            tradable.getTradableIdentifier().setCategory(category);
            sivronAgent.updateCategory(category, securityId);
            if (fetchTicker) {
                sivronAgent.addSecurityToTicker(securityId);
            }
        }
        // Markets are initialized only after every tradable has a category.
        marketsManager.initializeMarkets(this);

        sivronAgent.activateCategory(optionsCategory);
        sivronAgent.activateCategory(stocksCategory);
    }
    
    private void connectForPureSimulation() {
    	// Pure simulation depends on the fast-data K300 path, and without it the method stops with
    	// only a log entry.
    	if ( ! GlobalProperties.getInstance().isFastData() ) {
    		log.error("ERROR : Pure Sim activated on sivronFeedHandler without 'fastData' activation !!! Can't Connect. *** ");
    		return;
    	}
    	
    	PushPublicMsgsHandler pushPublic = sivronAgent.sivronMessageListener.pushPublicMsgsHandler;

    	final K300OptionFixDataManager optionsFixDataManager = new K300OptionFixDataManager(marketsManager);
        
        // Registers the one-shot initializer that finishes setup once market time reaches the
        // morning window.
        MarketTimeManager.instance.listeners.addLast( new PureSimFixDataInitializer(optionsFixDataManager) );

        // This method's one caller is connect when the agent is skipped, so on that path the file
        // is always loaded.
        if ( GlobalProperties.getInstance().shouldLoadIndicesAndWeightsFromFile() || (! shouldConnectToAgent()) ) {
            processIndicesAndWeightsFromFile();
        }
        
		SivronFixDataParser.inflateTradableGroups(marketsManager, indicesAndWeights);

		FixDataParsersFactory.ProcessFixDataParsersFacotry fixDataParsresFactory =
				new FixDataParsersFactory.ProcessFixDataParsersFacotry(optionsFixDataManager);
		
		// Here the reader processes fix data itself through the options fix-data manager, and true
		// is passed to it.
		kReader = KReaderInitiator.initiateK300Feed(
				this, listeners, pushPublic, fixDataParsresFactory, feedMonitor, true);
    }
    
    /**
     * Market-time listener that finishes pure-simulation setup at most once per instance.
     */
    private class PureSimFixDataInitializer implements MarketTimeChangeListener {

    	private boolean pureSimFixDataInitialized=false ;
    	
    	private final K300OptionFixDataManager optionsFixDataManager;
    	
    	private PureSimFixDataInitializer(K300OptionFixDataManager optionsFixDataManager) {
			this.optionsFixDataManager = optionsFixDataManager;
    	}
    	
		@Override
		public void marketTimeChanged(long timestamp) {
			// market time and market date
			final Date time2Init = DateUtils.timeStrToTargetDate( "08:30:00", new Date(timestamp) );
			final Date endTime2Init = DateUtils.timeStrToTargetDate( "08:40:00", new Date(timestamp) );
			// Fires only when market time falls strictly between 08:30:00 and 08:40:00 of the
			// timestamp's own day. The flag is set first, so even a login that stops setup early
			// is not retried.
			if ( (timestamp > time2Init.getTime()) && (timestamp < endTime2Init.getTime()) && (! this.pureSimFixDataInitialized) ) {
				this.pureSimFixDataInitialized = true;
				
				// Collected option fix data has to be processed before indices are initialized and
				// strikes are cleaned, in the same order as processFixedData in agent mode.
				optionsFixDataManager.processCollectedFixData();
				
				LoginData loginData = new LoginData();
				LoginHelper loginHelper = new LoginHelper(loginData, true);
				loginHelper.showUI();
				
		        indicesAndWeights.initialize(marketsManager.getStockMarket());
		        
		        // if an option is missing a call or a put, remove strike!!
		        OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);
		        
		        // As in agent mode, a true result skips market initialization and the connected
		        // notification.
		        if (loginHelper.start(marketsManager.getTradableGroups()))
		            return;

		        marketsManager.initializeMarkets(SivronFeedHandler.this);

		        //notify the 'connected' to all listeners. (even if realtime sim data isn't fully 'up'.
		        notifyConnected();
			}
		}
    }

    @Override
    public String getID() {
        return getName();
    }

    public static String getName() {
        return "Sivron";
    }

    @Override
    public ConnectionStatus isValid() {
        return feedMonitor.isValid();
    }

    public List<String> getFixDataBuffers() {
	    // Null unless the K300 distributor property was set when processFixedData ran.
	    return fixDataBuffers;
    }
    
    public Map<String, SivronSecFixData> getFixDataMap() {
	    // Null unless processFixedData stored the map under the distributor or AlgoFix OMS
	    // condition; in pure simulation it stays null.
	    return fixDataMap;
    }
    
	
    /**
     * Deactivates the two categories that subscribeForMarketData activated; the security
     * assignments are left in place.
     */
    public void deActivateSubscription() {
    	sivronAgent.deActivateCategory(optionsCategory);
    	sivronAgent.deActivateCategory(stocksCategory);
    }
    
}
