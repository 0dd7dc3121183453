/*
 * Saves an object that is not Serializable with DB4OHelper, then reads it back from the same path,
 * both alone and as a list.
 */
package com.dorrovan.mmm.utils.db4o;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DB4OHelperTest {

	/** Not Serializable, like the objects the platform stores. */
	static class Layout {
		Map<String, double[]> bounds = new HashMap<String, double[]>();
	}

	@Test
	public void savedObjectIsLoadedAgainAfterTheFileIsReopened() throws Exception {
		File file = File.createTempFile("layout", ".db4");
		// createTempFile leaves an empty file; deleting it keeps only the unique path, so save
		// starts with no file there.
		file.delete();
		Layout layout = new Layout();
		layout.bounds.put("orders", new double[] {10, 20, 300, 400});

		DB4OHelper.save(file.getPath(), layout);
		Layout loaded = DB4OHelper.load(file.getPath(), Layout.class);

		assertEquals(400, loaded.bounds.get("orders")[3], 0);
		assertEquals(1, DB4OHelper.loadList(file.getPath(), Layout.class).size());
		file.delete();
	}
}
