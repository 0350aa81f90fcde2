/*
 * Lets the user change settings for the device held in TuyaSmartApp.mControlDevice: pick one of
 * six room groups, rename it, remove it, or log out. onCreate builds the UI, preselects the stored
 * group by simulating a tap, then init prepares the passthrough network units. Room taps in
 * onClick only move the highlight and set group_name; Finish saves the group and either returns to
 * the dashboard or calls renameDevice, which checks the name, builds a rename packet for the
 * device type and sends it through OldNetUnit. Removal deletes the database row on a background
 * thread and drops the device from memory at once, and showAlert's Ok opens a fresh dashboard
 * task.
 */
package com.sydadex.smartapp.activity;

import android.app.ProgressDialog;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.blauxparse.AuxInfo;
import com.norvidor.blauxparse.BLAuxParse;
import com.sydadex.smartapp.ErrCodeParseUnit;
import com.sydadex.smartapp.OldNetUnit;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.db.ManageDeviceDao;
import com.sydadex.smartapp.model.Group;
import com.sydadex.smartapp.utils.AsyncTaskCallBack;
import com.sydadex.smartapp.utils.CommonUnit;
import com.sydadex.smartapp.utils.Constants;
import com.sydadex.smartapp.utils.DataPassthroughNetUnit;
import com.sydadex.smartapp.utils.DataPassthroughtUnit;
import com.sydadex.smartapp.utils.EairSendDataUnit;
import com.sydadex.smartapp.utils.OrderUnit;
import com.sydadex.smartapp.utils.SettingUnit;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.sdk.TuyaUser;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

public class AuxSettingActivity extends BaseAuxActivity implements View.OnClickListener {
	Button btn_rename,btn_finish;
	private BLAuxParse mBlAuxParse = null;
	/**
	 * The six room labels work as one single-choice group: onClick highlights the tapped label and
	 * resets the other five.
	 */
	private TextView tv_study,tv_dining,tv_living,tv_default,tv_office,tv_bed; 
	private EditText tv_add_device_name;
	/**
	 * mDevice is the same object as TuyaSmartApp.mControlDevice, not a copy, so setAuxInfo on it
	 * changes the device the rest of the app sees.
	 */
	private ManageDevice mDevice, mControlDev = null;
	/**
	 * These units are chained in init: DataPassthroughNetUnit wraps DataPassthroughtUnit, which
	 * wraps TuyaSmartApp.mBlNetworkUnit.
	 */
	private DataPassthroughNetUnit   mDataPassthroughNetUnit = null;
	private DataPassthroughtUnit     mDataPassthroughtUnit   = null;
	/**
	 * Non-null exactly while status polling is scheduled; startRefresh and stopResfresh use null
	 * as their guard.
	 */
	private Timer mRefreshTimer = null;
	private ProgressDialog           mProgressDialog         = null;
	Button btn_delete ;
	/**
	 * True while a status request is in flight; it is set in onPreExecute and cleared in
	 * onPostExecute.
	 */
	private boolean isControl = false;
	private boolean isSeted = false;
	private int before = 0;
	private SettingUnit              mSettingUnit;

	/**
	 * current_title keeps the name shown when the screen opened. Finish compares it with the
	 * trimmed field to decide whether a rename is needed.
	 */
	String rename_title,current_title;
	TuyaSmartApp application;
	String device_id;
	/**
	 * Set by whichever room label was tapped last, and saved with device_id when Finish is
	 * pressed.
	 */
	String group_name;
	Group group;
	Typeface MEDIUM, REGULAR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_aux_setting);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.button_color));
		}

		initializeAnalytics();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(" ");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// mDevice and device_id must be set before setUI, because setUI reads the device name and
		// its group preselection runs onClick.
		mDevice = TuyaSmartApp.mControlDevice;
		device_id = mDevice.getDeviceMac();
		mBlAuxParse = new BLAuxParse();
		setUI();
		hideSoftKeyboard();
		// setUI runs before init, which is fine because the preselection click only touches views
		// and group_name, not the network units.
		init();

		mControlDev = TuyaSmartApp.mControlDevice.clone();
	}
	public void init() {
		// The BL network is created on demand here, because the passthrough units below are built
		// around TuyaSmartApp.mBlNetworkUnit.
		if(TuyaSmartApp.mBlNetworkUnit == null) {
			mApplication.initBLNetWork();
		}
		mDataPassthroughtUnit = new DataPassthroughtUnit(TuyaSmartApp.mBlNetworkUnit);
		mDataPassthroughNetUnit = new DataPassthroughNetUnit(mDataPassthroughtUnit);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Loading");
		mSettingUnit = new SettingUnit(this);

	}

	private void initializeAnalytics() {
		application = (TuyaSmartApp) getApplication();
		application.setScreenName("Aux Settings");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar up arrow acts like Back, but hides the keyboard first.
		case android.R.id.home:
			hideSoftKeyboard();
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setUI() {
		MEDIUM = Constants.getStyleRMedium(this);
		REGULAR = Constants.getStyleRegular(this);

		ImageView iv_logout = (ImageView) findViewById(R.id.iv_logout);

		tv_study = (TextView) findViewById(R.id.tv_study);
		tv_dining = (TextView) findViewById(R.id.tv_dining);
		tv_bed = (TextView) findViewById(R.id.tv_bed);
		tv_default = (TextView) findViewById(R.id.tv_default);
		tv_living = (TextView) findViewById(R.id.tv_living);
		tv_office = (TextView) findViewById(R.id.tv_office);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_delete = (Button) findViewById(R.id.btn_delete);

		tv_add_device_name = (EditText) findViewById(R.id.tv_add_device_name);
		btn_rename = (Button) findViewById(R.id.btn_rename);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tv_study.setOnClickListener(this);
		tv_dining.setOnClickListener(this);
		tv_default.setOnClickListener(this);
		tv_living.setOnClickListener(this);
		tv_office.setOnClickListener(this);
		tv_bed.setOnClickListener(this); 
		btn_finish.setOnClickListener(this);
		btn_rename.setOnClickListener(this);
		iv_logout.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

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

		// The field and current_title start with the same name, so pressing Finish without editing
		// skips the rename.
		tv_add_device_name.setText(mDevice.getDeviceName());
		current_title = mDevice.getDeviceName();

		// Must come after the listeners are attached, since performClick sends the preselection
		// through onClick.
		getGroupName();


	}

	@Override
	public void hideSoftKeyboard(){
		// getCurrentFocus is null when no view has focus; then there is no window token and
		// nothing to hide.
		if(getCurrentFocus()!=null){
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	// Preselects the saved group, falling back to "Default"
	private void getGroupName() {

		// A saved name that matches none of the six labels, compared ignoring case, triggers no
		// click, so no label is highlighted and group_name is not set.
		group=Constants.get_Group_From_AuxShared_Prefs(this);
		if(group != null){
			String name=group.getGroupName();
			if(name.equalsIgnoreCase("living")){
				tv_living.performClick();
			}else if(name.equalsIgnoreCase("Default")){
				tv_default.performClick();
			}
			else if(name.equalsIgnoreCase("bed")){
				tv_bed.performClick();
			}
			else if(name.equalsIgnoreCase("dining")){
				tv_dining.performClick();
			}
			else if(name.equalsIgnoreCase("study")){
				tv_study.performClick();
			}
			else if(name.equalsIgnoreCase("office")){
				tv_office.performClick();
			}
		}else{
			tv_default.performClick();
		}

	}

	private void removeDevice() {
		// The database delete runs on its own thread, while the list and network-unit removals
		// happen right away on this thread. The success alert does not wait for the thread to
		// finish.
		DeleteDeviceThread deleteThread = new DeleteDeviceThread(mDevice);
		deleteThread.start();
		TuyaSmartApp.allDeviceList.remove(mDevice);

		TuyaSmartApp.mBlNetworkUnit.removeDevice(mDevice.getDeviceMac());

		showAlert("Successfully Deleted the device.", AuxSettingActivity.this);

	}


	private void startRefresh() {
		if (mRefreshTimer == null) {
			mRefreshTimer = new Timer();
			// The first poll runs 100 ms after scheduling, then every 5000 ms (at 0.1 s, 5.1 s,
			// 10.1 s, …), always on the Timer's thread rather than the UI thread.
			mRefreshTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					getStatus(mDevice);
				}
			}, 100, 5000);

		}
	}

	private void stopResfresh(){
		if (mRefreshTimer != null) {
			// cancel stops future runs and purge drops the cancelled task. Resetting to null lets
			// startRefresh create a new Timer later.
			mRefreshTimer.cancel();
			mRefreshTimer.purge();
			mRefreshTimer = null;
		}
	}

	private void getStatus(final ManageDevice device) {
		StringBuilder sb = new StringBuilder();
		// A fixed hex command string is turned into raw bytes by EairSendDataUnit.getdataData
		// before sending.
		sb.append("BB0006800000020011012B7E");
		byte[] data = EairSendDataUnit.getdataData(sb.toString());

		mDataPassthroughNetUnit.sendData(device, data, new AsyncTaskCallBack() {

			@Override
			public void onPreExecute() {
				isControl = true;
			}

			@Override
			public void onPostExecute(ManageDevice device, SendDataResultInfo result) {

				// Three failure paths: a null result or a payload that BLAuxParse cannot parse
				// both show "Network error", and a non-zero code shows ErrCodeParseUnit's message.
				// Only a parsed AuxInfo is stored.
				if (null != result) {
					if (result.resultCode == 0) {
						AuxInfo auxInfo = mBlAuxParse.parseAuxInfo(result.data);
						if (auxInfo != null) {
							mDevice.setAuxInfo(auxInfo);
						}else {
							Toast.makeText(AuxSettingActivity.this, "Network error", Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(AuxSettingActivity.this, ErrCodeParseUnit.parser(AuxSettingActivity.this, result.getResultCode()), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(AuxSettingActivity.this, "Network error", Toast.LENGTH_LONG).show();
				}

				// Cleared on every path, success or failure.
				isControl = false;

			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_logout :
			showLogout("Are you sure you want to logout?", AuxSettingActivity.this);
			break;
		case R.id.btn_delete:
			showRemove("Remove Device", "Are you sure you want to remove this device?",AuxSettingActivity.this);
			break;
		case R.id.btn_rename:
			// Only unlocks the name field; the rename itself is sent when Finish is pressed.
			tv_add_device_name.setEnabled(true);
			break;
		// Each room case gives its own label btn_rename_select and the other five
		// btn_add_share_none_bg, so exactly one label stays highlighted.
		case R.id.tv_office:
			tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_office.setBackgroundResource(R.drawable.btn_rename_select);
			group_name = "office";
			break;
		case R.id.tv_default:
			tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_default.setBackgroundResource(R.drawable.btn_rename_select);
			tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			group_name = "Default";
			break;
		case R.id.tv_study:
			tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_study.setBackgroundResource(R.drawable.btn_rename_select);
			group_name = "study";
			break;
		case R.id.tv_dining:
			tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_dining.setBackgroundResource(R.drawable.btn_rename_select);
			group_name = "dining";
			break;
		case R.id.tv_bed:
			tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_living.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_bed.setBackgroundResource(R.drawable.btn_rename_select);
			group_name = "bed";
			break;
		case R.id.tv_living:
			tv_office.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_bed.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_default.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_dining.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_study.setBackgroundResource(R.drawable.btn_add_share_none_bg);
			tv_living.setBackgroundResource(R.drawable.btn_rename_select);
			group_name = "living";
			break;			
		case R.id.btn_finish:
			// The group is saved before the name is compared, so it is stored even if the rename
			// later fails validation or sending.
			Constants.save_Group_To_Shared_aUXPrefs(this, new Group(device_id,group_name));
			rename_title = tv_add_device_name.getText().toString().trim();
			// Example: current "Hall AC" and field " hall ac " trim to names that are equal
			// ignoring case, so no packet is sent and the dashboard opens with the task cleared.
			if(current_title.equalsIgnoreCase(rename_title)){ 
				Intent intent = new Intent(this, DashboardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}else
				renameDevice(rename_title);
			break;
		}
	}
	private void renameDevice(String renameString) {
		// Checks run in order: empty after trimming, more than 25 trimmed characters (26 fails, 25
		// passes), then emoji via CommonUnit. Each failure shows an alert and returns before
		// anything is sent.
		if (TextUtils.isEmpty(tv_add_device_name.getText().toString().trim())) {
			Constants.showAlert("Please enter device name.", AuxSettingActivity.this);
			tv_add_device_name.requestFocus();
			return;
		}
		if (tv_add_device_name.getText().toString().trim().length() > 25 ) {
			Constants.showAlert("Device name should not exceed 25 characters.", AuxSettingActivity.this);
			return;
		}
		if (CommonUnit.containsEmoji(tv_add_device_name.getText().toString().trim())) {
			Constants.showAlert("Device name should not contain special characters.", AuxSettingActivity.this);
			return;
		}
		byte[] deviceNameBytes = null;

		try {
			// AUX_AIR names are encoded as GB2312 and all others as UTF-8, so the same name can
			// differ in byte length; for example, two Chinese characters take 4 bytes in GB2312
			// and 6 in UTF-8. The untrimmed field text is encoded here.
			if(mDevice.getDeviceType() == Constants.AUX_AIR ) {
				deviceNameBytes = tv_add_device_name.getText().toString().getBytes("gb2312");
			}else {
				deviceNameBytes = tv_add_device_name.getText().toString().getBytes("utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		BLDeviceInfo deviceInfo = new BLDeviceInfo();
		deviceInfo.deviceName = deviceNameBytes;

		BLNetworkDataParse blNetworkDataParse = new BLNetworkDataParse();
		byte[] send = null;

		// The packet format depends on device type: V1 device info for AUX_AIR, a sub-device name
		// packet from BLAuxParse for AUX_AIR_HUB using mDevice.getSubDevice(), and V2 device info
		// for all others.
		if(mDevice.getDeviceType() == Constants.AUX_AIR ) {
			send = blNetworkDataParse.BLSetV1DeviceInfoBytes(deviceInfo);

		}else if (mDevice.getDeviceType() == Constants.AUX_AIR_HUB){
			send = mBlAuxParse.setSubDevName(deviceNameBytes, mDevice.getSubDevice()); 
			
		} else {
			send = blNetworkDataParse.BLSetV2DeviceInfoBytes(deviceInfo);
		}

		OldNetUnit mOldNetUnit = new OldNetUnit();

		// Sent with OrderUnit.OLD_EDIT_NAME. A "Saving" dialog is created in onPreExecute and
		// dismissed at the end of onPostExecute on every path.
		mOldNetUnit.sendData(mDevice, send, OrderUnit.OLD_EDIT_NAME, new AsyncTaskCallBack() {
			ProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = new ProgressDialog(AuxSettingActivity.this);
				myProgressDialog.setMessage("Saving");
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(ManageDevice device, SendDataResultInfo result) {
				// On success the callback's device takes the field text, is marked not new and is
				// written with createOrUpdate. If the DAO throws, the exception is printed and no
				// success alert appears.
				if (null != result  && result.resultCode == 0) {
					device.setDeviceName(tv_add_device_name.getText().toString());
					try {
						device.setNews(false);
						ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(getHelper());
						mManageDeviceDao.createOrUpdate(device);
						showAlert("Successfully renamed.", AuxSettingActivity.this);
						application.addEventAnalytics("Aux Settings", "Aux Rename clicked", "Succeeded");
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else if(result != null ){
					String errMsg = ErrCodeParseUnit.parser(AuxSettingActivity.this, result.getResultCode());
					application.addEventAnalytics("Aux Settings", "Aux Rename clicked", "Failed");
					Constants.showAlert( errMsg, AuxSettingActivity.this);

				} 
				else {
					Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.", AuxSettingActivity.this);
				}
				myProgressDialog.dismiss();
			}
		});
	}

	public void logout(){

		// A successful logout does nothing more. On error the SDK message is shown, and "" + msg
		// prints a null message as "null".
		TuyaUser.getUserInstance().logout(new ILogoutCallback() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(String code, String msg) {
				Toast.makeText(AuxSettingActivity.this, ""+msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showLogout(String Message, Context cx){
		android.support.v7.app.AlertDialog.Builder adb = new AlertDialog.Builder( cx,
				R.style.Dialog_Alert);
		adb.setTitle("Logout");
		adb.setMessage(Message);
		adb.setCancelable(false);	
		adb.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				application.addEventAnalytics("Aux Logout", "Aux Logout clicked", "Succeeded");
				// The login flag is cleared and IotLogin opens on a cleared task before the SDK
				// logout is called, so navigation does not wait for the logout result.
				PreferenceManager.getDefaultSharedPreferences(AuxSettingActivity.this).edit().putBoolean("login", false).commit();

				Intent intent = new Intent(AuxSettingActivity.this, IotLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				logout();
			}
		});

		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		adb.show();

	}
	/**
	 * Used after a successful rename or removal. The dialog cannot be cancelled, so Ok is the only
	 * way out, and it opens the dashboard on a cleared task and finishes this activity.
	 */
	public void showAlert(String Message, Context cx){
		android.support.v7.app.AlertDialog.Builder adb = new AlertDialog.Builder( cx,
				R.style.Dialog_Alert);
		adb.setTitle("");
		adb.setMessage(Message);
		adb.setCancelable(false);	
		adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

				Intent intent = new Intent(AuxSettingActivity.this, DashboardActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});

		adb.show();

	}

	/**
	 * Asks for confirmation; only Okay calls removeDevice, and Cancel just closes the dialog.
	 */
	public void showRemove(String title, String Message, Context cx){
		android.support.v7.app.AlertDialog.Builder adb = new AlertDialog.Builder( cx,
				R.style.Dialog_Alert);
		adb.setTitle(title);
		adb.setMessage(Message);
		adb.setCancelable(false);	
		adb.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				removeDevice();
			}
		});
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		adb.show();

	}

	/**
	 * Runs the database part of removal off the UI thread. It stops status polling and deletes the
	 * stored row; an SQLException is only printed.
	 */
	class DeleteDeviceThread extends Thread {
		ManageDevice manageDevice;

		DeleteDeviceThread(ManageDevice manageDevice){
			this.manageDevice = manageDevice;
		}
		@Override
		public void run() {
			super.run();

			try {
				stopResfresh();
				ManageDeviceDao deviceDao = new ManageDeviceDao(getHelper());
				// The DAO's id is the device MAC, so the row is deleted by MAC.
				deviceDao.deleteById(manageDevice.getDeviceMac());
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

}
