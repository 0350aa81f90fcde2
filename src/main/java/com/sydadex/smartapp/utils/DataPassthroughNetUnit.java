/*
 * Runs device sends off the UI thread. Each call builds an OldModleSendDataTask that passes the
 * device MAC, type and payload to DataPassthroughtUnit.sendData. The task reports through
 * AsyncTaskCallBack: onPreExecute fires before the send, and onPostExecute fires after it with the
 * device and the result. sendData and oldSendData differ only in the oldSendData flag, which the
 * task copies when it is created and which chooses between raw and length-prefixed framing.
 */
package com.sydadex.smartapp.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.sydadex.smartapp.db.ManageDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataPassthroughNetUnit {
	private DataPassthroughtUnit mDataPassthroughtUnit;
	private int repeatCount = 2;
	private int sec1 = 5;
	private int sec2 = 5;
	private boolean oldSendData = false;

	/**
	 * Static, yet each constructor replaces it with a new cached pool, so every instance submits
	 * to the pool created most recently.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR;

	public DataPassthroughNetUnit(
			DataPassthroughtUnit mDataPassthroughtUnit) {
		super();
		this.mDataPassthroughtUnit = mDataPassthroughtUnit;
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

	}

	@SuppressLint("NewApi")
	public void sendData(ManageDevice dev, byte[] status,
			AsyncTaskCallBack callback) {
		oldSendData = false;
		sendData(dev, status, (short) 0x0065, callback);
	}

	@SuppressLint("NewApi")
	public void oldSendData(ManageDevice dev, byte[] status,
			AsyncTaskCallBack callback) {
		oldSendData = true;
		sendData(dev, status, (short) 0x0065, callback);
	}

	@SuppressLint("NewApi")
	public void sendData(ManageDevice dev, byte[] status, short order,
			AsyncTaskCallBack callback) {
		OldModleSendDataTask oldModleSendDataTask = new OldModleSendDataTask(
				callback, status, order);
		// From Honeycomb on, tasks run on the cached pool and so can overlap; on earlier versions
		// execute() uses AsyncTask's default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			oldModleSendDataTask.executeOnExecutor(FULL_TASK_EXECUTOR, dev);
		} else {
			oldModleSendDataTask.execute(dev);
		}
	}

	class OldModleSendDataTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {
		private AsyncTaskCallBack mCallBack;
		private byte[] data;
		private short order;
		// taken when the task is made, before another call can change the unit's flag
		private boolean oldSendData = DataPassthroughNetUnit.this.oldSendData;
		private ManageDevice manageDevice;

		public OldModleSendDataTask(AsyncTaskCallBack mCallBack,
				byte[] data, short order) {
			super();
			this.mCallBack = mCallBack;
			this.data = data;
			this.order = order;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			mCallBack.onPostExecute(manageDevice, result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... manageDevice) {
			// Stored before the null check so that onPostExecute always reports the device that
			// was passed in, including a null device paired with a null result.
			this.manageDevice = manageDevice[0];

			if (manageDevice[0] == null) {
				return null;
			}

			return mDataPassthroughtUnit.sendData(
					manageDevice[0].getDeviceMac(), manageDevice[0].getDeviceType(),
					data, oldSendData);
		}

	}

}
