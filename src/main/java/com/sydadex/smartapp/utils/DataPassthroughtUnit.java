/*
 * Sends a payload to a device through BLNetworkUnit and picks the protocol by device type. Types
 * below 10000 go through oldSendData with the fixed V1_SEND_DATA command. Types from 20001 to
 * 29999 go through sendData, by default wrapped in a two-byte little-endian length prefix that is
 * stripped from the reply. The hex-string helpers below do that framing by turning bytes into hex
 * text, reversing the byte order and parsing back. Timeouts and retry count are shared by all
 * sends and are changed through setNetWorkParam.
 */
package com.sydadex.smartapp.utils;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

public class DataPassthroughtUnit {

    private static final int RESULT_SUCCESS = 0;

	private static final short V1_SEND_DATA = 0x0065;



	private BLNetworkUnit mBLNetworkUnit;
	private int mLocalTimeOut = 1;
	private int mRemoteTimeOut = 3;
	private int mRepeatCount = 3;

	public DataPassthroughtUnit(BLNetworkUnit mBLNetworkUnit) {
		super();
		this.mBLNetworkUnit = mBLNetworkUnit;

	}

	/**
	 * 设置设备超时相关属性
	 * 
	 * @param localTimeOut
	 *            接口请求超时秒数
	 * @param remoteTimeOut
	 *            远程设备超时秒数
	 * @param repeatCount
	 *            接口重试次数
	 */
	public void setNetWorkParam(int localTimeOut, int remoteTimeOut,
			int repeatCount) {
		this.mLocalTimeOut = localTimeOut;
		this.mRemoteTimeOut = remoteTimeOut;
		this.mRepeatCount = repeatCount;
	}

	public SendDataResultInfo sendData(String deviceMac, short deviceType,
			byte[] status, boolean oldSendDataOrder) {
		SendDataResultInfo info = null;
		// Types from 10000 to 20000, and 30000 and above, match neither branch and fall through to
		// return null.
		if (deviceType < 10000) {
				info = mBLNetworkUnit.oldSendData(deviceMac,
						status, V1_SEND_DATA, mLocalTimeOut,
						mRemoteTimeOut, mRepeatCount);

			return info;
		} else {
			if (deviceType > 20000 && deviceType < 30000) {
				info = new SendDataResultInfo();
				// Any exception, including one thrown while parsing a malformed V2 reply, is
				// printed and turned into a null result.
				try {
					if (oldSendDataOrder) {
						info = mBLNetworkUnit.sendData(deviceMac,
								status, mLocalTimeOut, mRemoteTimeOut,
								mRepeatCount);
					} else {
						info = mBLNetworkUnit.sendData(deviceMac,
								packageV2Data(status), mLocalTimeOut,
								mRemoteTimeOut, mRepeatCount);
					}
					// The reply is unwrapped only on success and only when V2 framing was used for
					// the request.
					if (info != null && info.resultCode == RESULT_SUCCESS) {
						if (!oldSendDataOrder) {
							info.data = parseV2Data(info.data);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				return info;
			}
		}
		return null;
	}


	public SendDataResultInfo sendData(String deviceMac, short deviceType,
			byte[] status) {
		return this.sendData(deviceMac, deviceType, status, false);
	}

	// Strips the 2-byte little-endian length prefix from a V2 response
	private byte[] parseV2Data(byte[] data) {
		if (data == null || data.length < 2) {
			throw new IllegalArgumentException("V2 response too short");
		}
		String parseData = parseData(data);
		// The first four hex chars are the two prefix bytes. For example, reply bytes 05 00 give
		// "0500", which is reversed to "0005", so 5 body bytes are copied starting at index 2.
		String length = parseData.substring(0, 4);
		int dataLengthInt = hexto10(length);
		if (dataLengthInt < 0 || dataLengthInt > data.length - 2) {
			throw new IllegalArgumentException("V2 length prefix exceeds response");
		}
		byte[] dataBody = new byte[dataLengthInt];
		System.arraycopy(data, 2, dataBody, 0, dataLengthInt);
		return dataBody;
	}

	private int hexto10(String data) {
		data = Hexbackrow(data);
		return Integer.parseInt(data, 16);
	}

	// Prepends the payload length as a 2-byte little-endian prefix
	private byte[] packageV2Data(byte[] data) {
		if (data == null) {
			return null;
		}
		byte[] buffer = new byte[data.length + 2];
		// The length is turned into hex, padded to whole bytes, reversed to little-endian and
		// right-padded to four chars. For example, 300 gives "12c", then "012c", then "2c01", then
		// the bytes 2C 01.
		byte[] tempLength = parseStringToByte(sendToSize(
				tenTo16_2(data.length), 2));
		System.arraycopy(tempLength, 0, buffer, 0, 2);
		System.arraycopy(data, 0, buffer, 2, data.length);
		return buffer;
	}

	private byte[] parseStringToByte(String str) {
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

	private byte v2b(String temp) {
		return (byte) Integer.parseInt(temp, 16);
	}

	private String sendToSize(String s, int size) {
		if (s.length() % 2 != 0) {
			s = "0" + s;
		}
		int ss = size * 2 - s.length();
		for (int i = 0; i < ss; i++) {
			s = s + "0";
		}
		return s;
	}

	private String tenTo16_2(int ten) {
		String hStr = Integer.toHexString(ten);
		if (hStr.length() % 2 != 0) {
			hStr = "0" + hStr;
		}
		hStr = Hexbackrow(hStr);
		return hStr;
	}

	// Reverses the byte (hex pair) order of a hex string
	private String Hexbackrow(String hStr) {
		// An odd-length input keeps its first char as a trailing zero-padded byte, so "abc"
		// becomes "bc" followed by "0a".
		String str = "";
		String rest = "";
		int len = hStr.length();
		int count = len / 2;
		int surplus = len % 2;
		if (surplus != 0) {
			String temp = hStr.substring(0, 1);
			rest = "0" + temp;
		}
		for (int i = 0; i < count; i++) {
			String temp = hStr.substring(len - 2, len);
			str = str + temp;
			len = len - 2;
		}
		return str + rest;
	}

	private String parseData(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			sb.append(to16(data[i]));
		}
		return sb.toString();
	}

	/**
	 * Integer.toHexString of a negative byte gives eight chars such as "ffffffff", so only the
	 * last two are kept; single-digit values get a leading zero.
	 */
	private String to16(int t) {
		String s = Integer.toHexString(t);
		int length = s.length();
		if (length == 1) {
			s = "0" + s;
		}
		if (length > 2) {
			s = s.substring(length - 2, length);
		}
		return s;
	}

}
