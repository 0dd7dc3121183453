/*
 * Holds one EventType together with one FieldType in final fields, read through getters that
 * Lombok generates.
 */
package com.dorrovan.mmm.api.dictionary;

import lombok.Getter;

@Getter
public class EventMetaData {

    private final EventType eventType;
    private final FieldType fieldType;

    public EventMetaData(EventType eventType, FieldType fieldType) {
        this.eventType = eventType;
        this.fieldType = fieldType;
    }
}
