/*
 * Maps a runner record through JPA: a generated integer key, a name, a required runner type,
 * many-to-many links to users, accounts and settings, and a many-to-one guards profile. The class
 * uses JOINED inheritance, so any entity subclass keeps its own columns in a separate table joined
 * to this one by the key. Runners print and sort by their name.
 */
package com.dalrolio.capital.settings;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class RunnerEntity implements Comparable {
    private Integer runnerid;
    private String name;
    private Collection<SivronUser> sivronUsers;
    private RunnerTypeEntity runnerType;
    private Collection<AccountEntity> accounts;
    private Collection<PlatformSetting> settings;
    private Collection<BarakUserEntity> barakUsers;
    private GuardsProfile guardsProfile;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getRunnerid() {
        return runnerid;
    }

    public void setRunnerid(Integer runnerid) {
        this.runnerid = runnerid;
    }

    @Basic
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ManyToMany
    public Collection<SivronUser> getSivronUsers() {
        return sivronUsers;
    }

    public void setSivronUsers(Collection<SivronUser> sivronUsers) {
        this.sivronUsers = sivronUsers;
    }

    /**
     * optional=false declares that a runner must have a type before it is written.
     */
    @OneToOne(optional=false)
    public RunnerTypeEntity getRunnerType() {
        return runnerType;
    }

    public void setRunnerType(RunnerTypeEntity runnerType) {
        this.runnerType = runnerType;
    }

    /**
     * Persist, merge and refresh are passed to the linked accounts, but remove is not. The guards
     * profile below cascades the same operations; settings cascade every operation, including remove.
     */
    @ManyToMany(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    public Collection<AccountEntity> getAccounts() {
        return accounts;
    }

    public void setAccounts(Collection<AccountEntity> accounts) {
        this.accounts = accounts;
    }

    @ManyToMany(cascade=CascadeType.ALL)
    public Collection<PlatformSetting> getSettings() {
        return settings;
    }

    public void setSettings(Collection<PlatformSetting> settings) {
        this.settings = settings;
    }

    /**
     * This is the inverse side: the join rows belong to the runners property of BarakUserEntity,
     * so only changes made on that side are written to the database.
     */
    @ManyToMany(mappedBy = "runners")
    public Collection<BarakUserEntity> getBarakUsers() {
        return barakUsers;
    }

    public void setBarakUsers(Collection<BarakUserEntity> barakUsers) {
        this.barakUsers = barakUsers;
    }

    @ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH})
    public GuardsProfile getGuardsProfile() {
        return guardsProfile;
    }

    public void setGuardsProfile(GuardsProfile guardsProfile) {
        this.guardsProfile = guardsProfile;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Orders runners by name through toString. A null argument or one that is not a RunnerEntity
     * compares as equal and returns 0.
     */
    @Override
    public int compareTo(Object o) {
        return o != null && o instanceof RunnerEntity ? toString().compareTo(o.toString()) : 0;
    }
}
