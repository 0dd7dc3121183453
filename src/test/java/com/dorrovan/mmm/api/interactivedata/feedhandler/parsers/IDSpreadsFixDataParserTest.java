/*
 * Checks that parseMonthYear turns a spread symbol's two month codes and one-digit years into full
 * months and years. The first leg is December of the current market year and the second is March
 * of the next.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDSpreadExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.util.Calendar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IDSpreadsFixDataParserTest {

    @Test
    public void spreadOfThisYearAndNextGetsTheirYears() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(MarketTimeManager.instance.getMarketTime());
        // The year comes from MarketTimeManager's market time, not the system clock, so the
        // one-digit years in the symbol refer to the same year the assertions expect.
        int year = cal.get(Calendar.YEAR);
        // December of this year against March of the next, e.g. "FESXZ6H7" in 2026
        String symbol = "FESXZ" + year % 10 + "H" + (year + 1) % 10;

        // When the year ends in 9 the second digit wraps to 0. In 2029 the symbol is "FESXZ9H0",
        // and the second leg must still come out as 2030.
        Pair<MonthYear, MonthYear> legs = IDSpreadsFixDataParser.parseMonthYear(symbol, new IDSpreadExt(null, "", 4, BuySell.buy));

        assertEquals(Month.DEC, legs.getFirst().month);
        assertEquals(year, legs.getFirst().year);
        assertEquals(Month.MAR, legs.getSecond().month);
        assertEquals(year + 1, legs.getSecond().year);
    }
}
