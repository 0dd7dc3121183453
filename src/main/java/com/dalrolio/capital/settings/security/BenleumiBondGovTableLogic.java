/*
 * Table-based logic for government bonds whose requirement is a list of
 * BenLeumiBondGovTableLogicRow entries. The rows are persisted and removed together with this
 * owner through the cascading one-to-many mapping.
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
@DiscriminatorValue(value = "BenleumiBondGovTableLogic")
@UIBindable
public class BenleumiBondGovTableLogic extends Logic {

    List<BenLeumiBondGovTableLogicRow> benLeumiBondGovTableLogicRows;

    /**
     * DELETE_ORPHAN removes a row from the database once it leaves this list. SAVE_UPDATE and
     * MERGE store rows added to it, so edits to the list are saved along with the owner.
     */
    @OneToMany
    @Cascade({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE, CascadeType.MERGE})
    public List<BenLeumiBondGovTableLogicRow> getBenLeumiBondGovTableLogicRows() {
        return benLeumiBondGovTableLogicRows;
    }

    public void setBenLeumiBondGovTableLogicRows(List<BenLeumiBondGovTableLogicRow> benLeumiBondGovTableLogicRows) {
        this.benLeumiBondGovTableLogicRows = benLeumiBondGovTableLogicRows;
    }

    @Override
    public String toString()
    {
        return "טבלת אג\"ח ממשלתי";
    }
}
