/*
 * Collects SQL text in an ordered queue and sends it to a JDBC connection as one statement batch.
 * Callers add entries with addCommand, addSql or addInsert and run them with executeBatch. close
 * flushes what is left and reverses the session settings the constructor applied. Four flags from
 * DatabaseProperties decide whether anything reaches the database, whether commits are manual, and
 * whether constraint checks and trace flag 610 are switched.
 */
package com.dorrovan.mmm.utils.database;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class SqlBatch {
	private static final Logger log = Logger.getLogger(SqlBatch.class);
	
	/**
	 * Read once when the class loads. When writeToDB is false, batches are built and cleared but
	 * never sent.
	 */
	private static final boolean writeToDB = DatabaseProperties.getInstance().writeToDB();
	private static final boolean disableAutocommit = DatabaseProperties.getInstance().disableAutocommit();
	private static final boolean disableConstraints = DatabaseProperties.getInstance().disableConstraints();
	private static final boolean enableMinimalLogging = DatabaseProperties.getInstance().enableMinimalLogging();
	
	private static final Character DELIM = ',';
	private Header<String> batchedCommands = new Header<String>();
	private Statement batchedStatement;
	
	private Connection conn;
	
	/**
	 * Session changes are applied only when writeToDB is true, but the batching statement is
	 * created either way. A SQLException here is printed rather than thrown, which can leave
	 * batchedStatement null.
	 */
	public SqlBatch(Connection connection) {
		this.conn = connection;
		try {
			if (writeToDB) {
				if (disableAutocommit) {
					conn.setAutoCommit(false);
				}
				if (disableConstraints) {
					conn.createStatement().execute("sp_msforeachtable \"ALTER TABLE ? NOCHECK CONSTRAINT all\"");
				}
				if (enableMinimalLogging) {
					conn.createStatement().execute("DBCC TRACEON (610);");
				}
			}
			batchedStatement = connection.createStatement();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void executeBatch() {
		executeBatch(batchedCommands.size());
	}
	
	/**
	 * Adds at most commandsToBatch entries to the statement, oldest first, and stops early at the
	 * list's header node. The size in the log is read before the queue is cleared. On a
	 * SQLException the whole queue is logged. The transaction is rolled back when commits are
	 * manual, and a failed rollback is attached as suppressed. The queue is kept, because the
	 * clear is skipped.
	 */
	private synchronized void executeBatch(int commandsToBatch) {
		// execute and clear code
		try {
			long start = System.nanoTime();
			batchedStatement.clearBatch();
			Node<String> node = batchedCommands.next();
			int commandsBatched = 0;
			while (node.isNotHeader() && ++commandsBatched <= commandsToBatch) {
				batchedStatement.addBatch(node.value);
				node = node.next();
			}
			if (writeToDB) {
				batchedStatement.executeBatch();
				if (disableAutocommit) {
					conn.commit();
				}
				log.info(DateUtils.getFullTime() + " - " + "Executed batch of " + getSize() + " entries in " + Math.round((System.nanoTime() - start) / 1000000.) + " msecs");
			}
			batchedCommands.clear();
		} catch (SQLException e) {
			log.error("SQL error executing " + getString(batchedCommands));
			if (writeToDB && disableAutocommit) {
				try {
					conn.rollback();
				} catch (SQLException rollbackError) {
					e.addSuppressed(rollbackError);
				}
			}
			throw new PlatformException("SQL error executing batch", e);
		}
	}
	
	private String getString(Header<String> batchedCommands) {
		String theString = "";
		Node<String> node = batchedCommands.next();
		while (node.isNotHeader()) {
			theString += node.value + "\n";
			node = node.next();
		}
		return theString;
	}

	public synchronized void addCommand(String commandName, Object... params) {
		StringBuilder sb = new StringBuilder();
		sb.append("EXEC ");
		sb.append(commandName);
		addParams(sb, params);
		batchedCommands.addLast(sb.toString());
	}

	public synchronized void addSql(String sqlString, Object... params) {
		StringBuilder sb = new StringBuilder();
		sb.append(sqlString);
		addParams(sb, params);
		batchedCommands.addLast(sb.toString());
	}
	
	public synchronized void addInsert(String tableName, Object... params) {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ").append(tableName).append(" VALUES (");
		addParams(sb, params);
		sb.append(")");
		batchedCommands.addLast(sb.toString());
	}
	
	/**
	 * Writes a space before the first value and a comma before each later one, using toString with
	 * no quoting and the word null for null. For example, addInsert("T", 1, null, "x") builds
	 * INSERT INTO T VALUES ( 1,null,x).
	 */
	private void addParams(StringBuilder sb, Object... params) {
		boolean first = true;
		for (Object param : params) {
			if (first) {
				first = false;
				sb.append(" ");
			} else {
				sb.append(DELIM);
			}
			sb.append(param == null ? "null" : param.toString());
		}
	}

	public int getSize() {
		return batchedCommands.size();
	}
	
	/**
	 * Flushes the queue first. It then commits when autocommit is off and turns constraint checks
	 * and the trace flag back on, mirroring the constructor. SQLExceptions are printed, not
	 * thrown.
	 */
	public synchronized void close() {
		try {
			executeBatch();
			if (disableAutocommit) {
				conn.commit();
			}
			if (disableConstraints) {
				conn.createStatement().execute("sp_msforeachtable @command1=\"print '?'\", @command2=\"ALTER TABLE ? WITH CHECK CHECK CONSTRAINT all\"");
			}
			if (enableMinimalLogging) {
				conn.createStatement().execute("DBCC TRACEOFF (610);");
			}
			this.batchedStatement.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
