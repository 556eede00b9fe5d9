package com.vallalia.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for short texts kept in the preferences. The key is the first 8 bytes of the key string,
 * and the cipher text is written as hex so that it can be stored as a string.
 */
public class DESPlus {
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public DESPlus(String strKey) throws Exception {
		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(strKey.getBytes("UTF-8")));
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String strIn) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : encryptCipher.doFinal(strIn.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public String decrypt(String strIn) throws Exception {
		byte[] arrBytes = new byte[strIn.length() / 2];
		for (int i = 0; i < arrBytes.length; i++) {
			arrBytes[i] = (byte) Integer.parseInt(strIn.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(decryptCipher.doFinal(arrBytes), "UTF-8");
	}
}
