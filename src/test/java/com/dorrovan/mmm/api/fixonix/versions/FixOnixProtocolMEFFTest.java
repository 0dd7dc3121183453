/*
 * Builds a FixOnixProtocolMEFF from a temporary properties file. It then checks that the
 * protocol's logon prints and parses back unchanged under the protocol's FIX version, with message
 * type A, the configured username in tag 553 and 10000 in tag 28500.
 */
package com.dorrovan.mmm.api.fixonix.versions;

import static org.junit.Assert.assertEquals;

import biz.onixs.fix.parser.Message;
import biz.onixs.util.settings.PropertyBasedSettings;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class FixOnixProtocolMEFFTest {

	@Test
	public void logonComesBackEqualAfterPrintingAndParsing() throws Exception {
		File file = File.createTempFile("meff", ".properties");
		FileWriter writer = new FileWriter(file);
		writer.write("SenderSubID=TRADER1\nTargetSubID=MEFF\nDefaultCstmApplVerID=MEFF_1\nUsername=user1\nPassword=secret\nPartyIDSessionID=S1\n");
		writer.close();
		FixOnixProtocolMEFF protocol = new FixOnixProtocolMEFF(new PropertyBasedSettings(file.getPath()));

		Message logon = protocol.logon();
		Message parsed = new Message(protocol.getVersion(), logon.toString());

		assertEquals(logon.toString(), parsed.toString());
		assertEquals("A", parsed.getType());
		assertEquals("user1", parsed.get(553));
		assertEquals("10000", parsed.get(28500));
		// The temp file is removed only when every assertion passes, since no finally guards the
		// delete.
		file.delete();
	}
}
