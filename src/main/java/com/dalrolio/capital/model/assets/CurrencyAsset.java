/*
 * Stores a currency as an asset, keyed by its Currency constant. Setting the currency also copies
 * its names into the name fields that the class inherits, so those fields follow whatever currency
 * was last set to a non-null value.
 */
package com.dalrolio.capital.model.assets;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.enums.Currency;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Rows of this subtype carry "Currency" as their discriminator value, so changing the string
 * leaves rows already stored under the old value unmatched.
 */
@Entity
@DiscriminatorValue("Currency")
@Display(value="מטבע")
public class CurrencyAsset extends Asset {
	@Key
	private Currency currency;

	public CurrencyAsset() {
	}

	public CurrencyAsset(Currency currency) {
		// Goes through the setter, so an object built this way has its name fields filled as well.
		this.setCurrency(currency);
	}

	/**
	 * Stored by constant name, so reordering Currency constants is harmless, but renaming one
	 * leaves stored rows that no longer match a constant.
	 */
	@Enumerated(EnumType.STRING)
	public Currency getCurrency() {
		return currency;
	}

	/**
	 * Name fields are filled only for a non-null currency; passing null keeps the old names.
	 */
	public void setCurrency(Currency currency) {
		this.currency = currency;
		if (currency != null) {
			this.name = currency.getName();
			this.hebName = currency.getHebName();
			// The unit display name takes the Hebrew name too.
			this.unitDisplayName = currency.getHebName();
		}
	}
}
