/*
 * Hands out user references per OMS type, all drawn from one shared counter. When the class loads
 * it builds a generator for each type that has a configured class name. A type without a generator
 * gets one on its first request, defaulting to StandardUserRefGenerator. Each request resets the
 * counter when it has reached that generator's limit, then increments it and encodes the new
 * value.
 */
package com.dorrovan.mmm.utils.userref;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class UserRefManager {
    private final static AtomicLong userReferenceCounter = new AtomicLong(0);
    private static final Map<OMSType, String> userRefGeneratorClassByOMS = GlobalProperties.getInstance().getUserRefGeneratorClassByOMS();
    private static final Map<OMSType, AbstractUserRefGenerator> userRefGeneratorByOMS = new HashMap<OMSType, AbstractUserRefGenerator>();

    static{
        for (OMSType omsType : userRefGeneratorClassByOMS.keySet()) {
            createUserRefGenerator(omsType);
        }
    }

    /**
     * Calling this only forces class loading, which runs the static setup above.
     */
    public static void init(){

    }

    private static AbstractUserRefGenerator createUserRefGenerator(OMSType omsType) {
        try{
            String className = userRefGeneratorClassByOMS.get(omsType);
            // The chosen class needs a public no-argument constructor. Any reflection or init
            // failure is rethrown as a PlatformException naming the OMS type.
            Class generatorClass = className != null? Class.forName(className) : StandardUserRefGenerator.class;
            Constructor constructor = generatorClass.getConstructor();
            AbstractUserRefGenerator userRefGenerator = (AbstractUserRefGenerator)constructor.newInstance();
            userRefGenerator.init(omsType);
            userRefGeneratorByOMS.put(omsType, userRefGenerator);
            return userRefGenerator;
        }catch(Exception e){
            throw new PlatformException("Can't create user ref generator for oms " + omsType.name(), e);
        }
    }

    public static String getNextUserRef(OMSType omsType) {
        AbstractUserRefGenerator userRefGenerator = userRefGeneratorByOMS.get(omsType);
        if (userRefGenerator == null){
            userRefGenerator = createUserRefGenerator(omsType);
        }
        // All types share this counter, so one type's references skip the values other types
        // consumed. With a limit of 46,656, the keys run from 1 to 46,656, the last encoding as
        // all zeros, and the next call resets to 0 and yields 1 again.
        if (userReferenceCounter.get() >= userRefGenerator.getMaxCombinations()) {
            userReferenceCounter.set(0);
        }
        return userRefGenerator.generate(userReferenceCounter.incrementAndGet());
    }
}
