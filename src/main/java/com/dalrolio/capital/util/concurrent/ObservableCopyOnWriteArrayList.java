/*
 * Keeps its elements in a CopyOnWriteArrayList and reports each structural change to two listener
 * lists, one of Swing ListDataListeners and one of beans-binding ObservableListListeners. Mutators
 * are synchronized, so a change and its events finish before another mutator starts, while reads
 * go to the backing list without the lock. Events fire after the change, on the calling thread,
 * while the lock is held, and Swing listeners hear first. Property changes inside elements are not
 * detected, so callers report them through fireContentsChanged(int) or
 * fireAllElementsPropertyChanged.
 */
package com.dalrolio.capital.util.concurrent;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdesktop.observablecollections.ObservableListListener;

/**
 * Thread-safe list backed by a CopyOnWriteArrayList that tells both Swing list listeners and
 * beans-binding list listeners of every change. Iterators are snapshots and do not support remove.
 */
public class ObservableCopyOnWriteArrayList<E> extends AbstractList<E>
        implements com.jgoodies.binding.list.ObservableList<E>, org.jdesktop.observablecollections.ObservableList<E> {

    /**
     * Holds the elements, and every read and snapshot comes from here.
     */
    private final CopyOnWriteArrayList<E> list = new CopyOnWriteArrayList<E>();
    /**
     * Copy-on-write listener lists let a listener add or remove listeners while an event is being
     * fired, and that event still reaches the listeners present when it began.
     */
    private final List<ListDataListener> listDataListeners = new CopyOnWriteArrayList<ListDataListener>();
    private final List<ObservableListListener> observableListListeners = new CopyOnWriteArrayList<ObservableListListener>();

    @Override
    public int size() { return list.size(); }

    @Override
    public E get(int index) { return list.get(index); }

    @Override
    public synchronized E set(int index, E element) {
        // The old value is captured so the binding event can report what was replaced.
        E old = list.set(index, element);
        fireContentsChanged(index, index);
        for (ObservableListListener l : observableListListeners) {
            l.listElementReplaced(this, index, old);
        }
        return old;
    }

    @Override
    public synchronized void add(int index, E element) {
        // AbstractList.add(E) calls this method with size() as the index, so appends fire events
        // too.
        list.add(index, element);
        fireAdded(index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        // Goes through the indexed form so events carry the start position of the new elements.
        return addAll(list.size(), c);
    }

    @Override
    public synchronized boolean addAll(int index, Collection<? extends E> c) {
        // The size is read from the argument to serve as the event length. For example, adding two
        // elements at index 3 fires INTERVAL_ADDED 3..4 and listElementsAdded(3, 2).
        int size = c.size();
        boolean changed = list.addAll(index, c);
        // An empty argument makes addAll return false, so no event with an end before its start is
        // fired.
        if (changed) {
            fireAdded(index, size);
        }
        return changed;
    }

    @Override
    public synchronized E remove(int index) {
        E old = list.remove(index);
        // The one-element list gives a range of index..index and hands the removed element to
        // binding listeners.
        fireRemoved(index, Collections.singletonList(old));
        return old;
    }

    @Override
    public synchronized boolean remove(Object o) {
        // Only the first occurrence is removed, and duplicates stay.
        int index = list.indexOf(o);
        if (index < 0) {
            return false;
        }
        // Removes through remove(int) so events fire. The lock is reentrant, so calling it while
        // the lock is held does not deadlock.
        remove(index);
        return true;
    }

    @Override
    public synchronized boolean removeAll(Collection<?> c) {
        boolean changed = false;
        // Walks from the end so each removal leaves the indexes still to be visited unchanged.
        // Each match fires its own one-element event: for [a, b, a] and {a}, removals fire at 2
        // and then at 0.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (c.contains(list.get(i))) {
                remove(i);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public synchronized boolean retainAll(Collection<?> c) {
        boolean changed = false;
        // Uses the same backward walk as removeAll, with the test inverted.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!c.contains(list.get(i))) {
                remove(i);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public synchronized void clear() {
        // The copy keeps the removed elements so listeners can receive them after the backing list
        // is emptied.
        List<E> old = new ArrayList<E>(list);
        list.clear();
        if (!old.isEmpty()) {
            // One event covers the whole old range, 0..n-1. Clearing an empty list fires nothing.
            fireRemoved(0, old);
        }
    }

    /**
     * The iterator works without the lock, so a loop over it never sees changes made during the
     * loop and never throws ConcurrentModificationException.
     */
    @Override
    public Iterator<E> iterator() { return list.iterator(); }

    @Override
    public ListIterator<E> listIterator() { return list.listIterator(); }

    @Override
    public ListIterator<E> listIterator(int index) { return list.listIterator(index); }

    @Override
    public boolean contains(Object o) { return list.contains(o); }

    @Override
    public int indexOf(Object o) { return list.indexOf(o); }

    @Override
    public int lastIndexOf(Object o) { return list.lastIndexOf(o); }

    @Override
    public Object[] toArray() { return list.toArray(); }

    @Override
    public <T> T[] toArray(T[] a) { return list.toArray(a); }

    // ListModel

    @Override
    public int getSize() { return list.size(); }

    /**
     * Serves the Swing ListModel view of the same backing list, and an out-of-range index throws.
     */
    @Override
    public Object getElementAt(int index) { return list.get(index); }

    /**
     * Duplicates are allowed, so a listener added twice hears each event twice. Removing it takes
     * away one registration.
     */
    @Override
    public void addListDataListener(ListDataListener l) { listDataListeners.add(l); }

    @Override
    public void removeListDataListener(ListDataListener l) { listDataListeners.remove(l); }

    // beans-binding ObservableList

    @Override
    public void addObservableListListener(ObservableListListener listener) { observableListListeners.add(listener); }

    @Override
    public void removeObservableListListener(ObservableListListener listener) { observableListListeners.remove(listener); }

    /**
     * Promises listElementPropertyChanged calls, which happen only through the two public fire
     * methods below.
     */
    @Override
    public boolean supportsElementPropertyChanged() { return true; }

    /**
     * Tells listeners that the element at the index changed its properties.
     */
    public void fireContentsChanged(int index) {
        // Not synchronized, so it may run at the same time as a mutator. The index is not checked
        // against the size.
        fireContentsChanged(index, index);
        for (ObservableListListener l : observableListListeners) {
            l.listElementPropertyChanged(this, index);
        }
    }

    /**
     * Tells listeners that every element may have changed its properties.
     */
    public void fireAllElementsPropertyChanged() {
        // The size is read once, so the Swing range and the binding loop cover the same elements.
        int size = list.size();
        if (size == 0) {
            // An empty list fires nothing, which avoids a range of 0..-1.
            return;
        }
        fireContentsChanged(0, size - 1);
        for (ObservableListListener l : observableListListeners) {
            // Each binding listener gets one call per element, so the number of calls is the
            // listener count times the size.
            for (int i = 0; i < size; i++) {
                l.listElementPropertyChanged(this, i);
            }
        }
    }

    /**
     * Notifies Swing listeners only, and callers send the matching binding event themselves.
     */
    private void fireContentsChanged(int index0, int index1) {
        ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, index0, index1);
        for (ListDataListener l : listDataListeners) {
            l.contentsChanged(event);
        }
    }

    private void fireAdded(int index, int length) {
        // The end index is inclusive: adding three elements at 2 gives the range 2..4.
        ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, index, index + length - 1);
        for (ListDataListener l : listDataListeners) {
            l.intervalAdded(event);
        }
        for (ObservableListListener l : observableListListeners) {
            l.listElementsAdded(this, index, length);
        }
    }

    private void fireRemoved(int index, List<E> removed) {
        // The end is inclusive and comes from the removed count, so clearing five elements gives
        // 0..4.
        ListDataEvent event = new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index + removed.size() - 1);
        for (ListDataListener l : listDataListeners) {
            l.intervalRemoved(event);
        }
        for (ObservableListListener l : observableListListeners) {
            // Binding listeners get the removed elements themselves, not just a count.
            l.listElementsRemoved(this, index, removed);
        }
    }
}
