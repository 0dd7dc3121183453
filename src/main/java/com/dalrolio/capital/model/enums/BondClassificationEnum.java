/*
 * Lists credit ratings from best to worst, each pairing its constant name (the midrug string) with
 * a letter-scale string (maalot), and lets callers look a rating up by either string or test
 * whether it falls between two bounds. Two static maps, built once at class load from values(),
 * back the lookups. The range checks compare ordinals, so the declaration order of the constants
 * is the rating order.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

@UIBindable
public enum BondClassificationEnum implements BarakModel {

    /**
     * Order matters: Aaa has ordinal 0 and each later constant is one step lower, through C at
     * ordinal 20.
     */
    Aaa("AAA"),

    Aa1("AA+"),
    Aa2("AA"),
    Aa3("AA-"),

    A1("A+"),
    A2("A"),
    A3("A-"),
    Baa1("BBB+"),
    Baa2("BBB"),
    Baa3("BBB-"),

    Ba1("BB+"),
    Ba2("BB"),
    Ba3("BB-"),
    B1("B+"),
    B2("B"),
    B3("B-"),
    Caa1("CCC+"),
    Caa2("CCC"),
    Caa3("CCC-"),
    Ca("CC"),
    C("D"),

    /**
     * Unknown comes last (ordinal 21), so the range checks treat it as lower than C.
     */
    Unknown("Unknown");

    private BondClassificationEnum(String maalot) {
        this.maalot = maalot;
    }

    @Display(value = "מידרוג")
    private final String midrug = name();

    @Display(value = "מעלות")
    private final String maalot;

    /**
     * Static fields initialize in textual order, so each transformer must stay above the map that
     * is built from it.
     */
    private final static Transformer<BondClassificationEnum, String> getMidrugDisplay =
            new Transformer<BondClassificationEnum, String>() {
                public String transform(BondClassificationEnum input) {
                    return input.getMidrug();
                }
            };

    private final static Map<String, BondClassificationEnum> midrugMap =
            Predicates.from(values()).byUnique(getMidrugDisplay);

    @Nullable
    public static BondClassificationEnum fromMidrugDisplay(String midrug) {
        // Plain map lookup; a string that no constant produced gives null, as @Nullable marks.
        return midrugMap.get(midrug);
    }

    private final static Transformer<BondClassificationEnum, String> getMaalotDisplay =
            new Transformer<BondClassificationEnum, String>() {
                public String transform(BondClassificationEnum input) {
                    return input.getMaalot();
                }
            };

    private final static Map<String, BondClassificationEnum> maalotMap =
            Predicates.from(values()).byUnique(getMaalotDisplay);

    @Nullable
    public static BondClassificationEnum fromMaalotDisplay(String maalot) {
        return maalotMap.get(maalot);
    }

    @Override
    public String toString() {

        // Joins both scales, e.g. Baa1 gives "Baa1 BBB+".
        return midrug + " " + maalot;
    }

    public String getMidrug() {
        return midrug;
    }

    public String getMaalot() {
        return maalot;
    }

    // Ordinals grow as the rating drops, so the better bound has the lower ordinal
    public boolean in(BondClassificationEnum minClassification, BondClassificationEnum maxClassification) {
        // Example: Aa2 (ordinal 2).in(Baa3, Aa1) checks 2 >= 1 and 2 <= 9, giving true.
        return ordinal() >= maxClassification.ordinal() && ordinal() <= minClassification.ordinal();
    }

    public boolean isInRange(BondClassificationEnum classificationFrom,
                             BondClassificationEnum classificationTo) {

        // Same test as in(), but with the better rating passed first: Aa2.isInRange(Aa1, Baa3) is
        // true, while swapping the bounds gives false for every constant.
        return ordinal() >= classificationFrom.ordinal() && ordinal() <= classificationTo.ordinal();
    }
}
