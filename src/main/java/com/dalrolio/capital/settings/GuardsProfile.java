/*
 * Persists a named guard profile that holds four settings objects, each linked one-to-one with
 * every operation cascaded. Saving, merging or deleting the profile therefore does the same to
 * whichever settings are set. Identity comes from the generated profileId: equals and hashCode use
 * instance identity until the first save and the id afterwards. compareTo orders by name alone.
 */
package com.dalrolio.capital.settings;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;

/**
 * A named set of guard settings (stock, stock option, futures and all-types) that runners point
 * to. Profiles sort and display by name; two loaded copies of one stored profile are equal.
 */
@Entity
public class GuardsProfile implements Comparable<GuardsProfile> {
    /**
     * Null until persisted, and it drives equals and hashCode.
     */
    private Integer profileId;
    private String name;
    private StockLowLevelSettings stockLowLevelSettings;
    private StockOptionLowLevelSettings stockOptionLowLevelSettings;
    private FuturesLowLevelSettings futuresLowLevelSettings;
    private AllTypesLowLevelSettings allTypesLowLevelSettings;

    public GuardsProfile() {
    }

    /**
     * Leaves the id and all four settings null. Saving such a profile stores it with no settings
     * rows.
     */
    public GuardsProfile(String name) {
        this.name = name;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Integer getProfileId() {
        return profileId;
    }

    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    @Basic
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * With cascade ALL, a profile whose settings object is new inserts it on save. Replacing the
     * object does not delete the old row, since orphan removal is not set.
     */
    @OneToOne(cascade = CascadeType.ALL)
    public StockLowLevelSettings getStockLowLevelSettings() {
        return stockLowLevelSettings;
    }

    public void setStockLowLevelSettings(StockLowLevelSettings stockLowLevelSettings) {
        this.stockLowLevelSettings = stockLowLevelSettings;
    }

    /**
     * Same cascade rule as the stock settings.
     */
    @OneToOne(cascade = CascadeType.ALL)
    public StockOptionLowLevelSettings getStockOptionLowLevelSettings() {
        return stockOptionLowLevelSettings;
    }

    public void setStockOptionLowLevelSettings(StockOptionLowLevelSettings stockOptionLowLevelSettings) {
        this.stockOptionLowLevelSettings = stockOptionLowLevelSettings;
    }

    /**
     * Same cascade rule as the stock settings.
     */
    @OneToOne(cascade = CascadeType.ALL)
    public FuturesLowLevelSettings getFuturesLowLevelSettings() {
        return futuresLowLevelSettings;
    }

    public void setFuturesLowLevelSettings(FuturesLowLevelSettings futuresLowLevelSettings) {
        this.futuresLowLevelSettings = futuresLowLevelSettings;
    }

    /**
     * Same cascade rule as the stock settings.
     */
    @OneToOne(cascade = CascadeType.ALL)
    public AllTypesLowLevelSettings getAllTypesLowLevelSettings() {
        return allTypesLowLevelSettings;
    }

    public void setAllTypesLowLevelSettings(AllTypesLowLevelSettings allTypesLowLevelSettings) {
        this.allTypesLowLevelSettings = allTypesLowLevelSettings;
    }

    /**
     * Stored profiles are equal by id; a profile not yet stored equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // With a null id this returns false even against another unsaved profile of the same name,
        // so an unsaved profile matches only itself through the check above.
        if (!(o instanceof GuardsProfile) || profileId == null) return false;
        // Compares ids only, so two copies with the same id but different names or settings are
        // equal.
        return profileId.equals(((GuardsProfile) o).profileId);
    }

    @Override
    public int hashCode() {
        // The hash changes when the id is first assigned. A profile added to a hash set before
        // saving is then filed under its old hash, so add profiles to hash-based collections only
        // after they have an id.
        return profileId != null ? profileId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        // Returns null for an unnamed profile.
        return name;
    }

    /**
     * Orders by name; a null name on this side throws NullPointerException.
     */
    @Override
    public int compareTo(GuardsProfile o) {
        // A null name on the other profile also throws. The order follows UTF-16 code units and
        // ignores locale, so "B" (66) sorts before "a" (97).
        return name.compareTo(o.name);
    }
}
