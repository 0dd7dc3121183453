/*
 * Contract for any type that exposes its account number as a string.
 */
package com.dalrolio.capital.model.entity.refactor;

public interface Account {
    public String getAccountNumber();
}
