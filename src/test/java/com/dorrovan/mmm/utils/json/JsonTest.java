/*
 * Checks that Json.from builds an ObservableCopyOnWriteArrayList from a JSON array, given its
 * generic type through a Gson TypeToken, keeping element order.
 */
package com.dorrovan.mmm.utils.json;

import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class JsonTest {

    @Test
    public void readsAnObservableListWithoutTheGenerator() {
        ObservableCopyOnWriteArrayList<String> list = (ObservableCopyOnWriteArrayList<String>) Json.from("[\"a\",\"b\"]",
                new TypeToken<ObservableCopyOnWriteArrayList<String>>() {}.getType());
        assertEquals("[a, b]", list.toString());
    }
}
