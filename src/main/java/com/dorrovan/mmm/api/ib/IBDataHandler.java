/*
 * Receiver for raw string data and for fixed data given as a string, a StockOption or a Stock.
 */
package com.dorrovan.mmm.api.ib;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockOption;

public interface IBDataHandler {

    void handleData(String data);

	void handleFixedData(String data);

	void handleFixedData(StockOption tradable);

	void handleFixedData(Stock tradable);
}
