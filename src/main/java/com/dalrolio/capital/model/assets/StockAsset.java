/*
 * Persistent asset for a stock, stored with discriminator "Stock" and identified only by its
 * TradableStringID. The ID supplies the name and Hebrew name at construction time.
 */
package com.dalrolio.capital.model.assets;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.entity.TradableStringID;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

@Entity
@DiscriminatorValue("Stock")
@Display(value = "מנייה")
public class StockAsset extends Asset {
	@Key
	private TradableStringID stockStringID;

	public StockAsset() {
		// All three name fields start as the same fixed label.
		super("יחידות בורסה", "יחידות בורסה", "יחידות בורסה");
	}

	public StockAsset(TradableStringID stockStringID) {
		// this() sets the label first. The lines below then overwrite name and hebName from the
		// ID, while unitDisplayName keeps the label. A null ID throws NullPointerException.
		this();
		this.setStockStringID(stockStringID);
		this.name = stockStringID.getTradableStringId();
		this.hebName = stockStringID.getTradableName();
	}

	public TradableStringID getStockStringID() {
		return stockStringID;
	}

	public void setStockStringID(TradableStringID stockStringID) {
		// Unlike the constructor, this setter leaves the name fields unchanged.
		this.stockStringID = stockStringID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof StockAsset))
			return false;

		StockAsset that = (StockAsset) o;

		// Only the ID decides equality; names are ignored, and two stocks with no ID are equal.
		return stockStringID != null ? stockStringID.equals(that.stockStringID) : that.stockStringID == null;
	}

	@Override
	public int hashCode() {
		return stockStringID != null ? stockStringID.hashCode() : 0;
	}
}
