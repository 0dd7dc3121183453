/*
 * Persistence base for expressions. Every subclass is stored in the single expression table and
 * told apart by the string written to its type column. The class supplies the generated Hibernate
 * id and makes toString return the subclass's getDisplayString. Kind, legality, emptiness and
 * containment are left to subclasses.
 */
package com.dalrolio.capital.model.expression;

import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.barak.BarakModelImpl;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

@Entity
@Table(name = "expression")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="type",discriminatorType= DiscriminatorType.STRING)
public abstract class AbstractExpression<T extends BarakModel, F extends BarakModel> extends BarakModelImpl implements Expression<T,F> {

    private Integer hibernateId;

    /**
     * Protected no-argument constructor that lets JPA instantiate concrete subclasses when loading
     * rows.
     */
    protected AbstractExpression()
    {
    }

    @Override
    @Id
    @GeneratedValue(strategy=GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    @Override
    public String toString()
    {
        return getDisplayString();
    }

}
