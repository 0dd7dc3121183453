/*
 * Groups two-sided quotes sent together under one quote id, user reference and account, with a cap
 * on how many it holds. The cap is read from global properties. Callers are expected to check
 * isNotFull before calling addQuote, because addQuote itself never enforces the limit.
 */
package com.dorrovan.mmm.orders.twosided;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.quoting.QuotingEventInput;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.List;

public class MassQuote implements QuotingEventInput {
    private String quoteId;
    private String userReference;
    private Account account;
    private List<TwoSidedQuote> quotes = new ArrayList<TwoSidedQuote>();
    /**
     * Static and final, so the limit is read once when the class loads. Later changes to the
     * property have no effect for the rest of the run.
     */
    private static final int maxQuotes = GlobalProperties.getInstance().getMaxQuotesInMassQuote();

    public MassQuote(String quoteId, String userReference, Account account) {
        this.quoteId = quoteId;
        this.userReference = userReference;
        this.account = account;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    public String getUserReference() {
        return userReference;
    }

    public void setUserReference(String userReference) {
        this.userReference = userReference;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Returns the backing list itself, so any additions or removals a caller makes change this
     * mass quote's contents directly.
     */
    public List<TwoSidedQuote> getQuotes() {
        return quotes;
    }

    public void addQuote(TwoSidedQuote twoSidedQuote) {
        quotes.add(twoSidedQuote);
    }

    /**
     * Delegates to ArrayList.get, so an index outside 0 to size minus one throws
     * IndexOutOfBoundsException.
     */
    public TwoSidedQuote getQuote(int i) {
        return quotes.get(i);
    }

    /**
     * With a limit of 3, two quotes gives true and three gives false. If the limit is zero or
     * negative, this is always false.
     */
    public boolean isNotFull() {
        return quotes.size() < maxQuotes;
    }

    /**
     * Dereferences account, so a mass quote built with a null account throws NullPointerException
     * here.
     */
    @Override
    public String toString() {
        return "MassQuote{" +
               "quoteId='" + quoteId + '\'' +
               ", userRef='" + userReference + '\'' +
               ", account=" + account.getAccountNumber() +
               '}';
    }
}
