/*
 * Logic variant that ties a rule set to one strategy definition: it references a StrategyMetaData,
 * a nullable leftover flag, and an ordered list of EntitySecurityRule rows whose accessors come
 * from the SecurityRulesHolder contract. Rules and metadata are their own entities, and the
 * cascades on the getters decide what is saved and removed along with this logic. Equality and
 * hashing cover all three values.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.entity.SecurityRulesHolder;
import com.dalrolio.capital.settings.strategy.StrategyMetaData;

import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@DiscriminatorValue(value = "StrategyLogic")
@UIBindable
public class StrategyLogic extends Logic implements SecurityRulesHolder {

    @Display("אסטרטגיה")
    private StrategyMetaData strategyMD;

    @Display ("טפל בשארית")
    private Boolean handleLeftOver;

    private List<EntitySecurityRule> entitySecurityRules;

    @Override
    @OrderBy("location")
    @OneToMany
    @Cascade ({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE,CascadeType.MERGE})
    public List<EntitySecurityRule> getEntitySecurityRules() {
        return entitySecurityRules;
    }

    @Override
    public void setEntitySecurityRules(List<EntitySecurityRule> entitySecurityRules) {
        this.entitySecurityRules = entitySecurityRules;
    }

    @ManyToOne
    @Cascade ({CascadeType.SAVE_UPDATE, CascadeType.MERGE})
    public StrategyMetaData getStrategyMD() {
        return strategyMD;
    }

    public void setStrategyMD(StrategyMetaData strategyMD) {
        this.strategyMD = strategyMD;
    }

    @Override
    public String toString() {
        // Hebrew prefix followed by the strategy's description, or by nothing when no strategy is
        // set.
        return "אסטרטגיה : " + (strategyMD != null ?  strategyMD.toString() : "");
    }

    public Boolean getHandleLeftOver() {
        return handleLeftOver;
    }

    public void setHandleLeftOver(Boolean handleLeftOver) {
        this.handleLeftOver = handleLeftOver;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StrategyLogic)) return false;

        StrategyLogic that = (StrategyLogic) o;

        // List.equals compares element by element in order, so the same rules in a different order
        // make two logics unequal.
        if (entitySecurityRules != null ? !entitySecurityRules.equals(that.entitySecurityRules) : that.entitySecurityRules != null)
            return false;
        if (handleLeftOver != null ? !handleLeftOver.equals(that.handleLeftOver) : that.handleLeftOver != null)
            return false;
        if (strategyMD != null ? !strategyMD.equals(that.strategyMD) : that.strategyMD != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds strategyMD, handleLeftOver and the rule list in that order with the 31 multiplier,
        // nulls counting as 0, matching the fields equals compares.
        int result = strategyMD != null ? strategyMD.hashCode() : 0;
        result = 31 * result + (handleLeftOver != null ? handleLeftOver.hashCode() : 0);
        result = 31 * result + (entitySecurityRules != null ? entitySecurityRules.hashCode() : 0);
        return result;
    }
}
