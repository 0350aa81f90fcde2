/*
 * Central holder of shared values and small UI and storage helpers for the app: server endpoint
 * URLs built from one root, device status messages and type codes, and static methods that show
 * snackbars, alerts and asset fonts. It also stores timer strings and two Gson-serialized Group
 * objects in the default SharedPreferences. The preference methods all go through the application
 * context, so any Context passed in reaches the same store. Each Group slot round-trips only when
 * its save and get methods use the same key, PRODUCT_TAG or AUX_TAG.
 */
package com.sydadex.smartapp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.gson.Gson;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.model.Group;

public class Constants {

    public static final String ROOT_URL_Dev = "http://192.168.11.157:4321/api/user";
    /**
     * ROOT_URL is read once when the class loads: the smartapp.rootUrl system property wins if
     * set, otherwise the default is used. Every URL constant below is joined from it at that same
     * moment, so setting the property after the class has loaded changes none of them.
     */
    public static final String ROOT_URL = System.getProperty("smartapp.rootUrl", "https://sms.acvendor.example/api/user");

    public static final String LOGIN_URL = ROOT_URL + "/ValidateUser";
    public static final String REGISTER_URL = ROOT_URL + "/RegisterUser";
    public static final String MODEL_URL = ROOT_URL + "/ValidateModelNumber";
    public static final String MODELS_URL = ROOT_URL + "/GetModelsList";
    public static final String GENERATE_URL = ROOT_URL + "/GenerateOTP";
    public static final String CHANGE_URL = ROOT_URL + "/ChangePassword";
    public static final String USER_DETAILS_URL = ROOT_URL + "/GetUserDetais";

    /**
     * ON and OFF are plain int flags, 1 and 0.
     */
    public static final int ON = 1;
    public static final int OFF = 0;

    public static final String POWER_ON = "AC has been switched ON";
    public static final String POWER_OFF = "AC has been switched OFF";
    public static final String  AUTO_MODE = "AC is now working in Auto Mode";
    public static final String  COOLING_MODE= "AC is now working in Cooling Mode";
    public static final String  FAN_MODE= "AC is now working in Fan Mode";
    public static final String  DRY_MODE= "AC is now working in Dry Mode";
    public static final String  FAN_AUTO= "Fan is now working at Auto Speed";
    public static final String  FAN_MEDIUM= "Fan is now working at Medium Speed";
    public static final String  FAN_LOW= "Fan is now working at Low Speed";
    public static final String  FAN_HIGH= "Fan is now working at High Speed";

    public static final String  HORIZONTAL_ON= "Horizontal Swing has been turned On";
    public static final String  HORIZONTAL_OFF= "Horizontal Swing has been turned Off";
    public static final String  VERTICAL_ON= "Vertical Swing has been turned On";
    public static final String  VERTICAL_OFF= "Vertical Swing has been turned Off";
    public static final String  TURBO_ON= "Turbo Mode has been turned On";
    public static final String  TURBO_OFF= "Turbo Mode has been turned Off";
    public static final String  TOAST_WAIT= "Please wait until";

    /**
     * Keys into the default SharedPreferences. TIMER_ON_TAG is written by both save_Timers and
     * save_Timer_Shared_Prefs, so whichever call runs later overwrites the other's value.
     */
    private static final String PRODUCT_TAG = "Group";
    private static final String USER_EMAIL= "USER";
    private static final String TIMER_OFF_TAG = "timeroff";
    private static final String TIMER_ON_TAG = "timer";
    private static final String AUX_TAG = "AUXGroup";
    private static final String MODE = "MODE";
    private static final String DEV_ID = "devID";

    /**
     * Charset names in the form that String.getBytes(String) and new String(byte[], String)
     * accept.
     */
    public static final String GB2312 = "gb2312";
    public static final String NEW_NAME_ENCODE = "utf-8";
    public static final String TIMER_ON_TASK = "Timer_on";
    public static final String TIMER_OFF_TASK = "Timer_off";
    public static final int DEVICE_LOCK_OFF = 0;
    public static final int DEVICE_LOCK_ON = 1;
    public static final String DB_NAME = "lloyd.db";

    public static final int AUX_AIR = 10;
    public static final int AUX_AIR_HUB = 20132;
    public static final int AUX_AIR_2 = 20010;

    /**
     * Not final, so any assignment replaces the value for the whole process; both start as empty
     * strings.
     */
    public static String CACHE_PATH = "";
    public static String TEMP_PATH = "";

    private static final String PREFS_TAG = "Tuya";

    public static enum HW_PLATFORM {
        HW_8782, HW_7681
    }

    /**
     * Only the view v is used; Snackbar.make looks up a suitable parent from it, so v must be
     * attached to a window's hierarchy.
     */
    public static void showSnackBar(String msg, Context con, View v){
        Snackbar.make(v, msg, Snackbar.LENGTH_LONG)
                .setAction("Undo", null).setActionTextColor(Color.RED).show();
    }

    /**
     * Each call loads the font file from the app's assets again and returns a new Typeface; a
     * missing asset makes Typeface.createFromAsset throw.
     */
    public static Typeface getStyleRMedium(Context con){
        return Typeface.createFromAsset(con.getAssets(), "Roboto-Medium.ttf");
    }

    public static Typeface getStyleRegular(Context con){
        return Typeface.createFromAsset(con.getAssets(), "Roboto-Regular.ttf");
    }
    public static Typeface getStyleLight(Context con){
        return Typeface.createFromAsset(con.getAssets(), "Roboto-Light.ttf");
    }

    public static void showAlert(String msg, Context context) {
        // The dialog is styled with R.style.Dialog_Alert and needs a context that can show a
        // window, such as an Activity.
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(context, R.style.Dialog_Alert);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Okay",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog=alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Writes the on time, off time and device id in one editor and saves them with commit(), which
     * writes synchronously on the calling thread, so all three keys change together.
     */
    public static void save_Timers(Context mContext, String timeON, String timeOFF, String devID) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TIMER_ON_TAG, timeON);
        editor.putString(TIMER_OFF_TAG, timeOFF);
        editor.putString(DEV_ID, devID);
        editor.commit();
    }

    /**
     * Gson serializes the Group's fields to JSON; the string is stored under PRODUCT_TAG and read
     * back by get_Group_From_Shared_Prefs.
     */
    public static void save_Group_To_Shared_Prefs(Context mContext, Group mGroup) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(mGroup);
        editor.putString(PRODUCT_TAG, json);
        editor.commit();
    }

    public static void save_Timer_Shared_Prefs(Context mContext, String timer) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TIMER_ON_TAG, timer);
        editor.commit();
    }

    /**
     * When nothing was saved, getString returns "" and Gson.fromJson returns null for that empty
     * input, so callers receive null rather than an empty Group.
     */
    public static Group get_Group_From_Shared_Prefs(Context mContext) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        Gson gson = new Gson();
        String json = settings.getString(PRODUCT_TAG, "");
        return gson.fromJson(json, Group.class);
    }

    /**
     * Works like get_Group_From_Shared_Prefs but reads the AUX_TAG slot written by
     * save_Group_To_Shared_aUXPrefs; the two slots never share data.
     */
    public static Group get_Group_From_AuxShared_Prefs(Context mContext) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        Gson gson = new Gson();
        String json = settings.getString(AUX_TAG, "");
        return gson.fromJson(json, Group.class);
    }

    public static void save_Group_To_Shared_aUXPrefs(Context mContext, Group mGroup) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(mGroup);
        editor.putString(AUX_TAG, json);
        editor.commit();
    }

}
