/*
 * Tests Predicates.from over several iterators, checking that their elements come out in sequence
 * as one list; another test builds an F0 and an F.
 */
package com.dalrolio.capital.util.predicates;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class PredicatesTest {

    @Test
    public void chainTest(){
        F0<Integer> main = new F0<Integer>() {
            @Override
            public Integer get() {
                return 1;
            }
        };

        F<Integer, Integer> f1 = new F<Integer, Integer>() {
            @Override
            public Integer transform(Integer integer) {
                return integer + 1;
            }
        };

    }

    /**
     * Iterators over a and then b, c must yield the single list a, b, c.
     */
    @Test
    public void chainTest1(){
        Iterator<String> a = Arrays.asList("a").iterator();
        Iterator<String> b = Arrays.asList("b", "c").iterator();
        List<String> chain = Predicates.from(a, b).asList();
        Assert.assertEquals(chain, Arrays.asList("a", "b", "c"));
    }
}
