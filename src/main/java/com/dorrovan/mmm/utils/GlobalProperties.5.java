package com.dorrovan.mmm.utils;

import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class GlobalProperties {
	
	Logger log = Logger.getLogger(GlobalProperties.class);
	
	public boolean separateAccountsByBaseAsset(){
		return get("separateAccountsByBaseAsset", false);
	}
	
	public Map<BaseAsset, String> getAccountByBaseAsset(){
		String accountsByTradableTypes= get("accountByBaseAsset", "");
        Map<BaseAsset, String> accounts = new HashMap<BaseAsset, String>();
        try{
	        // Entries are separated by "," here, while the other map readers use ";".
	        String[] baseAssets = accountsByTradableTypes.split(",");
	        for(String baseAssetAndAccount : baseAssets){
	        	String[] baseAssetAndAccountArr = baseAssetAndAccount.split(":");
	        	// Pieces that do not split into exactly two parts on ":" are skipped, not treated
	        	// as errors. This includes the single empty piece from an unset property.
	        	if(baseAssetAndAccountArr.length == 2){
		        	BaseAsset baseAsset=BaseAssetUtils.getBaseAssetByName(baseAssetAndAccountArr[0].trim());
		        	// The account is stored untrimmed, so spaces around ":" or "," stay part of
		        	// it. Only the base asset name is trimmed.
		        	accounts.put(baseAsset, baseAssetAndAccountArr[1]);
	        	}
	        }
        }catch(Exception e){
        	log.error("error in reading separateAccountsByBaseAsset from GlobalProperties", e);
        }
        return accounts;
	}

	
	public boolean separateFeedAndOMSByTradableType(){
		return get("separateFeedAndOMSByTradableType", false);
	}
	
	public Map<TradableType, FeedHandlerType> getFeedByTradableType(){
		String feedByTradableTypes= get("feedByTradableType", "");
        Map<TradableType, FeedHandlerType> feedsMap = new HashMap<TradableType, FeedHandlerType>();
        try{
	        // There is no empty check here, unlike the OMS readers. The default "" splits to one
	        // empty piece, types[1] throws, and the error is logged even though the map comes back
	        // empty.
	        String[] typesArr = feedByTradableTypes.split(";");
	        for(String typeStr : typesArr){
	        	String[] types = typeStr.split(":");
	        	// TradableType.valueOf matches names exactly and is case-sensitive. An unknown
	        	// name throws and stops the loop, and only the entries before it are returned.
	        	TradableType tradableType = TradableType.valueOf(types[0].trim());
	        	FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(types[1].trim());
	        	feedsMap.put(tradableType, feedHandlerType);
	        }
        }catch(Exception e){
        	log.error("error in reading feedByTradableType from GlobalProperties", e);
        }
        return feedsMap;
	
	}

	public Map<TradableType, OMSType> getOMSByTradableType(){
		String omsByTradableTypes=get("omsByTradableType", "");
        Map<TradableType, OMSType> omsMap = new HashMap<TradableType, OMSType>();
        // An empty or blank value returns an empty map without logging. The same value in the feed
        // readers would log an error.
        if(!omsByTradableTypes.trim().isEmpty()){
	        try{
	        	String[] typesArr = omsByTradableTypes.split(";");
	            for(String typeStr : typesArr){
	            	String[] types = typeStr.split(":");
	            	TradableType tradableType = TradableType.valueOf(types[0].trim());
	            	OMSType omsType = OMS.getOMSType(types[1].trim());
	            	omsMap.put(tradableType, omsType);
	            }
	        }catch(Exception e){
	        	log.error("error in reading omsByTradableType from GlobalProperties", e);
	        }
        }
        return omsMap;
	}
	
	public boolean separateFeedAndOMSByExchange(){
		return get("separateFeedAndOMSByExchange", false);
	}
	
	public Map<Exchange, FeedHandlerType> getFeedByExchange(){
		String feedByExchangeStr=get("feedByExchange", "");
        Map<Exchange, FeedHandlerType> feedsMap = new HashMap<Exchange, FeedHandlerType>();
        try{
	        // As in the feed-by-type reader, an empty value is not checked first. It reaches
	        // split[1], throws, and logs an error on every call when the property is unset.
	        String[] typesArr = feedByExchangeStr.split(";");
	        for(String typeStr : typesArr){
	        	String[] split = typeStr.split(":");
	        	Exchange exchange = Exchange.valueOf(split[0].trim());
	        	FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(split[1].trim());
	        	feedsMap.put(exchange, feedHandlerType);
	        }
        }catch(Exception e){
        	log.error("error in reading feedByExchange from GlobalProperties", e);
        }
        return feedsMap;
	
	}

	public Map<Exchange, OMSType> getOMSByExchange(){
		String omsByExchangeStr=get("omsByExchange", "");
        Map<Exchange, OMSType> omsMap = new HashMap<Exchange, OMSType>();
        // Entries are separated by ";" and key and value by ":". The first malformed entry ends
        // the loop, so later entries are dropped.
        if(!omsByExchangeStr.trim().isEmpty()){
	        try{
	        	String[] typesArr = omsByExchangeStr.split(";");
	            for(String exchangeStr : typesArr){
	            	String[] split = exchangeStr.split(":");
	            	Exchange exchange = Exchange.valueOf(split[0].trim());
	            	OMSType omsType = OMS.getOMSType(split[1].trim());
	            	omsMap.put(exchange, omsType);
	            }
	        }catch(Exception e){
	        	log.error("error in reading omsByExchange from GlobalProperties", e);
	        }
        }
        return omsMap;
	}
	
	
	public boolean useMultipleAccountsSingleOMS(){
		return get("useMultipleAccountsSingleOMS",false);
	}

	public String[] getMultipleAccountsSingleOMS(){
		String str = get("multipleAccountsSingleOMS", "");
		// The empty check matters because "".split(",") gives one empty string, not an empty
		// array. Elements are not trimmed.
		return str.isEmpty()?new String[]{}:str.split(",");
	}


	public boolean useSwapAccount(){
		return get("useSwapAccount",false);
	}
	
	public Map<String, String> getSwapAccountForBAML(){
		String swapAccounts = get("swapAccountForBAML", "");
		Map<String, String> accountToSwap = new HashMap<String, String>();
		if(!swapAccounts.trim().isEmpty()){
			try{
				String[] accounts = swapAccounts.split(";");
				for(String account : accounts){
					String[] split = account.split(":");
					// Both the account and its swap account are trimmed. A piece with no ":"
					// throws and ends the loop.
					accountToSwap.put(split[0].trim(),split[1].trim());
				}
			}catch(Exception e){
				log.error("error in reading getSwapAccountForBAML from GlobalProperties", e);
			}
		}
		return accountToSwap;
	}
	
	public Map<BaseAsset, Integer> getTradableChangedAliveMaxDiffInSeconds(){

		// entries look like NAME(seconds);NAME(seconds);
		String str= get("tradableChangedAliveMaxDiffInSeconds", "TA25(15);MINISP(20);");
		
		Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
		
		try{

			// A trailing ";" gives no empty last element, because String.split drops trailing
			// empty strings. With the default "TA25(15);MINISP(20);", two entries are read: TA25
			// to 15 and MINISP to 20.
			String[] baseAssetsStr = str.split(";");
			for(String s:baseAssetsStr){
				// Only "(" decides whether an entry is parsed. If ")" is missing, i2 is -1 and
				// substring throws, so that entry and every entry after it are lost.
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				// Pieces without "(" are skipped silently, and a single empty string from an empty
				// value is also skipped. A repeated name keeps the value given last.
				if(i1>-1){
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					// Integer.parseInt does not trim, so "TA25( 15)" throws and ends the parse.
					// Entries put in before the failure stay in the returned map.
					int seconds = Integer.parseInt(s.substring(i1+1,i2));
					baseAssets.put(baseAsset,seconds);
				}
			}
		}
		catch(Exception e){
			log.error("error in reading getTradableChangedAliveMaxDiffInSeconds from GlobalProperties", e);
		}
		return baseAssets;
	}

	public Map<BaseAsset, Integer> getMarketChangeMaxDiffInSeconds(){
		
		// With the default "TA25(40);MINISP(40);", the map holds TA25 to 40 and MINISP to 40, and
		// the trailing ";" adds no entry.
		String str= get("marketChangeMaxDiffInSeconds", "TA25(40);MINISP(40);");
		Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
		
		try{
			String[] baseAssetsStr = str.split(";");
			for(String s:baseAssetsStr){
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				// A piece without "(" is skipped, but a missing ")" throws and stops the loop. The
				// map keeps only the entries read before that point.
				if(i1>-1){
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					int seconds = Integer.parseInt(s.substring(i1+1,i2));
					baseAssets.put(baseAsset,seconds);
				}
			}
		}
		catch(Exception e){
			log.error("error in reading marketChangeMaxDiffInSeconds from GlobalProperties", e);
		}
		return baseAssets;
	}
	
	
	public boolean alertOnMarketFeedErrors(){
		return get("alertOnMarketFeedErrors", false);
	}
	
	public boolean shouldSaveOrderDataOnUpdate(){
		return get("shouldSaveOrderDataOnUpdate", false);
	}
	
	public OMSType getETFOMSType(){
		return OMS.getOMSType(get("ETFOMSType", "Sivron"));
	}
	
	public FeedHandlerType getETFFeedHandlerType(){
		return FeedHandler.getFeedHandlerType(get("ETFFeedHandlerType", "Sivron"));
	}
	
	/**
	 * Double.valueOf throws NumberFormatException on a non-numeric value. This method and the
	 * other Hunt and Quote limits have no fallback.
	 */
	public double getHuntMinSell(){
		return Double.valueOf(get("HuntMinSell", "-0.5"));
	}
	
	public double getHuntMinBuy(){
		return Double.valueOf(get("HuntMinBuy", "-1"));
	}
	
	public double getQuoteMinSell(){
		return Double.valueOf(get("QuoteMinSell", "-2"));
	}
	
	public double getQuoteMinBuy(){
		return Double.valueOf(get("QuoteMinBuy", "-2"));
	}
	
	public int getMaxTickers(){
		return get("maxTickers", 200);
	}
	
	
	public int getVolSpreadThreadPoolSize(){
		return get("volSpreadThreadPoolSize", 1);
	}

	public boolean isBTSColorDealByTime(){
		return get("BTSColorDealByTime", false);
	}
	
	public int getMarketMakerIndex(){
		return get("MarketMakerIndex", 0);
	}
	
	public boolean ignoreOptionsDepth(){
		return get("ignoreOptionsDepth", false);
	}
	
	/**
	 * The default depends on the K300 feed source, so it is true unless the source is Manager. A
	 * stored value replaces the default regardless of source.
	 */
	public boolean moduleManagerTradableChangedInSeparateThread(){
		return get("moduleManagerTradableChangedInSeparateThread", getK300FeedSource() != K300FeedSource.Manager);
	}

	public boolean useThreadedModuleManager(){
		return get("useThreadedModuleManager",false);
	}
	
	public boolean moduleManagerOMSInSeparateThread(){
		return get("moduleManagerOMSInSeparateThread", false);
	}
	
	public boolean moduleManagerFeedInSeparateThread(){
		return get("moduleManagerFeedInSeparateThread", false);
	}
	
	public boolean createEOD(){
		return get("createEOD",true);
	}
	
	
	/**
	 * The default "23:59:00" splits into {"23","59","00"}. The parts are returned as strings and
	 * are neither checked nor converted.
	 */
	public String[] getEODTime(){
		return get("EODTime","23:59:00").split(":");
	}

	public boolean isInstructor(){
		return get("instructor",false);
	}

	
	
	public boolean handleEmptyUserRef(){
		return get("handleEmptyUserRef",true);
	}
	
	public boolean isDispersionSkew(){
		return get("isDispersionSkew",false);
	}
	
	public int getTTLayersCount(){
		return get("TTLayersCount",3);
	}
	
	public boolean isFixFeedHandlerSeparateFuturesAndOptions(){
		return get("FixFeedHandlerSeparateFuturesAndOptions",false);
	}

	/**
	 * Each channel starts at 230, and the parsed values overwrite them in order. If parsing fails
	 * partway, the channels already parsed keep their new values and the rest stay at 230. Missing
	 * parts are caught, but an out-of-range number such as 300 reaches the Color constructor,
	 * which throws outside the catch.
	 */
	public Color getBTSDefaultBackgroundColor(){
		int r=230;
		int g=230;
		int b=230;
		try{
			String colorStr=get("BTSDefaultBackgroundColor","230,230,230");
			String[] arr=colorStr.split(",");
			r=Integer.parseInt(arr[0]);
			g=Integer.parseInt(arr[1]);
			b=Integer.parseInt(arr[2]);
		}catch(Exception e){
			log.error("Can't load BTSDefaultBackgroundColor", e);
		}
		return new Color(r,g,b);
	}
	
	/**
	 * This reads the same way as the BTS color, with each channel defaulting to 189.
	 */
	public Color getSkewSolverDefaultBackgroundColor(){
		int r=189;
		int g=189;
		int b=189;
		
		try{
			String colorStr=get("SkewSolverDefaultBackgroundColor","189,189,189");
			String[] arr=colorStr.split(",");
			r=Integer.parseInt(arr[0]);
			g=Integer.parseInt(arr[1]);
			b=Integer.parseInt(arr[2]);
		}catch(Exception e){
			log.error("Can't load SkewSolverDefaultBackgroundColor", e);
		}
		
		return new Color(r,g,b);
	}

	
	public boolean isLightSkew(){
		return get("isLightSkew",false);
	}

	public int getMaxTimeForBasketUntilAllApproved(){
		return get("MaxTimeForBasketUntilAllApproved",1);
	}

	
	/**
	 * The folder is created only one level deep with mkdir, so a nested path whose parent is
	 * missing is not created. The returned path is always "./" + folder + "/", even for a folder
	 * name that is an absolute path.
	 */
	public String getSavedDataFolder(){
		String defaultFolder="SavedData";
		String savedDataFolder=get("savedDataFolder",defaultFolder);
		File file=new File(savedDataFolder);
		if(!file.exists()){
			file.mkdir();
		}
		return "./"+savedDataFolder+"/";
	}
	
	public int getMaxNumberOfBasketsASecond(){
		return get("MaxNumberOfBasketsASecond",30);
	}
	
	public float geBasketBidTop(){
		return get("BasketBidTop",(float)1.5);
	}

	public float geBasketAskTop(){
		return get("BasketAskTop",(float)1.5);
	}

	public int getSuspendHuntNoBasket(){
		return get("SuspendHuntNoBasket",20);
	}

	/**
	 * Currency.valueOf is case-sensitive, so "eur" falls back to EUR and logs the value it
	 * rejected.
	 */
	public Currency getGammaScalperDisplayCurrency(){
		String curStr=get("GammaScalperDisplayCurrency",Currency.EUR.name());
		Currency currency=Currency.EUR;
		try{
			currency=Currency.valueOf(curStr);
		}catch(Exception e){
			log.error("Can't load GammaScalperDisplayCurrency, value is "+curStr+", using default: "+currency);
		}
		return currency;
	}

	public int getBaseAssetForV7(){
		return get("baseAssetForV7",0);
	}

	public int getVersionForV7(){
		return get("versionForV7",8);
	}
	
	public boolean allowToConnectReconnectToOMS(){
		return get("allowToConnectReconnectToOMS",false);
	}
	
	public int getCycleInSecondsForImportParams(){
		return get("cycleInSecondsForImportParams",5);
	}
	
	public boolean isCSVRealTimeMode(){
		return get("CSVRealTimeMode",false);
	}

	public boolean subscribeToMonthDefinitionChanges(){
		return get("subscribeToMonthDefinitionChanges",true);
	}
	
	/**
	 * This writes through setProperty, so later reads of subscribeToMonthDefinitionChanges return
	 * the new value instead of the default true.
	 */
	public void setSubscribeToMonthDefinitionChanges(boolean subscribe){
		setProperty("subscribeToMonthDefinitionChanges",String.valueOf(subscribe));
	}
	
	public boolean subscribeToIndexWeightsChanges(){
		return get("subscribeToIndexWeightsChanges",false);
	}

	public boolean showAcademyLoginScreen(){
		return get("showAcademyLoginScreen",true);
	}
	
	public boolean disableHibernateSchemaUpdate(){
		return get("disableHibernateSchemaUpdate",false);
	}
	
	public boolean btsHighlightTradableChangedForStocks(){
		return get("btsHighlightTradableChangedForStocks",true);
	}
	
	public boolean pnlAddDebugPrints(){
		return get("pnlAddDebugPrints",false);
	}
	
	public float getBasketHuntMaxProfit(){
		return get("basketHuntMaxProfit",(float)50);
	}

	public boolean shouldSavePNLToDB(){
		return get("shouldSavePNLToDB",false);	
	}
	
	public boolean shouldSaveAllAssetsToDB(){
		return get("shouldSaveAllAssetsToDB",false);	
	}
	
	public int getBidManagerMaxNumberOfOrders(){
		return get("BidManagerMaxNumberOfOrders",100);
	}
	
	public String getOptionRoute(){
		return get("optionRoute","ITS");
	}
	
	public void setOptionRoute(String route){
		setProperty("optionRoute", route);
	}

	public String getEquityRouteForPrePostTrade(){
		return get("equityRouteForPrePostTrade","ARCA");
	}
	
	public void setEquityRouteForPrePostTrade(String route){
		setProperty("equityRouteForPrePostTrade", route);
	}
	
	public String getEquityRouteForNormalTrade(){
		return get("equityRouteForNormalTrade","NYSE");
	}

	public void setEquityRouteForNormalTrade(String route){
		setProperty("equityRouteForNormalTrade", route);
	}

	public String getPensonExDestination(){
		return get("pensonExDestination","OPTX");
	}
	
	public boolean getBTSChooseExecutionType(){
		return get("BTSChooseExecutionType", false);
	}

	public boolean createCSVLogs(){
		return get("createCSVLogs", false);
	}
	
	public boolean useAmericanBSCalculator(){
		return get("useAmericanBSCalculator", false);
	}
	
	public int getPeriodsForBinomialTreeCalculator(){
		return get("PeriodsForBinomialTreeCalculator", 100);
	}
	
	public Map<BaseAsset, Boolean> useWeeklyOptions(){

		// entries look like NAME(true|false);
		String gpStr= get("useWeeklyOptions", "");
		
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		
		try{

			String[] baseAssetsStr = gpStr.split(";");
			for(String s:baseAssetsStr){
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				// A piece without "(" is skipped. A missing ")" throws, so the entries after it
				// are lost and the ones before it are kept.
				if(i1>-1){
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					// Boolean.valueOf gives true only for "true" in any case. Any other text
					// between the parentheses, including " true" with a space, becomes false and
					// does not throw.
					Boolean useWeekly = Boolean.valueOf(s.substring(i1+1,i2));
					baseAssets.put(baseAsset,useWeekly);
				}
			}
		}
		catch(Exception e){
			log.error("error in reading useWeeklyOptions from GlobalProperties", e);
		}
		return baseAssets;
		
	}

	public int getMaxDaysToExpirationWeeklyOptions(){
		return get("maxDaysToExpirationWeeklyOptions", 40);
	}
	
	public String getPortfolioPrefix(){
		return get("portfolioPrefix","");
	}

	////////////////////
	// Newedge        //
	////////////////////
	public String getNewedgeFTPDomain(){
		return get("NewedgeFTPDomain","ftp.newedgegroup.com");
	}

	public String getNewedgeFTPUser(){
		return get("NewedgeFTPUser","ftp_user");
	}

	public String getNewedgeFTPPassword(){
		return get("NewedgeFTPPassword","CHANGE_ME");
	}

	public String getNewedgeFTPDirectory(){
		return get("NewedgeFTPDirectory","OPDIR");
	}

	/**
	 * With the default, this returns the single-element array {"BCF73"}.
	 */
	public String[] getNewedgeAccount(){
		return get("NewedgeAccount","BCF73").split(",");
	}

	public String getNewedgeStocksFTPDirectory(){
		return get("NewedgeStocksFTPDirectory","");
	}

	public String getNewedgeStocksAccount(){
		return get("NewedgeStocksAccount","BC073");
	}

	public boolean showNewedgePos(){
		return get("showNewedgePos", false);
	}
	
	public boolean showNewedgeStocksPos(){
		return get("showNewedgeStocksPos", false);
	}
	
	public String getNewedgeTrueNetAccount(){
		return get("NewedgeTrueNetAccount","BCF010");
	}

	/**
	 * Recipients are split on "," and not trimmed.
	 */
	public String[] getNewedgeTrueNetAccountMailRecipients(){
		return get("NewedgeTrueNetAccountMailRecipients","recipient1@mail.example,recipient2@mail.example,recipient3@mail.example").split(",");
	}
	
	public String getBarakFTPDomain(){
		return get("BarakFTPDomain","10.11.44.246");
	}

	public String getBarakFTPUser(){
		return get("BarakFTPUser","ftp_user");
	}

	public String getBarakFTPPassword(){
		return get("BarakFTPPassword","CHANGE_ME");
	}
	
	//////////////////////
	// MSCI             //
	//////////////////////
	public String getMSCIFTPDomain(){
		return get("MSCIFTPDomain","ftp.msci.com");
	}
	
	public String getMSCIFTPUser(){
		return get("MSCIFTPUser","ftp_user");
	}

	public String getMSCIFTPPassword(){
		return get("MSCIFTPPassword","CHANGE_ME");
	}

	/////////////////////////////////
	// Portfolios                  //
	/////////////////////////////////
	public String getAdditionalPortfoliosForCheckPosition(){
		return get("additionalPortfoliosForCheckPosition","");
	}

	/////////////////////////////////
	// BOA                         //
	/////////////////////////////////
	public String getBOAFTPHost(){
		return get("BOAFTPHost","sftp.capitalaccess.be");
	}
	
	public String getBOAFTPUser(){
		return get("BOAFTPUser","ftp_user");
	}
	
	public String getBOAFTPPassword(){
		return get("BOAFTPPassword","CHANGE_ME");
	}
		
	public int getBOAFTPPort(){
		return get("BOAFTPPort",22);
	}
	
	public String getBOAAccount(){
		return get("BOAAccount","3A810050");
	}
	
	/////////////////////////////////
	// BofaMl                      //
	/////////////////////////////////
	public String getBAMLFTPHost(){
		return get("BAMLFTPHost","203.0.113.10");
	}
	
	public String getBAMLFTPUser(){
		return get("BAMLFTPUser","ftp_user");
	}
	
	public String getBAMLFTPPassword(){
		return get("BAMLFTPPassword","CHANGE_ME");
	}
		
	public int getBAMLFTPPort(){
		return get("BAMLFTPPort",22);
	}
	
	public String getBAMLFTPDirectory(){
		return get("BAMLFTPDirectory","outgoing");
	}
	
	/**
	 * The key read here is "BAMLAccount", which does not match the method name.
	 */
	public String getBAMLStocksAccount(){
		return get("BAMLAccount","ACCOUNT1");
	}
	
	public String getBAMLDerivativesAccount(){
		return get("BAMLDerivAccount","03973");
	}
	
	/**
	 * The key read here is "showBAMLStocksPos", although the method name says only BAML position.
	 */
	public boolean showBAMLPos(){
		return get("showBAMLStocksPos", false);
	}
	
	/////////////////////////////////
	// GHF                         //
	/////////////////////////////////
	public String getGHFFTPHost(){
		return get("GHFFTPHost","ftp.ghfinancials.com");
	}
	
	public String getGHFFTPUser(){
		return get("GHFFTPUser","ftp_user");
	}
	
	public String getGHFFTPPassword(){
		return get("GHFFTPPassword","CHANGE_ME");
	}
		
	public int getGHFFTPPort(){
		return get("GHFFTPPort",2222);
	}
	
	public String getGHFFTPDirectory(){
		return get("GHFFTPDirectory","Reports");
	}
	
	public String getGHFAccount(){
		return get("GHFAccount","LACCOUNT");
	}

	public boolean showGHFPos(){
		return get("showGHFPos", false);
	}
	
	
	public boolean showMEFFWeights(){
		return get("showMEFFWeights", false);
	}
	
	public String getMEFFFTPHost(){
		return get("MEFFFTPHost","203.0.113.11");
	}

	public String getMEFFFTPUser(){
		return get("MEFFFTPUser","ftp_user@mail.example");
	}

	public String getMEFFFTPPassword(){
		return get("MEFFFTPPassword","CHANGE_ME");
	}

	public boolean showOBXWeights(){
		return get("showOBXWeights", false);
	}

	public String getOBXFTPHost(){
		return get("OBXFTPHost","203.0.113.12");
	}
	
	public String getOBXFTPUser(){
		return get("OBXFTPUser","ftp_user");
	}
	
	public String getOBXFTPPassword(){
		return get("OBXFTPPassword","CHANGE_ME");
	}
		
	public int getOBXFTPPort(){
		return get("OBXFTPPort",22);
	}

	/////////////////////////////////
	//    Trades Checker           //
	/////////////////////////////////
	public boolean checkICETrades(){
		return get("checkICETrades", false);
	}
	
	public String getICETradesUsers(){
		return get("ICETradesUsers", "");
	}
	
	public boolean checkMEFFTrades(){
		return get("checkMEFFTrades", false);
	}
	
	public String getMEFFAccounts(){
		return get("MEFFAccounts", "");
	}
	
	public String getCMEAccounts(){
		return get("CMEAccounts", "");
	}

	/**
	 * An unset value returns a one-element array holding "", not an empty array.
	 */
	public String[] getCMEDropCopySessions(){
		return get("CMEDropCopySessions", "").split(",");
	}
	
	public boolean checkNLXTrades(){
		return get("checkNLXTrades", false);
	}
	
	public String getNLXUsers(){
		return get("NLXUsers", "");
	}

	public String getOmnetAccounts(){
		return get("OmnetAccounts", "");
	}
	
	
	
	/////////////////////////////////
	// Use Base Asset Properties   //
	/////////////////////////////////

	public boolean useBaseAssetProperties(){
		return get("useBaseAssetProperties",false);
	}
	
	public String getBaseAssetPropertiesFilePath(){
		return get("baseAssetPropertiesFilePath", "./BaseAssetProperties.properties");
	}
	
	public boolean isVolArb(){
		return get("volArb",false);
	}

	public int getDaysBackToLoadRealizedVol(){
		return get("daysBackToLoadRealizedVol",5);
	}
	
	public String getCSVModuleName(){
		return get("CSVModuleName","tradables");
	}
	

}
