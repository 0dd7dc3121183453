/*
 * Keeps, for each base asset, the expiration date used as its main normalizing month, plus a vega
 * power and a vomma power for each expiration date. Everything is held in two maps inside a lazily
 * created singleton. The constructor fills the maps from the normalizedvega table of the skew
 * schema, where each asset's data is one serialized string. save() and save(BaseAsset) write them
 * back, and load(BaseAsset) re-reads one asset. Dates are truncated to midnight before they are
 * stored, so any time of day on a given date maps to the same entry.
 * getDaysToExpirationToNormalizeTo uses the stored main month to pick which strike group's time to
 * expiration to return.
 */
package com.dorrovan.mmm.utils.vv;

import com.dalrolio.capital.model.entity.NormalizedVegaPropertiesIfc;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.platform.PlatformConnectionPool;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

/**
 * remembers for each baseAsset which month did we use to normalize the vega
 * values for the volatility strategy
 */
public class NormalizedVegaProperties implements NormalizedVegaPropertiesIfc
{
    private final static Logger log = Logger.getLogger(NormalizedVegaProperties.class);

    /**
     * total VEGA multiplier for each baseAsset and each expiration date
     */
    private Map<BaseAsset, Map<Date, NormalizedVegaSettings>> normalizedVegaMap;
    /** month to which we normalize the vega call, each sign should have different value. */
    private Map<BaseAsset, Date> monthToNormalizeToMap;

    private static final String DB_SCHEMA_NAME = "skew";
    /**
     * The configured SQL URL contains the literal text schemaName, which is replaced here by skew.
     */
    private static final String DB_URL = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", DB_SCHEMA_NAME);
    private static final String TABLE_NAME = "normalizedvega";
    private static final boolean isAcademy = GlobalProperties.getInstance().isAcademy();
    /**
     * DELIM ends each record of the serialized string, and SEP separates the fields inside a
     * record. SEP is passed to String.split as a regular expression, so it must stay a character
     * with no regex meaning.
     */
    private static final String DELIM = "$";
    private static final String SEP = "#";

    private static NormalizedVegaProperties instance = null;

    /**
     * The instance is created on the first call and reused afterwards, so that first call may read
     * the database through the constructor.
     */
    public static NormalizedVegaProperties getInstance()
    {
        if (instance == null)
        {
            instance = new NormalizedVegaProperties();
            return instance;
        }
        return instance;
    }

    private NormalizedVegaProperties()
    {
        normalizedVegaMap = new HashMap<BaseAsset, Map<Date, NormalizedVegaSettings>>();
        monthToNormalizeToMap = new HashMap<BaseAsset, Date>();
        // In academy mode, and in offline mode (checked in loadAll), the maps start empty and stay
        // empty until setters or load(BaseAsset) fill them.
        if (!isAcademy)
        {
            loadAll();
        }
    }

    /**
     * load all
     */
    private void loadAll()
    {
        if (!GlobalProperties.getInstance().workOffline())
        {
            try
            {
                // loadSerializedFromDB handles its own SQL errors and returns whatever rows it
                // read, possibly none, so this loop can simply do nothing.
                Map<BaseAsset, String> snapshots = loadSerializedFromDB();

                for (BaseAsset baseAsset : snapshots.keySet())
                {
                    String snapshot = snapshots.get(baseAsset);
                    if (snapshot != null)
                        parseSnapshotForBaseAsset(baseAsset, snapshot);
                }
            }
            catch (Exception e)
            {
                PlatformEnvironment.getInstance().handleException(new PlatformException("error loading NormalizedVegaProperties", e));
            }
        }
    }

    /**
     * DateMidnight is deprecated in Joda-Time, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void parseSnapshotForBaseAsset(BaseAsset baseAsset, String snapshot)
    {
        // StringTokenizer skips empty tokens, so the trailing DELIM that saveForBaseAsset writes
        // produces no empty record.
        StringTokenizer st = new StringTokenizer(snapshot, DELIM);

        // The first token is always read as the main month. An empty snapshot leaves the main
        // month unset.
        if (st.hasMoreTokens())
        {
            // first entry is the month to which this baseAsset normalizes its vega/vol strategies
            Date date = new DateMidnight(DateUtils.stringToDate("yyyy-MM-dd", st.nextToken())).toDate();

            setMainMonthExpirationDate(baseAsset, date);
        }

        Map<String, Float> vegaPowerMap = new HashMap<String, Float>();
        Map<String, Float> vommaPowerMap = new HashMap<String, Float>();

        while (st.hasMoreTokens())
        {
            String[] entries = st.nextToken().split(SEP);
            // Records that do not split into exactly three fields are ignored. A bad number makes
            // Float.parseFloat throw out of this method, and in loadAll that ends the loop for all
            // remaining assets.
            if (entries.length == 3)
            {
                DateMidnight dateMidnight = new DateMidnight(DateUtils.stringToDate("yyyy-MM-dd", entries[0]));
                Date date = dateMidnight.toDate();

                float vegaPower = Float.parseFloat(entries[1]);
                setExpirationDateVegaPower(baseAsset, date, vegaPower);

                float vommaPower = Float.parseFloat(entries[2]);
                setExpirationDateVommaPower(baseAsset, date, vommaPower);

                int month = dateMidnight.getMonthOfYear();
                int year = dateMidnight.getYear();
                // The month is not zero-padded, so 2020-03-20 gives the key 2020-3.
                String keyString = year + "-" + month;
                // When two stored dates share a month, whichever comes later in the string
                // overwrites this key, and its powers are then applied to every date of that
                // month.
                vegaPowerMap.put(keyString, vegaPower);
                vommaPowerMap.put(keyString, vommaPower);
            }
        }

        // apply the loaded powers to every known date in the same month
        Map<Date, NormalizedVegaSettings> settingMap = normalizedVegaMap.get(baseAsset);
        // Every date already held for this asset, including those just parsed, takes the power of
        // any parsed date in the same year and month. So a stored 2020-03-20 entry also overwrites
        // an existing 2020-03-19 entry. Assets with no map at all are skipped.
        if (settingMap == null)
            return;
        // Each date here is already a key, so the setters only replace values. This makes no
        // structural change to the map being iterated.
        for (Date date : settingMap.keySet())
        {
            DateMidnight dateMidnight = new DateMidnight(date);
            int month = dateMidnight.getMonthOfYear();
            int year = dateMidnight.getYear();

            String keyString = year + "-" + month;
            if (vegaPowerMap.containsKey(keyString))
            {
                setExpirationDateVegaPower(baseAsset, date, vegaPowerMap.get(keyString));
            }

            if (vommaPowerMap.containsKey(keyString))
            {
                setExpirationDateVommaPower(baseAsset, date, vommaPowerMap.get(keyString));
            }
        }
    }

    /**
     * Only assets that have a main month are visited. Assets that have powers but no main month
     * are not written.
     */
    public void save()
    {
        try
        {
            for (BaseAsset baseAsset : monthToNormalizeToMap.keySet())
            {
                saveForBaseAsset(baseAsset);
            }
        }
        catch (Exception e)
        {
            PlatformEnvironment.getInstance().handleException(new PlatformException("error in saving NormalizedVegaProperties.", e));
        }
    }

    private void saveForBaseAsset(BaseAsset baseAsset)
    {
        StringBuffer sb = new StringBuffer();

        // month to which this index normalizes its vega/vol strategies
        sb.append(DateUtils.dateToString(getMainMonthExpirationDate(baseAsset), "yyyy-MM-dd")).append(DELIM);

        Map<Date, NormalizedVegaSettings> expirationMap = normalizedVegaMap.get(baseAsset);
        if (expirationMap != null)
        {
            // HashMap iteration order is unspecified, so the order of records in the string can
            // differ between saves. This order decides which same-month record wins on reload.
            for (Date expirationDate : expirationMap.keySet())
            {
                NormalizedVegaSettings vegaSettings = expirationMap.get(expirationDate);

                // StringBuffer.append(float) writes Float.toString, which Float.parseFloat reads
                // back to the same value.
                sb.append(DateUtils.dateToString(expirationDate, "yyyy-MM-dd")).append(SEP)
                        .append(vegaSettings.normalizedVegaPower).append(SEP)
                        .append(vegaSettings.normalizedVommaPower).append(DELIM);
            }

            // this is when overwriting will occur.
            saveSerializedToDB(baseAsset, sb.toString());
        }
    }

    private void saveSerializedToDB(BaseAsset baseAsset, String serialized)
    {
        Connection connection = null;
        try
        {
            connection = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);

            // try to do the insert in update mode
            // if record already exists only upodate timestamp and data
            PreparedStatement ps =
                    connection.prepareStatement("insert into " + TABLE_NAME
                                                        + " (baseasset, timestamp,data) values (?,?,?)"
                                                        + " on duplicate key update timestamp=?, data=?");

            // The row is stamped with market time, not wall-clock time.
            Timestamp timestamp = new Timestamp(MarketTimeManager.instance.getMarketTime());

            // The same timestamp and string are bound twice: positions 2 and 3 for the insert,
            // positions 4 and 5 for the update.
            int i = 1;
            ps.setInt(i++, baseAsset.getPegasusId());
            ps.setTimestamp(i++, timestamp);
            ps.setString(i++, serialized);
            ps.setTimestamp(i++, timestamp);
            ps.setString(i++, serialized);

            ps.execute();
            connection.commit();
        }
        catch (SQLException e)
        {
            PlatformEnvironment.getInstance().handleException(new PlatformException("Error saving normalized vega to DB", e));
        }
        finally
        {
            try
            {
                if (connection != null)
                    connection.close();
            }
            catch (SQLException e)
            {
                log.warn("Error closing connection", e);
            }
        }
    }

    private Map<BaseAsset, String> loadSerializedFromDB()
    {
        Map<BaseAsset, String> map = new HashMap<BaseAsset, String>();
        Connection connection = null;
        try
        {
            connection = PlatformConnectionPool.getInst().getDBConnection(DB_SCHEMA_NAME, DB_URL);
            // Every row is read even when load(BaseAsset) needs only one asset.
            PreparedStatement ps = connection.prepareStatement("select * from " + TABLE_NAME);

            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                // Ids that BaseAssetUtils does not resolve are skipped.
                BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(rs.getInt("baseasset"));
                if (baseAsset != null)
                    map.put(baseAsset, rs.getString("data"));
            }

        }
        catch (SQLException e)
        {
            PlatformEnvironment.getInstance().handleException(new PlatformException("Error loading normalized vega from DB", e));
        }
        finally
        {
            try
            {
                if (connection != null)
                    connection.close();
            }
            catch (SQLException e)
            {
                log.warn("Error closing connection", e);
            }
        }
        return map;
    }

    public void setMainMonthExpirationDate(BaseAsset baseAsset, Date expirationDate)
    {
        // The date is stored truncated to midnight. getDaysToExpirationToNormalizeTo compares
        // strike-group dates against this value with equals.
        monthToNormalizeToMap.put(baseAsset, new DateMidnight(expirationDate).toDate());
    }

    public Date getMainMonthExpirationDate(BaseAsset baseAsset)
    {
        return monthToNormalizeToMap.get(baseAsset);
    }

    /**
     * The asset's map and the date's settings are created on demand. A date that gets only a vega
     * power keeps a vomma power of 0, and its getter then returns 0, not null.
     */
    public void setExpirationDateVegaPower(BaseAsset baseAsset, Date expirationDate, float power)
    {
        Map<Date, NormalizedVegaSettings> baseAssetMap = normalizedVegaMap.get(baseAsset);
        if (baseAssetMap == null)
        {
            baseAssetMap = new HashMap<Date, NormalizedVegaSettings>();
            normalizedVegaMap.put(baseAsset, baseAssetMap);
        }

        // A date at 10:30 and one at 16:00 on the same day both truncate to midnight and so share
        // one entry.
        expirationDate = new DateMidnight(expirationDate).toDate();
        NormalizedVegaSettings nvegaSettings = baseAssetMap.get(expirationDate);
        if (nvegaSettings == null)
            nvegaSettings = new NormalizedVegaSettings();

        nvegaSettings.normalizedVegaPower = power;
        baseAssetMap.put(expirationDate, nvegaSettings);
    }

    @Override
    public Float getExpirationDateVegaPower(BaseAsset baseAsset, Date expirationDate)
    {
        expirationDate = new DateMidnight(expirationDate).toDate();

        // Returns null when the asset has no map or the truncated date has no entry.
        return (normalizedVegaMap.containsKey(baseAsset)) ?
               (normalizedVegaMap.get(baseAsset).get(expirationDate) != null) ? normalizedVegaMap.get(baseAsset).get(expirationDate).normalizedVegaPower : null :
               null;
    }

    /**
     * Works like setExpirationDateVegaPower but sets only the vomma field. A new entry keeps a
     * vega power of 0.
     */
    public void setExpirationDateVommaPower(BaseAsset baseAsset, Date expirationDate, float power)
    {
        expirationDate = new DateMidnight(expirationDate).toDate();

        Map<Date, NormalizedVegaSettings> baseAssetMap = normalizedVegaMap.get(baseAsset);
        if (baseAssetMap == null)
        {
            baseAssetMap = new HashMap<Date, NormalizedVegaSettings>();
            normalizedVegaMap.put(baseAsset, baseAssetMap);
        }

        NormalizedVegaSettings nvegaSettings = baseAssetMap.get(expirationDate);
        if (nvegaSettings == null)
            nvegaSettings = new NormalizedVegaSettings();

        nvegaSettings.normalizedVommaPower = power;
        baseAssetMap.put(expirationDate, nvegaSettings);
    }

    @Override
    public Float getExpirationDateVommaPower(BaseAsset baseAsset, Date expirationDate)
    {
        expirationDate = new DateMidnight(expirationDate).toDate();

        return (normalizedVegaMap.containsKey(baseAsset)) ?
               (normalizedVegaMap.get(baseAsset).get(expirationDate) != null) ? normalizedVegaMap.get(baseAsset).get(expirationDate).normalizedVommaPower : null :
               null;
    }

    /**
     * Unlike getExpirationDateVegaPower, this falls back to any stored date in the same month when
     * the exact date is missing.
     */
    public Float getVegaPowerForMonth(BaseAsset baseAsset, Date expirationDate)
    {
        NormalizedVegaSettings nvegaSettings = getNormalizedVegaSettingsForMonth(baseAsset, expirationDate);
        return (nvegaSettings != null) ? nvegaSettings.normalizedVegaPower : null;
    }

    public Float getVommaPowerForMonth(BaseAsset baseAsset, Date expirationDate)
    {
        NormalizedVegaSettings nvegaSettings = getNormalizedVegaSettingsForMonth(baseAsset, expirationDate);
        return (nvegaSettings != null) ? nvegaSettings.normalizedVommaPower : null;
    }

    /**
     * An exact midnight match is preferred. Otherwise the first stored date found with the same
     * year and month is returned. If several such dates exist, HashMap order decides which one.
     */
    private NormalizedVegaSettings getNormalizedVegaSettingsForMonth(BaseAsset baseAsset, Date expirationDate)
    {
        Map<Date, NormalizedVegaSettings> map = normalizedVegaMap.get(baseAsset);
        if (map != null)
        {
            expirationDate = new DateMidnight(expirationDate).toDate();
            // search for exactly the same date
            if (map.containsKey(expirationDate))
                return map.get(expirationDate);


            // search for matching month
            DateTime expirationDateTime = new DateTime(expirationDate);

            for (Date date : map.keySet())
            {
                DateTime dateTime = new DateTime(date);
                if (dateTime.getYear() == expirationDateTime.getYear() && dateTime.getMonthOfYear() == expirationDateTime.getMonthOfYear())
                {
                    return map.get(date);
                }
            }
        }


        return null;
    }

    /**
     * A stored asset gets the live key set of its map, so removing from that collection removes
     * entries. An asset with no map gets a new empty list.
     */
    public Collection<Date> getAllExistingDates(BaseAsset baseAsset)
    {
        Map<Date, NormalizedVegaSettings> map = normalizedVegaMap.get(baseAsset);
        if (map != null)
            return map.keySet();
        else
            return new ArrayList<Date>();
    }

    /**
     * The key is not truncated here, so the date must already be at midnight, for example one
     * taken from getAllExistingDates, to match.
     */
    public void removeDefinitionForMonth(BaseAsset baseAsset, Date date)
    {
        Map<Date, NormalizedVegaSettings> map = normalizedVegaMap.get(baseAsset);
        if (map != null)
            map.remove(date);
    }

    /**
     * Parsed entries are merged into what is already held. Matching dates and their months are
     * overwritten, and other dates stay as they are.
     */
    public void load(BaseAsset baseAsset)
    {
        // load all entries from our repository
        try
        {
            Map<BaseAsset, String> snapshots = loadSerializedFromDB();
            if (snapshots.containsKey(baseAsset))
            {
                String snapshot = snapshots.get(baseAsset);
                if (snapshot != null)
                    parseSnapshotForBaseAsset(baseAsset, snapshot);
            }
        }
        catch (Exception e)
        {
            PlatformEnvironment.getInstance().handleException(new PlatformException("error loading NormalizedVegaProperties", e));
        }
    }

    /**
     * Unlike save(), this has no catch, so exceptions other than SQLException reach the caller.
     */
    public void save(BaseAsset baseAsset)
    {
        saveForBaseAsset(baseAsset);
    }

    /**
     * Both powers default to 0 until one of the setters assigns them.
     */
    private static class NormalizedVegaSettings
    {
        public float normalizedVegaPower;
        public float normalizedVommaPower;
    }

    public static float getDaysToExpirationToNormalizeTo(OptionsMarket option)
    {
        // Selects the first strike group whose expiration, truncated to midnight, equals the base
        // asset's main month.
        StrikeGroup sg =
                Predicates.from(option.getStrikeGroups()).
                        where(new Predicate<StrikeGroup>()
                        {
                            // The main month is read once, when the predicate is created, and not
                            // on each evaluate call.
                            final Date mainMonthExpirationDate =
                                    NormalizedVegaProperties.getInstance().getMainMonthExpirationDate(option.getBaseAsset());

                            @Override
                            public boolean evaluate(StrikeGroup sg)
                            {
                                Date date = new DateMidnight(sg.getMonthSettings().getExpirationDate()).toDate();

                                // If no main month is set, this field is null and equals always
                                // returns false, so the fallback below is used.
                                return date.equals(mainMonthExpirationDate);
                            }
                        }).
                        first();

        // This covers both no main month and no matching expiration. Index 0 is assumed to exist.
        if (sg == null)
        {
            // no strike group matches the main month, fall back to the first one
            sg = option.getStrikeGroup(0);
        }

        return sg.getTimeToExpiration();
    }
}
