/*
 * Value object for an account number paired with a manager number. Equality and hashing use both
 * fields, and either one may be null.
 */
package com.dorrovan.mmm.api.ib;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.utils.GlobalProperties;

public class IBAccount implements Account{

    private final String accountNumber;
    private final String managerNumber;

    /**
     * Both values come from the GlobalProperties singleton each time this constructor runs.
     */
    public IBAccount(){
        this(GlobalProperties.getInstance().getIbAccountNumber(),
             GlobalProperties.getInstance().getIbAccountManager()) ;
    }

    public IBAccount(String accountNumber) {
        // The manager number defaults to an empty string, not null. So IBAccount("A") equals
        // IBAccount("A", "") but not IBAccount("A", null).
        this(accountNumber,"");

    }
    public IBAccount(String accountNumber, String managerNumber) {
        this.accountNumber = accountNumber;
        this.managerNumber= managerNumber;

    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    public String getManagerNumber() {
        return managerNumber;
    }

    @Override
	public boolean equals(Object o) {
            if (this == o)
                return true;
            // The instanceof check lets a subclass instance compare equal to a plain IBAccount
            // with the same fields.
            if (!(o instanceof IBAccount))
                return false;

            IBAccount ibAccount = (IBAccount) o;

            // This comparison is null-safe: two null account numbers count as equal.
            if (accountNumber != null ? !accountNumber.equals(ibAccount.accountNumber) : ibAccount.accountNumber != null)
                return false;
            if (managerNumber != null ? !managerNumber.equals(ibAccount.managerNumber) : ibAccount.managerNumber != null)
                return false;

            return true;
        }

    @Override
	public int hashCode() {
            int result;
            result = (accountNumber != null ? accountNumber.hashCode() : 0);
            // A null field hashes as 0. This keeps the hash consistent with equals.
            result = 31 * result + (managerNumber != null ? managerNumber.hashCode() : 0);
            return result;
        }


}
