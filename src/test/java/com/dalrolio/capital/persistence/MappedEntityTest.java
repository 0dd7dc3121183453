/*
 * Checks that the Mongo mapping registry handles a state entity with a field of its own type. It
 * writes a two-node chain to Mongo form and reads it back, and the inner node's enum value must
 * survive.
 */
package com.dalrolio.capital.persistence;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MappedEntityTest {

    @StateEntity
    public static class Node {
        @StateProperty
        private TimeUnit unit;
        @StateProperty
        private Node next;
    }

    @Test
    public void entityWithAFieldOfItsOwnTypeIsMapped() {
        MongoMappingRegistry registry = new MongoMappingRegistry();
        Node node = new Node();
        node.next = new Node();
        node.next.unit = TimeUnit.SECONDS;
        assertEquals(TimeUnit.SECONDS, registry.fromMongo(registry.toMongo(node), Node.class).next.unit);
    }
}
