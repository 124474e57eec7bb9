/*
 * Encrypts a string or byte array to a peer public key and returns one hex string made of the
 * ephemeral public point, then the ciphertext, then the digest.
 */
package app.crypto.exchange;

import app.crypto.ByteUtils;
import org.bouncycastle.math.ec.ECPoint;

import java.io.IOException;

/**
 * 公钥加密助手.
 */
public abstract class KeyExchangeHelper {

	/** 公钥加密字符串. */
	public static String exchange(String peerPublicKey, String fileStr, boolean useDefaultParams) throws IOException {
		// 将对方的公钥转成byte数组。
		byte []pubKey = ByteUtils.hexToBytes(peerPublicKey);
		// getBytes without an argument uses the platform default charset.
		byte[] cbytes = fileStr.getBytes();
		return exchange(pubKey, cbytes, useDefaultParams);

	}

	/** 公钥加密字节数据. */
	public static String exchange(byte[] peerPublicKey, byte[] msg, boolean useDefaultParams) throws IOException {

		// encryptData overwrites msg in place, so this copy keeps the plaintext for computeDigest.
		byte[] plainData = new byte[msg.length];
		System.arraycopy(msg, 0, plainData, 0, msg.length);

		KeyExchangeCipher cipherData = new KeyExchangeCipher();

		KeyExchangeSession session = new KeyExchangeSession(useDefaultParams);

		// 用对方传递的公钥，重构公钥点
		ECPoint peerPoint = session.domainParams.decodePoint(peerPublicKey);

		// 加密
		byte[] data =null;
		byte[] sHash =null;
		// The loop retries with a new ephemeral key while the keystream is all zero; an empty
		// message ends it after one pass.
		byte[] z = null;
		// 派生密钥全为零时重试
		do {
			// 生成临时密钥对
			z = cipherData.generateEphemeralKey(session);
			// 加密算法
			data = cipherData.encryptData(msg, peerPoint);
		} while (data.length == 0 && msg.length > 0);

		// 得到摘要
		sHash = cipherData.computeDigest(plainData);

		// 拼接结果
		return
				ByteUtils.bytesToHex(z)
				+ ByteUtils.bytesToHex(data)
				+ ByteUtils.bytesToHex(sHash);

	}
}
