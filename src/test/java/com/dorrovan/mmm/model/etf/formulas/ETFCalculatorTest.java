package com.dorrovan.mmm.model.etf.formulas;

import com.dorrovan.mmm.model.etf.EtfSettings;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;

public class ETFCalculatorTest {

    @Test
    public void monthlyLongEtfUsesTheClosingIndex() {
        Date lastBusinessDay = new Date(1700000000000L);
        EtfSettings settings = new EtfSettings();
        settings.setFairValueFormula(EtfFairValueFormulaEnum.monthlyLongEtf);
        settings.setManagementFee(1f);
        settings.setIssueDate(new Date(lastBusinessDay.getTime() - 73 * 86400000L));
        settings.setInterestConst(1f);
        settings.setLastClosingFairValue(50f);

        // fee coefficient M = 1 - 73 days * 1% / 365 = 0.998; index 1000 -> 1010 is a 1% move
        // fair value = 50 * (1 + 2 * 0.01) * M * 1, delta = 50 * 2 * 1 * M / 1000
        assertEquals(50 * 1.02 * 0.998, ETFCalculator.getETFFairValue(settings, 1010f, lastBusinessDay, 1000f), 1e-4);
        assertEquals(50 * 2 * 0.998 / 1000, ETFCalculator.getETFDelta(settings, lastBusinessDay, 1000f), 1e-6);
    }
}
