/*
 * Strategy that chooses whether a listener goes to the front or the back of a Listeners list, so
 * callers can pass the ordering as a value.
 */
package com.dorrovan.mmm.api.gen;

public interface RegisterLogic {
    /**
     * Shared stateless instances, each reusable for any element type.
     */
    RegisterLast last = new RegisterLast();
    RegisterFirst first = new RegisterFirst();

    <E> void register(Listeners<E> listeners, E listener);
    
    public static class RegisterLast implements RegisterLogic {
        @Override
        public <E> void register(Listeners<E> listeners, E listener) {
            listeners.registerLast(listener);
        }
    }
    
    public static class RegisterFirst implements RegisterLogic {
        @Override
        public <E> void register(Listeners<E> listeners, E listener) {
            listeners.registerFirst(listener);
        }
    }
}
