/*
 * Stand-in for the ARS server, which phones the person and can't be had here.
 * It listens on loopback on the port given on its command line and speaks SocketRequestClient's wire protocol:
 * it decrypts a request with stubs/keys/server.key, answers a reqAuth ("01") with "0000" and remembers its
 * request number, answers a reqConfirm ("02") with "0000" for a remembered request number and "0002" otherwise,
 * and a request it cannot decrypt with the plain 52-byte error "9999". Replies are encrypted with stubs/keys/client.crt.
 * From the project root, after mvn compile: java -cp target/classes stubs/ArsServer.java 9000
 */
import com.soltato.ars.client.ArsUtil;
import com.soltato.ars.client.EncryptionHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

public class ArsServer {
	private static final String KEYS = "stubs/keys/";
	private static final String PASSWORD = "arsdemo";
	private static final int RECORD = 344;

	private static final EncryptionHelper crypt = new EncryptionHelper();
	private static final Set<String> authenticated = new HashSet<String>();

	public static void main(String[] args) throws IOException {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("ArsServer listening on port " + server.getLocalPort());
			while (true) {
				try (Socket socket = server.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] length = new byte[4];
					in.readFully(length);
					byte[] request = new byte[Integer.parseInt(new String(length, "EUC-KR"))];
					in.readFully(request);
					String reply;
					try {
						reply = answer(new String(request, "EUC-KR"));
					} catch (Exception e) {
						reply = ArsUtil.padWithSpaces("9999cannot decrypt the request", 52);
					}
					socket.getOutputStream().write((String.format("%04d", reply.length()) + reply).getBytes("EUC-KR"));
				} catch (IOException e) {
					System.err.println(e);
				}
			}
		}
	}

	private static String answer(String request) throws IOException {
		String header = crypt.decryptString(request.substring(0, RECORD), KEYS + "server.key", PASSWORD);
		String block = crypt.decryptString(request.substring(RECORD), KEYS + "server.key", PASSWORD);
		String reqNum = header.substring(14, 44);
		StringBuilder reply = new StringBuilder(encrypt(header.substring(0, 69)));
		String result;
		if (header.substring(10, 12).equals("01")) {
			authenticated.add(reqNum);
			reply.append(encrypt(header.substring(12, 14)));
			result = "0000authentication requested";
		} else if (authenticated.contains(reqNum)) {
			result = "0000authentication confirmed";
		} else {
			result = "0002no authentication for this request number";
		}
		reply.append(encrypt(ArsUtil.padWithSpaces(result, 52)));
		return reply.append(encrypt(block)).toString();
	}

	private static String encrypt(String record) throws IOException {
		return crypt.encryptBytes(record.getBytes("EUC-KR"), KEYS + "client.crt");
	}
}
