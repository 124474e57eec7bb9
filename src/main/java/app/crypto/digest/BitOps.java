package app.crypto.digest;

import app.crypto.ByteUtils;

/**
 * 按位操作函数集合.
 */
public abstract class BitOps {


	/**
	 * 32 位异或
	 *
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @return 结果
	 */
	public static int xor32(int x, int y, int z) {
		return (x ^ y ^ z);
	}

	/**
	 * 与或
	 *
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @return the int
	 */
	public static int choose(int x, int y, int z) {
		return x & y | ~x & z;
	}

	/**
	 * 异或.
	 *
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @return 结果
	 */
	public static int xor3(int x, int y, int z) {
		return x ^ y ^ z;
	}

	/**
	 * 或与.
	 *
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @return 结果
	 */
	public static int maj(int x, int y, int z) {
		return x & y | x & z | y & z;
	}

	/**
	 * 循环左移
	 *
	 * @param x 要移位的字
	 * @param n 步数
	 * @return 移位后的字
	 */
	public static int rotl(int x, int n) {
		int steps = n % 32;
		byte[] tmp = intToReversedBytes(x);
		int byteSteps = steps / 8;
		int bits = steps % 8;
		if (byteSteps > 0) {
			tmp = rotateBytesRight(tmp, byteSteps);
		}
		if (bits > 0) {
			tmp = rotateBytesLeft(tmp, bits);
		}
		return bytesToInt(tmp);
	}

	/**
	 * 字节数组按位循环移位.
	 *
	 * @param src  原数据
	 * @param bits 移动的位数
	 * @return 移位后的数据
	 */
	public static byte[] rotateBytesLeft(byte[] src, int bits) {
		byte[] out = new byte[src.length];
		int b = 8 - bits;
		byte h, l;
		for (int i = 0; i < out.length; i++) {
			h = (byte) ((src[i] & 0xFF) << bits);
			l = (byte) ((src[(i + 1) % out.length] & 0xFF) >> b);
			out[i] = (byte) (h | l);
		}
		return out;
	}

	/**
	 * 字节数组按字节循环移位.
	 *
	 * @param src         原数据
	 * @param bytesMoving 移动的字节数
	 * @return 移位后的数据
	 */
	public static byte[] rotateBytesRight(byte[] src, int bytesMoving) {
		byte[] out = new byte[src.length];
		System.arraycopy(src, bytesMoving, out, 0, src.length - bytesMoving);
		System.arraycopy(src, 0, out, src.length - bytesMoving, bytesMoving);
		return out;
	}

	/**
	 * 反转字节序.
	 *
	 * @param src the src
	 * @return the byte[]
	 */
	public static byte[] reverseBytes(byte[] src) {
		byte[] out = new byte[src.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = src[out.length - i - 1];
		}
		return out;
	}

	/**
	 * 整数转反序字节数组.
	 *
	 * @param val the val
	 * @return the byte[]
	 */
	public static byte[] intToReversedBytes(int val) {
		return reverseBytes(intToBytes(val));
	}

	/**
	 * 整数转字节数组.
	 *
	 * @param num the n
	 * @return the byte[]
	 */
	public static byte[] intToBytes(int num) {
		return ByteUtils.intToBytes(num);
	}

	/**
	 * 长整数转大端字节序.
	 *
	 * @param num the n
	 * @return the byte[]
	 */
	public static byte[] longToBytes(long num) {
		byte[] bb = new byte[8];
		for (int i = 0; i < 8; i++) {
			bb[i] = (byte) (num >>> (56 - i * 8));
		}
		return bb;
	}

	/**
	 * 字节数组转整数.
	 *
	 * @param val the val
	 * @return the int
	 */
	public static int bytesToIntBE(byte[] val) {
		return ByteUtils.bytesToInt(val);
	}

	/**
	 * 反序字节数组转整数.
	 *
	 * @param val the val
	 * @return the int
	 */
	public static int bytesToInt(byte[] val) {
		return bytesToIntBE(reverseBytes(val));
	}

	/**
	 * 字节数组转整数数组.
	 *
	 * @param val the val
	 * @return the int[]
	 */
	public static int[] bytesToInts(byte[] val) {
		int[] ints = new int[val.length / 4];
		byte[] tmp = new byte[4];
		for (int i = 0; i < val.length; i += 4) {
			System.arraycopy(val, i, tmp, 0, 4);
			ints[i / 4] = bytesToInt(tmp);
		}
		return ints;
	}

	/**
	 * 整数数组序列化为字节序列
	 *
	 * @param val 整数数组
	 */
	public static byte[] intsToBytes(int[] val) {
		byte[] bs = new byte[val.length * 4];
		for (int i = 0; i < val.length; i++) {
			int tmp = val[i];
			System.arraycopy(intToReversedBytes(tmp), 0, bs, i * 4, 4);
		}
		return bs;
	}


}
