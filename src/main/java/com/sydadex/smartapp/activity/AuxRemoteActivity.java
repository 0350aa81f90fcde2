/*
 * Drives one remote-control screen for the device held in TuyaSmartApp.mControlDevice: power,
 * mode, fan speed, turbo, two swing axes, an on timer, an off timer and a temperature carousel.
 * Each button edits the shared mAuxInfo and hands it to controlAc, which encodes it with
 * BLAuxParse, sends it asynchronously and redraws through refreshView. A Timer started in onResume
 * polls the device every 3 s on a background thread (refreshAir), stores the parsed state in
 * mAuxInfo and in the shared device, and redraws through updateViews on the UI thread; controlAc
 * stops this poll while a command is in flight. A separate main-thread Handler loop rereads the
 * device's period task list every 500 ms to keep the timer buttons and countdown label current,
 * while the time pickers add, edit, disable or delete those tasks through AcPeriodTaskUnit.
 */
package com.sydadex.smartapp.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.blauxparse.AcInfo;
import com.norvidor.blauxparse.AuxInfo;
import com.norvidor.blauxparse.AuxPeriodTaskInfo;
import com.norvidor.blauxparse.BLAuxParse;
import com.norvidor.blauxparse.BLDataPassthroughPeriodTaskInfo;
import com.norvidor.blauxparse.DescWrapUnit;
import com.google.android.gms.analytics.Tracker;
import com.sydadex.smartapp.AcPeriodTaskUnit;
import com.sydadex.smartapp.ErrCodeParseUnit;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.carousel.CoverFlow;
import com.sydadex.smartapp.carousel.TempPager;
import com.sydadex.smartapp.db.ManageDevice;
import com.sydadex.smartapp.test.utils.DialogUtil;
import com.sydadex.smartapp.time.RadialPickerLayout;
import com.sydadex.smartapp.time.TimePickerDialog;
import com.sydadex.smartapp.time.TimePickerOffDialog;
import com.sydadex.smartapp.utils.AsyncTaskCallBack;
import com.sydadex.smartapp.utils.CommonUnit;
import com.sydadex.smartapp.utils.Constants;
import com.sydadex.smartapp.utils.DataPassthroughNetUnit;
import com.sydadex.smartapp.utils.DataPassthroughtUnit;
import com.sydadex.smartapp.utils.EairSendDataUnit;
import com.sydadex.smartapp.utils.ResultCallback;
import com.sydadex.smartapp.utils.SettingUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Also implements the listener interfaces of both time pickers, so picked or removed on and off
 * times come back through onTimeSet, onRemoveTimer, onTimeoffSet and onRemoveTimerOff.
 */
public class AuxRemoteActivity extends AppCompatActivity implements
		View.OnClickListener, TimePickerDialog.OnTimeSetListener,
		TimePickerOffDialog.OnTimeoffSetListener {
	/**
	 * Current device state that every control edits in place and then sends. Each successful poll
	 * replaces it with a clone of the parsed reply, so an edit that was never sent is lost at the
	 * next poll. While it is null, onClick lets only the settings button through.
	 */
	private AuxInfo mAuxInfo;
	/**
	 * Last AcInfo read by refreshAir, which also copies it into TuyaSmartApp.mControlDevice.
	 */
	private AcInfo mAcInfo;
	Button btnMode, btnspeed, btnVswing, btnTurbo, btnhswing, btnTimer,
			btnTimeroff, btnpower;
	private ManageDevice mControlDevice;
	/**
	 * isVswing, isHswing, isTurbo and isPower mirror what the buttons last showed and decide which
	 * way the next click toggles; showToast marks a pending change whose confirmation toast has
	 * not appeared yet.
	 */
	boolean isVswing, isHswing, showToast, isTurbo, isPower, isControllingAc;
	private AcPeriodTaskUnit mAcPeriodTaskUnit;
	private BLAuxParse mBlAuxParse;
	View v_off_line;
	/**
	 * clickCount is 1 while a command started by a button waits for its result, which turns
	 * further presses into a repeat of btnClickedMsg; controlAc sets it back to 0 on every outcome
	 * it reports. currentTemp is the temperature the user wants, in Celsius, and 0 while none is
	 * known.
	 */
	int clickCount, currentTemp;
	/**
	 * Carousel pages, one per whole degree from 16 to 32, so page i shows 16 + i; for example page
	 * 8 shows 24.
	 */
	static int[] numbers = { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
			28, 29, 30, 31, 32 };
	private DataPassthroughtUnit mDataPassthroughtUnit;
	private DataPassthroughNetUnit mDataPassthroughNetUnit;
	/**
	 * toastMsg is the confirmation text for the pending change; updateViews and refreshView show
	 * it only when the device state matches that text. btnClickedMsg is what a second press shows
	 * before the result arrives.
	 */
	String btnClickedMsg, toastMsg;
	Vibrator vibrator;
	/**
	 * isClick stays true once a click has seen a device net state other than 3. isSuccess records
	 * whether the last command reply had result code 0, which refreshView requires before it
	 * redraws a control.
	 */
	boolean isClick, isSuccess;
	TuyaSmartApp application;
	Tracker mTracker;
	private BroadcastReceiver receiver;
	/**
	 * Static because the static CustomViewGroup reads it when pages are built; setUI assigns it
	 * before setCoverFlow creates any page.
	 */
	static Typeface LIGHT;
	Typeface MEDIUM, REGULAR;
	private SettingUnit mSettingUnit;
	TextView tvTitle, txtACTimer;
	LinearLayout lltemp;
	ViewPager viewPager;
	private Runnable runnable;
	/**
	 * Runs the 500 ms timer-list loop on the main thread; onDestroy clears its callbacks.
	 */
	Handler queryTimeHandler;
	private Handler mHand;
	/**
	 * Set while a command is in flight, and controlAc drops any new command until the send result
	 * clears it. Volatile because the poll thread reads it as well as the UI thread.
	 */
	private volatile boolean isInControling = false;
	/**
	 * mCalendar holds the on time the on picker opens at and mCalendar2 the off time for the off
	 * picker; only their hour and minute fields are used.
	 */
	Calendar mCalendar = Calendar.getInstance();
	Calendar mCalendar2 = Calendar.getInstance();
	/**
	 * True between onPause and onResume; it stops poll passes, redraws and the restart of polling
	 * after a command.
	 */
	private volatile boolean exit = false;
	/**
	 * Poll timer, null while polling is stopped; startRefresh only creates one when this is null,
	 * so at most one timer polls.
	 */
	private Timer mRefreshEairTimer;
	String time_off = null;

	int modeindex = 0;
	/**
	 * selectedOnTime and selectedOffTime are the enabled on and off times as shown on the buttons,
	 * or null when there is none; queryTimeTask rebuilds them from the device every 500 ms and the
	 * pickers compare against them.
	 */
	String time, selectedOnTime = null, selectedOffTime = null;
	/**
	 * Enabled task found by addTimer or offTimer for the kind being set; when non-null it is
	 * edited, otherwise a new task is added.
	 */
	private BLDataPassthroughPeriodTaskInfo mPeriodTaskInfo = null;
	/**
	 * Copy of the device's period tasks, refilled on each queryTimeTask; the timer handlers search
	 * it for the enabled on or off task.
	 */
	private List<BLDataPassthroughPeriodTaskInfo> mWeekTimeList = new ArrayList<BLDataPassthroughPeriodTaskInfo>();
	/**
	 * Day index taken once when the screen is created and used for default timers.
	 */
	private int weekDay = CommonUnit.getWeekByDate();
	private Handler mHandler;
	private AuxPeriodTaskInfo mWeekTimeInfo;
	AuxPeriodTaskInfo weekTimeInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auxremote);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// setUI runs before initData: it wires the buttons, registers the connectivity receiver
		// and draws the timer buttons from the intent's ontime and offtime extras, none of which
		// needs the device.
		setUI();

		initializeAnalytics();
		// initData may call finish(), but onCreate keeps running after it, hence the null checks
		// on mControlDevice below.
		initData();
		if (mControlDevice != null) {
			mAuxInfo = mControlDevice.getAuxInfo();
		}

		if (mControlDevice != null) {
			mAcInfo = mControlDevice.getAcInfo();
			tvTitle.setText("" + mControlDevice.getDeviceName());
		}

		mSettingUnit = new SettingUnit(this);
		mBlAuxParse = new BLAuxParse();
		mAcPeriodTaskUnit = new AcPeriodTaskUnit(this);

		// The synchronous unit is used directly by the poll thread; the net unit wraps it for the
		// asynchronous commands sent by controlAc.
		mDataPassthroughtUnit = new DataPassthroughtUnit(
				TuyaSmartApp.mBlNetworkUnit);
		mDataPassthroughNetUnit = new DataPassthroughNetUnit(mDataPassthroughtUnit);
		mHand = new Handler();
		// When run, resends the whole current mAuxInfo without a progress dialog.
		runnable = new Runnable() {
			@Override
			public void run() {
				controlAc(mAuxInfo, true);
			}
		};
		// updateViews must run before setCoverFlow because it sets currentTemp from mAuxInfo.tem,
		// which picks the carousel's start page. viewPager is still null at this point, which is
		// why updateViews and setShowTemp test it for null.
		updateViews();
		setCoverFlow();
		// The timer-list loop starts 1 s from now; device polling starts in onResume.
		schedulequeryTimeTask();

	}

	/**
	 * Gets the app's analytics tracker and names this screen for it.
	 */
	private void initializeAnalytics() {
		application = (TuyaSmartApp) getApplication();
		mTracker = application.getDefaultTracker();
		String screenName = "Aux Remote";
		application.setScreenName(screenName);
	}

	/**
	 * Runs queryTimeTask on the main thread 1 s after the call and then every 500 ms, the runnable
	 * reposting itself after each run until onDestroy removes it.
	 */
	public void schedulequeryTimeTask() {
		queryTimeHandler = new Handler();
		queryTimeHandler.postDelayed(new Runnable() {
			public void run() {
				queryTimeTask();
				queryTimeHandler.postDelayed(this, 500);
			}
		}, 1000);
	}

	/**
	 * Counts a CONNECTING network as available as well as a CONNECTED one; with no active network
	 * it returns false.
	 */
	boolean isNetworkConnectionAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
			return false;
		NetworkInfo.State network = info.getState();
		return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
	}

	/**
	 * Builds the temperature carousel, opening on the page of currentTemp (24 gives index 8) or on
	 * page 0, showing 16, when currentTemp is not in numbers, such as 0 before the state is known.
	 */
	private void setCoverFlow() {
		int startPosition = 0;
		for (int i = 0; i < numbers.length; i++) {
			if (currentTemp == numbers[i]) {
				startPosition = i;
			}
		}
		TempPager pageContainer = (TempPager) AuxRemoteActivity.this
				.findViewById(R.id.pager_container);
		pageContainer.setOverlapEnabled(true);
		viewPager = pageContainer.getViewPager();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Page width is a third of the screen and the carousel height a quarter of it: on a 1080 x
		// 1920 screen, width is 360 and height (int)(2.5 * 1920) / 10 = 480.
		int width = metrics.widthPixels / 3;
		int height = (int) (2.5 * metrics.heightPixels) / 10;
		pageContainer.getLayoutParams().height = height;

		PagerAdapter adapter = new MyPagerAdapter();

		// Keeps every page instantiated rather than only the neighbours of the current one.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		viewPager.setAdapter(adapter);
		// Set before the page listener is added below, so this first positioning sends nothing to
		// the device.
		viewPager.setCurrentItem(startPosition);

		viewPager.setClipChildren(false);
		// A negative margin makes the pages overlap: with width 360 the margin is -(540 + 80) =
		// -620 px.
		viewPager.setPageMargin(-(width * 3 / 2 + 80));

		viewPager
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// In Auto or Fan mode, read from the mode button's text, any scroll starts
						// a fake drag; while a fake drag is active ViewPager ignores real touch
						// drags, so the temperature cannot be changed in those modes.
						if (btnMode.getText().toString()
								.equalsIgnoreCase("Auto Mode")
								|| btnMode.getText().toString()
										.equalsIgnoreCase("Fan Mode")) {
							if (viewPager != null
									&& !viewPager.isFakeDragging()) {
								viewPager.beginFakeDrag();
							}
							viewPager.setEnabled(false);
						}
					}

					@Override
					public void onPageSelected(int position) {
						// Selecting a page sends the temperature at once. Before the unit's state
						// is known the first poll sends it, as currentTemp then differs.
						currentTemp = numbers[position];

						viewPager.setCurrentItem(position);
						if (mAuxInfo != null) {
							mAuxInfo.tem = numbers[position];
							controlAc(mAuxInfo, true);
						}

					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Dragging is allowed only outside Auto and Fan mode; input is disabled
						// while the pager settles and enabled again once it is idle.
						switch (state) {
						case ViewPager.SCROLL_STATE_DRAGGING:
							if (btnMode.getText().toString()
									.equalsIgnoreCase("Auto Mode")
									|| btnMode.getText().toString()
											.equalsIgnoreCase("Fan Mode")) {
								viewPager.setEnabled(false);
							} else {
								viewPager.setEnabled(true);
							}
							break;
						case ViewPager.SCROLL_STATE_SETTLING:
							viewPager.setEnabled(false);
							break;
						case ViewPager.SCROLL_STATE_IDLE:
							viewPager.setEnabled(true);
						default:
							break;
						}

					}
				});

		// Applies the CoverFlow transform to the pager with scale 0.3, no extra margin or spacing
		// and a Y rotation of 150.
		new CoverFlow.Builder().with(viewPager).scale(0.3f).pagerMargin(0f)
				.spaceSize(0f).rotationY(150f).build();
	}

	/**
	 * Resolves fonts and views, wires the click listeners and the offline banner, then draws the
	 * timer buttons from the intent.
	 */
	private void setUI() {
		MEDIUM = Constants.getStyleRMedium(this);
		REGULAR = Constants.getStyleRegular(this);
		// LIGHT must be set before setCoverFlow builds the pages that use it.
		LIGHT = Constants.getStyleLight(this);
		ImageView iv_settings = (ImageView) findViewById(R.id.iv_settings);

		lltemp = (LinearLayout) findViewById(R.id.lltemp);
		v_off_line = (LinearLayout) findViewById(R.id.v_off_line);
		txtACTimer = (TextView) findViewById(R.id.txtACTimer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnMode = (Button) findViewById(R.id.btnMode);
		btnTimer = (Button) findViewById(R.id.btnTimer);
		btnTimeroff = (Button) findViewById(R.id.btnTimeroff);
		btnVswing = (Button) findViewById(R.id.btnVswing);
		btnspeed = (Button) findViewById(R.id.btnspeed);
		btnTurbo = (Button) findViewById(R.id.btnTurbo);
		btnpower = (Button) findViewById(R.id.btnpower);
		btnhswing = (Button) findViewById(R.id.btnhswing);
		TextView tvRefresh = (TextView) findViewById(R.id.tvRefresh);
		btnTurbo.setOnClickListener(this);
		btnMode.setOnClickListener(this);
		btnpower.setOnClickListener(this);
		btnVswing.setOnClickListener(this);
		btnspeed.setOnClickListener(this);
		btnTimer.setOnClickListener(this);
		btnTimeroff.setOnClickListener(this);
		btnhswing.setOnClickListener(this);
		iv_settings.setOnClickListener(this);

		btnMode.setTypeface(REGULAR);
		tvRefresh.setTypeface(REGULAR);

		btnVswing.setTypeface(REGULAR);
		btnTurbo.setTypeface(REGULAR);
		btnspeed.setTypeface(REGULAR);
		btnTimer.setTypeface(REGULAR);
		btnTimeroff.setTypeface(REGULAR);
		btnpower.setTypeface(REGULAR);
		btnhswing.setTypeface(REGULAR);

		// Refresh only hides the offline banner when a network is available; it sends nothing to
		// the device.
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isNetworkConnectionAvailable()) {
					v_off_line.setVisibility(View.GONE);
				}
			}
		});
		IntentFilter filter = new IntentFilter();

		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		// Shows v_off_line while no network is available and hides it otherwise, on each
		// connectivity broadcast; the receiver stays registered until onDestroy.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String status;
				if (isNetworkConnectionAvailable()) {
					status = "connected";
				} else {
					status = "disconnected";
				}

				if (status.equalsIgnoreCase("disconnected")) {
					v_off_line.setVisibility(View.VISIBLE);
				} else if (status.equalsIgnoreCase("connected")) {
					v_off_line.setVisibility(View.GONE);
				}
			}
		};

		registerReceiver(receiver, filter);

		// Times passed by the caller as ontime and offtime are drawn before the first timer-list
		// query replaces them.
		if (getIntent().getExtras() != null) {
			selectedOffTime = getIntent().getStringExtra("offtime");
			selectedOnTime = getIntent().getStringExtra("ontime");
		}

		updateTimeUI();
	}

	/**
	 * Turns the stored on and off times ("hour:minute") into the times shown, sets the buttons and
	 * the picker calendars, and recomputes the countdown for a side with no time.
	 */
	private void updateTimeUI() {
		if (selectedOnTime != null) {
			String[] time = selectedOnTime.split(":");
			String sHour = time[0];
			String sMin = time[1].replace(":", "");

			// Passes the hour and minute through CommonUnit's millisecond and time-zone helpers
			// and reads them back; addTimer and offTimer use getInTimeZoneAdaptedTime where this
			// uses getOutTimeZoneAdaptedTime.
			long int_time = CommonUnit.changeDataToMill(
					Integer.parseInt(sHour), Integer.parseInt(sMin));
			int_time = CommonUnit.getOutTimeZoneAdaptedTime(int_time);

			int hour = CommonUnit.getHourByMill(int_time);
			int min = CommonUnit.getMinByMill(int_time);

			Drawable img = this.getResources().getDrawable(R.drawable.timeron);
			btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
					null);
			selectedOnTime = CommonUnit.toTime(hour, min);
			mCalendar.set(Calendar.HOUR_OF_DAY, hour);
			mCalendar.set(Calendar.MINUTE, min);
			btnTimer.setText(selectedOnTime + " On");
		} else {
			Drawable img = this.getResources()
					.getDrawable(R.drawable.timer_off);
			btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
					null);
			btnTimer.setText("Timer On");
			selectedOnTime = null;
			SetCounterLabel(null, "ON");
		}

		if (selectedOffTime != null) {
			String[] time = selectedOffTime.split(":");
			String sHour = time[0];
			String sMin = time[1].replace(":", "");

			long int_time = CommonUnit.changeDataToMill(
					Integer.parseInt(sHour), Integer.parseInt(sMin));
			int_time = CommonUnit.getOutTimeZoneAdaptedTime(int_time);
			int hour = CommonUnit.getHourByMill(int_time);
			int min = CommonUnit.getMinByMill(int_time);

			selectedOffTime = CommonUnit.toTime(hour, min);
			mCalendar2.set(Calendar.HOUR_OF_DAY, hour);
			mCalendar2.set(Calendar.MINUTE, min);
			btnTimeroff.setText(selectedOffTime + " Off");
		} else {

			// With no off time the off picker opens at the present hour and minute.
			mCalendar2 = Calendar.getInstance();

			Drawable img = this.getResources().getDrawable(
					R.drawable.timer_off);
			btnTimeroff.setCompoundDrawablesWithIntrinsicBounds(null, img,
					null, null);
			btnTimeroff.setText("Timer off");
			selectedOffTime = null;
			SetCounterLabel(null, "OFF");
		}
	}

	/**
	 * Sets open to 1 and clears the sleep, electric heat, voice, eco and health fields of mAuxInfo
	 * without sending anything. initData does not assign mAuxInfo, so when it is null the
	 * NullPointerException is printed and ignored.
	 */
	protected void powerOffSettings() {
		try {
			if (mAuxInfo == null) {
				initData();
			}

			mAuxInfo.open = 1;
			mAuxInfo.sleepMode = 0;
			mAuxInfo.hasSleep = 0;
			mAuxInfo.hasElectHeat = 0;
			mAuxInfo.voice = 0;
			mAuxInfo.hasEco = 0;
			mAuxInfo.hasHealth = 0;
		} catch (NullPointerException nException) {
			nException.printStackTrace();
		}

	}

	public AuxInfo getAuxInfo() {
		return mAuxInfo;
	}

	public void setAuxInfo(AuxInfo mAuxInfo) {
		this.mAuxInfo = mAuxInfo;
	}

	/**
	 * For any device type other than Constants.AUX_AIR_HUB it reassigns mAuxInfo from getAuxInfo;
	 * with no shared device the NullPointerException is printed and ignored.
	 */
	protected void refreshAuxInfo() {
		try {
			if (TuyaSmartApp.mControlDevice.getDeviceType() != Constants.AUX_AIR_HUB) {
				mAuxInfo = getAuxInfo();
			}
		} catch (NullPointerException nException) {
			nException.printStackTrace();
		}
	}

	/**
	 * Two-argument form with no result callback.
	 */
	public void controlAc(AuxInfo auxInfo, boolean isShowWaitingDialog) {
		controlAc(auxInfo, isShowWaitingDialog, null);
	}

	/**
	 * Sends auxInfo as one command. A call is ignored while another command is in flight; with no
	 * network it shows a toast, resets clickCount and sends nothing. The progress dialog appears
	 * only when isShowWaitingDialog is false, and cancelling it makes the result be ignored. On
	 * result code 0 it calls cb and redraws through refreshView; on another code it shows the
	 * parsed error, as the offline dialog when ErrCodeParseUnit returns the offline text; with no
	 * result it logs an analytics failure and shows the offline banner.
	 */
	public void controlAc(final AuxInfo auxInfo,
			final boolean isShowWaitingDialog, final ResultCallback cb) {
		if (isInControling) {
			return;
		}
		if (!CommonUnit.checkNetwork(this)) {
			Toast.makeText(this, "Network error", Toast.LENGTH_LONG).show();
			clickCount = 0;
			return;
		}

		stopRefresh();

		// Polling is stopped before the send and restarted 3 s after the result (by onResume
		// instead if the screen was left meanwhile). This keeps a status reply from replacing
		// mAuxInfo while the command is in flight.
		byte[] cmdData = mBlAuxParse.controlAux(auxInfo);

		// Recorded before the send, so a poll reply still carrying the old temperature is
		// corrected back to this one by refreshAir.
		currentTemp = auxInfo.tem;

		mDataPassthroughNetUnit.sendData(mControlDevice, cmdData,
				new AsyncTaskCallBack() {
					ProgressDialog myProgressDialog;
					boolean cancel = false;

					@Override
					public void onPreExecute() {
						// From here until onPostExecute finishes, controlAc ignores further calls.
						isInControling = true;
						if (!isShowWaitingDialog) {
							myProgressDialog = new ProgressDialog(
									AuxRemoteActivity.this);
							myProgressDialog.setMessage("Loading");
							myProgressDialog
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											cancel = true;
										}
									});
							myProgressDialog.show();
						}
					}

					@Override
					public void onPostExecute(ManageDevice mControlDevice,
							final SendDataResultInfo resultInfo) {
						if (!isShowWaitingDialog) {
							myProgressDialog.dismiss();
						}
						if (cancel) {
							return;
						}
						if (resultInfo != null) {
							if (resultInfo.resultCode == 0) {
								if (cb != null) {
									cb.onResult(resultInfo);
								}
								clickCount = 0;
								isSuccess = true;
								isControllingAc = true;
								// refreshView touches views, so it is posted to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshView();
									}
								});
							} else {
								String msg = ErrCodeParseUnit
										.parser(AuxRemoteActivity.this,
												resultInfo.getResultCode());
								clickCount = 0;
								isSuccess = false;
								// The offline case is recognised by comparing the parsed message
								// with this exact English text.
								if (msg.equalsIgnoreCase("Device is offline, please check your network.")) {
									if (!isFinishing()) {
										showDevIsNotOnlineTip();
									}
								} else {
									if (!isFinishing()) {
										Constants.showAlert(msg,
												AuxRemoteActivity.this);
									}
								}
							}
						} else {
							application.addEventAnalytics("Aux Remote",
									"Aux Remote clicked", "Failed");
							v_off_line.setVisibility(View.VISIBLE);
							clickCount = 0;

						}
						if (!exit) {
							startRefresh(3000);
						}
						// Cleared last, after the poll restart is scheduled, so the next command
						// can go out.
						isInControling = false;
					}
				});
	}

	/**
	 * Shows the offline dialog; its positive button closes this screen.
	 */
	private void showDevIsNotOnlineTip() {
		DialogUtil.customDialog2(this,
				getString(R.string.title_device_offline),
				getString(R.string.content_device_offline),
				getString(R.string.right_button_device_offline),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (i == DialogInterface.BUTTON_POSITIVE) {
							finish();
						}
					}
				}).show();
	}

	/**
	 * Cancels the poll timer and drops it, so the next startRefresh creates a new one;
	 * Timer.cancel does not interrupt a pass already running, which finishes on its own.
	 */
	public void stopRefresh() {
		Log.i("stoprefresh", "stoprefresh");
		if (mRefreshEairTimer != null) {
			mRefreshEairTimer.cancel();
			mRefreshEairTimer.purge();
			mRefreshEairTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		exit = false;
		initData();
		startRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		exit = true;
		stopRefresh();
	}

	/**
	 * refresh views
	 */
	private void updateViews() {
		// Redraws every control from mAuxInfo after a poll. A pending confirmation toast is shown,
		// and showToast cleared, when the polled state matches toastMsg, so each toast comes from
		// here or from refreshView, whichever sees the change first. Does nothing after onPause or
		// before the state is known.
		try {
			if (mAuxInfo == null || exit) {
				return;
			}
			
			updateTimerButtons();
			// open 1 means on: the other controls are enabled at full opacity; otherwise they are
			// greyed to half opacity and disabled, leaving power, the timers and the carousel
			// usable.
			if (mAuxInfo.open == 1) {
				isPower = true;
				Drawable img = this.getResources().getDrawable(
						R.drawable.power);
				btnpower.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				if (showToast && toastMsg.equalsIgnoreCase("AC has been switched ON")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
				btnVswing.setEnabled(true);
				btnMode.setEnabled(true);
				btnspeed.setEnabled(true);
				btnTurbo.setEnabled(true);
				btnhswing.setEnabled(true);
				btnMode.setAlpha(1f);
				btnspeed.setAlpha(1f);
				btnTurbo.setAlpha(1f);
				btnVswing.setAlpha(1f);
				btnhswing.setAlpha(1f);

			} else {
				Drawable img = this.getResources().getDrawable(
						R.drawable.power_off);
				btnpower.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				if (showToast && toastMsg.equalsIgnoreCase("AC has been switched OFF")) {
					showCustomToast(toastMsg);
					showToast = false;
				}

				btnMode.setAlpha(0.5f);
				btnspeed.setAlpha(0.5f);
				btnTurbo.setAlpha(0.5f);
				btnVswing.setAlpha(0.5f);
				btnhswing.setAlpha(0.5f);
				btnhswing.setEnabled(false);
				btnVswing.setEnabled(false);
				btnMode.setEnabled(false);
				btnspeed.setEnabled(false);
				btnTurbo.setEnabled(false);
				isPower = false;
			}
			// If this changes the page, ViewPager fires onPageSelected, which sends that same
			// temperature back to the device.
			setShowTemp(true);
			// currentTemp stays in Celsius whatever tempUnit says: refreshAir compares it with the
			// unit's Celsius tem and the carousel pages are Celsius.
			currentTemp = mAuxInfo.tem;

			// voice carries the turbo state: 1 on, 0 off; any other value leaves the turbo button
			// as it was.
			if (mAuxInfo.voice == 1) { // Turbo On
				isTurbo = true;
				Drawable img = this.getResources().getDrawable(
						R.drawable.turbo_on);
				btnTurbo.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				btnTurbo.setText("Turbo On");
				if (showToast
						&& toastMsg.equalsIgnoreCase("Turbo Mode has been turned On")) {
					showCustomToast(toastMsg);
					showToast = false;
				}

			} else if (mAuxInfo.voice == 0) { // Turbo Off
				isTurbo = false;
				Drawable img = this.getResources().getDrawable(
						R.drawable.turbooff);
				btnTurbo.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				btnTurbo.setText("Turbo Off");
				if (showToast
						&& toastMsg.equalsIgnoreCase("Turbo Mode has been turned Off")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
			}

			// panType 0 means horizontal swing on; onClick writes 7 to turn it off, and every
			// non-zero value is drawn as off.
			if (mAuxInfo.panType == 0) { // horizontal swing on
				Drawable img = this.getResources().getDrawable(
						R.drawable.horizontal_swing);
				btnhswing.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				isHswing = true;

				if (showToast
						&& toastMsg
								.equalsIgnoreCase("Horizontal Swing has been turned On")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
			} else { // horizontal swing off
				Drawable img = this.getResources().getDrawable(
						R.drawable.horizontal_swing_off);
				btnhswing.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				isHswing = false;
				if (showToast
						&& toastMsg
								.equalsIgnoreCase("Horizontal Swing has been turned Off")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
			}

			// panMode 0 and 6 are both drawn as vertical swing on; onClick writes 0 for on and 7
			// for off.
			if (mAuxInfo.panMode == 0 || mAuxInfo.panMode == 6) {
				Drawable img = this.getResources().getDrawable(
						R.drawable.vertical_swing);
				btnVswing.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				isVswing = true;
				if (showToast
						&& toastMsg
								.equalsIgnoreCase("Vertical Swing has been turned On")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
			} else {
				Drawable img = this.getResources().getDrawable(
						R.drawable.vertical_swing_off);
				btnVswing.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				isVswing = false;
				if (showToast
						&& toastMsg
								.equalsIgnoreCase("Vertical Swing has been turned Off")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
			}

			// Modes drawn: 0 Auto, 1 Cooling, 2 Dry, 4 Heat, 6 Fan; any other value leaves the
			// button unchanged. Auto and Fan start a fake drag to lock the carousel, the others
			// end it.
			switch (mAuxInfo.mode) {
			case 0:
				Drawable img = this.getResources().getDrawable(R.drawable.auto);
				btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				btnMode.setText("Auto Mode");
				if (showToast
						&& toastMsg.equalsIgnoreCase("AC is now working in Auto Mode")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
				if (viewPager != null && !viewPager.isFakeDragging()) {
					viewPager.beginFakeDrag();
				}
				break;
			case 1:
				Drawable img1 = this.getResources()
						.getDrawable(R.drawable.cooling);
				btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img1,
						null, null);

				btnMode.setText("Cooling Mode");
				if (showToast
						&& toastMsg
								.equalsIgnoreCase("AC is now working in Cooling Mode")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
				if (viewPager != null && viewPager.isFakeDragging()) {
					viewPager.endFakeDrag();
				}
				break;
			case 2:
				Drawable img2 = this.getResources().getDrawable(R.drawable.dry);
				btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img2,
						null, null);
				btnMode.setText("Dry Mode");
				if (showToast
						&& toastMsg.equalsIgnoreCase("AC is now working in Dry Mode")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
				if (viewPager != null && viewPager.isFakeDragging()) {
					viewPager.endFakeDrag();
				}
				break;
			case 4:
				Drawable img3 = this.getResources().getDrawable(R.drawable.heat);
				btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img3,
						null, null);

				btnMode.setText("Heat Mode");
				if (viewPager != null && viewPager.isFakeDragging()) {
					viewPager.endFakeDrag();
				}
				break;
			case 6:
				Drawable img4 = this.getResources().getDrawable(R.drawable.fan);
				btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img4,
						null, null);
				btnMode.setText("Fan Mode");
				if (showToast
						&& toastMsg
								.equalsIgnoreCase("AC is now working in Fan Mode")) {
					showCustomToast(toastMsg);
					showToast = false;
				}
				if (viewPager != null && !viewPager.isFakeDragging()) {
					viewPager.beginFakeDrag();
				}
				break;
			}
			// In Fan mode speeds 1, 2 and 3 show high, medium and low and any other value the auto
			// icon; in the other modes 5 shows auto and an unknown value shows low.
			if (mAuxInfo.mode == 6) {
				switch (mAuxInfo.windSpeed) {
				case 1:
					Drawable img5 = this.getResources().getDrawable(
							R.drawable.speed_high);
					btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
							img5, null, null);
					if (showToast
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at High Speed")) {
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				case 2:
					Drawable img6 = this.getResources().getDrawable(
							R.drawable.speed_medium);
					btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
							img6, null, null);
					if (showToast
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Medium Speed")) {
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				case 3:
					Drawable img7 = this.getResources().getDrawable(
							R.drawable.speed_low);
					btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
							img7, null, null);
					if (showToast
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Low Speed")) {
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				default:
					Drawable img8 = this.getResources().getDrawable(
							R.drawable.auto);
					btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
							img8, null, null);
					if (showToast
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Auto Speed")) {
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;
				}
			} else {
				switch (mAuxInfo.windSpeed) {
				case 1:
					Drawable img5 = this.getResources().getDrawable(
							R.drawable.speed_high);
					btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
							img5, null, null);
					if (showToast
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at High Speed")) {
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				case 2:
					Drawable img6 = this.getResources().getDrawable(
							R.drawable.speed_medium);
					btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
							img6, null, null);
					if (showToast
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Medium Speed")) {
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				case 3:
					Drawable img7 = this.getResources().getDrawable(
							R.drawable.speed_low);
					btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
							img7, null, null);
					if (showToast
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Low Speed")) {
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;
				case 5:
					Drawable img8 = this.getResources().getDrawable(
							R.drawable.auto);
					btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
							img8, null, null);
					if (showToast
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Auto Speed")) {
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;
				default:
					Drawable img9 = this.getResources().getDrawable(
							R.drawable.speed_low);
					btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
							img9, null, null);
					if (showToast
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Low Speed")) {
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;
				}
			}

			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}

		} catch (NullPointerException nException) {
			nException.printStackTrace();
		}
	}

	/**
	 * Redraws after a successful command. Unlike updateViews, a control's icon and text change
	 * only when its state matches the pending toastMsg and isSuccess is set, so only the control
	 * just pressed is redrawn, along with its toast. The enabled state of the controls still
	 * follows open, and the carousel follows mAuxInfo.tem.
	 */
	private void refreshView() {
		try {
			if (mAuxInfo == null || exit) {
				return;
			}
			
			updateTimerButtons();
			if (mAuxInfo.open == 1) {

				isPower = true;
				if (showToast && isSuccess
						&& toastMsg.equalsIgnoreCase("AC has been switched ON")) {
					Drawable img = this.getResources().getDrawable(R.drawable.power);
					btnpower.setCompoundDrawablesWithIntrinsicBounds(null, img,
							null, null);
					showCustomToast(toastMsg);
					showToast = false;
				}

				btnVswing.setEnabled(true);
				btnMode.setEnabled(true);
				btnspeed.setEnabled(true);
				btnTurbo.setEnabled(true);
				btnhswing.setEnabled(true);
				btnMode.setAlpha(1f);
				btnspeed.setAlpha(1f);
				btnTurbo.setAlpha(1f);
				btnVswing.setAlpha(1f);
				btnhswing.setAlpha(1f);

			} else {
				if (showToast && isSuccess
						&& toastMsg.equalsIgnoreCase("AC has been switched OFF")) {
					Drawable img = this.getResources().getDrawable(
							R.drawable.power_off);
					btnpower.setCompoundDrawablesWithIntrinsicBounds(null, img,
							null, null);
					showCustomToast(toastMsg);
					showToast = false;
				}

				btnMode.setAlpha(0.5f);
				btnspeed.setAlpha(0.5f);
				btnTurbo.setAlpha(0.5f);
				btnVswing.setAlpha(0.5f);
				btnhswing.setAlpha(0.5f);
				btnhswing.setEnabled(false);
				btnVswing.setEnabled(false);
				btnMode.setEnabled(false);
				btnspeed.setEnabled(false);
				btnTurbo.setEnabled(false);
				isPower = false;
			}
			setShowTemp(true);
			currentTemp = mAuxInfo.tem;

			if (mAuxInfo.voice == 1) { // Turbo On
				if (showToast && isSuccess
						&& toastMsg.equalsIgnoreCase("Turbo Mode has been turned On")) {
					isTurbo = true;
					Drawable img = this.getResources().getDrawable(
							R.drawable.turbo_on);
					btnTurbo.setCompoundDrawablesWithIntrinsicBounds(null, img,
							null, null);
					btnTurbo.setText("Turbo On");
					showCustomToast(toastMsg);
					showToast = false;
				}

			} else if (mAuxInfo.voice == 0) { // Turbo Off
				if (showToast && isSuccess
						&& toastMsg
								.equalsIgnoreCase("Turbo Mode has been turned Off")) {
					isTurbo = false;
					Drawable img = this.getResources().getDrawable(
							R.drawable.turbooff);
					btnTurbo.setCompoundDrawablesWithIntrinsicBounds(null, img,
							null, null);
					btnTurbo.setText("Turbo Off");
					showCustomToast(toastMsg);
					showToast = false;
				}
			}

			if (mAuxInfo.panType == 0) {
				if (showToast
						&& isSuccess
						&& toastMsg
								.equalsIgnoreCase("Horizontal Swing has been turned On")) {
					Drawable img = this.getResources().getDrawable(
							R.drawable.horizontal_swing);
					btnhswing.setCompoundDrawablesWithIntrinsicBounds(null,
							img, null, null);
					isHswing = true;

					showCustomToast(toastMsg);
					showToast = false;
				}
			} else {
				if (showToast
						&& isSuccess
						&& toastMsg
								.equalsIgnoreCase("Horizontal Swing has been turned Off")) {
					Drawable img = this.getResources().getDrawable(
							R.drawable.horizontal_swing_off);
					btnhswing.setCompoundDrawablesWithIntrinsicBounds(null,
							img, null, null);
					isHswing = false;
					showCustomToast(toastMsg);
					showToast = false;
				}
			}

			if (mAuxInfo.panMode == 0 || mAuxInfo.panMode == 6) {
				if (showToast
						&& isSuccess
						&& toastMsg
								.equalsIgnoreCase("Vertical Swing has been turned On")) {
					Drawable img = this.getResources().getDrawable(
							R.drawable.vertical_swing);
					btnVswing.setCompoundDrawablesWithIntrinsicBounds(null,
							img, null, null);
					isVswing = true;

					showCustomToast(toastMsg);
					showToast = false;
				}
			} else {
				if (showToast
						&& isSuccess
						&& toastMsg
								.equalsIgnoreCase("Vertical Swing has been turned Off")) {
					Drawable img = this.getResources().getDrawable(
							R.drawable.vertical_swing_off);
					btnVswing.setCompoundDrawablesWithIntrinsicBounds(null,
							img, null, null);
					isVswing = false;
					showCustomToast(toastMsg);
					showToast = false;
				}
			}

			// Heat (4) has no case here, so in Heat mode the carousel lock stays as it was.
			// viewPager is read without a null check; it is built in onCreate.
			switch (mAuxInfo.mode) {
			case 0:
				if (showToast && isSuccess
						&& toastMsg.equalsIgnoreCase("AC is now working in Auto Mode")) {
					Drawable img = this.getResources().getDrawable(R.drawable.auto);
					btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img,
							null, null);
					btnMode.setText("Auto Mode");
					showCustomToast(toastMsg);
					showToast = false;
				}
				if (!viewPager.isFakeDragging()) {
					viewPager.beginFakeDrag();
				}
				break;
			case 1:
				if (showToast && isSuccess
						&& toastMsg.equalsIgnoreCase("AC is now working in Cooling Mode")) {
					Drawable img1 = this.getResources().getDrawable(R.drawable.cooling);
					btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img1,
							null, null);

					btnMode.setText("Cooling Mode");
					showCustomToast(toastMsg);
					showToast = false;
				}

				if (viewPager.isFakeDragging()) {
					viewPager.endFakeDrag();
				}
				break;
			case 2:
				if (showToast && isSuccess
						&& toastMsg.equalsIgnoreCase("AC is now working in Dry Mode")) {
					Drawable img2 = this.getResources().getDrawable(R.drawable.dry);
					btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img2,
							null, null);
					Log.v("MODE ", "" + img2);
					btnMode.setText("Dry Mode");
					showCustomToast(toastMsg);
					showToast = false;
				}
				if (viewPager.isFakeDragging()) {
					viewPager.endFakeDrag();
				}
				break;
			case 6:
				if (showToast && isSuccess
						&& toastMsg.equalsIgnoreCase("AC is now working in Fan Mode")) {
					Drawable img4 = this.getResources().getDrawable(R.drawable.fan);
					btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img4,
							null, null);
					btnMode.setText("Fan Mode");
					showCustomToast(toastMsg);
					showToast = false;
				}
				if (!viewPager.isFakeDragging()) {
					viewPager.beginFakeDrag();
				}
				break;
			}
			if (mAuxInfo.mode == 6) {
				switch (mAuxInfo.windSpeed) {
				case 1:
					if (showToast
							&& isSuccess
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at High Speed")) {
						Drawable img5 = this.getResources().getDrawable(
								R.drawable.speed_high);
						btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
								img5, null, null);
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				case 2:
					if (showToast
							&& isSuccess
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Medium Speed")) {
						Drawable img6 = this.getResources().getDrawable(
								R.drawable.speed_medium);
						btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
								img6, null, null);
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				case 3:
					if (showToast
							&& isSuccess
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Low Speed")) {
						Drawable img7 = this.getResources().getDrawable(
								R.drawable.speed_low);
						btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
								img7, null, null);
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				default:
					if (showToast
							&& isSuccess
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Auto Speed")) {
						Drawable img8 = this.getResources().getDrawable(
								R.drawable.auto);
						btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
								img8, null, null);
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;
				}

			} else {
				switch (mAuxInfo.windSpeed) {
				case 1:
					if (showToast
							&& isSuccess
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at High Speed")) {
						Drawable img5 = this.getResources().getDrawable(
								R.drawable.speed_high);
						btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
								img5, null, null);
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				case 2:
					if (showToast
							&& isSuccess
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Medium Speed")) {
						Drawable img6 = this.getResources().getDrawable(
								R.drawable.speed_medium);
						btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
								img6, null, null);
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				case 3:
					if (showToast
							&& isSuccess
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Low Speed")) {
						Drawable img7 = this.getResources().getDrawable(
								R.drawable.speed_low);
						btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
								img7, null, null);
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				case 5:
					if (showToast
							&& isSuccess
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Auto Speed")) {
						Drawable img8 = this.getResources().getDrawable(
								R.drawable.auto);
						btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
								img8, null, null);
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;

				default:
					if (showToast
							&& isSuccess
							&& toastMsg
									.equalsIgnoreCase("Fan is now working at Low Speed")) {
						Drawable img9 = this.getResources().getDrawable(
								R.drawable.speed_low);
						btnspeed.setCompoundDrawablesWithIntrinsicBounds(null,
								img9, null, null);
						showCustomToast(toastMsg);
						showToast = false;
					}
					break;
				}
			}

			if (mHandler != null) {
				mHandler.sendEmptyMessage(0);
			}

		} catch (NullPointerException nException) {
			nException.printStackTrace();
		}
	}

	/**
	 * start refresh
	 */
	private void startRefresh(int initialDelay) {
		// Runs refreshAir on the Timer's own background thread, first after initialDelay ms and
		// then every 3000 ms. A call while a timer exists does nothing, so at most one timer
		// polls.
		if (mRefreshEairTimer == null) {
			mRefreshEairTimer = new Timer();
			mRefreshEairTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					refreshAir();
				}
			}, initialDelay, 3 * 1000);
		}
	}

	/**
	 * One poll pass on the timer thread with blocking sends: reads AcInfo, then the period task
	 * list, then the AuxInfo state, storing each in TuyaSmartApp.mControlDevice as it is parsed. A
	 * failed AcInfo or task-list reply does not stop the AuxInfo read, but an AcInfo reply that
	 * parses to null or throws ends the pass, as does an AuxInfo that parses to null. Views change
	 * only through runOnUiThread.
	 */
	private void refreshAir() {
		if (exit) {
			return;
		}

		if (!CommonUnit.checkNetwork(this)) {
			return;
		}

		String queryAcData = EairSendDataUnit.GET_AC_INFO;
		byte[] acStatusData = EairSendDataUnit.getdataData(queryAcData);
		String queryAuxData = EairSendDataUnit.GET_STATES;
		byte[] auxStatusData = EairSendDataUnit.getdataData(queryAuxData);

		// sendData returns the reply itself, so this thread waits for each answer before the next
		// query.
		SendDataResultInfo acStatusSendDataResultInfo = mDataPassthroughtUnit
				.sendData(mControlDevice.getDeviceMac(),
						mControlDevice.getDeviceType(), acStatusData);
		if (acStatusSendDataResultInfo != null) {
			if (acStatusSendDataResultInfo.resultCode == 0) {
				AcInfo acInfo = null;
				try {
					acInfo = mBlAuxParse
							.parseAcInfo(acStatusSendDataResultInfo.data);
				} catch (NullPointerException e) {
					return;
				}
				if (acInfo == null) {
					return;
				}
				this.mAcInfo = acInfo;
				TuyaSmartApp.mControlDevice.setAcInfo(mAcInfo);
			}
		}

		byte[] querrySceneData = null;
		querrySceneData = mBlAuxParse.querryPeriodTaskList();
		SendDataResultInfo sceneStatusSendDataResultInfo = mDataPassthroughtUnit
				.sendData(mControlDevice.getDeviceMac(),
						mControlDevice.getDeviceType(), querrySceneData, true);
		// The stored list is what queryTimeTask reads from the shared device every 500 ms.
		if (sceneStatusSendDataResultInfo != null) {

			if (sceneStatusSendDataResultInfo.resultCode == 0) {
				try {
					TuyaSmartApp.mControlDevice
							.setPeriodTaskList(mBlAuxParse
									.parsePeriodTaskList(sceneStatusSendDataResultInfo.data));
				} catch (NullPointerException e) {
					e.getStackTrace();
				}
			}
		}

        /*
         * for aux
         */

		SendDataResultInfo auxStatusSendDataResultInfo = mDataPassthroughtUnit
				.sendData(mControlDevice.getDeviceMac(),
						mControlDevice.getDeviceType(), auxStatusData);
		if (auxStatusSendDataResultInfo != null) {
			if (auxStatusSendDataResultInfo.resultCode == 0) {

				AuxInfo auxInfo = mBlAuxParse
						.parseAuxInfo(auxStatusSendDataResultInfo.data);

				if (auxInfo == null) {
					return;
				}
				// Stores a clone rather than the parsed object itself.
				this.mAuxInfo = auxInfo.clone();

				// The temperature chosen in the app wins over the device: if the polled value
				// differs from currentTemp, it is overwritten and sent back. currentTemp 0 means
				// none is known or chosen yet, so nothing is sent. controlAc drops the send while
				// isInControling is set, and it may show a Toast from this timer thread on a
				// network error.
				if (currentTemp != 0 && this.mAuxInfo.tem != currentTemp) {
					this.mAuxInfo.tem = currentTemp;
					controlAc(this.mAuxInfo, true);
				}

				// Stored after the temperature correction above, so the shared device holds the
				// temperature being sent rather than the one polled.
				TuyaSmartApp.mControlDevice.setAuxInfo(mAuxInfo);

				// Per-mode values are saved through SettingUnit: temperature and wind speed the
				// same way in both branches, the second temperature value from setTem05 when
				// tempUnit is 0 and from tempPoint otherwise.
				if (mAuxInfo.tempUnit == 0) {
					mSettingUnit.putModeTemp(mAuxInfo.mode, mAuxInfo.tem);
					mSettingUnit.putModeTemp05(mAuxInfo.mode,
							mAuxInfo.setTem05);
					mSettingUnit
							.putModeWind(mAuxInfo.mode, mAuxInfo.windSpeed);
				} else {
					mSettingUnit.putModeTemp(mAuxInfo.mode, mAuxInfo.tem);
					mSettingUnit.putModeTemp05(mAuxInfo.mode,
							mAuxInfo.tempPoint);
					mSettingUnit
							.putModeWind(mAuxInfo.mode, mAuxInfo.windSpeed);
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// By the time this runs the screen may have paused; updateViews checks
						// exit itself.
						updateViews();
					}
				});
			}
		}
	}

	/**
	 * start refresh
	 */
	public void startRefresh() {
		// Polls at once.
		startRefresh(0);
	}

	/**
	 * Points mControlDevice at the shared device and closes the screen when there is none or it
	 * has no AcInfo, whether or not mActivityList is empty. finish() only schedules the close, so
	 * the caller goes on running.
	 */
	private void initData() {
		mControlDevice = TuyaSmartApp.mControlDevice;
		if (mControlDevice == null
				|| mControlDevice.getAcInfo() == null) {
			if (TuyaSmartApp.mActivityList.size() == 0) {
				finish();
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// A net state other than 3 sets isClick, which is never cleared afterwards; until some
		// click has seen such a state, each click only shows the offline dialog.
		if (TuyaSmartApp.mBlNetworkUnit.getDeviceNetState(mControlDevice
				.getDeviceMac()) != 3) {
			isClick = true;
		}
		if (isClick) {
			// Until the unit's state is known there is nothing to change or time; only the
			// settings open.
			if (mAuxInfo == null && v.getId() != R.id.iv_settings) {
				return;
			}
			switch (v.getId()) {

			case R.id.btnVswing:
				// Each control button follows one pattern: vibrate, flip the field in mAuxInfo,
				// set both toast texts, set clickCount, send, and make the button unclickable for
				// 1 s. While clickCount is 1 a press only repeats the wait message.
				if (clickCount != 1) {
					vibrator.vibrate(500);
					if (isVswing) {
						// 7 turns vertical swing off and 0 turns it on; updateViews also draws 6
						// as on.
						mAuxInfo.panMode = 7;
						toastMsg = "Vertical Swing has been turned Off";
						btnClickedMsg = "Please wait until Vertical Swing is turned Off";

					} else {
						mAuxInfo.panMode = 0;
						toastMsg = "Vertical Swing has been turned On";
						btnClickedMsg = "Please wait until Vertical Swing is turned On";
					}

					showToast = true;
					clickCount = 1;

					controlAc(mAuxInfo, true);
					btnVswing.setClickable(false);
					btnVswing.postDelayed(new Runnable() {

						@Override
						public void run() {
							btnVswing.setClickable(true);

						}
					}, 1000);
				} else {
					showClickedToast(btnClickedMsg);
				}
				break;
			case R.id.btnhswing:
				if (clickCount != 1) {
					vibrator.vibrate(500);
					if (isHswing) {
						// Same 7 and 0 coding as vertical swing, on panType.
						mAuxInfo.panType = 7;
						toastMsg = "Horizontal Swing has been turned Off";
						btnClickedMsg = "Please wait until Horizontal Swing is turned Off";
					} else {
						mAuxInfo.panType = 0;
						toastMsg = "Horizontal Swing has been turned On";
						btnClickedMsg = "Please wait until Horizontal Swing is turned On";
					}
					showToast = true;
					clickCount = 1;

					controlAc(mAuxInfo, true);
					btnhswing.setClickable(false);
					btnhswing.postDelayed(new Runnable() {

						@Override
						public void run() {
							btnhswing.setClickable(true);

						}
					}, 1000);

				} else {
					showClickedToast(btnClickedMsg);
				}
				break;
			case R.id.btnTurbo:
				if (clickCount != 1) {
					vibrator.vibrate(500);
					// Turning turbo off also drops the speed to 2, medium. Turbo can be turned on
					// only in mode 1, Cooling, where it forces speed 1, high; in any other mode a
					// refusal toast is shown, nothing is sent and clickCount stays 0.
					if (isTurbo) { // if turbo is on
						mAuxInfo.voice = 0;
						toastMsg = "Turbo Mode has been turned Off";
						btnClickedMsg = "Please wait until Turbo Mode is turned Off";
						mAuxInfo.windSpeed = 2;
						clickCount = 1;
						controlAc(mAuxInfo, true);
					} else {
						if (mAuxInfo.mode == 1) {
							mAuxInfo.voice = 1;
							toastMsg = "Turbo Mode has been turned On";
							btnClickedMsg = "Please wait until Turbo Mode is turned On";
							mAuxInfo.windSpeed = 1;
							clickCount = 1;
							controlAc(mAuxInfo, true);
						} else if (mAuxInfo.mode == 2) {
							toastMsg = "Can’t switch on turbo in dry mode";
							clickCount = 0;

							showTempToast(toastMsg);
						} else if (mAuxInfo.mode == 6) {
							toastMsg = "Can’t switch on turbo in fan mode";
							clickCount = 0;
							showTempToast(toastMsg);
						} else {
							toastMsg = "Can’t switch on turbo in auto mode";
							showTempToast(toastMsg);
							clickCount = 0;

						}
					}
					// Set on every turbo path, including the refusals, whose text matches none of
					// the state checks in updateViews or refreshView.
					showToast = true;
					btnTurbo.setClickable(false);
					btnTurbo.postDelayed(new Runnable() {

						@Override
						public void run() {
							btnTurbo.setClickable(true);

						}
					}, 1000);
				} else {
					showClickedToast(btnClickedMsg);
				}
				break;

			case R.id.btnpower:
				if (clickCount != 1) {
					vibrator.vibrate(500);
					if (isPower) {
						mAuxInfo.open = 0;
						toastMsg = "AC has been switched OFF";
						btnClickedMsg = "Please wait until AC is switched OFF";
						isPower = false;
					} else {
						mAuxInfo.open = 1;
						toastMsg = "AC has been switched ON";
						btnClickedMsg = "Please wait until AC is switched ON";
						isPower = true;
					}

					showToast = true;
					// A power change in either direction also clears the clean and sleep fields
					// before sending.
					mAuxInfo.hasClean = 0;
					mAuxInfo.hasSleep = 0;
					clickCount = 1;
					controlAc(mAuxInfo, true);
					btnpower.setClickable(false);
					btnpower.postDelayed(new Runnable() {

						@Override
						public void run() {
							btnpower.setClickable(true);

						}
					}, 1000);
				} else {
					showClickedToast(btnClickedMsg);
				}
				break;

			case R.id.btnspeed:
				if (clickCount != 1) {
					vibrator.vibrate(500);
					// Each press steps the speed 2 → 1 → 5 → 3 → 2, that is medium, high, auto,
					// low, medium; an unknown value jumps to 5. Every step turns turbo (voice)
					// off.
					switch (mAuxInfo.windSpeed) {
					case 1:
						mAuxInfo.windSpeed = 5;
						toastMsg = "Fan is now working at Auto Speed";
						btnClickedMsg = "Please wait until Auto Speed is turned on";
						mAuxInfo.voice = 0;
						break;
					case 2:
						mAuxInfo.windSpeed = 1;
						toastMsg = "Fan is now working at High Speed";
						btnClickedMsg = "Please wait until High Speed is turned on";
						mAuxInfo.voice = 0;
						break;

					case 3:
						mAuxInfo.windSpeed = 2;
						toastMsg = "Fan is now working at Medium Speed";
						btnClickedMsg = "Please wait until Medium Speed is turned on";
						mAuxInfo.voice = 0;
						break;
					case 5:
						mAuxInfo.windSpeed = 3;
						toastMsg = "Fan is now working at Low Speed";
						btnClickedMsg = "Please wait until Low Speed is turned on";
						mAuxInfo.voice = 0;
						break;

					default:
						mAuxInfo.windSpeed = 5;
						toastMsg = "Fan is now working at Auto Speed";
						btnClickedMsg = "Please wait until Auto Speed is turned on";
						mAuxInfo.voice = 0;
						break;
					}
					showToast = true;
					clickCount = 1;

					controlAc(mAuxInfo, true);
					btnspeed.setClickable(false);
					btnspeed.postDelayed(new Runnable() {

						@Override
						public void run() {
							btnspeed.setClickable(true);

						}
					}, 1000);
				} else {
					showClickedToast(btnClickedMsg);
				}
				break;

			case R.id.btnMode:

				if (clickCount != 1) {
					vibrator.vibrate(500);

					// Next mode from the current one: 0 → 1 (Cooling), 1 → 2 (Dry), 2 → 3 which is
					// sent as 6 (Fan), and 6 → 7 which wraps to 0 (Auto). A mode of 7 or more
					// changes nothing and sends nothing.
					modeindex = mAuxInfo.mode;

					if (modeindex < 7) {
						modeindex = modeindex + 1;

						if (modeindex == 7) {
							modeindex = 0;
							mAuxInfo.mode = modeindex;
							mAuxInfo.voice = 0;
							toastMsg = "AC is now working in Auto Mode";
							btnClickedMsg = "Please wait until Auto Mode is turned on";
							showToast = true;
							clickCount = 1;
							controlAc(mAuxInfo, true);
							if (!viewPager.isFakeDragging()) {
								viewPager.beginFakeDrag();
							}
							// Returns here, so the Auto path skips the 1 s click lock set below.
							return;
						}

						if (modeindex == 3) {
							toastMsg = "AC is now working in Fan Mode";
							btnClickedMsg = "Please wait until Fan Mode is turned on";
							mAuxInfo.mode = 6;
							if (!viewPager.isFakeDragging()) {
								viewPager.beginFakeDrag();
							}
						} else {
							mAuxInfo.mode = modeindex;
							if (mAuxInfo.mode == 1) {
								toastMsg = "AC is now working in Cooling Mode";
								btnClickedMsg = "Please wait until Cooling Mode is turned on";
							} else if (mAuxInfo.mode == 2) {
								toastMsg = "AC is now working in Dry Mode";
								btnClickedMsg = "Please wait until Dry Mode is turned on";
							}
						}

						// Dry and Auto also turn turbo off; Cooling and Fan keep it.
						if (mAuxInfo.mode == 1) {
							toastMsg = "AC is now working in Cooling Mode";
							btnClickedMsg = "Please wait until Cooling Mode is turned on";
						} else if (mAuxInfo.mode == 2) {
							toastMsg = "AC is now working in Dry Mode";
							btnClickedMsg = "Please wait until Dry Mode is turned on";
							mAuxInfo.voice = 0;
						} else if (mAuxInfo.mode == 6) {
							toastMsg = "AC is now working in Fan Mode";
							btnClickedMsg = "Please wait until Fan Mode is turned on";
						} else if (mAuxInfo.mode == 0) {
							toastMsg = "AC is now working in Auto Mode";
							mAuxInfo.voice = 0;
							btnClickedMsg = "Please wait until Auto Mode is turned on";
						}

						showToast = true;
						clickCount = 1;

						controlAc(mAuxInfo, true);
						btnMode.setClickable(false);
						btnMode.postDelayed(new Runnable() {

							@Override
							public void run() {
								btnMode.setClickable(true);

							}
						}, 1000);
					}

				} else {
					showClickedToast(btnClickedMsg);
				}
				break;

			case R.id.btnTimer:
				// Opens the on-time picker at mCalendar's hour and minute, the present time unless
				// an on time was loaded; its results arrive in onTimeSet or onRemoveTimer.
				TimePickerDialog.newInstance(this, mCalendar.get(Calendar.HOUR_OF_DAY),
						mCalendar.get(Calendar.MINUTE), true, selectedOnTime)
						.show(getFragmentManager(), "timePicker");
				break;
			case R.id.btnTimeroff:
				// Opens the off-time picker at mCalendar2's hour and minute; its results arrive in
				// onTimeoffSet or onRemoveTimerOff.
				TimePickerOffDialog.newInstance(this,
						mCalendar2.get(Calendar.HOUR_OF_DAY),
						mCalendar2.get(Calendar.MINUTE), true, selectedOffTime)
						.show(getFragmentManager(), "timePickeroff");
				break;

			case R.id.iv_settings:
				// Settings open even before the device state is known.
				Intent intent = new Intent(this, AuxSettingActivity.class);
				startActivity(intent);
				break;
			}
		} else {
			showDevIsNotOnlineTip();
		}
	}

	/**
	 * Rebuilds selectedOnTime and selectedOffTime from the device's period tasks and redraws the
	 * timer buttons and countdown. Among enabled tasks the last with onOrOff 1 gives the on time
	 * and the last with onOrOff 0 the off time. When tasks exist but none is enabled, each is
	 * deleted in the background. An empty list clears both timers; a null list throws inside the
	 * try and skips straight to updateTimerButtons.
	 */
	private void queryTimeTask() {

		mWeekTimeList.clear();

		try {
			mWeekTimeList.addAll(mControlDevice.getPeriodTaskList());
			int size = mWeekTimeList.size();
			if (size > 0) {
				selectedOnTime = null;
				selectedOffTime = null;
				for (int i = 0; i < size; i++) {
					weekTimeInfo = DescWrapUnit.get(mWeekTimeList.get(i));
					// Times are built unpadded from the task, so hour 7 and min 5 give "7:5",
					// which the parsing below accepts.
					if (mWeekTimeList.get(i).isEnable
							&& weekTimeInfo.onOrOff == 1) {
						selectedOnTime = mWeekTimeList.get(i).hour + ":"
								+ mWeekTimeList.get(i).min;
					} else if (mWeekTimeList.get(i).isEnable
							&& weekTimeInfo.onOrOff == 0) {
						selectedOffTime = mWeekTimeList.get(i).hour + ":"
								+ mWeekTimeList.get(i).min;

					}
				}

				for (int i = 0; i < size; i++) {
					// Runs only when neither time was found. The shared list is set to null first,
					// so until the next poll stores a new list, each tick throws in addAll and
					// changes nothing.
					if (!mWeekTimeList.get(i).isEnable && selectedOffTime == null && selectedOnTime == null) {
						BLDataPassthroughPeriodTaskInfo mInfo = mWeekTimeList
								.get(i);
						mControlDevice.setPeriodTaskList(null);
						mAcPeriodTaskUnit.deleteTimerBackground(mInfo,
								mControlDevice,
								new AcPeriodTaskUnit.ResultCallBack() {
									@Override
									public void onResult(ManageDevice cd) {
										mControlDevice = cd;

									}
								});
					}
				}

				if (selectedOnTime != null) {
					String[] time = selectedOnTime.split(":");
					String sHour = time[0];
					String sMin = time[1].replace(":", "");

					long int_time = CommonUnit.changeDataToMill(
							Integer.parseInt(sHour), Integer.parseInt(sMin));
					int_time = CommonUnit.getOutTimeZoneAdaptedTime(int_time);

					int hour = CommonUnit.getHourByMill(int_time);
					int min = CommonUnit.getMinByMill(int_time);

					Drawable img = this.getResources().getDrawable(
							R.drawable.timeron);
					btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img,
							null, null);
					// Replaces the raw task time with the converted one shown on the button.
					selectedOnTime = CommonUnit.toTime(hour, min);
					mCalendar.set(Calendar.HOUR_OF_DAY, hour);
					mCalendar.set(Calendar.MINUTE, min);
					btnTimer.setText(selectedOnTime + " On");
				} else {
					Drawable img = this.getResources().getDrawable(
							R.drawable.timer_off);
					btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img,
							null, null);
					btnTimer.setText("Timer On");
					selectedOnTime = null;
					SetCounterLabel(null, "ON");
				}

				if (selectedOffTime != null) {
					String[] time = selectedOffTime.split(":");
					String sHour = time[0];
					String sMin = time[1].replace(":", "");

					long int_time = CommonUnit.changeDataToMill(
							Integer.parseInt(sHour), Integer.parseInt(sMin));
					int_time = CommonUnit.getOutTimeZoneAdaptedTime(int_time);
					int hour = CommonUnit.getHourByMill(int_time);
					int min = CommonUnit.getMinByMill(int_time);

					selectedOffTime = CommonUnit.toTime(hour, min);
					mCalendar2.set(Calendar.HOUR_OF_DAY, hour);
					mCalendar2.set(Calendar.MINUTE, min);
					btnTimeroff.setText(selectedOffTime + " Off");
				} else {
					mCalendar2 = Calendar.getInstance();
					Drawable img = this.getResources().getDrawable(
							R.drawable.timer_off);
					btnTimeroff.setCompoundDrawablesWithIntrinsicBounds(null,
							img, null, null);
					btnTimeroff.setText("Timer off");
					selectedOffTime = null;

					SetCounterLabel(null, "OFF");
				}
			} else {
				selectedOffTime = null;
				selectedOnTime = null;
				Drawable img = this.getResources().getDrawable(
						R.drawable.timer_off);
				btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				btnTimer.setText("Timer On");
				btnTimeroff.setCompoundDrawablesWithIntrinsicBounds(null, img,
						null, null);
				btnTimeroff.setText("Timer off");
				// With no tasks both pickers open at the present time again.
				mCalendar2 = Calendar.getInstance();
				mCalendar = Calendar.getInstance();
			}
		} catch (NullPointerException e) {
		}
		updateTimerButtons();

	}

	/**
	 * Sets mCalendar to now, overwriting the on-picker's hour and minute, and prints it with the
	 * pattern "MMM dd, yyy h:mm a zz" in the default zone to standard output.
	 */
	public void localToGMT() {
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyy h:mm a zz");
		Date local = new Date();
		mCalendar.setTime(local);
		Date gmt = mCalendar.getTime();
		String s = sdf.format(gmt);
		System.out.println(s);
	}

	/**
	 * Saves time_off, "HH:mm" as picked, as the off task: the last enabled off task in
	 * mWeekTimeList is edited if there is one, otherwise a default timer for weekDay is added. The
	 * time passes through getInTimeZoneAdaptedTime first, and weekDay is set to 0 in both cases.
	 * On reply the shared device is replaced and the countdown recomputed.
	 */
	private void offTimer(final String time_off) {
		mPeriodTaskInfo = null;

		for (int i = 0; i < mWeekTimeList.size(); i++) {
			AuxPeriodTaskInfo info = DescWrapUnit.get(mWeekTimeList.get(i));
			if (mWeekTimeList.get(i).isEnable && info.onOrOff == 0) {
				mPeriodTaskInfo = mWeekTimeList.get(i);
			}

		}

		if (mPeriodTaskInfo != null) {
			mWeekTimeInfo = DescWrapUnit.get(mPeriodTaskInfo);
			// tempUnit is copied from the device's current state into the edited task.
			mWeekTimeInfo.tempUnit = mControlDevice.getAuxInfo().tempUnit;
		} else {
			mWeekTimeInfo = AcPeriodTaskUnit.getDefaultTimer(weekDay,
					mControlDevice);
		}

		String[] time = time_off.split(":");
		String sHour = time[0];
		String sMin = time[1].replace(":", "");

		long int_time = CommonUnit.changeDataToMill(
				Integer.parseInt(sHour), Integer.parseInt(sMin));

		int_time = CommonUnit.getInTimeZoneAdaptedTime(int_time);

		int hour = CommonUnit.getHourByMill(int_time);
		int min = CommonUnit.getMinByMill(int_time);
		mWeekTimeInfo.hour = hour;
		mWeekTimeInfo.isEnable = true;
		mWeekTimeInfo.onOrOff = 0;
		mWeekTimeInfo.min = min;
		mWeekTimeInfo.weekDay = 0;

		try {
			if (mPeriodTaskInfo != null)
				mAcPeriodTaskUnit.editTimer(TuyaSmartApp.mControlDevice
						.getAuxInfo(), mWeekTimeInfo, mControlDevice,
						new AcPeriodTaskUnit.ResultCallBack() {
							@Override
							public void onResult(ManageDevice controlDevice) {
								// The reply replaces the shared device object; this screen's
								// mControlDevice is re-read from it by initData on the next
								// onResume.
								TuyaSmartApp.mControlDevice = controlDevice;
								SetCounterLabel(time_off, "OFF");
							}
						});
			else
				mAcPeriodTaskUnit.addTimer(TuyaSmartApp.mControlDevice
						.getAuxInfo(), mWeekTimeInfo, mControlDevice,
						new AcPeriodTaskUnit.ResultCallBack() {
							@Override
							public void onResult(ManageDevice controlDevice) {
								TuyaSmartApp.mControlDevice = controlDevice;
								SetCounterLabel(time_off, "OFF");
							}
						});
		} catch (NullPointerException e) {
			e.getStackTrace();
		}
	}

	/**
	 * Same as offTimer for the on task, with onOrOff 1.
	 */
	private void addTimer(final String time) {

		mPeriodTaskInfo = null;

		for (int i = 0; i < mWeekTimeList.size(); i++) {
			AuxPeriodTaskInfo info = DescWrapUnit.get(mWeekTimeList.get(i));
			if (mWeekTimeList.get(i).isEnable && info.onOrOff == 1) {
				mPeriodTaskInfo = mWeekTimeList.get(i);
			}

		}
		if (mPeriodTaskInfo != null) {
			mWeekTimeInfo = DescWrapUnit.get(mPeriodTaskInfo);
			mWeekTimeInfo.tempUnit = mControlDevice.getAuxInfo().tempUnit;
		} else {
			mWeekTimeInfo = AcPeriodTaskUnit.getDefaultTimer(weekDay,
					mControlDevice);
		}
		String[] time1 = time.split(":");
		String sHour = time1[0];
		String sMin = time1[1].replace(":", "");

		long int_time = CommonUnit.changeDataToMill(
				Integer.parseInt(sHour), Integer.parseInt(sMin));

		int_time = CommonUnit.getInTimeZoneAdaptedTime(int_time);

		int hour = CommonUnit.getHourByMill(int_time);
		int min = CommonUnit.getMinByMill(int_time);
		mWeekTimeInfo.hour = hour;
		mWeekTimeInfo.isEnable = true;
		mWeekTimeInfo.onOrOff = 1;
		mWeekTimeInfo.min = min;
		mWeekTimeInfo.weekDay = 0;

		try {
			if (mPeriodTaskInfo != null)
				mAcPeriodTaskUnit.editTimer(TuyaSmartApp.mControlDevice
						.getAuxInfo(), mWeekTimeInfo, mControlDevice,
						new AcPeriodTaskUnit.ResultCallBack() {
							@Override
							public void onResult(ManageDevice controlDevice) {
								TuyaSmartApp.mControlDevice = controlDevice;
								SetCounterLabel(time, "ON");
							}
						});
			else
				mAcPeriodTaskUnit.addTimer(TuyaSmartApp.mControlDevice
						.getAuxInfo(), mWeekTimeInfo, mControlDevice,
						new AcPeriodTaskUnit.ResultCallBack() {
							@Override
							public void onResult(ManageDevice controlDevice) {
								TuyaSmartApp.mControlDevice = controlDevice;
								SetCounterLabel(time, "ON");
							}
						});
		} catch (NullPointerException e) {
			e.getStackTrace();
		}
	}

	/**
	 * Checks the picked on time before addTimer, in order: the picker reports a change, a network
	 * is available, the time differs from the off time, it differs from the existing on time, the
	 * existing on time is not the current clock minute, and the time is not the current clock
	 * minute. At 14:05, picking 14:05 is refused. Any failed check shows an alert and saves
	 * nothing.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		boolean value = TimePickerDialog.isTimechanged;

		Calendar currentCalendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = null;
		String currenttime = "";
		simpleDateFormat = new SimpleDateFormat("HH:mm");
		currenttime = simpleDateFormat.format(currentCalendar.getTime());

		if (value) {
			// mCalendar takes the picked time before any check, whether or not it is saved.
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);

			if (isNetworkConnectionAvailable()) {
				vibrator.vibrate(500);
				// Formatted "HH:mm", e.g. 07:05, the same pattern as currenttime, so the string
				// comparisons below match whole minutes.
				time = new SimpleDateFormat("HH:mm").format(mCalendar.getTime());

				if (selectedOffTime != null
						&& selectedOffTime.equalsIgnoreCase(time)) {
					Constants.showAlert("You have set timer off for this time. Please set the timer for a different time.", this);
				} else if (selectedOnTime != null
						&& selectedOnTime.equalsIgnoreCase(time)) {
					Constants.showAlert("Timer ON value can't be same as current time.", this);
				} else if (selectedOnTime != null
						&& currenttime.equalsIgnoreCase(selectedOnTime)) {
					Constants.showAlert("Timer ON value can't be same as current time.", this);
				} else if (currenttime.equalsIgnoreCase(time)) {
					Constants.showAlert("Timer ON value can't be same as current time.", this);
				} else {
					addTimer(time);
				}
			} else {
				Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.", this);
			}

		} else {
			Constants.showAlert("Timer ON value can't be same as current time.", this);
		}

	}

	/**
	 * With no off timer the enabled on task is deleted; with none found nothing is sent. While an
	 * off timer exists, the on task is disabled and edited instead of deleted. Both paths re-read
	 * the timers afterwards.
	 */
	@Override
	public void onRemoveTimer() {
		// Finds the last enabled on task; the later isEnable change edits this list entry in place
		// before it is wrapped and sent.
		BLDataPassthroughPeriodTaskInfo periodInfo = null;
		for (int i = 0; i < mWeekTimeList.size(); i++) {
			AuxPeriodTaskInfo info = DescWrapUnit.get(mWeekTimeList.get(i));
			if (mWeekTimeList.get(i).isEnable && info.onOrOff == 1) {
				periodInfo = mWeekTimeList.get(i);
			}
		}

		if (selectedOffTime == null && periodInfo != null) {
			mAcPeriodTaskUnit.deleteTimer(periodInfo, mControlDevice,
					new AcPeriodTaskUnit.ResultCallBack() {
						@Override
						public void onResult(ManageDevice cd) {
							mControlDevice = cd;
							queryTimeTask();
						}
					});
		} else if (periodInfo != null) {
			periodInfo.isEnable = false;
			AuxPeriodTaskInfo mWeekTimeInfo = DescWrapUnit.get(periodInfo);
			mAcPeriodTaskUnit.editTimer(
					TuyaSmartApp.mControlDevice.getAuxInfo(), mWeekTimeInfo,
					mControlDevice, new AcPeriodTaskUnit.ResultCallBack() {
						@Override
						public void onResult(ManageDevice controlDevice) {
							TuyaSmartApp.mControlDevice = controlDevice;
							queryTimeTask();
						}
					});
		}

	}

	/**
	 * Mirror of onTimeSet for the off time: the same checks with the roles of on and off swapped,
	 * then offTimer.
	 */
	@Override
	public void onTimeoffSet(RadialPickerLayout view, int hourOfDay, int minute) {
		boolean valueoff = TimePickerOffDialog.isTimechanged;

		Calendar currentCalendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = null;
		String currenttime = "";
		simpleDateFormat = new SimpleDateFormat("HH:mm");
		currenttime = simpleDateFormat.format(currentCalendar.getTime());

		if (valueoff) {
			mCalendar2.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar2.set(Calendar.MINUTE, minute);

			if (isNetworkConnectionAvailable()) {

				time_off = new SimpleDateFormat("HH:mm").format(mCalendar2
						.getTime());

				vibrator.vibrate(500);

				if (selectedOnTime != null
						&& selectedOnTime.equalsIgnoreCase(time_off)) {
					Constants.showAlert("You have set timer on for this time. Please set the timer for a different time.", this);
				} else if (selectedOffTime != null
						&& selectedOffTime.equalsIgnoreCase(time_off)) {
					Constants.showAlert("Timer OFF value can't be same as current time.", this);
				} else if (selectedOffTime != null
						&& currenttime.equalsIgnoreCase(selectedOffTime)) {
					Constants.showAlert("Timer OFF value can't be same as current time.", this);
				} else if (currenttime.equalsIgnoreCase(time_off)) {
					Constants.showAlert("Timer OFF value can't be same as current time.", this);
				} else {
					offTimer(time_off);
				}
			} else {
				Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.", this);
			}
		} else {
			Constants.showAlert("Timer OFF value can't be same as current time.", this);
		}
	}

	/**
	 * Mirror of onRemoveTimer for the off task: deleted when no on time is set, otherwise disabled
	 * and edited; either way the timers are re-read after the reply, and nothing happens when no
	 * enabled off task exists.
	 */
	@Override
	public void onRemoveTimerOff() {
		BLDataPassthroughPeriodTaskInfo periodInfo = null;
		for (int i = 0; i < mWeekTimeList.size(); i++) {

			AuxPeriodTaskInfo info = DescWrapUnit.get(mWeekTimeList.get(i));

			if (mWeekTimeList.get(i).isEnable && info.onOrOff == 0) {
				periodInfo = mWeekTimeList.get(i);
			}
		}

		if (selectedOnTime == null && periodInfo != null) {
			mAcPeriodTaskUnit.deleteTimer(periodInfo, mControlDevice,
					new AcPeriodTaskUnit.ResultCallBack() {
						@Override
						public void onResult(ManageDevice cd) {

							mControlDevice = cd;
							queryTimeTask();
						}
					});
		} else if (periodInfo != null) {
			periodInfo.isEnable = false;
			AuxPeriodTaskInfo mWeekTimeInfo = DescWrapUnit.get(periodInfo);
			mAcPeriodTaskUnit.editTimer(
					TuyaSmartApp.mControlDevice.getAuxInfo(), mWeekTimeInfo,
					mControlDevice, new AcPeriodTaskUnit.ResultCallBack() {
						@Override
						public void onResult(ManageDevice controlDevice) {
							TuyaSmartApp.mControlDevice = controlDevice;
							queryTimeTask();
						}
					});
		}

	}

	/**
	 * Shows a short toast with the toast_bg background and the REGULAR font at 11 sp. It relies on
	 * the default Toast view being a LinearLayout whose first child is the text. The second
	 * setGravity call replaces the first, so the toast sits at the bottom, 10 px up.
	 */
	private void showTempToast(String temp) {
		Toast toast = Toast.makeText(AuxRemoteActivity.this, "" + temp,
				Toast.LENGTH_SHORT);
		toast.getView().setBackgroundResource(R.drawable.toast_bg);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);

		toast.setGravity(Gravity.BOTTOM, 0, 10);
		toastTV.setTypeface(REGULAR);
		toastTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		toast.show();
	}

	/**
	 * Same styling as showTempToast; shows the wait message while a command is pending.
	 */
	private void showClickedToast(String temp) {
		Toast toast = Toast.makeText(AuxRemoteActivity.this, "" + temp,
				Toast.LENGTH_SHORT);
		toast.getView().setBackgroundResource(R.drawable.toast_bg);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);

		toast.setGravity(Gravity.BOTTOM, 0, 10);
		toastTV.setTypeface(REGULAR);
		toastTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

		toast.show();
	}

	/**
	 * Same styling again; shows confirmations and also clears isControllingAc.
	 */
	private void showCustomToast(String temp) {
		Toast toast = Toast.makeText(AuxRemoteActivity.this, "" + temp,
				Toast.LENGTH_SHORT);
		toast.getView().setBackgroundResource(R.drawable.toast_bg);
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);

		toast.setGravity(Gravity.BOTTOM, 0, 10);
		toastTV.setTypeface(REGULAR);
		toastTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		toast.show();
		isControllingAc = false;
	}

	/**
	 * Unregisters the connectivity receiver and stops the timer-list loop; the poll timer was
	 * already stopped in onPause.
	 */
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		queryTimeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * One CustomViewGroup per entry of numbers, so a page index is the index of its temperature.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			CustomViewGroup customView = new CustomViewGroup(container
					.getContext());
			customView.getButton().setText("" + numbers[position]);

			// Only warns in Auto and Fan mode, when both the button text and mAuxInfo.mode agree,
			// and returns false so the touch still reaches the pager.
			customView.getButton().setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					if (btnMode.getText().toString()
							.equalsIgnoreCase("Auto Mode")) {
						if (mAuxInfo != null && mAuxInfo.mode == 0) {
							viewPager.setEnabled(false);
							showTempToast("Can’t adjust temperature in auto mode");
							viewPager.setEnabled(false);

						}

					} else if (btnMode.getText().toString()
							.equalsIgnoreCase("Fan Mode")) {
						if (mAuxInfo != null && mAuxInfo.mode == 6) {
							viewPager.setEnabled(false);
							showTempToast("Can’t adjust temperature in fan mode");

						}
					} else if (btnMode.getText().toString()
							.equalsIgnoreCase("Cooling Mode")) {

						viewPager.setEnabled(true);
					} else if (btnMode.getText().toString()
							.equalsIgnoreCase("Dry Mode")) {

						viewPager.setEnabled(true);
					}

					return false;
				}
			});
			customView.getButton().setGravity(Gravity.CENTER);
			customView.getButton().setTag(position);
			container.addView(customView);
			return customView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		@Override
		public int getCount() {
			return numbers.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as the key.
			return view == o;
		}
	}

	/**
	 * A RelativeLayout holding one centred TextView that shows a temperature in white at text size
	 * 100 with the LIGHT font; the private constructor leaves creation to this activity.
	 */
	public static class CustomViewGroup extends RelativeLayout {
		private TextView button;

		private CustomViewGroup(Context context) {
			super(context);
			button = new TextView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			button.setLayoutParams(params);
			button.setTextSize(100);
			button.setTextColor(Color.WHITE);
			button.setTypeface(LIGHT);
			addView(button);
		}

		public TextView getButton() {
			return button;
		}
	}

	/**
	 * Draws the countdown for whichever of the on and off times comes next, then both timer
	 * buttons. Each time is taken as today and moved to tomorrow if already past. At 10:00 with on
	 * 09:30 and off 10:45, on is 23 h 30 min away and off 45 min, so the label reads "AC will turn
	 * OFF in 45 Min". The label is hidden when neither time is set.
	 */
	private void updateTimerButtons() {
		if (selectedOnTime != null || selectedOffTime != null) {
			String[] time;
			String sHour;
			String sMin;
			long dffOn = Long.MAX_VALUE, dffOff = Long.MAX_VALUE;
			Date currentTime = Calendar.getInstance().getTime();

			if (selectedOnTime != null) {
				time = selectedOnTime.split(":");
				sHour = time[0];
				sMin = time[1].replace(":", "");

				// Only hour and minute are replaced; seconds and milliseconds stay those of now,
				// so the difference is whole minutes plus the few milliseconds between the two
				// getInstance calls.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sHour));
				cal.set(Calendar.MINUTE, Integer.parseInt(sMin));
				Date startTime = cal.getTime();
				dffOn = startTime.getTime() - currentTime.getTime();
				if (dffOn < 0) {
					dffOn += 24 * 60 * 60 * 1000;
				}
			}
			if (selectedOffTime != null) {
				time = selectedOffTime.split(":");
				sHour = time[0];
				sMin = time[1].replace(":", "");

				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sHour));
				cal.set(Calendar.MINUTE, Integer.parseInt(sMin));
				Date endTime = cal.getTime();
				dffOff = endTime.getTime() - currentTime.getTime();
				if (dffOff < 0) {
					dffOff += 24 * 60 * 60 * 1000;
				}
			}
			long diff = Math.min(dffOn, dffOff);
			String pendingFor = "ON";
			// On a tie the off time wins.
			if (dffOff > dffOn) {
				diff = dffOn;
				pendingFor = "ON";
			} else {
				diff = dffOff;
				pendingFor = "OFF";
			}

			String acMsg = "";
			// Above one hour the text is hours:minutes, so 2 h 5 min gives "02:05 Hrs"; up to an
			// hour it is minutes only, such as "45 Min", and exactly 3600000 ms gives "60 Min".
			if (diff > 3600000) {
				acMsg = String
						.format("%02d:%02d",
								TimeUnit.MILLISECONDS.toHours(diff),
								TimeUnit.MILLISECONDS.toMinutes(diff)
										- TimeUnit.HOURS
												.toMinutes(TimeUnit.MILLISECONDS
														.toHours(diff)));
				acMsg = acMsg + " Hrs";
			} else {
				if (diff == 3600000) {
					acMsg = "60";
				} else
					acMsg = String.format("%02d",
							TimeUnit.MILLISECONDS.toMinutes(diff)
									- TimeUnit.HOURS
											.toMinutes(TimeUnit.MILLISECONDS
													.toHours(diff)));
				acMsg = acMsg + " Min";
			}
			txtACTimer.setText("   AC will turn " + pendingFor + " in " + acMsg
					+ "   ");
			txtACTimer.setVisibility(View.VISIBLE);
		}

		if (selectedOnTime != null) {
			Drawable img = this.getResources().getDrawable(R.drawable.timeron);
			btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
					null);
			btnTimer.setText(selectedOnTime + " On");
		} else {
			Drawable img = this.getResources()
					.getDrawable(R.drawable.timer_off);
			btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img, null,
					null);
			btnTimer.setText("Timer On");
		}

		if (selectedOffTime != null) {
			Drawable img = this.getResources().getDrawable(R.drawable.timeron);
			btnTimeroff.setCompoundDrawablesWithIntrinsicBounds(null, img,
					null, null);
			btnTimeroff.setText(selectedOffTime + " Off");
		} else {
			Drawable img = this.getResources().getDrawable(R.drawable.timer_off);
			btnTimeroff.setCompoundDrawablesWithIntrinsicBounds(null, img,
					null, null);
			btnTimeroff.setText("Timer Off");
		}

		// equalsIgnoreCase also matches the "Timer off" text written by updateTimeUI and
		// queryTimeTask.
		if (btnTimeroff.getText().toString().equalsIgnoreCase("Timer Off")
				&& btnTimer.getText().toString().equalsIgnoreCase("Timer On")) {
			txtACTimer.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Recomputes the countdown after one timer changes. time is the new time of the kind named by
	 * type ("ON" or "OFF"), or null when that kind was cleared; the other kind comes from
	 * selectedOnTime or selectedOffTime. Distances are computed as in updateTimerButtons, and the
	 * label text is rewritten only when at least one time exists.
	 */
	private void SetCounterLabel(String time, String type) {
		long dffOn = Long.MAX_VALUE, dffOff = Long.MAX_VALUE;

		if (time != null) {
			String[] time1 = time.split(":");
			String sHour = time1[0];
			String sMin = time1[1].replace(":", "");

			Date currentTime = Calendar.getInstance().getTime();
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sHour));
			cal.set(Calendar.MINUTE, Integer.parseInt(sMin));
			Date startTime = cal.getTime();
			dffOn = startTime.getTime() - currentTime.getTime();
			if (dffOn < 0) {
				dffOn += 24 * 60 * 60 * 1000;
			}
		}
		if (type.equalsIgnoreCase("ON")) { // set on timer
			if (selectedOffTime != null) {
				String[] time11 = selectedOffTime.split(":");
				String sHour1 = time11[0];
				String sMin1 = time11[1].replace(":", "");

				Date currentTime1 = Calendar.getInstance().getTime();
				Calendar cal1 = Calendar.getInstance();
				cal1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sHour1));
				cal1.set(Calendar.MINUTE, Integer.parseInt(sMin1));
				Date startTime1 = cal1.getTime();
				dffOff = startTime1.getTime() - currentTime1.getTime();
				if (dffOff < 0) {
					dffOff += 24 * 60 * 60 * 1000;
				}
			}

		} else if (type.equalsIgnoreCase("OFF")) { // set off timer
			if (selectedOnTime != null) {
				String[] time11 = selectedOnTime.split(":");
				String sHour1 = time11[0];
				String sMin1 = time11[1].replace(":", "");

				Date currentTime1 = Calendar.getInstance().getTime();
				Calendar cal1 = Calendar.getInstance();
				cal1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sHour1));
				cal1.set(Calendar.MINUTE, Integer.parseInt(sMin1));
				Date startTime1 = cal1.getTime();
				dffOff = startTime1.getTime() - currentTime1.getTime();
				if (dffOff < 0) {
					dffOff += 24 * 60 * 60 * 1000;
				}
			}
			// the given time is the off time, the stored one is the on time
			long swap = dffOn;
			dffOn = dffOff;
			dffOff = swap;
		} else {
			// Any other type leaves no time, so the text is kept and only visibility is updated.
			dffOn = Long.MAX_VALUE;
			dffOff = Long.MAX_VALUE;
		}

		long diff = Math.min(dffOn, dffOff);
		String pendingFor = "ON";
		if (dffOff > dffOn) {
			diff = dffOn;
			pendingFor = "ON";
		} else {
			diff = dffOff;
			pendingFor = "OFF";
		}

		String acMsg = "";
		if (diff != Long.MAX_VALUE) {
			if (diff > 3600000) {
				acMsg = String
						.format("%02d:%02d",
								TimeUnit.MILLISECONDS.toHours(diff),
								TimeUnit.MILLISECONDS.toMinutes(diff)
										- TimeUnit.HOURS
												.toMinutes(TimeUnit.MILLISECONDS
														.toHours(diff)));
				acMsg = acMsg + " Hrs";
			} else {
				if (diff == 3600000) {
					acMsg = "60";
				} else
					acMsg = String.format("%02d",
							TimeUnit.MILLISECONDS.toMinutes(diff)
									- TimeUnit.HOURS
											.toMinutes(TimeUnit.MILLISECONDS
													.toHours(diff)));
				acMsg = acMsg + " Min";
			}
			txtACTimer.setText("   AC will turn " + pendingFor + " in " + acMsg
					+ "   ");
		}

		// Visibility follows the button texts, so the buttons must already show the new state when
		// this runs.
		if (btnTimeroff.getText().toString().equalsIgnoreCase("Timer Off")
				&& btnTimer.getText().toString().equalsIgnoreCase("Timer On")) {
			txtACTimer.setVisibility(View.INVISIBLE);
		} else {
			txtACTimer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the carousel on the page of mAuxInfo.tem. A temperature outside numbers, or a carousel
	 * not yet built, leaves it where it is.
	 */
	public void setShowTemp(boolean isAnimate) {
		for (int i = 0; viewPager != null && i < numbers.length; i++) {
			if (numbers[i] == mAuxInfo.tem) {
				viewPager.setCurrentItem(i, isAnimate);
			}
		}
	}
}
