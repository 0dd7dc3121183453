/*
 * Logic variant holding a list of rows that pair a base asset with a demand value, persisted under
 * its own discriminator value with the rows owned through a one-to-many mapping. It adds nothing
 * beyond storing that list and a fixed Hebrew label.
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
@DiscriminatorValue(value = "SystematicOptionLogic")
@UIBindable
public class SystematicOptionLogic extends Logic {

    private List<SystematicOptionLogicRow> systematicOptionLogicRows;

    @OneToMany
    @Cascade ({CascadeType.DELETE_ORPHAN, CascadeType.SAVE_UPDATE, CascadeType.DELETE,CascadeType.MERGE})
    public List<SystematicOptionLogicRow> getSystematicOptionLogicRows() {
        return systematicOptionLogicRows;
    }

    public void setSystematicOptionLogicRows(List<SystematicOptionLogicRow> systematicOptionLogicRows) {
        this.systematicOptionLogicRows = systematicOptionLogicRows;
    }

    @Override
    public String toString() {
        return "מערך תרחישי אופציות";
    }
}
