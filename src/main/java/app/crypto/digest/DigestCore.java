package app.crypto.digest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 数字摘要
 */
public class DigestCore {

	/** 0 padding */
	private static final byte[] zeroPad = { 0 };

	private static final byte[] paddingByte = { (byte) 0x80 };

	/**
	 * 初始状态值
	 */
	public static final byte[] IV = { 0x73, (byte) 0x80, 0x16, 0x6f, 0x49, 0x14, (byte) 0xb2, (byte) 0xb9, 0x17, 0x24, 0x42, (byte) 0xd7,
			(byte) 0xda, (byte) 0x8a, 0x06, 0x00, (byte) 0xa9, 0x6f, 0x30, (byte) 0xbc, 0x16, 0x31, 0x38, (byte) 0xaa, (byte) 0xe3, (byte) 0x8d, (byte) 0xee,
			0x4d, (byte) 0xb0, (byte) 0xfb, 0x0e, 0x4e };

	/** 常量 */
	public static int[] roundConstants;

	static {
		roundConstants = new int[64];
		for (int i = 0; i < 16; i++) {
			roundConstants[i] = 0x79cc4519;
		}
		for (int i = 16; i < 64; i++) {
			roundConstants[i] = 0x7a879d8a;
		}
	}


	/**
	 * 置换函数（循环左移9位与17位）.
	 *
	 * @param x the x
	 * @return 置换后字
	 */
	private static int permute(int x) {
		return x ^ BitOps.rotl(x, 9) ^ BitOps.rotl(x, 17);
	}

	/**
	 * ff function.
	 *
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @param i the i
	 * @return the int
	 */
	private static int ffFunction(int x, int y, int z, int i) {
		if (i >= 0 && i <= 15) {
			return BitOps.xor32(x, y, z); // 异或函数，逻辑运算
		}
		return BitOps.maj(x, y, z); // 或与函数
	}

	/**
	 * gg function.
	 *
	 * @param x the x
	 * @param y the y
	 * @param z the z
	 * @param i the i
	 * @return the int
	 */
	private static int ggFunction(int x, int y, int z, int i) {
		if (i >= 0 && i <= 15) {
			return BitOps.xor3(x, y, z); // 异或函数，逻辑运算
		}
		return BitOps.choose(x, y, z); // 与或函数
	}

	/**
	 * 消息填充
	 */
	public static byte[] padMessage(byte[] src) throws IOException {

		if (src.length >= 0x2000000000000000L) {
			throw new RuntimeException("src data invalid.");
		}
		long bits = src.length * 8;

		// 根据原数据的字节长度，选择所需要填分组数据
		long create = (448 - (bits + 1) % 512);

		// 分组的数据
		if (create < 0) {
			create = create + 512;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(src);
		out.write(paddingByte);

		boolean first = true;
		while (true) {
			create = first ? create - 7 : create - 8;
			first = false;
			if (create > 0) {
				out.write(zeroPad);
			} else {
				break;
			}
		}
		out.write(BitOps.longToBytes(bits));

		return out.toByteArray();
	}

	/**
	 * 块压缩
	 */
	public static byte[] hashPair(byte[] v, byte[] b) {
		int[] vi = BitOps.bytesToInts(v);
		int[] vj = DigestCore.compress(vi, BitOps.bytesToInts(b));
		return BitOps.intsToBytes(vj);
	}

	/**
	 * 迭代压缩.
	 *
	 * @param v the v
	 * @param b the b
	 * @return 消息摘要
	 */
	public static int[] compress(int[] v, int[] b) {
		int a = v[0];
		int bb = v[1];
		int c = v[2];
		int d = v[3];
		int e = v[4];
		int f = v[5];
		int g = v[6];
		int h = v[7];

		int[][] vwpw = expand(b);
		int[] w = vwpw[0];
		int[] wp = vwpw[1];
		int ss1;
		int ss2;
		int tt1;
		int tt2;
		int t;

		for (int i = 0; i < 64; i++) {

			t = BitOps.rotl(a, 12) + e + BitOps.rotl(roundConstants[i], i);
			ss1 = BitOps.rotl(t, 7);
			ss2 = ss1 ^ BitOps.rotl(a, 12);
			tt1 = ffFunction(a, bb, c, i) + d + ss2 + wp[i];
			tt2 = ggFunction(e, f, g, i) + h + ss1 + w[i];
			d = c;
			c = BitOps.rotl(bb, 9);
			bb = a;
			a = tt1;
			h = g;
			g = BitOps.rotl(f, 19);
			f = e;
			e = permute(tt2);
		}

		return new int[] {
				a ^ v[0],
				bb ^ v[1],
				c ^ v[2],
				d ^ v[3],
				e ^ v[4],
				f ^ v[5],
				g ^ v[6],
				h ^ v[7],
		};
	}

	/**
	 * 扩展函数.
	 *
	 * @param b the b
	 * @return 扩展word
	 */
	private static int[][] expand(int[] b) {

		// 消息扩展
		int[] w = new int[68];
		int[] wp = new int[64];
		System.arraycopy(b, 0, w, 0, b.length);
		for (int i = 16; i <= 67; i++) {
			w[i] = sigma1(w[i - 16] ^ w[i - 9] ^ BitOps.rotl(w[i - 3], 15)) ^ BitOps.rotl(w[i - 13], 7) ^ w[i - 6];
		}
		for (int i = 0; i <= 63; i++) {
			wp[i] = w[i] ^ w[i + 4];
		}
		return new int[][] { w, wp };
	}

	/**
	 * 置换函数（循环左移15位与23位）.
	 *
	 * @param x the x
	 * @return 置换后字
	 */
	private static int sigma1(int x) {
		return x ^ BitOps.rotl(x, 15) ^ BitOps.rotl(x, 23);
	}

	/**
	 * 散列函数.
	 *
	 * @param src the src
	 * @return 消息摘要
	 */
	public static byte[] hash(byte[] src) throws IOException {

		byte[] msg = padMessage(src);
		int n = msg.length / 64;
		byte[] v = IV;
		int start;
		int stop;
		for (int i = 0; i < n; i++) {
			start = i * 64;
			stop = (i + 1) * 64;
			byte[] vj = Arrays.copyOfRange(msg, start, stop);
			v = hashPair(v, vj);
		}
		return v;
	}

}
