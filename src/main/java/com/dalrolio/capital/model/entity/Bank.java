/*
 * Persistent bank entity that owns a lazily loaded list of accounts. It also carries trading
 * parameters, strategy metadata, bank strategy roles and security rules, mapped through getter
 * annotations. Identity for equals and hashCode rests on branch, danelId and name together, while
 * name alone supplies getName and toString. As a root in the BarakEntity tree it reports no parent
 * or children. It holds no strategy relationships: the getter yields null, the setter ignores its
 * argument and adding one throws.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.Key;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.entity.parameters.TradingParameters;
import com.dalrolio.capital.model.strategy.BankStrategyRole;
import com.dalrolio.capital.model.strategy.BarakStrategyRelationship;
import com.dalrolio.capital.settings.security.EntitySecurityRule;
import com.dalrolio.capital.settings.strategy.StrategyMetaData;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@Display("בנק")//NOI18N
public class Bank extends BarakEntity< BarakEntity> {

	/**
	 * Generated by Hibernate on first save and not part of equals, so a saved and an unsaved copy
	 * with the same branch, danelId and name are equal.
	 */
	private Integer hibernateId;
	private Integer danelId;
	
	@Key
	@Display(value = "שם", editable = false)//NOI18N
	private String name;
	/**
	 * Starts empty so a new bank can collect accounts before persistence; the mapping loads it
	 * lazily, so reading it for a loaded bank outside an open session may fail.
	 */
	private List< Account> accounts = new ArrayList< Account>();
	private Integer branch;

	private List< TradingParameters> entityTradingParameters;

	private List< StrategyMetaData> strategies;

	private Boolean disableBasketContractStrategy;

	private List< EntitySecurityRule> entitySecurityRules;

	private List<BankStrategyRole> banksStartegyRole;
	
	private Integer orderNumber;

	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Integer getHibernateId() {
		return hibernateId;
	}

	public void setHibernateId(Integer hibernateId) {
		this.hibernateId = hibernateId;
	}

	
	public Integer getDanelId() {
		return danelId;
	}

	public void setDanelId(Integer danelId) {
		this.danelId = danelId;
	}

	

	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Returns null rather than an empty list, so callers iterating strategy relationships must
	 * check for null.
	 */
	@Override
	@OneToMany(targetEntity = BarakStrategyRelationship.class)
	@Cascade(value = {CascadeType.SAVE_UPDATE})
	public List<BarakStrategyRelationship> getStrategiesList() {
		return null;
	}

	@Override
	public void setStrategiesList(List<BarakStrategyRelationship> strategiesList) {
	}

	/**
	 * Banks hold no strategy relationships of their own.
	 */
	@Override
	public void addToStrategiesList(BarakStrategyRelationship barakStrategyRelationship) {
		throw new UnsupportedOperationException();
	}

	@UIBindable
	public void setName(String bankName) {
		this.name = bankName;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Override
	@Transient
	public BarakEntity getParent() {
		return null;
	}

	/**
	 * The parent is discarded, so getParent stays null.
	 */
	@Override
	public void setParent(BarakEntity parent) {
	}

	@Override
	@Transient
	public List< BarakEntity> getChildrens() {
		return null;
	}

	@Override
	@OneToMany(targetEntity = Account.class, fetch = FetchType.LAZY)
	public List< Account> getAccounts() {
		return this.accounts;
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}
	
	public void setBranch(Integer branch){
		this.branch = branch;
	}
	
	public Integer getBranch(){
		return this.branch;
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

	/**
	 * Removing a rule from this list deletes it on flush because of DELETE_ORPHAN; rules are
	 * ordered by location.
	 */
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
		if (!(o instanceof Bank)) {
			return false;
		}

		Bank bank = (Bank) o;

		// Branch, danelId and name must all match, and a null only matches null; e.g. the same
		// name and danelId with branches 1 and 2 are unequal.
		if (branch != null ? !branch.equals(bank.branch) : bank.branch != null) {
			return false;
		}
		if (danelId != null ? !danelId.equals(bank.danelId) : bank.danelId != null) {
			return false;
		}
		if (name != null ? !name.equals(bank.name) : bank.name != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Combines danelId, name and branch with the usual multiplier 31, a null counting as 0, so
		// it agrees with equals; e.g. all three null gives 0.
		int result = danelId != null ? danelId.hashCode(): 0;
		result = 31 * result + (name != null ? name.hashCode(): 0);
		result = 31 * result + (branch != null ? branch.hashCode(): 0);
		return result;
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(Integer orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	/**
	 * Skips duplicates by equals; creates the list if setBanksStartegyRole has not supplied one,
	 * since the field starts null.
	 */
	public void addBankstrategyRole(BankStrategyRole bankStartegyRole){
		if(banksStartegyRole == null)
			banksStartegyRole = new ArrayList<BankStrategyRole>();
		if(!banksStartegyRole.contains(bankStartegyRole))
			banksStartegyRole.add(bankStartegyRole);
	}

	/**
	 * Cascades all operations to the roles; stays null until setBanksStartegyRole or
	 * addBankstrategyRole supplies a list.
	 */
	@OneToMany(cascade=javax.persistence.CascadeType.ALL)
	public List<BankStrategyRole> getBanksStartegyRole() {
		return banksStartegyRole;
	}

	public void setBanksStartegyRole(List<BankStrategyRole> banksStartegyRole) {
		this.banksStartegyRole = banksStartegyRole;
	}
}
