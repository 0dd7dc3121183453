/*
 * Distinguishes corporate and government bonds, each carrying a Hebrew display name and the sivron
 * type ids that map to it.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.barak.BarakModel;

public enum BondType implements BarakModel {

    corporated("קונצרני", 3, 5), gov("ממשלתי", 4, 8);

    /**
     * Holds the Hebrew name; the constant name comes from name(), which is what fromString
     * matches.
     */
    private String name;

    private int[] sivronTypeIds;

    private BondType(String name, int... sivronTypeIds) {

        this.name = name;

        this.sivronTypeIds = sivronTypeIds;
    }

    @Override
    public String toString() {

        return getName();
    }

    public static BondType fromString(String s) {

        // Ignores case, so "GOV" gives gov, but the Hebrew name never matches; unknown or null
        // input gives null.
        for (BondType b : values())
            if (b.name().equalsIgnoreCase(s))
                return b;

        return null;
    }

    public static BondType fromSivronTypeId(int sivroTypeId) {

        // Searches every id of every constant, e.g. 4 gives gov and 3 gives corporated; an id held
        // by neither gives null.
        for (BondType bondtype : values())
            for (int id : bondtype.getSivronTypeIds())
                if (id == sivroTypeId)
                    return bondtype;

        return null;
    }

    public String getName() {
        return name;
    }

    public int[] getSivronTypeIds() {

        return sivronTypeIds;
    }

    public boolean isGovBond() {

        return this == gov;
    }

    public boolean isCompBond() {

        return this == corporated;
    }
}
