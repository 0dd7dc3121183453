/*
 * Holds a named strategy as a persisted entity: one StrategyType for group A and one for group B,
 * and an instrument-group expression for each group. The two expressions are owned one-to-one and
 * cascade with every operation on the strategy. Identity for equals and hashCode is the strategy
 * name alone, not the database id, so two unsaved strategies with the same name are equal.
 * toString also returns only the name, which may be null.
 */
package com.dalrolio.capital.model.strategy;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.barak.HibernatePersistable;
import com.dalrolio.capital.model.entity.Instrument;
import com.dalrolio.capital.model.enums.StrategyType;
import com.dalrolio.capital.model.expression.AbstractExpression;
import com.dalrolio.capital.model.expression.Expression;
import com.dalrolio.capital.settings.InstrumentGroup;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

@Entity
public class BarakStrategy extends BarakModelImpl implements HibernatePersistable{

       private Integer hibernateId;

       @Enumerated(EnumType.STRING)
       private StrategyType selectedStrategyGroupA;

       @Enumerated(EnumType.STRING)
       private StrategyType selectedStrategyGroupB;

       /**
        * Null until set; either expression may stay null, and the mapping then stores no
        * expression for that group.
        */
       private Expression<InstrumentGroup, Instrument> instrumentGroupAExpression = null;
       private Expression<InstrumentGroup, Instrument> instrumentGroupBExpression = null;

       @Display("אסטרטגיה")
	private String startegyName;


	public BarakStrategy() {
		super();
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


       @Enumerated(EnumType.STRING)
	public StrategyType getSelectedStrategyGroupA() {
		return this.selectedStrategyGroupA;
	}

	public void setSelectedStrategyGroupA(
               StrategyType selectedStrategyGroupA) {
		this.selectedStrategyGroupA = selectedStrategyGroupA;
	}

	@Enumerated(EnumType.STRING)
       public StrategyType getSelectedStrategyGroupB() {
		return this.selectedStrategyGroupB;
	}

	public void setSelectedStrategyGroupB(
               StrategyType selectedStrategyGroupB) {
		this.selectedStrategyGroupB = selectedStrategyGroupB;
	}

    /**
     * The property type is the Expression interface, so targetEntity names the mapped class
     * AbstractExpression. CascadeType.ALL passes persist, merge and remove on to the expression,
     * so deleting a strategy also deletes its expressions.
     */
    @OneToOne(targetEntity = AbstractExpression.class, cascade = {CascadeType.ALL})
       public Expression<InstrumentGroup, Instrument> getInstrumentGroupAExpression() {
           return instrumentGroupAExpression;
       }

       public void setInstrumentGroupAExpression(Expression<InstrumentGroup, Instrument> instrumentGroupAExpression) {
           this.instrumentGroupAExpression = instrumentGroupAExpression;
       }

       @OneToOne(targetEntity = AbstractExpression.class, cascade = {CascadeType.ALL})
       public Expression<InstrumentGroup, Instrument> getInstrumentGroupBExpression() {
           return instrumentGroupBExpression;
       }

       public void setInstrumentGroupBExpression(Expression<InstrumentGroup, Instrument> instrumentGroupBExpression) {
           this.instrumentGroupBExpression = instrumentGroupBExpression;
       }

    public String getStartegyName() {
		return this.startegyName;
	}

	public void setStartegyName(String startegyName) {
		this.startegyName = startegyName;
	}

	@Override
	public String toString() {
		// May return null when no name has been set.
		return this.startegyName;
	}

	/**
	 * The instanceof test lets subclasses compare equal to this class. Two strategies with null
	 * names are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BarakStrategy)) {
			return false;
		}

		BarakStrategy strategy = (BarakStrategy) o;

		if (this.startegyName != null ? !this.startegyName
				.equals(strategy.startegyName) : strategy.startegyName != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: it hashes the name, and a null name gives 0. Renaming a strategy
		// while it sits in a hash-based collection changes its hash.
		return this.startegyName != null ? this.startegyName.hashCode() : 0;
	}


}
