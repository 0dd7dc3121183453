package com.dorrovan.mmm.api.sivron.agent;

import com.dalrolio.capital.model.constants.Settings;
import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ParseUtil;
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.jniwrapper.AnsiString;
import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.UInt;
import com.jniwrapper.win32.ui.Wnd;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.sivron.RequestType;
import com.dorrovan.mmm.api.sivron.SivronAccount;
import com.dorrovan.mmm.api.sivron.SivronBaseAssetsDecorator;
import com.dorrovan.mmm.api.sivron.SivronCodeObject;
import com.dorrovan.mmm.api.sivron.agent.sml.NSMLConnectionListener;
import com.dorrovan.mmm.api.sivron.agent.sml.NewSivronMessageListener;
import com.dorrovan.mmm.api.sivron.feedhandler.IndexParams;
import com.dorrovan.mmm.api.sivron.feedhandler.WeightParams;
import com.dorrovan.mmm.api.sivron.feedhandler.fixdata.SivronSecFixData;
import com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers.SivronTickerChangedParser;
import com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers.SivronTradableChangedParser;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.ExecutionTypeExt;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.OrderTypeExt;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.exception.SivronException;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class SivronAgent implements NSMLConnectionListener {
    private static final Logger log = Logger.getLogger(SivronAgent.class);

    private final SivronFunctions dll;
    private final String applicationName;

    private final LoginData loginData;
    private final LoginHelper loginHelper;

    private static final int MAX_CATEGORIES_NUMBER = 127;
    private final Map<Integer, UInt> intToUUintCache;
    private final AnsiString fetchDataAnsiString;
    private final AnsiString fetchTickerAnsiString;


    private final boolean useJumbo = GlobalProperties.getInstance().useJumbo();
    private final String useJumboStr;
    public final NewSivronMessageListener sivronMessageListener;

    private TransparentNativeWindow transparentNativeWindow;
    private Wnd wnd;

    private MultiToSingleThreadSynchronizator threadSynchronizator;

    public final Header<SivronAgentConnectionListener> connListeners = new Header<SivronAgentConnectionListener>();

    private final EnumMap<BuySell, String> buySellStr = new EnumMap<BuySell, String>(BuySell.class);

    private String agentFileName = "AGENT.INI";


    public SivronAgent(String applicationName, LoginData loginData) {
        this(applicationName, loginData, null);
    }

    public SivronAgent(String applicationName, LoginData loginData, String agentFieName) {
        this.applicationName = applicationName;
        this.loginData = loginData;
        this.loginHelper = new LoginHelper(loginData);

        if (GlobalProperties.getInstance().getK300FeedSource().isLive()) {
            if (agentFieName != null) {
                this.agentFileName = agentFieName;
                dll = new SivronFunctions("agent52");
            } else {
                String property = System.getProperty("sun.arch.data.model");
                if (property.equals("32")) {
                    dll = new SivronFunctions("agent");
                    log.info("Loading Sivron agent DLL Java32 " + property + "bits");
                } else {
                    dll = new SivronFunctions("agent64");
                    log.info("Loading Sivron agent DLL Java64 " + property + "bits");
                }
            }
        } else {
            dll = null;
        }

        validateSocket();

        try {
            intToUUintCache = new HashMap<Integer, UInt>();
            for (int i = 1; i < MAX_CATEGORIES_NUMBER; i++) {
                intToUUintCache.put(i, new UInt(i));
            }
            fetchDataAnsiString = new AnsiString(500);
            fetchTickerAnsiString = new AnsiString(400);

            for (OrderType orderType : OrderType.values()) {
                orderType.sivronExt = new OrderTypeSivronExt(orderType);
            }

            for (ExecutionType executionType : ExecutionType.values()) {
                executionType.sivronExt = new ExecutionTypeSivronExt(executionType);
            }
        } catch (Exception e) {
            String message = "This error is probebly because you dont have jniwrapper and dll!";
            throw new SivronException(message + ' ' + e.getMessage(), ExceptionSeverity.fatal, e);
        }

        useJumboStr = useJumbo ? "1" : "0";
        buySellStr.put(BuySell.buy, String.valueOf(BuySell.buy.getChar()));
        buySellStr.put(BuySell.sell, String.valueOf(BuySell.sell.getChar()));
        sivronMessageListener = new NewSivronMessageListener(this);

    }

    private void validateSocket() {
        try {
            boolean useSocket = GlobalProperties.getInstance().shouldSivronUseSocketOrderExecuter();

            String agentIniIp = null;
            String agentIniPort = null;

            File file = new File( agentFileName );
            if ( file.exists() ) {
                String agentIniText = FileUtils.readFileToString(file);
                String[] split = agentIniText.split("\\[");
                for (String s : split) {
                    if ( s.startsWith("GW]")) {
                        int ipAddressInd = s.indexOf("\nIPAddress=");
                        if ( ipAddressInd > -1 ) {
                            agentIniIp = s.substring(ipAddressInd + 11);
                            agentIniIp = agentIniIp.substring(0, agentIniIp.indexOf("\n")).trim();
                        }

                        int portInd = s.indexOf("\nPortNumber=");
                        if ( portInd > -1 ) {
                            agentIniPort = s.substring(portInd + 12);
                            agentIniPort = agentIniPort.substring(0, agentIniPort.indexOf("\n")).trim();
                        }
                    }
                }

            }

            if ( agentIniIp == null || agentIniPort == null ) {
                log.error("Could not parse agent.ini, will not perform validation");
                return;
            }

            String myIP = InetAddress.getLocalHost().getHostAddress();

            boolean isAgentIpMyIp = myIP.equals(agentIniIp);

            boolean valid = true;
            String msg = null;

            if ( useSocket ) {
                if ( !isAgentIpMyIp ) {
                    valid = false;
                    msg = "GlobalProperties is set to use socket (sivronUseSocketOrderExecuter=true) but Agent.ini GW IPAddress is not my IP";
                } else if (!agentIniPort.equals( String.valueOf(GlobalProperties.getInstance().getSivronLocalPort()))) {
                    valid = false;
                    msg = "GlobalProperties is set to use socket (sivronUseSocketOrderExecuter=true) but Agent.ini GW PortNumber is different than GP SivronLocalPort";
                } else if ( Settings.IS_SIM_LIGHT_MODE ) {
                    valid = false;
                    msg = "Can't use socket using simulation mode, GlobalProperties is set to use socket (sivronUseSocketOrderExecuter=true)";
                }
            } else {
                if ( isAgentIpMyIp ) {
                    valid = false;
                    msg = "GlobalProperties is set not to use socket (sivronUseSocketOrderExecuter=false) but Agent.ini GW IPAddress is my IP instead of sivron address";
                }
            }

            if ( ! valid ) {
                log.error("##########" + msg);
            }

        } catch ( Exception e ) {
            log.error("Agent validation failed", e);
        }
    }

    public LoginData getLoginData() {
        return loginData;
    }

    @Override
    public void readyForConnection(Wnd hw) {
        if ( loginHelper.connect() ) {
            return;
        }
        connectTODA(hw, loginData);
    }

    @Override
    public void badConnectionAttempt(Wnd hw) {
        if ( loginHelper.badConnectAttempt() ) {
            return;
        }
        connectTODA(hw, loginData);
    }

    @Override
    public void connected() {
        for (Node<SivronAgentConnectionListener> node = connListeners.next(); node.isNotHeader(); node = node.next()) {
            node.value.sivronAgentConnected(loginHelper);
        }
    }

    public void run() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    Thread mainThread= Thread.currentThread();
                    transparentNativeWindow =
                            agentFileName.contains("Test") ?
                            new TransparentNativeWindowTest( sivronMessageListener ):
                            new TransparentNativeWindow( sivronMessageListener );
                    wnd = transparentNativeWindow.getHwnd();
                    threadSynchronizator = new MultiToSingleThreadSynchronizator(mainThread, wnd);
                    threadSynchronizator.setGetErrorStringFunction( dll.getErrorStringFunction );
                    threadSynchronizator.setGetLastErrorFunction( dll.getLastErrorFunction );
                    sivronMessageListener.setThreadSynchronizator( threadSynchronizator );
                    log.info("agentVersion = " + getAgentVersion());
                    setIniFile(GlobalProperties.getInstance().getAgentIniFileName());
                    transparentNativeWindow.run();
                } catch (Exception e) {
                    throw new SivronException(e.getMessage(), ExceptionSeverity.fatal, e);
                }
            }
        };
        t.start();
    }

    public void setup() {
        log.info("The agent is running");
        log.info(PlatformEnvironment.getInstance().getTime());
    }

    public String getAgentVersion() {
        AnsiString v = new AnsiString();
        Bool b = new Bool(false);
        invoke(dll.getAgentVersionFunction, b, v);
        return v.toString();
    }

    public boolean connectTODA(Wnd hw, LoginData loginData) {
        Bool b = new Bool(false);
        invoke(dll.connectToDAFunction, b, hw,
                new AnsiString(loginData.getSivronUserName()),
                new AnsiString(loginData.getPassword()),
                new AnsiString(""),
                new AnsiString(""),
                new UInt(0),
                new AnsiString(applicationName)
        );   
        return b.getValue();

    }

    public void disconnectFromAgent() {
        Bool b = new Bool(false);
        if ( ! sivronMessageListener.isToDispose()) {
            if ( sivronMessageListener.isInitialized() ) {
                invokeSync(dll.disconnectFromAgentFunction, b);
            }
            sivronMessageListener.disconnect();
            transparentNativeWindow.setKill();
        }
    }

    public boolean newOrderNew(Order order, OMSAccount omsAccount, boolean immediate, String securityID, BuySell actionType,
                               String accountNumber, int amount, float limit, ExecutionType executionType, 
                               String userRef, OrderType orderType) {
        Bool b = new Bool(false);
        
        AnsiString result = new AnsiString();
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("RequestType", RequestType.New.name());
        parametersMap.put("SecurityId", securityID);
        parametersMap.put("Account", accountNumber);
        parametersMap.put("Qty", String.valueOf(amount));
        parametersMap.put("Limit", String.valueOf(limit));
        parametersMap.put("ActionType", buySellStr.get(actionType));
        parametersMap.put("OrderType", orderType.getValue());
        if ( executionType.isSendForSivron() ) {
        	parametersMap.put("ExeCondition", executionType.getValue());
        }
        if ( ! immediate ) {
            parametersMap.put("ImmediateSend", "0");
        }
        if ( useJumbo ) {
            parametersMap.put("Jumbo", useJumboStr);
        }
        parametersMap.put("UserReference", userRef != null ? userRef : "");
        
        String requestStr = buildSivronRequestString(parametersMap);
        
        // Execute order request
        invokeWListener(new UpdateSivronRefListenerNew(result, order, omsAccount),
                dll.sendOrderRequest,
                b,
                new AnsiString(requestStr),
                result
        );
        return b.getValue(); 
    }
    
    public boolean updateOrderNew(Order updatedOrder, OMSAccount omsAccount, boolean immediate, String orderID, BuySell actionType, String accountNumber, int amount, float limit, OrderType orderType, ExecutionType executionType, String userRef) {
        Bool b = new Bool(false);
        
        AnsiString result = new AnsiString();
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("RequestType", RequestType.Update.name());
        parametersMap.put("OrderId", orderID);
        parametersMap.put("Account", accountNumber);
        parametersMap.put("Qty", String.valueOf(amount));
        parametersMap.put("Limit", String.valueOf(limit));
        parametersMap.put("ActionType", buySellStr.get(actionType));
        parametersMap.put("OrderType", orderType.getValue());
        if ( executionType.isSendForSivron() ) {
        	parametersMap.put("ExeCondition", executionType.getValue());
        }
        if ( ! immediate ) {
            parametersMap.put("ImmediateSend", "0");
        }
        if ( useJumbo ) {
            parametersMap.put("Jumbo", useJumboStr);
        }
        parametersMap.put("UserReference", userRef != null ? userRef : "");
        
        String requestStr = buildSivronRequestString(parametersMap);
        
        // Execute order request
        invokeWListener(new UpdateSivronRefListenerNew(result, updatedOrder, omsAccount),
                dll.sendOrderRequest,
                b,
                new AnsiString(requestStr),
                result
        );
        return b.getValue(); 
    }
    
    public boolean activateCategory(int category) {
        Bool b = new Bool(false);
        invoke( dll.activateCategoryFunction, b, new Int(category));
        return b.getValue();
    }
    
    public boolean deActivateCategory( int category) {
        Bool b = new Bool(false);
        invoke( dll.deActivateCategoryFunction, b, new Int(category));
        return b.getValue();
    }

    public boolean updateCategory( int category, String securityId) {
        Bool b = new Bool(false);
        String stringId = StringUtils.addLeadingZeros(securityId,8);
        invoke( dll.updateCategoryFunction, b, new Int(category), new AnsiString( stringId) );
        return b.getValue();
    }
    
    public boolean removeFromCategory(int category, String securityId) {
        Bool b = new Bool(false);
        String stringId = StringUtils.addLeadingZeros(securityId,8);
        invoke( dll.removeFromCategory, b, new Int(category), new AnsiString( stringId) );
        return b.getValue();
    }
        
    public boolean fetchCtgVarData( SivronTradableChangedParser sivronDataHandler, int category) {
        Bool b = new Bool(false);
        UInt uInt = intToUUintCache.get( category );
        invoke( dll.fetchCtgVarDataFunction, b, uInt, fetchDataAnsiString);
        String theString = fetchDataAnsiString.getValue();
        if ( theString.trim().length() > 0) {
            sivronDataHandler.parse(theString);
            return true;
        } else {
            return false;
        }
    }
    
    public void fetchCtgVarDataLoop( SivronTradableChangedParser tcParser, int category) {
        Bool b = new Bool(false);
        UInt uInt = intToUUintCache.get( category );
        do {
            invoke( dll.fetchCtgVarDataFunction, b, uInt, fetchDataAnsiString);
            try {
                if ( fetchDataAnsiString.getLength() > 0) {
                    String theString = fetchDataAnsiString.getValue();
                    if (theString.length() > 0  && StringUtils.notEmpty(theString)) {
                        tcParser.parse(theString);
                    }
                }
            } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            }
        } while (b.getValue());
    }
    
    public void fetchTickerDataLoop( SivronTickerChangedParser tickerParser) {
        Bool b = new Bool(false);
        boolean continueRead; 
        do {
            invoke( dll.fetchTickerTradesFunction, b, fetchTickerAnsiString);
            continueRead = b.getValue();
            if (continueRead && fetchTickerAnsiString.getLength() > 0) {
                String tickerString = fetchTickerAnsiString.getValue();
                if (tickerString.length() > 0 && StringUtils.notEmpty(tickerString)) {
                    tickerParser.parse(tickerString);
                }
            }
        } while (continueRead);
    }
    
    public boolean addCategory( int categoryID) {
        Bool b = new Bool(false);
        invoke( dll.addCategoryFunction, b, new Int(categoryID), wnd);
        return b.getValue();
    }
    
    public String fetchAllSecuritiesFixedData() {
        Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(300);
        invoke( dll.fetchAllSecuritiesFixedDataFuntion, b, ansiString);
        
        if (!b.getValue()) {
            return null;
        } else {
            return ansiString.toString();
        }
    }
    
    public Map<String,String> fetchDealsOnce() {
    	Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(2000);
        invoke( dll.fetchDealsFFFunction, b, ansiString);

        boolean success = b.getValue();
        if (success) {
        	return SivronAgent.buildSivronResultMap(ansiString.toString());
        } else {
            return null;
        }
	}

	public BoolAndString fetchBalanceOnce() {
        Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(500);
        invoke( dll.fetchBalancesFunction, b, ansiString);
        boolean success = b.getValue();
        return new BoolAndString(success, ansiString.toString());
	}

	public Map<String, String> fetchBalanceNew() {
		Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(5000);
        invoke(dll.fetchBalancesFFFunction , b, ansiString);
        
        boolean success = b.getValue();
        if (success) {
            return SivronAgent.buildSivronResultMap(ansiString.toString());
        } else {
            return null;
        }
	}

	public Map<String, String> fetchOrdersOnceNew() {
		Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(2000);
        invoke(dll.fetchOrdersFFFunction, b, ansiString);

        boolean success = b.getValue();
        if (success) {
        	return SivronAgent.buildSivronResultMap(ansiString.toString());
        } else {
            return null;
        }
	}

	public boolean deleteOrder(Order order, String orderID, OMSAccount omsAccount) {
        Bool b = new Bool(false);
        
        AnsiString result = new AnsiString();
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("RequestType", RequestType.Cancel.name());
        parametersMap.put("OrderId", orderID);
        
        String requestStr = buildSivronRequestString(parametersMap);
        
        // Execute order request
        invokeWListener(new UpdateSivronRefListenerNew(result, order, omsAccount),
                dll.sendOrderRequest,
                b,
                new AnsiString(requestStr),
                result
        );
        return b.getValue(); 
    }

    public boolean sendSweepCancelRequest(String account, String assetType) {
        Bool b = new Bool(false);

        AnsiString result = new AnsiString();
        Map<String, String> parametersMap = new HashMap<String, String>();
        parametersMap.put("RequestType", RequestType.SweepCancel.name());
        parametersMap.put("Account", account);
        parametersMap.put("AssetType", assetType);

        String requestStr = buildSivronRequestString(parametersMap);

        // Execute order request
        invokeWListener( new InvokableListener() {
                             @Override
                             public void postInvocation() {
                             }

                             @Override
                             public void handleInvocationError(SivronErrorCode sivronErrorCode, String errorMessage, long errorValue) {
                                 log.error( "Error from sivron when sending sweep all - " + errorMessage + " (" + errorValue + ")");
                             }
                         },
                dll.sendOrderRequest,
                b,
                new AnsiString(requestStr),
                result
        );
        return b.getValue();
    }

    public boolean enableDeleteAfterFetchDeals(Boolean fDelete ) {
        Bool b = new Bool(false);
        Bool delete = new Bool( fDelete );
        invokeWithBooleanResult(dll.enableDeleteAfterFetchDeals, b, delete);
        return b.getValue();
    }
    	

    public List<Account> getAllAccounts() {
        List<Account> list = new ArrayList<Account>();
        String result = fetchData( "Clients");
        while ( result != null) {
            Map<String,String> map = buildSivronResultMap(result);
            String managerAccount = map.get( "ManagerAccount");
            String account = map.get( "Account");
            String accountName = map.get( "Account name");
            SivronAccount sivronAccount = new SivronAccount(account, managerAccount, accountName);
            list.add( sivronAccount);
            result = fetchData( "Clients");
        }
        return list;
    }
    
    public void fetchIndices(IndexesAndWeights indexesAndWeights) {
        Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(2000);
        do {
            invoke(dll.fetchIndexesFunction, b, ansiString);
            String Buffer = ansiString.toString();
            Buffer = cleanBuffer(Buffer);
            Properties prop = new Properties();
            try {
                prop.load(new StringReader(Buffer));
            } catch (IOException e) {  
                return;
            }
            try {
                int indexCode = Integer.parseInt((String) (prop.get("IndexCode")));
                float indexValue = Float.parseFloat((String) (prop.get("IndexValue")));
                List<BaseAsset> baseAssets = SivronBaseAssetsDecorator.getBaseAssetListBySivronId(indexCode);
                if (baseAssets != null) {
                    for (BaseAsset baseAsset : baseAssets) {
                        indexesAndWeights.updateIndex(baseAsset, indexValue);
                    }
                }
            } catch (NumberFormatException e) { }
        } while (b.getValue());
    }
    public ArrayList<IndexParams> fetchIndexFixData(IndexesAndWeights indexesAndWeights) { 
    	ArrayList<IndexParams> IndexParamsList = new ArrayList<IndexParams>();
    		
        Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(500);
        List<SivronCodeObject> pinCodeTable = fetchPinCodeTable(43); //indices
        try {
            for (int i = 0; i < pinCodeTable.size(); i++) {
            	SivronCodeObject sivronCodeObject = pinCodeTable.get(i);
            	String key = sivronCodeObject.getInternalKey();
                try {
                    invoke(dll.fetchIndexFixDataFunction, b, new AnsiString(key), ansiString);  //& index intcode
                    String Buffer = ansiString.toString();
                    Buffer = cleanBuffer(Buffer);
                    Properties prop = new Properties();
                    try {
                        prop.load(new StringReader(Buffer));
                    } catch (IOException e) {
                        return IndexParamsList;
                    }
                    try {
                        float baseValue = Float.parseFloat((String) (prop.get("BaseValue")));
                        List<BaseAsset> baseAssets = SivronBaseAssetsDecorator.getBaseAssetListBySivronId(Integer.parseInt(key));
                        if (baseAssets != null) {
                            for (BaseAsset baseAsset : baseAssets) {
                                Index index = new Index(baseAsset, key, baseValue, sivronCodeObject.getHebrewName());
                                IndexParamsList.add(new IndexParams(key, baseValue, sivronCodeObject.getHebrewName()));
                                indexesAndWeights.addIndex(index);
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                } catch (Exception ee) {
                    log.error("Index " + sivronCodeObject.getEnglishName() + " was not found.");
                }
            }
        } catch (SivronException e) {
            log.error( e.getMessage(), e);
        }
        
        return IndexParamsList;
    }
    
    public static Properties parseBufferUsingProperty(String Buffer) {
        Buffer = cleanBuffer(Buffer);

        Properties prop = new Properties();
        try {
            prop.load(new StringReader(Buffer));
        } catch (IOException e1) {
            log.error("error in reading message and parse using Property", e1);
        }

        return prop;
    }
    
    private static String cleanBuffer(String Bufffer) {
        while (Bufffer.indexOf(2) > 0) {
            Bufffer = Bufffer.replace( (char) 2, '\n');
        }
        return Bufffer;
    }
    
    Map<Integer, List<SivronCodeObject>> pinCodesCache=null;
    public List<SivronCodeObject> fetchPinCodeTable(int code){  
        if(pinCodesCache==null){
            pinCodesCache=fetchAllPinCodes();
        }
        
        List<SivronCodeObject> list = pinCodesCache.get(code);
        return (list != null) ? list : new ArrayList<SivronCodeObject>();
    }
    
    private Map<Integer, List<SivronCodeObject>> fetchAllPinCodes() {        
        Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(500);
        Map<Integer, List<SivronCodeObject>> valuesMap = new HashMap<Integer, List<SivronCodeObject>>();

        invoke(dll.fetchAllPinCodesFunction, b, ansiString);
        while(b.getValue()) {
            Map<String, String> resultMap = SivronAgent.buildSivronResultMap(ansiString.toString());

            String tableNo = resultMap.get("TableNo");
            String extKey = resultMap.get("ExtKey");
            String intKey = resultMap.get("IntKey");
            String hebName = resultMap.get("Name1");
            String engName = resultMap.get("Name2");

            int indexCode = Integer.parseInt(tableNo);

            SivronCodeObject codeObject = new SivronCodeObject(indexCode, extKey, intKey, hebName, engName);
            List<SivronCodeObject> list = valuesMap.get(indexCode);
            if(list == null) {
                list = new ArrayList<SivronCodeObject>();
                valuesMap.put(indexCode, list);
            }
            list.add(codeObject);
            invoke(dll.fetchAllPinCodesFunction, b, ansiString);
        }

        return valuesMap;
    }
    
    public ArrayList<WeightParams> fetchWeights(IndexesAndWeights indexesAndWeights) {
        ArrayList<WeightParams> WeightParamsList = new ArrayList<WeightParams>();
        String result = fetchData( "Weights");
        while ( result != null) {
            Map<String,String> map = buildSivronResultMap(result);
            String indexCodeStr = map.get( "indexcode");
            if ( indexCodeStr == null) {
                indexCodeStr = map.get( "IndexCode");
            }
            int indexCode = ParseUtil.myIntParse(indexCodeStr);
            Integer tradableID = ParseUtil.myIntParse(map.get( "48"));
            String weightStr = map.get( "weight");
            if ( weightStr == null) {
                weightStr = map.get( "Weight");
            }
            float weight = ParseUtil.myFloatParse( weightStr);
            List<BaseAsset> baseAssets = SivronBaseAssetsDecorator.getBaseAssetListBySivronId( indexCode);
            WeightParamsList.add(new WeightParams(indexCode, tradableID.toString(), weight));
            String mmmStr = map.get( "Mmm");
            String publicHoldingsStr = map.get( "PublicHoldings");
            if ( baseAssets != null) {
                for (BaseAsset baseAsset : baseAssets) {
                    indexesAndWeights.setWeight( baseAsset, tradableID.toString(), weight);
                    if (mmmStr != null && publicHoldingsStr != null) {
                        Long mmm = ParseUtil.myLongParse(mmmStr);
                        Float publicHoldings = ParseUtil.myFloatParse(publicHoldingsStr);
                        indexesAndWeights.setMmm(baseAsset, tradableID.toString(), mmm);
                        indexesAndWeights.setPublicHoldings(baseAsset, tradableID.toString(), publicHoldings);
                    }
                }
            }
            result = fetchData( "Weights");
        }
        return WeightParamsList;
    }
    
    public void fetchLimitSteps() {
        Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(300);
        do {
            invoke(dll.fetchLimitStepsFunction, b, ansiString);
            String theString = ansiString.getValue();
            //do nothing with this, since we are ignoring information anyway
        } while ( b.getValue() );
    }


    public void fetchTradingsPhases() {

        List<SivronCodeObject> list = fetchPinCodeTable(12);


        for (SivronCodeObject sivronCodeObject : list) {
            String intVal = sivronCodeObject.getInternalKey();
            String extVal = sivronCodeObject.getExternalKey();
        }
    }
    
    public void fetchAndPrintPinCodeTable(int code) {
        List<SivronCodeObject> list = fetchPinCodeTable(code);
        for (SivronCodeObject sivronCodeObject : list) {
            System.out.println( sivronCodeObject);
        }
    }
    
    public void fetchAndPrintBaseAssets() {
        String s = fetchData( "BaseAssets");
        while (s != null) {
            System.out.println(s);
            s = fetchData("BaseAssets");
        }
    }
    
    public void addSecurityToTicker(String securityId) {
        Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString(securityId);    
        invoke( dll.addTickerSecurity, b, ansiString);
    }


    public String fetchData( String dataType) {
        Bool b = new Bool(false);
        AnsiString input = new AnsiString( dataType );
        AnsiString result = new AnsiString( 50000);
        invoke(  dll.fetchDataFunction, b, input, result);
        if ( b.getValue() ) {
            return result.toString();
        } else {
            return null;
        }
    }
    
    public boolean setIniFile( String fileName) {
        Bool b = new Bool(false);
        AnsiString ansiString = new AnsiString( fileName );
        invoke(  dll.setIniFileFunction, b, ansiString);
        return b.getValue();
    }

    
    public void fetchAndPrintAllPrintAllPinCodes() {
        for ( int i = 1; i < 100; i++) {
            fetchAndPrintPinCodeTable(i);
        }
    }


    /* DLL invocations */
    public void invokeWListener( InvokableListener listener, Function function, Parameter returnParameter, Parameter... parameters) {
        threadSynchronizator.invokeWListener( listener, function, returnParameter, parameters);
    }


    public void invoke(Function function, Parameter returnParameter, Parameter... parameters) {
        threadSynchronizator.invoke( function, returnParameter, parameters);
    }
    
    public void invokeSync(Function function, Parameter returnParameter, Parameter... parameters) {
        threadSynchronizator.invoke(null, function, true, returnParameter, parameters);
    }

    public void invokeWithBooleanResult( Function function, Bool returnParameter, Parameter... parameters) {
        threadSynchronizator.invoke( function, returnParameter, parameters);
    }

    public boolean cleanBatch() {
        Bool b = new Bool(false);
        threadSynchronizator.invoke( dll.clearAccumulatedOrders, b);
        return b.getValue();
    }

    public boolean sendOrdersInBatch() {
        Bool b = new Bool(false);
        threadSynchronizator.invoke( dll.sendAccumulatedOrders, b);
        return b.getValue();
    }
    
    public Map<String, SivronSecFixData> fetchSecFixData() {
        Map<String, SivronSecFixData> fixDataMap = new HashMap<String, SivronSecFixData>();
        String result = fetchData( "SecFixed");
        while ( result != null) {
            Map<String,String> map = SivronAgent.buildSivronResultMap(result);
            String id = map.get( "ScrtyID");
            String periodType = map.get( "PeriodType");
            fixDataMap.put( id, new SivronSecFixData(id, periodType));
            result = fetchData( "SecFixed");
        }
        return fixDataMap;
    }



    /* inner classes */
    private static class OrderTypeSivronExt implements OrderTypeExt {
        private final AnsiString ansiValue;

        private OrderTypeSivronExt(OrderType orderType) {
            try {
                this.ansiValue = new AnsiString(orderType.getValue());
            } catch (Exception e) {
                String message = "Failed to load AnsiString make sure jniwrapper.dll and jar is in your path";
                throw new PlatformException(message + " " + e.getMessage(), ExceptionSeverity.error, e);
            }
        }
    }

    private static class ExecutionTypeSivronExt implements ExecutionTypeExt {
        private final AnsiString ansiValue;

        private ExecutionTypeSivronExt(ExecutionType executionType) {
            try {
                this.ansiValue = new AnsiString(executionType.getValue());
            } catch (Exception e) {
                String message = "Failed to load AnsiString make sure jniwrapper.dll and jar is in your path";
                throw new PlatformException(message + " " + e.getMessage(), ExceptionSeverity.error, e);
            }
        }
    }

    private static class UpdateSivronRefListener implements InvokableListener {
        protected final AnsiString asSivronRef;
        protected final Order order;
        private final OMSAccount omsAccount;

        private UpdateSivronRefListener(AnsiString asSivronRef, Order order, OMSAccount omsAccount) {
            this.asSivronRef = asSivronRef;
            this.order = order;
            this.omsAccount = omsAccount;
        }

        @Override
        public void postInvocation() {
            order.setSivronRef(asSivronRef.getValue());
        }

        @Override
        public void handleInvocationError(final SivronErrorCode sivronErrorCode, String errorMessage, long errorValue) {
            errorMessage = errorMessage + ", order Id = " + order.getId() + ", userRef = " + order.getUserReference();
            if ( errorValue == SivronErrorCode.NOT_EXIST.getIntId() || errorValue == SivronErrorCode.INVALID_REQUEST.getIntId()) {
                log.error("Error from sivron - probably too late to update - " + errorMessage + " (" + errorValue + ")");
                GlobalTimer.getInstance().scheduleTask( new ScheduledTask() {
                    @Override
                    public void onTimer() {
                        omsAccount.getParentOMS().orderRejected( order, omsAccount, sivronErrorCode.name());
                    }
                },0l);
            } else {
                PlatformUIUtils.reportErrorMsg("!!!!(Error from Sivron - restart quoters)!!!!!! - " + errorMessage + " (" + errorValue + ")");
            }
        }
    }

    private static class UpdateSivronRefAndHandleErrorListener extends UpdateSivronRefListener {
    	private final OMSAccount omsAccount; 
    	
        private UpdateSivronRefAndHandleErrorListener(AnsiString asSivronRef, Order order, OMSAccount omsAccount) {
            super(asSivronRef, order, omsAccount);
            this.omsAccount = omsAccount;
        }

        @Override
        public void handleInvocationError( final SivronErrorCode sivronErrorCode, String errorMessage, long errorValue) {
            super.handleInvocationError(sivronErrorCode, errorMessage, errorValue);
        }
    }
    
    private static class UpdateSivronRefListenerNew implements InvokableListener {
        protected final AnsiString outStr;
        protected final Order order;
        private final OMSAccount omsAccount;

        private UpdateSivronRefListenerNew(AnsiString outStr, Order order, OMSAccount omsAccount) {
            this.outStr = outStr;
            this.order = order;
            this.omsAccount = omsAccount;
        }

        @Override
        public void postInvocation() {
        	Map<String, String> resultMap = SivronAgent.buildSivronResultMap(outStr.getValue());
            String sivronRef = resultMap.get("SivronReference");
            order.setSivronRef(sivronRef);
            
            String sent = resultMap.get("Sent");
            if (sent.equals("0")) {
    	    	try {
    	    		SivronErrorCode errorCode = SivronErrorCode.fromId(resultMap.get("ErrorCode"));
    	    		String errorText = resultMap.get("ErrorText");
    	    		handleInvocationError(errorCode, errorText, errorCode.getIntId());
    	    	} catch (Exception e) {
    	    		log.error("Could not handle invocation error", e); 
    	    	}
            }
        }

        @Override
        public void handleInvocationError(final SivronErrorCode sivronErrorCode, String errorMessage, long errorValue) {
            errorMessage = errorMessage + ", order Id = " + order.getId() + ", userRef = " + order.getUserReference();
            if ( errorValue == SivronErrorCode.NOT_EXIST.getIntId() || errorValue == SivronErrorCode.INVALID_REQUEST.getIntId()) {
                log.error("Error from sivron - probably too late to update - " + errorMessage + " (" + errorValue + ")");
                GlobalTimer.getInstance().scheduleTask( new ScheduledTask() {
                    @Override
                    public void onTimer() {
                        omsAccount.getParentOMS().orderRejected( order, omsAccount, sivronErrorCode.name());
                    }
                },0l);
            } else {
                PlatformUIUtils.reportErrorMsg("!!!!(Error from Sivron - restart quoters)!!!!!! - " + errorMessage + " (" + errorValue + ")");
            }
        }
    }

    public static Map<String, String> buildSivronResultMap(String result) {
        Map<String,String> map = new HashMap<String, String>();
        String[] split = result.split( "\u0002");
        for (String s : split) {
            String[] keyVal = s.split( "=");
            String key = keyVal[0];
            String value = keyVal.length == 2? keyVal[1] : null;
            map.put( key, value);
        }
        return map;
    }
    
    public static String buildSivronRequestString(Map<String, String> map) {
        StringBuffer result = new StringBuffer();
        
        for (String key : map.keySet()) {
            String value = map.get(key);
            result.append(key).append("=").append(value).append("\u0002");
        }
        return result.toString();
    }

}
