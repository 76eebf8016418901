package com.soltato.ars.client.work;

/**
 * Wrapper class for the SocketRequestClient engine. Provides a simple facade
 * to handle ARS requests.
 *
 */
public class ArsClient {
	private SocketRequestClient engine = null;

	public ArsClient() {
		engine = new SocketRequestClient();
	}
	
	/**
	 * Processes authentication requests by forwarding them to the engine.
	 */
	public int reqAuth(String reqNumber, String transactionId, String cellPhone, String certType, String identityNumber, String birthDate,
			String deviceType, String carrier, String clientIp, String gatherType, String serviceId) {
		return engine.sendFullRequest(reqNumber, transactionId, cellPhone, certType, identityNumber, birthDate, deviceType, carrier, clientIp,
				gatherType, serviceId);
	}

	/**
	 * Processes confirmation requests by forwarding them to the engine.
	 */
	public int reqConfirm(String reqNumber, String identityNumber, String certVal, String certNum, String verifyCode, String clientIp, String reqType) {
		return engine.sendBasicRequest(reqNumber, identityNumber, certVal, certNum, verifyCode, clientIp, reqType);
	}

	public String makeReqNum(String eseq) {
		return engine.appendTimestamp(eseq);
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

	public void setIdleTime(int timeout) {
		engine.setReadTimeout(timeout);
	}
}
