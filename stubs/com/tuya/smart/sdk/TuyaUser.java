/*
 * Stand-in for the Tuya SDK's entry point com.tuya.smart.sdk.TuyaUser, on the in-memory cloud
 * (TuyaCloud). Every callback runs on the main thread.
 *
 * TuyaUser.getUserInstance():
 *   registerAccountWithEmail(cc, email, pw, IRegisterCallback)  "username is exists" for a known e-mail
 *   loginWithEmail(cc, email, pw, ILoginCallback)                "username error" / "password error"
 *   getEmailValidateCode(cc, email, IValidateCallback)           "username error"; the code is logged
 *                                                                (TuyaCloud.getEmailCode reads it back)
 *   resetEmailPassword(cc, email, code, newPw, IResetPasswordCallback)  "email code wrong"
 *   logout(ILogoutCallback), isLogin()
 * TuyaUser.getDeviceInstance():
 *   List<DeviceBean> getDevList()          the signed-in account's devices now (never null)
 *   DeviceBean getDev(String devId)        one of them, or null
 *   Map<String,SchemaBean> getSchema(devId) its dp schema by dp id (as getDev(devId).getSchemaMap()), or null
 *   queryDevList(IGetDevListCallback)      the same list, fetched: onSuccess on the main thread,
 *                                          onError("USER_SESSION_INVALID", ...) when signed out
 * The country code is not used.
 */
package com.tuya.smart.sdk;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.api.IGetDevListCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;
import java.util.Map;

public class TuyaUser {

    private static final TuyaUser USER = new TuyaUser();
    private static final DeviceInstance DEVICES = new DeviceInstance();

    public static TuyaUser getUserInstance() {
        return USER;
    }

    public static DeviceInstance getDeviceInstance() {
        return DEVICES;
    }

    public void registerAccountWithEmail(String countryCode, final String email, final String password,
                                         final IRegisterCallback callback) {
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                String[] err = TuyaCloud.register(email, password);
                if (err != null) {
                    callback.onError(err[0], err[1]);
                } else {
                    callback.onSuccess(new User());
                }
            }
        });
    }

    public void loginWithEmail(String countryCode, final String email, final String password,
                               final ILoginCallback callback) {
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                String[] err = TuyaCloud.login(email, password);
                if (err != null) {
                    callback.onError(err[0], err[1]);
                } else {
                    callback.onSuccess(new User());
                }
            }
        });
    }

    public void getEmailValidateCode(String countryCode, final String email, final IValidateCallback callback) {
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                String[] err = TuyaCloud.sendEmailCode(email);
                if (err != null) {
                    callback.onError(err[0], err[1]);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    public void resetEmailPassword(String countryCode, final String email, final String code,
                                   final String newPassword, final IResetPasswordCallback callback) {
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                String[] err = TuyaCloud.resetPassword(email, code, newPassword);
                if (err != null) {
                    callback.onError(err[0], err[1]);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(final ILogoutCallback callback) {
        TuyaCloud.logout();
        TuyaCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public boolean isLogin() {
        return TuyaCloud.isLogin();
    }

    /** The signed-in account's devices. */
    public static class DeviceInstance {

        public List<DeviceBean> getDevList() {
            return TuyaCloud.devList();
        }

        public DeviceBean getDev(String devId) {
            TuyaCloud.Device d = TuyaCloud.device(devId);
            return d == null ? null : d.bean;
        }

        public Map<String, SchemaBean> getSchema(String devId) {
            TuyaCloud.Device d = TuyaCloud.device(devId);
            return d == null ? null : d.bean.getSchemaMap();
        }

        public void queryDevList(final IGetDevListCallback callback) {
            TuyaCloud.post(new Runnable() {
                @Override
                public void run() {
                    if (!TuyaCloud.isLogin()) {
                        callback.onError("USER_SESSION_INVALID", "session invalid, please log in");
                    } else {
                        callback.onSuccess(TuyaCloud.devList());
                    }
                }
            });
        }
    }
}
