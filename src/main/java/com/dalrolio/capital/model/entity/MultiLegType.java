/*
 * Leg structures a MultiLeg can carry; classification never yields InterCommodity.
 */
package com.dalrolio.capital.model.entity;

public enum MultiLegType
{
    Spread, Butterfly, Pack, Bundle, InterCommodity, Box
}
