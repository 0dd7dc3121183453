/*
 * Writes a small SBE message schema to a temporary file, loads it with SBEDictionary, and decodes
 * hand-built little-endian bytes with SBEBinaryFixMessageDecoder, reading fields back through
 * FieldFactory. The first test covers explicit field offsets with gaps, a repeating group whose
 * dimension puts its count at offset 7, a price composite with a constant exponent and a
 * char-encoded enum. The second test moves the enum one byte later and checks that it is still
 * found at its declared offset.
 */
package com.dorrovan.mmm.api.binaryfix.schema;

import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.binaryfix.parsers.SBEBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet.EOBIMessageHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class SBEDictionaryTest {
	/**
	 * Book's root block is 8 bytes, with SecurityID at 0 and MarketDepth at 6. The dimension
	 * header is 8 bytes because numInGroup sits at offset 7. Each NoEntries entry is 10 bytes,
	 * with the mantissa at 0 and MDEntryType at 8.
	 */
	private static final String SCHEMA = "<sbe:messageSchema xmlns:sbe=\"http://fixprotocol.io/2016/sbe\" package=\"t\" id=\"1\" version=\"9\">\n"
			+ "<types>\n"
			+ "  <type name=\"uInt8\" primitiveType=\"uint8\"/>\n"
			+ "  <type name=\"Int32\" primitiveType=\"int32\"/>\n"
			+ "  <type name=\"CHAR\" primitiveType=\"char\"/>\n"
			+ "  <composite name=\"groupSize8Byte\">\n"
			+ "    <type name=\"blockLength\" primitiveType=\"uint16\"/>\n"
			+ "    <type name=\"numInGroup\" primitiveType=\"uint8\" offset=\"7\"/>\n"
			+ "  </composite>\n"
			+ "  <composite name=\"PRICE\">\n"
			+ "    <type name=\"mantissa\" primitiveType=\"int64\"/>\n"
			+ "    <type name=\"exponent\" primitiveType=\"int8\" presence=\"constant\">-7</type>\n"
			+ "  </composite>\n"
			+ "  <enum name=\"Side\" encodingType=\"CHAR\"><validValue name=\"Bid\">0</validValue><validValue name=\"Offer\">1</validValue></enum>\n"
			+ "</types>\n"
			+ "<sbe:message name=\"Book\" id=\"46\" blockLength=\"8\">\n"
			+ "  <field name=\"SecurityID\" id=\"48\" type=\"Int32\" offset=\"0\"/>\n"
			+ "  <field name=\"MarketDepth\" id=\"264\" type=\"uInt8\" offset=\"6\"/>\n"
			+ "  <group name=\"NoEntries\" id=\"268\" dimensionType=\"groupSize8Byte\" blockLength=\"10\">\n"
			+ "    <field name=\"MDEntryPx\" id=\"270\" type=\"PRICE\" offset=\"0\"/>\n"
			+ "    <field name=\"MDEntryType\" id=\"269\" type=\"Side\" offset=\"8\"/>\n"
			+ "  </group>\n"
			+ "</sbe:message>\n"
			+ "</sbe:messageSchema>";

	@Test
	public void messageIsDecodedByTheSchemaLayout() throws Exception {
		File file = File.createTempFile("sbe", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(SCHEMA.getBytes("UTF-8"));
		out.close();
		SBEDictionary dictionary = new SBEDictionary(file.getPath());
		assertEquals("9", dictionary.getVersion());

		SBEBinaryFixMessageDecoder decoder = new SBEBinaryFixMessageDecoder(dictionary, ByteOrder.LITTLE_ENDIAN);
		ByteBuffer buffer = decoder.getBuffer();
		// clear sets the position to 0 and the limit to the capacity, so the message is written
		// from the start of the decoder's own buffer.
		buffer.clear();
		// root block of 8: SecurityID 123456 = 0x0001E240, 2 gap bytes, MarketDepth 10, 1 unused byte
		buffer.put(new byte[] {0x40, (byte) 0xE2, 0x01, 0x00, 0, 0, 10, 0});
		// dimension: block length 10, 5 gap bytes, 2 entries
		buffer.put(new byte[] {10, 0, 0, 0, 0, 0, 0, 2});
		// entry: mantissa 12345 = 0x3039, type '0', 1 unused byte; entry: mantissa -5, type '1'
		buffer.put(new byte[] {0x39, 0x30, 0, 0, 0, 0, 0, 0, '0', 0});
		// -5 as a little-endian int64 is one 0xFB byte followed by seven 0xFF bytes.
		buffer.put(new byte[] {-5, -1, -1, -1, -1, -1, -1, -1, '1', 0});
		// After 8 root, 8 dimension and two 10 byte entries, flip sets the limit to 36 and rewinds
		// to 0 for decoding.
		buffer.flip();
		EOBIMessageHeader header = new EOBIMessageHeader();
		// id 46 selects the Book message in the schema, and length 8 matches its blockLength.
		header.id = 46;
		header.length = 8;
		header.msgSize = 8 + 36;

		Group message = decoder.decode(header, 8);

		FieldFactory ff = new FieldFactory(dictionary);
		assertEquals(Integer.valueOf(123456), ff.getInt(message, "SecurityID"));
		// MarketDepth is a uint8 and is read back as a Short.
		assertEquals(Short.valueOf((short) 10), ff.getShort(message, "MarketDepth"));
		Sequence entries = ff.getSequence(message, "NoEntries");
		assertEquals(2, entries.getNumOfElems());
		Group first = (Group) entries.getGrp(0);
		Group second = (Group) entries.getGrp(1);
		// A price is the mantissa times ten to the constant exponent: 12345 x 10^-7 = 0.0012345.
		assertEquals(0.0012345f, ff.getFloat(first, "MDEntryPx"), 1e-9f);
		// The char '0' is the validValue of Bid in the Side enum.
		assertEquals("Bid", ff.getEnum(first, "MDEntryType"));
		// -5 x 10^-7 = -0.0000005, so the delta is tighter to match the smaller magnitude.
		assertEquals(-0.0000005f, ff.getFloat(second, "MDEntryPx"), 1e-12f);
		assertEquals("Offer", ff.getEnum(second, "MDEntryType"));
		// Decoding stops exactly at the end of the 36 written bytes.
		assertEquals(36, buffer.position());
	}

	@Test
	public void constantInCompositeTakesNoWireBytes() throws Exception {
		File file = File.createTempFile("sbe", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// MDEntryType moves to offset 9, leaving a gap byte at 8 while the entry's blockLength
		// stays 10.
		out.write(SCHEMA.replace("type=\"Side\" offset=\"8\"", "type=\"Side\" offset=\"9\"").getBytes("UTF-8"));
		out.close();
		SBEDictionary dictionary = new SBEDictionary(file.getPath());
		SBEBinaryFixMessageDecoder decoder = new SBEBinaryFixMessageDecoder(dictionary, ByteOrder.LITTLE_ENDIAN);
		ByteBuffer buffer = decoder.getBuffer();
		buffer.clear();
		// Same root block and dimension header as the first test, except the group count is 1.
		buffer.put(new byte[] {0x40, (byte) 0xE2, 0x01, 0x00, 0, 0, 10, 0, 10, 0, 0, 0, 0, 0, 0, 1});
		// entry: mantissa 12345, 1 gap byte, type '1'
		buffer.put(new byte[] {0x39, 0x30, 0, 0, 0, 0, 0, 0, 0, '1'});
		buffer.flip();
		EOBIMessageHeader header = new EOBIMessageHeader();
		header.id = 46;
		header.length = 8;
		// 26 is the 8 root, 8 dimension and 10 entry bytes written above.
		header.msgSize = 8 + 26;

		Group message = decoder.decode(header, 8);

		FieldFactory ff = new FieldFactory(dictionary);
		// Byte 8 is zero and byte 9 is '1', so Offer comes back only when the enum is read at its
		// declared offset of 9.
		assertEquals("Offer", ff.getEnum((Group) ff.getSequence(message, "NoEntries").getGrp(0), "MDEntryType"));
	}
}
