/*
 * Resets an account password in two stages. First it checks the contact field, the new password,
 * its confirmation and the verification code locally. It then asks TuyaUser to reset the email
 * password with the entered code, and only if that succeeds does an AsyncTask post the new
 * password to a web service. valid() sets the shared fields email, phone and password, which
 * changePasswordSdk() and the background task read later, so valid() must run first. One progress
 * dialog covers both stages, and checkStatus() ends with a dialog leading to login or with an
 * error alert, while a connectivity receiver active between onResume and onPause shows or
 * dismisses a single network alert.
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.utils.Constants;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.sdk.TuyaUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener
{

    /**
     * etemail and etphoneno are disabled in setUI, so their text comes only from the launching
     * intent; valid() reads the contact value from etphoneno alone.
     */
    EditText etverificationcode,etemail,etphoneno,etnewPswd, etconfirmpswd;
    Button btnSubmit;
    /**
     * Set by valid() from the trimmed new-password field, then sent both to the SDK reset and in
     * the JSON request body.
     */
    String password;
    /**
     * phone and email start empty so the request body always carries both keys; valid() overwrites
     * whichever one the contact value matches.
     */
    String phone = "";
    String email = "";
    /**
     * Trimmed text of etphoneno, classified in valid() as a mobile number or an email address.
     */
    String email_phone;
    ImageView iv_password_switch, iv_confpassword;
    /**
     * Both toggles start false, meaning hidden text, and are flipped by the eye icons.
     */
    private boolean passwordOn;
    private boolean changepasswordOn;
    /**
     * Non-null only between onResume and the first of onPause, onStop or onDestroy; clearing it
     * after unregistering stops a second unregisterReceiver call, which would throw
     * IllegalArgumentException.
     */
    private BroadcastReceiver receiver;
    Typeface REGULAR, MEDIUM;
    private ProgressDialog mAuthProgressDialog;
    /**
     * The single network dialog, kept so the receiver can dismiss it when connectivity returns and
     * so showNetworkAlert does not stack copies.
     */
    AlertDialog alert;

    // Google Analytics
    TuyaSmartApp application;
    Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //activity created
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Google Analytics
        initializeAnalytics();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // setUI looks views up by id, so it must run after setContentView.
        setUI();
    }

    // Google Analytics
    private void initializeAnalytics() {
        application = (TuyaSmartApp) getApplication();
        // Google Analytics
        mTracker = application.getDefaultTracker();
        // The screen name is set on the tracker before the screen-view hit is sent, so the hit
        // carries it.
        mTracker.setScreenName("Reset Password");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The keyboard is hidden before leaving so it does not stay open over the previous
                // screen.
                hideSoftKeyboard();
                onBackPressed();
                break;
        }
        // Home is not reported as consumed; after onBackPressed the superclass result is still
        // returned.
        return super.onOptionsItemSelected(item);
    }

    //Initializing UI components
    private void setUI()
    {
        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);
        etverificationcode = (EditText) findViewById(R.id.etverificationcode);
        etemail = (EditText) findViewById(R.id.etemail);
        etphoneno = (EditText) findViewById(R.id.etphoneno);
        etemail.setEnabled(false);
        etphoneno.setEnabled(false);
        etnewPswd = (EditText)findViewById(R.id.etnewPswd);
        etconfirmpswd = (EditText)findViewById(R.id.etconfirmpswd);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        iv_password_switch = (ImageView)findViewById(R.id.iv_password_switch);
        iv_confpassword = (ImageView)findViewById(R.id.iv_confpassword);
        btnSubmit.setOnClickListener(this);
        iv_confpassword.setOnClickListener(this);
        iv_password_switch.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(MEDIUM);
        etverificationcode.setTypeface(REGULAR);
        etphoneno.setTypeface(REGULAR);
        etnewPswd.setTypeface(REGULAR);
        etconfirmpswd.setTypeface(REGULAR);
        btnSubmit.setTypeface(REGULAR);

        //Getting the extra fields
        Intent intent = getIntent();
        if (intent.getExtras() != null)
        {
            // This local phone only fills the field's text; the phone field stays empty until
            // valid() sees a value matching only the mobile pattern.
            String phone = intent.getStringExtra("phone");
            // This assigns the email field, so it is what changePasswordSdk sends unless valid()
            // replaces it.
            email = intent.getStringExtra("email");
            etphoneno.setText(phone);
            etemail.setText(email);
        }

        mAuthProgressDialog = new ProgressDialog(this);
        mAuthProgressDialog.setTitle("Changing Password");
        mAuthProgressDialog.setMessage("Please wait ...");
        // Not cancelable, so the user cannot dismiss it while the SDK call or request is running.
        mAuthProgressDialog.setCancelable(false);
    }

    //On Click listeners
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {

            case R.id.btnSubmit:
                boolean valid = valid();
                if(valid)
                {
                    // The dialog is shown before the network check, which is why the offline
                    // branch has to hide it again.
                    mAuthProgressDialog.show();
                    if (isNetworkConnectionAvailable())
                    {
                        hideSoftKeyboard();
                        changePasswordSdk();

                    }
                    else {
                        mAuthProgressDialog.hide();
                        hideSoftKeyboard();
                        showNetworkAlert("There is no network availability. Please check your WiFi or Data connection.", this);
                    }
                }
                break;

            case R.id.iv_password_switch:
                clickPasswordSwitch();
                break;

            case R.id.iv_confpassword:
                clickChangePasswordSwitch();
                break;
        }
    }

    //To toggle the visibility of the new password
    public void clickPasswordSwitch()
    {

        // the eye is used to let the user see the password that is typed
        if (!passwordOn)
        {
            passwordOn = true;
            iv_password_switch.setImageResource(R.drawable.ty_password_on);
            // Switching to the visible-password variation shows the typed characters; the else
            // branch restores masked text input.
            etnewPswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else
        {
            passwordOn = false;
            iv_password_switch.setImageResource(R.drawable.ty_password_off);
            etnewPswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Keeps the cursor at the end of the text after the input type changes; skipped for empty
        // text.
        if (etnewPswd.getText().length() > 0)
        {
            etnewPswd.setSelection(etnewPswd.getText().length());
        }
    }

    //To toggle the visibility of the confirm password
    public void clickChangePasswordSwitch()
    {
        // the eye is used to let the user see the password that is typed
        if (!changepasswordOn)
        {
            changepasswordOn = true;
            iv_confpassword.setImageResource(R.drawable.ty_password_on);
            etconfirmpswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else
        {
            changepasswordOn = false;
            iv_confpassword.setImageResource(R.drawable.ty_password_off);
            etconfirmpswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (etconfirmpswd.getText().length() > 0)
        {
            etconfirmpswd.setSelection(etconfirmpswd.getText().length());
        }
    }

    //to check whether the mobile number is valid or not using regex
    private boolean isValidMobile(String phone)
    {
        // Only exactly 10 characters reach the regex, so a 9- or 11-digit number fails here
        // without matching.
        if(phone.length() != 10)
        {
            return false;
        }
        else
        {
            Pattern phonepattern = Patterns.PHONE;
            Matcher phonematcher = phonepattern.matcher(phone);
            return (phonematcher.matches());
        }
    }

    //to check whether the email ID is valid or not using regex
    private boolean isValidEmail(String emailID)
    {
        Pattern emailpattern = Patterns.EMAIL_ADDRESS;
        Matcher emailmatcher = emailpattern.matcher(emailID);
        return (emailmatcher.matches());
    }

    //Validation
    public boolean valid()
    {
        // Only the contact check can set bool to true; every later rule can only clear it, so all
        // checks must pass for true.
        boolean bool = false;
        email_phone = etphoneno.getText().toString().trim();
        password = etnewPswd.getText().toString().trim();
        String confPass = etconfirmpswd.getText().toString().trim();

        if (email_phone.isEmpty() || email_phone.length() == 0)
        {
            hideSoftKeyboard();
            Constants.showAlert("Please enter email ID / mobile number.", this);
        }
        else if (isValidMobile(email_phone) || isValidEmail(email_phone))
        {
            bool = true;
        }
        else
        {
            hideSoftKeyboard();
            Constants.showAlert("Please enter valid email ID / mobile number.", this);
        }

        // A value matching only the email pattern becomes email, and one matching only the phone
        // pattern becomes phone; a value matching both or neither leaves both fields as they were.
        if (!isValidMobile(email_phone) && isValidEmail(email_phone))
        {
            email = email_phone;
            etphoneno.getText().toString();
        }

        if (isValidMobile(email_phone) && !isValidEmail(email_phone))
        {
            phone = email_phone;
            etphoneno.getText().toString();
        }

        // Only the first failing password rule shows an alert, but an alert from the contact check
        // above can appear in the same call.
        if (password.length() == 0)
        {
            hideSoftKeyboard();
            bool = false;
            Constants.showAlert("Please enter new password.", this);
        }
        else if(!(password.length() >= 6 && password.length() <= 12))
        {
            hideSoftKeyboard();
            bool = false;
            Constants.showAlert("Password should be minimum of 6 characters & maximum of 12 characters.", this);
        }
        else if(etconfirmpswd.getText().toString().length() == 0)
        {
            hideSoftKeyboard();
            bool = false;
            Constants.showAlert("Please enter confirm password.", this);
        }
        else if(!confPass.equals(password))
        {
            hideSoftKeyboard();
            bool = false;
            Constants.showAlert("Confirm password must match with new password.", this);
        }
        else if(etverificationcode.getText().toString().length() == 0)
        {
            hideSoftKeyboard();
            bool = false;
            Constants.showAlert("Please enter verification code.", this);
        }
        return bool;
    }

    //To hide soft keyboard
    public void hideSoftKeyboard()
    {
        // With nothing focused there is no window token and no keyboard to hide.
        if(getCurrentFocus()!=null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    //Check for internet connection
    boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        if (info == null) {
            return false;
        }
        NetworkInfo.State network = info.getState();
        // CONNECTING also counts as available, so a request may start before the link is fully up.
        return (network == NetworkInfo.State.CONNECTED
                || network == NetworkInfo.State.CONNECTING);
    }


    //Check the status which we get after change password and display the alert to login
    private void checkStatus(String resultString)
    {
        try
        {
            // Any text that is not JSON, including the "" or "Did not work!" returned by
            // changePassword, throws JSONException and shows the generic alert below.
            JSONObject jObj = new JSONObject(resultString);
            String StatusCode = jObj.getString("status");
            String messageToUser = jObj.getString("statusMessage");

            // Status is compared as text, so the call succeeds only when it reads "200", case
            // aside.
            if (StatusCode.equalsIgnoreCase("200"))
            {
                application.addEventAnalytics("Change Password", "Change Password clicked", "Succeeded");
                showChangePassword(messageToUser + ".", this);
            }
            else
            {
                application.addEventAnalytics("Change Password", "Change Password clicked", "Failed");
                Constants.showAlert(messageToUser + '.', this);
            }
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
            Constants.showAlert("Something went wrong.Please Try again!", this);
        }
    }

    public void showChangePassword(String str, Context context) {
        // Not cancelable, so Ok is the only way out, and it always leads to login.
        AlertDialog.Builder Builder = new AlertDialog.Builder(context, R.style.Dialog_Alert);
        Builder.setTitle("");
        Builder.setMessage(str);
        Builder.setCancelable(false);
        Builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface varDialog, int whichButton) {
                varDialog.cancel();
                callLogin();
            }
        });

        Builder.show();

    }

    //To take to the login page
    private void callLogin() {
        Intent dashboard = new Intent(this, IotLogin.class);
        startActivity(dashboard);
        // Finishing removes this screen so Back from login does not return to it.
        finish();
    }

    //API call for change password to save the new changed password which will be used when user logins
    private String changePassword(String urlWS, String phone, String email)
    {
        InputStream inputStream = null;
        HttpClient httpclient = null;
        String result = "";
        try
        {
            // 1. create HttpClient
            httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(urlWS);

            // Add data to send
            String json;
            // phone or email may still be the empty string, and password is read from the field
            // rather than passed in.
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("phoneNumber", phone);
            jsonObject.accumulate("emailId", email);
            jsonObject.accumulate("password", password);
            jsonObject.accumulate("OS", "Android");
            jsonObject.accumulate("version", "4.5");
            jsonObject.accumulate("device", "Moto");
            // convert JSONObject to JSON to String
            json = jsonObject.toString();

            // set json to StringEntity
            StringEntity se = new StringEntity(json);

            // set httpPost Entity
            httpPost.setEntity(se);

            // Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 3. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 4. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 5. convert inputstream to string
            if (inputStream != null)
            {
                // The whole body is read into one string for checkStatus.
                result = convertInputStreamToString(inputStream);
            }
            else
            {
                result = "Did not work!";
            }
        }
        catch (Exception e)
        {
            Log.d("InputStream", "" + e.getLocalizedMessage());
            // Any failure, whether network, HTTP or JSON building, yields "", which checkStatus
            // then reports as a generic error.
            result = "";
        } finally {
            // Shutting down the connection manager in finally releases its connections on both
            // success and failure.
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        } // 6. return result
        return result;
    }

    //Converting InputStream into string
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        // readLine drops line breaks and the lines are joined with no separator, so
        // "{\n\"status\":\"200\"\n}" becomes "{"status":"200"}", which still parses.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
        result += line;

        // Only the stream is closed here.
        inputStream.close();
        return result;
    }

    //To change the password
    public void changePasswordSdk()
    {

        // The reset uses only email, the fixed "91", the untrimmed verification code and the
        // trimmed password, so email must hold an address by this point.
        TuyaUser.getUserInstance().resetEmailPassword("91", email, etverificationcode.getText().toString(), password, new IResetPasswordCallback() {
            @Override
            public void onSuccess()
            {
                // The web-service update starts only after the SDK reset succeeds, and the
                // progress dialog stays up until that task finishes.
                new ChangePasswordTask().execute();
            }

            @Override
            public void onError(String code, String error)
            {
                // The dialog is dismissed on error because no background task will follow to
                // dismiss it.
                mAuthProgressDialog.dismiss();

                // This exact SDK message, matched without regard to case, is replaced by a
                // friendlier text; other errors are shown as given.
                if (error.equalsIgnoreCase("email code wrong"))
                {
                    Constants.showAlert("Please enter the valid verification code sent to your registered email ID.", ChangePassword.this);
                }
                else {
                    Constants.showAlert(error + ".", ChangePassword.this);
                }

            }
        });

    }

    /**
     * An inner class, so doInBackground reads the activity's phone, email and password fields as
     * they are when it runs.
     */
    class ChangePasswordTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            // The params are unused because execute() is called with no arguments.
            return changePassword(Constants.CHANGE_URL, phone, email);
        }

        @Override
        protected void onPostExecute(String s) {

            // The dialog is dismissed before checkStatus so the result dialog is not shown
            // underneath it.
            mAuthProgressDialog.dismiss();
            checkStatus(s);
        }
    }

    //To unregister the receiver
    @Override
    protected void onDestroy() {
        // After onPause or onStop the receiver is usually already null, so this only unregisters
        // it if those did not run.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // A new receiver is registered on every resume, matching the unregister in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String connectivityStatus;
                // Because CONNECTIVITY_ACTION is a sticky broadcast, onReceive runs soon after
                // registration, so an offline device sees the alert on each resume.
                if (isNetworkConnectionAvailable()) {
                    connectivityStatus = "connected";
                } else {
                    connectivityStatus = "disconnected";
                }
                if (connectivityStatus.equalsIgnoreCase("disconnected")) {
                    hideSoftKeyboard();
                    showNetworkAlert("There is no network availability. Please check your WiFi or Data connection.", ChangePassword.this);

                } else if (connectivityStatus.equalsIgnoreCase("connected") && alert != null && alert.isShowing()) {
                    alert.dismiss();
                }
            }
        };
        registerReceiver(receiver, filter);
        super.onResume();
    }

    public void showNetworkAlert(String str, Context context)
    {
        // A new dialog is built only if none exists or the last one is closed, so repeated
        // broadcasts do not stack alerts.
        if (alert == null || !alert.isShowing()) {
            hideSoftKeyboard();
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Alert);
            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface varDialog, int whichButton) {
                    varDialog.cancel();
                }
            });

            // The dialog is created first and kept in alert so the receiver can dismiss it later.
            alert = builder.create();
            alert.setTitle("");
            alert.setMessage(str);
            alert.setCancelable(false);
            if (!alert.isShowing()) {
                alert.show();
            }
        }

    }


    @Override
    protected void onStop() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Unregistering on pause stops broadcasts while the screen is not in the foreground.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onPause();
    }
}
