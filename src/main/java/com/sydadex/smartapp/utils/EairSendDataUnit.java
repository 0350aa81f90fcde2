package com.sydadex.smartapp.utils;

/**
 * Holds fixed command frames as hex strings and turns them into bytes for sending.
 */
public class EairSendDataUnit {

	public static final String GET_STATES = "BB0006800000020011012B7E";
	public static final String GET_AC_INFO = "BB0006800000020021011B7E";

	public static final String GET_SLEEP_INFO = "BB000680000002004101FB7D";

	public static byte[] getdataData(String hexStr) {

		return parseStringToByte(hexStr);
	}



	/**
	 * Reads two hex chars per byte; a trailing odd char is ignored, and non-hex input throws
	 * NumberFormatException.
	 */
	public static byte[] parseStringToByte(String str) {
		int countByte = str.length() / 2;
		byte[] rst = new byte[countByte];
		int count = 0;
		for (int i = 0; count < countByte; i = i + 2) {
			String one = str.substring(i, i + 2);
			rst[count] = v2b(one);
			count++;
		}
		return rst;
	}

	private static byte v2b(String temp) {
		return (byte) Integer.parseInt(temp, 16);
	}

}
