/*
 * Holds one process-wide list of value guards, filled by the guards' own constructors. It applies
 * reset or clear to each registered guard in list order, so every band can be re-pinned or
 * invalidated in one pass.
 */
package com.dorrovan.mmm.utils.guards.value;

import com.dalrolio.capital.model.guard.ValueGuard;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.dorrovan.mmm.utils.guards.GuardManager;

public class ValueGuardManager {
    private static final GuardManager guardManager = GuardManager.getInstance();

    private ValueGuardManager(){}

    private final static ValueGuardManager instance = new ValueGuardManager();

    public static ValueGuardManager getInstance() {
        return instance;
    }

    private final ObservableCopyOnWriteArrayList<ValueGuard<?>> valueGuards =
            new ObservableCopyOnWriteArrayList<ValueGuard<?>>();

    public void register(ValueGuard valueGuard){
        valueGuards.add(valueGuard);
    }

    public ObservableCopyOnWriteArrayList<ValueGuard<?>> getValueGuards() {
        return valueGuards;
    }

    /**
     * alias to: valueGuards -> valueGuard.reset()
     */
    public void resetAll(){
        // Each guard recomputes its band from its own current last value; a guard whose last value
        // is 0 ends up with a 0..0 band.
        for(ValueGuard valueGuard : valueGuards){
            valueGuard.reset();
        }
    }

    public void clearAll(){
        for(ValueGuard valueGuard : valueGuards){
            valueGuard.clear();
        }
    }
}
