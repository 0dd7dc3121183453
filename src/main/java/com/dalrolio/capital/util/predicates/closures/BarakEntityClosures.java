/*
 * Predicates and transformers over BarakEntity and the Bank, Account, Portfolio and Company types.
 * One group follows the parent link: to test for a root, or to fetch the parent, its name or its
 * Hibernate id. Another group wraps an entity in its identifier object through that identifier
 * type's static create factory. The parent-name and parent-id transformers return null for an
 * entity without a parent. barakEntityParent returns that null parent as is.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.Account;
import com.dalrolio.capital.model.entity.AccountNumber;
import com.dalrolio.capital.model.entity.Bank;
import com.dalrolio.capital.model.entity.BankName;
import com.dalrolio.capital.model.entity.BarakEntity;
import com.dalrolio.capital.model.entity.Company;
import com.dalrolio.capital.model.entity.CompanyId;
import com.dalrolio.capital.model.entity.Portfolio;
import com.dalrolio.capital.model.entity.PortfolioId;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;

public abstract class BarakEntityClosures {

    public static final Predicate<BarakEntity> isRootEntity =
            new Predicate<BarakEntity>() {
                @Override
                public boolean evaluate(BarakEntity object) {
                    // An entity with no parent counts as a root. Every other entity evaluates to
                    // false.
                    return object.getParent() == null;
                }
            };
    public static final Predicate<Company> isHeadCompany =
            new Predicate<Company>() {
                @Override
                public boolean evaluate(Company object) {
                    // getHeadCompany is a Boolean, so the null check comes first to avoid a
                    // NullPointerException on unboxing. A null flag counts the same as false.
                    return object.getHeadCompany() != null && object.getHeadCompany();
                }
            };
    public static final Transformer<Bank, String> bankName =
            new Transformer<Bank, String>() {
                @Override
                public String transform(Bank bank) {
                    return bank.getName();
                }
            };
    /**
     * Each ...Obj transformer, this one and the three below, only delegates to the matching
     * identifier type's static create method with the entity it receives.
     */
    public static final Transformer<Bank, BankName> bankNameObj =
            new Transformer<Bank, BankName>() {
                @Override
                public BankName transform(Bank bank) {
                    return BankName.create(bank);
                }
            };
    public static final Transformer<Account, AccountNumber> AccountNumberObj =
            new Transformer<Account, AccountNumber>() {
                @Override
                public AccountNumber transform(Account account) {
                    return AccountNumber.create(account);
                }
            };
    public static final Transformer<Portfolio, PortfolioId> PortfolioIdObj =
            new Transformer<Portfolio, PortfolioId>() {
                @Override
                public PortfolioId transform(Portfolio portfolio) {
                    return PortfolioId.create(portfolio);
                }
            };
    public static final Transformer<Company, CompanyId> CompanyIdObj =
            new Transformer<Company, CompanyId>() {
                @Override
                public CompanyId transform(Company company) {
                    return CompanyId.create(company);
                }
            };
    public static final Transformer<BarakEntity, BarakEntity> barakEntityParent =
            new Transformer<BarakEntity, BarakEntity>() {
                @Override
                public BarakEntity transform(BarakEntity barakEntity) {
                    // Returns null for a root entity, so callers mapping a collection with this
                    // transformer can get null elements.
                    return barakEntity.getParent();
                }
            };
    public static final Transformer<BarakEntity, String> barakEntityParentName =
            new Transformer<BarakEntity, String>() {
                @Override
                public String transform(BarakEntity barakEntity) {
                    // Guarded so that a root entity yields null instead of throwing a
                    // NullPointerException on the missing parent.
                    return barakEntity.getParent() != null ? barakEntity.getParent().getName() : null;
                }
            };
    public static final Transformer<BarakEntity, String> entityName =
            new Transformer<BarakEntity, String>() {
                @Override
                public String transform(BarakEntity barakEntity) {
                    return barakEntity.getName();
                }
            };
    public static final Transformer<BarakEntity, Integer> barakEntityParentHibernateId =
            new Transformer<BarakEntity, Integer>() {
                @Override
                public Integer transform(BarakEntity barakEntity) {
                    // The Integer return type lets a root entity map to null. Unboxing that result
                    // into an int would throw.
                    return barakEntity.getParent() != null ? barakEntity.getParent().getHibernateId() : null;
                }
            };
}
