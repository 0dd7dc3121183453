/*
 * Table-based logic whose requirement is a list of BenLeumiTableLogicRow entries, each keyed by
 * classification and duration bands. The cascade on the list makes the rows' lifecycle follow this
 * owner.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.UIBindable;

import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@Entity
@DiscriminatorValue(value = "BenLeumiTableLogic")
@UIBindable
public class BenLeumiTableLogic extends Logic {

    List<BenLeumiTableLogicRow> benLeumiTableLogicRows;

    /**
     * DELETE_ORPHAN deletes any row removed from this list, and SAVE_UPDATE and MERGE persist rows
     * added to it. The list must stay the Hibernate-managed instance for orphan tracking to work.
     */
    @OneToMany
    @Cascade({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
    public List<BenLeumiTableLogicRow> getBenLeumiTableLogicRows() {
        return benLeumiTableLogicRows;
    }

    public void setBenLeumiTableLogicRows(List<BenLeumiTableLogicRow> benLeumiTableLogicRows) {
        this.benLeumiTableLogicRows = benLeumiTableLogicRows;
    }

    @Override
    public String toString()
    {
        return "טבלת בינלאומי:";
    }



}
