package com.dorrovan.mmm.utils.initializer;

import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dorrovan.mmm.api.TradingConnection;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.modules.utils.ModuleInitializedListener;

import java.util.List;

/**
 * This class will try and initialize and only on success will notify
 */
public class StrikesAndOptionsInitialized implements InitializationSubject, ModuleInitializedListener {

    private final TradingConnection tradingConnection;
    private final ModuleInitializedListener moduleInitializedListener;

    public StrikesAndOptionsInitialized(TradingConnection tradingConnection, ModuleInitializedListener moduleInitializedListener) {
        this.tradingConnection = tradingConnection;
        this.moduleInitializedListener = moduleInitializedListener;
    }

    /**
     * Every non-null market must be initialized and valid, otherwise false is returned;
     * an empty or null manager gives false.
     */
    @Override
    public boolean isValidForInit() {
        //Check for markets to be loaded
        boolean isValid = false;
        MarketsManager marketsManager = tradingConnection.getMarketsManager();

        if(marketsManager != null) {
            for (OptionsMarket market : marketsManager.getOptionsMarkets()) {
                if(market != null){
                    isValid = market.isInitialized();
                    if(isValid){
                        //Check for all strike tables has options and strikes
                        List<StrikeGroup> sgs = market.getStrikeGroups();
                        for (StrikeGroup sg : sgs) {
                            // Every strike group of that market must hold both strikes and
                            // options; a market with no groups stays valid.
                            isValid = isValid && !sg.getStrikes().isEmpty() && !sg.getOptions().isEmpty();
                        }
                    }
                    if(!isValid){
                        return false;
                    }
                }
            }
        }

        return isValid;
    }

    @Override
    public void initializeSubject() {
        //Notify the listener that the strikes and options are ready
        moduleInitializedListener.moduleInitialized();
    }

    @Override
    public boolean isInitialized() {
        // Always false and setInitialized stores nothing, so the polling task never releases
        // itself and keeps notifying the listener on every tick once valid.
        return false;
    }

    @Override
    public void setInitialized(boolean initialized) {

    }

    @Override
    public void moduleInitialized() {

    }
}
