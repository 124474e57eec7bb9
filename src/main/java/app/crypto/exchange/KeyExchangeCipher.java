/*
 * Encrypts a message to a peer's elliptic-curve public key using a fresh ephemeral key pair.
 * generateEphemeralKey stores the private scalar. encryptData multiplies the peer point by that
 * scalar, keeps the product in sharedPoint, derives a keystream the length of the message through
 * kdf and XORs it over the message. computeDigest then hashes the point's coordinates around the
 * plaintext. The calls must run in that order on one instance, because each reads fields set by
 * the one before.
 */
package app.crypto.exchange;

import app.crypto.ByteUtils;
import app.crypto.digest.DigestCore;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

import java.io.IOException;
import java.math.BigInteger;

public class KeyExchangeCipher {

    private BigInteger ephemeralPrivateKey;
    private byte[] sharedSecret;
    private ECPoint sharedPoint;

    /**
     * 密钥派生函数
     */
    private byte[] kdf(byte[] z, int klen) throws IOException {
        byte ct[] = new byte[klen];
        byte ha[] = new byte[((klen + 31) / 32) * 32];
        byte v[] = new byte[z.length + 4];
        // Each block is the 32-byte hash of z followed by a counter starting at 1. For klen 40,
        // blockNum is 2: block one fills ha[0..31], and since 40 % 32 is 8, block two copies only
        // 8 bytes into ha[32..39].
        int blockNum = (klen + 31) / 32;
        System.arraycopy(z, 0, v, 0, z.length);
        int ctVal = 1;
        int paddingSize = 32;
        for (int i = 0; i < blockNum; i++) {
            byte ctBytes[] = ByteUtils.counterToBytes(ctVal);
            // The counter bytes must fit in the 4 bytes reserved after z, or arraycopy throws.
            System.arraycopy(ctBytes, 0, v, z.length, ctBytes.length);
            byte temp[] = DigestCore.hash(v);
            if (i == blockNum - 1 && (klen%paddingSize != 0)) {
                paddingSize = klen%paddingSize;
            }
            System.arraycopy(temp, 0, ha, 32*i, paddingSize);
            ctVal++;
        }
        System.arraycopy(ha, 0, ct, 0, klen);
        return ct;
    }

    /**
     * 生成临时密钥对.
     */
    public byte[] generateEphemeralKey(KeyExchangeSession session) {

        // 生成密钥对
        AsymmetricCipherKeyPair exchangeData = session.exchange.generateKeyPair();
        ECPrivateKeyParameters privateKey = (ECPrivateKeyParameters) exchangeData.getPrivate();
        ECPublicKeyParameters publicKey = (ECPublicKeyParameters) exchangeData.getPublic();

        // Each call replaces the stored scalar, so a retry starts from a new key pair; the
        // returned value is the uncompressed encoding of the public point.
        this.ephemeralPrivateKey = privateKey.getD();
        return publicKey.getQ().getEncoded(false);

    }


    /**
     * 计算摘要.
     */
    public byte[] computeDigest(byte[] cbytes) throws IOException {

        // sharedPoint is set only by encryptData, which must run first; the hash input is x, then
        // the data, then y.
        byte[] xUArray = ByteUtils.bigIntegerToBytes(sharedPoint.normalize().getAffineXCoord().toBigInteger());
        byte[] yUArray = ByteUtils.bigIntegerToBytes(sharedPoint.normalize().getAffineYCoord().toBigInteger());

        // 计算摘要
        byte[] s3 = new byte[cbytes.length + 64];
        System.arraycopy(xUArray, 0, s3, 0, xUArray.length);
        System.arraycopy(cbytes, 0, s3, xUArray.length, cbytes.length);
        System.arraycopy(yUArray, 0, s3, xUArray.length+cbytes.length, yUArray.length);

        byte[] sHash = DigestCore.hash(s3);

        return sHash;

    }

    /**
     * 加密数据（原地异或），返回加密的密文；派生密钥全为零时返回空数组.
     *
     * @param clearTxt           明文数据
     * @param peerPublicKey      对方公钥点
     * @return 密文
     */
    public byte[] encryptData(byte[] clearTxt, ECPoint peerPublicKey) throws IOException {

        sharedPoint = peerPublicKey.multiply(this.ephemeralPrivateKey);

        byte[] xArray = ByteUtils.bigIntegerToBytes(sharedPoint.normalize().getAffineXCoord().toBigInteger());
        byte[] yArray = ByteUtils.bigIntegerToBytes(sharedPoint.normalize().getAffineYCoord().toBigInteger());
        // 计算加密密钥
        byte[] temp = new byte[64];
        // temp reserves 64 bytes for x followed directly by y; shorter encodings leave the
        // trailing bytes zero.
        System.arraycopy(xArray, 0, temp, 0, xArray.length);
        System.arraycopy(yArray, 0, temp, xArray.length, yArray.length);
        sharedSecret = kdf(temp, clearTxt.length);


        // An all-zero keystream yields an empty array and leaves clearTxt unchanged; an empty
        // message gives klen 0, no blocks and an empty keystream, so it also lands here.
        boolean isAllZero = true;
        for (int i = 0; i < this.sharedSecret.length; i++) {
            if (sharedSecret[i] != 0) {
                isAllZero = false;
                break;
            }
        }
        if (isAllZero) {
            byte[] nullArray = new byte[0];
            return nullArray;
        }

        // 加密运算
        byte[] cipherText = clearTxt;
        // The XOR writes into the caller's array, so clearTxt itself becomes the ciphertext.
        for (int i = 0, j = 0; i < cipherText.length; i++, j++) {
            cipherText[i] = (byte) (cipherText[i] ^ sharedSecret[j]);
        }

        return cipherText;

    }
}
