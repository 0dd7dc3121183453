/*
 * Maps a platform user with a generated id, a username and three many-to-many collections. None of
 * these declares mappedBy, and SivronUser's barakUsers names sivronUsers here as its owner. A link
 * to a SivronUser is therefore saved only when it is added to this entity's collection, not when
 * it is added on the SivronUser side.
 */
package com.dalrolio.capital.settings;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;

/**
 * A platform user. Owning side of its links to Sivron users, runners and accounts, so join rows
 * are written from here.
 */
@Entity
public class BarakUserEntity {
    /**
     * Null until the user is persisted.
     */
    private Integer id;
    private String username;
    private Collection<SivronUser> sivronUsers;
    private Collection<RunnerEntity> runners;
    private Collection<AccountEntity> accounts;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Basic
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The join rows come from this collection. When a link is added here,
     * SivronUser.getBarakUsers() in memory does not change unless the caller updates it too.
     */
    @ManyToMany
    public Collection<SivronUser> getSivronUsers() {
        return sivronUsers;
    }

    public void setSivronUsers(Collection<SivronUser> sivronUsers) {
        this.sivronUsers = sivronUsers;
    }

    /**
     * Many-to-many collections load lazily by default, so reading this after the persistence
     * session has closed may fail.
     */
    @ManyToMany
    public Collection<RunnerEntity> getRunners() {
        return runners;
    }

    public void setRunners(Collection<RunnerEntity> runners) {
        this.runners = runners;
    }

    /**
     * Follows the same rules: no cascade is declared, so linked accounts must be persisted on
     * their own.
     */
    @ManyToMany
    public Collection<AccountEntity> getAccounts() {
        return accounts;
    }

    public void setAccounts(Collection<AccountEntity> accounts) {
        this.accounts = accounts;
    }

    @Override
    public String toString() {
        // Shows the user by username, or null when none is set.
        return username;
    }
}
