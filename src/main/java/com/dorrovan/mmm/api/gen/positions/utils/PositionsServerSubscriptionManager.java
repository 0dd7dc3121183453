/*
 * Keeps the client's split of position-server portfolios into a selected (listened-to) map and an
 * unselected map, both keyed by portfolio name, plus an active portfolio, and rebuilds positions
 * whenever that subscription changes. getInstance lazily creates one shared instance, which fills
 * its maps only when the client is attached to the position server; otherwise the maps and
 * listener list stay null. A subscription change turns the shared client state off, clears
 * positions and server subscriptions, refills the maps, replays each selected portfolio's existing
 * deals into every position manager before subscribing to new ones, then restores the state flags
 * and reloads OTC or OMS positions as needed. It also turns feed-handler positions and the day's
 * deals into DealBean lists that are reported to the server or copied to a file.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.entity.refactor.futures.FutureDeal;
import com.dalrolio.capital.model.entity.refactor.futures.FutureSimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.TradableBean;
import com.dalrolio.capital.ui.IDisplayable;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.fix.symbology.InstrumentIdSymbolProvider;
import com.dorrovan.mmm.api.fix.symbology.SymbolProvider;
import com.dorrovan.mmm.api.fix.symbology.TTSymbolProvider;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.client.DealsContainer;
import com.dorrovan.mmm.api.gen.positions.client.PositionsServerServices;
import com.dorrovan.mmm.api.gen.positions.client.PositionsServerServicesClient;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionManager;
import com.dorrovan.mmm.api.gen.positions.interfaces.IPositionServerDealHappenedListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.api.ApplicationMode;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quickfix.field.IDSource;

public class PositionsServerSubscriptionManager {
    private static final Logger log = Logger.getLogger(PositionsServerSubscriptionManager.class);
    /**
     * Read once when the class loads; setTitles builds a window title in client mode and only logs
     * in server mode.
     */
    public static final ApplicationMode appMode                 = GlobalProperties.getInstance().getAppMode();
    
    private static PositionsServerSubscriptionManager instance;
    /**
     * A name is normally in just one of the two maps: initLists and the String overload of
     * handleNewSubscriptionConfiguration move entries from one to the other rather than copying
     * them.
     */
    private        HashMap<String, PortfolioBean>      m_selectedPortfolios;
    private        HashMap<String, PortfolioBean>      m_UnselectedPortfolios;
	/**
	 * Null when handleNewSubscriptionConfiguration gets a null or empty active name, so readers
	 * check for null before use.
	 */
	private         PortfolioBean                       activePortfolio;
    /**
     * Holds both new-portfolio and deleted-portfolio listeners, because both add methods append to
     * this one list.
     */
    private		   ArrayList<portfolioDataChangedListener> newPortfolioListenerList;
    
    private PositionsServerSubscriptionManager() {
        // When not attached, every instance field stays null, including the maps and the listener
        // list.
        if (!PositionsServerClientState.getInstance().isPositionServerAttach()) {
            return;
        }

        // Must be created before initLists, because initLists may call createPortfolio, which
        // notifies these listeners.
        newPortfolioListenerList = new ArrayList<>();
        initLists();
	}

    /**
     * If construction throws, the error is passed to the platform handler and null is returned;
     * the next call tries to build the instance again.
     */
    public static PositionsServerSubscriptionManager getInstance() {
        if (instance == null) {
            synchronized (PositionsServerSubscriptionManager.class) {
                if (instance == null) {
                    try {
                        instance = new PositionsServerSubscriptionManager();
                    } catch (Exception e) {
                        PlatformEnvironment.getInstance().handleException(
                            new PlatformException("Error while trying to connect to position server" + e.getMessage(), e));
                    }
                }
            }
        }
        return instance;
    }

    /**
     * The unselected map is the map returned by getAllPortfolios on the services, used as it is.
     * Initial subscription names are then moved into the selected map; names the server does not
     * know are skipped without an error.
     */
    private void initLists() {
        GlobalProperties  gp = GlobalProperties.getInstance();
        PositionsServerServices ps = PositionsServerServices.getInstance();
        activePortfolio = new PortfolioBean(gp.getPortfolio());
        m_UnselectedPortfolios = ps.getAllPortfolios();
        // Assigned before the lookup below, because isPortfolioFoundInList reads both maps through
        // getAllPortfolios.
        m_selectedPortfolios = new HashMap<>();

        // A configured active portfolio that the server lacks is created there and added to the
        // unselected map.
        if (!isPortfolioFoundInList(activePortfolio.getPortfolioName())){
            createPortfolio(activePortfolio.getPortfolioName());
        }

        String[] initialPortfoliosSubscription = gp.getInitialPortfoliosSubscription();
        for (String initialPortfolio : initialPortfoliosSubscription) {
            PortfolioBean portfolio = m_UnselectedPortfolios.get(initialPortfolio);
            if (portfolio != null){
                m_selectedPortfolios.put(portfolio.getPortfolioName(), portfolio);
                m_UnselectedPortfolios.remove(portfolio.getPortfolioName());
            }
        }
    }

    /**
     * Linear, case-sensitive scan over both maps.
     */
    private boolean isPortfolioFoundInList(String portfolioName) {
        boolean found = false;
        for (PortfolioBean value : getAllPortfolios()) {
            if (value.getPortfolioName().equals(portfolioName)){
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * In client mode the portfolio names stay empty when the client is not attached, so the title
     * shows only the attach flag and account number.
     */
    public void  setTitles() {
        if (!appMode.isServer()) {
            String activePortfolioName = "";
            ArrayList<String> portfoliosNames = new ArrayList<String>();               
            if (PositionsServerClientState.getInstance().isPositionServerAttach()){
                activePortfolioName = activePortfolio != null? activePortfolio.getPortfolioName(): "";
                for (PortfolioBean portfolioBean : m_selectedPortfolios.values()) {
                    portfoliosNames.add(portfolioBean.getPortfolioName());
                }
                                
            }
            
            String newTitle = ModuleManager.changeTitle(PositionsServerClientState.getInstance().isPositionServerAttach(),
                    GlobalProperties.getInstance().getSivronAccountNumber(),
                    activePortfolioName,
                    portfoliosNames);
            log.info("Position Server subscription changed: " + newTitle);
        } else {
      	    // Server mode only logs the state; this line reads m_selectedPortfolios, which is null
      	    // if the instance was built while not attached.
      	    log.error("PositionsServerClientState :: " +
                      "Reporting=" + PositionsServerClientState.getInstance().isReportingToPositionsServer() + ", " +
                      "Listening=" + PositionsServerClientState.getInstance().isListeningToPositionsServer() + ", " +
                      "Portfolio=" + (activePortfolio != null? activePortfolio.getPortfolioName(): "") + ", " + 
                      "ListenTo=" + m_selectedPortfolios.keySet());
        }
    }
    
    public List<String> getListeningToPortfolioNames() {       
        ArrayList<String> portfoliosNames = new ArrayList<String>();

        for (PortfolioBean portfolioBean : m_selectedPortfolios.values()) {
            portfoliosNames.add(portfolioBean.getPortfolioName());
        }
        
        return portfoliosNames;
    }

    /**
     * Does nothing unless listening. Otherwise it re-applies the current flags, maps and active
     * name, which clears every position and replays all deals of the selected portfolios.
     */
    @SuppressWarnings("unchecked")
    public void refreshPositionFromServer(final Header<? extends IPositionManager> pmList, TheOnlyTradingConnection tradingConnection) {
        if (PositionsServerClientState.getInstance().isListeningToPositionsServer()) {
            // pass copies, since setMaps clears the current maps before refilling them
            handleNewSubscriptionConfiguration(PositionsServerClientState.getInstance().isListeningToPositionsServer(),
                    PositionsServerClientState.getInstance().isReportingToPositionsServer(),
                    ((HashMap<String, PortfolioBean>) m_selectedPortfolios.clone()).values(),
                    ((HashMap<String, PortfolioBean>) m_UnselectedPortfolios.clone()).values(),
                    activePortfolio != null ? activePortfolio.getPortfolioName() : null,
                    pmList,
                    tradingConnection);
        }
    }

    /**
     * Applies a complete subscription configuration; both collections must hold PortfolioBean
     * elements, because setMaps casts each one.
     */
    public void handleNewSubscriptionConfiguration(boolean pListenToPositionServer,
                                                   boolean pReportToPositionServer,
                                                   final Collection<? extends IDisplayable> portfolioSelected,
                                                   final Collection<? extends IDisplayable> portfolioUnselected,
                                                   final String activePortfolioName,
                                                   final Header<? extends IPositionManager> pmList,
                                                   TheOnlyTradingConnection tradingConnection) {
        PositionsServerServices ps = PositionsServerServices.getInstance();
        // Captured before the flags are cleared, so a switch from listening to not listening can
        // still be detected below.
        final boolean savedListeningToPositionsServer = PositionsServerClientState.getInstance().isListeningToPositionsServer();
        // Both flags stay off until the maps are rebuilt and positions are cleaned.
        PositionsServerClientState.getInstance().setListeningToPositionsServer(false);
        PositionsServerClientState.getInstance().setReportingToPositionsServer(false);

        activePortfolio = activePortfolioName != null && !activePortfolioName.equals("") ?
                             new PortfolioBean(activePortfolioName) :
                             null;

        // Example: was listening and the new flag is false gives stopped=true, so positions are
        // cleaned and reloaded from the OMS. Was not listening and the new flag is false cleans
        // nothing. A new flag of true always cleans, because every deal is replayed from the
        // server.
        boolean stoppedListeningToPositionsServer = savedListeningToPositionsServer && !pListenToPositionServer;
        boolean shouldCleanPosition = pListenToPositionServer || stoppedListeningToPositionsServer;
        if (shouldCleanPosition){
            cleanPosition(pmList, tradingConnection, ps);
        }

        // A null collection leaves that map as it was.
        setMaps(portfolioSelected, portfolioUnselected);
        PositionsServerClientState.getInstance().setListeningToPositionsServer(pListenToPositionServer);
        PositionsServerClientState.getInstance().setReportingToPositionsServer(pReportToPositionServer);
        // Reads back the flag set just above, so subscribing happens only when
        // pListenToPositionServer is true.
        if (PositionsServerClientState.getInstance().isListeningToPositionsServer()){
            subscribeToPortfolios(pmList, ps);
        }

        // OTC morning values are loaded after the server deals have been replayed.
        if (shouldCleanPosition){
            loadAllOTCs(pmList);
        }

        // Only when listening was switched off are positions rebuilt from the OMS instead of the
        // server.
        if (stoppedListeningToPositionsServer){
            loadAllRealPositionsFromOMS(pmList);
        }

        // Refreshes the title or state log with the new active portfolio and selected names.
        setTitles();
    }

    /**
     *
     * @param listenToPortfolios - list of portfolio names
     * @param reportToPortfolio - portfolio name
     */
    public void handleNewSubscriptionConfiguration(boolean pListenToPositionServer,
                                                   boolean pReportToPositionServer,
                                                   Collection<String> listenToPortfolios,
                                                   String reportToPortfolio,
                                                   TheOnlyTradingConnection tradingConnection) {
        // Starts from the union of both maps and moves each requested name into the selected map.
        // Example: unselected {A,B} and selected {C} with listenToPortfolios [B,D] gives selected
        // {B,D} and unselected {A,C}, where D is created on the server first. The maps themselves
        // change only inside the overload called below.
        Map<String, PortfolioBean> selectedPortfolios = new HashMap<>();
        Map<String, PortfolioBean> unSelectedPortfolios = new HashMap<>(m_UnselectedPortfolios);
        unSelectedPortfolios.putAll(m_selectedPortfolios);

        for (String listenToPortfolio : listenToPortfolios) {
            PortfolioBean portfolio = unSelectedPortfolios.remove(listenToPortfolio);
            if (portfolio != null) {
                selectedPortfolios.put(listenToPortfolio,portfolio);
            } else {
                PortfolioBean newPortfolio = PositionsServerServices.getInstance().createPortfolio(listenToPortfolio);
                selectedPortfolios.put(listenToPortfolio, newPortfolio);
            }
        }
        // The OMS list of the trading connection serves as the position-manager list.
        handleNewSubscriptionConfiguration(pListenToPositionServer,
                                           pReportToPositionServer,
                                           selectedPortfolios.values(),
                                           unSelectedPortfolios.values(),
                                           reportToPortfolio,
                                           tradingConnection.getOmsList(),
                                           tradingConnection);
    }

    /**
     * Walks the circular list from the node after the header until it reaches the header again; an
     * empty list skips the body.
     */
    private void loadAllRealPositionsFromOMS(Header<? extends IPositionManager> pmList ) {
        // reload real positions (send getPosition to OMS)
        for (Node<? extends IPositionManager> node = pmList.next(); node.isNotHeader(); node = node.next()) {
            node.value.reloadPositionFromOMS();
        }
    }

    /**
     * Uses the same header-to-header walk; it runs after the subscription replay in
     * handleNewSubscriptionConfiguration.
     */
    private void loadAllOTCs(Header<? extends IPositionManager> pmList) {
        // load morning values - real position values
        for (Node<? extends IPositionManager> node = pmList.next(); node.isNotHeader(); node = node.next()) {
            node.value.loadOTCToPosition();
        }
    }

    /**
     * One listener is shared by all selected portfolios and passes each deal to every position
     * manager in list order.
     */
    private void subscribeToPortfolios(final Header<? extends IPositionManager> pmList, PositionsServerServices ps) {
        IPositionServerDealHappenedListener positionServerDealHappenedListener = new IPositionServerDealHappenedListener() {
            @Override
            public void dealHappened(DealBean deal, boolean isInitialSubscription) {
                for (Node<? extends IPositionManager> node = pmList.next(); node.isNotHeader(); node = node.next()) {
                    node.value.handleDealFromPositionServer(deal, isInitialSubscription);
                }
            }
        };

        for (PortfolioBean selectedPortfolio : m_selectedPortfolios.values()) {
            String portfolioName = selectedPortfolio.getPortfolioName();
            List<DealBean> dealsForPortfolio = ps.getDealsForPortfolio(selectedPortfolio);
            // A null result means the request failed: the error is shown and that portfolio is
            // neither replayed nor subscribed.
            if (dealsForPortfolio == null) {
                PlatformUIUtils.reportErrorMsg("Error subscribing to portfolio - " + portfolioName);
                continue;
            }
            // replay the portfolio's existing deals, then subscribe to new ones
            for (DealBean deal : dealsForPortfolio) {
                positionServerDealHappenedListener.dealHappened( deal , true);
            }
            // Subscribes after the replay; the same listener then receives later deals with the
            // initial flag set to false, as the interface allows.
            ps.subscribeToPortfolio(portfolioName, positionServerDealHappenedListener);
        }
    }

    /**
     * Runs in order: drop every server subscription, notify the modules, clear the guards if a
     * GuardManager exists, then clear each position manager.
     */
    private void cleanPosition(Header<? extends IPositionManager> pmList,
                               TheOnlyTradingConnection tradingConnection,
                               PositionsServerServices ps) {
        // unsubscribe from current portfolios
        ps.unSubscribeToAll();

        // notify modules that the subscription changed
        tradingConnection.getModuleManager().positionServerSubscriptionChanged();

        GuardManager guardManager = GuardManager.getInstance();
        if (guardManager != null){
            guardManager.clear();
        }


        // clear current position
        for (Node<? extends IPositionManager> node = pmList.next(); node.isNotHeader(); node = node.next()) {
            node.value.cleanPosition();
        }
    }

    /**
     * Each element is cast to PortfolioBean, so any other IDisplayable throws ClassCastException;
     * the maps are cleared and refilled in place, not replaced.
     */
    private void setMaps(Collection<? extends IDisplayable> portfolioSelected,Collection<? extends IDisplayable> portfolioUnselected) {
        if (portfolioSelected != null) {
            m_selectedPortfolios.clear();
            for (Object o : portfolioSelected) {
                PortfolioBean portfolio = (PortfolioBean) o;
                m_selectedPortfolios.put(portfolio.getPortfolioName(), portfolio);
            }
        }

        if (portfolioUnselected != null) {
            m_UnselectedPortfolios.clear();
            for (Object o : portfolioUnselected) {
                PortfolioBean portfolio = (PortfolioBean) o;
                m_UnselectedPortfolios.put(portfolio.getPortfolioName(), portfolio);
            }
        }
    }

    /**
     * Returns the live map, so a caller that changes it changes this manager's selection.
     */
    public HashMap<String, ? extends  IDisplayable> getSelectedPortfolios() {
        return m_selectedPortfolios;
    }
    
    /**
     * Replaces the map reference; later rebuilds in setMaps then clear and refill the map passed
     * here.
     */
    public void setSelectedPortfolios(HashMap<String, PortfolioBean> m_selectedPortfolios) {
        this.m_selectedPortfolios = m_selectedPortfolios;
    }

    public HashMap<String, ? extends  IDisplayable> getUnselectedPortfolios() {
        return m_UnselectedPortfolios;
    }

    public void setUnselectedPortfolios(HashMap<String, PortfolioBean> mUnselectedPortfolios) {
        m_UnselectedPortfolios = mUnselectedPortfolios;
    }

	/**
	 * Builds a new list, unselected portfolios first, then selected; a name held in both maps
	 * appears twice.
	 */
	public Collection<PortfolioBean> getAllPortfolios() {
        List<PortfolioBean> portfolios = new ArrayList<>();
        portfolios.addAll(m_UnselectedPortfolios.values());
        portfolios.addAll(m_selectedPortfolios.values());
        return portfolios;
    }

	public Collection<PortfolioBean> getAllPortfoliosSorted() {
		return Predicates.from(getAllPortfolios()).sort().asList();
	}

    /**
     * Builds a new map; for a name in both maps the selected entry overwrites the unselected one.
     */
    public HashMap<String, ? extends IDisplayable> getAllPortfoliosMap() {
        HashMap<String,PortfolioBean> portfolios = new HashMap<>();
        portfolios.putAll(m_UnselectedPortfolios);
        portfolios.putAll(m_selectedPortfolios);
        return portfolios;
	}

	/**
	 * The server call runs first. If storing the bean or notifying listeners fails, for example
	 * because the server returned null, the error is rethrown as a RuntimeException that asks for
	 * a Portfolio setting.
	 */
	public PortfolioBean createPortfolio(String portfolioName) {
		PortfolioBean portfolio = PositionsServerServices.getInstance().createPortfolio(portfolioName);
        try {
            m_UnselectedPortfolios.put(portfolio.getPortfolioName(), portfolio);
            notifyAllNewPortfolioListeners(portfolio);
            return portfolio;
        } catch (Exception e) {
            String message = "Please set a \"Portfolio\" value in GlobalProperties";
            System.out.println(message);
            throw new RuntimeException(message);
        }
	}

    public void saveMorningValues(){
    }

    /**
     * Collects morning and futures deals first, then today's non-future deals, and reports them in
     * one call only when the list is not empty.
     */
    public void updatePortfolioWithPositions(PortfolioBean portfolio, TheOnlyTradingConnection tradingConnection) {
        List<DealBean> dealsList = new ArrayList<>();
        updatePortfolioWithMorningAmountsAndFutures(dealsList, tradingConnection, portfolio);
        updatePortfolioWithThisDaysDeals(dealsList, portfolio);

        if (dealsList.size() != 0) {
            PositionsServerServices.getInstance().reportDeals(dealsList);
        }
    }

    /**
     * Each future yields one DealBean per future deal, with false as the last constructor
     * argument; any other tradable yields at most one aggregated deal for its start amount, with
     * true.
     */
    private void updatePortfolioWithMorningAmountsAndFutures(List<DealBean> dealsList,
                                                             TheOnlyTradingConnection tradingConnection,
                                                             PortfolioBean portfolio) {
        for (Node<FeedHandler> node = tradingConnection.getFeedHandlers().next(); node.isNotHeader(); node = node.next()) {
            Collection<Tradable> allTradables = node.value.getMarketsManager().getAllTradablesFromMasterOfTradables();
            for (Tradable tradable : allTradables) {
                SimplePosition onlinePosition = tradable.getPosition().getOnlinePosition();

                AccountBean account         = new AccountBean(GlobalProperties.getInstance().getSivronAccountNumber());
                TradableBean tradableBean   = TradableBean.createTradableBean(tradable, InstrumentIdSymbolProvider.provider);
                // Today comes from the market clock, not the system clock; yesterday is one day
                // earlier.
                Date today = new Date(MarketTimeManager.instance.getMarketTime());
                Date yesterday = DateUtils.incDayToDate(today, -1);

                if (tradable.isFuture() ) {
                    // Futures are assumed to hold a FutureSimplePosition as their online position.
                    FutureSimplePosition futurePosition = (FutureSimplePosition) tradable.getPosition().getOnlinePosition();
                    for (FutureDeal deal : futurePosition.getDeals()) {
                        // Example: amountDoneToday 0 with morningAmount -5 gives a sell of 5 dated
                        // yesterday; amountDoneToday 3 gives a buy of 3 dated today.
                        boolean dealInHistory = deal.getAmountDoneToday() == 0;
                        int futureAmount = (dealInHistory? deal.getMorningAmount(): deal.getAmountDoneToday());

                        BuySell futureAction = futureAmount > 0? BuySell.buy: BuySell.sell;
                        float  futurePrice = deal.getPrice();
                        Date   dealDate = !dealInHistory? today: yesterday;

                        DealBean futureDealBean =
                            new DealBean("0", tradableBean, futureAction, Math.abs(futureAmount), futurePrice, portfolio,
                                    account,
                                    dealDate, false);

                        dealsList.add(futureDealBean);
                    }
                } else {
                    int startAmount = onlinePosition.getStartAmount();
                    // A start amount of zero adds nothing. Example: -10 becomes a sell of 10 at
                    // the tradable's base price, dated today.
                    if (startAmount != 0) {
                        float startAmountPrice = tradable.getBasePrice();

                        BuySell startAmountAction = startAmount > 0 ? BuySell.buy : BuySell.sell;
                        startAmount = Math.abs(startAmount);
                        DealBean aggregatedDeal =
                            new DealBean("0", tradableBean, startAmountAction, startAmount,
                                         startAmountPrice, portfolio, account,
                                         today,
                                         true);

                        dealsList.add(aggregatedDeal);
                    }
                }
            }
        }
    }

    /**
     * Futures are left out here, since their amounts done today already come from the future deals
     * built above.
     */
    private void updatePortfolioWithThisDaysDeals(List<DealBean> dealsList, PortfolioBean portfolio) {
        // handle deals from current day
        SymbolProvider convertOnlyEurexSymbolsProvider = new SymbolProvider() {
            @Override
            public String getSymbol(Tradable tradable) {
                // Eurex tradables take their symbol from the TT provider, all others from the
                // instrument-id provider.
                if (tradable.getExchange().equals(Exchange.Eurex)){
                    return TTSymbolProvider.provider.getSymbol(tradable);
                } else {
                    return InstrumentIdSymbolProvider.provider.getSymbol(tradable);
                }
            }

            @Override
            public IDSource getSymbolSource() {
                // No ID source is given for symbols from this provider.
                return null;
            }
        };

        for (Deal deal : DealsContainer.getInstance().getAllDeals()) {
            if (! deal.getTradable().isFuture()) {
                DealBean doneTodayDeal = deal.getDealBean(portfolio.getPortfolioName(),convertOnlyEurexSymbolsProvider);
                dealsList.add(doneTodayDeal);
            }
        }
    }

    public PortfolioBean getActivePortfolio() {
        return activePortfolio;
    }

    /**
     * New and deleted listeners share one list, so each one receives both kinds of notice.
     */
    public void addNewPortfolioListener(portfolioDataChangedListener listener){
        newPortfolioListenerList.add(listener);
    }

    private void notifyAllNewPortfolioListeners(PortfolioBean portfolio) {
        for (portfolioDataChangedListener actionListener : newPortfolioListenerList) {
            actionListener.portfolioChanged(portfolio);
        }
    }

    public void addDeletedPortfolioListener(portfolioDataChangedListener listener) {
        newPortfolioListenerList.add(listener);
    }

    private void notifyAllDeletedPortfolioListeners(PortfolioBean portfolio) {
        for (portfolioDataChangedListener actionListener : newPortfolioListenerList) {
            actionListener.portfolioChanged(portfolio);
        }
    }
    
    /**
     * Only forwards the name to the services; the local maps are left unchanged.
     */
    public void clearPortfolio(String PortfolioName) {
    	PositionsServerServices.getInstance().clearPortfolio(PortfolioName);
    }
    
    
    /**
     * A single callback serves both new-portfolio and deleted-portfolio notices.
     */
    public interface portfolioDataChangedListener {
        void portfolioChanged(PortfolioBean portfolio);
    }

    /**
     * Feeds deals to the OMS list instead of position managers and leaves the maps, the active
     * portfolio and the client state unchanged. Empty names are skipped; a failed deal request
     * shows an error and that portfolio is not subscribed.
     */
    public void initialSubscription(final Header<OMS> omsList) {
        GlobalProperties  gp = GlobalProperties.getInstance();
        PositionsServerServices ps = PositionsServerServices.getInstance();
        String[] initialPortfoliosSubscription = gp.getInitialPortfoliosSubscription();

        IPositionServerDealHappenedListener positionServerDealHappenedListener = new IPositionServerDealHappenedListener() {
            @Override
            public void dealHappened(DealBean deal, boolean isInitialSubscription) {
                for (Node<OMS> node = omsList.next(); node.isNotHeader(); node = node.next()) {
                    node.value.handleDealFromPositionServer(deal, isInitialSubscription);
                }
            }
        };

        for (String portfolioName : initialPortfoliosSubscription) {
            if (!portfolioName.equalsIgnoreCase("")){
                PortfolioBean portfolio = new PortfolioBean(portfolioName);
                List<DealBean> dealsForPortfolio = ps.getDealsForPortfolio(portfolio);
                if(dealsForPortfolio != null){
                    for (DealBean deal : dealsForPortfolio) {
                        positionServerDealHappenedListener.dealHappened(deal, true);
                    }
                    ps.subscribeToPortfolio(portfolioName, positionServerDealHappenedListener);
                } else {
                    PlatformUIUtils.reportErrorMsg("Error subscribing to portfolio - " + portfolioName);
                }
            }
        }
    }

    /**
     * The file is read before positions are cleaned, so this also unsubscribes from every
     * portfolio. Each file deal is then passed to every manager as an initial deal; the listening
     * flags and maps stay as they were.
     */
    public void loadDealsFromFile(final Header<? extends IPositionManager> pmList,
                                  TheOnlyTradingConnection tradingConnection) {
        List<DealBean> dealsFromFile = PositionsServerServicesClient.loadDealsFromFile();
        cleanPosition(pmList, tradingConnection, PositionsServerServices.getInstance());

        for (DealBean dealBean : dealsFromFile) {
            for (Node<? extends IPositionManager> node = pmList.next(); node.isNotHeader(); node = node.next()) {
                node.value.handleDealFromPositionServer(dealBean, true);
            }
        }
    }

    /**
     * Builds the same deals as a server update, but for the active portfolio, and writes them to
     * the file. With no active portfolio the deals carry an empty portfolio name. An empty list
     * leaves the existing file unchanged.
     */
    public void copyDealsToFile(TheOnlyTradingConnection tradingConnection) {
        List<DealBean> dealsList = new ArrayList<>();
        PortfolioBean portfolio = getActivePortfolio() != null ? getActivePortfolio() : new PortfolioBean("");
        updatePortfolioWithMorningAmountsAndFutures(dealsList, tradingConnection, portfolio);
        updatePortfolioWithThisDaysDeals(dealsList, portfolio);

        if (dealsList.size() != 0) {
            PositionsServerServicesClient.clearFileAndCopyAllDeals(dealsList);
        }
    }
}
