package com.dorrovan.mmm.utils.ui.graph;

import com.dalrolio.capital.util.BaseConversionUtils;

import java.text.DecimalFormat;
import java.text.FieldPosition;

import org.jfree.chart.axis.NumberAxis;

/**
 * A number axis whose tick labels show decimal prices in base 32 notation (the fraction in 32nds
 * written as hundredths, 100.5 as 100.16).
 */
public class Base32NumberAxis extends NumberAxis {

    public Base32NumberAxis(String label) {
        super(label);
        setNumberFormatOverride(new DecimalFormat("0.00") {
            @Override
            public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
                // The float cast keeps only about seven significant digits of the tick before it
                // is converted and printed with two decimals.
                return super.format(BaseConversionUtils.convertToBase32((float) number), result, fieldPosition);
            }
        });
    }
}
