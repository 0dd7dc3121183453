/*
 * Supplies the GuardManager singleton through a replaceable static factory whose default builds a
 * GuardManagerImpl.
 */
package com.dorrovan.mmm.utils.guards;

public abstract class GuardManagerFactory {
    /**
     * Public and mutable, so another factory can be installed, but only before GuardManager builds
     * its instance.
     */
    public static GuardManagerFactory factory = new GuardManagerFactory() {
        @Override
        public GuardManager create() {
            return new GuardManagerImpl();
        }
    };

    public abstract GuardManager create();
}
