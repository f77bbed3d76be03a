/*
 * Encrypts bytes with an RSA public key given as Base64 X.509 text. The input is split into blocks
 * because PKCS#1 padding limits how much one RSA operation can take.
 */
package com.vellarex.huahui.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

	// 1024位密钥PKCS1填充时每块最多加密117字节
	private static final int MAX_ENCRYPT_BLOCK = 117;

	/**
	 * 公钥分段加密
	 * @param data 原始数据
	 * @param publicKey Base64编码的X509公钥
	 */
	public static byte[] encryptByPublicKey(byte[] data, String publicKey)
			throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each block is encrypted on its own and the outputs are joined; doFinal resets the
		// cipher, so one instance serves every block. For 300 bytes the blocks are 117, 117 and
		// 66, and empty input returns an empty array because the loop never runs.
		for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
			out.write(cipher.doFinal(data, offset,
					Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
		}
		return out.toByteArray();
	}
}
