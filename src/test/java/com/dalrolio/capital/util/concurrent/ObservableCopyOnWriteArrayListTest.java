/*
 * Checks that every change to the list reaches both kinds of listener: Swing's ListDataListener
 * and the observable collections' ObservableListListener. Each change is heard in that order, with
 * the indexes and old values the change implies.
 */
package com.dalrolio.capital.util.concurrent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdesktop.observablecollections.ObservableList;
import org.jdesktop.observablecollections.ObservableListListener;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ObservableCopyOnWriteArrayListTest {

    @Test
    public void listenersHearEveryChange() {
        ObservableCopyOnWriteArrayList<String> list = new ObservableCopyOnWriteArrayList<String>();
        final List<String> heard = new ArrayList<String>();
        list.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { heard.add("added " + e.getIndex0() + "-" + e.getIndex1()); }
            public void intervalRemoved(ListDataEvent e) { heard.add("removed " + e.getIndex0() + "-" + e.getIndex1()); }
            public void contentsChanged(ListDataEvent e) { heard.add("changed " + e.getIndex0() + "-" + e.getIndex1()); }
        });
        list.addObservableListListener(new ObservableListListener() {
            public void listElementsAdded(ObservableList l, int index, int length) { heard.add("bb added " + index + "+" + length); }
            public void listElementsRemoved(ObservableList l, int index, List removed) { heard.add("bb removed " + index + " " + removed); }
            public void listElementReplaced(ObservableList l, int index, Object old) { heard.add("bb replaced " + index + " " + old); }
            public void listElementPropertyChanged(ObservableList l, int index) { heard.add("bb property " + index); }
        });

        // Three elements added at once make one event covering indexes 0 to 2, and one "added"
        // event of length 3.
        list.addAll(Arrays.asList("a", "b", "c"));
        // A set counts as a change of index 1, and the replaced event carries the old value "b".
        list.set(1, "B");
        // Removing by value finds "a" at index 0, and the removed list holds it.
        list.remove("a");
        // A manual change notice at index 0 reaches the Swing listener as a change and the other
        // as a property change.
        list.fireContentsChanged(0);

        assertEquals(Arrays.asList("B", "c"), list);
        // For every change the Swing listener hears first, then the observable listener.
        assertEquals(Arrays.asList(
                "added 0-2", "bb added 0+3",
                "changed 1-1", "bb replaced 1 b",
                "removed 0-0", "bb removed 0 [a]",
                "changed 0-0", "bb property 0"), heard);
    }
}
