/*
 * Holds constant Transformer and Predicate instances over Account, each an anonymous class with no
 * fields of its own, so one instance can be shared freely. They read the account number as text or
 * as a Long, read the bank name, test for a holding portfolio, or turn one of the account's
 * position collections into an iterator. Only the three position transformers accept a null
 * account or a null or empty collection, yielding an iterator over nothing in that case; the other
 * members dereference their input directly and throw on null.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.Account;
import com.dalrolio.capital.model.entity.Bank;
import com.dalrolio.capital.model.entity.BankPosition;
import com.dalrolio.capital.model.entity.TradablePosition;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class AccountClosures {

    public static final Transformer<Account, String> accountNumber =
            new Transformer<Account, String>() {
                @Override
                public String transform(Account input) {
                    return input.getAccountNumber();
                }
            };

    public static final Transformer<Account, Long> shortAccountNumber =
            new Transformer<Account, Long>() {
                @Override
                public Long transform(Account input) {
                    // Long.valueOf parses the account number text, so "00123" becomes 123;
                    // non-numeric text, or a null number, throws NumberFormatException.
                    return Long.valueOf(input.getAccountNumber());
                }
            };
    /**
     * Evaluates to true when the account has a holding portfolio, that is when getHoldingPortfolio
     * is non-null.
     */
    public static final Predicate<Account> withoutPortfolio =
            new Predicate<Account>() {
                @Override
                public boolean evaluate(Account account) {
                    return account.getHoldingPortfolio() != null;
                }
            };
    public static final Transformer<Account, String> bank =
            new Transformer<Account, String>() {
                @Override
                public String transform(Account input) {
                    Bank bank = input.getBank();
                    // An account without a bank maps to an empty string instead of null, so
                    // callers grouping or sorting by bank name get no null key.
                    return bank != null ? bank.getName() : "";
                }
            };
    public static final Transformer<Account, Iterator<TradablePosition>> toTradablePositions =
            new Transformer<Account, Iterator<TradablePosition>>() {

                @Override
                public Iterator<TradablePosition> transform(Account input) {
                    // Elements are copied into a new list, so removing through the returned
                    // iterator changes only that list and never the account's own collection.
                    Collection<TradablePosition> tradablePositions = new ArrayList<TradablePosition>();
                    if (input != null && input.getTradablePositions() != null && !input.getTradablePositions().isEmpty()) {
                        tradablePositions.addAll(input.getTradablePositions());
                    }
                    return tradablePositions.iterator();
                }
            };
    public static final Transformer<Account, Iterator<BankPosition>> toBankPositions =
            new Transformer<Account, Iterator<BankPosition>>() {

                @Override
                public Iterator<BankPosition> transform(Account input) {
                    // Starts from Guava's empty immutable set, whose iterator cannot remove.
                    // Unlike the tradable and cash variants, a non-empty bank-position collection
                    // is not copied, so the iterator walks the account's own collection.
                    Collection<BankPosition> tradablePositions = ImmutableSet.of();
                    if (input != null && input.getBankPositions() != null && !input.getBankPositions().isEmpty()) {
                        tradablePositions = input.getBankPositions();
                    }
                    return tradablePositions.iterator();
                }
            };
    public static final Transformer<Account, Iterator<TradablePosition>> toCashPositions =
            new Transformer<Account, Iterator<TradablePosition>>() {

                @Override
                public Iterator<TradablePosition> transform(Account input) {
                    // Same copy-into-a-new-list pattern as toTradablePositions, applied to the
                    // cash positions; a null account or null or empty collection gives an empty
                    // iterator.
                    Collection<TradablePosition> cashPositions = new ArrayList<TradablePosition>();
                    if (input != null && input.getCashPositions() != null && !input.getCashPositions().isEmpty()) {
                        cashPositions.addAll(input.getCashPositions());
                    }
                    return cashPositions.iterator();
                }
            };
}
