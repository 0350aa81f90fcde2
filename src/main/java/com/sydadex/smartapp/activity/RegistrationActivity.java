/*
 * Runs a sign-up screen that collects name, email, mobile number and a password twice, checks them
 * locally, and then asks a server to send a one-time code. On the sign-up button, validate() fills
 * the shared name, mobile, email and password fields, the network is checked, and GenerateOtp
 * posts the mobile and email off the main thread. getOTP then reads the JSON reply on the UI
 * thread: status "200" opens OtpActivity with the entered details, and anything else shows the
 * server message. While the screen is resumed, a connectivity receiver shows or dismisses the
 * single network alert held in the alert field, so repeated broadcasts do not stack dialogs.
 */
package com.sydadex.smartapp.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    Button btnSignUp;
    ImageView iv_password_switch,iv_confpassword;
    /**
     * Both flags start false, meaning the password and confirm-password fields are masked; each
     * click on the matching eye icon flips one flag.
     */
    private boolean passwordOn,changepasswordOn;
    EditText etName, etMobile, etEmail, etpassword, etConfirmpswd;
    /**
     * Written by validate() on each sign-up attempt, with surrounding spaces trimmed; the
     * background request and the intent to the OTP screen read these values, not the EditTexts.
     */
    String name, mobile, email, password;
    ProgressDialog mAuthProgressDialog;
    TextView tvSignin;
    Typeface MEDIUM, REGULAR;
    TuyaSmartApp application;
    Tracker mTracker;
    /**
     * The single network dialog built by showNetworkAlert; the connectivity receiver dismisses it
     * when the network returns.
     */
    AlertDialog alert;
    boolean success = false;
    /**
     * Non-null only between onResume and the first of onPause, onStop or onDestroy; every
     * unregister path nulls it so a later callback does not unregister it a second time.
     */
    private BroadcastReceiver receiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        initializeAnalytics();
        Toolbar toolbar=(Toolbar) findViewById( R.id.toolbar );
        toolbar.setTitle( "" );
        setSupportActionBar( toolbar );
        // Shows the up arrow, which onOptionsItemSelected treats as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setDisplayShowHomeEnabled( true );
        setUI();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        if (item.getItemId()==android.R.id.home){
            hideSoftKeyboard();
            onBackPressed();
        }
        return  super.onOptionsItemSelected( item );
    }

    private void setUI() {
        MEDIUM = Constants.getStyleRMedium(RegistrationActivity.this);
        REGULAR = Constants.getStyleRegular(RegistrationActivity.this);
        // Non-cancelable, so the user cannot dismiss it while the OTP request runs; getOTP
        // dismisses it when the reply arrives.
        mAuthProgressDialog = new ProgressDialog(this);
        mAuthProgressDialog.setTitle("Generating OTP");
        mAuthProgressDialog.setMessage("Please wait ...");
        mAuthProgressDialog.setCancelable(false);
        iv_password_switch = (ImageView) findViewById(R.id.iv_password_switch);
        iv_confpassword = (ImageView) findViewById(R.id.iv_confpassword);
        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etpassword = (EditText) findViewById(R.id.etpassword);
        etConfirmpswd = (EditText) findViewById(R.id.etConfirmpswd);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(this);
        tvSignin = (TextView) findViewById(R.id.tvSignin);
        tvSignin.setOnClickListener(this);
        iv_confpassword.setOnClickListener(this);
        iv_password_switch.setOnClickListener(this);
        TextView tvaccount = (TextView) findViewById(R.id.tvaccount);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(MEDIUM);
        tvSignin.setTypeface(REGULAR);
        tvaccount.setTypeface(REGULAR);
        etName.setTypeface(REGULAR);
        etEmail.setTypeface(REGULAR);
        etMobile.setTypeface(REGULAR);
        etpassword.setTypeface(REGULAR);
        etConfirmpswd.setTypeface(REGULAR);
        btnSignUp.setTypeface(REGULAR);
        // These are startup values only; validate() reads the fields again when the user taps sign
        // up.
        name = etName.getText().toString();
        mobile = etMobile.getText().toString();
        email = etEmail.getText().toString();
        password = etpassword.getText().toString();
        etConfirmpswd.getText().toString();
    }

    private void initializeAnalytics() {
        application = (TuyaSmartApp) getApplication();
        mTracker = application.getDefaultTracker();
        application.setScreenName("SignUp");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignUp:
                // Validation runs first, so a bad form shows its own alert and no network check or
                // request happens.
                if (validate()) {
                    if (isNetworkConnectionAvailable()){
                        hideSoftKeyboard();
                        CreateOtp(); }
                    else{
                        hideSoftKeyboard();
                        showNetworkAlert("There is no network availability. Please check your WiFi or Data connection.",RegistrationActivity.this);}
                }
                break;
            case R.id.tvSignin:
                // Closes this screen and returns to the sign-in screen below it on the back stack.
                finish();
                break;
            case R.id.iv_password_switch:
                clickPasswordSwitch();
                break;
            case R.id.iv_confpassword:
                clickChangePasswordSwitch();
                break;
        }
    }

    public void clickPasswordSwitch(){
        // Toggles between a visible password and a masked one and swaps the eye icon to match.
        passwordOn = !passwordOn;
        if (passwordOn) {
            iv_password_switch.setImageResource(R.drawable.ty_password_on);
            etpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        }else{
            iv_password_switch.setImageResource(R.drawable.ty_password_off);
            etpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }
        // Changing the input type can move the cursor, so it is placed after the last character;
        // an empty field is skipped.
        if(etpassword.getText().length() > 0) {
            etpassword.setSelection(etpassword.getText().length());
        }
    }
    public void clickChangePasswordSwitch(){
        // Same toggle as clickPasswordSwitch, applied to the confirm-password field with its own
        // flag.
        changepasswordOn = !changepasswordOn;
        if (changepasswordOn) {
            iv_confpassword.setImageResource(R.drawable.ty_password_on);
            etConfirmpswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        }else{
            iv_confpassword.setImageResource(R.drawable.ty_password_off);
            etConfirmpswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }
        if(etConfirmpswd.getText().length() > 0) {
            etConfirmpswd.setSelection(etConfirmpswd.getText().length());
        }
    }

    /**
     * A connection that is still CONNECTING counts as available, so a request may start before the
     * link is fully up; a null active network counts as unavailable.
     */
    boolean isNetworkConnectionAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); // Check network availability
        if (activeNetworkInfo == null) { // There are no active networks.
            return false;
        } else {
            boolean isConnected = false;
            NetworkInfo.State network = activeNetworkInfo.getState();
            if (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING) {
                isConnected = true;
            } else {
                isConnected = false;
            }
            return isConnected;
        }
    }

    /**
     * Checks the fields in a fixed order and shows only the first problem it finds. It returns
     * true only when the name and email are filled in, the email matches the platform email
     * pattern, the mobile number has exactly 10 characters, the password is 6 to 12 characters
     * after trimming, and the confirmation equals it.
     */
    private boolean validate() {
        name = etName.getText().toString();
        name = name.trim();
        mobile = etMobile.getText().toString();
        mobile = mobile.trim();
        email = etEmail.getText().toString();
        email = email.trim();
        password = etpassword.getText().toString();
        password = password.trim();
        String confPassword = etConfirmpswd.getText().toString();
        confPassword = confPassword.trim();
        boolean value = false;

        if (name.isEmpty()) {
            hideSoftKeyboard();
            Constants.showAlert("Please enter name.", RegistrationActivity.this);
        } else if (email.isEmpty()) {
            hideSoftKeyboard();
            Constants.showAlert("Please enter email ID.", RegistrationActivity.this);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            hideSoftKeyboard();
            Constants.showAlert("Please enter valid email ID. ", RegistrationActivity.this);
        } else if (mobile.isEmpty()) {
            hideSoftKeyboard();
            Constants.showAlert("Please enter mobile number. ", RegistrationActivity.this);
        } else if (mobile.length() >= 10 && mobile.length() <= 10) {
            if (password.isEmpty() || password.length() == 0) {
                hideSoftKeyboard();
                Constants.showAlert("Please enter password.", RegistrationActivity.this);
            } else if (password.length() < 6 || password.length() > 12) {
                hideSoftKeyboard();
                Constants.showAlert("Password should be minimum of 6 characters & maximum of 12 characters.", RegistrationActivity.this);
            }
            else if (confPassword.isEmpty() || confPassword.length() == 0) {
                hideSoftKeyboard();
                Constants.showAlert("Please enter confirm password.", RegistrationActivity.this);
            }
            else if (!confPassword.equals(password)) {
                hideSoftKeyboard();
                Constants.showAlert("Confirm password must match with password.", RegistrationActivity.this);
            } else {
                value = true;
            }
        } else {
            // Reached when the mobile number is not 10 characters long. For example, 9 digits
            // become 10 characters after the leading "0" is added, which is not 11, so the
            // 10-digit alert is shown and the method returns false.
            hideSoftKeyboard();
            if(mobile.length() > 0){
                // append 0 in front of mobile number
                mobile = "0"+mobile;
                if(mobile.length() == 11){
                    value = Patterns.PHONE.matcher(mobile).matches();
                } else{
                    hideSoftKeyboard();
                    Constants.showAlert("Please enter a valid 10 digit number without the country code.", RegistrationActivity.this);
                }
            } else{
                hideSoftKeyboard();
                Constants.showAlert("Please enter a valid 10 digit number without the country code.", RegistrationActivity.this);
            }

        }

        return value;
    }


    /**
     * Does nothing when no view has focus, because the keyboard needs a focused view's window
     * token to close.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Checks the network again because the state can change between the click handler's check and
     * this call. The progress dialog is shown before the task starts and is dismissed in getOTP.
     */
    private void CreateOtp() {
        if (isNetworkConnectionAvailable()) {
            mAuthProgressDialog.show();
            new GenerateOtp().execute();
        } else {
            mAuthProgressDialog.dismiss();
            showNetworkAlert("There is no network availability. Please check your WiFi or Data connection.", RegistrationActivity.this);
        }
    }

    /**
     * Runs on the UI thread from onPostExecute. The reply must be a JSON object with string fields
     * "status" and "statusMessage". An empty or non-JSON reply, such as the "" returned when the
     * request throws, raises JSONException and shows the generic retry alert.
     */
    private void getOTP(String response) {
        mAuthProgressDialog.dismiss();

        try {
            JSONObject jsonobject = new JSONObject(response);
            String status = jsonobject.getString("status");
            String statusMsg = jsonobject.getString("statusMessage");
            // Compared as text, so a status of "200" in the JSON leads to the OTP screen and any
            // other value shows the server's message with a trailing period.
            if (status.equalsIgnoreCase("200")) {
                application.addEventAnalytics("Otp", "Otp clicked", "Succeeded");
                // The server's statusMessage is passed on as the "otp" extra.
                callOTPActivity(statusMsg);

            } else {
                application.addEventAnalytics("Otp", "Otp clicked", "Failed");
                showAlert(statusMsg + ".", RegistrationActivity.this);
            }
        } catch (JSONException e) {
            showAlert("Something went wrong.Please Try again!", RegistrationActivity.this);
            e.printStackTrace();

        }
    }

    //Show alert message
    public void showAlert(String msg, Context context) {
        // Builds a new dialog on each call, unlike showNetworkAlert, so several of these can be
        // open at once.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("");
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * doInBackground performs the blocking HTTP call off the main thread. onPostExecute passes the
     * body string back to getOTP on the UI thread. The task reads the mobile and email fields,
     * which validate() sets before the task is executed.
     */
    class GenerateOtp extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return generateSignupOTP(Constants.GENERATE_URL);
        }

        @Override
        protected void onPostExecute(String result) {
            getOTP(result);
        }
    }

    /**
     * Posts a JSON body with keys phoneNumber, emailId and type="signup" to the given URL and
     * returns the response body as a string. Any exception is logged and the result stays "", and
     * the finally block shuts down the client's connections on both paths.
     */
    public String generateSignupOTP(String url) {
        InputStream inputStream = null;
        HttpClient httpclient = null;
        String result = "";
        try {
            httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            String json = "";
            JSONObject jsonObject = new JSONObject();
            // accumulate on a new key stores the value as a plain string, just as put would, so
            // each key appears once.
            jsonObject.accumulate("phoneNumber", mobile);
            jsonObject.accumulate("emailId", email);
            jsonObject.accumulate("type", "signup");

            json = jsonObject.toString();
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);

            inputStream = httpResponse.getEntity().getContent();

            // A null content stream yields "Did not work!", which getOTP cannot parse and so
            // reports with the generic retry alert.
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
        } finally {
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        return result;
    }


    /**
     * Joins the lines without their line breaks, which is harmless for a JSON body, then closes
     * the stream. An IOException goes to the caller's catch block.
     */
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;
    }

    /**
     * Hands every entered value to the OTP screen, including the password, so the sign-up can
     * finish there. finish() removes this screen, so back from the OTP screen does not return to
     * the filled-in form.
     */
    private void callOTPActivity(String otpResponse) {
        Intent intent = new Intent(this, OtpActivity.class);
        intent.putExtra("otp", otpResponse);
        intent.putExtra("phone", mobile);
        intent.putExtra("type", "signup");
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("name", name);
        startActivity(intent);
        finish();


    }

    @Override
    protected void onDestroy() {
        // The null check matters because onPause and onStop may already have unregistered it;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        if (receiver != null) {
            this.unregisterReceiver(this.receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // A new receiver is created and registered on every resume and removed again in onPause,
        // so it only runs while the screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-evaluates connectivity with the same rule as the click handler, so a
                // CONNECTING state counts as connected here too.
                String status = isNetworkConnectionAvailable() ? "connected" : "disconnected";
                if (status.equalsIgnoreCase("disconnected")) {
                    if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing()) {
                        // hide() keeps the dialog object so getOTP can still dismiss it when the
                        // pending request finishes.
                        mAuthProgressDialog.hide();
                    }
                    hideSoftKeyboard();
                    showNetworkAlert("There is no network availability. Please check your WiFi or Data connection.", RegistrationActivity.this);
                } else if (status.equalsIgnoreCase("connected")) {
                    // Recovery only closes the network alert; any request that was running is not
                    // restarted here.
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            }
        };
        this.registerReceiver(receiver, intentFilter);
        super.onResume();
    }

    public void showNetworkAlert(String msg,Context context) {
        // Builds and shows a dialog only when none is showing, so a second call during an outage
        // leaves the existing dialog and its message unchanged.
        if (alert == null || !alert.isShowing()) {
            hideSoftKeyboard();
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Dialog_Alert);
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert = builder.create();
            alert.setTitle("");
            alert.setMessage(msg);
            // Not cancelable by back press or outside touch, so it closes only through the Okay
            // button or the receiver's dismiss.
            alert.setCancelable(false);
            if (!alert.isShowing())
                alert.show();
        }
    }

    @Override
    protected void onStop() {
        // Usually already null here because onPause runs first; the check keeps this path from
        // unregistering twice.
        if (receiver != null) {
            this.unregisterReceiver(this.receiver);
            receiver = null;
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so each resume registers exactly one receiver
        // and each pause removes it.
        if (receiver != null) {
            this.unregisterReceiver(this.receiver);
            receiver = null;
        }
        super.onPause();
    }
}
