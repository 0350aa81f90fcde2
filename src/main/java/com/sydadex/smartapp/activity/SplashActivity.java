/*
 * Shows a splash layout for two seconds and then chooses the next screen. The dashboard opens only
 * when both the stored "login" flag and the SDK say the user is logged in; otherwise the login
 * screen opens.
 */
package com.sydadex.smartapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.sydadex.smartapp.R;
import com.sydadex.smartapp.utils.ActivityUtils;
import com.sydadex.smartapp.utils.LoginHelper;
import com.tuya.smart.sdk.TuyaUser;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    /**
     * Scheduled once in onCreate and canceled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer's background thread, not on the main thread.
                startHomeActivty();
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the splash ends its timer, so no screen is started after it is gone.
        timer.cancel();
    }

    private void startHomeActivty() {
        boolean isLogin = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("login", false);

        // The preference flag is cleared on logout in SettingsActivity, and the SDK session is
        // checked as well; afterLogin runs before the dashboard opens.
        if (isLogin && TuyaUser.getUserInstance().isLogin()) {
            LoginHelper.afterLogin();

            Intent intent = new Intent(this, DashboardActivity.class);
            startActivity(intent);
            finish();
        } else {
            ActivityUtils.gotoActivity(this, IotLogin.class, 0, true);
        }
    }
}
