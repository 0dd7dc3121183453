/*
 * Lists the signal kinds and their weights, which MarketSignal.getStrength multiplies into the
 * strength. NEW, UPDATE, DELETE and DONE weigh 1; DROP and INDICATIVE weigh 0, which zeroes them
 * unless the signal is fully wiped.
 */
package com.dorrovan.mmm.model.signals;

public enum SignalType {
    NEW(1f),
    UPDATE(1f),
    DELETE(1f),
    DONE(1f),
    DROP(0f),
    INDICATIVE(0f);
    private float weight;

    SignalType(Float weight) {
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    public boolean isNew() {
        return NEW.equals(this);
    }

    public boolean isUpdate() {
        return UPDATE.equals(this);
    }

    public boolean isDelete() {
        return SignalType.DELETE.equals(this);
    }

    public boolean isDone() {
        return DONE.equals(this);
    }
}
