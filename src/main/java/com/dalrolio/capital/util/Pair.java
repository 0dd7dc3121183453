package com.dalrolio.capital.util;

import java.io.Serializable;

/**
 * Pair of two values; equal when both values are equal, so it serves as a composite map key
 * (as long as it is not changed through set while it is one).
 */
public class Pair<A, B> implements Serializable {

    private A first;
    private B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> pairOf(A first, B second) {
        return new Pair<A, B>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public void set(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pair)) return false;
        // Type arguments are erased, so a Pair of other declared types can equal this one when its
        // values are equal.
        Pair<?, ?> other = (Pair<?, ?>) o;
        return (first == null ? other.first == null : first.equals(other.first))
                && (second == null ? other.second == null : second.equals(other.second));
    }

    @Override
    public int hashCode() {
        // Null parts hash as 0, so (null, null) hashes to 0.
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        // For example, pairOf(1, "a") prints (1, a).
        return "(" + first + ", " + second + ")";
    }
}
