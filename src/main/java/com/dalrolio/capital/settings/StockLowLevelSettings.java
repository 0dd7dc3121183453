/*
 * A JPA entity that extends PlatformSetting in its own table, joined on superClassId, and holds
 * stock trading limits. These are a maximum sum value for each trading phase, a guard difference,
 * deprecated percentage limits, and two lazily fetched one-to-many collections of OrderRhythm and
 * OutStandingPosition rows. getMaxSumValue picks one of the three phase limits.
 * getMaxPositionAndAutstandingPosition reads from an in-memory map keyed by TradableType, which
 * fillTradableTypeToOutStandingPositionMap builds from the position collection. Call the fill
 * method before that lookup: until it runs the map is null and the lookup throws
 * NullPointerException.
 */
package com.dalrolio.capital.settings;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.GuardException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "stocklowlevelsettings")
@PrimaryKeyJoinColumn(name = "superClassId")
public class StockLowLevelSettings extends PlatformSetting
{
    /**
     * Each string equals the name of the matching property below, for callers that refer to these
     * limits by name.
     */
    public static final String MAX_SUM_VALUE_ON_NORMAL = "maxSumValueOnNormal";
    public static final String MAX_SUM_VALUE_ON_CLOSING = "maxSumValueOnClosing";
    public static final String MAX_SUM_VALUE_ON_OPENING = "maxSumValueOnOpening";
    public static final String STOCK_VALUE_GUARD_DIFF = "stockValueGuardDiff";

    /**
     * Boxed Floats that start at 0f; a setter can still store null, which later fails when
     * getMaxSumValue unboxes it.
     */
    private Float maxSumValueOnClosing = 0f;
    private Float maxSumValueOnOpening = 0f;
    private Float maxSumValueOnNormal = 0f;
    private Float stockValueGuardDiff = 0f;
    private Collection<OrderRhythm> sumSettings;

    @Deprecated private Float diffFromLastInPercentOnClosing = 150f;
    @Deprecated private Float diffFromLastInPercentOnOpening = 150f;
    @Deprecated private Float diffFromLastInPercentOnNormal = 150f;

    @Deprecated private Float diffFromBasePriceInPercentOnClosing = 150f;
    @Deprecated private Float diffFromBasePriceInPercentOnOpening = 150f;
    @Deprecated private Float diffFromBasePriceInPercentOnNormal = 150f;
    private Collection<OutStandingPosition> maxStockOutStandingPositions;

    /**
     * Has no getter, so it is not mapped and exists only in memory; it is built by
     * fillTradableTypeToOutStandingPositionMap and is null before that.
     */
    private Map<TradableType, OutStandingPosition> tradableTypeToOutStandingPositionMap;

    public StockLowLevelSettings()
    {
    }

    /**
     * Leaves stockValueGuardDiff at 0f and the deprecated limits at 150f, and does not build the
     * tradable-type map.
     */
    public StockLowLevelSettings(Float maxSumValueOnNormal, Float maxSumValueOnOpening,
                                 Float maxSumValueOnClosing, Collection<OrderRhythm> sumSettings,
                                 ArrayList<OutStandingPosition> outStandingPositions)
    {
        this.maxSumValueOnNormal = maxSumValueOnNormal;
        this.maxSumValueOnOpening = maxSumValueOnOpening;
        this.maxSumValueOnClosing = maxSumValueOnClosing;
        this.sumSettings = sumSettings;
        this.maxStockOutStandingPositions = outStandingPositions;
    }

    @Basic
    public Float getMaxSumValueOnNormal()
    {
        return maxSumValueOnNormal;
    }

    public void setMaxSumValueOnNormal(Float maxSumValueOnNormal)
    {
        this.maxSumValueOnNormal = maxSumValueOnNormal;
    }

    @Basic
    public Float getStockValueGuardDiff()
    {
        return stockValueGuardDiff;
    }

    public void setStockValueGuardDiff(Float stockValueGuardDiff)
    {
        this.stockValueGuardDiff = stockValueGuardDiff;
    }

    @Basic
    public Float getMaxSumValueOnOpening()
    {
        return maxSumValueOnOpening;
    }

    public void setMaxSumValueOnOpening(Float maxSumValueOnOpening)
    {
        this.maxSumValueOnOpening = maxSumValueOnOpening;
    }

    @Basic
    public Float getMaxSumValueOnClosing()
    {
        return maxSumValueOnClosing;
    }

    public void setMaxSumValueOnClosing(Float maxSumValueOnClosing)
    {
        this.maxSumValueOnClosing = maxSumValueOnClosing;
    }


    /**
     * The other side owns the relation through OrderRhythm's sumSettings property; LAZY fetch
     * means the rows load on first access to the collection.
     */
    @OneToMany(mappedBy = "sumSettings", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public Collection<OrderRhythm> getSumSettings()
    {
        return sumSettings;
    }

    public void setSumSettings(Collection<OrderRhythm> sumSettings)
    {
        this.sumSettings = sumSettings;
    }

    @Deprecated
    @Basic
    public Float getDiffFromLastInPercentOnClosing()
    {
        return diffFromLastInPercentOnClosing;
    }

    public void setDiffFromLastInPercentOnClosing(Float diffFromLastInPercentOnClosing)
    {
        this.diffFromLastInPercentOnClosing = diffFromLastInPercentOnClosing;
    }

    @Deprecated
    @Basic
    public Float getDiffFromLastInPercentOnOpening()
    {
        return diffFromLastInPercentOnOpening;
    }

    public void setDiffFromLastInPercentOnOpening(Float diffFromLastInPercentOnOpening)
    {
        this.diffFromLastInPercentOnOpening = diffFromLastInPercentOnOpening;
    }

    @Basic
    @Deprecated
    public Float getDiffFromLastInPercentOnNormal()
    {
        return diffFromLastInPercentOnNormal;
    }

    public void setDiffFromLastInPercentOnNormal(Float diffFromLastInPercentOnNormal)
    {
        this.diffFromLastInPercentOnNormal = diffFromLastInPercentOnNormal;
    }

    @Deprecated
    @Basic
    public Float getDiffFromBasePriceInPercentOnClosing()
    {
        return diffFromBasePriceInPercentOnClosing;
    }

    public void setDiffFromBasePriceInPercentOnClosing(Float diffFromBasePriceInPercentOnClosing)
    {
        this.diffFromBasePriceInPercentOnClosing = diffFromBasePriceInPercentOnClosing;
    }

    @Deprecated
    @Basic
    public Float getDiffFromBasePriceInPercentOnOpening()
    {
        return diffFromBasePriceInPercentOnOpening;
    }

    public void setDiffFromBasePriceInPercentOnOpening(Float diffFromBasePriceInPercentOnOpening)
    {
        this.diffFromBasePriceInPercentOnOpening = diffFromBasePriceInPercentOnOpening;
    }

    @Deprecated
    @Basic
    public Float getDiffFromBasePriceInPercentOnNormal()
    {
        return diffFromBasePriceInPercentOnNormal;
    }

    public void setDiffFromBasePriceInPercentOnNormal(Float diffFromBasePriceInPercentOnNormal)
    {
        this.diffFromBasePriceInPercentOnNormal = diffFromBasePriceInPercentOnNormal;
    }

    /**
     * The checks run closing, then opening, then normal, so a phase reporting more than one flag
     * gets the first match. For example, a phase that is both for closing and normal returns
     * maxSumValueOnClosing. A phase with none of the flags throws GuardException with error
     * severity.
     */
    @Transient
    public float getMaxSumValue(TradingPhase tradablePhase)
    {
        if (tradablePhase.isForClosing())
        {
            // Unboxing to the float return type throws NullPointerException if the stored value is
            // null.
            return maxSumValueOnClosing;
        }
        if (tradablePhase.isForOpening())
        {
            return maxSumValueOnOpening;
        }
        if (tradablePhase.isNormal())
        {
            return maxSumValueOnNormal;
        }

        final String message = "Trading phase is not supported ";
        throw new GuardException(message, ExceptionSeverity.error);
    }

    /**
     * Throws NullPointerException if the fill method has not run. After it runs, every
     * TradableType has an entry, so get never returns null here; types with no configured position
     * return the max of a freshly built OutStandingPosition.
     */
    @Transient
    public float getMaxPositionAndAutstandingPosition(TradableType tradableType)
    {
        return tradableTypeToOutStandingPositionMap.get(tradableType).getMax();
    }

    /**
     * Owned by OutStandingPosition's stockSettings property; this is the source list the fill
     * method turns into the per-type map.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "stockSettings", fetch = FetchType.LAZY)
    public Collection<OutStandingPosition> getMaxStockOutStandingPositions()
    {
        return maxStockOutStandingPositions;
    }

    public void setMaxStockOutStandingPositions(Collection<OutStandingPosition>
                                                        maxStockOutStandingPositions)
    {
        this.maxStockOutStandingPositions = maxStockOutStandingPositions;
    }

    /**
     * The map is created only once, seeding every TradableType with a new default
     * OutStandingPosition. Later calls overwrite entries from the current collection but never
     * reset types whose positions were removed from it. When two positions share a type, the one
     * met later in iteration wins, so a list with two type-A positions leaves the second in the
     * map.
     */
    public void fillTradableTypeToOutStandingPositionMap()
    {
        if (this.tradableTypeToOutStandingPositionMap == null)
        {
            this.tradableTypeToOutStandingPositionMap = new EnumMap<TradableType, OutStandingPosition>
                    (TradableType.class);

            for (TradableType currentTradableType : TradableType.values())
            {
                this.tradableTypeToOutStandingPositionMap.put(currentTradableType, new OutStandingPosition());
            }
        }

        // A null collection leaves every type at its default entry.
        if (this.maxStockOutStandingPositions != null)
        {
            for (OutStandingPosition maxOutStandingPosition : this.maxStockOutStandingPositions)
            {
                TradableType tradableType = maxOutStandingPosition.getTradableTypeInstance();
                if (tradableType != null)
                {
                    // positions without a tradable type keep the default entry
                    this.tradableTypeToOutStandingPositionMap.put(tradableType, maxOutStandingPosition);
                }
            }
        }
    }
}
