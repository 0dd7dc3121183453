package com.dorrovan.mmm.api.sivron;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.utils.GlobalProperties;

/**
 * Sivron trading account: account number, its manager account and a display name. Two instances
 * are equal when account number and manager account match, so they can serve as map keys.
 */
public class SivronAccount implements Account {

    /**
     * accountName is not part of equals or hashCode, so one account under two display names is a
     * single map key.
     */
    private final String accountNumber;
    private final String managerAccount;
    private final String accountName;

    /**
     * Takes account number and manager from GlobalProperties at construction time.
     */
    public SivronAccount() {
        this(GlobalProperties.getInstance().getSivronAccountNumber(),
             GlobalProperties.getInstance().getSivronAccountManager(), "");
    }

    public SivronAccount(String accountNumber) {
        this(accountNumber, GlobalProperties.getInstance().getSivronAccountManager(), "");
    }

    public SivronAccount(String accountNumber, String managerAccount, String accountName) {
        this.accountNumber = accountNumber;
        this.managerAccount = managerAccount;
        this.accountName = accountName;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SivronAccount))
            return false;
        SivronAccount other = (SivronAccount) o;
        // A null account number or manager account equals only another null in the same field.
        return (accountNumber != null ? accountNumber.equals(other.accountNumber) : other.accountNumber == null)
                && (managerAccount != null ? managerAccount.equals(other.managerAccount) : other.managerAccount == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, with null counted as 0, so equal
        // accounts always hash alike.
        int result = (accountNumber != null ? accountNumber.hashCode() : 0);
        return 31 * result + (managerAccount != null ? managerAccount.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Returns the bare number, which is null when the account was built with a null number.
        return accountNumber;
    }
}
