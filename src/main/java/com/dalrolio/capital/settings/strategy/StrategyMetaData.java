/*
 * Persistent definition of a strategy: its kind, a description, two instrument groups A and B, and
 * two classes, one bounded by Transformer for the calculation and one for iterating. Group A's
 * expression is stored through a many-to-one mapping, while the group objects, group B's
 * expression and the ClassValueType views are transient, so ratios, directions and group B live in
 * memory only. The ClassValueType getters and setters wrap and unwrap the two class fields for UI
 * binding. Every constructor builds both groups, and the delegating accessors, equals and hashCode
 * rely on groupA and groupB being non-null.
 */
package com.dalrolio.capital.settings.strategy;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.entity.Instrument;
import com.dalrolio.capital.model.expression.AbstractExpression;
import com.dalrolio.capital.model.expression.Expression;
import com.dalrolio.capital.settings.ClassValueType;
import com.dalrolio.capital.settings.InstrumentGroup;
import com.dalrolio.capital.util.predicates.Transformer;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

@UIBindable
@Entity
public class StrategyMetaData extends BarakModelImpl  implements HibernatePersistable{

    private Integer hibernateId;

    @Enumerated(EnumType.STRING)
    protected StrategiesEnum strategyType;

    
    @Display(value = "תאור")
    protected String description = "אסטרטגיה";
    
    private GroupStrategy groupA;
    private GroupStrategy groupB;

    /**
     * Must be set for checkStrategyValidation to pass; both class fields are mapped through their
     * getters and both take part in equality.
     */
    protected Class<? extends Transformer> claculatedDIClass;
    protected Class strategyIteratorClass;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    @Override
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    public String getDescription() {
        return description;
    }

    @Enumerated(EnumType.STRING)
    public StrategiesEnum getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(StrategiesEnum strategyType) {
        this.strategyType = strategyType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public StrategyMetaData() {
        // Both groups get defaults, weight 1 with no expression or direction, so the accessors
        // that delegate to them never meet a null group.
        groupA = new GroupStrategy();
        groupB = new GroupStrategy();
    }

    /**
     * Single-group form: groupB starts as an empty group, as in the default constructor.
     */
    public StrategyMetaData(StrategiesEnum strategyType
            , Expression<InstrumentGroup, Instrument> instrumentGroupExpression
            , Class<? extends Transformer> diClass, Class strategyIteratorClass){
        this.strategyType = strategyType;
        this.claculatedDIClass = diClass;
        this.strategyIteratorClass = strategyIteratorClass;
        // Group A gets weight 1 and no direction; group B stays empty.
        groupA = new GroupStrategy(instrumentGroupExpression,1);
        groupB = new GroupStrategy();
    }

    public StrategyMetaData(String description
            , Expression<InstrumentGroup, Instrument> instrumentGroupExpression
            , Expression<InstrumentGroup, Instrument> instrumentGroupBExpression
            , double groupRatioA, double groupRatioB
            , Class<? extends Transformer> claculatedDIClass, Class strategyIteratorClass, Boolean isLongA, Boolean isLongB) {
        this.description = description;
        this.claculatedDIClass = claculatedDIClass;
        this.strategyIteratorClass = strategyIteratorClass;
        // The kind is fixed to longshort whatever groups are passed in.
        strategyType = StrategiesEnum.longshort;
        groupA = new GroupStrategy(instrumentGroupExpression,groupRatioA,isLongA);
        groupB = new GroupStrategy(instrumentGroupBExpression,groupRatioB, isLongB);

    }
    public boolean checkStrategyValidation(){
        // True only when a calculation class is set; the iterator class and the groups are not
        // checked.
        return  claculatedDIClass != null ;
    }

    /**
     * Persists group A's expression as a reference to an AbstractExpression row; on load Hibernate
     * calls the setter below, which writes into groupA.
     */
    @ManyToOne (targetEntity = AbstractExpression.class)
    public Expression<InstrumentGroup, Instrument> getInstrumentGroupExpression(){
        return groupA.getInstrumentGroupExpression();
    }

    public void setInstrumentGroupExpression(Expression<InstrumentGroup, Instrument> instrumentGroupExpression) {
        groupA.setInstrumentGroupExpression(instrumentGroupExpression);
    }

    public Class getClaculatedDIClass() {
        return claculatedDIClass;
    }

    public void setClaculatedDIClass(Class claculatedDIClass) {
        this.claculatedDIClass = claculatedDIClass;
    }

    public Class getStrategyIteratorClass() {
        return strategyIteratorClass;
    }

    public void setStrategyIteratorClass(Class strategyIteratorClass) {
        this.strategyIteratorClass = strategyIteratorClass;
    }
    
    /**
     * Builds a new wrapper on each call, or returns null when no iterator class is set.
     */
    @Transient
    public ClassValueType getPairProviderDIValueType(){
        if(strategyIteratorClass != null)
            return new ClassValueType(strategyIteratorClass);
        else
            return null;
    }

    /**
     * Null clears the iterator class; otherwise the wrapped class replaces it.
     */
    public void setPairProviderDIValueType(ClassValueType classValueType){
        if (classValueType != null ){
            strategyIteratorClass = classValueType.getValue();
        } else {
            strategyIteratorClass = null;
        }
    }
    
    @Transient
    public ClassValueType getCalculatedDIValueType(){
        if(claculatedDIClass != null)
            return new ClassValueType(claculatedDIClass);
        else
            return null;
    }

    @Transient
    public Expression<InstrumentGroup, Instrument> getInstrumentGroupBExpression() {
        return groupB.getInstrumentGroupExpression();
    }

    public void setInstrumentGroupBExpression(Expression<InstrumentGroup, Instrument> instrumentGroupBExpression) {
        groupB.setInstrumentGroupExpression(instrumentGroupBExpression);
    }
    
    @Transient
    public GroupStrategy getGroupA() {
        return groupA;
    }

    /**
     * Passing null here makes the group A accessors, equals and hashCode throw
     * NullPointerException.
     */
    public void setGroupA(GroupStrategy groupA) {
        this.groupA = groupA;
    }

    @Transient
    public GroupStrategy getGroupB() {
        return groupB;
    }

    public void setGroupB(GroupStrategy groupB) {
        this.groupB = groupB;
    }

    /**
     * Null clears the calculation class, which makes checkStrategyValidation return false.
     */
    public void setCalculatedDIValueType(ClassValueType classValueType){
        if (classValueType != null ){
            claculatedDIClass = classValueType.getValue();
        } else {
            claculatedDIClass = null;
        }
    }

    @Override
    public String toString() {
        // Prints the description, which is null if it was set to null.
        return getDescription();
    }

    @Override
    public boolean equals(Object o) {
        // Compares both classes, the description, group A's expression and the kind; the id, group
        // B, and both groups' ratios and directions are ignored, so two strategies that differ
        // only there are equal.
        if (this == o) return true;
        if (!(o instanceof StrategyMetaData)) return false;

        StrategyMetaData that = (StrategyMetaData) o;

        if (claculatedDIClass != null ? !claculatedDIClass.equals(that.claculatedDIClass) : that.claculatedDIClass != null)
            return false;
        if (strategyIteratorClass != null ? !strategyIteratorClass.equals(that.strategyIteratorClass) : that.strategyIteratorClass != null)
            return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (groupA.getInstrumentGroupExpression() != null ? !groupA.getInstrumentGroupExpression().equals(that.groupA.getInstrumentGroupExpression()) : that.groupA.getInstrumentGroupExpression() != null)
            return false;
        if (strategyType != that.strategyType) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five values as equals in a fixed order with the 31 multiplier, nulls as
        // 0, so equal objects always get equal hashes.
        int result = strategyType != null ? strategyType.hashCode() : 0;
        result = 31 * result + (strategyIteratorClass != null ? strategyIteratorClass.hashCode() : 0);
        result = 31 * result + (claculatedDIClass != null ? claculatedDIClass.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (groupA.getInstrumentGroupExpression() != null ? groupA.getInstrumentGroupExpression().hashCode() : 0);
        return result;
    }
}
