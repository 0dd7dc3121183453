/*
 * Mutable holder of five nullable Float values with public fields and no behaviour.
 */
package com.dorrovan.mmm.modules.fixedincome;

public class InterestCurveDeltaData {
    public Float risky;
    public Float d1;
    public Float d2;
    public Float d3;
    public Float regressDelta;
}
