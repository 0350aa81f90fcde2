/*
 * Android activity that, when created, builds a BLAuxParse and logs the array returned by
 * querryPeriodTaskList. A private routine passes sleep settings through setSleepInfoList and
 * parseSleepInfoList, showing the encoded bytes as hex in a toast and in the log.
 */
package com.norvidor.blauxparse;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends Activity {
	private final String TAG = "AuxParserTest";
	private BLAuxParse mAuxParse;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mAuxParse = new BLAuxParse();
		Log.e(TAG,Arrays.toString(mAuxParse.querryPeriodTaskList()));
	}
	
	private void test() {
		BLAuxParse parse = new BLAuxParse();
		ArrayList<SleepInfo> sleepInfoList = new ArrayList<SleepInfo>();
		SleepInfo info = new SleepInfo();
		info.setWind(1);
		info.setTem(1);
		// The same SleepInfo instance is added three times, so all three entries are one object.
		sleepInfoList.add(info);
		sleepInfoList.add(info);
		sleepInfoList.add(info);
		byte[] sleep = parse.setSleepInfoList(sleepInfoList);
		Toast.makeText(getApplicationContext(), bytes2HexString(sleep), Toast.LENGTH_LONG).show();
		
		Log.e("test", bytes2HexString(sleep));
		
		// Hand-built 16-byte input for parseSleepInfoList; each parsed entry is then logged.
		byte[] sleep1 = new byte[16];
		sleep1[0] = (byte) 0xbb;
		sleep1[2] = (byte) 0x07;
		sleep1[6] = (byte) 0x4b;
		
		sleep1[8] = 1;
		sleep1[9] = 1;
		sleep1[10] = 3;
		sleep1[11] = 21 + 12;
		sleep1[12] = 21 + 12;
		sleep1[13] = 21 + 12;
		
		sleep1[14] = (byte) 0xbb;
		sleep1[15] = (byte) 0xcd;
		
		ArrayList<SleepInfo> list = parse.parseSleepInfoList(sleep1);
		for (int i = 0; i < list.size(); i++) {
			Log.e("test", list.get(i).toString());
		}

		
	}
	
	/**
	 * Masking with 0xff turns signed bytes into 0–255. For example, (byte)0xBB becomes 187 instead
	 * of -69.
	 */
	private int[] bytes2Ints(byte[] bytes) {
		int[] result = new int[bytes.length];
		int tem = 0;
		for (int i = 0; i < bytes.length; i++) {
			tem = bytes[i] & 0xff;
			result[i] = tem;
		}
		return result;
	}
	
	/**
	 * Each byte becomes two uppercase hex digits preceded by a space, so {0x0A, (byte)0xFF} gives
	 * " 0A FF", with a leading space.
	 */
	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
		  String hex = Integer.toHexString(b[i] & 0xFF);
		  if (hex.length() == 1) {
		    hex = '0' + hex;
		  }
		  ret += " " + hex.toUpperCase();
		}
		return ret;
	}
}
