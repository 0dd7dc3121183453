/*
 * Defines a read-only contract for option sensitivities: delta, theta, vega, gamma, vanna, vomma,
 * charm, speed and zomma. It adds adjusted forms of delta and vanna and spot-normalized forms of
 * vega and vomma. Each getter is marked transient, so JPA does not map it in implementing
 * entities.
 */
package com.dalrolio.capital.model.entity;

import javax.persistence.Transient;

public interface Greeks {
    @Transient
    public float getDelta();
    @Transient
    public double getAdjustedDelta();

    @Transient
    public float getTheta();

    @Transient
    public float getVega();
    @Transient
    public float getNormalizedVega(double spot);

    @Transient
    public float getGamma();

    @Transient
    public float getVanna();
    @Transient
    public double getAdjustedVanna();

    @Transient
    public float getVomma();
    @Transient
    public float getNormalizedVomma(double spot);

    @Transient
    public float getCharm();

    @Transient
    public double getSpeed();
    @Transient
    public double getZomma();
}
