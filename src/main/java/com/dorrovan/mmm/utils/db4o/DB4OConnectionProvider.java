/*
 * Keeps one embedded db4o container per database file, shared by all threads that ask for that
 * file. getInstance creates the provider and opens its file on first request, then records the
 * calling thread. releaseInstance drops that thread, and once no threads remain it removes the
 * provider from the map and closes its container. Both take the shared lock, and a JVM shutdown
 * hook closes any containers still registered. The static getters build file paths under the saved
 * data folder.
 */
package com.dorrovan.mmm.utils.db4o;

import com.db4o.Db4oEmbedded;
import com.db4o.EmbeddedObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.Db4oIOException;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Track the connections open and close connections when needed.
 */
public class DB4OConnectionProvider {
	private static Map<String, DB4OConnectionProvider> connectionProviders = new ConcurrentHashMap<String, DB4OConnectionProvider>();
	private static ReentrantLock lock = new ReentrantLock();
	
	/**
	 * This field is public and not final, and the getters read it on each call, so paths follow
	 * its current value. For example, getSmartQuoterAssetSettingsDataFileName("A") gives the
	 * folder followed directly by SmartQuoter_A_Settings.db4, with no separator added.
	 */
	public static String savedDataFolder = GlobalProperties.getInstance().getSavedDataFolder();
	
	public static String getCurrencySpots() { return savedDataFolder + "currencySpots.db4"; } 
	public static String getETFDBFileName() { return savedDataFolder + "etfSettings.db4"; }
	public static String getMixedBasketDBFileName() { return savedDataFolder + "mixedBasket.db4"; }
	public static String getMarketManagerFileName() { return savedDataFolder + "marketManager.db4"; }
	public static String getTalMorningAlertsFileName() { return savedDataFolder + "talMorningAlerts.db4"; }
	public static String getVVHedgeProfit() { return savedDataFolder + "vvHedgeProfit.db4"; }
	public static String getBasketSavedDataFileName() { return savedDataFolder + "BasketStateData.db4"; }

	public static String getSmartQuoterAssetSettingsDataFileName(String baseAsset) 	{ return savedDataFolder + "SmartQuoter_" + baseAsset + "_Settings.db4"; }
	public static String getSmartQuoterSettingsDataFileName() 						{ return savedDataFolder + "SmartQuoterManagerSettings.db4"; }
	public static String getAssetCorrelationSettingsDataFileName() 					{ return savedDataFolder + "AssetCorrelationSettings.db4"; }
	public static String getDeltaSeekerSettingsDataFileName() 						{ return savedDataFolder + "DeltaSeekerSettings.db4"; }
	public static String getTradableMarketMakingGeneralSettingsDataFileName() 		{ return savedDataFolder + "TradableMarketMakingGeneralSettings.db4"; }
	public static String getMarketMonitorServerSettingsDataFileName(String baseAsset)	{ return savedDataFolder + "MarketMonitor_" + baseAsset + "_Settings.db4"; }
	public static String getMarketMonitorClientDataFileName()								{ return savedDataFolder + "MarketMonitorClientData.db4"; }
	public static String getSmartQuoterCycleManagerFileName(String baseAsset, String yyyymmdd) { return savedDataFolder + "SmartQuoter_" + baseAsset + "_Cycles_" + yyyymmdd + ".db4"; }
	
	static {
		// The hook runs only at shutdown, by which time the log field declared below has been set.
		// A Db4oIOException from one close ends the loop, so the remaining containers are not
		// closed.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					for (String connectionProviderName : connectionProviders.keySet()) {
						DB4OConnectionProvider connectionProvider = connectionProviders.get(connectionProviderName);
						if (connectionProvider != null) {
							log.info("Closing connection " + connectionProviderName);
							connectionProvider.getConnection().close();
						}
					}
				} catch (Db4oIOException e) {
					log.error("DB4OConnectionProvider - exception: " + e.getMessage(), e);
				}
			}
		});        
	}
	
	private static final Logger log = Logger.getLogger(DB4OConnectionProvider.class);
	
	private final String dbName;
	private EmbeddedObjectContainer connection;
	// threads holding this instance; the connection is closed when the last one releases it
	private final Set<Thread> users = new HashSet<Thread>();
	
	private DB4OConnectionProvider(String dbName) {
		this.dbName = dbName;
		init();
	}
	
	/**
	 * Maximum update and activation depth make stores and loads follow whole object graphs. Each
	 * rename entry maps the stored class name passed to objectClass onto the name passed to
	 * rename, so data stored under the first name loads as the second.
	 */
	private void init() {
		connection = Db4oEmbedded.openFile(dbName);
		connection.ext().configure().updateDepth(Integer.MAX_VALUE);
		connection.ext().configure().activationDepth(Integer.MAX_VALUE);
		connection.ext().configure().maxStackDepth(10000);
		
		connection.ext().configure().objectClass("com.dalrolio.capital.model.enums.TABaseAsset").rename("com.dorrovan.mmm.model.baseasset.TABaseAsset");
		connection.ext().configure().objectClass("com.dorrovan.mmm.modules.tradableMarketMaker.hedgequoting.db.QuotesDefinitionsContainerToStore").rename("modules.tmm.db.QuotesDefinitionsContainerToStore");
		connection.ext().configure().objectClass("com.dorrovan.mmm.modules.tradableMarketMaker.hedgequoting.model.TradableMarketMakingAssetSettings").rename("modules.tmm.model.TradableMarketMakingAssetSettings");
		connection.ext().configure().objectClass("com.dorrovan.mmm.modules.rtalgo.quoting.settings.RTQuotingAssetSettings").rename("modules.rtalgo.quoting.settings.RTQuotingAssetSettings");
	}

	/**
	 * Threads are held in a set, so a thread that calls this twice is counted once, and a single
	 * release from it removes it.
	 */
	public static DB4OConnectionProvider getInstance(String dbName) {
		lock.lock();
		try {
			if (!connectionProviders.containsKey(dbName)) {
				connectionProviders.put(dbName, new DB4OConnectionProvider(dbName));
			}
			DB4OConnectionProvider connectionProvider = connectionProviders.get(dbName);
			connectionProvider.users.add(Thread.currentThread());
			return connectionProvider;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * The unlocked containsKey is a quick exit, and the check is repeated under the lock. The
	 * container is closed only when this thread was registered and was the last one; a thread that
	 * never called getInstance changes nothing. Exceptions are logged and not rethrown.
	 */
	public static void releaseInstance(String dbName) {
		if (connectionProviders.containsKey(dbName)) {
			lock.lock();
			try {
				if (connectionProviders.containsKey(dbName) && connectionProviders.get(dbName).users.remove(Thread.currentThread())
						&& connectionProviders.get(dbName).users.isEmpty()) {
					DB4OConnectionProvider connectionProvider = connectionProviders.remove(dbName);
					connectionProvider.getConnection().close();
				}
			}
			catch(Exception ex){
				log.error("Exception while releasing instance " + dbName + ": " + ex.getMessage());
			}
			finally {
				lock.unlock();
			}
		}
	}
	
	public EmbeddedObjectContainer getConnection() {
		return connection;
	}
	
	/**
	 * The provider stays in the map with its users, and the connection field is replaced. Anyone
	 * still holding the old container therefore holds a closed one.
	 */
	@Deprecated // deletes the database file and recreates the database from scratch
	public void clearDB() {
		connection.close();
		File file = new File(dbName);
		file.delete();
		init();
	}
	
	/**
	 * Deletes every stored instance of the class without committing, so the deletions take effect
	 * only when the caller commits the container.
	 */
	public void clearDBFromObjectsNoCommit(Class objClass) {
		ObjectSet query = connection.query(objClass);
		if (query != null) {
			while (query.hasNext()) {
				Object obj = query.next();
				connection.delete(obj);
			}
		}
	}
}
