package com.dalrolio.capital.model.entity.refactor;

import java.util.Collection;

/**
 *
 * Header of a circular node chain.
 * Is aware of the existence of the other nodes in the chain, and basically is
 *  responsible of the integrity of the entire chain.
 */
public class CHeader<T>  extends CNode<T> implements Iterable<T>{

    /**
     * Running count kept up to date by the insert and remove helpers in CNode. size() recounts by
     * walking the chain instead of reading this field.
     */
    public int size = 0;

    /**
     * Beware!
     * Creating a new CHeader, means creating a circular node with no value.
     */
    public CHeader() {
        super(null, null);
        // An empty chain is the header linked to itself in both directions. Every walk stops when
        // it reaches a node whose isHeader() is true.
        this.next = this.prev = this.header = this;
    }

    @Override
    public boolean isNotHeader() {
        return false;
    }

    @Override
    public boolean isHeader() {
       return true;
    }

    /**
     * The chain is empty when the first node after the header is the header itself.
     */
    public boolean isEmpty() {
        return next.isHeader();
    }

    /**
     * Inserting before the header places the value at the tail, because the chain is circular.
     */
    public CNode<T> addLast(T v) {
        return addBefore(v);
    }

    public CNode<T> addFirst(T v) {
        return addAfter(v);
    }

    /**
     * Only the header's links are reset. Nodes that were in the chain keep their old pointers.
     */
    public void clear() {
        this.next = this.prev = this;
        this.size = 0;
    }

    /**
     * Counts the elements by walking the whole chain,
     * which makes it a O(n) complexity method.
     */
    @Deprecated
    public int size(){
        int size = 0;
        CNode<T> iterator = next();
        while(iterator.isNotHeader()) {
            size ++;
            iterator = iterator.next();
        }

        return size;
    }

    @Override
    public String toString(){
        String snap = "";
        CNode<T> iterator = next();
        while(iterator.isNotHeader()){
            // Each value's toString is called, so a null value here throws a NullPointerException.
            snap += iterator.value.toString() + " ; ";
            iterator = iterator.next();
        }

        return snap;
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return new Iterator(this);
    }

    public void addAll(Iterable<T> ts){
        for(T t : ts){
            addLast(t);
        }
    }

    /**
     * A removed node keeps its own next pointer, so the walk can still step forward from it.
     */
    public void removeAll(Collection<T> t){
        CNode<T> iterator = next();
        while(iterator.isNotHeader()){
            for(T t1 : t){
                if(iterator.value.equals(t1)){
                    iterator.remove();
                }
            }
            iterator = iterator.next();
        }
    }

    public void remove(T t){
        CNode<T> iterator = next();
        while(iterator.isNotHeader()){
            if(iterator.value.equals(t)){
                iterator.remove();
            }
            iterator = iterator.next();
        }
    }

    public T first(){
        return next.value;
    }

    /**
     * Starts positioned on the header. Each call to next() moves one node forward and returns that
     * node's value. remove() unlinks the node last returned.
     */
    public class Iterator implements java.util.Iterator<T>{

        private CNode<T> node;

        public Iterator (CNode<T> node){ this.node = node;}

        @Override
        public boolean hasNext() {
            return node.next.isNotHeader();
        }

        @Override
        public T next() {
            this.node= node.next;
            return node.value;
        }

        @Override
        public void remove() {
            node.remove();
        }
    }
}
