/*
 * Runs ArsClient end to end against a local server process started once from stubs/ArsServer.java
 * on a free port and destroyed after all tests. A return of 0 means a reply was read and its
 * verdict sits in getResultCd, 1 a connection or reply failure, and 2 to 4 input refused before
 * connecting. The server keeps the request numbers it has authenticated for as long as it runs, so
 * tests share that state.
 */
package com.soltato.ars.client.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ArsClientTest {
	private static Process standIn;
	private static int port;

	@BeforeClass
	public static void startStandIn() throws Exception {
		port = freePort();
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"stubs/ArsServer.java", String.valueOf(port)).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the server prints its listening line, so no test connects before the socket
		// is bound.
		new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.destroy();
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static ArsClient client(String cert, int serverPort) {
		ArsClient client = new ArsClient();
		client.setServerIp("localhost");
		client.setServerPort(serverPort);
		client.setCertPath("stubs/keys/" + cert);
		client.setKeyPath("stubs/keys/client.key");
		client.setPriKeyPwd("arsdemo");
		return client;
	}

	private static int auth(ArsClient client, String reqNum) {
		return client.reqAuth("1234567890", "07", reqNum, "01012345678", "홍길동", "19900101", "1", "ORDER-1", "CI", "DI", "ETC");
	}

	@Test
	public void makeReqNumAppendsTimeAndFiveDigits() {
		String reqNum = new ArsClient().makeReqNum("ARS");
		// Eight date digits plus eleven more follow the prefix.
		assertTrue(reqNum, reqNum.matches("ARS" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\\d{11}"));
	}

	@Test
	public void reqAuthThenReqConfirm() {
		ArsClient client = client("server.crt", port);
		String reqNum = client.makeReqNum("ARS");
		assertEquals(0, auth(client, reqNum));
		assertEquals(reqNum, client.getReqNum());
		assertEquals("0000", client.getResultCd());
		// The server echoes the certificate number sent in the header.
		assertEquals("07", client.getCertNum());
		assertEquals("CI", client.getEtc1().trim());
		assertEquals("DI", client.getEtc2().trim());
		assertEquals("ETC", client.getEtc3().trim());

		assertEquals(0, client.reqConfirm("1234567890", "07", reqNum, "01012345678", "CI", "DI", "ETC"));
		assertEquals("0000", client.getResultCd());
	}

	@Test
	public void reqConfirmWithoutReqAuthFails() {
		ArsClient client = client("server.crt", port);
		// The call still returns 0 because a reply arrived, while the server's "0002" reports that
		// this request number was never authenticated.
		assertEquals(0, client.reqConfirm("1234567890", "07", client.makeReqNum("NEW"), "01012345678", "CI", "DI", "ETC"));
		assertEquals("0002", client.getResultCd());
	}

	@Test
	public void invalidInputIsRefusedWithoutConnecting() {
		ArsClient client = new ArsClient();
		// The client has no server set, so these codes come from input checks: an empty first
		// argument gives 2, an eleven-digit one 3, a non-digit phone number or a malformed birth
		// date 4.
		assertEquals(2, client.reqAuth("", "07", "ARS1", "01012345678", "홍길동", "19900101", "1", "", "", "", ""));
		assertEquals(3, client.reqConfirm("12345678901", "07", "ARS1", "01012345678", "", "", ""));
		assertEquals(4, client.reqAuth("1234567890", "07", "ARS1", "0101234567:", "홍길동", "19900101", "1", "", "", "", ""));
		assertEquals(4, client.reqAuth("1234567890", "07", "ARS1", "01012345678", "홍길동", "1990-1-1", "1", "", "", "", ""));
	}

	@Test
	public void serverAndConnectionErrors() throws Exception {
		// Encrypting with the client certificate leaves the server unable to decrypt, so it
		// answers with the plain "9999" record.
		ArsClient wrongCert = client("client.crt", port);
		auth(wrongCert, "ARS1");
		assertEquals("9999", wrongCert.getResultCd());
		// Nothing listens on a fresh free port, so the connection is refused and the call returns
		// 1.
		assertEquals(1, auth(client("server.crt", freePort()), "ARS1"));

		// This peer closes its output at once and drains the request, so the client reaches end of
		// stream without a reply and gets 1.
		try (ServerSocket silent = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket peer = silent.accept()) {
					peer.shutdownOutput();
					while (peer.getInputStream().read() != -1) {
					}
				} catch (Exception e) {
				}
			}).start();
			assertEquals(1, auth(client("server.crt", silent.getLocalPort()), "ARS1"));
		}
	}
}
