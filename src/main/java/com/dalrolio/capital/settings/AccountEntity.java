/*
 * JPA entity for an account row with a generated key, two plain text columns and two many-to-many
 * links, one to BarakUserEntity and one to RunnerEntity. It is the inverse side of both links:
 * each is mappedBy an accounts property on the other entity, so the join rows are written from
 * that side.
 */
package com.dalrolio.capital.settings;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

@Entity
public class AccountEntity {
    private Integer accountId;
    private String account;
    private String manager;
    private Collection<BarakUserEntity> barakUsers;
    private Collection<RunnerEntity> runners;

    /**
     * The key is assigned by the persistence provider on persist, so it stays null on a new
     * account until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Basic
    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    /**
     * Inverse side: adding a user only to this collection stores nothing; the account must also go
     * into that user's accounts collection.
     */
    @ManyToMany(mappedBy = "accounts")
    public Collection<BarakUserEntity> getBarakUsers() {
        return barakUsers;
    }

    public void setBarakUsers(Collection<BarakUserEntity> barakUsers) {
        this.barakUsers = barakUsers;
    }

    @ManyToMany(mappedBy = "accounts")
    public Collection<RunnerEntity> getRunners() {
        return runners;
    }

    public void setRunners(Collection<RunnerEntity> runners) {
        this.runners = runners;
    }
}
