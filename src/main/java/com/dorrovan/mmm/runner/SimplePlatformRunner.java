package com.dorrovan.mmm.runner;

/**
 * Base type the runner class named in GlobalProperties must extend.
 */
public abstract class SimplePlatformRunner {
    
    /**
     * Runs the PlatformRunner
     */
    public abstract void run();
    
    /**
     * creates the PlatformRunner
     */
    public abstract void create();
    
}
