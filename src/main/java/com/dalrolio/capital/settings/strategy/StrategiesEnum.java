/*
 * Fixed set of strategy kinds, each carrying the Hebrew text that toString returns for display.
 */
package com.dalrolio.capital.settings.strategy;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;

public enum StrategiesEnum implements BarakModel {
    /**
     * StrategyMetaData stores these by constant name, so renaming a constant orphans saved rows
     * while reordering them is harmless.
     */
    barak ("חברת דוגמה"),
	longshort ("קיזוז בסיסי"),
	basketContract ("קיזוז סלים חוזים");


    @Display (value = "שם")
    private String text;

    StrategiesEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return getText();
    }
}
