/*
 * Process-wide single instance that holds special trading parameters: a float B per base asset and
 * six integer amounts keyed by tradable string ID. The constructor creates empty maps and then
 * merges in whatever DB4OHelper last saved to SpecialParams.db4 in the saved-data folder. Setters
 * change memory only; nothing is written until save() is called. The amount getters return null
 * when no value is set, while getSpecialB falls back to 0.
 */
package com.dorrovan.mmm.modules.utils.special;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;
import com.dorrovan.mmm.utils.db4o.DB4OHelper;

import java.util.HashMap;
import java.util.Map;

public class SpecialParamsProvider {
    /**
     * Built eagerly, so the file load runs when the class is initialized. The field is public and
     * not final, so callers can reassign it.
     */
    public static SpecialParamsProvider instance = new SpecialParamsProvider();

    /**
     * Keyed by BaseAsset objects rather than string IDs, so lookups depend on BaseAsset's equals
     * and hashCode, including for objects reloaded from the database.
     */
    private Map<BaseAsset, Float> specialBPerBaseAsset;
    /**
     * Keyed by Tradable.getStringID(), as are the five maps below, so different Tradable instances
     * with the same ID share one entry.
     */
    private Map<String, Integer> specialAmountPerTradable;
    private Map<String, Integer> specialAmountSmallPerTradable;
    private Map<String, Integer> specialAmountLegPerTradable;
    private Map<String, Integer> minAmountForQuoting;
    private Map<String, Integer> minAmountForQuotingSpreadsAccordingToLegs;
    private Map<String, Integer> minAmountForSpreadsLegs;

    private SpecialParamsProvider() {
        specialBPerBaseAsset = new HashMap<BaseAsset, Float>();
        specialAmountPerTradable = new HashMap<String, Integer>();
        specialAmountSmallPerTradable = new HashMap<String, Integer>();
        specialAmountLegPerTradable = new HashMap<String, Integer>();
        minAmountForQuoting = new HashMap<String, Integer>();
        minAmountForQuotingSpreadsAccordingToLegs = new HashMap<String, Integer>();
        minAmountForSpreadsLegs = new HashMap<String, Integer>();
        // The maps must exist before load(), because load merges into them with putAll.
        load();
    }

    public Float getSpecialB(BaseAsset baseAsset) {
        Float b = specialBPerBaseAsset.get(baseAsset);
        // A missing entry or a stored null both read back as 0, so this getter never returns null.
        return b != null ? b : 0;
    }

    public void setSpecialB(BaseAsset baseAsset, Float b) {
        specialBPerBaseAsset.put(baseAsset, b);
    }

    public Integer getSpecialAmount(Tradable tradable) {
        return specialAmountPerTradable.get(tradable.getStringID());
    }

    public void setSpecialAmount(Tradable tradable, Integer specialAmount) {
        specialAmountPerTradable.put(tradable.getStringID(), specialAmount);
    }

    public Integer getSpecialAmountSmall(Tradable tradable) {
        return specialAmountSmallPerTradable.get(tradable.getStringID());
    }

    public void setSpecialAmountSmall(Tradable tradable, Integer specialAmount) {
        specialAmountSmallPerTradable.put(tradable.getStringID(), specialAmount);
    }

    public Integer getSpecialAmountLeg(Tradable tradable) {
        return specialAmountLegPerTradable.get(tradable.getStringID());
    }

    public void setSpecialAmountLeg(Tradable tradable, Integer specialAmountLeg) {
        specialAmountLegPerTradable.put(tradable.getStringID(), specialAmountLeg);
    }

    public Integer getMinAmountForQuoting(Tradable tradable) {
        return minAmountForQuoting.get(tradable.getStringID());
    }

    public void setMinAmountForQuoting(Tradable tradable, Integer minAmountForQuoting) {
        this.minAmountForQuoting.put(tradable.getStringID(), minAmountForQuoting);
    }

    public Integer getMinAmountForQuotingSpreadsAccordingToLegs(Tradable tradable) {
        return minAmountForQuotingSpreadsAccordingToLegs.get(tradable.getStringID());
    }

    public void setMinAmountForQuotingSpreadsAccordingToLegs(Tradable tradable, Integer minAmount) {
        this.minAmountForQuotingSpreadsAccordingToLegs.put(tradable.getStringID(), minAmount);
    }

    public Integer getMinAmountForSpreadsLegs(Tradable tradable) {
        return minAmountForSpreadsLegs.get(tradable.getStringID());
    }

    public void setMinAmountForSpreadsLegs(Tradable tradable, Integer minAmountForQuoting) {
        this.minAmountForSpreadsLegs.put(tradable.getStringID(), minAmountForQuoting);
    }

    private void load() {
        // Loads the previously saved instance of this class; when the result is null, all maps
        // stay empty.
        SpecialParamsProvider saved = DB4OHelper.load(getFileName(), SpecialParamsProvider.class);
        if (saved != null) {
            // This map is merged without a null check, while each map below is skipped when the
            // stored object holds null for it.
            specialBPerBaseAsset.putAll(saved.specialBPerBaseAsset);
            if (saved.specialAmountPerTradable != null) {
                specialAmountPerTradable.putAll(saved.specialAmountPerTradable);
            }
            if (saved.specialAmountSmallPerTradable != null) {
                specialAmountSmallPerTradable.putAll(saved.specialAmountSmallPerTradable);
            }
            if (saved.specialAmountLegPerTradable != null) {
                specialAmountLegPerTradable.putAll(saved.specialAmountLegPerTradable);
            }
            if (saved.minAmountForQuoting != null) {
                minAmountForQuoting.putAll(saved.minAmountForQuoting);
            }
            if (saved.minAmountForQuotingSpreadsAccordingToLegs != null) {
                minAmountForQuotingSpreadsAccordingToLegs.putAll(saved.minAmountForQuotingSpreadsAccordingToLegs);
            }
            if (saved.minAmountForSpreadsLegs != null) {
                minAmountForSpreadsLegs.putAll(saved.minAmountForSpreadsLegs);
            }
        }
    }

    public void save() {
        // Stores this whole object, every map included, under the same file name that load()
        // reads.
        DB4OHelper.save(getFileName(), this);
    }

    private String getFileName() {
        // No separator is inserted, so savedDataFolder must end with its own path separator.
        return DB4OConnectionProvider.savedDataFolder + "SpecialParams.db4";
    }
}
