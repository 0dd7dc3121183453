/*
 * Specialises TradablePosition for futures by making the online part a FutureSimplePosition, whose
 * value is computed per deal against deal prices; the constructor accepts only a Future.
 */
package com.dalrolio.capital.model.entity.refactor.futures;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.entity.refactor.TradablePosition;

public class FuturePosition extends TradablePosition {

    public FuturePosition(Future tradable) {
        super(tradable);
    }

    @Override
    protected SimplePosition createSimplePosition(Tradable tradable) {
        return new FutureSimplePosition(tradable);
    }
}
