/*
 * Holds an account number and a manager number, both fixed at construction; only the account
 * number is exposed through Account.
 */
package com.dorrovan.mmm.api.fmr;

import com.dalrolio.capital.model.entity.refactor.Account;

public class FmrAccount implements Account {

    private final String accountNumber;
    private final String managerNumber;

    public FmrAccount(String accountNumber, String managerNumber) {
        this.accountNumber = accountNumber;
        this.managerNumber = managerNumber;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Read only through this class, not through Account.
     */
    public String getManagerNumber() {
        return managerNumber;
    }
}
