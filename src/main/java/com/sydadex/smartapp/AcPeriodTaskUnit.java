/*
 * Builds, sends and applies air-conditioner timer (period task) commands for one device over a
 * data passthrough channel. Each public action wraps one AsyncTask. The task encodes a command
 * with the shared BLAuxParse on a worker thread and sends it through DataPassthroughtUnit to the
 * device's MAC and type. Back on the UI thread it parses the reply into the ManageDevice's period
 * task list and hands that device to the caller's callback. The protocol version is fixed at
 * construction from the current control device's hardware platform. Tasks run on a cached thread
 * pool, so several requests can be in flight at once and may complete in any order.
 */
package com.sydadex.smartapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.blauxparse.AuxInfo;
import com.norvidor.blauxparse.AuxPeriodTaskInfo;
import com.norvidor.blauxparse.BLAuxParse;
import com.norvidor.blauxparse.BLDataPassthroughPeriodTaskInfo;
import com.norvidor.blauxparse.DescWrapUnit;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.utils.CheckSerDataUnit;
import com.sydadex.smartapp.utils.CommonUnit;
import com.sydadex.smartapp.utils.Constants;
import com.sydadex.smartapp.utils.DataPassthroughtUnit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AcPeriodTaskUnit {


    /**
     * The max number of the timer allowed to set
     */
    public static final int MAX_TIMER_CNT = 16;

    /**
     * Encodes every command and decodes every reply for this instance. It is initialised once with
     * the version chosen in the constructor and shared by all tasks.
     */
    private BLAuxParse mAuxParse;
    private DataPassthroughtUnit mDataPassthroughtUnit;
    /**
     * Merges an AuxInfo state and an AuxPeriodTaskInfo timer into the descriptor that the add and
     * edit commands encode. It is built with the same version as the parser.
     */
    private DescWrapUnit mDescWrapUnit;
    /**
     * A cached pool creates threads on demand, so a new task starts at once instead of waiting
     * behind earlier ones.
     */
    private ExecutorService FULL_TASK_EXECUTOR;
    /**
     * Used by the tasks to build progress dialogs, alerts and toasts on the UI thread.
     */
    private Context mContext;

    public AcPeriodTaskUnit(Context context) {
        // Version 3 for the HW_8782 platform, 2 for any other. This reads the static
        // mControlDevice, so a control device must be set before this constructor runs.
        int version = (TuyaSmartApp.mControlDevice.getHwPlatform() == Constants.HW_PLATFORM.HW_8782 ? 3 : 2);

        mContext = context;
        mAuxParse = new BLAuxParse();
        mAuxParse.init(version);
        mDataPassthroughtUnit = new DataPassthroughtUnit(TuyaSmartApp.mBlNetworkUnit);
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

        mDescWrapUnit = new DescWrapUnit(version);
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Returns an enabled "on" timer for today at the phone's current hour and minute, with mode 1,
     * temperature 26, wind speed 3 and voice off.
     */
    public static AuxPeriodTaskInfo getDefaultTimer() {
        AuxPeriodTaskInfo info = new AuxPeriodTaskInfo();
        info.isEnable = true;
        int curWeek = CommonUnit.getWeekByDate();
        // weekDay is a bit mask with one bit per day. If getWeekByDate returns 3, the mask is 1 <<
        // 3 = 8 (binary 1000). Which bit means which day follows that method's numbering.
        info.weekDay = 1 << curWeek;
        info.hour = CommonUnit.getPhoneHour();
        info.min = CommonUnit.getPhoneMin();
        info.onOrOff = 1;
        info.mode = 1;
        info.temp = 26;
        info.windSpeed = 3;
        info.voice = false;
        return info;
    }

    /**
     * Like the no-argument variant, but the day comes from the caller and the time is adapted
     * through the time-zone helper. Climate settings are copied from the device's last known
     * AuxInfo when it exists.
     */
    public static AuxPeriodTaskInfo getDefaultTimer(int selectDay,ManageDevice manageDevice) {
        AuxPeriodTaskInfo info = new AuxPeriodTaskInfo();
        info.isEnable = true;
        // Sets a single-day mask: selectDay 0 gives 1, selectDay 6 gives 64. Java masks an int
        // shift count to its low five bits, so a selectDay of 32 would give 1 again.
        info.weekDay = 1 << selectDay;
        // The phone's hour and minute become milliseconds, pass through getInTimeZoneAdaptedTime,
        // and are split back into hour and minute. The stored time is therefore the adapted one,
        // not the raw phone clock.
        long convertTime = CommonUnit.getInTimeZoneAdaptedTime(CommonUnit.changeDataToMill(CommonUnit.getPhoneHour(),
                CommonUnit.getPhoneMin()));

        info.hour = CommonUnit.getHourByMill(convertTime);
        info.min = CommonUnit.getMinByMill(convertTime);
        info.onOrOff = 1;
        info.voice = false;

        // Both the device and its AuxInfo must be non-null to copy state. tempUnit is only
        // assigned here; the else branch leaves it at the AuxPeriodTaskInfo default.
        if(manageDevice != null && manageDevice.getAuxInfo() != null) {
            info.tempUnit = manageDevice.getAuxInfo().tempUnit;
            info.mode = manageDevice.getAuxInfo().mode;
            info.windSpeed = manageDevice.getAuxInfo().windSpeed;
            info.temp = manageDevice.getAuxInfo().tem;
            info.setTem05 = manageDevice.getAuxInfo().setTem05;
            info.tempPoint = manageDevice.getAuxInfo().tempPoint;
        }else
        {
            // The fallback values match the no-argument variant, with setTem05 and tempPoint set
            // to zero.
            info.mode = 1;
            info.windSpeed = 3;
            info.temp = 26;
            info.setTem05 = 0;
            info.tempPoint = 0;
        }

        return info;
    }

    /**
     * Deletes the timer whose slot is info.index. The callback fires only on success. A failure
     * code or a missing reply shows an alert instead.
     */
    public void deleteTimer(BLDataPassthroughPeriodTaskInfo info, ManageDevice manageDevice, ResultCallBack callBack) {
        DeleteTimeTask deleteTimeTask = new DeleteTimeTask(info, manageDevice, callBack);
        // executeOnExecutor exists only from API 11. Older releases fall back to plain execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            deleteTimeTask.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            deleteTimeTask.execute();
        }
    }

    /**
     * Sends the same delete command as deleteTimer, but shows nothing to the user on failure or on
     * a missing reply. The callback fires only on success.
     */
    public void deleteTimerBackground(BLDataPassthroughPeriodTaskInfo info, ManageDevice manageDevice, ResultCallBack callBack) {
        DeleteTimeBackgroundTask deleteTimeBackgroundTask = new DeleteTimeBackgroundTask(info, manageDevice, callBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            deleteTimeBackgroundTask.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            deleteTimeBackgroundTask.execute();
        }
    }

    /**
     * Adds a timer built from both the current AC state and the timer settings. A "Loading" dialog
     * stays up while the request runs.
     */
    public void addTimer(AuxInfo info, AuxPeriodTaskInfo taskInfo, ManageDevice manageDevice, ResultCallBack callBack) {
        AddTimeTask addTimeTask = new AddTimeTask(info, taskInfo, manageDevice, callBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addTimeTask.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            addTimeTask.execute();
        }
    }


    /**
     * Follows the same flow as addTimer but encodes an edit command from the same merged
     * descriptor.
     */
    public void editTimer(AuxInfo info, AuxPeriodTaskInfo taskInfo, ManageDevice manageDevice, ResultCallBack callBack) {
        EditTimeTask editTimeTask = new EditTimeTask(info, taskInfo, manageDevice, callBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editTimeTask.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            editTimeTask.execute();
        }
    }

    /**
     * Fetches the device's whole timer list. Unlike the other actions, its callback is also
     * invoked with null when the query fails.
     */
    public void queryTimerList(ManageDevice manageDevice, AuxTimerAsycTaskCallBack callBack) {
        QueryTimerListTask queryTimerListTask = new QueryTimerListTask(manageDevice, callBack);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            queryTimerListTask.executeOnExecutor(FULL_TASK_EXECUTOR);
        } else {
            queryTimerListTask.execute();
        }
    }

    /**
     * Receives the updated device on success, or null when there is no reply, a non-zero result
     * code, or a NullPointerException while applying the reply.
     */
    public interface AuxTimerAsycTaskCallBack {
        void onResult(ManageDevice manageDevice);
    }

    private class QueryTimerListTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        AuxTimerAsycTaskCallBack mCallBack;
        BLNetworkDataParse mBlNetworkDataParse;

        ManageDevice manageDevice;
        ProgressDialog myProgressDialog;
        public QueryTimerListTask(ManageDevice manageDevice, AuxTimerAsycTaskCallBack callBack) {

            this.mCallBack = callBack;
            this.manageDevice = manageDevice;
            mBlNetworkDataParse = new BLNetworkDataParse();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new ProgressDialog(mContext);
            myProgressDialog.setMessage("Communcating");
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... voids) {
            // The query command takes no arguments; the reply payload carries the full task list.
            byte[] data = mAuxParse.querryPeriodTaskList();

            SendDataResultInfo info = mDataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), data, true);

            CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit();
            checkSerDataUnit.getSerDateDiff();
            return info;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo info) {
            super.onPostExecute(info);
                // Outcomes: code 0 with a clean parse returns the device; a NullPointerException
                // returns null; a non-zero code falls through to null; a null reply shows an alert
                // and then returns null.
                if (info != null) {
                    if (info.resultCode == 0) {
                        try {
                            // The parsed list replaces the device's list before the callback sees
                            // the device.
                            manageDevice.setPeriodTaskList(mAuxParse.parsePeriodTaskList(info.data));
                            mCallBack.onResult(manageDevice);
                        } catch (NullPointerException e) {
                            mCallBack.onResult(null);
                            return;
                        }

                        // The raw reply is logged only after a successful callback.
                        String datastr = CommonUnit.parseData(info.data);
                        Log.i("receive_data", datastr);
                        return;
                    }

                } else {
                    Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.",
                            mContext);
                }
            // Reached for a non-zero result code or after the no-network alert.
            mCallBack.onResult(null);
        }
    }

    /**
     * Runs deleteTimer's request and reports failures through alerts.
     */
    class DeleteTimeTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        private BLDataPassthroughPeriodTaskInfo mInfo;
        ResultCallBack mCallBack;
        ManageDevice manageDevice;
        ProgressDialog myProgressDialog;

        public DeleteTimeTask(BLDataPassthroughPeriodTaskInfo info, ManageDevice manageDevice, ResultCallBack callBack) {
            this.mInfo = info;
            this.manageDevice = manageDevice;
            this.mCallBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... voids) {
            // Only the slot index identifies the timer to delete. The same first argument, 2, is
            // passed to the add, edit and delete commands.
            byte[] data = mAuxParse.deletePeriodTask(2, mInfo.index);
            return mDataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), data, true);
        }

        @Override
        protected void onPostExecute(SendDataResultInfo infoData) {
            super.onPostExecute(infoData);
            if (infoData != null) {
                if (infoData.resultCode == 0) {
                    // The reply to a delete is parsed as a task list and replaces the device's
                    // list, so the caller sees the list the device returned.
                    manageDevice.setPeriodTaskList(mAuxParse.parsePeriodTaskList(infoData.data));
                    mCallBack.onResult(manageDevice);
                } else {
                    // A non-zero code is turned into message text by ErrCodeParseUnit and shown in
                    // an alert. The callback is not called.
                    Constants.showAlert(ErrCodeParseUnit.parser(mContext, infoData.getResultCode()),
                            mContext);
                }
            } else {
                Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.",
                        mContext);
            }
        }

    }

    /**
     * Same request and success path as DeleteTimeTask, with no user-facing failure handling.
     */
    class DeleteTimeBackgroundTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        private BLDataPassthroughPeriodTaskInfo mInfo;
        ResultCallBack mCallBack;
        ManageDevice manageDevice;
        ProgressDialog myProgressDialog;

        public DeleteTimeBackgroundTask(BLDataPassthroughPeriodTaskInfo info, ManageDevice manageDevice, ResultCallBack callBack) {
            this.mInfo = info;
            this.manageDevice = manageDevice;
            this.mCallBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... voids) {
            byte[] data = mAuxParse.deletePeriodTask(2, mInfo.index);
            return mDataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), data, true);
        }

        @Override
        protected void onPostExecute(SendDataResultInfo infoData) {
            super.onPostExecute(infoData);
            // A null reply is ignored, so the callback is not called and no alert is shown.
            if (infoData != null) {
                if (infoData.resultCode == 0) {
                    manageDevice.setPeriodTaskList(mAuxParse.parsePeriodTaskList(infoData.data));
                    mCallBack.onResult(manageDevice);
                } else {
                    ErrCodeParseUnit.parser(mContext, infoData.getResultCode());
                }
            }
        }

    }

    /**
     * Runs addTimer's request with a progress dialog.
     */
    class AddTimeTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        private AuxPeriodTaskInfo mInfo;
        ManageDevice manageDevice;
        ProgressDialog myProgressDialog;
        ResultCallBack mCallBack;
        AuxInfo mAuxInfo;

        public AddTimeTask(AuxInfo au, AuxPeriodTaskInfo info, ManageDevice manageDevice, ResultCallBack callBack) {
            this.mInfo = info;
            this.manageDevice = manageDevice;
            this.mCallBack = callBack;
            this.mAuxInfo = au;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the worker starts and dismissed first in onPostExecute,
            // so it closes on every outcome.
            myProgressDialog = new ProgressDialog(mContext);
            myProgressDialog.setMessage("Loading");
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... voids) {

            // put combines the AC state and the timer into the descriptor that addPeriodTask
            // encodes.
            byte[] data = mAuxParse.addPeriodTask(2, mDescWrapUnit.put(mAuxInfo, mInfo));
            return mDataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), data, true);
        }

        @Override
        protected void onPostExecute(SendDataResultInfo infoData) {
            super.onPostExecute(infoData);
            myProgressDialog.dismiss();
            if (infoData != null) {
                if (infoData.resultCode == 0) {
                    manageDevice.setPeriodTaskList(mAuxParse.parsePeriodTaskList(infoData.data));
                    mCallBack.onResult(manageDevice);
                } else {
                    // Errors appear as a toast here, while the delete task uses an alert.
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, infoData.getResultCode()));
                }
            } else {
                Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.",
                        mContext);
            }
        }

    }

    /**
     * Runs editTimer's request, mirroring AddTimeTask apart from the command encoded.
     */
    class EditTimeTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        private AuxPeriodTaskInfo mInfo;
        ResultCallBack mCallBack;
        ManageDevice manageDevice;
        ProgressDialog myProgressDialog;
        AuxInfo mAuxInfo;

        public EditTimeTask(AuxInfo au, AuxPeriodTaskInfo info, ManageDevice manageDevice, ResultCallBack callBack) {
            this.mInfo = info;
            this.manageDevice = manageDevice;
            this.mCallBack = callBack;
            this.mAuxInfo = au;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new ProgressDialog(mContext);
            myProgressDialog.setMessage("Loading");
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... voids) {

            byte[] data = mAuxParse.editPeriodTask(2, mDescWrapUnit.put(mAuxInfo, mInfo));
            SendDataResultInfo info = mDataPassthroughtUnit.sendData(manageDevice.getDeviceMac(), manageDevice.getDeviceType(), data, true);
            // Logs the encoded command bytes as text after the send has returned.
            Log.i("tester", "edit data = " + CommonUnit.parseData(data));
            return info;
        }

        @Override
        protected void onPostExecute(SendDataResultInfo infoData) {
            super.onPostExecute(infoData);
            myProgressDialog.dismiss();
            if (infoData != null) {
                if (infoData.resultCode == 0) {
                    // On success, the returned list replaces the device's list, just as after an
                    // add.
                    manageDevice.setPeriodTaskList(mAuxParse.parsePeriodTaskList(infoData.data));
                    mCallBack.onResult(manageDevice);
                } else {

                    // A failure code is decoded and shown as a toast. The callback is not called.
                    CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext, infoData.getResultCode()));
                }
            }else {
                Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.",
                        mContext);
            }
        }

    }

    /**
     * Invoked only on success, with the same ManageDevice instance after its period task list has
     * been replaced.
     */
    public interface ResultCallBack {
        void onResult(ManageDevice manageDevice);
    }
}
