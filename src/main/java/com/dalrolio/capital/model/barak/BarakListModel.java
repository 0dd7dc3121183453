/*
 * Wraps an observable copy-on-write list and forwards queries, listener calls and list-model calls
 * to it, so it can back both Swing list views and bound UI code. The add, set, remove and clear
 * methods attach this object as a property listener to each added element that is a BarakModelImpl
 * and detach it from each removed one. propertyChange then turns an element's own change into a
 * contents-changed event at that element's index. Bulk removeAll and retainAll are refused.
 */
package com.dalrolio.capital.model.barak;

import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.entity.PositionPart;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.ListDataListener;

import org.jdesktop.observablecollections.ObservableListListener;

public class BarakListModel<T extends BarakModel> extends BarakModelImpl
        implements ObservableList<T>, org.jdesktop.observablecollections.ObservableList<T>,
                        PropertyChangeListener, PositionPart {

    /**
     * Holds the actual elements; size, order, equality and all list events come from this backing
     * list.
     */
    private  ObservableCopyOnWriteArrayList<T> observableList = new ObservableCopyOnWriteArrayList<T>();

    /////////////////////////////////////////
    // Constructores
    ////////////////////////////////////////

    public static <T extends BarakModel> BarakListModel<T> createList(Collection<T> colleciton) {
        return new BarakListModel<T>(colleciton);
    }

    public static <T extends BarakModel> BarakListModel<T> createList() {
        return new BarakListModel<T>();
    }

	public BarakListModel() {
		super();
	}

	public BarakListModel(String listPropertyName) {
		this();
	}

    /**
     * Goes through addAll, so the elements get the listener; a null collection leaves the list
     * empty, because addAll then returns false.
     */
    public BarakListModel(Collection<T> collection) {
        this();
        this.addAll(collection);
    }

    @Override
    public int size() { return observableList.size(); }

	@Override
	public boolean isEmpty() { return observableList.isEmpty(); }

	@Override
	public boolean contains(Object o) { return observableList.contains(o); }

	@Override
	public Iterator<T> iterator() { return observableList.iterator(); }

	@Override
	public Object[] toArray() { return observableList.toArray(); }

    @UIBindable
	@Override
	public boolean add(T element) {
        // Attaching here is what lets propertyChange report later edits of this element; elements
        // that are not BarakModelImpl are stored but never cause a contents-changed event.
        if(element instanceof BarakModelImpl) {
            ((BarakModelImpl) element).addPropertyChangeListener(this);
        }
		return observableList.add(element);
	}

	@Override
	public <T> T[] toArray(T[] a) { return observableList.toArray(a); }

	@Override
	public boolean remove(Object o) {
        // The listener is removed from the stored element found by indexOf, which is the first
        // element equal to o and may be a different instance than o; only then is that element
        // removed.
        int index = observableList.indexOf(o);
        if(index >= 0) {
            T value = observableList.get(index);
            if(value instanceof BarakModelImpl) {
                ((BarakModelImpl)value).removePropertyChangeListener(this);
            }
        }
        return observableList.remove(o);
    }

	@Override
	public boolean containsAll(Collection<?> c) { return observableList.containsAll(c); }

	@Override
	public boolean addAll(Collection<? extends T> c) {
        // A null collection changes nothing and returns false; null entries get no listener but
        // are still passed on to the backing list.
        if(c != null) {
            for(T t : c) {
                if(t != null && t instanceof BarakModelImpl) {
                    ((BarakModelImpl)t).addPropertyChangeListener(this);
                }
            }
            return observableList.addAll(c);
        }
        return false;
    }

    @UIBindable
	@Override
	public boolean addAll(int index, Collection<? extends T> c) {
        // Unlike addAll(Collection), this has no null check, so a null collection fails in the
        // loop before anything is added.
        for(T t : c) {
            if(t instanceof BarakModelImpl) {
                ((BarakModelImpl) t).addPropertyChangeListener(this);
            }
        }
        return observableList.addAll(index, c);
    }

    @UIBindable
	@Override
	public boolean removeAll(Collection<?> c) {
        // Bulk removal here and in retainAll is refused with a RuntimeException, so callers must
        // use remove, clear or replace, which keep listener registration in step.
        throw new RuntimeException("removeAll is unsuported method");
    }

	@Override
	public boolean retainAll(Collection<?> c) {
        throw new RuntimeException("retainAll is unsuported method");
    }

    @UIBindable
	@Override
	public void clear() {
        // Detaching before clearing stops the removed elements from still triggering events on
        // this list.
        for(T t : observableList) {
            if(t instanceof BarakModelImpl) {
                ((BarakModelImpl) t).removePropertyChangeListener(this);
            }
        }
        observableList.clear();
    }

    /**
     * Equality and hash code follow the backing list's contents, not this wrapper's identity.
     */
    @Override
    public boolean equals(Object o) { return observableList.equals(o); }

    @Override
    public int hashCode() { return observableList.hashCode(); }

    @Override
    public T get(int index) { return observableList.get(index); }

    @Override
    public T set(int index, T element) {
        // The old element is detached and the new one attached before the slot is overwritten, so
        // the replaced element stops notifying this list.
        T old = observableList.get(index);
        if(old!= null && old instanceof BarakModelImpl)  {
            ((BarakModelImpl)old).removePropertyChangeListener(this);
        }
        if(element instanceof BarakModelImpl) {
            ((BarakModelImpl)element).addPropertyChangeListener(this);
        }
        return observableList.set(index, element); }

	@Override
	public void add(int index, T element) {
        if(element instanceof BarakModelImpl) {
            ((BarakModelImpl)element).addPropertyChangeListener(this);
        }
        observableList.add(index, element);
    }

    @UIBindable
	@Override
	public T remove(int index) {
        // Detaches the element at index before removing it, as set does.
        T old = observableList.get(index);
        if(old!= null && old instanceof BarakModelImpl)  {
            ((BarakModelImpl)old).removePropertyChangeListener(this);
        }
        return observableList.remove(index);
    }

    @Override
    public int indexOf(Object o) {  return observableList.indexOf(o); }

	@Override
	public int lastIndexOf(Object o) { return observableList.lastIndexOf(o); }

	@Override
	public ListIterator listIterator() { return observableList.listIterator(); }

	@Override
	public ListIterator listIterator(int index) { return observableList.listIterator(index); }

    @Override
	public List subList(int fromIndex, int toIndex) {
        return observableList.subList(fromIndex, toIndex);
    }

    /////////////////////////////////////////
    // Observable List api
    ////////////////////////////////////////

    @Override
    public void addObservableListListener(ObservableListListener observableListListener) {
        observableList.addObservableListListener(observableListListener);
    }

    @Override
    public void removeObservableListListener(ObservableListListener observableListListener) {
        observableList.removeObservableListListener(observableListListener);
    }

    public boolean supportsElementPropertyChanged() {
        return observableList.supportsElementPropertyChanged();
    }

    public String toString() {
        return observableList.toString();
    }


    /////////////////////////////////////////
    // List Model
    ////////////////////////////////////////

    @Override
    public int getSize() {
        return observableList.getSize();
    }

    @Override
    public Object getElementAt(int i) {
        return observableList.getElementAt(i);
    }

    @Override
    public void addListDataListener(ListDataListener listDataListener) {
        observableList.addListDataListener(listDataListener);
    }

    @Override
    public void removeListDataListener(ListDataListener listDataListener) {
        observableList.removeListDataListener(listDataListener);
    }

    public void fireAllElementsPropertyChanged() {
        observableList.fireAllElementsPropertyChanged();
    }

    public void fireContentsChanged(int index) {
        observableList.fireContentsChanged(index);
    }

    /**
     * Maps an element's property change to a row update: indexOf gives the first position of the
     * source, so for [a, b, a] a change in a refreshes index 0, and a source no longer in the list
     * yields -1.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        int index = observableList.indexOf(evt.getSource());
        fireContentsChanged(index);
    }


    /////////////////////////////////////////
    // Position Part
    ////////////////////////////////////////

    public void replace(List<T> list) {
        // Pausing sets this object's BarakModelImpl flag, which gates only
        // interceptorFirePropertyChange; clear and addAll still rebind listeners one by one, and a
        // change for all elements is signalled once after the swap.
        this.pauseFirePropertyChange();
        this.clear();
        this.addAll(list);
        this.continueFirePropertyChange();
        this.fireAllElementsPropertyChanged();
    }


}
