/*
 * Unchecked exception thrown by the Mongo mapping registry when an object or a type cannot be
 * mapped.
 */
package com.dalrolio.capital.persistence;

public class MongoMappingException extends RuntimeException {
    public MongoMappingException(String message) {
        super(message);
    }

    public MongoMappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
