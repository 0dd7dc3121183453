/*
 * Declares three operations for runners that handle base assets: one turns a collection of
 * BaseAsset objects, a TheOnlyTradingConnection and an Account into a list of Module objects, one
 * takes such a module list, and one takes base assets to remove.
 */
package com.dorrovan.mmm.runner;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.Module;

import java.util.Collection;
import java.util.List;

public interface BaseAssetAddableRunner {

    public List<Module> createModulesAndGUIForBaseAssets(Collection<BaseAsset> baseAssets, 
                                                         TheOnlyTradingConnection tradingConnection,
                                                         Account account);
    
    public void afterConnected(List<Module> modules);
    
    public void removeBaseAssets(Collection<BaseAsset> deletedBaseAssets);
    
}
