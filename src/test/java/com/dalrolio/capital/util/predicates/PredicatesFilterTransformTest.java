/*
 * Checks the chained Predicates queries on small integer lists: where filters with a predicate,
 * transform maps each kept item, and byUnique keys each item by the pair of two transformer
 * results. It also checks that the option sign of a tradable position follows its net amount.
 */
package com.dalrolio.capital.util.predicates;

import com.dalrolio.capital.model.entity.TradablePosition;
import com.dalrolio.capital.model.enums.OptionSign;
import com.dalrolio.capital.util.Pair;
import com.dalrolio.capital.util.predicates.closures.TradablePositionClosures;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PredicatesFilterTransformTest {

    /**
     * Keeps even numbers, so 1, 2, 3, 4, 6 filters down to 2, 4 and 6.
     */
    private static final Predicate<Integer> even = new Predicate<Integer>() {
        public boolean evaluate(Integer item) { return item % 2 == 0; }
    };
    private static final Transformer<Integer, String> text = new Transformer<Integer, String>() {
        public String transform(Integer input) { return "#" + input; }
    };
    /**
     * Integer division drops the last digit, so 12 gives 1 and 25 gives 2, which keeps the two
     * pair keys distinct.
     */
    private static final Transformer<Integer, Integer> tens = new Transformer<Integer, Integer>() {
        public Integer transform(Integer input) { return input / 10; }
    };

    @Test
    public void whereKeepsMatchesAndTransformMapsThemInOrder() {
        // where runs before transform, so text only sees the even items, and the expected list
        // also fixes their order.
        List<String> result = Predicates.from(Arrays.asList(1, 2, 3, 4, 6)).where(even).transform(text).asList();
        assertEquals(Arrays.asList("#2", "#4", "#6"), result);
    }

    @Test
    public void byUniqueKeysByEqualPairs() {
        Map<Pair<String, Integer>, Integer> byKey = Predicates.from(Arrays.asList(12, 25)).byUnique(text, tens);
        // 25 is keyed by ("#25", 2); a freshly built equal pair finds it only if Pair compares by
        // value rather than identity.
        assertEquals(Integer.valueOf(25), byKey.get(Pair.pairOf("#25", 2)));
        assertEquals(2, byKey.size());
    }

    @Test
    public void optionSignFollowsTheNetAmount() {
        // 10 held from yesterday, 3 sold today: still long 7
        TradablePosition position = new TradablePosition("acc", "1", 10, -3, 0, 0, 0);
        assertEquals(OptionSign.Long, TradablePositionClosures.getOptionSign.transform(position));
    }
}
