/*
 * Encrypts strings to bytes and back with AES in CBC mode. The instance keeps the first 16
 * characters of its key string. The one-argument encrypt and decrypt pass that key and an IV that
 * deriveIv recomputes from it, so bytes from encrypt can be read back through decrypt on any
 * instance built from the same key string.
 */
package com.evtanix.plat.kaihu.crypto;

import com.evtanix.plat.kaihu.util.HashUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private String key;

    public AesCipher(String key) {
        // Keys shorter than 16 characters throw StringIndexOutOfBoundsException; keys that share
        // their first 16 characters behave identically.
        this.key = key.substring(0, 16);
    }

    public byte[] encrypt(String content) throws Exception {
        return encrypt(content, key, deriveIv(key));
    }

    public String deriveIv(String key) {
        String digestHex = HashUtils.digestHex(key.getBytes());
        // Takes 16 characters (indices 8 to 23) of the digest, giving the 16-byte IV that CBC
        // needs when they are single-byte characters; the same key always yields the same IV.
        String iv = digestHex.substring(8, 24);
        return iv;
    }

    public byte[] encrypt(String content, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");//"算法/模式/补码方式"
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());

        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(content.getBytes("utf-8"));
        return encrypted;
    }

    public String decrypt(byte[] encryptedData) throws Exception {
        return decrypt(encryptedData, key, deriveIv(key));
    }

    public String decrypt(byte[] encrypted, String key, String iv) throws Exception {
        try {
            byte[] raw = key.getBytes("UTF-8");
            SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");//"算法/模式/补码方式"
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] original = cipher.doFinal(encrypted);
            String originalString = new String(original, "utf-8");
            return originalString;
        } catch (Exception e) {
            throw e;
        }
    }
}
