package com.icbc.ctp.util.crypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple DES (DESede) decryption of configuration values with a key kept in a file.
 */
public final class Crypt3Des {

	private Crypt3Des() {
	}

	/**
	 * Decrypts Base64 text to UTF-8 text.
	 * 
	 * @param data the Base64 of the encrypted bytes
	 * @param ecb "1" for ECB mode; anything else for CBC with an all-zero IV
	 * @param noPadding "1" when the data was zero-padded (trailing zero bytes are dropped); anything
	 *            else for PKCS#5 padding
	 * @param keyPath the key file: the 24 key bytes (16 bytes stand for K1 K2 K1)
	 */
	public static String tripleDesDecode(String data, String ecb, String noPadding, String keyPath) throws Exception {
		byte[] key = readKey(keyPath);
		boolean useEcb = "1".equals(ecb);
		boolean zeroPadded = "1".equals(noPadding);
		SecretKey secret = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key));
		Cipher cipher = Cipher.getInstance("DESede/" + (useEcb ? "ECB" : "CBC") + "/"
				+ (zeroPadded ? "NoPadding" : "PKCS5Padding"));
		if (useEcb) {
			cipher.init(Cipher.DECRYPT_MODE, secret);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(new byte[8]));
		}
		byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(data));
		int length = plain.length;
		if (zeroPadded) {
			while (length > 0 && plain[length - 1] == 0) {
				length--;
			}
		}
		return new String(plain, 0, length, "UTF-8");
	}

	private static byte[] readKey(String keyPath) throws IOException {
		InputStream in = new FileInputStream(new File(keyPath));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[64];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			byte[] key = out.toByteArray();
			if (key.length == 16) {
				byte[] full = new byte[24];
				System.arraycopy(key, 0, full, 0, 16);
				System.arraycopy(key, 0, full, 16, 8);
				return full;
			}
			return key;
		} finally {
			in.close();
		}
	}
}
