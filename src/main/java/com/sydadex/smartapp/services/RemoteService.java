/*
 * Background service that keeps polling one device's timers and broadcasts the active on and off
 * times. onStart stores the device id and starts a self-rescheduling Runnable on the handler. Each
 * run fetches timers when the network is up, then picks its next delay: the second run ever is
 * aligned near a minute boundary and every other run waits 60 seconds. The fetch callback scans
 * the "Timer_on" and "Timer_off" tasks, keeps the last enabled matching timer of each in fields,
 * and sends them on one reused intent. The removal helpers delete a timer and then disable its
 * whole task.
 */
package com.sydadex.smartapp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import com.tuya.smart.sdk.TuyaTimerManager;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import java.util.ArrayList;
import java.util.Calendar;

public class RemoteService extends Service {
    private static final String TAG = "BroadcastService";
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the polling Runnable
     * and its reschedules run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Counts polling runs for the whole service lifetime and is never reset, so the aligned delay
     * is used only once, even after a repeated start.
     */
    int counter = 0;
    long delay;

    public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";

    /**
     * A single intent is reused for every broadcast, and each send overwrites its four extras.
     */
    Intent intent;

    /**
     * Results of the latest fetch; the two times are cleared at each fetch, but the two ids keep
     * earlier values when nothing matches.
     */
    String selectedOnTime, selectedOffTime, timerId_on, timerId_off;

    private TuyaTimerManager mTuyaTimerManager;

    String mDevId;

    ArrayList<Timer> timerList;

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mTuyaTimerManager = new TuyaTimerManager();
        intent = new Intent(BROADCAST_ACTION);

        timerList = new ArrayList<Timer>();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        if ( intent != null) {
            // With a null intent the previous device id is kept.
            mDevId = intent.getStringExtra("devID");
        }
        // A repeated start restarts the one polling chain instead of adding a second one.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000L);
    }



    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            // CONNECTING counts as available, so a fetch may be attempted before the link is fully
            // up.
            if(isNetworkConnectionAvailable()){
                TimerCall();
            }

            counter++;
            // Example: if the second run happens at 12:00:45, setDelay gives 75 s and the next run
            // falls at 12:02:00.
            if(counter==2){
                setDelay();
            }else{
                delay = 1000*60;
            }

            // The chain reschedules itself whether or not a fetch happened, and stops only in
            // onDestroy or when onStart restarts it.
            handler.postDelayed(this, delay);
        }
    };

    boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return false;
        NetworkInfo.State network = info.getState();
        return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
    }

    // Delay until the next full minute, pushed one minute further if it is less than 20 seconds away
    private void setDelay(){
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        int second = calendar.get(Calendar.SECOND);

        // Example: at second 45 this gives 15, which is under 20 and becomes 75 (75000 ms); at
        // second 30 it stays 30 (30000 ms).
        int timeIncDIff = 60 - second;
        if(timeIncDIff<20){
            timeIncDIff = 60+timeIncDIff;
        }

        delay = timeIncDIff*1000;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendUpdatesToUI);
        super.onDestroy();
    }

    private void TimerCall(){
        // The result arrives in a callback, so the fields and the broadcast are updated after this
        // method returns.
        mTuyaTimerManager.getAllTimerWithDeviceId(mDevId, new IGetAllTimerWithDevIdCallback() {
            @Override
            public void onSuccess(ArrayList<TimerTask> arrayList) {

                // Cleared first, so a fetch with no enabled match broadcasts null times.
                selectedOnTime = null;
                selectedOffTime = null;

                for (int f = 0; f < arrayList.size(); f++) {
                    if(arrayList.get(f).getTimerTaskStatus().getTimerName().equalsIgnoreCase("Timer_on")){
                        ArrayList<Timer> timerList = arrayList.get(f).getTimerList();

                        if (timerList != null) {
                            for (int g = 0; g < timerList.size(); g++) {
                                int status = timerList.get(g).getStatus();
                                // The value is read as "{key:value}". Example: "{1:true}" splits
                                // into "{1" and "true}", and stripping the brace leaves "true".
                                String entity[] = timerList.get(g).getValue().split(":");
                                String key = entity[0];
                                String value = entity[1].replace("}", "");
                                String devId = key.replace("{", "");

                                // Only enabled timers (status 1) whose value means on are kept;
                                // when several match, the last one in the list wins.
                                if (status == 1 && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1"))) {
                                    timerId_on = timerList.get(g).getTimerId();
                                    selectedOnTime = timerList.get(g).getTime();
                                }
                            }
                        }
                    }else if(arrayList.get(f).getTimerTaskStatus().getTimerName().equalsIgnoreCase("Timer_off")){
                        ArrayList<Timer> timerList = arrayList.get(f).getTimerList();

                        if (timerList != null) {
                                for (int g = 0; g < timerList.size(); g++) {
                                    int status = timerList.get(g).getStatus();
                                    String entity[] = timerList.get(g).getValue().split(":");
                                    String key = entity[0];
                                    String value = entity[1].replace("}", "");
                                    String devId = key.replace("{", "");

                                    // Mirrors the on branch, but the value must mean off, either
                                    // false or 0.
                                    if (status == 1 && (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("0"))) {
                                        timerId_off = timerList.get(g).getTimerId();
                                        selectedOffTime = timerList.get(g).getTime();
                                    }
                                }
                        }
                    }
                }

                // Sent after every successful fetch, even one with no match; onError sends
                // nothing, so receivers keep the last values.
                sendTimerInfo();

            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
    }

    private void sendTimerInfo() {
        intent.putExtra("time_on", selectedOnTime);
        intent.putExtra("time_off", selectedOffTime);
        intent.putExtra("timerId_on", timerId_on);
        intent.putExtra("timerId_off", timerId_off);
        sendBroadcast(intent);
    }

    /**
     * Removes one timer by id from the "Timer_on" task, and only on success disables that task;
     * errors are ignored.
     */
    private void removeTimeronLabelClick(String selectedTimerId) {
        mTuyaTimerManager.removeTimer("Timer_on", mDevId, selectedTimerId, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                timeronLabelsetStatus();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
    }

    private void timeronLabelsetStatus() {
        // Passing false switches off the whole named task for the device.
        mTuyaTimerManager.operateTimerInTask("Timer_on", mDevId, false, new IResultStatusCallback() {
            @Override
            public void onError(String code, String error) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Same sequence as the on variant, applied to the "Timer_off" task.
     */
    private void removeTimeroffLabelClick(String selectedTimerId) {
        mTuyaTimerManager.removeTimer("Timer_off", mDevId, selectedTimerId, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                timeroffLabelsetStatus();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
    }

    private void timeroffLabelsetStatus() {
        mTuyaTimerManager.operateTimerInTask("Timer_off", mDevId, false, new IResultStatusCallback() {
            @Override
            public void onError(String code, String error) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

}
