/*
 * Stand-in for the Tuya SDK's com.tuya.smart.sdk.TuyaTimerManager: named timer tasks of a device
 * of the signed-in account, kept by the in-memory cloud (TuyaCloud). Callbacks run on the main
 * thread; a device the account does not have gives "has no permission". Timers are stored, not
 * fired. A timer's value is its dp map as compact JSON ({"1":1}); a new timer is enabled
 * (status 1) and enables its task; operateTimerInTask sets the task's and its timers' status.
 * Timer lists are only touched on the main thread.
 */
package com.tuya.smart.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import java.util.Iterator;
import java.util.Map;

public class TuyaTimerManager {

    private abstract static class Call implements Runnable {
        private final String devId;

        Call(String devId) {
            this.devId = devId;
        }

        @Override
        public void run() {
            TuyaCloud.Device d = TuyaCloud.device(devId);
            if (d == null) {
                error("NO_PERMISSION", TuyaCloud.NO_PERMISSION);
            } else {
                on(d);
            }
        }

        abstract void on(TuyaCloud.Device d);

        abstract void error(String code, String msg);
    }

    private abstract static class StatusCall extends Call {
        private final IResultStatusCallback cb;

        StatusCall(String devId, IResultStatusCallback cb) {
            super(devId);
            this.cb = cb;
        }

        @Override
        void on(TuyaCloud.Device d) {
            String err = change(d);
            if (err == null) {
                cb.onSuccess();
            } else {
                cb.onError("TIMER_ERROR", err);
            }
        }

        /** null on success, else the error text. */
        abstract String change(TuyaCloud.Device d);

        @Override
        void error(String code, String msg) {
            cb.onError(code, msg);
        }
    }

    public void addTimerWithTask(final String taskName, String devId, final String loops,
                                 final Map<String, Object> dps, final String time, IResultStatusCallback callback) {
        TuyaCloud.post(new StatusCall(devId, callback) {
            @Override
            String change(TuyaCloud.Device d) {
                if (time == null || !time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                    return "time error";
                }
                if (loops == null || !loops.matches("[01]{7}")) {
                    return "loops error";
                }
                String bad = TuyaCloud.checkDps(d, dps);
                if (bad != null) {
                    return bad;
                }
                TimerTask task = TuyaCloud.task(d, taskName, true);
                task.getTimerTaskStatus().setStatus(1);
                task.getTimerList().add(new Timer(TuyaCloud.nextTimerId(), time, loops,
                        JSON.toJSONString(dps), dps.keySet().iterator().next()));
                return null;
            }
        });
    }

    public void getTimerWithTask(final String taskName, String devId, final IGetTimerWithTaskCallback callback) {
        TuyaCloud.post(new Call(devId) {
            @Override
            void on(TuyaCloud.Device d) {
                TimerTask task = TuyaCloud.task(d, taskName, false);
                callback.onSuccess(task == null ? new TimerTask(taskName) : task.copy());
            }

            @Override
            void error(String code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    public void getAllTimerWithDeviceId(String devId, final IGetAllTimerWithDevIdCallback callback) {
        TuyaCloud.post(new Call(devId) {
            @Override
            void on(TuyaCloud.Device d) {
                callback.onSuccess(TuyaCloud.tasks(d));
            }

            @Override
            void error(String code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    public void removeTimer(final String taskName, String devId, final String timerId, IResultStatusCallback callback) {
        TuyaCloud.post(new StatusCall(devId, callback) {
            @Override
            String change(TuyaCloud.Device d) {
                TimerTask task = TuyaCloud.task(d, taskName, false);
                if (task != null) {
                    for (Iterator<Timer> it = task.getTimerList().iterator(); it.hasNext(); ) {
                        if (it.next().getTimerId().equals(timerId)) {
                            it.remove();
                            return null;
                        }
                    }
                }
                return "timer not found";
            }
        });
    }

    public void operateTimerInTask(final String taskName, String devId, final boolean enable,
                                   IResultStatusCallback callback) {
        TuyaCloud.post(new StatusCall(devId, callback) {
            @Override
            String change(TuyaCloud.Device d) {
                TimerTask task = TuyaCloud.task(d, taskName, false);
                if (task == null) {
                    return "timer task not found";
                }
                task.getTimerTaskStatus().setStatus(enable ? 1 : 0);
                for (Timer t : task.getTimerList()) {
                    t.setStatus(enable ? 1 : 0);
                }
                return null;
            }
        });
    }
}
