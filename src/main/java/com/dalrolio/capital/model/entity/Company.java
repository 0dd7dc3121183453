/*
 * Persistent company node in the entity tree. A company has an optional parent, a cascaded list of
 * sub-companies, and its own accounts, trading parameters, strategies, ordered strategy
 * relationships and ordered security rules. The name is unique at table level and acts as the UI
 * key. Equality rests mainly on the name, and danelId can tell companies apart only when both
 * sides have one. Tree walking and sorting come from BarakEntity through getChildrens and
 * getAccounts.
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
import org.hibernate.validator.NotNull;

@Entity
@Table(uniqueConstraints = @UniqueConstraint(columnNames = {"name"}))
public class Company extends BarakEntity<Company> {


    private Integer hibernateId;
    private Integer danelId;
    private String companyId;
    @Display(value = "שם", editable = false)
    @Key
    private String name;
    private Company parentCompany;
    private List<TradingParameters> entityTradingParameters;
    // The sub-company, account and strategy-relationship lists start as empty BarakListModel
    // instances, while trading parameters, strategies and security rules start null until they are
    // set.
    private List<Company> subCompanies = new BarakListModel<Company>();
    private List<Account> accounts = new BarakListModel<Account>();
    private List<StrategyMetaData> strategies;
    private Boolean disableBasketContractStrategy;
    private List<EntitySecurityRule> entitySecurityRules;
    private Boolean headCompany;

    private List<BarakStrategyRelationship> strategiesList = new BarakListModel<BarakStrategyRelationship>();

    @Override
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    // This Hibernate Validator constraint is checked on the getter, so a company without a danelId
    // fails validation.
    @NotNull
    public Integer getDanelId() {
        return danelId;
    }

    @UIBindable
    public void setDanelId(Integer danelId) {
        this.danelId = danelId;
    }

    @Override
    public String getName() {
        return name;
    }

    // Relationships load ordered by orderNumber. Saving or updating the company cascades to them,
    // but deleting it does not.
    @Override
    @OrderBy("orderNumber")
    @OneToMany(targetEntity = BarakStrategyRelationship.class)
    @Cascade(CascadeType.SAVE_UPDATE)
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
        this.strategiesList.add(barakStrategyRelationship);
    }


    @UIBindable
    public void setName(String name) {
        this.name = name;
    }

    @Override
    @ManyToOne(targetEntity = Company.class)
    public Company getParent() {
        return parentCompany;
    }

    @Override
    public void setParent(Company parentCompany) {
        this.parentCompany = parentCompany;
    }

    // Does the same as setParent.
    public void addParentCompany(Company company) {
        this.parentCompany = company;
    }

    // Every operation on a company cascades to its sub-companies, so saving or deleting a company
    // does the same to the whole subtree below it.
    @Override
    @OneToMany(cascade = javax.persistence.CascadeType.ALL, targetEntity = Company.class)
    public List<Company> getChildrens() {
        return subCompanies;
    }

    public void setChildrens(List<Company> subCompanies) {
        this.subCompanies = subCompanies;
    }

    // Appends to the existing list, so the list must not be null. Like addAccounts, it leaves the
    // parent link of each added company unchanged.
    public void addSubCompanies(Company... companies) {
        subCompanies.addAll(Arrays.asList(companies));
    }

    // No cascade is set, so accounts have to be saved on their own; the company only references
    // them.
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

    public void addAccounts(Account... accounts) {
        this.accounts.addAll(Arrays.asList(accounts));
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

    // Rules load ordered by location. Saving, merging or deleting the company cascades to them,
    // and a rule dropped from the list is deleted as an orphan.
    @Override
    @OrderBy("location")
    @OneToMany
    @Cascade({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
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

    // danelId is compared only when both sides have one, and the name decides in every case. With
    // the same name, danelId 5 against null is equal, while 5 against 6 is not.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Company)) return false;

        Company company = (Company) o;

        if (danelId != null && company.danelId != null)
            if (!danelId.equals(company.danelId)) return false;
        if (name != null ? !name.equals(company.name) : company.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes name only, since companies that are equal always share a name.
        return name != null ? name.hashCode() : 0;
    }

    // Boolean, so the value can be null as well as true or false.
    public Boolean getHeadCompany() {
        return headCompany;
    }

    public void setHeadCompany(Boolean headCompany) {
        this.headCompany = headCompany;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
