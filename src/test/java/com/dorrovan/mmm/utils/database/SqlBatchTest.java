/*
 * Checks that a SqlBatch whose inserts fail at close throws a PlatformException and leaves nothing
 * committed. The class setup swaps the DatabaseProperties instance, held in a private static
 * field, for one loaded from a temporary file that turns on writing to the database and turns off
 * autocommit. The teardown puts the earlier instance back.
 */
package com.dorrovan.mmm.utils.database;

import com.dalrolio.capital.model.exception.PlatformException;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class SqlBatchTest {

	private static Object earlierProperties;

	@BeforeClass
	public static void writeToDbWithoutAutocommit() throws Exception {
		// SqlBatch reads these when it loads, so the properties are fixed before it is first used,
		// in place of those an earlier test of this JVM may have read, which come back afterwards.
		earlierProperties = instanceField().get(null);
		// With the field cleared, the getInstance call below builds a new instance from the
		// temporary file.
		instanceField().set(null, null);
		File properties = File.createTempFile("Database", ".properties");
		properties.deleteOnExit();
		try (FileWriter writer = new FileWriter(properties)) {
			writer.write("writeToDb=true\ndisableAutocommit=true\n");
		}
		DatabaseProperties.getInstance(properties.getPath());
	}

	@AfterClass
	public static void restoreTheEarlierProperties() throws Exception {
		instanceField().set(null, earlierProperties);
	}

	private static Field instanceField() throws Exception {
		Field instance = DatabaseProperties.class.getDeclaredField("instance");
		instance.setAccessible(true);
		return instance;
	}

	@Test
	public void failedBatchIsReportedAndNotCommitted() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/positions", "mmm", "mmm")) {
			// A temporary table is seen only by this connection and goes away with it; InnoDB is
			// transactional, so an uncommitted insert can be rolled back.
			conn.createStatement().execute("CREATE TEMPORARY TABLE sqlbatch_test (id INT PRIMARY KEY) ENGINE=InnoDB");
			SqlBatch batch = new SqlBatch(conn);
			batch.addInsert("sqlbatch_test", 1);
			// A second insert of id 1 breaks the primary key, so the batch fails when close runs
			// it.
			batch.addInsert("sqlbatch_test", 1);
			try {
				batch.close();
				fail("a failed batch must reach the caller");
			} catch (PlatformException expected) {
			}
			ResultSet rows = conn.createStatement().executeQuery("SELECT COUNT(*) FROM sqlbatch_test");
			rows.next();
			// Zero rows means that the first, valid insert was not committed either.
			assertEquals(0, rows.getInt(1));
		}
	}
}
