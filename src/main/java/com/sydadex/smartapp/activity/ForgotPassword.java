/*
 * Runs the forgot-password screen: the user enters a 10-digit mobile number or an email, validate
 * stores it in the mobile or email field, and a background ForgotPasswordTask posts both as JSON
 * to Constants.USER_DETAILS_URL. getStatusMessage parses the reply on the main thread, replaces
 * mobile and email with the server's values and, on status "200", asks the TuyaUser SDK to email a
 * verification code. When that succeeds, the Ok button of the confirmation dialog opens
 * ChangePassword with both values. A connectivity receiver is registered in onResume and dropped
 * on pause, stop or destroy. It shows a single no-network alert and dismisses it when the
 * connection returns.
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
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.utils.Constants;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.sdk.TuyaUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements View.OnClickListener {

    EditText etphoneno;
    Button btnSubmit;
    /**
     * The empty-string defaults mean the request body carries both keys even when validate filled
     * only one. validate, getStatusMessage and changePassword all read or overwrite these two
     * fields.
     */
    String mobile = "";
    String email = "";
    Typeface REGULAR;
    Typeface MEDIUM;
    /**
     * Holds the one dialog built by showAlert(String, Context). Its isShowing check stops a second
     * copy from opening, and the connectivity receiver dismisses it when the network comes back.
     */
    AlertDialog alert;
    TuyaSmartApp application;
    Tracker mTracker;
    String email_phne;
    boolean isvalid;
    /**
     * Shown in onClick before the task starts and dismissed in each outcome branch of
     * getStatusMessage and generateCode. It is not cancelable, so back and outside taps do not
     * close it while the request runs.
     */
    private ProgressDialog mAuthProgressDialog;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the toolbar as the action bar with an empty title and an up arrow, which
        // onOptionsItemSelected handles as android.R.id.home.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initializeAnalytics();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setUI();

    }


    private void initializeAnalytics() {
        // The cast requires the Application object to be a TuyaSmartApp, otherwise it throws
        // ClassCastException. The method then keeps the tracker and records the screen name.
        application = (TuyaSmartApp) getApplication();
        mTracker = application.getDefaultTracker();
        application.setScreenName("Forgot Password");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow hides the keyboard before going back. The call still falls through to
        // super, whose result is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                hideSoftKeyboard();
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUI() {
        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);
        etphoneno = (EditText) findViewById(R.id.etphoneno);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        // Read once here while the field is still empty; validate reads it again on each submit.
        email_phne = etphoneno.getText().toString();
        TextView tv_title = (TextView) findViewById(R.id.tvTitle);
        tv_title.setTypeface(MEDIUM);
        etphoneno.setTypeface(REGULAR);
        btnSubmit.setTypeface(REGULAR);

        // Built once and reused for each submit, so repeated submits re-show the same dialog.
        mAuthProgressDialog = new ProgressDialog(this);
        mAuthProgressDialog.setTitle("Sending verification code");
        mAuthProgressDialog.setMessage("Please wait ...");
        mAuthProgressDialog.setCancelable(false);
    }

    private void CreateOtp() {

        // Hands the current mobile and email to OtpActivity with type "forgetPassword"; finish
        // removes this screen so back does not return to it.
        Intent intent = new Intent(ForgotPassword.this, OtpActivity.class);
        intent.putExtra("phone", mobile);
        intent.putExtra("email",email);
        intent.putExtra("type","forgetPassword");
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnSubmit:
                // Validation runs first so invalid input never reaches the network check. The
                // progress dialog is shown before execute so it covers the whole request.
                if (validate()) {
                    if (isNetworkConnectionAvailable()) {
                        hideSoftKeyboard();
                        mAuthProgressDialog.show();
                        new ForgotPasswordTask().execute();
                    } else {
                        mAuthProgressDialog.dismiss();
                        hideSoftKeyboard();
                        Constants.showAlert("There is no network availability. Please check your WiFi or Data connection", this);
                    }
                }
                break;
        }
    }


    /**
     * Accepts input that is either a valid 10-digit mobile or a valid email. Each call sets the
     * matching field and clears the other, so no earlier value is sent with the new one.
     */
    public boolean validate() {
        boolean bool = false;
        email_phne = etphoneno.getText().toString();
        if (email_phne.isEmpty()) {
            hideSoftKeyboard();
            Constants.showAlert("Please enter email ID / mobile number.", this);
        } else if (!isValidMobile(email_phne) && !isValidEmail(email_phne)) {
            hideSoftKeyboard();
            Constants.showAlert("Please enter valid email ID /10 digit mobile number without the country code.", this);
        } else {
            if (!isValidMobile(email_phne) && isValidEmail(email_phne)) {
                email = email_phne;
                mobile = "";
            } else if (isValidMobile(email_phne) && !isValidEmail(email_phne)) {
                mobile = email_phne;
                email = "";
            }
            bool = true;
        }
        return bool;
    }

    private boolean isValidMobile(String mobile) {
        // The length check comes first, so only exactly 10 characters that also match
        // Patterns.PHONE pass. A 10-character string with a separator, such as "98765-4321", also
        // matches the pattern.
        if (mobile.length() != 10) {
            return false;
        }
        return Patterns.PHONE.matcher(mobile).matches();
    }

    /**
     * Blocking HTTP POST, so it has to run off the main thread, as ForgotPasswordTask does. It
     * sends phoneNumber, emailId and type as a JSON body and returns the raw response text.
     */
    public String getUserDetails(String url, String email, String phoneno) {
        InputStream inputStream = null;
        HttpClient httpclient = null;
        String result = "";
        try {
            httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            JSONObject json = new JSONObject();
            // Both keys are always put; the one validate cleared is sent as an empty string.
            json.put("phoneNumber", phoneno);
            json.put("emailId", email);
            json.put("type", "forgetPassword");
            String jsonString = json.toString();
            StringEntity se = new StringEntity(jsonString);
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
            // Any exception below leaves result as "", which getStatusMessage then fails to parse
            // and answers with a generic alert.
            if (inputStream != null)
                result = convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
        } catch (Exception e) {
            Log.d("InputStream", "" + e.getLocalizedMessage());
        } finally {
            // Shutting down the connection manager in finally releases the connection whether the
            // request succeeded or threw.
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        // Joins lines with no separator, so a body such as {"status":\n"200"} arrives as
        // {"status":"200"}. JSON parsing does not need the line breaks. Decoding uses the platform
        // default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }

    /**
     * execute() passes no parameters, so params is unused; the String result is the response body,
     * which onPostExecute receives on the main thread.
     */
    class ForgotPasswordTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Reads email and mobile as validate left them when the task was started.
            return getUserDetails(Constants.USER_DETAILS_URL, email, mobile);
        }

        protected void onPostExecute(String result) {
            getStatusMessage(result);
        }
    }

    /**
     * Runs on the main thread with the raw body. The fields email and mobile are overwritten with
     * the server's values, so a user who typed only a phone number still gets the code sent to the
     * email the server returned, and ChangePassword receives both. An empty result, from a failed
     * request, throws JSONException here, closes the progress dialog and shows a generic alert.
     */
    private void getStatusMessage(String result) {
        try {
            JSONObject resultObject = new JSONObject(result);
            // getString throws JSONException when any of the four keys is missing. A reply lacking
            // emailId or phoneNumber therefore takes the generic-alert path even when status is
            // 200.
            String status = resultObject.getString("status");
            String statusMessage = resultObject.getString("statusMessage");
            email = resultObject.getString("emailId");
            mobile = resultObject.getString("phoneNumber");
            // Status is compared as text, and getString also converts a bare number, so both "200"
            // and 200 in the reply match.
            if (status.equalsIgnoreCase("200")) {
                // The progress dialog stays open here; generateCode's callbacks dismiss it.
                generateCode();
            } else if (status.equalsIgnoreCase("201")) {
                showErrorAlert(" User Not Found", "The mobile number / email ID you have entered does not exist with us, please use a valid mobile number / email ID.", this);
                mAuthProgressDialog.dismiss();
            } else {
                Constants.showAlert(statusMessage + ".", this);
                mAuthProgressDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mAuthProgressDialog.dismiss();
            Constants.showAlert("Something went wrong.Please Try again!", this);
        }
    }

    public void showErrorAlert(String title, String msg, Context context) {
        // Only closes the dialog, unlike showAlert(String, String, Context), whose Ok also opens
        // ChangePassword.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Dialog_Alert);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

    public void showAlert(String title, String msg, Context context) {
        // Its Ok button is the only caller of changePassword, so ChangePassword opens only after
        // the user acknowledges that the code was sent.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Dialog_Alert);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changePassword();
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

    private boolean isValidEmail(String emailaddress) {
        java.util.regex.Pattern p = Patterns.EMAIL_ADDRESS;
        Matcher m = p.matcher(emailaddress);
        return m.matches();
    }


    public void hideSoftKeyboard() {
        // Needs a focused view for its window token; with nothing focused it does nothing.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means no connection. CONNECTING counts as available, so a submit
        // during connection setup still starts the request.
        if (info == null)
            return false;
        NetworkInfo.State network = info.getState();

        return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
    }

    public void generateCode() {

        // Uses the email field as getStatusMessage set it from the server reply, not the text the
        // user typed.
        TuyaUser.getUserInstance().getEmailValidateCode("91", email, new IValidateCallback() {
            @Override
            public void onSuccess() {
                mAuthProgressDialog.dismiss();
                showAlert("OTP Generated", "A one time verification code has been sent to your registered email ID for resetting the password. Please enter the verification code as received in the email.", ForgotPassword.this);

            }

            @Override
            public void onError(String code, String error) {
                mAuthProgressDialog.dismiss();
                // A null error gets a fixed message. The SDK's "username error" is mapped to the
                // same User Not Found dialog that status "201" gets.
                if (error != null) {
                    if (error.equalsIgnoreCase("username error")) {
                        showErrorAlert("User Not Found", "The mobile number/email ID you have entered does not exist with us, please use a valid mobile number/email ID.", ForgotPassword.this);
                    } else {
                        Constants.showAlert(error + ".", ForgotPassword.this);
                    }
                } else {
                    Constants.showAlert("Something went wrong.", ForgotPassword.this);
                }
            }
        });

    }


    private void changePassword() {

        // Unlike CreateOtp it does not call finish, so back from ChangePassword returns to this
        // screen.
        Intent intent = new Intent(ForgotPassword.this, ChangePassword.class);
        intent.putExtra("phone", mobile);
        intent.putExtra("email", email);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            this.unregisterReceiver(this.receiver);
            receiver = null;

        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Recreated on every onResume. It is registered here and unregistered in whichever of
        // onPause, onStop or onDestroy runs first; the null check stops a second unregister.
        this.receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Rechecks the active network instead of reading the broadcast's extras, so
                // CONNECTING also counts as connected.
                String status = isNetworkConnectionAvailable() ? "connected" : "disconnected";

                if (status.equalsIgnoreCase("disconnected")) {

                    if (mAuthProgressDialog != null && mAuthProgressDialog.isShowing()) {
                        // hide keeps the dialog object, so a later mAuthProgressDialog.show()
                        // reuses it.
                        mAuthProgressDialog.hide();
                    }
                    hideSoftKeyboard();
                    showAlert("There is no network availability. Please check your WiFi or Data connection.", ForgotPassword.this);
                } else if (status.equalsIgnoreCase("connected")) {
                    // Only the dialog held in alert is closed; dialogs from Constants.showAlert or
                    // showErrorAlert stay open.
                    if (alert != null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }

            }
        };
        this.registerReceiver(this.receiver, filter);
        super.onResume();
    }

    public void showAlert(String msg, Context context) {
        // Skips building a new dialog while one is already showing, so repeated disconnect
        // broadcasts leave a single alert on screen.
        if ((alert == null) || (!alert.isShowing())) {
            hideSoftKeyboard();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Dialog_Alert);
            alertDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert = alertDialog.create();
            alert.setTitle("");
            alert.setMessage(msg);
            alert.setCancelable(false);
            if (!alert.isShowing())
                alert.show();
        }
    }

    @Override
    protected void onStop() {
        if (receiver != null) {
            this.unregisterReceiver(this.receiver);
            receiver = null;

        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (receiver != null) {
            this.unregisterReceiver(this.receiver);
            receiver = null;

        }
        super.onPause();
    }
}
