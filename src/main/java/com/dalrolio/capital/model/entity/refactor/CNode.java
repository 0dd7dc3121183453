package com.dalrolio.capital.model.entity.refactor;

/**
 *
 * Implementation of a circular node chain.<br>
 *
 * The node only cares about it's surrounding nodes,
 * and acts as a chain link.<br>
 * Aware of the existence of the header, which basically is also a node,
 *  but with no value.<br>
 *
 * Does not implement the {@link java.util.List} interface.<br>
 */
public class CNode<T> {

    /**
     * The header's value is always null, so first() returns null when the chain is empty.
     */
    public final T value;

    volatile CNode<T> next = this;
    volatile CNode<T> prev = this;
    volatile CHeader<T> header = null;

    /**
     * A node made here has no header. Any insert or remove on it throws a NullPointerException
     * until it is linked through addBefore(CNode) or addAfter(CNode).
     */
    public CNode (T value){
        this.value = value;
    }

    /**
     * Node bound to the given header.
     */
    CNode(T value, CHeader<T> header) {
        this.value = value;
        this.header = header;
    }

    public boolean isNotHeader(){
        return true;
    }

    public boolean isHeader(){
        return false;
    }

    public CNode<T> next(){
        return this.next;
    }

    public CNode<T> prev(){
        return this.prev;
    }

    /**
     * Unlinks this node from its neighbours and returns its value, or returns null when the chain
     * is empty. The node's own next and prev are left unchanged, so an iteration in progress can
     * continue from it.
     */
    public T remove(){
       if(header.isEmpty()){
           return null;
       }

        CNode<T> prev = this.prev;
        CNode<T> next = this.next;
        prev.next = next;
        next.prev = prev;
        header.size --;
        return this.value;
    }

    /**
     * Inserts a new node holding v right before this node.
     */
    public CNode<T> addBefore(T v){
        CNode<T> newNode = new CNode<T>(v,this.header);
        addBeforeInner(newNode);
        return newNode;
    }

    /**
     * The node adopts this chain's header before it is linked, so the size update goes to the
     * right chain.
     */
    public void addBefore(CNode<T> newNode){
        newNode.header = header;
        addBeforeInner(newNode);
    }

    /**
     * The four link updates must all happen before any other thread reads the chain. The volatile
     * fields alone do not make this sequence atomic.
     */
    private void addBeforeInner(CNode<T> newNode){
        CNode<T> lastNode = this.prev;
        newNode.next = this;
        newNode.prev = lastNode;
        lastNode.next = newNode;
        this.prev = newNode;
        header.size ++;
    }

    /**
     * Inserts a new node holding v right after this node.
     */
    public CNode<T> addAfter(T v){
        CNode<T> newNode = new CNode<>(v, this.header);
        addAfterInner(newNode);

        return newNode;
    }

    public void addAfter(CNode<T> newNode){
        newNode.header = header;
        addAfterInner(newNode);
    }

    private void addAfterInner(CNode<T> newNode){
        CNode<T> nextNode = this.next;
        newNode.next = nextNode;
        newNode.prev = this;
        this.next = newNode;
        nextNode.prev = newNode;
        header.size ++;
    }

    public CHeader<T> getHeader(){
        return header;
    }
}
