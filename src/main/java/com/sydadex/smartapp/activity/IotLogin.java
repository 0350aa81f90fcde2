/*
 * Checks the e-mail and password fields, then the network, then logs in with TuyaUser. On success
 * it opens DashboardActivity and finishes; on failure it shows the SDK's message; analytics record
 * each outcome. Taps on the four clickable views all reach onClick, which also opens the sign-up
 * and forgot-password screens and toggles password visibility. setUI finds and styles the views,
 * so it must run after setContentView, and the progress dialog it creates spans the login call.
 */
package com.sydadex.smartapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.utils.Constants;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;

/**
 * Login with e-mail and password against the Tuya account, then the dashboard (which sets the
 * "login" flag itself). Links to sign-up and forgot password.
 */
public class IotLogin extends AppCompatActivity implements View.OnClickListener {

    /**
     * View fields are null until setUI runs in onCreate.
     */
    EditText etEmail, etpassword;
    ImageView iv_password_switch;
    Button btnLogin;
    TextView tvSignup, tvForgotPassword;
    ProgressDialog mAuthProgressDialog;
    /**
     * Typefaces from Constants: MEDIUM for the title, REGULAR for the fields, the button and the
     * links.
     */
    Typeface MEDIUM, REGULAR;
    TuyaSmartApp application;
    /**
     * Starts false; each tap of the eye icon flips it in clickPasswordSwitch.
     */
    private boolean passwordOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setUI, which finds the views in it; the screen name reaches
        // analytics before the UI is built.
        setContentView(R.layout.activity_iot_login);
        application = (TuyaSmartApp) getApplication();
        application.setScreenName("Login");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setUI();
    }

    private void setUI() {
        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);
        // Not cancelable, so it closes only through the login callbacks, both of which dismiss it.
        mAuthProgressDialog = new ProgressDialog(this);
        mAuthProgressDialog.setTitle("Logging in");
        mAuthProgressDialog.setMessage("Please wait ...");
        mAuthProgressDialog.setCancelable(false);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etpassword = (EditText) findViewById(R.id.etpassword);
        iv_password_switch = (ImageView) findViewById(R.id.iv_password_switch);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvSignup = (TextView) findViewById(R.id.tvSignup);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvaccount = (TextView) findViewById(R.id.tvaccount);
        // All four listeners are this activity; onClick tells them apart by view id.
        iv_password_switch.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvSignup.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        tvTitle.setTypeface(MEDIUM);
        etEmail.setTypeface(REGULAR);
        etpassword.setTypeface(REGULAR);
        btnLogin.setTypeface(REGULAR);
        tvSignup.setTypeface(REGULAR);
        tvForgotPassword.setTypeface(REGULAR);
        tvaccount.setTypeface(REGULAR);
    }

    @Override
    public void onClick(View v) {
        // Other ids do nothing.
        switch (v.getId()) {
            case R.id.btnLogin:
                // The keyboard goes down before any alert or screen change.
                hideSoftKeyboard();
                if (validate()) {
                    // The network is checked only after the fields pass, so field alerts come
                    // first.
                    if (isNetworkConnectionAvailable()) {
                        login();
                    } else {
                        Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.", this);
                    }
                }
                break;
            case R.id.tvSignup:
                startActivity(new Intent(this, RegistrationActivity.class));
                break;
            case R.id.tvForgotPassword:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            case R.id.iv_password_switch:
                clickPasswordSwitch();
                break;
        }
    }

    /**
     * The first failing check shows its alert and returns false.
     */
    private boolean validate() {
        String email = etEmail.getText().toString().trim();
        String password = etpassword.getText().toString().trim();
        if (email.isEmpty()) {
            Constants.showAlert("Please enter email ID.", this);
            return false;
        }
        // Format check with Android's Patterns.EMAIL_ADDRESS.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Constants.showAlert("Please enter valid email ID. ", this);
            return false;
        }
        if (password.isEmpty()) {
            Constants.showAlert("Please enter password.", this);
            return false;
        }
        return true;
    }

    private void login() {
        mAuthProgressDialog.show();
        // Read and trimmed again the same way, so what is sent matches what validate checked.
        String email = etEmail.getText().toString().trim();
        String password = etpassword.getText().toString().trim();
        TuyaUser.getUserInstance().loginWithEmail("91", email, password, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                mAuthProgressDialog.dismiss();
                application.addEventAnalytics("Login", "Login clicked", "Succeeded");
                // finish after starting the dashboard removes this screen, so back from the
                // dashboard does not return to login.
                startActivity(new Intent(IotLogin.this, DashboardActivity.class));
                finish();
            }

            @Override
            public void onError(String code, String error) {
                mAuthProgressDialog.dismiss();
                application.addEventAnalytics("Login", "Login clicked", "Failed");
                // The SDK's error text is shown as given, with a period added.
                Constants.showAlert(error + ".", IotLogin.this);
            }
        });
    }

    /**
     * Each tap flips the state and sets the field's input type and the eye icon to match.
     */
    public void clickPasswordSwitch() {
        // Each state pairs one icon with one input type, so the field and the icon change together
        // on each tap.
        passwordOn = !passwordOn;
        if (passwordOn) {
            iv_password_switch.setImageResource(R.drawable.ty_password_on);
            etpassword.setInputType(144);
        } else {
            iv_password_switch.setImageResource(R.drawable.ty_password_off);
            etpassword.setInputType(129);
        }
        // Puts the cursor after the last character once the input type is set; an empty field is
        // left as is.
        if (etpassword.getText().length() > 0) {
            etpassword.setSelection(etpassword.getText().length());
        }
    }

    /**
     * CONNECTING counts as available, so login may start before the link is up; no active network
     * gives false.
     */
    boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return false;
        NetworkInfo.State network = info.getState();
        return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
    }

    /**
     * Same steps as BaseActivity.hideSoftKeyboard, repeated because this class extends
     * AppCompatActivity rather than BaseActivity.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
