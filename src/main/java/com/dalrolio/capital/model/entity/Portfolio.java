/*
 * Persistent portfolio node in a tree: each portfolio may have a parent and sub-portfolios, and
 * holds accounts, trading parameters, strategy metadata, ordered strategy relationships and
 * ordered security rules. Mapping annotations sit on the getters, so Hibernate reads and writes
 * state through these accessors rather than the fields. Names must be unique in the table.
 * Equality compares danelId and name only where both sides have them, and hashCode is built from
 * the name alone.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakListModel;
import com.dalrolio.capital.model.entity.parameters.TradingParameters;
import com.dalrolio.capital.model.strategy.BarakStrategyRelationship;
import com.dalrolio.capital.settings.security.EntitySecurityRule;
import com.dalrolio.capital.settings.strategy.StrategyMetaData;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@Table(uniqueConstraints={@UniqueConstraint(columnNames={"name"})})
@Display("תיק")
public class Portfolio extends BarakEntity<Portfolio>{
    private Integer hibernateId;
    private Integer danelId;
    @Key @Display(value = "שם",editable = false)
    private String name;
    private Portfolio parentPortfolio;
    // The three list fields start as BarakListModel so addSubPortfolios, addAccounts and
    // addToStrategiesList work on a new object; a setter call replaces the list with whatever is
    // passed, including null.
    private List<Portfolio> subPortfolios = new BarakListModel<Portfolio>();
    private List<Account> accounts = new BarakListModel<Account>();
    // entityTradingParameters, strategies and entitySecurityRules start null and stay so until
    // set, so callers must check before iterating on a fresh portfolio.
    private List<TradingParameters> entityTradingParameters;

    private List<StrategyMetaData> strategies;
    private Boolean disableBasketContractStrategy;
    private List<EntitySecurityRule> entitySecurityRules;
    private List<BarakStrategyRelationship> strategiesList = new BarakListModel<BarakStrategyRelationship>();


	// The id is generated by the persistence provider on save, so it stays null on an unsaved
	// portfolio.
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Integer getHibernateId() {
		return hibernateId;
	}

	public void setHibernateId(Integer id) {
		this.hibernateId = id;
	}

    public void setDanelId(Integer danelId) {
        this.danelId = danelId;
    }

    public Integer getDanelId() {
        return danelId;
    }

    @Override
	public String getName() {
		return name;
	}

    // Returned in orderNumber order when loaded, and saving or updating the portfolio saves or
    // updates its relationships too.
    @Override
    @OrderBy(value="orderNumber")
    @OneToMany(targetEntity = BarakStrategyRelationship.class)
    @Cascade(value = org.hibernate.annotations.CascadeType.SAVE_UPDATE)
    public List<BarakStrategyRelationship> getStrategiesList() {
        return strategiesList;
    }

    @Override
    public void setStrategiesList(List<BarakStrategyRelationship> strategiesList) {
        this.strategiesList = strategiesList;
    }

    @Override
    @Transient
    public void addToStrategiesList(BarakStrategyRelationship barakStrategyRelationship) {
        strategiesList.add(barakStrategyRelationship);
    }

    @UIBindable
	public void setName(String name) {
		this.name = name;
	}

    @Override @ManyToOne(cascade = {javax.persistence.CascadeType.PERSIST, javax.persistence.CascadeType.REFRESH},targetEntity = Portfolio.class)
    public Portfolio getParent() {
        return parentPortfolio;
    }

    @Override
    public void setParent(Portfolio parent) {
        this.parentPortfolio = parent;
    }

    // Cascade ALL means persisting, merging or removing a portfolio does the same to every
    // sub-portfolio in this list.
    @Override @OneToMany(cascade = javax.persistence.CascadeType.ALL,targetEntity = Portfolio.class)
    public List<Portfolio> getChildrens() {
        return subPortfolios;
    }

    public void setChildrens(List<Portfolio> subPortfolios) {
        this.subPortfolios = subPortfolios;
    }

    @Override
    @OneToMany(targetEntity = Account.class)
    public List<Account> getAccounts() {
        return accounts;
    }

    @Override
    @OneToMany(targetEntity = TradingParameters.class, cascade = javax.persistence.CascadeType.ALL)
    public List<TradingParameters> getEntityTradingParameters() {
        return entityTradingParameters;
    }

    @Override
    public void setEntityTradingParameters(List<TradingParameters> entityTradingParameters) {
        this.entityTradingParameters = entityTradingParameters;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }
    // Calling with no arguments adds nothing; a null array throws, while a null element is
    // appended as null.
    public void addAccounts(Account ... accounts) {
        this.accounts.addAll(Arrays.asList(accounts));
    }

    // Only appends to the list; it does not call setParent on the added portfolios, so the parent
    // link is set separately.
    public void addSubPortfolios(Portfolio ... portfolios) {
        subPortfolios.addAll(Arrays.asList(portfolios));  
    }

    @Override
    @ManyToMany
    public List<StrategyMetaData> getStrategies() {
        return strategies;
    }

    @Override
    public void setStrategies(List<StrategyMetaData> strategies) {
        this.strategies = strategies;
    }

    @Override
    public Boolean getDisableBasketContractStrategy() {
        return disableBasketContractStrategy;
    }

    @Override
    public void setDisableBasketContractStrategy(Boolean disableBasketContractStrategy) {
        this.disableBasketContractStrategy = disableBasketContractStrategy;
    }

    // Loaded in location order; rules removed from this list are deleted as orphans when the
    // portfolio is saved.
    @Override
    @OrderBy(value = "location")
    @OneToMany
    @Cascade({CascadeType.DELETE_ORPHAN,CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
    public List<EntitySecurityRule> getEntitySecurityRules() {
        return entitySecurityRules;
    }

    @Override
    public void setEntitySecurityRules(List<EntitySecurityRule> entitySecurityRules) {
        this.entitySecurityRules = entitySecurityRules;
    }

    @Override
	public String toString() {
		return name;
	}

    // Worked cases: (danelId 5, name X) equals (null, X) because the id check is skipped; (5, X)
    // does not equal (6, X); (5, null) equals (5, Y) because the name check is skipped; two
    // portfolios with both fields null are equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Portfolio)) return false;

        Portfolio portfolio = (Portfolio) o;

        if (danelId != null && portfolio.danelId != null ) {
            if(!danelId.equals(portfolio.danelId)) {
                return false;
            }
        }

        if (name != null && portfolio.name != null && !name.equals(portfolio.name)){
            return false;
        }
        return true;
    }

    // Hashes only the name, because equals ignores danelId when it is null on either side.
    @Override
    public int hashCode() {
        int result = 0;
        // Since result starts at 0, the value is just name.hashCode(), or 0 when the name is null.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
