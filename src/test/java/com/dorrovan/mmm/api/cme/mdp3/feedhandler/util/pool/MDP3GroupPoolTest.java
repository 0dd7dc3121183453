/*
 * Checks that MDP3GroupPool hands out a different group for each call while earlier groups are
 * still in use, and that after clear the first group is handed out again with its fields removed.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.Group;

import org.junit.Test;

public class MDP3GroupPoolTest {

	@Test
	public void groupsInUseAreNotSharedAndClearHandsThemBackEmpty() {
		MDP3GroupPool pool = new MDP3GroupPool();
		Group first = pool.getGroup(5);
		first.add(new Field<Integer>(1, 4, 7));
		assertNotSame(first, pool.getGroup(5));

		pool.clear();
		Group reused = pool.getGroup(5);

		assertSame(first, reused);
		assertEquals(0, reused.getLength());
	}
}
