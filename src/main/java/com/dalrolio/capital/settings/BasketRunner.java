/*
 * Subclass of RunnerEntity stored in the basketRunner table, joined to its parent row by
 * superClassId, that owns a collection of BasketEvent rows.
 */
package com.dalrolio.capital.settings;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "basketRunner")
@PrimaryKeyJoinColumn(name = "superClassId")
public class BasketRunner extends RunnerEntity {

    private Integer basketRunnerId;
    private Integer superClassId;
    private Collection<BasketEvent> basketEvents;


    public Integer getBasketRunnerId() {
        return basketRunnerId;
    }

    public void setBasketRunnerId(Integer basketRunnerId) {
        this.basketRunnerId = basketRunnerId;
    }

    /**
     * The superClassId column is also the join key written by the inheritance mapping, so this
     * property is read-only (neither inserted nor updated) to keep the column written from one
     * place.
     */
    @Basic
    @Column(updatable = false, insertable = false)
    public Integer getSuperClassId() {
        return superClassId;
    }

    public void setSuperClassId(Integer superClassId) {
        this.superClassId = superClassId;
    }


    /**
     * Cascade ALL makes persist, merge and remove of the runner apply to its events, and EAGER
     * loads them along with the runner; each event must still point back through setRunner.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "runner")
    public Collection<BasketEvent> getBasketEvents() {
        return basketEvents;
    }

    public void setBasketEvents(Collection<BasketEvent> basketEvents) {
        this.basketEvents = basketEvents;
    }


}
