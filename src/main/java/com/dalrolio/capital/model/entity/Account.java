/*
 * Persistent account keyed by a unique account number, which also serves as its name, its string
 * form and the sole basis of equality. Hibernate reads and writes it through the getters, since
 * the id annotation sits on getHibernateId. The annotated collections map its strategy
 * relationships, security rules, trading parameters, bank positions and strategies. Tradable and
 * cash positions are not stored here; they are fetched on demand from a TradablePositionsProxy by
 * account number, so setTradablePositionsProxy must be called before either getter. As a root
 * entity it reports no parent, children or sub-accounts.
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

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@Table(uniqueConstraints = { @UniqueConstraint(columnNames = { "accountNumber" })})
@Display("חשבון")//NOI18N
public class Account extends BarakEntity<BarakEntity> {

	private Integer hibernateId;

	@Display(value = "מס חשבון", editable = false)//NOI18N
	@Key
	private String accountNumber;

	@Display(value = "בנק", editable = false)//NOI18N
	private Bank bank;

	private Company ownerCompany;

	private Portfolio holdingPortfolio;

	private TradablePositionsProxy tradablePositionsProxy;

	private List<BankPosition> bankPositions;

	private List<TradingParameters> entityTradingParameters;

	private List<StrategyMetaData> strategies;

	private Boolean disableBasketContractStrategy;

	private List<EntitySecurityRule> entitySecurityRules;

	// Starts as an empty BarakListModel so addToStrategiesList works on a new account; Hibernate
	// may later replace it through setStrategiesList with its own loaded collection.
	private List<BarakStrategyRelationship> strategiesList = new BarakListModel<BarakStrategyRelationship>();

	@Deprecated
	public Account() {
	}

	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Integer getHibernateId() {
		return hibernateId;
	}

	public void setHibernateId(Integer hibernateId) {
		this.hibernateId = hibernateId;
	}

	@Override
	public String getName() {
		return accountNumber;
	}

	// Only SAVE_UPDATE cascades, so removing an element from this list unlinks it but does not
	// delete the relationship row; elements load sorted by their orderNumber.
	@OrderBy(value = "orderNumber")
	@Override
	@OneToMany(targetEntity = BarakStrategyRelationship.class)
	@Cascade(value = {CascadeType.SAVE_UPDATE})
	public List<BarakStrategyRelationship> getStrategiesList() {
		return this.strategiesList;
	}

	@Override
	public void setStrategiesList(List<BarakStrategyRelationship> strategiesList) {
		this.strategiesList = strategiesList;
	}

	/**
	 * This method will add a new BarakStrategyRelationship to the existing list
	 *
	 * @param barakStrategyRelationship
	 */
	@Override
	public void addToStrategiesList(BarakStrategyRelationship barakStrategyRelationship) {
		this.strategiesList.add(barakStrategyRelationship);
	}

	// Writes the same field as setAccountNumber, so renaming an account changes its key, its
	// equality and its hash code; do not rename an account while it sits in a hash-based
	// collection.
	public void setName(String name) {
		this.accountNumber = name;
	}

	@OneToOne(targetEntity = Company.class)
	public Company getOwnerCompany() {
		return ownerCompany;
	}

	public void setOwnerCompany(Company ownerCompany) {
		this.ownerCompany = ownerCompany;
	}

	@OneToOne(targetEntity = Portfolio.class)
	public Portfolio getHoldingPortfolio() {
		return this.holdingPortfolio;
	}

	@UIBindable
	public void setHoldingPortfolio(Portfolio portfolio) {
		this.holdingPortfolio = portfolio;
	}

	@Override
	public String toString() {
		return this.accountNumber;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountMumber) {
		this.accountNumber = accountMumber;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Bank getBank() {
		return this.bank;
	}

	@UIBindable
	public void setBank(Bank bank) {
		this.bank = bank;
	}

	@Transient
	public void setTradablePositionsProxy(TradablePositionsProxy tradablePositionsProxy) {
		this.tradablePositionsProxy = tradablePositionsProxy;
	}

	// Asks the proxy for the positions of the current account number on each call; the proxy field
	// is transient and starts null.
	@Transient
	public List<TradablePosition> getTradablePositions() {
		return this.tradablePositionsProxy.getPositions(this.accountNumber);
	}

	// DELETE_ORPHAN means a rule removed from this list is deleted on flush; rules load ordered by
	// location.
	@Override
	@OrderBy(value = "location")
	@OneToMany
	@Cascade(value = {CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
	public List<EntitySecurityRule> getEntitySecurityRules() {
		return entitySecurityRules;
	}

	@Override
	public void setEntitySecurityRules(List<EntitySecurityRule> entitySecurityRules) {
		this.entitySecurityRules = entitySecurityRules;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Account)) {
			return false;
		}

		Account account = (Account) o;

		// Two accounts are equal when their account numbers are equal or both null; bank, owner
		// and lists are ignored, e.g. two instances with number "1234" at different banks compare
		// equal.
		if (accountNumber != null
				? !accountNumber.equals(account.accountNumber): account.accountNumber != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// A null account number hashes to 0, matching equals, which treats two null numbers as
		// equal.
		return accountNumber != null ? accountNumber.hashCode(): 0;
	}

	@Override
	@Transient
	public BarakEntity getParent() {
		return null;
	}

	// The parent is discarded, so getParent stays null.
	@Override
	@Transient
	public void setParent(BarakEntity parent) {
	}

	@Override
	@Transient
	public List<BarakEntity> getChildrens() {
		return null;
	}

	@Override
	@Transient
	public List<Account> getAccounts() {
		return null;
	}

	@Override
	@OneToMany(targetEntity = TradingParameters.class, cascade = javax.persistence.CascadeType.ALL)
	public List<TradingParameters> getEntityTradingParameters() {
		return this.entityTradingParameters;
	}

	@Override
	public void setEntityTradingParameters(List<TradingParameters> entityTradingParameters) {
		this.entityTradingParameters = entityTradingParameters;
	}

	// Cascades every operation and also DELETE_ORPHAN, so positions dropped from the list are
	// deleted rather than left without an account.
	@OneToMany(cascade=javax.persistence.CascadeType.ALL, targetEntity=BankPosition.class)
	@Cascade(CascadeType.DELETE_ORPHAN)
	public List<BankPosition> getBankPositions() {
		return bankPositions;
	}
	
	public void setBankPositions(List<BankPosition> positions) {
		this.bankPositions = positions;
	}
	
	// Same lookup path as getTradablePositions, but through the proxy's cash query.
	@Transient
	public List<TradablePosition> getCashPositions() {
		return this.tradablePositionsProxy.getCashPositions(this.accountNumber);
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
	public void setDisableBasketContractStrategy(
			Boolean disableBasketContractStrategy) {
		this.disableBasketContractStrategy = disableBasketContractStrategy;
	}
}
