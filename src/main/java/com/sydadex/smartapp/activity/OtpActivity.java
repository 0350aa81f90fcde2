/*
 * Runs the one-time-code step of signup and password recovery, with the expected code, contact
 * details and flow type taken from the launching Intent. Submitting runs validateOtp. For recovery
 * it then opens ChangePassword. For signup it chains registerSdk, CallRegister, HttpAsyncTask,
 * checkStatus and onClickLogin, ending on the dashboard. Resend runs ResendOtpTask, and
 * getStatusMessage replaces the stored code. The fields otp, email, phoneno, password and type,
 * and one progress dialog, are shared by the UI thread, the SDK callbacks and the background
 * tasks.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.utils.Constants;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;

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

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    TuyaSmartApp application;
    Tracker mTracker;
    EditText etotp;
    Button btnSubmit;
    TextView etphoneno;
    TextView tvresend;
    ImageView ivedit;

    /**
     * type picks the flow ("signup" or "forgetPassword"). otp is the code that input must match.
     * phne is a copy of the contact field taken on the UI thread, so ResendOtpTask never reads the
     * view from its background thread.
     */
    String type,otp,phoneno,name,email,phne;
    String password;
    /**
     * One dialog serves both signup and resend. Its title is set in setUI and is overwritten when
     * a resend happens while online.
     */
    private ProgressDialog mAuthProgressDialog;
    /**
     * Kept so showNetworkAlert can avoid stacking dialogs and the connectivity receiver can
     * dismiss the dialog once the network returns.
     */
    AlertDialog alert;
    /**
     * A new receiver is created on every resume and set to null after unregistering. Without that
     * guard, onPause, onStop and onDestroy would each unregister it, and a second unregister
     * throws IllegalArgumentException.
     */
    private BroadcastReceiver receiver;
    Typeface REGULAR,MEDIUM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // Runs before setUI, so application is set before any SDK or task callback calls
        // addEventAnalytics.
        initializeAnalytics();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setUI();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow goes through onBackPressed, so it opens RegistrationActivity instead of
        // simply closing this screen.
        if (id == android.R.id.home) {
            hideSoftKeyboard();
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUI() {
        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);

        mAuthProgressDialog = new ProgressDialog(this);
        mAuthProgressDialog.setTitle("Creating Account");
        mAuthProgressDialog.setMessage("Please wait ...");
        mAuthProgressDialog.setCancelable(false);
        etotp = findViewById(R.id.etotp);
        etphoneno = findViewById(R.id.etphoneno);
        btnSubmit = findViewById(R.id.btnSubmit);
        tvresend=findViewById(R.id.tvresend);
        ivedit=findViewById(R.id.ivedit);

        tvresend.setOnClickListener(this);
        ivedit.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        TextView tvTitle=findViewById(R.id.tvTitle);
        tvTitle.setTypeface(MEDIUM);
        TextView tvaccount=findViewById(R.id.tvaccount);
        tvaccount.setTypeface(REGULAR);
        tvresend.setTypeface(REGULAR);
        btnSubmit.setTypeface(REGULAR);
        etotp.setTypeface(REGULAR);
        etphoneno.setTypeface(REGULAR);

        Intent i=getIntent();
        // When extras exist, "type" must be present, because equalsIgnoreCase is called on it
        // directly. name and password are read only for signup, which is the only flow that uses
        // them.
        if(i.getExtras()!=null){
            otp=i.getStringExtra("otp");
            phoneno=i.getStringExtra("phone");
            type=i.getStringExtra("type");
            email=i.getStringExtra("email");
            if(type.equalsIgnoreCase("signup")){
                name=i.getStringExtra("name");
                password=i.getStringExtra("password");
            }
            etphoneno.setText(phoneno);
        }
    }


    private void registerSdk(){
        // Registers with the Tuya SDK using email and password, passing the fixed first argument
        // "91". Success hands off to CallRegister for the server-side account. Failure hides the
        // dialog, records the failed event, and turns the SDK's "username is exists" message into
        // the existing-user text.
        TuyaUser.getUserInstance().registerAccountWithEmail("91", email, password, new IRegisterCallback() {
            @Override
            public void onSuccess(User user) {
                hideSoftKeyboard();
                CallRegister();
            }

            @Override
            public void onError(String code, String error) {
                mAuthProgressDialog.hide();
                application.addEventAnalytics("SignUp", "SignUp Clicked", "SignUp Failed");
                hideSoftKeyboard();
                if(error.equalsIgnoreCase("username is exists")){
                    Constants.showAlert("The user details entered exist with us already, please use the forgot password option to reset the password if you have forgotten the password.", OtpActivity.this);
                }else {
                    Constants.showAlert(error + ".", OtpActivity.this);
                }
            }
        });
    }
    private void CallRegister() {

        // Connectivity is checked again because the SDK round trip happens between the first check
        // in onClick and this request. When offline, the dialog shown in onClick is hidden here.
        if (isNetworkConnectionAvailable()) {
            new HttpAsyncTask().execute();
        } else {
            hideSoftKeyboard();
            Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.", this);
            mAuthProgressDialog.hide();
        }
    }
    private void initializeAnalytics() {
        application = (TuyaSmartApp) getApplication();
        mTracker = application.getDefaultTracker();
        application.setScreenName("Otp");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Makes the contact field editable, so a resend or submit can use a different email or
            // number.
            case R.id.ivedit:
                etphoneno.setEnabled(true);
                break;
            case R.id.tvresend:
                // The dialog is shown even when offline, and only the title change depends on
                // connectivity. The ResendOtpTask result later dismisses the dialog.
                if (isNetworkConnectionAvailable()) {
                    mAuthProgressDialog.setTitle("Submitting OTP..");
                }
                mAuthProgressDialog.show();
               // The field is read here, on the UI thread, before the task starts.
               phne =etphoneno.getText().toString();
                new ResendOtpTask().execute();
                break;
            case R.id.btnSubmit:
                if(validateOtp()){
                    // Recovery does not touch the network here. The field text is forwarded as
                    // "email" and the original phone extra as "phone".
                    if(type.equalsIgnoreCase("forgetPassword")){

                        email=etphoneno.getText().toString();
                        Intent i=new Intent(this,ChangePassword.class);
                        i.putExtra("phone",phoneno);
                        i.putExtra("email",email);
                        startActivity(i);
                        finish();
                    }else {

                        if (isNetworkConnectionAvailable()) {

                            hideSoftKeyboard();
                            // Shown before registerSdk. It is closed by registerSdk's error
                            // callback, by CallRegister, by checkStatus or by onClickLogin,
                            // depending on where the chain stops.
                            mAuthProgressDialog.show();
                            registerSdk();
                        }else{
                            mAuthProgressDialog.hide();
                            hideSoftKeyboard();
                            showNetworkAlert("There is no network availability. Please check your WiFi or Data connection.",this);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts exactly 10 characters that also match Patterns.PHONE. For example, "0123456789"
     * passes, while "+910123456789" (13 characters) fails on length before the pattern is tried.
     */
    private boolean isValidMobile(String phone) {
        if(phone.length()!=10){
            return false;
        }else {
            return Patterns.PHONE.matcher(phone).matches();
        }
    }

    boolean isNetworkConnectionAvailable(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) return false;
        NetworkInfo.State network = info.getState();
        // CONNECTING counts as available, so a request can start before the link is fully up. A
        // null active network means offline.
        return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);

    }

    /**
     * Checks run in order: the field is non-empty, it is a 10-digit number or an email, the OTP is
     * non-empty, and the OTP matches otp. Each failure shows an alert and returns false. Only the
     * final branch sets valid to true.
     */
    public boolean validateOtp() {
        boolean valid = false;

         String  phone = etphoneno.getText().toString().trim();
         String  enteredOtp = etotp.getText().toString().trim();

         if(phone.isEmpty()){
             hideSoftKeyboard();
             Constants.showAlert("Please enter email ID / mobile number.",this);
         }else if(!isValidMobile(phone) && !isValidEmail(phone)){
             hideSoftKeyboard();
             Constants.showAlert("Please enter email ID / mobile number.",this);
         }else if(enteredOtp.isEmpty()){
            hideSoftKeyboard();
            Constants.showAlert("Please enter valid OTP.",this);
        }else if(!enteredOtp.equalsIgnoreCase(otp)){
            hideSoftKeyboard();
            Constants.showAlert("Please enter valid OTP.",this);
        }else {
             // If the field holds an email, it replaces the email field that registerSdk, POST and
             // onClickLogin later read. A phone-number entry leaves email and phoneno unchanged.
             if (!isValidMobile(phone) && isValidEmail(phone)) {
                 email=phone;

             }else if (isValidMobile(phone)) {
                 isValidEmail(phone);
             }
            valid=true;
        }
        return valid;
    }

    public void  hideSoftKeyboard() {
        // The window token comes from the focused view, so with nothing focused there is no
        // keyboard to hide and the call is skipped.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Sends registration on a background thread and hands the body to checkStatus on the UI
     * thread. execute passes no arguments, and the request data comes from the activity fields.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            return POST(Constants.REGISTER_URL, name, phoneno,email, password);
        }


        @Override
        protected void onPostExecute(String result) {
            checkStatus(result);
        }
    }

    /**
     * Posts a JSON body with phoneNumber, emailId and the current type. It returns the response
     * text, "Did not work!" when there is no content stream, or "" if anything throws. The
     * connection manager is shut down in finally on every path.
     */
    public String generateSignupOTP(String signup_url,String emailId,String phoneNo) {

        InputStream inputStream = null;
        HttpClient httpclient = null;
        String result = "";
        try {

            httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(signup_url);

            String json;
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("phoneNumber", phoneNo);
            jsonObject.accumulate("emailId", emailId);
            jsonObject.accumulate("type",type);

            json = jsonObject.toString();

            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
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
        // Either fallback string is not JSON, so getStatusMessage ends in its JSONException branch
        // and shows the generic retry alert.
        return result;
    }

    /**
     * Reads line by line and joins the lines without separators, which keeps JSON intact but drops
     * line breaks.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }

    public void showResendAlert(String msg, Context context) {
        // A non-cancelable dialog, so only its Ok button closes it.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context,R.style.Dialog_Alert);
        alertDialog.setTitle("");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
        alertDialog.show();
    }
    class ResendOtpTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... Strings){
            // The snapshot is sorted by format. An email replaces email, a 10-digit number
            // replaces phoneno, and anything else leaves both as they were. Both fields are sent,
            // so the request can carry the previous value of the one not entered.
            if(isValidEmail(phne)) {
                email=phne;
            }else if(isValidMobile(phne)) {
                phoneno=phne;
            }
            return generateSignupOTP(Constants.GENERATE_URL,email,phoneno);

        }

        @Override
        protected void onPostExecute(String result) {
            // dismiss, not hide, because the resend is finished either way.
            mAuthProgressDialog.dismiss();
            getStatusMessage(result);
        }
    }

    private void getStatusMessage(String result){
        try {
            // Convert String to json object
            JSONObject json = new JSONObject(result);
            String status = json.getString("status");
            String statusMessage = json.getString("statusMessage");
            // On "200" the statusMessage carries the new code, which replaces otp, so later
            // submits are checked against the resent code. Any other status shows the server's
            // message.
            if (status.equalsIgnoreCase("200")) {
                otp=statusMessage;
                showResendAlert("OTP has been sent to your registered mobile number.",OtpActivity.this);
            } else {
                Constants.showAlert(statusMessage + ".", OtpActivity.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Constants.showAlert("Something went wrong.Please Try again!", OtpActivity.this);
        }

    }

    private void callOtp(String result){

        if(email.length()>0){
            etphoneno.setText(email);
        }else{
            etphoneno.setText(phoneno);
        }
    }


    /**
     * Uses the same request and fallback pattern as generateSignupOTP, but with registration
     * fields plus fixed OS, version and device values.
     */
    public String POST(String url, String name, String phoneno,String email, String pwd) {

        InputStream inputStream = null;
        HttpClient httpclient = null;
        String result = "";
        try {

            // 1. create HttpClient
            httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httpPost = new HttpPost(url);

            String json = "";
            // 3. build jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("userName", name);
            jsonObject.accumulate("phoneNumber", phoneno);
            jsonObject.accumulate("emailId", email);
            jsonObject.accumulate("password", pwd);
            jsonObject.accumulate("OS", "Android");
            jsonObject.accumulate("version", "4.5");
            jsonObject.accumulate("device", "Moto");

            // 4. convert JSONObject to JSON to String
            json = jsonObject.toString();

            // 5. set json to StringEntity
            StringEntity se = new StringEntity(json);

            // 6. set httpPost Entity
            httpPost.setEntity(se);

            // 7. Set some headers to inform server about the type of the content
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // 8. Execute POST request to the given URL
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // 9. receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // 10. convert inputstream to string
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

    private void checkStatus(String result){
        try {
            // Convert String to json object
            JSONObject json = new JSONObject(result);
             String status = json.getString("status");
            String statusMessage = json.getString("statusMessage");
            // On "200" the progress dialog stays visible through login, and onClickLogin's
            // callbacks close it. "201" maps to the existing-user text. Any other status shows
            // statusMessage.
            if(status.equalsIgnoreCase("200")){
                onClickLogin();
                application.addEventAnalytics("SignUp", "SignUp Clicked", "SignUp Success");
            }else{
                application.addEventAnalytics("SignUp", "SignUp Clicked", "SignUp Failed");
                mAuthProgressDialog.hide();
                Constants.showAlert(status.equalsIgnoreCase("201") ? "The user details entered exist with us already, please use the forgot password option to reset the password if you have forgotten the password." : statusMessage + ".",OtpActivity.this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A missing status or statusMessage key, or a non-JSON body, lands here, so the dialog
            // is hidden here too.
            mAuthProgressDialog.hide();
            Constants.showAlert("Something went wrong.Please Try again!", OtpActivity.this);
        }

    }
    @Override
    public void onBackPressed() {
        // Back always opens RegistrationActivity and finishes, so it never returns to whichever
        // screen launched this one.
        Intent i=new Intent(this,RegistrationActivity.class);
        startActivity(i);
        finish();
    }

    public void onClickLogin() {
        // Logs in with the same email and password that registerSdk used.
        TuyaUser.getUserInstance().loginWithEmail("91", email, password, new ILoginCallback() {
            @Override
            public void onSuccess(User user) {

                mAuthProgressDialog.dismiss();
                Intent in = new Intent(OtpActivity.this,DashboardActivity.class);
                startActivity(in);
                // finishAffinity closes the signup screens below the dashboard, so Back from the
                // dashboard cannot return to them.
                finishAffinity();
            }

            @Override
            public void onError(String code, String error) {

                mAuthProgressDialog.hide();
                Constants.showAlert(error+".", OtpActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Normally already null, because onPause unregistered the receiver.
        if(receiver!=null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
    @Override
    protected void onResume(){
        final IntentFilter filter = new IntentFilter();
        // Listens for connectivity broadcasts only between onResume and onPause, because onPause
        // unregisters the receiver.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                String status;

                // Connectivity is recomputed from ConnectivityManager instead of being read from
                // the broadcast extras.
                if(isNetworkConnectionAvailable()){
                    status="connected";
                }else {
                    status="disconnected";
                }
                if(status.equalsIgnoreCase("disconnected")){
                    // On loss, any visible progress dialog is hidden and a single network alert is
                    // shown. Restoring the network later dismisses that alert automatically.
                    if(mAuthProgressDialog != null && mAuthProgressDialog.isShowing()){
                        mAuthProgressDialog.hide();
                    }
                    hideSoftKeyboard();
                    showNetworkAlert("There is no network availability. Please check your WiFi or Data connection.",OtpActivity.this);
                }else if(status.equalsIgnoreCase("connected")){
                    if (alert!=null && alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            }
        };
        registerReceiver(receiver, filter);
        super.onResume();
    }
    public void showNetworkAlert(String msg, Context context) {
        // Builds a new dialog only when none is showing, so repeated disconnect broadcasts don't
        // stack alerts.
        if (alert == null || !alert.isShowing()) {
            hideSoftKeyboard();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Dialog_Alert);
            alertDialog.setPositiveButton("Okay",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            alert = alertDialog.create();
            alert.setTitle("");
            alert.setMessage(msg);
            alert.setCancelable(false);

            // A freshly created dialog is never showing, so this check always passes.
            if (!alert.isShowing()) {

                    alert.show();

            }
        }
    }

    @Override
    protected void onStop() {
        // After onPause the receiver is null, so this normally does nothing.
        if(receiver!=null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if(receiver!=null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onPause();
    }

}
