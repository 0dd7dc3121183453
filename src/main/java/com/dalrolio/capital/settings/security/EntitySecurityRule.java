/*
 * A named security rule that ties a SecurityView, which selects the population, to a Logic, which
 * supplies the calculation, plus an integer location. Both associations are one-to-one with
 * cascading, so saving or deleting a rule also saves or deletes its view and its logic. Equality
 * ignores name, location and id and depends only on the view's and the logic's own equals methods.
 * As a result, two rules with different names but equal view and logic values compare equal.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@UIBindable
public class EntitySecurityRule extends BarakModelImpl {

    private String name;
    @Display("אוכלוסיה")
    private SecurityView securityView;

    @Display("חישוב")
    private Logic logic;
    private Integer hibernateId;
    private Integer location;

    /**
     * The hibernateId is left null here, and Hibernate assigns it when the rule is first saved.
     */
    public EntitySecurityRule(String name, SecurityView securityView, Logic logic , Integer location) {
        this.name = name;
        this.securityView = securityView;
        this.logic = logic;
        this.location = location;
    }

    public EntitySecurityRule() {
    }

    /**
     * Only the name is set. The view, logic and location stay null until their setters are called.
     */
    public EntitySecurityRule(String s) {
        this.name=s;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    public Integer getLocation() {
        return location;
    }

    public void setLocation(Integer location) {
        this.location = location;
    }

    /**
     * The cascade saves, merges and deletes the Logic together with the rule. A Logic instance
     * should belong to a single rule, or deleting one rule deletes a logic that another rule still
     * uses.
     */
    @OneToOne
    @Cascade({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
    public Logic getLogic() {
        return logic;
    }

    public void setLogic(Logic securityLogic) {
        this.logic = securityLogic;
    }

    @OneToOne
    @Cascade({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
    public SecurityView getSecurityView() {
        return securityView;
    }

    public void setSecurityView(SecurityView securityView) {
        this.securityView = securityView;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * This can return null for rules built with the no-argument constructor.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Name and location are left out, so renaming or moving a rule does not change its equality.
     * Because equality rests on Logic.equals, logic classes that define value equality, such as
     * BenLeumiWarrantLogic, let separate rules with equal numbers compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntitySecurityRule)) return false;

        EntitySecurityRule that = (EntitySecurityRule) o;

        if (logic != null ? !logic.equals(that.logic) : that.logic != null) return false;
        if (securityView != null ? !securityView.equals(that.securityView) : that.securityView != null) return false;

        return true;
    }

    /**
     * hashCode uses the same fields as equals: the logic and the view.
     */
    @Override
    public int hashCode() {
        int result = securityView != null ? securityView.hashCode() : 0;
        result = 31 * result + (logic != null ? logic.hashCode() : 0);
        return result;
    }
}
