/*
 * Holds one SocketRequestClient and passes every request, setting and result query straight to it,
 * with no change to arguments or return values. Setters and request methods act on the same engine
 * instance, so settings made through one ArsClient apply to its later requests, and the getters
 * read whatever that engine holds.
 */
package com.soltato.ars.client.work;

/**
 * Wrapper class for the SocketRequestClient engine. Provides a simple facade
 * to handle ARS requests.
 *
 */
public class ArsClient {
	/**
	 * Created once in the constructor and never replaced, so all calls on this ArsClient share its
	 * state.
	 */
	private SocketRequestClient engine = null;

	public ArsClient() {
		engine = new SocketRequestClient();
	}
	
	/**
	 * Processes authentication requests by forwarding them to the engine.
	 */
	public int reqAuth(String partnerId, String recordCode, String callerCode, String callerNo, String fullName, String birth,
			String serial, String orderNo, String block1, String block2, String block3) {
		// Returns the engine's int status unchanged; the eleven arguments keep their order.
		return engine.sendFullRequest(partnerId, recordCode, callerCode, callerNo, fullName, birth, serial, orderNo, block1,
				block2, block3);
	}

	/**
	 * Processes confirmation requests by forwarding them to the engine.
	 */
	public int reqConfirm(String partnerId, String recordCode, String callerCode, String callerNo, String block1, String block2, String block3) {
		return engine.sendBasicRequest(partnerId, recordCode, callerCode, callerNo, block1, block2, block3);
	}

	public String makeReqNum(String prefix) {
		return engine.appendTimestamp(prefix);
	}

	// --- Result Getter Methods ---

	public String getReqNum() {
		return engine.getReceiptNo();
	}

	public String getResultCd() {
		return engine.getResultCode();
	}

	public String getResultMsg() {
		return engine.getResultMessage();
	}

	/**
	 * The certificate number comes from the engine's record identifying code.
	 */
	public String getCertNum() {
		return engine.getRecordIdentifyingCode();
	}

	public String getEtc1() {
		return engine.getBlockOne();
	}

	public String getEtc2() {
		return engine.getBlockTwo();
	}

	public String getEtc3() {
		return engine.getBlockThree();
	}

	// --- Configuration Setter Methods ---

	public void setServerIp(String ip) {
		engine.setHost(ip);
	}

	public void setServerPort(int port) {
		engine.setPort(port);
	}

	public void setCertPath(String path) {
		engine.setCertPath(path);
	}

	public void setKeyPath(String path) {
		engine.setKeyPath(path);
	}

	public void setPriKeyPwd(String pwd) {
		engine.setPriKeyPwd(pwd);
	}

	public void setConnectTime(int timeout) {
		engine.setConnectTimeout(timeout);
	}

	/**
	 * Idle time is set as the engine's read timeout.
	 */
	public void setIdleTime(int timeout) {
		engine.setReadTimeout(timeout);
	}
}
