/*
 * Static helpers for the MDP3 parsers: futures expiry dates built from a per-asset table of day
 * strings, nanosecond timestamps turned into DateTime, and lookup of tradables by CME group. The
 * expiry table is read from GlobalProperties once, when the class loads.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class MDP3ParseUtils {
    private static final Map<BaseAsset, Map<Month, String>> futuresExpirationDays = GlobalProperties.getInstance().getFuturesExpirationDays();

    /**
     * monthYear must hold at least six characters in yyyyMM form; characters 4 and 5 give the
     * month id. Its first six characters plus the day string configured for that month are parsed
     * as yyyyMMdd. Returns null when the asset, or that month, has no entry.
     */
    public static DateTime getDate(BaseAsset baseAsset, String monthYear) {
        Map<Month, String> monthStringMap = futuresExpirationDays.get(baseAsset);
        if(null != monthStringMap) {
            int id = Integer.parseInt(monthYear.substring(4, 6));
            Month month = Month.fromId(id);
            String days = monthStringMap.get(month);
            if(null != days) {
                return new DateTime(DateUtils.stringToDate("yyyyMMdd", monthYear.substring(0, 6) + days));
            }
            return null;
        }
        return null;
    }

    public static DateTime getDateFromNanos(long nanoseconds) {
        // Sub-millisecond precision is truncated; for example, 1,999,999 ns becomes 1 ms.
        long milliseconds = TimeUnit.NANOSECONDS.toMillis(nanoseconds);
        return new DateTime(milliseconds);
    }

    public static List<Tradable> getTradablesByGroupID(final MarketsManager marketsManager, final String groupID){
        // Each call scans the whole master list; only tradables whose ext is a CMETradableExt
        // carry a group and can match.
        final Collection<Tradable> allTradables = marketsManager.getAllTradablesFromMasterOfTradables();
        final List<Tradable> tradables = new LinkedList<>();
        for(Tradable tradable: allTradables){
            String tradableGroup = getTradableGroup(tradable);

            if ((null != tradableGroup) && (tradableGroup.equals(groupID))){
                tradables.add(tradable);
            }
        }
        return tradables;
    }

    private static String getTradableGroup(Tradable tradable){
        String group = null;
        if (tradable.ext instanceof CMETradableExt){
            group = ((CMETradableExt) tradable.ext).cmeTradableGroup;
        }
        return group;
    }

    /**
     * Standalone entry point that parses two sample timestamps in UTC and prints them; it is
     * independent of the methods above.
     */
    public static void main(String[] args) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd hhmm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = format.parse("20100611 1630");
        System.out.println(date);

        Date date2 = format.parse("20150614 2100");
        System.out.println(date2);
    }
}
