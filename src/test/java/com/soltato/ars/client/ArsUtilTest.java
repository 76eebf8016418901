/*
 * Tests the fixed-width helpers, int and byte conversion, the timestamp format and the slicing of
 * a response record into named fields.
 */
package com.soltato.ars.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class ArsUtilTest {

	@Test
	public void padsFieldsToTheirWidth() throws Exception {
		assertEquals("ab   ", ArsUtil.padWithSpaces("ab", 5));
		assertEquals("ab   ", ArsUtil.padToLength("ab", 5));
		// Each Hangul syllable takes two bytes in EUC-KR, so three syllables fill 6 bytes and four
		// spaces make 10.
		String name = ArsUtil.padWithSpacesByWidth("홍길동", 10);
		assertEquals("홍길동    ", name);
		assertEquals(10, name.getBytes("EUC-KR").length);
	}

	@Test
	public void convertsIntsAndFormatsTime() {
		assertEquals(0x12345678, ArsUtil.bytesToInt(ArsUtil.intToBytes(0x12345678)));
		assertTrue(ArsUtil.getTimestamp().matches("\\d{14}"));
	}

	@Test
	public void parseResponseSplitsByBoundaries() throws Exception {
		// The boundaries are end offsets: "code" spans bytes 0 to 4 and "message" bytes 4 to 8,
		// with trailing spaces trimmed to "OK".
		Map<String, String> fields = ArsUtil.parseResponse("0000OK  ".getBytes("EUC-KR"),
				new String[] {"code", "message"}, new Integer[] {4, 8}, "EUC-KR");
		assertEquals("0000", fields.get("code"));
		assertEquals("OK", fields.get("message"));
	}
}
