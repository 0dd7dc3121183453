/*
 * Links one BarakStrategy to a set of removed EmbededdEntities and an order number, and persists
 * that link as an entity. The set is not mapped as a relation. It is turned into XML text by
 * BarakModelXMLHelper through the getRemovedEntetiesXml/setRemovedEntetiesXml property and stored
 * in a TEXT column. Its direct accessors are marked transient. Equality and hashing use only the
 * database id, so before saving, when both ids are null, any two instances compare equal and hash
 * to 0.
 */
package com.dalrolio.capital.model.strategy;

import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.entity.EmbededdEntities;
import com.dalrolio.capital.util.BarakModelXMLHelper;

import java.util.HashSet;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
public class BarakStrategyRelationship implements BarakModel {

       private HashSet<EmbededdEntities> removedEnteties;
       private BarakStrategy strategy;
       private Integer hibernateId;
       private Integer orderNumber;

       /**
        * Keeps the given set itself rather than a copy, so later changes the caller makes to it
        * show here.
        */
       public BarakStrategyRelationship(
               HashSet<EmbededdEntities> removedEnteties,
               BarakStrategy strategy,
               Integer orderNumber) {
		this.removedEnteties = removedEnteties;
		this.strategy = strategy;
               this.orderNumber = orderNumber;
	}

       public BarakStrategyRelationship() {

	}

       @Id
           @GeneratedValue(strategy = GenerationType.AUTO)
           public Integer getHibernateId() {
           return hibernateId;
       }

       public void setHibernateId(Integer hibernateId) {
           this.hibernateId = hibernateId;
       }

	@Override
	public String toString() {
           return getDisplayString();
       }

       // The removed entities are persisted as XML text
       @Column(columnDefinition = "TEXT")
       public String getRemovedEntetiesXml() {
           return BarakModelXMLHelper.getInstance().toXml(this.removedEnteties);
       }

       /**
        * The value must decode to a HashSet, or the cast throws ClassCastException. A null decode
        * result leaves the current set unchanged.
        */
       public void setRemovedEntetiesXml(String removedEntetiesXml) {
           Object o = BarakModelXMLHelper.getInstance().fromXml(removedEntetiesXml);
           if (o!=null)
           this.removedEnteties = (HashSet<EmbededdEntities>) o;
       }

       @Transient
	public String getDisplayString() {
		// Shows only the removed set, not the strategy or the order number.
		return  " removedEnteties= " + this.removedEnteties;
	}

       @Transient
	public HashSet<EmbededdEntities> removedEnteties() {
		return this.removedEnteties;
	}

       @Transient
	public void setRemovedEnteties(HashSet<EmbededdEntities> removedEnteties) {
		this.removedEnteties = removedEnteties;
	}

       /**
        * SAVE_UPDATE cascades save and update to the strategy but not delete, so removing this
        * link keeps the strategy.
        */
       @OneToOne
              @Cascade(CascadeType.SAVE_UPDATE)
              public BarakStrategy getStrategy() {
		return this.strategy;
	}


	public void setStrategy(BarakStrategy strategy) {
		this.strategy = strategy;
	}

       @Override
	public boolean equals(Object o) {
           if (this == o) {
               return true;
           }
           // Requires the exact same runtime class, unlike BarakStrategy's instanceof test.
           if (o == null || getClass() != o.getClass()) {
               return false;
           }

           BarakStrategyRelationship that = (BarakStrategyRelationship) o;

           if (hibernateId != null ? !hibernateId.equals(that.hibernateId) : that.hibernateId != null) {
               return false;
           }

           return true;
       }

       @Override
       public int hashCode() {
           return hibernateId != null ? hibernateId.hashCode() : 0;
       }

       public Integer getOrderNumber() {
           return orderNumber;
       }

       public void setOrderNumber(Integer orderNumber) {
           this.orderNumber = orderNumber;
       }
}
