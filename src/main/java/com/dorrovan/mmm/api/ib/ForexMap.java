/*
 * Loads forex quotes and contract rows from the "forex" database schema into a lazily created
 * singleton. Construction prepares two queries and fills the quote maps once. It then reads every
 * contract row into a list and schedules a timer task that reloads the quotes over and over.
 * Quotes are keyed both by stock id and by name, and name lookups go through getTradableByName.
 * Each reload builds new Stock objects and overwrites map entries, so rows that leave the table
 * keep their last entry.
 */
package com.dorrovan.mmm.api.ib;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dorrovan.mmm.api.ib.api.IBContract;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ForexMap
{
    private static Logger log = Logger.getLogger(ForexMap.class);
    	
    private static ForexMap inst = null;

    /**
     * Stocks keyed by Stock.getId(), rebuilt from the cach table by updateStocks.
     */
    private Map<String,Stock> stocks = new HashMap<String,Stock>();
    /**
     * The same Stock objects keyed by name, read by getTradableByName.
     */
    private Map<String,Stock> stocksNames = new HashMap<String,Stock>();

	private List<IBContract> contracts; 
    private PreparedStatement psTradableChange;
    private PreparedStatement psContracts;
    private Connection conn;
    
    public static ForexMap getInst()
    {
        if (inst == null)
        {
            inst = new ForexMap();
        }
        return inst;
    }

    
    private ForexMap()
    {
    	contracts = new LinkedList<IBContract>();
        init();
    }
    
    private void init()
    {
        PlatformConnectionPool platformConnectionPool = PlatformConnectionPool.getInst();
        String schema = "forex";
        // The configured URL holds the literal text schemaName, which is replaced with forex to
        // point at that schema.
        String dbUrl = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", schema);
        this.conn = platformConnectionPool.getDBConnection(schema, dbUrl);

        try
        {
            psTradableChange = conn.prepareStatement("SELECT * FROM cach");
            psContracts = conn.prepareStatement("SELECT * FROM contract");
            // Fills the quote maps before the timer starts, so quotes are present as soon as
            // construction returns.
            updateStocks(); 
            
            
            ResultSet resultSet = psContracts.executeQuery();

            while(resultSet.next()){

    			int m_conId = resultSet.getInt(1);
    			String m_symbol = resultSet.getString(2);
    			String m_secType = resultSet.getString(3);
    			String m_expiry = resultSet.getString(4);
    			String m_strike = resultSet.getString(5);
    			String m_right = resultSet.getString(6);
    			String m_multiplier = resultSet.getString(7);
    			String m_exchange = resultSet.getString(8);
    			String m_currency = resultSet.getString(9);
    			// Any value other than "true", ignoring case, gives false. A null in column 10
    			// throws NullPointerException.
    			Boolean m_includeExpired = resultSet.getString(10).equalsIgnoreCase("true");
    			String m_localSymbol = resultSet.getString(11);

    			// Column 12 is not read.
    			String m_primaryExch = resultSet.getString(13);
    			
    	        contracts.add(new IBContract(m_conId, m_symbol, m_secType, m_expiry, m_conId, m_right, m_multiplier, m_exchange, m_currency, m_localSymbol, new LinkedList(), m_primaryExch, m_includeExpired.booleanValue()));
    	        
    		}
        
        }
        catch (SQLException e)
        {
            // A setup failure is rethrown as PlatformException, so getInst fails and no refresh
            // timer is scheduled.
            throw new PlatformException("error in getting marketData from DB", ExceptionSeverity.error, e);
        }
        
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask()
            {
                public void onTimer()
                {
                    // Refresh errors are logged and swallowed, so one failed query does not stop
                    // later runs.
                    try{
                    	updateStocks();                        
                    } catch(Exception ex){
                        log.error("error in Forex Trading connection",ex);
                    }
                }
            }, 1000, 1000);
        
        
    }

    private void updateStocks() throws SQLException
    {
        ResultSet rst = psTradableChange.executeQuery();
        {
            while (rst.next())  {
                String symbol = rst.getString(1);
                String name = rst.getString(2);
                // Column 3, the sell price, becomes the ask and column 4, the buy price, becomes
                // the bid. Non-numeric or null text throws here and ends the rest of this refresh.
                float sell = Float.valueOf(rst.getString(3));
                float buy = Float.valueOf(rst.getString(4));
                
                Stock stock = new Stock(new StockTradableIdentifier(symbol, name, TradableType.forex, Exchange.IDEAL));
                stock.setAsk(sell);
                stock.setBid(buy);
                stock.setTradingPhase(TradingPhase.Normal);
                // A row with a name or id already present replaces the earlier Stock, and entries
                // are never removed.
                stocksNames.put(stock.getName(), stock);
                stocks.put(stock.getId(), stock);
            }
        }
    }
    
    /**
     * Returns the field itself, filled once during construction.
     */
    public List<IBContract> getContracts() {
		return contracts;
	}

	/**
	 * Returns null when no quote with that name has been loaded.
	 */
	public Tradable getTradableByName(String TradableName)
    {
        return stocksNames.get(TradableName);
    }



}
