/*
 * A JPA entity that labels categories of platform settings with an integer code, and a fixed set
 * of static instances supplies codes 1 through 18 with their names. Each instance is the owning
 * side of a one-to-many link to PlatformSetting through that class's settingType property, and all
 * operations cascade along it. Equality and hashing use only the code, so an entity loaded from
 * the database equals the static constant with the same code even though the two are separate
 * objects.
 */
package com.dalrolio.capital.settings;

import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class SettingTypeEntity
{
    /**
     * Primary key and the only input to equals and hashCode, so changing it on an instance already
     * held in a hash-based collection makes that instance unreachable there.
     */
    private int type;

    /**
     * These constants are built with new rather than loaded, so their settings collection stays
     * null; compare them with loaded rows through equals, which matches on the code alone.
     */
    public static final SettingTypeEntity OPTION_SETTING = new SettingTypeEntity(1, "OptionSetting");
    public static final SettingTypeEntity BASKET_SETTINGS = new SettingTypeEntity(2, "BasketSettings");
    public static final SettingTypeEntity ROLLING_SETTINGS = new SettingTypeEntity(3, "RollinSettings");
    public static final SettingTypeEntity STOCK_LOW_LEVEL_SETTINGS = new SettingTypeEntity(4, "StockLowLevelSettings");
    public static final SettingTypeEntity STOCK_OPTION_LOW_LEVEL_SETTINGS
            = new SettingTypeEntity(5, "StockOptionLowLevelSettings");
    public static final SettingTypeEntity VOLATILITY_GUARD_SETTINGS = new SettingTypeEntity(6, "VolatilityGuardSettings");
    public static final SettingTypeEntity CONTRACT_SPREAD_MODULE_SETTINGS
            = new SettingTypeEntity(7, "ContractSpreadModuleSettings");
    public static final SettingTypeEntity TRADABLES_FOR_USER_SETTINGS
            = new SettingTypeEntity(8, "TradablesForUserSettings");
    public static final SettingTypeEntity ASSETS_SPREAD_MODULE_SETTINGS
            = new SettingTypeEntity(9, "AssetsSpreadModuleSettings");
    public static final SettingTypeEntity SKEW_TRADING_MODULE_SETTINGS
            = new SettingTypeEntity(10, "SkewTradingModuleSettings");
    public static final SettingTypeEntity FULL_CONTRACTS_QUOTER_SETTINGS
            = new SettingTypeEntity(11, "FullContractsQuoterSettings");
    public static final SettingTypeEntity DOLLAR_ETFS_SETTINGS
            = new SettingTypeEntity(12, "DollarETFsSettings");
    public static final SettingTypeEntity SIMPLE_SKEW_HUNTER_MODULE_SETTINGS
            = new SettingTypeEntity(13, "SimpleSkewHunterModuleSettings");
    public static final SettingTypeEntity BANK_HUNTER_MODEL
            = new SettingTypeEntity(14, "BanksHunterModel");
    public static final SettingTypeEntity GLIDER_MODULE_SETTINGS
            = new SettingTypeEntity(15, "GliderModuleSettings");
    public static final SettingTypeEntity JELLY_AMBUSH_MODULE_SETTINGS
            = new SettingTypeEntity(16, "JellyAmbushModuleSettings");
    public static final SettingTypeEntity FUTURES_LOW_LEVEL_SETTINGS
            = new SettingTypeEntity(17, "FuturesLowLevelSettings");
    public static final SettingTypeEntity ALL_TYPES_LOW_LEVEL_SETTINGS
            = new SettingTypeEntity(18, "AllTypesLowLevelSettings");


    private String name;
    private Collection<PlatformSetting> settings;

    /**
     * Leaves settings null; only the code and name are set.
     */
    public SettingTypeEntity(int type, String name)
    {
        this.type = type;
        this.name = name;
    }


     /**
     * default for hibernate....
     */
    public SettingTypeEntity()
    {

    }

    @Id
    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }


    @Basic
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * mappedBy makes PlatformSetting hold the foreign key, and CascadeType.ALL carries persist,
     * merge and remove from a type to every setting that references it.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "settingType")
    public Collection<PlatformSetting> getSettings()
    {
        return settings;
    }

    public void setSettings(Collection<PlatformSetting> settings)
    {
        this.settings = settings;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // instanceof rather than a class comparison lets subclasses compare equal, and the other
        // side is read through getType() instead of its field.
        if (!(o instanceof SettingTypeEntity)) return false;

        SettingTypeEntity that = (SettingTypeEntity) o;

        if (type != that.getType()) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // equality is by type only, so the hash must be too
        return type;
    }
}
