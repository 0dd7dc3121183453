/*
 * Lightweight Tradable that keeps only an id, a name and a type: both id getters return the id,
 * the step is 0.1 for any price, and the step strategy and copies are null.
 */
package com.dorrovan.mmm.api;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableIdentifier;
import com.dalrolio.capital.model.entity.refactor.TradablePosition;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;

public class TradableStub extends Tradable {

    private final String tradableId;
    private final String name;
    private final TradableType type;
    /**
     * Each stub owns a position object built around itself; being transient, it is left out of
     * Java serialization.
     */
    private transient TradablePosition tradablePosition = new TradablePosition(this);

    public TradableStub(String tradableId, TradableType type, Exchange exchange) {
        // The name defaults to the id.
        this(tradableId, tradableId, type, exchange);
    }

    public TradableStub(String tradableId, String name, TradableType type, Exchange exchange) {
        // The superclass identifier carries the same id, name, type and exchange; the exchange is
        // kept only there.
        super(new TradableIdentifier(tradableId, name, type, exchange) {
        });
        this.tradableId = tradableId;
        this.name = name;
        this.type = type;
    }

    @Override
    public String getId() {
        return tradableId;
    }

    @Override
    public TradablePosition getPosition() {
        return tradablePosition;
    }

    @Override
    public String getStringID() {
        return tradableId;
    }

    public String getTradableId() {
        return tradableId;
    }

    @Override
    public double getStep(float price) {
        return 0.1;
    }

    @Override
    public StepStrategy getStepStrategy() {
        return null;
    }

    @Override
    protected Tradable getNewCopyImpl() {
        return null;
    }

    @Override
    public TradableType getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }
}
