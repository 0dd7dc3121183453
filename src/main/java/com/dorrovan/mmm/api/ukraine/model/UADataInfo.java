package com.dorrovan.mmm.api.ukraine.model;

import java.util.Map;

/**
 * One property change of an instrument, portfolio or position: the entity id, the property name
 * and its new value as text.
 */
public class UADataInfo
{
    public UAMarketInformationType marketInformationType;
    public String id;
    public String propertyName;
    public String value;



    /**
     * The information type must name a UAMarketInformationType constant exactly, otherwise this
     * throws IllegalArgumentException.
     */
    public UADataInfo(Map<String, String> fields)
    {
        this.marketInformationType = UAMarketInformationType.parse(fields.get("marketInformationType"));
        // A missing id, propertyName or value key leaves that field null.
        this.id = fields.get("id");
        this.propertyName = fields.get("propertyName");
        this.value = fields.get("value");
    }



    @Override
    public String toString()
    {
        // Values are quoted, so an empty value shows as ''.
        return "UADataInfo{" +
                "marketInformationType=" + marketInformationType +
                ", id='" + id + '\'' +
                ", propertyName='" + propertyName + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
