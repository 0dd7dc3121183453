/*
 * Models a tradable built from two or more future legs. Each leg's month settings, buy/sell
 * action, future and quantity sit at the same index of four parallel arrays, and the constructor
 * rejects arrays of unequal length. The static getMultiLegType classifies a leg layout by its
 * quantities, actions and months, and createName builds the display name from the base asset and
 * the legs. Pricing starts from the size-weighted mid or from an external provider and is adjusted
 * with the first leg's month settings. Market depth and the two implied flags are computed on
 * first call and then cached for the object's lifetime.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.entity.refactor.TradablePosition;
import com.dalrolio.capital.model.entity.tradabledescription.MultiLegDescription;
import com.dalrolio.capital.model.entity.tradabledescription.TradableDescription;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class MultiLeg extends Tradable implements Greeks
{
    /**
     * Only stored, returned by its getter and passed unchanged to copies made by getNewCopyImpl.
     */
    private final MultiLegMarket multiLegMarket;
    /**
     * Transient, so it is null after deserialization; getPosition recreates it on demand.
     */
    private transient TradablePosition position = new TradablePosition(this);
    /**
     * Read once when the class loads; a value of -1 means no global maximum, and getMarketDepth
     * then falls through to the exchange default.
     */
    private static final int maxMarketDepth = GlobalProperties.getInstance().getMaxMarketDepth();
    private static final Map<BaseAsset, Integer> marketDepthByAsset = GlobalProperties.getInstance().getMaxMarketDepthByAsset();

    protected final BaseAsset baseAsset;
    protected final MultiLegType type;
    /**
     * These four arrays are kept by reference, not copied, so changes made by a caller to the
     * passed arrays show through this object.
     */
    protected final MonthSettingsImpl[] monthSettings;
    protected final BuySell[] actions;
    protected final Future[] futures;
    protected final float[] quantities;
    /**
     * Starts at 1 and changes only through setBaseAssetMultiplier.
     */
    protected float baseAssetMultiplier = 1f;
    /**
     * When set, getMarketValue uses this provider instead of the book mid.
     */
    private transient MarketProvider externalMarketProvider = null;
    /**
     * 0 means not yet resolved; getMarketDepth fills it on first call.
     */
    private int marketDepth = 0;
    /**
     * Null until setTheoreticalValue is called, after which getTheoreticalValue returns it instead
     * of the inherited value.
     */
    private Float multiLegFV = null;

    private float fxBidFV = 0.0f;
    private float fxAskFV = 0.0f;
    /**
     * Nullable, unlike the FV fields, so "no snapshot" can be told apart from a snapshot of 0.
     */
    private Float fxBidSnapshot = null;
    private Float fxAskSnapshot = null;

    public Float lastSwapAskValue = 0.0f;
    public Float lastSwapBidValue = 0.0f;

    /**
     * When true, setTheoreticalValue also pushes each new value into the second leg's fx interval.
     */
    public boolean usedAsStructuredModel = false;
    public List<MultiLeg> multiLegsForFVCalculation = new ArrayList<MultiLeg>();

    /**
     * Tri-state caches: null means not computed yet; once set, the value is never recomputed.
     */
    private Boolean impliedIsPartOfBook = null;

    private Boolean impliedSentFromFeed = null;

    public MultiLeg(String id, Exchange exchange, BaseAsset baseAsset, MultiLegType type, MonthSettingsImpl[] monthSettings, BuySell[] actions,
                    Future[] futures, float[] quantities, MultiLegMarket multiLegMarket)
    {
        // Uses the global isBTSForInterest flag to pick the naming style.
        this(id, createName(baseAsset, monthSettings, actions, type), exchange, baseAsset, type, monthSettings, actions, futures, quantities, multiLegMarket);
    }

    protected MultiLeg(String id, String name, Exchange exchange, BaseAsset baseAsset, MultiLegType type,
        MonthSettingsImpl[] monthSettings, BuySell[] actions, Future[] futures, float[] quantities, MultiLegMarket multiLegMarket)
    {
        // The identifier is built from id, name, exchange and base asset before the leg arrays are
        // checked.
        super(new MLegTradableIdentifier(id, name, exchange, baseAsset));
        this.multiLegMarket = multiLegMarket;

        // Requires at least two legs and equal lengths; for example, three month settings with two
        // actions throws.
        if (!(2 <= monthSettings.length && monthSettings.length == actions.length &&
              monthSettings.length == futures.length && monthSettings.length == quantities.length))
        {
            throw new PlatformException("Illegal parameters given to multi leg tradable constructor");
        }

        this.baseAsset = baseAsset;
        this.type = type;
        this.monthSettings = monthSettings;
        this.actions = actions;
        this.futures = futures;
        this.quantities = quantities;
    }

    public int getNumberOfLegs()
    {
        return monthSettings.length;
    }

    /**
     * With null month settings the price is returned unchanged.
     */
    public static float capitalizeFuture(float futurePrice, OptionMonthSettings monthSettings)
    {
        float returnValue;
        if (monthSettings != null)
        {
            int days = monthSettings.getDaysToExpiration();
            float r = monthSettings.getShortInterest();
            float interval = monthSettings.getInterval();
            returnValue = capitalizeFuture(futurePrice, days, r, interval);
        }
        else
        {
            returnValue = futurePrice;
        }
        return returnValue;
    }

    public static float capitalizeFuture(float futurePrice, int days, float r, float interval)
    {
        // r is a percent and days are scaled to a 365-day year. For example, price 100, days 73, r
        // 5 and interval 0.5 give 100 × (1 − 0.2 × 0.05) + 0.5 = 99.5.
        return (futurePrice * (1 - (days / 365.0f) * (r / 100.0f)) + interval);
    }

    public float getLastPrice()
    {
        return getLastDealPrice();
    }

    public int getMarketDepth()
    {
        // The result is cached only when it is nonzero; a resolved depth of 0 is looked up again
        // on every call.
        if (marketDepth == 0)
        {
            // use the depth defined for this asset, else the global maximum, else the exchange default
            BaseAsset baseAsset = ((MLegTradableIdentifier) getTradableIdentifier()).getBaseAsset();
            Integer depthByAsset = marketDepthByAsset.get(baseAsset);
            marketDepth = (null != depthByAsset) ? depthByAsset.intValue() :
                          (-1 != maxMarketDepth) ? maxMarketDepth : getExchange().futureLayers;
        }

        return marketDepth;
    }

    @Override
    public TradablePosition getPosition()
    {
        if(position == null)
        {
            position = new TradablePosition(this);
        }
        return position;
    }

    public double getStep(float price)
    {
        // Steps come from the base asset's spreads strategy, not its futures strategy, and this
        // multi-leg is passed in as context.
        return baseAsset.getSpreadsStepStrategy().getStep(price, null, this);
    }

    public StepStrategy getStepStrategy()
    {
        return baseAsset.getSpreadsStepStrategy();
    }

    public BaseAsset getBaseAsset()
    {
        return baseAsset;
    }

    public MonthSettingsImpl getMonthSettings(int index)
    {
        // The indexed getters return null for an out-of-range index; getQuantity returns -1.
        return (0 <= index && index < monthSettings.length) ? monthSettings[index] : null;
    }

    public BuySell getAction(int index)
    {
        return (0 <= index && index < actions.length) ? actions[index] : null;
    }

    public Future getFuture(int index)
    {
        return (0 <= index && index < futures.length) ? futures[index] : null;
    }

    public float getQuantity(int index)
    {
        return (0 <= index && index < quantities.length) ? quantities[index] : -1;
    }

    public void setBaseAssetMultiplier(float baseAssetMultiplier)
    {
        this.baseAssetMultiplier = baseAssetMultiplier;
    }

    public float getBaseAssetMultiplier()
    {
        return baseAssetMultiplier;
    }

    public float getDelta()
    {
        return 1;
    }

    public double getAdjustedDelta()
    {
        return getDelta();
    }

    public float getTheta()
    {
        return 0;
    }

    public float getRho()
    {
        return 0;
    }

    public float getVega()
    {
        return 0;
    }

    @Override
    public float getNormalizedVega(double daysToExpirationToNormalizeTo)
    {
        return 0;
    }

    public float getGamma()
    {
        return 0;
    }

    public float getVanna()
    {
        return 0;
    }

    public float getVomma()
    {
        return 0;
    }

    @Override
    public float getNormalizedVomma(double daysToExpirationToNormalizeTo)
    {
        return 0;
    }

    public float getCharm()
    {
        return 0;
    }

    public double getSpeed()
    {
        return 0;
    }

    public double getZomma()
    {
        return 0;
    }

    public double getAdjustedVanna()
    {
        return getVanna();
    }

    public float getMoneyMultiplier()
    {
        return baseAsset.getFuturesMoneyMultiplier();
    }

    public float getComplexMid()
    {
        // Each side's price is weighted by the opposite side's size, so a larger bid size pulls
        // the mid toward the ask. For example, bid 10 × 3 and ask 12 × 1 give (10×1 + 12×3) / 4 =
        // 11.5. When both sizes are 0, the float division yields NaN.
        return (getBid() * getAskAmount() + getAsk() * getBidAmount()) / (getAskAmount() + getBidAmount());
    }

    public float getFairValue()
    {
        return getMarketValue();
    }

    public void setExternalMarketProvider(MarketProvider externalMarketProvider)
    {
        this.externalMarketProvider = externalMarketProvider;
    }

    public float getMarketValue()
    {
        if(externalMarketProvider != null)
        {
            // The external value is shifted by the first leg's interval only, not capitalized.
            return externalMarketProvider.getMarketValue() + monthSettings[0].getInterval();
        }
        return getFutureSpot();
    }

    public float getFutureSpot()
    {
        // The first leg's month settings supply the days, short interest and interval for the
        // capitalization.
        return capitalizeFuture(getComplexMid(), monthSettings[0]);
    }

    public boolean isPriceValid(float price)
    {
        return true;
    }

    /**
     * Only the leg futures are copied. The month settings, actions and quantities arrays are
     * shared with the original, and the name is rebuilt through the public constructor using the
     * current global flag.
     */
    protected Tradable getNewCopyImpl()
    {
        Future[] legsCopy = new Future[getLegs().length];
        int index = 0;

        for (Future future : getLegs())
        {
            legsCopy[index] = future.getNewCopyImpl();
            index++;
        }

        return new MultiLeg(getId(), getExchange(), getBaseAsset(), getMultiLegType(), getMonthSettings(), getActions(),
                            legsCopy, getQuantities(), multiLegMarket);
    }

    private static String createName(BaseAsset ba, MonthSettingsImpl[] monthSettings, BuySell[] actions, MultiLegType type)
    {
        // The overload chooses the naming style from GlobalProperties at the time of the call.
        return createName(ba, monthSettings, actions, type, GlobalProperties.getInstance().isBTSForInterest());
    }

    public static String createName(BaseAsset ba, MonthSettingsImpl[] monthSettings, BuySell[] actions, MultiLegType type, boolean forInterest)
    {
        boolean first = true;
        StringBuilder builder = new StringBuilder();

        if (!forInterest)
        {
            for (int i = 0; i < monthSettings.length; i++)
            {
                if (!first)
                {
                    builder.append(" ");
                }
                else
                {
                    first = false;
                }

                // Each leg renders as its action char, a space, its month and the year from the
                // fourth character on; for example, year "2025" contributes "5".
                builder.append(actions[i].getChar()).append(" ").append(monthSettings[i].getMonth()).append(monthSettings[i].getYear().substring(3));
            }
        }
        else
        {
            if (type == MultiLegType.Pack)
            {
                builder.append("Pack ");

                // Pack, Bundle and Box name only the first leg's month and year digit; Bundle also
                // appends the leg count, as in "[8]".
                builder.append(monthSettings[0].getMonth()).append(monthSettings[0].getYear().charAt(3));
            }
            else if (type == MultiLegType.Bundle)
            {
                builder.append("Bundle  ");

                builder.append(monthSettings[0].getMonth()).append(monthSettings[0].getYear().charAt(3));
                builder.append("[").append(monthSettings.length).append("]");
            }
            else if (type == MultiLegType.Box)
            {
                builder.append("Box  ");

                builder.append(monthSettings[0].getMonth()).append(monthSettings[0].getYear().charAt(3));
            }
            else
            {
                for (MonthSettingsImpl monthSetting : monthSettings)
                {
                    if (!first)
                    {
                        builder.append(" ");
                    }
                    else
                    {
                        first = false;
                    }

                    // Other types list every leg's month and year digit, without actions.
                    builder.append(monthSetting.getMonth()).append(monthSetting.getYear().charAt(3));
                }
            }
        }

        String name = ba.getName();
        if (name.startsWith("CRUDE_OIL_"))
        {
            // Drops the 10-character "CRUDE_OIL_" prefix; for example, "CRUDE_OIL_WTI" becomes
            // "WTI".
            name = name.substring(10);
        }

        // The base asset part is capped at four characters.
        String baName = (4 < name.length()) ? name.substring(0, 4) : name;

        return baName + " " + builder.toString();
    }

    public TradableDescription createDescription()
    {
        int[] indexes = new int[monthSettings.length];
        for (int i = 0; i < indexes.length; i++)
        {
            // The description keeps only each leg's month index, together with the base asset and
            // the type.
            indexes[i] = monthSettings[i].getIndex();
        }
        return new MultiLegDescription(baseAsset, type, indexes);
    }

    public Future[] getLegs()
    {
        return futures;
    }

    public MonthSettingsImpl[] getMonthSettings()
    {
        return monthSettings;
    }

    public BuySell[] getActions()
    {
        return actions;
    }

    public float[] getQuantities()
    {
        return quantities;
    }

    public int getSpreadDurationInMonths()
    {
        // Only the first two legs are used. Years are parsed as integers (a non-numeric year
        // throws NumberFormatException), and the result is the year difference × 12 plus the
        // difference of the Month ids.
        return (Integer.parseInt(monthSettings[1].getYear()) - Integer.parseInt(monthSettings[0].getYear())) * 12 +
               (Month.fromString(monthSettings[1].getMonth()).getId() - Month.fromString(monthSettings[0].getMonth()).getId());
    }

    public MultiLegType getMultiLegType()
    {
        return type;
    }

    public boolean contains(Tradable t)
    {
        // A non-future can never be a leg, so the leg scan is skipped.
        if (!t.isFuture())
            return false;

        for (int j = 0; j < getNumberOfLegs(); j++)
            if (getFuture(j).equals(t))
                return true;

        return false;
    }

    public int getLegIndex(Tradable t)
    {
        // Returns the index of the first leg equal to t, or -1 when t is not a future or is
        // absent.
        if (!t.isFuture())
            return -1;

        for (int j = 0; j < getNumberOfLegs(); j++)
            if (getFuture(j).equals(t))
                return j;

        return -1;
    }

    public static MultiLegType getMultiLegType(float[] quantities, BuySell[] actions, MonthSettingsImpl[] months)
    {
        // Mismatched lengths or fewer than two legs are unclassifiable. This method never returns
        // InterCommodity, and five to seven legs always give null.
        if (quantities.length != actions.length || quantities.length != months.length)
            return null;

        if (2 > quantities.length)
            return null;

        if (2 == quantities.length)
        {
            // Spread
            if (actions[0] != actions[1] &&
                1 == quantities[0] && 1 == quantities[1] &&
                !months[0].equals(months[1]))
            {
                return MultiLegType.Spread;
            }
        }
        else if (3 == quantities.length)
        {
            // Butterfly
            if (actions[0] != actions[1] && actions[1] != actions[2] &&
                1 == quantities[0] && 2 == quantities[1] && 1 == quantities[2] &&
                !months[0].equals(months[1]))
            {
                // The month gaps are day differences divided by 30 and rounded, and both have the
                // same sign. For example, expirations of Jan 15, Feb 14 and Mar 16 give −30/30 →
                // −1 and −31/30 → −1, so they are equal and the layout is a Butterfly. Unequal
                // gaps give null.
                int months1minus0 = Math.round(Days.daysBetween(new DateTime(months[1].getExpirationDate()), new DateTime(months[0].getExpirationDate())).getDays() / 30.0f);
                int months2minus1 = Math.round(Days.daysBetween(new DateTime(months[2].getExpirationDate()), new DateTime(months[1].getExpirationDate())).getDays() / 30.0f);

                if (months2minus1 != months1minus0)
                {
                    return null;
                }

                return MultiLegType.Butterfly;
            }
        }
        else if (4 == quantities.length)
        {
            // Pack
            if (areAllActionsTheSameAndQuantitiesAreOne(quantities, actions))
            {
                return MultiLegType.Pack;
            }
            // Box
            else if (isBox(quantities, actions))
            {
                return MultiLegType.Box;
            }
        }
        // This check stands outside the else-if chain but can only match when there are eight or
        // more legs.
        if (8 <= quantities.length)
        {
            // Bundle
            if (areAllActionsTheSameAndQuantitiesAreOne(quantities, actions))
            {
                return MultiLegType.Bundle;
            }
        }
        return null;
    }

    private static boolean areAllActionsTheSameAndQuantitiesAreOne(float[] quantities, BuySell[] actions)
    {
        // The first leg must have quantity 1, and every later leg must share its action and also
        // have quantity 1.
        if (quantities[0] == 1)
        {
            for (int i = 1; i < quantities.length; i++)
            {
                if (actions[0] != actions[i] || quantities[i] != 1)
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    private static boolean isBox(float[] quantities, BuySell[] actions)
    {
        // Reads indices 0 through 3 directly; the only caller passes four-leg arrays. The pattern
        // is quantities 1-3-3-1 with actions alternating A, B, A, B.
        if (quantities[0] == 1 &&
            quantities[1] == 3 &&
            quantities[2] == 3 &&
            quantities[3] == 1 &&
            actions[0] == actions[2] &&
            actions[1] == actions[3] &&
            actions[0] != actions[1])

        {
            return true;
        }

        return false;
    }

    @Override
    public boolean isParallel(Tradable other)
    {
        if (!other.isMultiLeg())
        {
            return false;
        }

        MultiLeg otherML = (MultiLeg) other;

        // Compares type and element-wise month settings, actions and quantities; the leg futures
        // and the exchange are not compared.
        return (type.equals(otherML.getMultiLegType()) &&
                Arrays.equals(monthSettings, otherML.getMonthSettings()) &&
                Arrays.equals(actions, otherML.getActions()) &&
                Arrays.equals(quantities, otherML.getQuantities()));
    }

    public float getFxAskFV()
    {
        return fxAskFV;
    }

    public void setFxAskFV(float fxAskFV)
    {
        this.fxAskFV = fxAskFV;
    }

    public float getFxBidFV()
    {
        return fxBidFV;
    }

    public void setFxBidFV(float fxBidFV)
    {
        this.fxBidFV = fxBidFV;
    }

    public Float getFxBidSnapshot()
    {
        return fxBidSnapshot;
    }

    public void setFxBidSnapshot(Float fxBidSnapshot)
    {
        this.fxBidSnapshot = fxBidSnapshot;
    }

    public Float getFxAskSnapshot()
    {
        return fxAskSnapshot;
    }

    public void setFxAskSnapshot(Float fxAskSnapshot)
    {
        this.fxAskSnapshot = fxAskSnapshot;
    }

    @Override
    public boolean isImpliedPartOfBook()
    {
        if (impliedIsPartOfBook == null)
        {
            // NLX always counts implieds as part of the book, and exchanges other than NLX and ICE
            // never do.
            if (getExchange() == Exchange.NLX)
            {
                impliedIsPartOfBook = true;
            }
            else if (getExchange() == Exchange.ICE)
            {
                BaseAssetExt iceExtension = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
                // On ICE this is true only when the base asset has an ICE extension, the ICE feed
                // is not full depth, and every leg reports implieds in its book.
                boolean iceTop5 = iceExtension != null && !ICEProperties.instance.isFullDepth();
                boolean isIceFullImplied = false;
                if (iceTop5)
                {
                    boolean allFullImplied = true;
                    for (Future future : getLegs())
                    {
                        if (!future.isImpliedPartOfBook())
                        {
                            allFullImplied = false;
                            break;
                        }
                    }
                    isIceFullImplied = allFullImplied;
                }
                impliedIsPartOfBook = isIceFullImplied;
            }
            else
            {
                impliedIsPartOfBook = false;
            }
        }

        return impliedIsPartOfBook;
    }

    @Override
    public boolean isImpliedSentFromFeed()
    {
        if (impliedSentFromFeed == null)
        {
            impliedSentFromFeed = true;
            // When implieds are already in the book the result stays true. Otherwise every leg
            // must report implieds sent from the feed, and the non-short-circuit & still queries
            // each leg.
            if (!isImpliedPartOfBook())
            {
                for (Future leg : futures)
                {
                    impliedSentFromFeed = impliedSentFromFeed & Future.isImpliedSentFromFeed(leg);
                }
            }
        }
        return impliedSentFromFeed;
    }

    public MultiLegMarket getMultiLegMarket()
    {
        return multiLegMarket;
    }

    @Override
    public float getTheoreticalValue()
    {
        if (multiLegFV != null)
        {
            return multiLegFV;
        }
        return super.getTheoreticalValue();
    }

    @Override
    public void setTheoreticalValue(float fv)
    {
        multiLegFV = fv;

        if(usedAsStructuredModel)
        {
            // Index 1 always exists because the constructor requires at least two legs.
            getLegs()[1].setFxInterval(fv);
        }
    }
}
