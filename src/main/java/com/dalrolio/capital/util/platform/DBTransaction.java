package com.dalrolio.capital.util.platform;

/**
 * TRANSACTION_NONE             - 0 - a constant indicating that transactions are not supported.
 * TRANSACTION_READ_COMMITTED   - 2 - a constant indicating that dirty reads are prevented;
 *                                    non-repeatable reads and phantom reads can occur
 * TRANSACTION_READ_UNCOMMITTED - 1 - a constant indicating that dirty reads, non-repeatable reads
 *                                    and phantom reads can occur.
 * TRANSACTION_REPEATABLE_READ  - 4 - a constant indicating that dirty reads and non-repeatable reads
 *                                    are prevented; phantom reads can occur.
 * TRANSACTION_SERIALIZABLE     - 8 - a constant indicating that dirty reads, non-repeatable reads
 *                                    and phantom reads are prevented.
 */

public enum DBTransaction {
    /**
     * Each value equals the matching java.sql.Connection TRANSACTION_ constant, so
     * getTransaction() can go straight to setTransactionIsolation.
     */
    TRANSACTION_NONE(0),
    TRANSACTION_READ_UNCOMMITTED(1),
    TRANSACTION_READ_COMMITTED(2),
    TRANSACTION_REPEATABLE_READ(4),
    TRANSACTION_SERIALIZABLE(8);

    private final int transaction;

    private DBTransaction(int transaction) {
        this.transaction = transaction;
    }

    /**
     * Returns the JDBC isolation level number, e.g. 2 for read committed.
     */
    public int getTransaction() {
        return transaction;
    }
}
