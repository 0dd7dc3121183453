/*
 * Wraps a portfolio's key as an embeddable value. That key is the portfolio's name, so a value
 * made before a rename no longer equals one made from the renamed portfolio. Equality, hashing and
 * toString all use only that string.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;

import javax.persistence.Embeddable;

/**
 * Value type holding only a portfolio's key, its name, embedded in other entities; two instances are equal when
 * the values match.
 */
@Embeddable
public class PortfolioId extends BarakModelImpl implements EmbededdEntities{

	@Display("תיק")
	private String portfolioId;

	public PortfolioId(){

	}
	public PortfolioId(String portfolioId){
		this.portfolioId = portfolioId;
	}

	public String getPortfolioId() {
		return portfolioId;
	}

	/**
	 * Changing the key while the object is a hash key strands it in the wrong bucket.
	 */
	public void setPortfolioId(String portfolioId) {
		this.portfolioId = portfolioId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Classes must match exactly, so subclass instances never compare equal.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		PortfolioId other = (PortfolioId) o;
		// Two instances with null keys are equal.
		return portfolioId != null ? portfolioId.equals(other.portfolioId) : other.portfolioId == null;
	}

	@Override
	public int hashCode() {
		// A null key hashes to 0, which is consistent with equals treating two null keys as equal.
		return portfolioId != null ? portfolioId.hashCode() : 0;
	}

	@Override
	public String toString(){
		return portfolioId;
	}

	public static PortfolioId create(Portfolio portfolio){
		// Takes the name at call time, and a null portfolio throws NullPointerException.
		return new PortfolioId(portfolio.getName());
	}
}
