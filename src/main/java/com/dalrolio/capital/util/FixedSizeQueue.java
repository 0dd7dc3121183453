/*
 * A LinkedList-backed queue whose add holds the element count at a configurable limit by dropping
 * the oldest element from the head before appending. add, isFull and setMaxSize all read the
 * maxSize field: isFull compares the current size with it, and setMaxSize trims from the head when
 * the limit drops below the current size. toString prints the elements followed by a size:limit
 * suffix, and main runs through these paths.
 */
package com.dalrolio.capital.util;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;

public class FixedSizeQueue<E> extends LinkedList<E> implements Queue<E> {

    private int maxSize = 0;

    public FixedSizeQueue(int size) {
        this.maxSize = size;
    }

    @Override
    public boolean add(E e) {
        // A limit of zero or below rejects every element, so a queue created with size 0 stays
        // empty through add.
        if (maxSize <= 0)
            return false;

        boolean res;
        // At capacity the head is removed first; with limit 3 holding 1,2,3, adding 4 leaves
        // 2,3,4.
        if (isFull()) {
            removeFirst();
        }
        res = super.add(e);
        return res;
    }


    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        if (size() > maxSize){             // remove all items that exceed the new size
            // Removes from the head, so the newest elements survive; shrinking to 2 while holding
            // 0..10 leaves 9,10.
            while (size() != maxSize){
                removeFirst();
           }
        }
    }

    @Override
    public String toString() {
        String listStr = "";
        ListIterator<E> itr = this.listIterator();
        while (itr.hasNext()) {
            listStr += (itr.next() + (itr.hasNext() ? "," : ""));
        }
        // Adds the fill level, e.g. "9,10   (2:2)" for two elements at limit 2.
        listStr += ("   (" + size() + ":" + maxSize + ")");
        return listStr;
    }

    public boolean isFull() {
        return size() == maxSize;
    }

    public static void main(String[] args) {
        // Adds 30 values, shrinking the limit to 2 after value 10 and raising it to 8 after value
        // 20, so the queue then grows back to 8.
        FixedSizeQueue<Integer> queue = new FixedSizeQueue<Integer>(30);

        for (int i = 0; i < 30; i++) {
            queue.add(i);
            System.out.println(queue.toString());

            if (i == 10) {
                queue.setMaxSize(2);
                System.out.println("Queue size changed to 2   -> " + queue.toString());
            }
            if (i == 20) {
                queue.setMaxSize(8);
                System.out.println("Queue size changed to 8 " + queue.toString());
            }
        }

        System.out.println(queue.size());
        // The int argument selects LinkedList's index form of remove, which drops the newest
        // element.
        queue.remove(queue.size() - 1);
        System.out.println(queue.size());
        System.out.println(queue.toString());

    }
}
