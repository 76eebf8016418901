/*
 * Example: authenticates a person and confirms it through ArsClient.
 * From the project root, after mvn compile and with the stand-in server running:
 * java -cp target/classes example/ArsExample.java localhost 9000
 */
import com.soltato.ars.client.work.ArsClient;

/**
 * The certificate is the one whose private key the server decrypts requests with, and client.key
 * with its password decrypts the replies the server encrypts with client.crt.
 */
public class ArsExample {
	public static void main(String[] args) {
		ArsClient client = new ArsClient();
		client.setServerIp(args[0]);
		client.setServerPort(Integer.parseInt(args[1]));
		client.setCertPath("stubs/keys/server.crt");
		client.setKeyPath("stubs/keys/client.key");
		client.setPriKeyPwd("arsdemo");

		// The number is the prefix, the date as yyyyMMdd and eleven more digits, and both requests
		// reuse it.
		String reqNum = client.makeReqNum("ARS");
		System.out.println("request number: " + reqNum);
		print("reqAuth", client.reqAuth("1234567890", "01", reqNum, "01012345678", "홍길동", "19900101", "1", "ORDER-0001", "CI-VALUE", "DI-VALUE", "ETC"), client);
		// Confirmation succeeds only for a request number the server remembered from an earlier
		// reqAuth, otherwise the result code is "0002".
		print("reqConfirm", client.reqConfirm("1234567890", "01", reqNum, "01012345678", "CI-VALUE", "DI-VALUE", "ETC"), client);
	}

	/**
	 * The client keeps the fields of its last reply, so the getters describe the request just
	 * made.
	 */
	private static void print(String request, int result, ArsClient client) {
		System.out.println(request + " returned " + result);
		System.out.println("  getReqNum:    " + client.getReqNum());
		System.out.println("  getResultCd:  " + client.getResultCd());
		System.out.println("  getResultMsg: " + client.getResultMsg());
		System.out.println("  getCertNum:   " + client.getCertNum());
		// The echoed fields come back padded with spaces, hence the trims.
		System.out.println("  getEtc1:      " + client.getEtc1().trim());
		System.out.println("  getEtc2:      " + client.getEtc2().trim());
		System.out.println("  getEtc3:      " + client.getEtc3().trim());
	}
}
