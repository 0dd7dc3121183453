/*
 * Wraps one account-number string as an embeddable value so that other entities can refer to an
 * account by its number. Equality and hashing both use only that string, so it works as a map or
 * set key. toString gives the bare number.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;

import javax.persistence.Embeddable;

/**
 * Value type holding only an account number, embedded in other entities; two instances are equal when
 * the values match.
 */
@Embeddable
public class AccountNumber extends BarakModelImpl implements EmbededdEntities{

	@Display("מס חשבון")
	private String accountNumber;

	public AccountNumber(){

	}
	public AccountNumber(String accountNumber){
		this.accountNumber = accountNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	/**
	 * Changing the number while the object sits in a hash set or map changes its hash, and it can
	 * then no longer be found there.
	 */
	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing classes rather than using instanceof means a subclass instance is never equal
		// to a plain AccountNumber, even when the number is the same.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		AccountNumber other = (AccountNumber) o;
		// Two instances whose numbers are both null count as equal.
		return accountNumber != null ? accountNumber.equals(other.accountNumber) : other.accountNumber == null;
	}

	@Override
	public int hashCode() {
		// Hash 0 for a null number keeps hashCode in line with equals, which treats two nulls as
		// equal.
		return accountNumber != null ? accountNumber.hashCode() : 0;
	}

	@Override
	public String toString(){
		// Returns null when no number is set.
		return accountNumber;
	}

	public static AccountNumber create(Account account){
		// Copies the account's current number, and a later change on the account is not seen. A
		// null account throws NullPointerException.
		return new AccountNumber(account.getAccountNumber());
	}
}
