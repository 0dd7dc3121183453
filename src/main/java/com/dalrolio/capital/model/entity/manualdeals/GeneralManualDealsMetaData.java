/*
 * A manual-deal entity that groups other manual deals under its own name, account and status
 * fields. The deals are a many-to-many association loaded eagerly along with the group, and the
 * description is simply the deal name. Equality adds the contained list to the base field
 * comparison.
 */
package com.dalrolio.capital.model.entity.manualdeals;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakListModel;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Transient;

@Entity
@UIBindable
@PrimaryKeyJoinColumn
@Display("אוסף עסקאות ידניות")
public class GeneralManualDealsMetaData extends AbstractManualDeal {

    private List<ManualDeal> deals;

    public GeneralManualDealsMetaData() {
        // Starts with an empty list, so deals can be added before any setDeals call.
        deals = new BarakListModel<ManualDeal>();
    }

    /**
     * EAGER loading fetches every grouped deal whenever the group itself is loaded.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    public List<ManualDeal> getDeals() {
        return deals;
    }

    public void setDeals(List<ManualDeal> deals) {
        this.deals = deals;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof GeneralManualDealsMetaData))
            return false;
        if (!super.equals(o)) {
            return false;
        }

        GeneralManualDealsMetaData that = (GeneralManualDealsMetaData) o;

        // List equality compares element by element in order, so the same deals in a different
        // order make the groups unequal.
        return deals != null ? deals.equals(that.deals) : that.deals == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (deals != null ? deals.hashCode() : 0);
        return result;
    }

    @Override
    @Transient
    public String getDealDescription() {
        return getDealName();
    }
}
