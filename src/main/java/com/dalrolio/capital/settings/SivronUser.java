/*
 * Maps a Sivron login with a generated id, a user name, a password and two many-to-many
 * collections. Both collections are mappedBy "sivronUsers", so they only mirror join tables owned
 * by BarakUserEntity and RunnerEntity. Adding to them without also adding this user to the owner's
 * sivronUsers writes nothing, and the in-memory collections here are not refreshed when the owners
 * change.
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
 * A Sivron login. Inverse side of both its links: RunnerEntity.sivronUsers and
 * BarakUserEntity.sivronUsers own the join rows.
 */
@Entity
public class SivronUser {
    /**
     * Null until persisted.
     */
    private Integer id;
    private String sivronUserName;
    private String sivronPassword;
    private Collection<BarakUserEntity> barakUsers;
    private Collection<RunnerEntity> runners;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Basic
    public String getSivronUserName() {
        return sivronUserName;
    }

    public void setSivronUserName(String sivronUserName) {
        this.sivronUserName = sivronUserName;
    }

    @Basic
    public String getSivronPassword() {
        return sivronPassword;
    }

    public void setSivronPassword(String sivronPassword) {
        this.sivronPassword = sivronPassword;
    }

    /**
     * "sivronUsers" must match the property name BarakUserEntity exposes through getSivronUsers. A
     * rename there needs the same change here, or the mapping fails to load.
     */
    @ManyToMany(mappedBy = "sivronUsers")
    public Collection<BarakUserEntity> getBarakUsers() {
        return barakUsers;
    }

    public void setBarakUsers(Collection<BarakUserEntity> barakUsers) {
        this.barakUsers = barakUsers;
    }

    /**
     * Refers to the sivronUsers property of RunnerEntity in the same way, and the collection is
     * lazy by default.
     */
    @ManyToMany(mappedBy = "sivronUsers")
    public Collection<RunnerEntity> getRunners() {
        return runners;
    }

    public void setRunners(Collection<RunnerEntity> runners) {
        this.runners = runners;
    }

    @Override
    public String toString() {
        // Shows the login by user name only, and returns null when none is set.
        return sivronUserName;
    }
}
