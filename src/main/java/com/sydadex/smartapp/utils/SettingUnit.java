/*
 * Wraps one private SharedPreferences file and exposes typed get and put pairs for login details,
 * display and firmware options, and per-device mode values. Each put opens an editor, writes one
 * key and commits synchronously, blocking the calling thread until the write finishes. Each getter
 * returns a fixed default when its key was never stored. Per-device keys append the integer id to
 * a fixed prefix.
 */
package com.sydadex.smartapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置保存
 */
public class SettingUnit {

    /**
     * Opened once per instance; instances built from the same process share the same underlying
     * file.
     */
    private SharedPreferences mSettingSharedPreference;

    public SettingUnit(Context context) {
        // The file name is fixed, so every setting in this class lives in one file whichever
        // screen creates the instance.
        mSettingSharedPreference = context.getSharedPreferences(
                "rm_vibrate", Context.MODE_PRIVATE);
    }

    public void putLoginUserId(int userId) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putInt("userId", userId);
        // commit writes synchronously and returns a success flag, which is not checked here.
        editor.commit();
    }

    public int getLoginUserId() {
        // Returns Integer.MIN_VALUE when no id was saved, which callers can test for.
        return mSettingSharedPreference.getInt("userId", Integer.MIN_VALUE);
    }

    public void putLoginToken(String token) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public String getLoginToken() {
        // Null when no token was saved.
        return mSettingSharedPreference.getString("token", null);
    }

    public void putLoginTokenExpire(int expire) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putInt("expire", expire);
        editor.commit();
    }

    public int getLoginTokenExpire() {
        // 0 when no expiry was saved.
        return mSettingSharedPreference.getInt("expire", 0);
    }

    public void putLoginTokenTime(long time) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putLong("time", time);
        editor.commit();
    }

    public long getLoginTokenTime() {
        // 0 when no time was saved; the unit is whatever the caller stored.
        return mSettingSharedPreference.getLong("time", 0);
    }

    /**
     * 是否经典界面样式
     */
    public void setClassicStyle(boolean isClassicStyle) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("style", isClassicStyle);
        editor.commit();
    }

    public boolean getClassicStyle() {
        // Defaults to true before anything is saved.
        return mSettingSharedPreference.getBoolean("style", true);
    }

    public void putTemUnit(int unit) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putInt("temUnit", unit);
        editor.commit();
    }

    public int getTemUnit() {
        // 0 when no unit was saved.
        return mSettingSharedPreference.getInt("temUnit", 0);
    }

    public void putIsRoomTemShow(boolean isRoomTemShow) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("isRoomTemShow", isRoomTemShow);
        editor.commit();
    }

    public boolean getIsRoomTemShow() {
        return mSettingSharedPreference.getBoolean("isRoomTemShow", false);
    }

    public void putAutoUpdateFirmware(boolean autoUpdateFirmware) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putBoolean("AutoUpdateFirmware", autoUpdateFirmware);
        editor.commit();
    }

    public boolean getAutoUpdateFirmware() {
        return mSettingSharedPreference.getBoolean("AutoUpdateFirmware", false);
    }

    /**
     * 保存一按钮的上一次调节的温度
     */
    public void putModeTemp(int irId, int irModeTemp) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        // The key is the prefix plus the id, e.g. irId 7 gives ModeTemp7 while putModeTemp05 gives
        // ModeTemp057; an int never prints with a leading zero, so the two families never share a
        // key.
        editor.putInt("ModeTemp" + irId, irModeTemp);
        editor.commit();
    }

    /**
     * 获取一按钮设备上一次保存的温度
     */
    public int getModeTemp(int irId) {
        // -1 when nothing was saved for this id.
        return mSettingSharedPreference.getInt("ModeTemp" + irId, -1);
    }

    /**
     * 保存一按钮的上一次调节的温度，用于Ir05(0.5度)
     */
    public void putModeTemp05(int irId, int irModeTemp) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        editor.putInt("ModeTemp05" + irId, irModeTemp);
        editor.commit();
    }

    /**
     * 获取一按钮设备上一次保存的温度，用于Ir05(0.5度)
     */
    public int getModeTemp05(int irId) {
        return mSettingSharedPreference.getInt("ModeTemp05" + irId, -1);
    }

    /**
     * 保存一按钮的上一次调节的风速
     */
    public void putModeWind(int irId, int irWind) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        // The key is ModeWind plus the id, e.g. irId 7 gives ModeWind7.
        editor.putInt("ModeWind" + irId, irWind);
        editor.commit();
    }

    /**
     * 获取一按钮设备上一次保存的风速
     */
    public int getModeWind(int irId) {
        return mSettingSharedPreference.getInt("ModeWind" + irId, -1);
    }

    /**
     * 保存睡眠曲线是否使用过
     */
    public void setSleepCurveFirstUse(boolean isFirstUse) {
        SharedPreferences.Editor editor = mSettingSharedPreference.edit();
        // The stored key string must stay unchanged, or values saved under it are no longer read.
        editor.putBoolean("isFisrtSleepCurve", isFirstUse);
        editor.commit();
    }

    public boolean isSleepCurveFirstUse() {
        // True until setSleepCurveFirstUse(false) has been saved.
        return mSettingSharedPreference.getBoolean("isFisrtSleepCurve", true);
    }
}
