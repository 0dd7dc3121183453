/*
 * Wraps iterables, iterators and arrays in a query object. Its where, transform and fork calls
 * each wrap the current iterator in a filtering, mapping or expanding iterator, and its terminal
 * methods (asList, asSet, groupBy, by, sort, the sums) walk it to build a result. The static
 * factories and, or, not, equal, bigger, in and their kin build Predicate objects, often applied
 * to a value drawn from each element by a Transformer. Sources built from an Iterator, and the
 * views that where, transform and fork build, hand out the same iterator on every call, so they
 * can be walked only once; Iterable and array sources start afresh each time. lazy wraps suppliers
 * and function chains so their work runs on the first get and later calls return the cached value.
 */
package com.dalrolio.capital.util.predicates;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.LazyMap;
import com.dalrolio.capital.util.Pair;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Predicates<V> implements Iterable<V> {

    /**
     * A null iterable yields an empty source rather than failing; otherwise each iterator() call
     * asks the iterable for a new iterator, so the source can be walked again if the iterable
     * allows it.
     */
    public static <T> Predicates<T> from(final Iterable<T> iterable) {
        if (iterable == null) return new Predicates<T>() {
            @Override
            public Iterator<T> iterator() {
                return new EmptyIterator();
            }
        };
        return new Predicates<T>() {
            @Override
            public Iterator<T> iterator() {
                return iterable.iterator();
            }
        };
    }

    /**
     * Guava's Iterables.concat yields the first iterable fully, then the next, in argument order.
     */
    public static <T> Predicates<? extends T> from(final Iterable<? extends T> ... iterables) {
        return Predicates.from(Iterables.concat(iterables));
    }

    /**
     * iterator() returns this very iterator every time, so once a loop, asList or first has
     * consumed it the source stays empty.
     */
    public static <T> Predicates<T> from(final Iterator<T> iterator) {
        return new Predicates<T>() {
            @Override
            public Iterator<T> iterator() {
                return iterator;
            }
        };
    }

    /**
     * Each iterator() call wraps the array afresh, so an array source can be walked any number of
     * times.
     */
    @SafeVarargs
    public static <T> Predicates<T> from (final T ...ts) {
        return new Predicates<T>() {
            @Override
            public Iterator<T> iterator() {
                return Arrays.asList(ts).iterator();
            }
        };
    }

    /**
     * chainTest1 shows iterators over (a) and (b, c) coming out as a, b, c.
     */
    public static <T> Predicates<T> from(Iterator<? extends T> ...iterators) {
        return from(new ChainIterator<T>(iterators));
    }

    /**
     * Takes one iterator from this source now; ForkIterator gets, through transform, the
     * Iterator<T2> that the given transformer makes for each source element.
     */
    public <T2> Predicates<T2> fork(final Transformer<V, Iterator<T2>> transformer) {
        return from(new ForkIterator<V, T2>(iterator()) {
            public Iterator<T2> transform(V t) {
                return transformer.transform(t);
            };
        });
    }

    /**
     * iterator() is called once here, and from(Iterator) keeps that one iterator, so the returned
     * view is single-pass.
     */
    public Predicates<V> where(Predicate<? super V> filter) {
        return from(new FilterIterator<V>(iterator(), filter));
    }

    /**
     * The filters are joined with and, so an element passes only if every filter accepts it; a
     * null array returns this unchanged and an empty array lets every element through.
     */
    public Predicates<V> where(Predicate<? super V> ... filters) {
        if (filters != null) {
            return from(new FilterIterator<V>(iterator(), Predicates.and(filters)));
        }
        return this;
    }

    /**
     * Maps each element through the transformer inside TransformIterator; single-pass like where.
     */
    public <T2> Predicates<T2> transform(Transformer<? super V, T2> transformer) {
        return from(new TransformIterator<V, T2>(iterator(), transformer));
    }

    /**
     * Walks every element once, computes its key and appends the element through put to the list
     * for that key, so each list keeps iteration order; grouping 1, 2, 3, 4 by a parity
     * transformer gives odd to [1, 3] and even to [2, 4].
     */
    public <K1> Map<K1, Collection<V>> groupBy(Transformer<? super V, K1> t1) {
        final LazyMap<K1, Collection<V>> result = new LazyMap<K1, Collection<V>>() {
            @Override
            protected Collection<V> create(K1 k1) {
                return new ArrayList<V>();
            }
        };
        for (V v : this) {
            K1 k1 = t1.transform(v);
            put(result, v, k1);
        }
        return result;
    }

    /**
     * The outer LazyMap's create makes an inner LazyMap per first key, whose create makes a list
     * per second key, so put can descend through get at each level without checking for missing
     * entries.
     */
    public <K1, K2> Map<K1, Map<K2, Collection<V>>> groupBy(Transformer<? super V, K1> t1, Transformer<? super V, K2> t2){
        final LazyMap<K1, Map<K2, Collection<V>>> result = new LazyMap<K1, Map<K2, Collection<V>>>() {
            @Override
            protected Map<K2, Collection<V>> create(K1 k1) {
                return new LazyMap<K2, Collection<V>>() {
                    @Override
                    protected Collection<V> create(K2 k2) {
                        return new ArrayList<V>();
                    }
                };
            }
        };
        for (V v : this) {
            K1 k1 = t1.transform(v);
            K2 k2 = t2.transform(v);
            put(result, v, k1, k2);
         }
        return result;
    }

    /**
     * Same scheme three levels deep; the key transformers run in order t1, t2, t3 for each
     * element.
     */
    public <K1, K2, K3> Map<K1, Map<K2, Map<K3, Collection<V>>>> groupBy(Transformer<? super V, K1> t1, Transformer<? super V, K2> t2, Transformer<? super V, K3> t3){
        final LazyMap<K1, Map<K2, Map<K3, Collection<V>>>> result = new LazyMap<K1, Map<K2, Map<K3, Collection<V>>>>() {
            protected Map<K2, Map<K3, Collection<V>>> create(K1 k1) {
                return new LazyMap<K2, Map<K3, Collection<V>>>() {
                    @Override
                    protected Map<K3, Collection<V>> create(K2 k) {
                        return new LazyMap<K3, Collection<V>>() {
                            @Override
                            protected Collection<V> create(K3 k) {
                                return new ArrayList<V>();
                            }
                        };
                    }
                };
            }
        };
        for (V v : this) {
            K1 k1 = t1.transform(v);
            K2 k2 = t2.transform(v);
            K3 k3 = t3.transform(v);
            put(result, v, k1, k2, k3);
        }
        return result;
    }

    public V first() {
        // For array or Iterable sources the second iterator() call starts a fresh iterator that
        // still yields the first element; Iterator-based sources hand back the same iterator. null
        // comes back both for an empty source and for a source whose first element is null.
        if (iterator().hasNext()) return iterator().next();
        return null;
    }

    @SuppressWarnings("unchecked")
	public <R> List<R> asList(){
        ArrayList<R> l = new ArrayList<R>();
        for (V v : this) {
            l.add((R)v);
        } return l;
    }

    @SuppressWarnings("unchecked")
	public <R> List<R> asList(Class<R> cls){
        ArrayList<R> l = new ArrayList<R>();
        for (V v : this) {
            l.add((R)v);
        } return l;
    }

    /**
     * Guava's copyOf rejects null elements, so a source holding null throws here, while asList
     * accepts it.
     */
    public ImmutableList<V> asImmutableList(){
        return ImmutableList.copyOf(this);
    }

    /**
     * Duplicates collapse by equals and hashCode, and iteration order is not kept.
     */
    public Set<V> asSet() {
        return Sets.newHashSet(this);
    }

    /**
     * Throws PlatformException at the first element whose key was already seen, so keys a, b, a
     * fail on the third element.
     */
    public <K1 extends Serializable> Map<K1, V> byUnique(Transformer<? super V, K1> transformer) {
        Map<K1, V> result = new HashMap<K1, V>();
        for (V v : this) {
            K1 k1 = transformer.transform(v);
            if (result.containsKey(k1)) throw new PlatformException(String.format("attempting to put more than one value for " +
                    "identity key. don't use it unless the transformer is a true identity. [key %s, value %s]", k1, v), ExceptionSeverity.error);
            else result.put(k1, v);
        } return result;
    }

    /** same key maps the last value **/
    public <K1 extends Serializable> Map<K1, V> by(Transformer<V, K1> transformer) {
        // Keys a, b, a give a map of two entries, with a pointing at the third element.
        Map<K1, V> result = new HashMap<K1, V>();
        for (V v : this) {
            K1 k1 = transformer.transform(v);
            result.put(k1, v);
        } return result;
    }

    /** same key throws exception **/
    public <K1 extends Serializable, K2 extends Serializable> Map<Pair<K1, K2>, V> byUnique(
            final Transformer<V, K1> transformerA,
            final Transformer<V, K2> transformerB) {
        // The key is the Pair of both transformer results, so two elements clash only when both
        // parts are equal; (1, x) and (1, y) both stay.
        final Map<Pair<K1, K2>, V> result = new HashMap<Pair<K1, K2>, V>();
        for (V v : this) {
            Pair<K1, K2> pair = Pair.pairOf(transformerA.transform(v), transformerB.transform(v));
            if (result.containsKey(pair)) {
                throw new PlatformException("attempting to put more than one value for " +
                        "identity key. don't use it unless the transformer is a true identity. " + pair, ExceptionSeverity.error);
            }
            result.put(pair, v);
        } return result;
    }

    /**
     * Sorts a copy made by asList, so the source is untouched. The comparator is picked from the
     * first element alone: natural order if it is Comparable, otherwise hash-code order. Strings
     * b, a come out as a, b, while a later element that is not Comparable makes the cast in
     * naturalComparator throw.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	public Predicates<V> sort() {
        List<V> sorted = asList();
        if (!sorted.isEmpty()) {
            V v = sorted.get(0);
            if (v instanceof Comparable) Collections.sort((List) sorted, naturalComparator());
            else Collections.sort((List) sorted, hashCodeComparator());
        }
        return from(sorted);
    }

    /**
     * The sorted copy is wrapped as a List source, so the result can be walked repeatedly.
     */
    public Predicates<V> sort(final Comparator<V> comp) {
        List<V> sorted = asList();
        Collections.sort(sorted, comp);
        return from(sorted);
    }

    /**
     * Adds every value as a double starting from 0, so an empty source gives 0.0; a null from the
     * transformer throws on doubleValue.
     */
    private Double sum(Transformer<? super V, ? extends Number> transformer){
        Double sum = 0d;
        for(V v : this){
            sum += transformer.transform(v).doubleValue();
        } return sum;
    }

    public Double sumD(Transformer<? super V, ? extends Double> transformer){
        return sum(transformer);
    }

    /**
     * The double total is narrowed to float only at the end.
     */
    public Float sumF(Transformer<? super V, ? extends Float> transformer){
        return sum(transformer).floatValue();
    }

    /**
     * intValue truncates the double total toward zero; values 1, 2, 3 give 6.0 and then 6, and a
     * total beyond the int range saturates at Integer.MAX_VALUE or MIN_VALUE.
     */
    public Integer sumI(Transformer<? super V, ? extends Integer> transformer){
        return sum(transformer).intValue();
    }

    /** walks the nested lazy maps along the keys and adds the value to the innermost collection **/
    @SuppressWarnings({"rawtypes"})
	private static <V> void put(LazyMap map, V v, Object ... keys){
        // Every key but the last selects a nested map, and the last selects the list. With keys
        // (k1, k2), get(k1) yields the inner map and get(k2) the list, so the number of keys must
        // match the nesting that groupBy built for the casts to hold.
        @SuppressWarnings("unchecked")
        Map<Object, Object> m = map; for (int i = 0; i < keys.length - 1; i++) {
            Object key = keys[i];
            m = (Map<Object, Object>) m.get(key);
        }  Collection <V>o = (Collection<V>) m.get(keys[keys.length-1]);
        o.add(v);
    }

    /**
     * Stops at the first predicate that rejects, so later ones do not run; with no predicates
     * every value passes.
     */
    public static <T> Predicate<T> and(final Predicate<? super T>... predicates) {
        return new Predicate<T>(){
            public boolean evaluate(T t) {
                for (Predicate<? super T> predicate : predicates) {
                    if (!predicate.evaluate(t)) return false;
                } return true;
            }
        };
    }

    /**
     * Stops at the first predicate that accepts; with no predicates nothing passes.
     */
    public static <T> Predicate<T> or(final Predicate<? super T>... predicates) {
        return new Predicate<T>(){
            public boolean evaluate(T t) {
                for (Predicate<? super T> p : predicates) {
                    if (p.evaluate(t)) return true;
                } return false;
            }
        };
    }

    public static <T> Predicate<T> not(final Predicate<T> predicate) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                return !predicate.evaluate(object);
            }
        };
    }

    /**
     * A null transformed value never matches, even when r is null.
     */
    public static <T, R> Predicate<? super T> equal(final R r, final Transformer<? super T, R> transformer) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                R r1 = transformer.transform(object);
                return r1 != null && r1.equals(r);
            }
        };
    }

    /**
     * equals is called on the transformer result, so that result must not be null.
     */
    public static <T, R> Predicate<T> notEqual(final Transformer<T, R> transformer,final R r) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                return !transformer.transform(object).equals(r);
            }
        };
    }

    /**
     * A compareTo result of 1 or more means strictly greater for int results, so equal values
     * fail.
     */
    public static <T, R extends Comparable<R>> Predicate<T> bigger(final Transformer<T, R> transformer, final R r) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                return transformer.transform(object).compareTo(r) >= 1;
            }
        };
    }

    public static <T, R extends Comparable<R>> Predicate<T> smallerOrEqual(final Transformer<T, R> transformer, final R r) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                return transformer.transform(object).compareTo(r) <= 0;
            }
        };
    }

    public static <V extends Comparable<V>> P<V> smaller(final V v) {
        return new P<V>() {
            public boolean evaluate(V object) {
                return object.compareTo(v) < 0;
            }
        };
    }

    public static <V extends Comparable<V>> Predicate<V> smallerOrEqual(final V v) {
        return new Predicate<V>() {
            public boolean evaluate(V object) {
                return object.compareTo(v) <= 0;
            }
        };
    }

    public static <T, R extends Comparable<R>> Predicate<T> smaller(final Transformer<T, R> transformer, final R r) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                return transformer.transform(object).compareTo(r) < 0;
            }
        };
    }

    public static <T, R extends Comparable<R>> Predicate<T> biggerOrEqual(final Transformer<T, R> transformer, final R r) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                return transformer.transform(object).compareTo(r) >= 0;
            }
        };
    }

    public static <V extends Comparable<V>> P<V> bigger(final V v) {
        return new P<V>() {
            public boolean evaluate(V object) {
                return object.compareTo(v) > 0;
            }
        };
    }

    public static <V extends Comparable<V>> Predicate<V> biggerOrEqual(final V v) {
        return new Predicate<V>() {
            public boolean evaluate(V object) {
                return object.compareTo(v) >= 0;
            }
        };
    }

    /**
     * Both bounds are exclusive: with 1 and 5, the value 3 passes but 1 and 5 fail.
     */
    public static <T, R extends Comparable<R>> Predicate<T> between(final Transformer<T, R> transformer, final R r1, final R r2) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                R v = transformer.transform(object);
                return v.compareTo(r1) > 0 && v.compareTo(r2) < 0;
            }
        };
    }

    public static <V extends Comparable<V>> P<V> between(final V v1, final V v2) {
        return new P<V>() {
            public boolean evaluate(V object) {
                return object.compareTo(v1) > 0 && object.compareTo(v2) < 0;
            }
        };
    }

    /**
     * Both bounds are inclusive: with 1 and 5, the values 1 and 5 both pass.
     */
    public static <T, R extends Comparable<R>> Predicate<T> betweenOrEqual(final Transformer<T, R> transformer, final R r1, final R r2) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                R v = transformer.transform(object);
                return v.compareTo(r1) >= 0 && v.compareTo(r2) <= 0;
            }
        };
    }

    /**
     * Null transformed values fail. Otherwise the value passes when compareTo gives 1 or more or
     * the two are equal, so 5 against 5 passes through equals.
     */
    public static <T, R extends Comparable<R>> Predicate<T> biggerOrEquals(final Transformer<T, R> transformer, final R r) {
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                R r1 = transformer.transform(object);
                return r1 != null && r1.compareTo(r) >= 1 || r1 != null && r1.equals(r);
            }
        };
    }

    /**
     * ANY, ISNULL and NOTNULL are shared stateless instances. any, isNull and notNull cast them to
     * the caller's type, and evaluate uses no type-specific member, so the cast cannot fail there.
     */
    public static final Predicate<?> ANY = new Predicate<Object>() {
        public boolean evaluate(Object object) {
            return true;
        }
    };

    @SuppressWarnings({"unchecked"})
	public static<T> Predicate<T> any(){
        return (Predicate<T>) ANY;
    }

    public static final Predicate<?> ISNULL = new Predicate<Object>() {
        public boolean evaluate(Object o) {
            return o == null;
        }
    };

    @SuppressWarnings({"unchecked"})
	public static <T> Predicate<T> isNull() {
        return (Predicate<T>) ISNULL;
    }

    /**
     * Applies the transformer and tests the result for null through is.
     */
    public static <F, T> Predicate<? super F> isNull(Transformer<F, T> transformer) {
        return is(transformer, Predicates.<T>isNull());
    }

    public static final Predicate<?> NOTNULL = new Predicate<Object>() {
        public boolean evaluate(Object o) {
            return o != null;
        }
    };

    @SuppressWarnings({"unchecked"})
	public static <T> Predicate<T> notNull() {
        return (Predicate<T>) NOTNULL;
    }

    public static <F, T> Predicate<? super F> notNull(Transformer<F, T> transformer) {
        return is(transformer, Predicates.<T>notNull());
    }

    /**
     * Casts the left operand to Comparable, so a non-Comparable element throws ClassCastException.
     */
    public static <V> Comparator<V> naturalComparator() {
        return new Comparator<V>() {
            @SuppressWarnings("unchecked")
            public int compare(V o1, V o2) {
                return ((Comparable<V>) o1).compareTo(o2);
            }
        };
    }

    /**
     * Orders by hashCode only, so unequal objects with the same hash compare as equal and keep
     * their order under the stable Collections.sort.
     */
    public static <V> Comparator<V> hashCodeComparator() {
        return new Comparator<V>() {
            public int compare(V o1, V o2) {
                return ((Integer) o1.hashCode()).compareTo(o2.hashCode());
            }
        };
    }

    /**
     * Transforms the element first, then evaluates the predicate on the result.
     */
    public static <F, T> Predicate<? super F> is(final Transformer<F, T> transformer, final Predicate<T> predicate) {
        return new Predicate<F>() {
            public boolean evaluate(F object) {
                return predicate.evaluate(transformer.transform(object));
            }
        };
    }

    /**
     * A null collection makes every test fail instead of throwing.
     */
    public static <T> Predicate<T> in(final Collection<T> collection) {
        return new Predicate<T>() {
            public boolean evaluate(T t) {
                return collection != null && collection.contains(t);
            }
        };
    }

    /**
     * The array is wrapped once when the predicate is built; List.contains uses equals and accepts
     * null.
     */
    public static<T> Predicate<T> in(final T... ts){
        final List<T> tsList = Arrays.asList(ts);
        return new Predicate<T>() {
            public boolean evaluate(T object) {
                return tsList.contains(object);
            }
        };
    }

    /**
     * Walks the iterable afresh on each evaluation, calling equals on each stored element.
     */
    public static <T> Predicate<T> in(final Iterable<T> iterable){
        return new Predicate<T>() {
            public boolean evaluate(T t) {
                for (T t2 : iterable) {
                    if (t2.equals(t)) return true;
                } return false;
            }
        };
    }

    /** computes the value on the first call and returns the cached value afterwards **/
    @SuppressWarnings("unchecked")
    public static <T> F0<T> lazy(final F0<T> first) {
        // The outer F0 forwards to delegate. The first delegate calls first.get() and then swaps
        // itself for one that returns that value, so first runs only once. If first.get() throws,
        // delegate is not replaced and the next get tries again.
        return new F0<T>() {
            private F0<T> delegate = new F0<T>() {
                public T get() {
                    final T t = first.get();
                    delegate = new F0<T>() {
                        @Override
                        public T get() {
                            return t;
                        }
                    };
                    return delegate.get();
                }
            };

            @Override
            public T get() {
                return this.delegate.get();
            }
        };
    }

    /** runs the chain once, each function getting the previous result, and caches the final value **/
    @SuppressWarnings("unchecked")
    public static <T> F0<T> lazy(final F<? super T, T> ... chain) {
        // The chain iterator is made once, so the chain can run only once; it needs at least one
        // function, as ch.next() throws on an empty chain.
        final Iterator<F<? super T, T>>  ch = from(chain).iterator();

        return new F0<T>() {
            // Each call applies the next function to the previous result and recurses through
            // delegate while functions remain. After the last function, delegate becomes a
            // constant that returns the final value. For the chain x to 1, then x to x+1, every
            // get() gives 2, and the functions run only the first time.
            private F<T, T> delegate = new F<T, T>(){
                public T transform(final T outerT) {
                    T t = ch.next().transform(outerT);
                    if (ch.hasNext()) return delegate.transform(t);
                    delegate = new F<T, T>(){
                        public T transform(final T innerT) {
                            return t;
                        }
                    };return delegate.transform(t);
                }
            };

            public T get() {
                // The first function receives null, as there is no earlier result.
                return delegate.transform(null);
            }
        };
    }

}
