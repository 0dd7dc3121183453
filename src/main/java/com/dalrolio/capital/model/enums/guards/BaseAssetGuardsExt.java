/*
 * Holds per-base-asset guard limits as public mutable fields. Primitive int limits default to 0,
 * while boxed limits default to null, so a caller can tell an unset limit from a zero one only for
 * the boxed fields. The map tracks a real-time outstanding position per future.
 */
package com.dalrolio.capital.model.enums.guards;

import com.dalrolio.capital.model.entity.Future;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.guards.outstanding.RealTimeOutstandingPosition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseAssetGuardsExt {

    public int futMaxSingleOrder = 0;
    public int futMaxOutstanding = 0;

    public int futMaxLongPos = 0;
    public int futMaxShortPos = 0;

    public Float diffFromLastInPrice = null;
    public Float diffFromFVSpreads = null;

    /**
     * ConcurrentHashMap allows concurrent updates but rejects null keys and null values.
     */
    public Map<Future, RealTimeOutstandingPosition> futRTOutstandingPositionMap = new ConcurrentHashMap<>();

    public Integer maxNetPosition = null;
    public Integer maxLongPosPerFuture = null;
    public Integer maxShortPosPerFuture = null;

    public BaseAsset mainBaseAsset = null;
    public BaseAsset additionalBaseAsset1 = null;
    public BaseAsset additionalBaseAsset2 = null;
}
