/*
 * Converts between Base64 text and raw bytes or strings by delegating to Bouncy Castle's Base64
 * encoder.
 */
package com.jalvirex.certificate.util;

public class Base64
{

	/**
	 * BASE64解码
	 */
	public static byte[] decode(String s)
	{
		return org.bouncycastle.util.encoders.Base64.decode(s.getBytes());
	}

	/**
	 * 进行BASE64编码，获取编码字符串
	 */
	public static String encode(String val)
	{
		// Both the input string and the encoded output use the platform default charset.
		return new String(org.bouncycastle.util.encoders.Base64.encode(val.getBytes()));
	}

	/**
	 * 将指定byte数组进行BASE64编码，获取编码后的字符串
	 * 
	 * @param b
	 *            byte数组
	 */
	public static String encode(byte[] b)
	{
		return new String(org.bouncycastle.util.encoders.Base64.encode(b));
	}
}
