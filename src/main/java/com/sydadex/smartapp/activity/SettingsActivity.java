/*
 * Lets the user manage one device named by the launching Intent: pick one of six room groups,
 * rename the device, delete it, or log out. setUI wires the views, reads device_id and device_name
 * from the Intent, builds the TuyaDevice used for renaming, then restores the stored group through
 * simulated clicks. The chosen group lives in group_name, which onClick sets and which the Finish
 * button saves to shared preferences. After saving, Finish either opens the dashboard or sends a
 * rename to the server. Server calls show a loading indicator and report through dialogs, and the
 * success dialog from showAlert always leads back to the dashboard in a fresh task.
 */
package com.sydadex.smartapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.model.Group;
import com.sydadex.smartapp.utils.Constants;
import com.sydadex.smartapp.utils.ProgressUtil;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.sdk.TuyaDevice;
import com.tuya.smart.sdk.TuyaUser;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The six group options act like radio buttons: onClick gives exactly one of them the selected
     * background, and that one matches group_name.
     */
    private TextView tv_office, tv_bed, tv_living, tv_dining, tv_default, tv_study;
    Button btn_delete;
    TuyaSmartApp application;
    /**
     * Built once in setUI by initTuyaDevice and used only by renameTitleToServer; removeDevice
     * creates its own TuyaDevice from device_id.
     */
    private TuyaDevice mTuyaDevice;
    private EditText tv_add_device_name;
    /**
     * device_id comes from the "device_id" extra and is both the server key for every device call
     * and the id stored with the group. group_name is the selected option's label and is what
     * Finish saves.
     */
    String device_id,group_name;
    /**
     * current_title is the name the screen opened with. rename_title is the edit box text read on
     * Finish and compared with it to decide whether a rename is sent.
     */
    String rename_title,current_title;
    Button btn_finish,btn_rename,btn_share;
    /**
     * Read from shared preferences in getGroupName and used only there; it may be null when
     * nothing has been saved.
     */
    Group group;
    Typeface MEDIUM,REGULAR;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // setStatusBarColor exists only from API 21. The flags let the window draw the bar
        // background and remove translucency, so the color actually shows.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.button_color));

        }
        // Sets the application-wide screen name before any analytics events from this screen can
        // be recorded.
        initializeAnalytics();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A blank title keeps the toolbar from showing text of its own; the heading comes from
        // tvTitle in the layout.
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setUI();
        hideSoftKeyboard();
    }

    private void initializeAnalytics() {
        application = (TuyaSmartApp)getApplication();
        application.setScreenName("Settings");

    }

    /**
     * The toolbar's up arrow closes the keyboard first and then behaves like Back; every other
     * item goes to the base class.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                hideSoftKeyboard();
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * The order here matters. Listeners are attached before getGroupName runs, because that method
     * selects a group through performClick. initTuyaDevice also needs device_id to have been read
     * first.
     */
    private void setUI() {
        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);

        ImageView ivLogout = (ImageView)findViewById(R.id.iv_logout);
        tv_dining = (TextView)findViewById(R.id.tv_dining);
        tv_bed = (TextView)findViewById(R.id.tv_bed);
        tv_default = (TextView)findViewById(R.id.tv_default);
        tv_living = (TextView)findViewById(R.id.tv_living);
        tv_office = (TextView)findViewById(R.id.tv_office);
        tv_study = (TextView)findViewById(R.id.tv_study);
        btn_finish = (Button)findViewById(R.id.btn_finish);
        btn_delete = (Button)findViewById(R.id.btn_delete);
        tv_add_device_name = (EditText)findViewById(R.id.tv_add_device_name);
        btn_rename = (Button)findViewById(R.id.btn_rename);
        btn_share = (Button)findViewById(R.id.btn_share);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);

        tv_study.setOnClickListener(this);
        tv_dining.setOnClickListener(this);
        tv_default.setOnClickListener(this);
        tv_living.setOnClickListener(this);
        tv_office.setOnClickListener(this);
        tv_bed.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_rename.setOnClickListener(this);
        ivLogout.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_share.setOnClickListener(this);

        tv_office.setTypeface(REGULAR);
        tv_study.setTypeface(REGULAR);
        tv_living.setTypeface(REGULAR);
        tv_default.setTypeface(REGULAR);
        tv_dining.setTypeface(REGULAR);
        tv_bed.setTypeface(REGULAR);
        tvTitle.setTypeface(MEDIUM);
        tv_add_device_name.setTypeface(REGULAR);
        btn_rename.setTypeface(MEDIUM);
        btn_finish.setTypeface(REGULAR);
        btn_share.setTypeface(REGULAR);

        Intent intent = getIntent();

        // Both extras are plain strings, and device_id must be read before initTuyaDevice and
        // getGroupName, since both rely on it.
        device_id =intent.getStringExtra("device_id");
        String device_name=intent.getStringExtra("device_name");

        // The box starts with the incoming name, and current_title keeps that same value for the
        // unchanged-name check on Finish.
        tv_add_device_name.setText(device_name);
        current_title=device_name;
        initTuyaDevice();

        getGroupName();
    }

    /**
     * Hiding the keyboard needs a window token from the focused view. With no focused view there
     * is nothing to hide, so the method does nothing.
     */
    @Override public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm =
                    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Highlights the saved group and sets group_name by simulating a click on its option. With
     * nothing saved for this device, "Default" is chosen. If the saved name matches none of the
     * six options, nothing is highlighted and group_name keeps its previous value.
     */
    private void getGroupName() {
        // A null result is handled by the else branch below, which selects Default.
        group =Constants.get_Group_From_Shared_Prefs(this);

        // Only one group is stored; one saved for another device counts as none for this one.
        if(group !=null && TextUtils.equals(group.getId(), device_id)) {


            String _group_name = group.getGroupName();

            // Matching ignores case, so a stored "LIVING" still selects the living option. The
            // click then sets group_name to the option's own spelling, "living".
            if (_group_name.equalsIgnoreCase("living")) {
                tv_living.performClick();
            } else if (_group_name.equalsIgnoreCase("Default")) {
                tv_default.performClick();
            } else if (_group_name.equalsIgnoreCase("bed")) {
                tv_bed.performClick();
            } else if (_group_name.equalsIgnoreCase("dining")) {
                tv_dining.performClick();
            } else if (_group_name.equalsIgnoreCase("study")) {
                tv_study.performClick();
            } else if (_group_name.equalsIgnoreCase("office")) {
                tv_office.performClick();
            }
        } else{
            tv_default.performClick();
        }
    }

    /**
     * Deletes the device on the server with a new TuyaDevice for device_id. An error message equal
     * to "has no permission", in any case, gets a reworded alert; other messages are shown as
     * given. On success, showAlert's Ok button returns to the dashboard. The group saved in
     * preferences is left as it is.
     */
    private void removeDevice() {

        ProgressUtil.showLoading(this, R.string.loading);
        new TuyaDevice(device_id).removeDevice(new IControlCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                ProgressUtil.hideLoading();
                if(errorMsg.equalsIgnoreCase("has no permission")){
                    Constants.showAlert("You donot have permission to delete the device", SettingsActivity.this);
                }
                else {
                    Constants.showAlert(""+errorMsg, SettingsActivity.this);

                }

            }
            @Override
            public void onSuccess() {
                ProgressUtil.hideLoading();
                showAlert("Successfully Deleted the device.",SettingsActivity.this);
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_delete:
                showRemove("Remove Device", "Are you sure you want to remove this device?",this);
                break;
            case R.id.btn_finish:
                // The group is saved before the name is checked, so it is stored even if the
                // rename is then rejected or fails. Example: choosing office and clearing the name
                // saves (device_id, "office") and then shows "Please enter device name."
                Constants.save_Group_To_Shared_Prefs(this,new Group(device_id,group_name));

                rename_title=tv_add_device_name.getText().toString();
                // The comparison ignores case, so changing only the letter case, such as "Lamp" to
                // "lamp", counts as unchanged and no rename is sent. The dashboard then opens in a
                // new task that clears the back stack.
                if(current_title.equalsIgnoreCase(rename_title)){
                    Intent intent=new Intent(this,DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else {
                    renameDevice(rename_title);
                }
                break;
            case R.id.btn_rename:
                // Only enables the edit box; the new name is read and sent when Finish is pressed.
                tv_add_device_name.setEnabled(true);
                break;
            case R.id.iv_logout:
                // Shows a confirmation only; the real logout steps run in that dialog's Okay
                // handler.
                showLogout("Are you sure you want to logout?", this);

                break;
            case R.id.tv_bed:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_rename_select);
                group_name="bed";
                break;
            case R.id.tv_default:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_rename_select);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                group_name="Default";
                break;
            case R.id.tv_dining:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_rename_select);
                group_name="dining";
                break;
            case R.id.tv_living:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_rename_select);
                group_name="living";
                break;
            case R.id.tv_office:
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_office.setBackgroundResource(R.drawable.btn_rename_select);
                group_name="office";
                break;
            case R.id.tv_study:
                tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
                tv_study.setBackgroundResource(R.drawable.btn_rename_select);
                group_name="study";
                break;
        }
    }

    /**
     * Checks the name before any server call. Names that are empty or only whitespace are
     * rejected. The 25-character limit counts the untrimmed text, so " lamp " (6 characters)
     * passes and is sent with its spaces, while 26 characters, spaces included, is rejected.
     */
    public void renameDevice(String titleName){
        if(titleName.trim().length() == 0){
         Constants.showAlert("Please enter device name.", this);

        }else if(titleName.length() >25){
            Constants.showAlert("Device name should not exceed 25 characters.", this);

        }else{
            renameTitleToServer(titleName);
        }

    }

    /**
     * Ends the SDK session. On success nothing more happens here, because showLogout has already
     * opened the login screen. On error, the SDK message is shown as a long toast.
     */
    public void logout()
    {
        TuyaUser.getUserInstance().logout(new ILogoutCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String s, String s1) {
                Toast.makeText(SettingsActivity.this, "" + s1, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * mTuyaDevice must already be set by initTuyaDevice. Analytics record the outcome whether or not
     * the activity is finishing.
     */
    private void renameTitleToServer(final String titleName) {

        ProgressUtil.showLoading(this, R.string.loading);

        // The callbacks run after the request finishes. The isFinishing checks keep an alert from
        // being shown on an activity that is already closing.
        mTuyaDevice.renameDevice(titleName, new IControlCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                ProgressUtil.hideLoading();
                if(!SettingsActivity.this.isFinishing()){
                    Constants.showAlert(""+errorMsg, SettingsActivity.this);

                }
                application.addEventAnalytics("Settings","Rename clicked","Failed");

            }
            @Override
            public void onSuccess() {
                ProgressUtil.hideLoading();
                // Puts the accepted name in the box before the success dialog takes the user to
                // the dashboard.
                tv_add_device_name.setText(titleName);
                application.addEventAnalytics("Settings","Rename clicked","Succeeded");
                hideSoftKeyboard();
                if(!SettingsActivity.this.isFinishing()){
                    showAlert("Successfully renamed.", SettingsActivity.this);

                }


            }

        });
    }

    /**
     * Confirms a logout in a dialog that cannot be dismissed without a button. Okay records the
     * event, clears the stored "login" flag, opens IotLogin in a new task that clears the back
     * stack, and then asks the SDK to log out. SplashActivity needs both that flag and the SDK
     * session to skip the login screen, so clearing the flag alone is enough to send the next
     * launch to login.
     */
    public void showLogout(String message, Context context){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Dialog_Alert);

        alertDialogBuilder.setTitle("Logout");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int id)
            {
                dialog.cancel();
                application.addEventAnalytics("Logout","Logout clicked","Succeeded");
                // commit writes synchronously, so the flag is already false when the login screen
                // starts.
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit().putBoolean("login", false).commit();
                Intent intent=new Intent(SettingsActivity.this,IotLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                logout();

            }
        });

        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();

            }
        });

        alertDialogBuilder.show();
    }


    /**
     * A message dialog with a single button that opens the dashboard in a new cleared task and
     * finishes this activity. Because it is used after a successful delete and after a successful
     * rename, the user always leaves Settings after either one.
     */
    public void showAlert(String message,Context context){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Dialog_Alert);

        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int id)
            {
                dialog.cancel();
                Intent intent=new Intent(SettingsActivity.this,DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    /**
     * A confirmation step before deletion: only Okay calls removeDevice, and Cancel simply closes
     * the dialog.
     */
    public void showRemove(String title,String message,Context context){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.Dialog_Alert);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Okay", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog,int id)
            {
                dialog.cancel();
                removeDevice();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    /**
     * Must run after device_id is read from the Intent, because the id is bound into the
     * TuyaDevice when it is created.
     */
    private void initTuyaDevice(){
        mTuyaDevice = new TuyaDevice(device_id);

    }
}
