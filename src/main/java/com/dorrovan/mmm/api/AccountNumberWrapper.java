package com.dorrovan.mmm.api;

import com.dalrolio.capital.model.entity.refactor.Account;

/**
 * An {@link Account} that is nothing but the account number an OMS reported.
 */
public class AccountNumberWrapper implements Account {

	private final String accountNumber;

	/**
	 * The number is stored as given and returned unchanged.
	 */
	public AccountNumberWrapper(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	@Override
	public String getAccountNumber() {
		return accountNumber;
	}
}
