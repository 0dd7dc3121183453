/*
 * Provides nearest-neighbour lookups on an ascending List<Float> built on
 * Collections.binarySearch, which returns either the match index or -(insertion point) - 1. Each
 * index method decodes that insertion point and clamps it into the list. For an empty list the
 * value wrappers return 0f (closest) or null (lower, larger) instead of indexing it. main prints
 * lower-index results for a four-element sample.
 */
package com.dalrolio.capital.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataStructureUtils {
    public static void main(String[] ar) {
        List<Float> sortedList = new ArrayList<Float>();
        sortedList.add(1F);
        sortedList.add(4F);
        sortedList.add(5F);
        sortedList.add(10F);
        // With [1, 4, 5, 10], 0.5 → 0 (clamped), 1.5 → 0, 4.5 → 1, and both 10.5 and 105 → 3.
        System.out.println(getFirstLowerValueIndex(sortedList,0.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,1.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,2.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,3.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,4.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,5.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,6.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,7.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,8.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,9.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,10.5F));
        System.out.println(getFirstLowerValueIndex(sortedList,105F));
    }



    public static Float getClosestValue(List<Float> sortedValueList, Float value) {
        return (!sortedValueList.isEmpty()) ? sortedValueList.get(getClosestValueIndex(sortedValueList, value)) : 0f;
    }

    public static int getClosestValueIndex(List<Float> sortedValueList, Float value) {
        int index = Collections.binarySearch(sortedValueList, value);
        if (index < 0) {
            index = -(index + 1);
            if (index >= sortedValueList.size()) {
                index--;
            } else if (index > 0) {
                // get the closest value
                index -= (Math.abs(sortedValueList.get(index) - value) < Math.abs(sortedValueList.get(index - 1) - value)) ? 0 : 1;
            }
        }
        return index;
    }

    public static Float getFirstLargerValue(List<Float> sortedValueList, Float value) {
        return (!sortedValueList.isEmpty()) ? sortedValueList.get(getFirstLargerValueIndex(sortedValueList, value)) : null;
    }

    public static int getFirstLargerValueIndex(List<Float> sortedValueList, Float value) {
        Integer index = Collections.binarySearch(sortedValueList, value);
        if (index < 0) {
            index = -(index + 1);
            // A value above the last element clamps to the last index, which then holds a smaller
            // value, e.g. 10.5 → 10.
            if (index >= sortedValueList.size()) {
                index--;
            }
        }
        return index;
    }

    public static Float getFirstLowerValue(List<Float> sortedValueList, Float value) {
        return (!sortedValueList.isEmpty()) ? sortedValueList.get(getFirstLowerValueIndex(sortedValueList, value)) : null;
    }

    public static int getFirstLowerValueIndex(List<Float> sortedValueList, Float value) {
        Integer index = Collections.binarySearch(sortedValueList, value);
        if (index < 0) {
            index = -(index + 1) - 1; //same as larger but one less
            // A value below the first element clamps to index 0, whose value is larger than the
            // input.
            if (index < 0) {
                index++;
            }
        }
        return index;
    }

    public static int sum(int[] values) {
        int cumSum = 0;
        for (int value : values) {
            // Overflows wrap silently, as with any int addition.
            cumSum += value;
        }
        return cumSum;
    }

}
