/*
 * Stateless helpers for the CME parsers. They read security ids and maturity month-years from FAST
 * messages and groups, and turn a maturity into an expiry date using configured per-asset days.
 * They also select tradables by CME group, read the five-byte packet header from a stream, and
 * parse feed timestamps as GMT epoch milliseconds. The only shared state is the expiry-day table
 * and time settings, fixed when the class loads.
 */
package com.dorrovan.mmm.api.cme.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.packets.CMEPacketHeader;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.openfast.GroupValue;
import org.openfast.Message;

import static com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields.*;

public class CMEParseUtils {
    private static final Logger log = Logger.getLogger(CMEParseUtils.class);
    /**
     * Read once at class initialisation. It is keyed by base asset, then by month, and gives a
     * day-of-month string that is appended to the maturity's year and month.
     */
    private static final Map<BaseAsset, Map<Month, String>> futuresExpirationDays = GlobalProperties.getInstance().getFuturesExpirationDays();
    private static final String timeFormat = "yyyyMMddHHmmssSSS";

    /**
     * Returns null, rather than throwing, when the message has no SecurityID.
     */
    public static String getSymbol(Message message) {
        return message.isDefined(SecurityID.name()) ? String.valueOf(message.getInt(SecurityID.name())) : null;
    }

    /**
     * Unlike the message overload, this reads the field with no isDefined check. The leg flag
     * selects LegSecurityID instead of SecurityID.
     */
    public static String getSymbol(GroupValue group, boolean leg) {
        return leg ? "" + group.getInt(LegSecurityID.name()) : "" + group.getInt(SecurityID.name());
    }

    public static DateTime getDate(BaseAsset ba, Message message) {
        return getDate(ba, message.getString(MaturityMonthYear.name()));
    }

    public static DateTime getDate(BaseAsset ba, GroupValue group) {
        return getDate(ba, group.getString(LegMaturityMonthYear.name()));
    }

    /**
     * monthYear must start with yyyyMM. Characters 4-5 give the month id, and the first six
     * characters are joined with the configured day, so a value ending in 03 with day 15 is parsed
     * as yyyyMM then 15. Returns null when the asset or that month has no configured day.
     */
    private static DateTime getDate(BaseAsset baseAsset, String monthYear) {
        Map<Month, String> monthStringMap = futuresExpirationDays.get(baseAsset);
        if (monthStringMap != null) {
            Month month = Month.fromId(Integer.parseInt(monthYear.substring(4, 6)));
            String days = monthStringMap.get(month);
            if (days != null)
                return new DateTime(DateUtils.stringToDate("yyyyMMdd", monthYear.substring(0, 6) + days));
            return null;
        }
        return null;
    }

    /**
     * Scans every tradable on each call. A null or unmatched groupID yields an empty list.
     */
    public static List<Tradable> getTradablesByGroupID(MarketsManager marketsManager, String groupID) {
        Collection<Tradable> allTradables = marketsManager.getAllTradablesFromMasterOfTradables();
        List<Tradable> tradables = new LinkedList<>();
        for (Tradable tradable : allTradables) {
            String tradableGroup = getTradableGroup(tradable);
            if (null != tradableGroup && tradableGroup.equals(groupID))
                tradables.add(tradable);
        }
        return tradables;
    }

    private static String getTradableGroup(Tradable tradable) {
        return tradable.ext instanceof CMETradableExt ? ((CMETradableExt) tradable.ext).cmeTradableGroup : null;
    }

    public static CMEPacketHeader readPacketHeader(InputStream channelIS) throws IOException {
        byte[] arr = new byte[5];
        if (null == channelIS)
            return null;
        int read = 0;
        // InputStream.read may return fewer bytes than asked, so reading repeats until five bytes
        // arrive or the stream ends.
        while (read < 5) {
            int n = channelIS.read(arr, read, 5 - read);
            if (-1 == n)
                break;
            read += n;
        }
        if (0 == read)
            return null;
        if (read < 5) {
            log.error("Expected 5 bytes in packet header but read only " + read);
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(arr);
        // ByteBuffer is big-endian by default, so bytes 0-3 form the int and byte 4 is the
        // trailing byte.
        return new CMEPacketHeader(buf.getInt(), buf.get());
    }

    private static final TimeZone timeZone = TimeZone.getTimeZone("GMT");

    /**
     * Any parse failure is logged and returns 0, which callers cannot tell apart from a real epoch
     * value.
     */
    public static long convertTime(String timeStr) {
        try {
            return DateUtils.stringToDate(timeFormat, timeStr, timeZone).getTime();
        } catch (Exception e) {
            log.error("Failed parsing time string sent from CME feed: " + timeStr);
            return 0;
        }
    }
}
