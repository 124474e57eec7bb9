/*
 * Stateless singleton that encrypts a byte array with AES under a raw key, building a new Cipher
 * on every call so no cipher state is shared between callers.
 */
package com.zenvivo.hxcbas.util;

import android.annotation.SuppressLint;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.NotNull;

public final class AesUtils {
    public static final AesUtils INSTANCE;

    @SuppressLint({"GetInstance"})
    @NotNull
    public final byte[] encrypt(@NotNull byte[] content, @NotNull byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key bytes are used as given; AES accepts only 16, 24 or 32 byte keys, and any other
        // length makes init throw InvalidKeyException.
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(content);
    }

    private AesUtils() {
    }

    static {
        INSTANCE = new AesUtils();
    }
}
