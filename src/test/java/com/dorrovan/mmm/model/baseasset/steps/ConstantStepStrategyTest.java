/*
 * Checks, by reflection over the public static fields of ConstantStepStrategy whose type is that
 * class, that any two such constants sharing a name also share a step.
 */
package com.dorrovan.mmm.model.baseasset.steps;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ConstantStepStrategyTest {

    @Test
    public void constantsSharingANameShareTheStep() throws Exception {
        // strategies are saved and looked up by name, so one name must stand for one step
        Map<String, Double> stepByName = new HashMap<>();
        for (Field field : ConstantStepStrategy.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == ConstantStepStrategy.class) {
                ConstantStepStrategy strategy = (ConstantStepStrategy) field.get(null);
                // put returns the step already stored under this name, or null the first time a
                // name is seen, so only a repeated name reaches the comparison; the tolerance of 0
                // demands an exact match.
                Double step = stepByName.put(strategy.getName(), strategy.getStep());
                if (step != null) {
                    assertEquals(strategy.getName(), step, strategy.getStep(), 0d);
                }
            }
        }
    }
}
