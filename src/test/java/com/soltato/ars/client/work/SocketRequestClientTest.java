/*
 * Checks the two static input validators: containsNonDigits flags any character outside 0 to 9,
 * including the colon and slash that sit just beside the digits in ASCII, and containsInvalidChars
 * flags digits, symbols and lone jamo but accepts complete Hangul syllables.
 */
package com.soltato.ars.client.work;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SocketRequestClientTest {

	@Test
	public void containsNonDigitsFlagsAnythingButDigits() {
		assertFalse(SocketRequestClient.containsNonDigits("0123456789"));
		assertTrue(SocketRequestClient.containsNonDigits("0101234567:"));
		assertTrue(SocketRequestClient.containsNonDigits("/"));
	}

	@Test
	public void containsInvalidCharsFlagsDigitsSymbolsAndJamo() {
		assertTrue(SocketRequestClient.containsInvalidChars("0"));
		assertTrue(SocketRequestClient.containsInvalidChars("9"));
		assertTrue(SocketRequestClient.containsInvalidChars(":"));
		assertTrue(SocketRequestClient.containsInvalidChars("ㄱ"));
		assertFalse(SocketRequestClient.containsInvalidChars("홍길동"));
	}
}
