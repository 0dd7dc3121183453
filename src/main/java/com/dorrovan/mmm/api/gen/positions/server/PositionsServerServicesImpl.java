/*
 * Keeps an in-memory store of portfolios, accounts, banks, tradables and deals, filled from
 * Hibernate when the object is built, and serves position queries from it. A new deal has its
 * account, portfolio and tradable swapped for the cached instances, is added to the store, is
 * published to client channels, and is then saved to the database on a single background thread. A
 * deal whose save fails goes into unsavedDeals, and a task on GlobalTimer retries that list. Both
 * the executor thread and the timer thread touch unsavedDeals, so every access locks on the list
 * itself.
 */
package com.dorrovan.mmm.api.gen.positions.server;

import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.model.positionsserver.BankBean;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.HistoryDealBean;
import com.dalrolio.capital.model.positionsserver.MessageBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.PositionBean;
import com.dalrolio.capital.model.positionsserver.TradableBean;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionsServerServicesModel;
import com.dorrovan.mmm.api.gen.positions.serialization.PositionServerSerializer;
import com.dorrovan.mmm.api.gen.positions.server.model.PositionServerMemoryStore;
import com.dorrovan.mmm.api.gen.positions.server.model.PositionsServerApplicationGroups;
import com.dorrovan.mmm.api.gen.positions.utils.PositionResultCode;
import com.dorrovan.mmm.api.gen.positions.utils.PositionServerConstants;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsChannelsServer;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsMessage;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.classic.Session;
import org.hibernate.criterion.Restrictions;

public class PositionsServerServicesImpl implements IPositionsServerServicesModel
{
	private final static Logger log = Logger.getLogger(PositionsServerServicesImpl.class);
	// hibernate related
	private final SessionFactory sessionFactory;
	// server cache data
	private final PositionServerMemoryStore positionMemoryStore = new PositionServerMemoryStore();
	private final PositionsServerApplicationGroups positionsChannelApplicationGroups = new PositionsServerApplicationGroups();
	// to be used if deal not saved due to DB failure
	private final ArrayList<DealBean> unsavedDeals = new ArrayList<DealBean>();
	// used for asynchronous saving to DB
	protected Executor dbExec = Executors.newSingleThreadExecutor();
	// the listener set by the lower level to listen to new portfolio events
	private PositionsServer.PortfolioAddedListener portfolioAddedListener = null;
	
	public PositionsServerServicesImpl(SessionFactory sessionFactory_p)
	{
		sessionFactory = sessionFactory_p;
		// Building the object does blocking database reads before the constructor returns.
		loadServer();
	}
	
	/**
	 * Fixed entities are loaded before deals are replayed, and the retry task starts last;
	 * reload() runs this again, and each run schedules one more retry task.
	 */
	private void loadServer() 
	{
		positionMemoryStore.initialize();
		loadFixData();
		// load all client deals from DB
		loadDealsToMemory();
		StartFallBackProcess();
	}

	@Override
	public PortfolioBean createPortfolio(String portfolioName)
	{
		// An existing portfolio is returned without touching the database or the listener.
		PortfolioBean portfolio = positionMemoryStore.getPortfolio(portfolioName);
		
		if (portfolio == null)
		{
			portfolio = new PortfolioBean(portfolioName);
			savePortfolio(portfolio);
			// The listener gets only the name, and only for a portfolio this call created.
			if (portfolioAddedListener != null)
				portfolioAddedListener.portfolioAdded(portfolio.getPortfolioName());
		}
		return portfolio;
	}
	
	/**
	 * The portfolio is put in memory only after the commit, so a failed insert leaves the cache
	 * unchanged; a HibernateException is rethrown unchecked.
	 */
	private void savePortfolio(PortfolioBean portfolio)
	{
		Session session = null;
		try
		{
			session = sessionFactory.openSession();
			session.beginTransaction();
			session.save(portfolio);
			session.getTransaction().commit();
			positionMemoryStore.addPortfolio(portfolio);
		}
		catch (HibernateException e)
		{
			session.getTransaction().rollback();
			throw new RuntimeException(e);
		}
		finally
		{
			session.close();
		}
	}
	
	@Override
	public PortfolioBean getPortfolio(String portfolioName)
	{
		PortfolioBean portfolio = positionMemoryStore.getPortfolio(portfolioName);		
		if (portfolio == null)
			portfolio = positionMemoryStore.addPortfolio(new PortfolioBean(portfolioName));
		return portfolio;
	}
	
	public AccountBean getAccount(String accountName)
	{
		AccountBean account = positionMemoryStore.getAccount(accountName);		
		// Accounts made here are cached only, with a null second constructor argument.
		if (account == null)
			account = positionMemoryStore.addAccount(new AccountBean(accountName, null));
		return account;
	}
	
	@Override
	public Boolean clearPortfolio(String portfolioName)
	{
		Boolean result = false;
		// Memory is cleared before the database; the delete's boolean result is ignored, so the
		// return value reflects only the lookup.
		PortfolioBean portfolioBean = getPortfolio(portfolioName);
		if(portfolioBean!=null)
		{
			positionMemoryStore.clearPortfolio(portfolioName);
			deleteFullPortfolioDataFromDB(portfolioBean);
			result = true;
		}
		return result;
	}
	
	@Override
	public Boolean updateDealPortfolio(DealBean deal, PortfolioBean newPortfolio)
	{
		boolean successful = positionMemoryStore.removeDealFromPortfolio(deal);
		PositionsMessage positionsMessage;
		
		if (successful)
		{
			deal.setPortfolio(newPortfolio);
			positionsMessage = reportDealInner(deal, DealSource.ClientGSON);
			successful = positionsMessage != null && positionsMessage.getCode() == PositionResultCode.Successful;
		}
		return successful;
	}
	
	public TradableBean getTradable(TradableBean tradable_p)
	{
		// Tradables are keyed by id, and the first instance seen for an id becomes the shared
		// cached one.
		TradableBean tradable = positionMemoryStore.getTradable(tradable_p.getTradableId());
		if (tradable == null)
			tradable = positionMemoryStore.addTradable(tradable_p);
		
		return tradable;
	}
	
	public BankBean getBank(String bankName)
	{
		BankBean bank = positionMemoryStore.getBank(bankName);
		if (bank == null)
			bank = positionMemoryStore.addBank(new BankBean(bankName));
		return bank;
	}
	
	@Override
	public PositionsMessage reportDeal(DealBean deal) 
	{
		return reportDealFromClient(deal, DealSource.ClientGSON);
	}
	
	/**
	 * Entry for every client deal: swap in cached entities, then hand off to reportDealInner.
	 */
	public PositionsMessage reportDealFromClient(DealBean deal, DealSource dealSource)
	{
		if (log.isInfoEnabled()) { log.info("Received deal - " + deal); }
		
		getCachedComponentsForDeal(deal);
		return reportDealInner(deal, dealSource);
	}

	/**
	 * Points the deal at cached account, portfolio and tradable objects, so the store and later
	 * deals share one instance per key. The deal must carry non-null account and portfolio
	 * objects, because their names are read first. Cached tradable fields are filled only when
	 * they are null, and never overwritten: if the cached exchange is null and the deal carries
	 * one, the cached tradable takes that exchange; if the cached one already has an exchange, the
	 * deal's value is dropped.
	 */
	private void getCachedComponentsForDeal(DealBean deal) 
	{
		AccountBean cachedAccount = getAccount(deal.getAccount().getAccountName());
		if (cachedAccount != null)
			deal.setAccount(cachedAccount);
		
		PortfolioBean cachedPortfolio = getPortfolio(deal.getPortfolio().getPortfolioName());
		if (cachedPortfolio != null)
			deal.setPortfolio(cachedPortfolio);
		
		TradableBean tradableBean = deal.getTradable();
		TradableBean cachedTradable = getTradable(tradableBean);
		if (cachedTradable != null)
		{
			// Base asset is taken from the incoming deal if the cached tradable lacks it
			if ((cachedTradable.getBaseAsset() == null) && (tradableBean.getBaseAsset() != null))
				cachedTradable.setBaseAsset(tradableBean.getBaseAsset());
			// Exchange follows the same fill-if-missing rule.
			if ((cachedTradable.getExchange() == null) && (tradableBean.getExchange() != null))
				cachedTradable.setExchange(tradableBean.getExchange());
			// Tradable Name is taken from the incoming deal if the cached tradable lacks it
			if ((cachedTradable.getTradableName() == null) && (tradableBean.getTradableName() != null))
				cachedTradable.setTradableName(tradableBean.getTradableName());
			
			deal.setTradable(cachedTradable);
		}
	}
	
	/**
	 * LoadFromDB only rebuilds memory; ClientGSON publishes a Gson MessageBean and Client
	 * publishes serialized deal bytes.
	 */
	public enum DealSource { ClientGSON, Client, LoadFromDB }
	/**
	 * Returns null when replaying from the database or when the store does not add the deal, so
	 * callers must check for null.
	 */
	private PositionsMessage reportDealInner(DealBean deal, DealSource dealSource)
	{
		PositionsMessage positionsMessage = null;
		
		boolean dealAdded = positionMemoryStore.reportDeal(deal);
		
		if (dealSource != DealSource.LoadFromDB)
		{
			if(dealAdded){
				positionsMessage = handleNewDealFromClient(deal, dealSource);
			}
			
		}
		return positionsMessage;
	}

	/**
	 * A publishing failure is logged and does not stop the save; the save is only queued, so the
	 * Successful message comes back before the database write and says nothing about its outcome.
	 */
	private PositionsMessage handleNewDealFromClient(final DealBean deal, DealSource dealSource)
	{
		PositionsMessage positionsMessage = new PositionsMessage(PositionResultCode.Successful, "");
		
		try
		{
			reportToListeners(deal, dealSource);
		}
		catch (Exception e)
		{
			log.error("Cannot send deals to clients", e);
			System.out.println("Cannot send deals to clients");
		}
		
		dbExec.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try{
					// fallback=true so that a failed background save is queued for retry.
					saveToDB(deal, true);
				}
				catch (Exception e)
				{
					log.error("unable to save deal - " + deal, e);
					System.out.println("unable to save deal - " + deal);
				}
			}
		});
		
		positionsMessage.addDeal(deal);
		return positionsMessage;
	}
	
	/**
	 * Returns true or throws; it never returns false. With fallback set, the failing deal is
	 * appended to unsavedDeals before the rollback and the rethrow.
	 */
	private boolean saveToDB(DealBean deal, boolean fallback) throws Exception
	{
		Session session = null;
		boolean successful = false;
		
		try
		{
			session = sessionFactory.openSession();
			session.beginTransaction();
			session.save(deal);
			session.getTransaction().commit();
			successful = true;
		}
		catch (Exception e)
		{
			log.error("Server was unable to save " + deal + " deals.", e);
			if (fallback)
				synchronized (unsavedDeals)
				{
					unsavedDeals.add(deal);
				}
			if(session != null)
				session.getTransaction().rollback();
			successful = false;
			throw e;
		}
		finally
		{
			if(session != null)
				session.close();
		}
		return successful;
	}
	
	/**
	 * Notifies all of the client channels of a new deal with proper routing  
	 */
	private void reportToListeners(DealBean deal, DealSource dealSource)
	{
		byte []serializedDeal;
		// Clients are routed by a key derived from the portfolio name.
		String routingKey = PositionServerConstants.getRoutingKey(deal.getPortfolio().getPortfolioName());
		
		if (dealSource == DealSource.ClientGSON)
		{
			// The position is read after the store has taken this deal, and is sent together with
			// the deal.
			PositionBean positionBean = positionMemoryStore.getPositionForPortfolio(deal.getPortfolio(), deal.getTradable());
			MessageBean messageBean = new MessageBean(deal, positionBean, deal.getPortfolio());
			if (log.isInfoEnabled()) { log.info("Publishing Message using GSON to routing key: " + routingKey + " :: " + messageBean.toString()); }
			PositionsChannelsServer.getInstance().publishToClientChannelUsingGson(messageBean, routingKey);
		}
		else
		{
			serializedDeal = PositionServerSerializer.serialize(deal);
			if (log.isInfoEnabled()) { log.info("Publishing deal to routing key: " + routingKey + " :: " + deal.toString()); }
			PositionsChannelsServer.getInstance().publishToClientChannel(serializedDeal, routingKey);
		}
	}
	
	@Override
	public Map<String, PositionBean> getPositionsForPortfolio(PortfolioBean portfolio)
	{
		return positionMemoryStore.getPositionsForPortfolioMap(portfolio);
	}

	/**
	 * Reads from the database, not the cache, so the returned beans are separate objects from the
	 * cached ones; a repeated name keeps the last row.
	 */
	@Override
	public HashMap<String, PortfolioBean> getAllPortfolios() {
		HashMap<String, PortfolioBean> portfolios = new HashMap<String, PortfolioBean>();
		Session session = sessionFactory.openSession();
		List list = session.createCriteria(PortfolioBean.class)
			.list();
		session.close();
		for (Object o: list) {
			PortfolioBean portfolio = (PortfolioBean)o;
			portfolios.put(portfolio.getPortfolioName(), portfolio);
		}
		return portfolios;
	}

	/**
	 * Same as getAllPortfolios, for accounts.
	 */
	public HashMap<String, AccountBean> getAllAccounts() {
		HashMap<String, AccountBean> accounts = new HashMap<String, AccountBean>();
		Session session = sessionFactory.openSession();
		List list = session.createCriteria(AccountBean.class)
			.list();
		session.close();
		for (Object o: list) {
			AccountBean account = (AccountBean)o;
			accounts.put(account.getAccountName(), account);
		}
		return accounts;
	}

	
	
	@Override
	@SuppressWarnings("unchecked")
	public List<DealBean> getDealsForPortfolio(PortfolioBean portfolio)
	{
		Session session = sessionFactory.openSession();
		
		List<DealBean> dealsList = null;
		
		try
		{
			// The query matches deals by portfolio entity, so the portfolio must be one Hibernate
			// can identify.
			List portfolioList =  session.createCriteria(DealBean.class)
					.add(Restrictions.eq("portfolio", portfolio))
					.list();
			dealsList = new ArrayList<DealBean>();
			for(Object dealBean : portfolioList)
				dealsList.add((DealBean)dealBean);
		}
		catch (HibernateException e)
		{
			// A query failure yields null, not an empty list.
			dealsList = null;
		}
		finally
		{
			session.close();
		}
				
		return dealsList;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<DealBean> getDeSerializedDealsForPortfolio(PortfolioBean portfolio)
	{
		Session session = sessionFactory.openSession();
		
		List<DealBean> dealsList = null;
		
		try
		{
			List portfolioList =  session.createCriteria(DealBean.class)
									.add(Restrictions.eq("portfolio", portfolio))
									.list();
			dealsList = new ArrayList<DealBean>();
			for(Object dealBean : portfolioList)
			{
				dealsList.add((DealBean)dealBean);
			}
		}
		catch (HibernateException e)
		{
			// As in getDealsForPortfolio, failure yields null.
			dealsList = null;
		}
		finally
		{
			session.close();
		}
		
		return dealsList;
	}
	
	/**
	 * Loads all of the fix data - Tradables, Banks and Portfolios to cache 
	 */
	private void loadFixData()
	{
		// Read-only queries that fill the store with the four fixed entity kinds.
		Session session = sessionFactory.openSession();
		session.beginTransaction();
		
		List portfolios = session.createQuery("from " + PortfolioBean.class.getName()).list();
		for(Object portfolio : portfolios)
			positionMemoryStore.addPortfolio((PortfolioBean)portfolio); 
		
		List banks = session.createQuery("from " + BankBean.class.getName()).list();
		for(Object bank : banks)
			positionMemoryStore.addBank((BankBean)bank);
		
		List accounts = session.createQuery("from " + AccountBean.class.getName()).list();
		for(Object account : accounts)
			positionMemoryStore.addAccount((AccountBean)account);
		
		List tradables = session.createQuery("from " + TradableBean.class.getName()).list();
		for(Object tradable : tradables)
			positionMemoryStore.addTradable((TradableBean)tradable);
		
		session.close();
	}
	
	/**
	 * Loads all of the deals found in the DB to memory and calculates the positions
	 */
	private void loadDealsToMemory()
	{
		List<DealBean> allDeals = getAllDeals();
		if (allDeals == null)
			return;
		// Replayed as LoadFromDB, so stored deals are neither published nor saved again.
		for (DealBean deal : allDeals )
			reportDealInner(deal, DealSource.LoadFromDB);
	}
	
	/**
	 * Handles storing deals to DB that were missed due to DB failure
	 */
	private void StartFallBackProcess()
	{
		// saveLostDeals runs on the GlobalTimer thread, not on the executor.
		ScheduledTask scheduledStoreTask = new ScheduledTask()
		{
			@Override
			public void onTimer()
			{
				saveLostDeals();
			}
		};
		GlobalTimer.getInstance().scheduleTask(scheduledStoreTask, 15000, 5000);
	}

	private void saveLostDeals()
	{
		// The lock is held for the whole retry so the executor thread cannot add to the list while
		// it is being iterated. A failing deal stays for the next run and the later deals are
		// still tried; the first failure is thrown once the loop is done.
		synchronized (unsavedDeals)
		{
			if (unsavedDeals.size() > 0 )
			{
				RuntimeException failure = null;
				Iterator<DealBean> unsavedIterator = unsavedDeals.iterator();
				while (unsavedIterator.hasNext())
				{
					DealBean unsavedDeal = unsavedIterator.next();
					try
					{
						// fallback=false is required: appending to the list while it is being
						// iterated would break the iterator, since this thread already holds the
						// lock.
						saveToDB(unsavedDeal, false);
					}
					catch (Exception e)
					{
						if (failure == null)
							failure = new RuntimeException(e);
						continue;
					}
					// A deal is removed only after its save succeeds.
					unsavedIterator.remove();
				}
				if (failure != null)
					throw failure;
			}
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	public List<DealBean> getAllDeals()
	{
		Session session = sessionFactory.openSession();
		session.beginTransaction();
		// All deals are returned with the session already closed.
		List<DealBean> result = session.createQuery("from " + DealBean.class.getName()).list();
		session.close();
		return result;
	}
	
	/**
	 * Only the portfolio's deals are deleted; the portfolio row stays. Returns false after a
	 * rollback.
	 */
	private boolean deleteFullPortfolioDataFromDB(PortfolioBean portfolio)
	{
		Session session = sessionFactory.openSession();
		boolean deletedSuccessfully;
		
		try
		{
			session.beginTransaction();
			session.createQuery("delete from DealBean " + 
					"where portfolio = :portfolioToDelete")
					.setEntity("portfolioToDelete", portfolio)
					.executeUpdate();
			
			session.getTransaction().commit();
			deletedSuccessfully = true;
		}
		catch (HibernateException e)
		{
			session.getTransaction().rollback();
			deletedSuccessfully = false;
		}
		finally
		{
			session.close();
		}		
		return deletedSuccessfully;
	}
	
	/**
	 * Saves all deals that are currently active to DB
	 */
	public boolean saveDeals(List<DealBean> deals)
	{
		Session session = sessionFactory.openSession();		
		boolean savedSuccessfully;
		
		try
		{			
			Date date = MarketTimeManager.instance.getInitMarketTime();
			
			session.beginTransaction();
			
			session.createQuery("delete from DealBean").executeUpdate();
			
			for (DealBean deal : deals){
				TradableBean tradable = deal.getTradable();
				if(tradable.getType().isOption() && !tradable.getExpirationDate().after(date))
					continue;
				session.save(deal);
			}
			
			session.getTransaction().commit();
			savedSuccessfully = true;
		}
		catch (HibernateException e)
		{
			session.getTransaction().rollback();
			savedSuccessfully = false;
		}
		finally
		{
			session.close();
		}
		
		return savedSuccessfully;	
	}
	
	public void deleteDeals(List<DealBean> deals) 
	{
		Session session = sessionFactory.openSession();
		try
		{
			session.beginTransaction();
			
			for(DealBean deal : deals)
			{
				session.delete(deal);
			}
			
			session.getTransaction().commit();
		}
		catch (HibernateException e)
		{
			session.getTransaction().rollback();
			throw e;
		}
		finally
		{
			session.close();
		}		
	}
	
	public void reload()
	{
		loadServer();
	}

	/**
	 * Each deal is copied into a HistoryDealBean, and all are saved in one transaction; false
	 * after a rollback.
	 */
	public boolean saveDealsToHistory(List<DealBean> historyDeals) 
	{
		boolean savedSuccessfully =false;
		Session session = sessionFactory.openSession();
		
		try {
			session.beginTransaction();
			for(DealBean historyDeal : historyDeals)
			{
				HistoryDealBean historyDealBean = new HistoryDealBean(historyDeal);
				session.save(historyDealBean);
			}
			session.getTransaction().commit();
			savedSuccessfully = true;
		}
		catch (HibernateException e)
		{
			session.getTransaction().rollback();
			savedSuccessfully = false;
		}
		finally
		{
			session.close();
		}
		return savedSuccessfully;
	}

	@Override
	public void addApplicationToPortfolios(Character applicationId, String portfolio) 
	{
		positionsChannelApplicationGroups.addApplicationToPortfolios(applicationId, portfolio);
	}
	
	@Override
	public List<Character> getPortfolioApplications(PortfolioBean portfolio) 
	{
		return positionsChannelApplicationGroups.getPortfolioApplications(portfolio);
	}

	@Override
	public Boolean reportDeals(List<DealBean> deals) 
	{
		return null;
	}

	@Override
	public Boolean keepAlive(String text) 
	{
		log.info("Keep Alive - " + text);
		return true;
	}
	
	public String getMemoryData()
	{
		return positionMemoryStore.getMemoryData();
	}
	
	/**
	 * Only createPortfolio calls this listener.
	 */
	public void setPortfolioAddedListener(PositionsServer.PortfolioAddedListener listener)
	{
		portfolioAddedListener = listener;
	}
}
