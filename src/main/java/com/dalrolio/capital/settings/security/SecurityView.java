/*
 * Entity that wraps a single position filter, an expression over instrument groups and tradable
 * positions, stored as its own row with a generated id. The expression is reached through the
 * one-to-one mapping on its getter, and the view's identity in equals and hashCode rests on that
 * expression, not on the database id.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.entity.TradablePosition;
import com.dalrolio.capital.model.expression.AbstractExpression;
import com.dalrolio.capital.model.expression.Expression;
import com.dalrolio.capital.settings.InstrumentGroup;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@UIBindable
public class SecurityView extends BarakModelImpl {

    @Display("פילטר פוזיציות")
    private Expression<InstrumentGroup, TradablePosition> igExpression;

    private Integer hibernateId;

    public SecurityView() {
    }

    public SecurityView(Expression<InstrumentGroup, TradablePosition> igExpression) {
        this.igExpression = igExpression;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getHibernateId() {
        return hibernateId;
    }

    public void setHibernateId(Integer hibernateId) {
        this.hibernateId = hibernateId;
    }

    @OneToOne(targetEntity = AbstractExpression.class)
    @Cascade ({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE,CascadeType.MERGE})
    public Expression<InstrumentGroup, TradablePosition> getIgExpression() {
        return igExpression;
    }

    public void setIgExpression(Expression<InstrumentGroup, TradablePosition> igExpression) {
        this.igExpression = igExpression;
    }

    @Override
    public String toString() {
        // A missing expression prints as an empty string, so UI lists never show null.
        return igExpression != null ? igExpression.toString() : "";
    }

    @Override
    public boolean equals(Object o) {
        // Only the expression is compared, so two unsaved views built on equal expressions are
        // equal even though neither has an id.
        if (this == o) return true;
        if (!(o instanceof SecurityView)) return false;

        SecurityView that = (SecurityView) o;

        if (igExpression != null ? !igExpression.equals(that.igExpression) : that.igExpression != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash uses the same field as equals: the expression.
        return igExpression != null ? igExpression.hashCode() : 0;
    }
}
