/*
 * Stores a Logic variant under discriminator LeumiBondGovLogic whose parameters live in a list of
 * LeumiBondGovLogicRow entities rather than in fields of its own.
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
@DiscriminatorValue("LeumiBondGovLogic")
@UIBindable
public class LeumiBondGovLogic extends Logic{

    List<LeumiBondGovLogicRow> leumiBondGovLogicRows;

    /**
     * The rows follow this entity: saving or merging the logic writes its rows, and deleting it
     * deletes them. A row taken out of the list is deleted as an orphan.
     */
    @OneToMany
    @Cascade({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
    public List<LeumiBondGovLogicRow> getLeumiBondGovLogicRows() {
        return leumiBondGovLogicRows;
    }

    public void setLeumiBondGovLogicRows(List<LeumiBondGovLogicRow> leumiBondGovLogicRows) {
        this.leumiBondGovLogicRows = leumiBondGovLogicRows;
    }

    @Override
    public String toString() {
        return "לאומי ממשלתי";
    }
}
