/*
 * Client-side bridge to a remote positions server that turns typed portfolio, deal and position
 * calls into JSON strings sent over a JSON-RPC proxy, then parses the JSON replies back into beans
 * with Gson. Single deals are published on a RabbitMQ exchange from a one-thread executor, and
 * incoming deals are consumed through subscriptions that pick JSON or serializer parsing by the
 * first character of the payload. The static half keeps a local CSV copy of reported deals,
 * written on its own one-thread executor, and can reload or rewrite that copy. Construction must
 * succeed, meaning the RPC proxy and deals channel are both obtained, before any instance method
 * is usable.
 */
package com.dorrovan.mmm.api.gen.positions.client;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.MessageBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.PositionBean;
import com.dalrolio.capital.model.positionsserver.TradableBean;
import com.dalrolio.capital.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrovan.mmm.api.fix.symbology.InstrumentIdSymbolProvider;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPortfolioApplicationListChangeListener;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionServerDealHappenedListener;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerServicesInternal;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerServicesModel;
import com.dorrovan.mmm.api.gen.positions.serialization.PositionServerSerializer;
import com.dorrovan.mmm.api.gen.positions.server.model.PositionsServerApplicationGroups;
import com.dorrovan.mmm.api.gen.positions.utils.PositionResultCode;
import com.dorrovan.mmm.api.gen.positions.utils.PositionServerConstants;
import com.dorrovan.mmm.api.gen.positions.utils.PositionServerRabbitUtils;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsChannelsClient;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsMessage;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.json.Json;
import com.dorrovan.mmm.utils.rabbit.BasicChannel;
import com.dorrovan.mmm.utils.rabbit.Subscriber;
import com.rabbitmq.client.QueueingConsumer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class PositionsServerServicesClient implements IPositionsServerServicesModel {
	
	private static final Logger log = Logger.getLogger(PositionsServerServicesClient.class);
	

    /**
     * One Gson instance, shared by the RPC wrappers and by the tasks that run on psClientExecutor.
     */
    Gson gson = new Gson();

    BasicChannel.JsonRPCClientProxy<IPositionsServerServicesInternal> iPositionsServerInternalServices;
    
    /**
     * A single worker thread, so reportDeal and reportDeals tasks run one at a time in submission
     * order.
     */
    public ExecutorService psClientExecutor = Executors.newFixedThreadPool(1);
    
    /**
     * Channel used only by reportDeal to publish deals and released by closeDealsChannel.
     */
    BasicChannel dealsChannel;
    
    /**
     * Both connections are made here, and any failure is rethrown unchecked, so a half-connected
     * client is never returned.
     */
    public PositionsServerServicesClient() {
    	try {
			this.iPositionsServerInternalServices = PositionsChannelsClient.getInstance().getPositionsServerClient();
    		createConnectionFactory();
		} catch (Exception e) {
			throw new RuntimeException("Cannot connect to Pos Server " + e.getMessage(), e);
		}
    }


    private void createConnectionFactory() {
    	dealsChannel = PositionServerRabbitUtils.getInstance().createChannel();
	}


	@Override
    public PortfolioBean createPortfolio(String portfolioName) {
		String portfolio = iPositionsServerInternalServices.proxy.createPortfolio(portfolioName);
		return gson.fromJson(portfolio, PortfolioBean.class);
	}

    @Override
    public PortfolioBean getPortfolio(String portfolioName) {
        // String.valueOf turns a null name into the text "null" before it is sent.
        String portfolio = iPositionsServerInternalServices.proxy.getPortfolio(String.valueOf(portfolioName));
        return gson.fromJson(portfolio, PortfolioBean.class);
	}

    @Override
    public Boolean clearPortfolio(String portfolio) {
        String successful = iPositionsServerInternalServices.proxy.clearPortfolio(portfolio);
        return gson.fromJson(successful,  Boolean.class);
    }

    /**
     * The deal travels as full JSON but the target portfolio only by name.
     */
    @Override
    public Boolean updateDealPortfolio(DealBean deal, PortfolioBean newPortfolio) {
        String successful = iPositionsServerInternalServices.proxy.updateDealPortfolio(gson.toJson(deal), newPortfolio.getPortfolioName());
        return gson.fromJson(successful,  Boolean.class);
    }

    /**
     * Runs the RPC on psClientExecutor and waits at most 25 seconds. A timeout, an interrupt or a
     * remote failure all yield false. A null reply also yields false through Boolean.TRUE.equals.
     * After a timeout the task keeps the single worker busy, so later reportDeal sends queue
     * behind it.
     */
    @Override
    public Boolean reportDeals(List<DealBean> deals) {
    	Boolean success = false;
		final PositionsMessage positionsMessage = new PositionsMessage();

		final List<DealBean> finalDom = deals;
		Future<Boolean> futureResult = psClientExecutor.submit(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return iPositionsServerInternalServices.proxy.reportDeals(gson.toJson(finalDom));
			}
		});
		
		try {
			Boolean result = futureResult.get(25, TimeUnit.SECONDS);
			success = Boolean.TRUE.equals(result);
			log.info("Deals reported ");
		} 
		catch (TimeoutException e) {
			positionsMessage.setCode(PositionResultCode.GeneralError);
			success = false;
		} catch (Exception e) {
			positionsMessage.setCode(PositionResultCode.GeneralError);
			success = false;
		}
        return success;
    }

    
    
    @Override
    public Boolean keepAlive(String s) {
    	return iPositionsServerInternalServices.proxy.keepAlive(s);
    }

    final private static int timeout = 5;


	/**
	 * Fire-and-forget: the caller always gets null and learns of send failures only through
	 * PlatformUIUtils on the worker thread. The routing key comes from the deal's portfolio name,
	 * so deals of one portfolio reach the same subscribers as subscribeByPortfolio uses.
	 */
	@Override
	public PositionsMessage reportDeal(final DealBean deal) {
		
		psClientExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] bytes;
					
					// The payload format follows a global flag, and receivers tell the two formats
					// apart by a leading '{'.
					if(PositionServerConstants.useGson){
						bytes = gson.toJson(deal).getBytes();
					}
					else{
						bytes = PositionServerSerializer.serialize(deal);
					}
					
				    dealsChannel.produce("Position_Exchange", PositionServerConstants.getRoutingKey(deal.getPortfolioName()), bytes);
				    log.info("Deal reported - " + deal);
				} catch(Exception e) {
					PlatformUIUtils.reportErrorMsg("Could not send deal to Position Server. tradable: " + deal.getTradable().getTradableName() + ", price" + deal.getPrice()+ ", amount:" + deal.getAmount());  
				}
			}
		});
		
		return null;
    }

    
    @Override
    public Map<String, PositionBean> getPositionsForPortfolio(PortfolioBean portfolioBean) { 
    	
    	// Unlike the other query wrappers, failures here are logged and rethrown as an unchecked
    	// exception.
    	try{
    		String positionsForPortfolios = iPositionsServerInternalServices.proxy.getPositionsForPortfolio(gson.toJson(portfolioBean));
    		Type type = new TypeToken<Map<String, PositionBean>>(){}.getType();
    		return gson.fromJson(positionsForPortfolios, type);
    	}
    	catch(Exception ex){
    		log.error(ex,ex);
    		throw new RuntimeException(ex);
    	}
    }

    @Override
    public List<DealBean> getDealsForPortfolio(PortfolioBean portfolio) {
    	String dealsForPortfolios = iPositionsServerInternalServices.proxy.getDealsForPortfolio(gson.toJson(portfolio));
		Type type = new TypeToken<ArrayList<DealBean>>(){}.getType();
		return gson.fromJson(dealsForPortfolios, type);
    }

    /**
     * The server returns the deals in the serializer's text form, so Gson is not used on this
     * path.
     */
    @Override
    public List<DealBean> getDeSerializedDealsForPortfolio(PortfolioBean portfolio) {
    	String dealsForPortfolios = iPositionsServerInternalServices.proxy.getSerializedDealsForPortfolio(gson.toJson(portfolio));
    	return PositionServerSerializer.deserializeDeals(dealsForPortfolios);
    }

    @Override
    public HashMap<String, PortfolioBean> getAllPortfolios() {
		String portfoliosStr = iPositionsServerInternalServices.proxy.getAllPortfolios();
		Type type = new TypeToken<HashMap<String, PortfolioBean>>(){}.getType();
		return gson.fromJson(portfoliosStr, type);
    }

    
    /**
     * Listens on the same routing key that reportDeal publishes with for this portfolio name. The
     * body is decoded with the platform default charset before the format check.
     */
    public void subscribeByPortfolio(String portfolioName, final IPositionServerDealHappenedListener positionServerDealHappenedListener) {

    	final String routingKey = PositionServerConstants.getRoutingKey(portfolioName);

		PositionsChannelsClient.getInstance().subscribeToServerData_clientSide(
    				routingKey, 
    				new Subscriber<QueueingConsumer.Delivery>() {
    					@Override
    					public void onMessage(QueueingConsumer.Delivery delivery) {
    						
    						final String message = new String(delivery.getBody());
    						// JSON messages start with '{', anything else is the serializer's format
    						if(message.startsWith("{")){
    							handleMessageFromPositionServerGson(message, positionServerDealHappenedListener);
    						}
    						else{
   								handleMessageFromPositionServer(message, positionServerDealHappenedListener);
    						}
    					}
    				}
    				);
    }

    
	/**
	 * Parses a wrapped JSON message and forwards its deal to the listener. If parsing fails, it
	 * tries to salvage the deal ID and portfolio name from the raw text, rebuild the deal from
	 * DealsContainer, and still forward it while raising a fatal stop-trading message. Only when
	 * nothing can be salvaged is the exception handed to PlatformEnvironment and the message
	 * dropped.
	 */
	private void handleMessageFromPositionServerGson(String jsonString, IPositionServerDealHappenedListener positionServerDealHappenedListener) {
		MessageBean message = null;
		final int MESSAGE_STATUS_AllCorrect = 0, MESSAGE_STATUS_StillSavable = 1, MESSAGE_STATUS_CompletelyFucked = 2 ;
		// Starts as the unrecoverable status, so every path that neither parses nor salvages ends
		// in the early return.
		int messageStatus = MESSAGE_STATUS_CompletelyFucked;
		String recoverableOrderId = "";
		String recoverablePortfolioId = "";
		
		try{
			message = Json.fromWrap(jsonString);
			messageStatus = MESSAGE_STATUS_AllCorrect;
		}
		catch(Exception e){
			log.warn("Received a new Position for routing key but failed to parse it: " + jsonString);
			// The patterns include backslash-escaped quotes, so they match the escaped inner JSON
			// of a wrapped message.
			final String dealAttributeProperty = "dealID\\\":\\\"";
			final String portfolioAttributeProperty = "portfolioName\\\":\\\"";
			
			//first thing to try: deal ID
			if(jsonString.indexOf(dealAttributeProperty) != -1){
				recoverableOrderId = jsonString.substring(jsonString.indexOf(dealAttributeProperty) + dealAttributeProperty.length());
				// Cutting one character before the first quote drops the escaping backslash. For
				// example, the text after the prefix, D7\",..., has its quote at index 3 and
				// yields D7.
				recoverableOrderId = recoverableOrderId.substring(0, recoverableOrderId.indexOf("\"")  - 1);
				//second thing to try: portfolio ID
				recoverablePortfolioId = jsonString.substring(jsonString.indexOf(portfolioAttributeProperty) + portfolioAttributeProperty.length());
				recoverablePortfolioId = recoverablePortfolioId.substring(0, recoverablePortfolioId.indexOf("\"") - 1);
				
				// Both IDs must be non-empty, and the deal must be known locally, before a
				// substitute message is built.
				if(!recoverablePortfolioId.equals("") && !recoverableOrderId.equals("")){
					//sending a copy of the deal with the right portfolio, better then nothing.
					Deal deal = DealsContainer.getInstance().getDeal(recoverableOrderId);
					if(deal != null){
						message = new MessageBean(deal.getDealBean(recoverablePortfolioId, InstrumentIdSymbolProvider.provider), null, new PortfolioBean(recoverablePortfolioId));
						messageStatus = MESSAGE_STATUS_StillSavable;
						PlatformEnvironment.getInstance().dispatchFatalMessage("Please Stop Trading - Message was not Parsed correctly from Position Server " + e);
					}
				}
			}
			
			// Reports the parse error only when no substitute was made, because the salvaged case
			// already raised a fatal message.
			if(messageStatus != MESSAGE_STATUS_StillSavable){
				PlatformEnvironment.getInstance().handleException(new PlatformException("Error while parsing a message from Position Server " + e.getMessage(), e));
			}
			

		}
		
		if(messageStatus == MESSAGE_STATUS_CompletelyFucked){
			return;
		}
		
		if(log.isInfoEnabled()){
			log.info(" messageReceived: " + message);
		}
		
		// Messages without a deal, or whose deal lacks a tradable, are logged but not forwarded.
		if(message.getDealBean() != null && message.getDealBean().getTradable() != null ){
			positionServerDealHappenedListener.dealHappened(message.getDealBean(), false);
		}

	}

    /**
     * Path for non-JSON payloads. On a parse failure the listener is not called and the error is
     * logged and passed to PlatformEnvironment.
     */
    private void handleMessageFromPositionServer(String message, IPositionServerDealHappenedListener positionServerDealHappenedListener) {

		try{
			DealBean dealBean = PositionServerSerializer.deserializeDeal(message);
			
			if(log.isInfoEnabled()){
				log.info("dealReceived: " + dealBean);
			}
			positionServerDealHappenedListener.dealHappened(dealBean,false);
		}
		catch(Exception e){
			log.warn("Received message for routing key but failed to parse it: " + new String(message));
			PlatformEnvironment.getInstance().handleException(new PlatformException("Error while parsing a message from Position Server " + e.getMessage(), e));
		}
        
    }


    /**
     * Delegates to the shared channels client, so it ends every subscription made through that
     * client, not only this instance's.
     */
    public void unSubscribeToAll() {
		PositionsChannelsClient.getInstance().unSubscribeToAll();
	}


	@Override
	public void addApplicationToPortfolios(Character applicationId, String portfolio) {
		// Sends the application ID as a one-character string. A null applicationId throws before
		// any call is made.
		iPositionsServerInternalServices.proxy.addApplicationPrefixToPortfolio(applicationId.toString(), portfolio);
	}


	@Override
	public List<Character> getPortfolioApplications(PortfolioBean portfolio) {

		Type type = new TypeToken<List<Character>>(){}.getType();

		String portfolioApplicationPrefixes = iPositionsServerInternalServices.proxy.getPortfolioApplicationIds(gson.toJson(portfolio)); 
		return gson.fromJson(portfolioApplicationPrefixes, type);
		
	}

	/**
	 * Every change message arrives on one fixed routing key and is unwrapped into the
	 * application-group model before the listener sees it.
	 */
	public void subscribeToPortfolioApplicationListChanges(final IPortfolioApplicationListChangeListener listener) {
		final String applicationsGroupChangeRoutingKey = PositionsChannelsClient.ApplicationsGroupChangeRoutingKey;
		
		
		PositionsChannelsClient.getInstance().subscribeToPortfolioApplicationListChanges(
    				applicationsGroupChangeRoutingKey, 
    				new Subscriber<QueueingConsumer.Delivery>() {
    					@Override
    					public void onMessage(QueueingConsumer.Delivery delivery) {
    						
    						final String message = new String(delivery.getBody()); 
    						PositionsServerApplicationGroups positionsServerApplicationGroups = Json.fromWrap(message);
    						listener.listChanged(positionsServerApplicationGroups);   						
    					}
    				}
    				);
    }
	
	
	/**
	 * A separate one-thread pool keeps local file appends in order and off the caller's thread.
	 */
	private static ExecutorService saveDealToFileTPExecutor = Executors.newFixedThreadPool(1);
	/**
	 * A relative path, resolved against the process working directory.
	 */
	private static final String filePath = "./reportedDeals.csv";

	/**
	 * Chooses targets by app mode. A client only writes the local file, a server only reports
	 * remotely, and a mode that is neither does both.
	 */
	public static void reportDealRemoteAndLocal(DealBean dealBean){
		if(!PositionsServerSubscriptionManager.appMode.isClient()){
			reportDealRemotely(dealBean);
		}
		if(!PositionsServerSubscriptionManager.appMode.isServer()){
			reportDealLocally(dealBean);
		}
	}

	public static void reportDealRemotely(DealBean dealBean){
		PositionsServerServices.getInstance().reportDeal(dealBean);
	}

	/**
	 * Any write error is logged inside the task, so the returned future never carries it.
	 */
	public static void reportDealLocally(DealBean dealBean){
		saveDealToFileTPExecutor.submit(() -> {
			try {
				appendDealToFile(dealBean);
			} catch (Exception e) {
				log.error("Could not save deal to local file", e);
			}
			return null;
		});
	}
	
	/**
	 * Any read or parse error, including one bad line, discards the whole load and returns an
	 * empty list.
	 */
	public static List<DealBean> loadDealsFromFile(){
		try {
			return loadDealsFromFileInner();
		} catch (Exception e) {
			log.error("Could not load deals from file", e);
			return new ArrayList<>();
		}
	}
	
	/**
	 * Runs on the calling thread rather than saveDealToFileTPExecutor, and starts from a deleted
	 * file so only the given deals remain.
	 */
	public static void clearFileAndCopyAllDeals(List<DealBean> dealBeans){
		try {
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
			for(DealBean dealBean : dealBeans){
				appendDealToFile(dealBean);
			}
		} catch (Exception e) {
			log.error("Could not save deal to local file", e);
		}
	}

	
	/**
	 * Opens the file in append mode for each deal, creating it if absent, and writes one
	 * newline-terminated line.
	 */
	private static void appendDealToFile(DealBean dealBean) throws IOException{
		String dealStr = createDealStr(dealBean);
		BufferedWriter fileWriter = new BufferedWriter(new FileWriter(filePath, true));
		fileWriter.write(dealStr);
		fileWriter.close();
	}
	
	/**
	 * Builds one CSV line in the column order of the comment below. Size and PnL are derived by
	 * the action's multiplier; with a multiplier of -1, amount 1000 becomes size -1000 and
	 * activity sum 6500 becomes PnL 6500. Values are not quoted, so the text must not contain
	 * commas or newlines for the loader to split it back.
	 */
	private static String createDealStr(DealBean dealBean){
		//dealID, orderId, tradableId, action, amount, price, portfolio, account, date, activitySum, aggregated, size, PnL, tradableName
		StringBuilder sb = new StringBuilder();
		sb.append(dealBean.getDealID()).append(",")
			.append(dealBean.getOrderID()).append(",") 
			.append(dealBean.getTradableId()).append(",") 
			.append(dealBean.getAction().getChar()).append(",") 
			.append(dealBean.getAmount()).append(",") 
			.append(dealBean.getPrice()).append(",") 
			.append(dealBean.getPortfolioName()).append(",") 
			.append(dealBean.getAccount().accountName).append(",") 
			.append(DateUtils.dateToString(dealBean.getDate(), "yyyy-MM-dd HH:mm:ss")).append(",") 
			.append(dealBean.getActivitySum()).append(",") 
			.append(dealBean.isAggregated()).append(",")
			.append(dealBean.getAmount() * dealBean.getAction().getMult()).append(",")
			.append(dealBean.getActivitySum() * dealBean.getAction().getMult() * -1f).append(",")
			.append(dealBean.getTradable().getTradableName())
			.append("\n");
		
		return sb.toString();
	}
	
	/**
	 * A missing file yields an empty list. Otherwise each non-empty line is split on commas and
	 * read by position from columns 0 through 9; later columns are not read. The tradable is
	 * rebuilt from its ID alone, with its other fields null or zero.
	 */
	private static List<DealBean> loadDealsFromFileInner() throws Exception{
		List<DealBean> deals = new ArrayList<>();
		File file = new File(filePath);
		if(!file.exists()){
			return deals;
		}
		String snapshot = FileUtils.readFileToString(file);
		StringTokenizer stGen = new StringTokenizer(snapshot, "\n");
		while(stGen.hasMoreTokens()){
			String dealLine = stGen.nextToken();
			String[] dealSplit = dealLine.split(",");
			deals.add(new DealBean(dealSplit[0], dealSplit[1],
					new TradableBean(dealSplit[2], null, null, 0f, null, null, null),
					BuySell.getFromChar(dealSplit[3].trim().charAt(0)), Integer.parseInt(dealSplit[4]),
					Float.parseFloat(dealSplit[5]), new PortfolioBean(dealSplit[6]), new AccountBean(dealSplit[7]),
					DateUtils.stringToDate("yyyy-MM-dd HH:mm:ss", dealSplit[8]),
					Boolean.valueOf(dealSplit[9]).booleanValue()));
		}
		
		return deals;
	}
	
	/**
	 * Only the publishing channel is closed; RPC calls and subscriptions go through the shared
	 * channels client.
	 */
	public void closeDealsChannel(){
		this.dealsChannel.close();
	}
	
	
	
	/**
	 * Builds a sample deal and prints the Gson and serializer encodings with their lengths. It
	 * then checks a serializer round-trip and prints the size of a full JSON message bean.
	 */
	public static void main(String[] args) {
		
		Gson gson = new Gson();
		
		TradableBean tradable = new TradableBean("ABC", "ABC", TradableType.multiLeg, 1500f, new Date(), "MSCI_EMERGING_EUREX", "Eurex");
		DealBean deal = new DealBean("12345", tradable, BuySell.buy, 1000, 6500.45f, new PortfolioBean("MSCIPacific"), new AccountBean("200BCF83"), new Date(), false);
		
		
		String s = gson.toJson(deal);
		
		System.out.println(s);
		System.out.println(s.length());
		
		//// ************** Serializer ***************
		String s1 = new String(PositionServerSerializer.serialize(deal));

		System.out.println(s1);
		System.out.println(s1.length());
		
		// Parses the serializer's output back to a bean, the same decoding
		// handleMessageFromPositionServer applies to incoming deals.
		DealBean dealBean = PositionServerSerializer.deserializeDeal(s1);
		
		System.out.println(dealBean);
		
		
		
		
		// Wraps the deal with a position and portfolio in the message shape that
		// handleMessageFromPositionServerGson expects to receive.
		MessageBean messageBean = new MessageBean(deal, new PositionBean(tradable, 0, 0f, 1, 0f, 0f), deal.getPortfolio());
		
		String m = gson.toJson(messageBean);
		System.out.println(m);
		System.out.println(m.length());
	}

}
