package com.soltato.ars.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * RSA 암복호화: 인증서(X.509)의 공개키로 암호화하고, 비밀번호로 보호된 PKCS#8 개인키로 복호화한다.
 */
public class EncryptionHelper {
	/**
	 * PKCS#1 padding lets one doFinal take at most the key length minus 11 bytes, e.g. 245 bytes
	 * for a 2048-bit key. Longer data fails here rather than being split.
	 */
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	public static int flagCounter;

	/**
	 * 인증서의 공개키로 암호화하여 Base64 문자열로 반환한다.
	 *
	 * @param data		평문
	 * @param certPath	인증서 경로
	 */
	public String encryptBytes(byte[] data, String certPath) throws IOException {
		// The certificate is read and parsed again on every call.
		try (InputStream certIn = new FileInputStream(certPath)) {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, CertificateFactory.getInstance("X.509").generateCertificate(certIn).getPublicKey());
			return Base64.getEncoder().encodeToString(cipher.doFinal(data));
		} catch (GeneralSecurityException e) {
			// Security failures are wrapped so that callers only handle IOException.
			throw new IOException(e);
		}
	}

	/**
	 * Base64 암호문을 개인키로 복호화하여 EUC-KR 문자열로 반환한다.
	 *
	 * @param data		Base64 암호문
	 * @param keyPath	개인키 경로 (암호화된 PKCS#8 DER)
	 * @param priKeyPwd	개인키 비밀번호
	 */
	public String decryptString(String data, String keyPath, String priKeyPwd) throws IOException {
		try {
			// A wrong password fails in getKeySpec and reaches the caller as an IOException.
			EncryptedPrivateKeyInfo keyInfo = new EncryptedPrivateKeyInfo(Files.readAllBytes(Paths.get(keyPath)));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keyInfo.getAlgName());
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
					keyInfo.getKeySpec(keyFactory.generateSecret(new PBEKeySpec(priKeyPwd.toCharArray()))));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			// Text that is not valid Base64 throws IllegalArgumentException, which is not wrapped.
			// The text only round-trips if it was encrypted from EUC-KR bytes.
			return new String(cipher.doFinal(Base64.getDecoder().decode(data)), "EUC-KR");
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
