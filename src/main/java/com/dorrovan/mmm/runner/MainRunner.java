/*
 * Bootstraps the platform from its constructor: it configures log4j from ./log4j.xml, reads the
 * runner class name from the GlobalProperties singleton, builds that class by reflection and calls
 * its run method. In simulation server mode it only initializes the SequentialPlayBack singleton
 * and stops there. Reflection failures are logged, and if no runner object results, a fatal
 * PlatformException ends startup.
 */
package com.dorrovan.mmm.runner;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.dictionary.SequentialPlayBack;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class MainRunner {
    
    private static Logger log = Logger.getLogger(MainRunner.class);
    
    private SimplePlatformRunner platformRunner;
    private GlobalProperties globalProperties; 
    
    public MainRunner() {
        //configure logging first
        DOMConfigurator.configure("./log4j.xml");
        globalProperties = GlobalProperties.getInstance();
        // All the work happens inside the constructor, so creating a MainRunner is what starts the
        // platform, and the constructor returns only after run does.
        tradingConnectionRunner();
    }

    private void tradingConnectionRunner() {
        
        if (!userAndAccountValid()) return;
        
        Class clazz = null;
        
        String runnerName = globalProperties.getRunnerName();
               
        try {
            log.info("Runner : " + runnerName);
            if (GlobalProperties.getInstance().isSimulationServerMode()) {
                //this is for simulation mode, server side
                SequentialPlayBack.instance();//just initialize
                // This return sits inside the try, so the null check below is skipped: simulation
                // server mode neither runs a runner nor throws.
                return;
            }
            // runnerName must be a fully qualified class name that this class's loader can find;
            // otherwise the ClassNotFoundException branch logs it and the fatal exception below
            // follows.
            clazz = Class.forName(runnerName);
            Constructor c = clazz.getConstructor();
            if (c != null) {
                platformRunner = (PlatformRunner) c.newInstance();
            }
        } 
        catch (ClassNotFoundException e) {
            log.error("class : " + runnerName + " not found", e);
        }         
        catch (IllegalAccessException e) {
            log.error(e);
        }         
        catch (InstantiationException e) {
            log.error("can't init class : " + runnerName, e);
        }
        catch (NoSuchMethodException e) {
            //no public no-arg constructor, fall back to Class.newInstance
            try {
                platformRunner = (SimplePlatformRunner) clazz.newInstance();
            } catch (InstantiationException e1) {
                log.error("class : " + runnerName + " not found", e);
            }
            catch (IllegalAccessException e1) {
                log.error(e);
            }             
        }
        catch (InvocationTargetException ie) {
            // InvocationTargetException means the constructor itself threw; the wrapper is logged,
            // and its cause with it.
            String msg = "can't invoke class : no such constructor :" 
                + runnerName + " (TradingConnection))";
            log.error(msg, ie);
        }                                 
        
        // Any branch that fails to build the runner leaves platformRunner null, and that null
        // becomes the fatal exception here.
        if (platformRunner != null) {
            platformRunner.run();
        }     
        else {
            throw new PlatformException("Runner could not be initialized, check previous errors", ExceptionSeverity.fatal);
        }
    }

    //no check is done, always valid
    private boolean userAndAccountValid() {
        return true;
    }

    public static void main(String[] args) {
        new MainRunner();
    }
    
}
