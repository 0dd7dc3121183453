/*
 * Resolves an Account from its account number string.
 */
package com.dalrolio.capital.model.entity;

public interface AccountProxy {
	Account getAccount(String accountNumber);
}
