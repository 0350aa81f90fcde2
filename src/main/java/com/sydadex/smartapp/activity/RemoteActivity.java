/*
 * Drives a remote-control screen for one air conditioner. It reads the device's schema and data
 * points (dps) through CommonDeviceDebugPresenter to set the mode, fan speed, turbo, swing and
 * power buttons. It sends commands back when a button is pressed or the temperature carousel
 * settles on a new page. Device reports arrive through updateView, which redraws the buttons and
 * shows any toast queued by the click that caused them. On and off schedules are kept as the
 * "Timer_on" and "Timer_off" tasks of TuyaTimerManager: picking a time removes that task's
 * existing timers, adds a new one and refreshes a countdown label. While resumed, the screen runs
 * RemoteService and listens for its broadcasts, which carry the stored timer times.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.analytics.Tracker;
import com.sydadex.smartapp.FancyCoverFlow;
import com.sydadex.smartapp.R;
import com.sydadex.smartapp.TuyaSmartApp;
import com.sydadex.smartapp.adapter.FancyCoverFlowAdapter;
import com.sydadex.smartapp.bean.DpLogBean;
import com.sydadex.smartapp.carousel.CoverFlow;
import com.sydadex.smartapp.carousel.TempPage;
import com.sydadex.smartapp.presenter.CommonDeviceDebugPresenter;
import com.sydadex.smartapp.services.RemoteService;
import com.sydadex.smartapp.test.utils.DialogUtil;
import com.sydadex.smartapp.time.RadialPickerLayout;
import com.sydadex.smartapp.time.TimePickerDialog;
import com.sydadex.smartapp.time.TimePickerOffDialog;
import com.sydadex.smartapp.utils.Constants;
import com.sydadex.smartapp.utils.ProgressUtil;
import com.sydadex.smartapp.view.ICommonDeviceDebugView;
import com.tuya.smart.sdk.TuyaTimerManager;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener and as the callback for both time picker dialogs, so onTimeSet,
 * onTimeoffSet, onRemoveTimer and onRemoveTimerOff are entered from those dialogs.
 */
public class RemoteActivity extends BaseActivity implements ICommonDeviceDebugView, View.OnClickListener,
        TimePickerDialog.OnTimeSetListener, TimePickerOffDialog.OnTimeoffSetListener {
    /**
     * Extra key under which the caller passes the device id; onCreate reads it into mDevId, which
     * every timer manager call addresses.
     */
    public static final String INTENT_DEVID = "intent_devId";
    /**
     * Selectable temperatures, 16 to 32 in steps of one, which makes 17 carousel pages. It is
     * static so the static nested adapter can read it, and the constructor reassigns it on every
     * new instance.
     */
    static int[] numbers;
    /**
     * Log tag used by TimerCall; the other log calls use their own literal tags.
     */
    String TAG;
    /**
     * Overwritten with the dp id of each timer read in the timer callbacks; no shown code reads it
     * back.
     */
    String DpId;
    /**
     * Temperature shown by the carousel: initViews loads it from dp 9, setCoverFlow picks its
     * start page from it, and onPageSelected updates it before sending it.
     */
    int currentTemp;
    /**
     * Online flag checked at the start of onClick, where it is overwritten from the presenter's
     * device bean; while false, every click only opens the offline dialog.
     */
    boolean isClick;
    /**
     * Last picked off time as HH:mm, written by onTimeoffSet and read later by offTimer and
     * removeTimerForOff.
     */
    String time_off;
    /**
     * Labels indexed by the mode position 0 to 3. The device reports Fan as 4, which initViews and
     * updateView map to 3. btnMode's text, not index alone, decides whether turbo and temperature
     * changes are allowed.
     */
    final String[] modeList;
    /**
     * Mode icons, kept in the same order as modeList so one index selects both.
     */
    int[] images;
    /**
     * Typefaces loaded in setUI; REGULAR also styles the text of both toast helpers.
     */
    Typeface MEDIUM, REGULAR;

    /**
     * Static because CustomViewGroup is a static class that applies this typeface; setUI assigns
     * it, so any page built before setUI runs would get a null typeface.
     */
    static Typeface LIGHT;

    /**
     * Schema ids found by code in initViews. The click commands in onClick address the dps by
     * fixed ids ("1", "3", "5", "6", "8", "9") instead.
     */
    String DP_TURBO;
    String DP_SWING;
    String DP_SPEED;
    String DP_CURRENT_TEMP;
    String DP_POWER;

    /**
     * Current mode position in modeList and images, 0 to 3; updated from device reports and
     * advanced locally by the mode button.
     */
    int index = 0;
    /**
     * Current position in speedImages and speedList, 0 to 3, taken from dp 8.
     */
    int speedindex = 1;
    /**
     * Mirror the last known power, turbo and swing states; the power, turbo and swing buttons
     * toggle against these flags.
     */
    boolean isPower;
    boolean isTurbo;
    boolean isverticalSwing;

    /**
     * Service intent built in onCreate with the device id; onResume starts the service with it and
     * onPause stops it.
     */
    private Intent intent;


    /**
     * showToast marks that toastMsg is waiting for the next device report. isTimeron and
     * isTimeroff tell setButtonTime and setButtoffTime whether to open their picker.
     */
    boolean isTimeron, isTimeroff, showToast;
    /**
     * Last picked on time as HH:mm; removeTimerForOn reads this field from its callback.
     */
    String time;
    /**
     * Used for a 500 ms buzz on each control press and on each confirmed timer change.
     */
    Vibrator vibrator;
    TuyaSmartApp application;
    Tracker mTracker;
    String toastMsg;

    /**
     * Declared but not assigned in this class; the carousel actually in use is viewPager inside a
     * TempPage.
     */
    FancyCoverFlow fancyCoverFlow;
    TextView tvTitle;
    Button btnMode, btnVswing, btnTurbo, btnspeed, btnpower, btnTimer, btnTimeroff;
    /**
     * Countdown label such as "AC will turn ON in 02:45 Hrs", written by updateTimerButtons and
     * SetCounterLabel.
     */
    TextView txtACTimer;
    TextView tvRefresh;

    /**
     * Speed icons indexed by speedindex; index 0 shares the auto icon with the mode list, and
     * onClick's speed branch chooses the value to send by comparing these ids.
     */
    int[] speedImages;
    final String[] speedList;
    ViewPager viewPager;

    /**
     * Empty lists created in the constructor; timerList is later replaced by whichever task list a
     * timer callback fetched last.
     */
    ArrayList<TimerTask> taskArrayList;
    ArrayList<Timer> timerList;

    /**
     * Seeds for the on and off pickers, set from the stored times or from the current time before
     * each picker opens.
     */
    Calendar mCalendar, mCalendar2;
    /**
     * Timer times are kept as HH:mm strings, or null when no enabled timer exists; each id is that
     * of the last matching timer found.
     */
    String selectedOnTime = null, selectedOffTime = null, timerId_on = null, timerId_off = null;
    private String mDevId;
    private CommonDeviceDebugPresenter mPresenter;
    private ICommonDeviceDebugView mView;
    /**
     * mOffLineView is an overlay shown while the device or the network is offline; mOffLineTip
     * holds its message text.
     */
    public TextView mOffLineTip;
    public View mOffLineView;
    /**
     * Shown while a timer button prepares its picker; setButtonTime and setButtoffTime dismiss it
     * before the picker opens.
     */
    private ProgressDialog mAuthProgressDialog;
    /**
     * Created in onCreate; every schedule fetch, add, remove and enable goes through this one
     * instance.
     */
    private TuyaTimerManager mTuyaTimerManager;

    Toolbar toolbar;

    /**
     * Fills the arrays and calendars before onCreate runs; both calendars start at the moment of
     * construction.
     */
    public RemoteActivity() {
        TAG = "RemoteActivity";
        numbers = new int[]{16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
        MEDIUM = null;
        images = new int[]{R.drawable.auto, R.drawable.cooling, R.drawable.dry, R.drawable.fan};
        speedImages = new int[]{R.drawable.auto, R.drawable.speed_low, R.drawable.speed_medium, R.drawable.speed_high};
        speedList = new String[]{"Auto", "Speed Low", "Speed medium", "Speed High"};
        modeList = new String[]{"Auto Mode", "Cooling Mode", "Dry Mode", "Fan Mode"};
        time_off = null;
        mCalendar = Calendar.getInstance();
        mCalendar2 = Calendar.getInstance();
        taskArrayList = new ArrayList<>();
        timerList = new ArrayList<>();
    }

    /**
     * Builds the screen in a fixed order. Views come first (setUI) so the presenter and initViews
     * can write into them, then the presenter, then the dp-driven button states. The carousel
     * comes last, because setCoverFlow picks its start page from the currentTemp that initViews
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        // On API 21 and later the status bar is coloured, which needs system-bar background
        // drawing on and translucent status off.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.button_color));
        }
        initializeAnalytics();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        setUI();
        // Seeds isClick from the phone's network; onClick replaces it with the device's online
        // flag before use.
        isClick = isNetworkConnectionAvailable();
        initPresenter();

        // The title comes from the presenter, so it can only be set after initPresenter.
        tvTitle.setText("" + mPresenter.getTitle());
        getSupportActionBar().setElevation(0);
        setSupportActionBar(toolbar);
        mTuyaTimerManager = new TuyaTimerManager();
        // Read after the presenter exists; all timer manager calls below address this id.
        mDevId = getIntent().getStringExtra(INTENT_DEVID);
        // The loading indicator stays up until a service broadcast reaches updateUI, or until
        // onNetworkStatusChanged reports no network.
        ProgressUtil.showLoading(this, "", R.string.loading, false);
        initViews();
        setCoverFlow();
        // The intent is only prepared here; onResume, which always follows onCreate, starts the
        // service with it.
        intent = new Intent(this, RemoteService.class);
        intent.putExtra("devID", mDevId);



    }

    /**
     * Undoes what onResume set up: the receiver is unregistered and RemoteService stopped, so no
     * timer broadcasts arrive while paused. Registration happens in every onResume, which keeps
     * the two calls balanced.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
        stopService(intent);
    }

    /**
     * Receives the service broadcasts registered in onResume and passes each intent to updateUI on
     * the main thread.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    /**
     * Takes both timer times from the extras time_on and time_off. A missing extra yields null and
     * so clears that timer on its button. It then redraws the buttons and ends the loading state
     * begun in onCreate.
     */
    private void updateUI(Intent intent) {
        selectedOnTime = intent.getStringExtra("time_on");
        selectedOffTime = intent.getStringExtra("time_off");
        updateTimerButtons();
        ProgressUtil.hideLoading();
    }

    /**
     * Builds the temperature carousel and selects the page whose value equals currentTemp. If no
     * entry of numbers matches, the local index stays 0 and the first page (16) is shown.
     */
    private void setCoverFlow() {
        int index = 0;
        int count = numbers.length;
        for (int i = 0; i < count; i++) {
            if (currentTemp == numbers[i]) {
                index = i;
            }
        }
        // The TempPage supplies the ViewPager and draws overlapping pages; its height is set below
        // from the screen size.
        TempPage tempPage = (TempPage) findViewById(R.id.pager_container);
        tempPage.setOverlapEnabled(true);
        viewPager = tempPage.getViewPager();
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        // Each page is a third of the screen wide and the carousel is 25% of the screen high. For
        // example, 1080 x 1920 pixels gives 360-pixel pages and a 480-pixel carousel.
        int width = displaymetrics.widthPixels / 3;

        int screenHeight = displaymetrics.heightPixels;
        double height = screenHeight * 2.5 / 10;

        tempPage.getLayoutParams().height = (int) height;


        MyPagerAdapter adapter = new MyPagerAdapter();
        // The offscreen limit equals the page count, so all 17 pages stay alive and keep their
        // views and touch listeners.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        // The start page is set before the listener below is added, so showing it sends no
        // temperature command.
        viewPager.setCurrentItem(index);

        viewPager.setClipChildren(false);
        // A negative margin pulls neighbouring pages under the current one: with 360-pixel pages
        // the margin is -(540 + 80) = -620 pixels.
        viewPager.setPageMargin(-((width * 3 / 2) + 80));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // In Auto or Fan mode any scroll starts a fake drag and disables the pager. While
                // a fake drag is active ViewPager drops real drags, so the temperature stays
                // fixed.
                if (btnMode.getText().toString().equalsIgnoreCase("Auto Mode") || btnMode.getText().toString().equalsIgnoreCase("Fan Mode")) {
                    if (viewPager != null && !viewPager.isFakeDragging()) {
                        viewPager.beginFakeDrag();
                    }
                    viewPager.setEnabled(false);
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Settling on a page sends that page's temperature on dp 9; for example page 5
                // sends 21.
                currentTemp = numbers[i];
                mPresenter.sendCommand("9", currentTemp);
                viewPager.setCurrentItem(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Enabling follows the scroll phase. A drag is allowed only outside Auto and Fan
                // modes, the pager is disabled while settling, and it is enabled again once idle.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (!btnMode.getText().toString().equalsIgnoreCase("Auto Mode") && !btnMode.getText().toString().equalsIgnoreCase("Fan Mode")) {
                            viewPager.setEnabled(true);
                        } else {
                            viewPager.setEnabled(false);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        viewPager.setEnabled(false);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        viewPager.setEnabled(true);
                        break;
                }
            }
        });
        // Applies the carousel page transform with a 0.3 scale, a 150-degree Y rotation and no
        // extra margin or spacing.
        new CoverFlow.Builder()
                .with(viewPager)
                .scale(0.3f)
                .pagerMargin(0f)
                .spaceSize(0f)
                .rotationY(150f)
                .build();
    }

    /**
     * Gets the app's analytics tracker and registers the screen name "Remote".
     */
    private void initializeAnalytics() {
        application = (TuyaSmartApp) getApplication();
        mTracker = application.getDefaultTracker();
        application.setScreenName("Remote");
    }

    /**
     * Shows msg at once, unlike the queued toastMsg. The styling casts the toast's view to a
     * LinearLayout whose first child is the text. The second setGravity call replaces the first,
     * so the toast sits at the bottom, 10 pixels up.
     */
    private void showTempToast(String msg) {
        Toast toast1 = Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT);
        toast1.getView().setBackgroundResource(R.drawable.toast_bg);
        toast1.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        LinearLayout linearLayout = (LinearLayout) toast1.getView();
        View child = linearLayout.getChildAt(0);
        TextView messageTextView = (TextView) child;
        toast1.setGravity(Gravity.BOTTOM, 0, 10);
        messageTextView.setTypeface(REGULAR);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        toast1.show();
    }

    /**
     * The toolbar home arrow drops any queued toast before going back, so that toast is not shown
     * after leaving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showToast = false;
                RemoteActivity.this.onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One carousel page: a RelativeLayout holding a centred 100sp white label. The constructor is
     * private, so only code inside RemoteActivity can create it.
     */
    public static class CustomViewGroup extends RelativeLayout {
        private TextView button;

        private CustomViewGroup(Context context) {
            super(context);

            button = new TextView(context);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);

            button.setLayoutParams(params);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 100f);
            button.setTextColor(Color.WHITE);
            button.setTypeface(LIGHT);
            addView(button);
        }

        public TextView getButton() {
            return button;
        }

    }

    /**
     * Adapter for a FancyCoverFlow with 17 entries, one per value in numbers, each shown as a
     * CustomViewGroup labelled with that temperature. A new view is sized a third of the screen
     * wide and a quarter high, like the pager pages. A reused view keeps its size and only gets
     * new text.
     */
    private static class ViewGroupAdapter extends FancyCoverFlowAdapter {

        // images from drawable
        private int[] images = new int[]{
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1,
                R.drawable.image1
        };


        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Integer getItem(int i) {
            return images[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getCoverFlowItem(int i, View reusableView, ViewGroup viewGroup) {
            CustomViewGroup customViewGroup = null;

            // A reused view is cast to CustomViewGroup, so only views made by this adapter can be
            // passed back in.
            if (reusableView != null) {
                customViewGroup = (CustomViewGroup) reusableView;
            } else {
                customViewGroup = new CustomViewGroup(viewGroup.getContext());
                WindowManager windowManager = (WindowManager) customViewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();

                DisplayMetrics displaymetrics = new DisplayMetrics();
                display.getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels / 3;

                int screenHeight = displaymetrics.heightPixels;
                double height = screenHeight * 2.5 / 10;

                customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(width, (int) height));
            }

            // numbers is indexed by i, so getCount must stay equal to numbers.length; both are 17
            // here.
            customViewGroup.getButton().setText("" + numbers[i]);
            customViewGroup.getButton().setTypeface(LIGHT);

            return customViewGroup;
        }
    }

    /*
    Initialise all views
            */
    private void initViews() {

        // Walks the schema list once and sets each control from the current dp value of the
        // matching code. An absent dp becomes the string "null" through the concatenation, and
        // Integer.parseInt then throws NumberFormatException in the temperature, mode, speed and
        // swing branches.
        int listCount = mPresenter.getSchemaList().size();
        for (int i = 0; i < listCount; i++) {
            if (mPresenter.getSchemaList().get(i).getCode().equalsIgnoreCase("current_temper")) {
                DP_CURRENT_TEMP = "" + mPresenter.getSchemaList().get(i).getId();
                // The temperature is read from dp 9 directly, not from the schema id stored on the
                // line above.
                String tempValue = "" + mPresenter.getDevBean().getDps().get("9");
                currentTemp = Integer.parseInt(tempValue);
            } else if (mPresenter.getSchemaList().get(i).getCode().equalsIgnoreCase("run_mode")) {
                String id = "" + mPresenter.getSchemaList().get(i).getId();
                String modeValue = "" + mPresenter.getDevBean().getDps().get(id);
                int position = Integer.parseInt(modeValue);
                // The device reports Fan as 4 while modeList has four entries, so 4 becomes 3. For
                // example 0 gives Auto Mode, 2 gives Dry Mode and 4 gives Fan Mode. A value above
                // 4 would run past both arrays.
                if (position == 4) {
                    position = position - 1;
                }
                btnMode.setText(modeList[position]);
                index = position;
                Drawable img = getResources().getDrawable(images[index]);
                btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            } else if (mPresenter.getSchemaList().get(i).getCode().equalsIgnoreCase("wind_speed")) {
                //speed
                DP_SPEED = "" + mPresenter.getSchemaList().get(i).getId();
                String speedValue = "" + mPresenter.getDevBean().getDps().get(DP_SPEED);
                // speedindex must be 0 to 3 to index speedImages: 0 auto, 1 low, 2 medium, 3 high.
                speedindex = Integer.parseInt(speedValue);
                Drawable img = getResources().getDrawable(speedImages[speedindex]);
                btnspeed.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            } else if (mPresenter.getSchemaList().get(i).getCode().equalsIgnoreCase("switch_s1")) {
                //power
                DP_POWER = "" + mPresenter.getSchemaList().get(i).getId();
                String powerValue = "" + mPresenter.getDevBean().getDps().get(DP_POWER);
                // Only the string "1" counts as on. Any other value disables mode, speed, turbo
                // and swing and dims them to half alpha, while the power button stays usable.
                if (powerValue.equalsIgnoreCase("1")) {
                    btnVswing.setEnabled(true);
                    btnMode.setEnabled(true);
                    btnspeed.setEnabled(true);
                    btnTurbo.setEnabled(true);
                    btnMode.setAlpha(1f);
                    btnspeed.setAlpha(1f);
                    btnTurbo.setAlpha(1f);
                    btnVswing.setAlpha(1f);
                    isPower = true;
                    Drawable img = getResources().getDrawable(R.drawable.power);
                    btnpower.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                } else {
                    isPower = false;
                    Drawable img = getResources().getDrawable(R.drawable.power_off);
                    btnpower.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

                    btnVswing.setEnabled(false);
                    btnMode.setEnabled(false);
                    btnspeed.setEnabled(false);
                    btnTurbo.setEnabled(false);
                    btnMode.setAlpha(0.5f);
                    btnspeed.setAlpha(0.5f);
                    btnTurbo.setAlpha(0.5f);
                    btnVswing.setAlpha(0.5f);
                }
            } else if (mPresenter.getSchemaList().get(i).getCode().equalsIgnoreCase("mac_func")) {
                //turbo
                DP_TURBO = "" + mPresenter.getSchemaList().get(i).getId();
                String turboValue = "" + mPresenter.getDevBean().getDps().get(DP_TURBO);
                // Turbo is 24 for on and 16 for off; any other value leaves the button text, icon
                // and isTurbo unchanged.
                if (turboValue.equalsIgnoreCase("16")) {
                    btnTurbo.setText("Turbo Off");
                    isTurbo = false;
                    Drawable img = getResources().getDrawable(R.drawable.turbooff);
                    btnTurbo.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                } else if (turboValue.equalsIgnoreCase("24")) {
                    btnTurbo.setText("Turbo On");
                    isTurbo = true;
                    Drawable img = getResources().getDrawable(R.drawable.turbo_on);
                    btnTurbo.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                }
            } else if (mPresenter.getSchemaList().get(i).getCode().equalsIgnoreCase("leaf")) {
                //vertical swing
                DP_SWING = "" + mPresenter.getSchemaList().get(i).getId();
                String swingValue = "" + mPresenter.getDevBean().getDps().get(DP_SWING);
                int angle = Integer.parseInt(swingValue);
                // Swing value "0" means swinging and "5" means off; other numbers leave the icon
                // and flag unchanged but still reset the label.
                if (swingValue.equalsIgnoreCase("0")) {
                    Drawable img = getResources().getDrawable(R.drawable.vertical_swing);
                    btnVswing.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    isverticalSwing = true;
                } else if (swingValue.equalsIgnoreCase("5")) {
                    Drawable img = getResources().getDrawable(R.drawable.vertical_swing_off);
                    btnVswing.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    isverticalSwing = false;
                }
                btnVswing.setText("Vertical Swing");
            }

        }
    }

    /**
     * Initialise all views with values using Textview and Button
     */
    private void setUI() {
        // Loads the three typefaces, finds every view and wires the click listeners. It runs in
        // both onCreate and onResume, so it must stay repeatable; each run also builds a new
        // progress dialog.
        MEDIUM = Constants.getStyleRMedium(this);
        REGULAR = Constants.getStyleRegular(this);
        LIGHT = Constants.getStyleLight(this);
        mAuthProgressDialog = new ProgressDialog(this);
        mAuthProgressDialog.setMessage("Loading");

        mAuthProgressDialog.setCancelable(false);
        btnTimeroff = (Button) findViewById(R.id.btnTimeroff);
        ImageView editview = (ImageView) findViewById(R.id.iv_settings);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(MEDIUM);

        btnTimer = (Button) findViewById(R.id.btnTimer);
        txtACTimer = (TextView) findViewById(R.id.txtACTimer);
        btnMode = (Button) findViewById(R.id.btnMode);
        btnVswing = (Button) findViewById(R.id.btnVswing);
        btnspeed = (Button) findViewById(R.id.btnspeed);
        btnTurbo = (Button) findViewById(R.id.btnTurbo);
        btnpower = (Button) findViewById(R.id.btnpower);

        TextView mTip = (TextView) findViewById(R.id.tip);
        TextView mTip1 = (TextView) findViewById(R.id.tip1);
        TextView mTip2 = (TextView) findViewById(R.id.tip2);
        TextView mTip3 = (TextView) findViewById(R.id.tip3);
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        mOffLineTip = (TextView) findViewById(R.id.network_tip);

        mTip.setTypeface(REGULAR);
        mTip1.setTypeface(REGULAR);
        mTip2.setTypeface(REGULAR);
        mTip3.setTypeface(REGULAR);
        tvRefresh.setTypeface(REGULAR);
        mOffLineTip.setTypeface(REGULAR);
        btnMode.setTypeface(REGULAR);
        btnVswing.setTypeface(REGULAR);
        btnTurbo.setTypeface(REGULAR);
        btnspeed.setTypeface(REGULAR);
        btnTimer.setTypeface(REGULAR);
        btnTimeroff.setTypeface(REGULAR);
        btnpower.setTypeface(REGULAR);

        // All buttons share onClick, which dispatches on the view id.
        btnMode.setOnClickListener(this);
        btnVswing.setOnClickListener(this);
        btnTurbo.setOnClickListener(this);
        btnspeed.setOnClickListener(this);
        btnpower.setOnClickListener(this);
        tvRefresh.setOnClickListener(this);
        btnTimer.setOnClickListener(this);
        editview.setOnClickListener(this);
        mOffLineView = (LinearLayout) findViewById(R.id.v_off_line);

        // Consuming every touch keeps the controls under the offline overlay from reacting while
        // the overlay is shown.
        mOffLineView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        btnTimeroff.setOnClickListener(this);
    }

    /**
     * Rebuilds the views and the presenter, re-reads the dps into the buttons, then starts
     * RemoteService and registers for its broadcasts. onPause undoes the last two, so each resume
     * holds one service start and one registration.
     */
    @Override
    protected void onResume() {

        setUI();
        // A new presenter is created on every resume, in addition to the one onCreate made.
        initPresenter();
        if (mPresenter != null) {
            tvTitle.setText("" + mPresenter.getTitle());
        }
        setSupportActionBar(toolbar);
        // initViews runs again so the buttons match the dps after the pause; the carousel page is
        // not moved here.
        initViews();
        // The extra is set again before each start, so the service always gets the current device
        // id.
        intent.putExtra("devID", mDevId);
        startService(intent);
        registerReceiver(broadcastReceiver, new IntentFilter("com.websmithing.broadcasttest.displayevent"));
        super.onResume();
    }

    /**
     * The activity is passed as both arguments, so device reports come back through updateView and
     * the status callbacks below.
     */
    private void initPresenter() {
        mPresenter = new CommonDeviceDebugPresenter(this, this);
    }


    /**
     * Refuses every click, including settings and refresh, while the presenter reports the device
     * offline, and shows the offline dialog instead. Control commands only queue a toast. The
     * toast appears when updateView sees the matching device report, which also serves as
     * confirmation.
     */
    @Override
    public void onClick(View v) {

        isClick = mPresenter.getDevBean().getIsOnline();
        if (isClick) {
            switch (v.getId()) {
                /**
                 * Remote Settings
                 */
                case R.id.iv_settings:
                    // Opens the settings screen with the device id and the presenter's title as
                    // extras.
                    Intent editintent = new Intent(RemoteActivity.this, SettingsActivity.class);
                    editintent.putExtra("device_id", mDevId);
                    editintent.putExtra("device_name", mPresenter.getTitle());
                    startActivity(editintent);
                    break;
                /**
                 * Turn on the Timer
                 */
                case R.id.btnTimer:
                    // The progress dialog covers the short step in setButtonTime, which dismisses
                    // it before opening the picker.
                    mAuthProgressDialog.show();
                    isTimeron = true;
                    isTimeroff = false;
                    setButtonTime();
                    break;
                /**
                 * Turn off the Timer
                 */
                case R.id.btnTimeroff:
                    mAuthProgressDialog.show();
                    isTimeron = false;
                    isTimeroff = true;
                    setButtoffTime();
                    break;

                /**
                 * change the AC Mode
                 */
                case R.id.btnMode:
                    // Mode cycles Auto, Cooling, Dry, Fan and back to Auto. index is 0 to 3, so
                    // the guard passes and the increment yields 1 to 4, where 4 wraps to 0. From
                    // Fan (3) the next press sends mode value 0 with dp 6 set to 16; from Dry (2)
                    // it sends mode value 4, the device's code for Fan.
                    vibrator.vibrate(500);
                    if (index < modeList.length) {
                        index++;
                        if (index == 4) {
                            index = 0;
                            mPresenter.sendTurboCommand(
                                    "5", index + "", "6", 16);

                            toastMsg = "AC is now working in Auto Mode";
                            showToast = true;
                            break;
                        } else if (index == 3) {
                            mPresenter.sendTurboCommand(
                                    "5", "4", "6", 16);

                            toastMsg = "AC is now working in Fan Mode";
                            showToast = true;
                            break;
                        } else if (index == 1) {

                            toastMsg = "AC is now working in Cooling Mode";
                            // Cooling is the only mode sent without also setting dp 6 to 16, so
                            // turbo keeps its state; it is also the only mode in which turbo can
                            // be switched on.
                            mPresenter.sendCommand(
                                    "5",
                                    index + "");

                            showToast = true;
                            break;
                        } else if (index == 2) {
                            toastMsg = "AC is now working in Dry Mode";
                            mPresenter.sendTurboCommand(
                                    "5", index + "", "6", 16);

                            showToast = true;
                            break;
                        }
                    }
                    break;

                /**
                 * Turn on/off V swing
                 */
                case R.id.btnVswing:
                    // Swing toggles against isverticalSwing: "5" turns it off and "0" turns it on,
                    // matching how updateView reads dp 3 as a string.
                    vibrator.vibrate(500);
                    if (isverticalSwing) {
                        mPresenter.sendCommand(
                                "3",
                                "5");
                        toastMsg = "Vertical Swing has been turned Off";
                        showToast = true;
                        break;
                    } else {
                        mPresenter.sendCommand(
                                "3",
                                "0");
                        toastMsg = "Vertical Swing has been turned On";
                        showToast = true;
                        break;
                    }

                /**
                 * Turn on/off the Turbo mode
                 */
                case R.id.btnTurbo:
                    vibrator.vibrate(500);
                    // Switching off sends dp 6 as 16 together with dp 8 as "2"; switching on sends
                    // 24 with "3". Turbo can be switched on only while btnMode reads Cooling Mode.
                    // In any other mode a toast is shown at once and nothing is sent.
                    if (isTurbo) {
                        //turn_off
                        mPresenter.sendTurboCommand(
                                "6", 16, "8", "2");
                        toastMsg = "Turbo Mode has been turned Off";
                        showToast = true;
                        break;
                    } else {
                        if (btnMode.getText().toString().equalsIgnoreCase("Cooling Mode")) {
                            mPresenter.sendTurboCommand(
                                    "6", 24, "8", "3");
                            toastMsg = "Turbo Mode has been turned On";
                            showToast = true;
                            break;
                        } else if (btnMode.getText().toString().equalsIgnoreCase("Dry Mode")) {
                            toastMsg = "Can’t switch on turbo in dry mode";
                            showTempToast(toastMsg);
                            break;

                        } else if (btnMode.getText().toString().equalsIgnoreCase("Fan Mode")) {
                            toastMsg = "Can’t switch on turbo in fan mode";
                            showTempToast(toastMsg);
                            break;

                        } else {
                            toastMsg = "Can’t switch on turbo in auto mode";
                            showTempToast(toastMsg);
                            break;
                        }
                    }

                /**
                 * Switch on/off the AC
                 */
                case R.id.btnpower:
                    vibrator.vibrate(500);
                    // Power flips isPower right away and sends 0 or 1 on dp 1; updateView later
                    // sets it again from the report.
                    if (isPower) {
                        //off
                        mPresenter.sendCommand(
                                "1",
                                0);

                        toastMsg = "AC has been switched OFF";
                        showToast = true;
                        isPower = false;
                    } else {
                        mPresenter.sendCommand(
                                "1",
                                1);

                        toastMsg = "AC has been switched ON";
                        showToast = true;
                        isPower = true;
                    }
                    break;
                /**
                 * Change the fan speed of AC
                 */
                case R.id.btnspeed:
                    // Speed cycles 0 to 3. After the increment, 4 wraps to 0 and sends auto at
                    // once, while 1 to 3 fall through to the chain below, which picks the value
                    // from the icon at that index. For example medium (2) becomes 3,
                    // speedImages[3] is the high icon, so "3" is sent. Each speed command also
                    // sends dp 6 as 16.
                    vibrator.vibrate(500);
                    int itemCount = speedList.length;
                    if (speedindex < itemCount) {
                        speedindex++;
                        if (speedindex == 4) {
                            speedindex = 0;
                            mPresenter.sendTurboCommand("8", speedindex + "", "6", 16);
                            toastMsg = "Fan is now working at Auto Speed";
                            showToast = true;

                            break;
                        }
                    }
                    if (speedImages[speedindex] == R.drawable.auto) {
                        mPresenter.sendTurboCommand(
                                "8", "0", "6", 16);
                        toastMsg = "Fan is now working at " + "Auto Speed";

                    } else if (speedImages[speedindex] == R.drawable.speed_low) {
                        mPresenter.sendTurboCommand(
                                "8", "1", "6", 16);
                        toastMsg = "Fan is now working at " + "Low Speed";
                    } else if (speedImages[speedindex] == R.drawable.speed_medium) {
                        mPresenter.sendTurboCommand(
                                "8", "2", "6", 16);
                        toastMsg = "Fan is now working at " + "Medium Speed";
                    } else {
                        mPresenter.sendTurboCommand(
                                "8", "3", "6", 16);
                        toastMsg = "Fan is now working at " + "High Speed";
                    }
                    showToast = true;
                    break;
                /**
                 * Hide the offline view when the network is available again
                 */
                case R.id.tvRefresh:
                    // Clears the offline overlay only when the phone has a network; this case is
                    // reached only while the device counts as online.
                    if (isNetworkConnectionAvailable()) {
                        setViewGone(mOffLineView);
                        isClick = true;

                    }
                    break;
            }
        } else {
            // Any click while offline lands here, whichever control was pressed.
            showDevIsNotOnlineTip();
        }
    }

    //Display the alert message if the device is offline
    private void showDevIsNotOnlineTip() {

        // Builds the offline dialog from string resources through DialogUtil and shows it; onClick
        // and deviceOnlineStatusChanged both call it.
        DialogUtil.customDialog2(this, getString(R.string.title_device_offline),
                getString(R.string.content_device_offline),
                getString(R.string.right_button_device_offline), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button closes the screen.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            RemoteActivity.this.finish();
                        }
                    }
                }).show();
    }

    /**
     * Left empty: the title is set from mPresenter.getTitle() in onCreate and onResume.
     */
    @Override
    public void updateTitle(String name) {

    }

    /**
     * Applies a dps report, a JSON object of dp id to value, to the buttons. First it re-reads all
     * timers when a network exists, so each report also refreshes the timer buttons. Any queued
     * toast is shown by the first key branch that reaches it and is then cleared, so one command
     * gives at most one toast.
     */
    @Override
    public void updateView(String dps) {

        if (isNetworkConnectionAvailable()) {
            TimerCall();
        }
        // Dp 9 (temperature) is not handled here, so temperature reports do not move the carousel.
        JSONObject jsonObject = JSONObject.parseObject(dps);
        Set<Map.Entry<String, Object>> entrySet = jsonObject.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            if (key.equalsIgnoreCase("1")) {
                // fastjson parses whole numbers as Integer, so only the number 0 reads as off. Any
                // other value, including a boolean, reads as on.
                if (entry.getValue().equals(0)) {
                    Drawable img = getResources().getDrawable(R.drawable.power_off);
                    btnpower.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    isPower = false;
                    btnMode.setAlpha(0.5f);
                    btnspeed.setAlpha(0.5f);
                    btnTurbo.setAlpha(0.5f);
                    btnVswing.setAlpha(0.5f);
                    btnVswing.setEnabled(false);
                    btnMode.setEnabled(false);
                    btnspeed.setEnabled(false);
                    btnTurbo.setEnabled(false);

                    if (showToast) {

                        showCustomToast(toastMsg);
                        showToast = false;

                    }

                } else {
                    Drawable img = getResources().getDrawable(R.drawable.power);
                    isPower = true;
                    btnpower.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    btnVswing.setEnabled(true);
                    btnMode.setEnabled(true);
                    btnspeed.setEnabled(true);
                    btnTurbo.setEnabled(true);
                    btnMode.setAlpha(1f);
                    btnspeed.setAlpha(1f);
                    btnTurbo.setAlpha(1f);
                    btnVswing.setAlpha(1f);
                    if (showToast) {

                        showCustomToast(toastMsg);
                        showToast = false;

                    }
                }

            } else if (key.equalsIgnoreCase("6")) {
                // Turbo values are compared as Integers, 24 for on and 16 for off; other values
                // change nothing and keep any queued toast waiting.
                if (entry.getValue().equals(24)) {
                    isTurbo = true;
                    btnTurbo.setText("Turbo On");
                    Drawable img = getResources().getDrawable(R.drawable.turbo_on);
                    btnTurbo.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    if (showToast) {

                        showCustomToast(toastMsg);
                        showToast = false;

                    }
                } else if (entry.getValue().equals(16)) {
                    btnTurbo.setText("Turbo Off");
                    Drawable img = getResources().getDrawable(R.drawable.turbooff);
                    btnTurbo.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    isTurbo = false;
                    if (showToast) {

                        showCustomToast(toastMsg);
                        showToast = false;

                    }
                }

            } else if (key.equalsIgnoreCase("8")) {

                // The value is turned into a string and parsed, so both numeric and string forms
                // work; it must be 0 to 3 to index speedImages.
                String speedValue = entry.getValue() + "";
                speedindex = Integer.parseInt(speedValue);
                Drawable img = getResources().getDrawable(speedImages[speedindex]);
                btnspeed.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                if (showToast) {

                    showCustomToast(toastMsg);
                    showToast = false;

                }
            } else if (key.equalsIgnoreCase("3")) {

                // Swing values are compared as strings, "0" for on and "5" for off; a numeric 0
                // would match neither branch.
                if (entry.getValue().equals("0")) {
                    //vOn
                    Drawable img = getResources().getDrawable(R.drawable.vertical_swing);
                    btnVswing.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    isverticalSwing = true;
                    if (showToast) {

                        showCustomToast(toastMsg);
                        showToast = false;

                    }

                } else if (entry.getValue().equals("5")) {
                    //vOff

                    Drawable img = getResources().getDrawable(R.drawable.vertical_swing_off);
                    btnVswing.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                    isverticalSwing = false;
                    if (showToast) {

                        showCustomToast(toastMsg);
                        showToast = false;

                    }
                    btnVswing.setText("Vertical Swing");
                }

            } else if (key.equalsIgnoreCase("5")) {

                // Uses the same 4-to-3 mapping as initViews. After a switch to Fan or Auto a fake
                // drag starts so the temperature pager cannot be swiped. Switching away does not
                // end it here; that happens in a page's touch listener.
                int position = Integer.parseInt(entry.getValue() + "");
                if (position == 4) {
                    position = position - 1;
                }
                btnMode.setText(modeList[position]);
                index = position;
                Drawable img = getResources().getDrawable(images[index]);
                btnMode.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
                if (showToast) {
                    showCustomToast(toastMsg);
                    showToast = false;
                }

                if (btnMode.getText().toString().equalsIgnoreCase("Fan Mode") || btnMode.getText().toString().equalsIgnoreCase("Auto Mode")) {
                    if (!viewPager.isFakeDragging()) {
                        viewPager.beginFakeDrag();
                    }
                }
            }

        }
    }

    /**
     * Shows toastMsg once a device report confirms the change, styled the same way as
     * showTempToast.
     */
    private void showCustomToast(String msg) {
        Toast toast1 = Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT);
        toast1.getView().setBackgroundResource(R.drawable.toast_bg);
        toast1.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        LinearLayout linearLayout = (LinearLayout) toast1.getView();
        View child = linearLayout.getChildAt(0);
        TextView messageTextView = (TextView) child;
        toast1.setGravity(Gravity.BOTTOM, 0, 10);
        messageTextView.setTypeface(REGULAR);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        toast1.show();
    }

    /**
     * Re-reads only the Timer_off task. It sets selectedOffTime to the last enabled timer whose
     * value is false or 0, or to null if there is none, then redraws the timer buttons.
     * selectedOnTime is left untouched. An error only dismisses the progress dialog.
     */
    private void updateTimerOff() {
        mTuyaTimerManager.getTimerWithTask("Timer_off", mDevId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask task) {
                timerList = task.getTimerList();
                selectedOffTime = null;
                if (timerList != null) {
                    for (int i = 0; i < timerList.size(); i++) {
                        Log.v("task", "" + timerList.get(i) + "");
                        int status = timerList.get(i).getStatus();
                        DpId = timerList.get(i).getDpId();
                        String dps = timerList.get(i).getValue();
                        Log.v("task value", dps + "");
                        // A timer value has a form like {"1":0}. Splitting on ':' and stripping
                        // the braces leaves the value, here "0". A value without ':' would make
                        // dp[1] throw.
                        String dp[] = dps.split(":");
                        String id = dp[0];
                        String val = dp[1];
                        String key = id.replace("{", "");
                        val = val.replace("}", "");
                        Log.v("update id", "" + key);
                        Log.v("update val", "" + val);
                        // Status 1 marks an enabled timer; disabled timers never set a time.
                        if (status == 1) {
                            if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("0")) {
                                timerId_off = timerList.get(i).getTimerId();
                                selectedOffTime = timerList.get(i).getTime();
                                Log.v("task off", "" + timerList.get(i).getTime());
                            }
                        }

                    }
                }
                updateTimerButtons();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                mAuthProgressDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds both timer times from every task on the device. Both are cleared first. The
     * Timer_on task then supplies the on time from enabled timers whose value is true or 1, and
     * the Timer_off task supplies the off time from those with false or 0. If several match, the
     * last one wins. onError changes nothing, so the previous times stay.
     */
    private void TimerCall() {
        mTuyaTimerManager.getAllTimerWithDeviceId(mDevId, new IGetAllTimerWithDevIdCallback() {
            @Override
            public void onSuccess(ArrayList<TimerTask> tasks) {
                Log.v(TAG, tasks.size() + "");
                selectedOnTime = null;
                selectedOffTime = null;
                for (int i = 0; i < tasks.size(); i++) {
                    Log.v(TAG, "taskarray" + tasks.get(i) + "");
                    // Tasks with any other name are skipped, so only these two schedules reach the
                    // buttons.
                    if (tasks.get(i).getTimerTaskStatus().getTimerName().equalsIgnoreCase("Timer_on")) {
                        ArrayList<Timer> timerList = tasks.get(i).getTimerList();
                        if (timerList != null) {
                            for (int j = 0; j < timerList.size(); j++) {
                                Log.v(TAG, "" + timerList.get(j) + "");
                                int status = timerList.get(j).getStatus();
                                Log.v(TAG, "on" + status);
                                String dps = timerList.get(j).getValue();
                                Log.v(TAG, "on" + dps);
                                // Example: the value {"1":1} splits into {"1" and 1}, so val is
                                // "1" and counts as on; key keeps its quotes and is only logged.
                                String dp[] = dps.split(":");
                                String id = dp[0];
                                String val = dp[1];
                                String key = id.replace("{", "");
                                val = val.replace("}", "");
                                Log.v(TAG + " id", "" + key);
                                Log.v(TAG + " val", "" + val);
                                if (status == 1) {
                                    if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1")) {
                                        timerId_on = timerList.get(j).getTimerId();
                                        selectedOnTime = timerList.get(j).getTime();
                                        Log.v(TAG + " on", "" + timerList.get(j).getTime());
                                    }
                                }

                            }
                        }
                    } else if (tasks.get(i).getTimerTaskStatus().getTimerName().equalsIgnoreCase("Timer_off")) {
                        ArrayList<Timer> timerList = tasks.get(i).getTimerList();
                        if (timerList != null) {
                            for (int k = 0; k < timerList.size(); k++) {
                                Log.v(TAG, "" + timerList.get(k) + "");
                                int status = timerList.get(k).getStatus();
                                String dps = timerList.get(k).getValue();
                                String dp[] = dps.split(":");
                                String id = dp[0];
                                String val = dp[1];
                                String key = id.replace("{", "");
                                val = val.replace("}", "");
                                Log.v(TAG + " id", "" + key);
                                Log.v(TAG + " val", "" + val);
                                if (status == 1) {
                                    if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("0")) {
                                        timerId_off = timerList.get(k).getTimerId();
                                        selectedOffTime = timerList.get(k).getTime();
                                        Log.v(TAG + " off", "" + timerList.get(k).getTime());
                                    }
                                }

                            }
                        }

                    }
                }
                // Runs after every task is read, so both times are final before the buttons are
                // drawn.
                updateTimerButtons();
            }

            @Override
            public void onError(String errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Redraws both timer buttons from selectedOnTime and selectedOffTime. When at least one is
     * set, it also shows the countdown to whichever event comes next. Each HH:mm time is placed on
     * today's date, and a day is added if that moment has passed, so the countdown stays under 24
     * hours.
     */
    private void updateTimerButtons() {


        if (selectedOnTime != null || selectedOffTime != null) {

            Log.v("Timer", "called" + selectedOnTime + selectedOffTime);

            // Long.MAX_VALUE means no on timer, so any real off time wins the comparison below.
            long diff_time_on = Long.MAX_VALUE;

            if (selectedOnTime != null) {

                String dp[] = selectedOnTime.split(":");
                String id = dp[0];
                String val = dp[1];
                id = id.replace(":", "");
                Date currentTime = Calendar.getInstance().getTime();
                Calendar then = Calendar.getInstance();
                // Only hour and minute are replaced; seconds and milliseconds stay those of the
                // current moment.
                then.set(Calendar.HOUR_OF_DAY, Integer.parseInt(id));
                then.set(Calendar.MINUTE, Integer.parseInt(val));
                diff_time_on = then.getTime().getTime() - currentTime.getTime();
                // Example: at 22:30 an on time of 06:15 gives -16h15m, and adding 24h gives 7h45m.
                if (diff_time_on < 0) {
                    diff_time_on = (1000 * 60 * 60 * 24) + diff_time_on;
                }
            }

            long diff_time_off = Long.MAX_VALUE;

            if (selectedOffTime != null) {

                String dp[] = selectedOffTime.split(":");
                String id = dp[0];
                String val = dp[1];
                id = id.replace(":", "");
                Date currentTime = Calendar.getInstance().getTime();
                Calendar then = Calendar.getInstance();
                then.set(Calendar.HOUR_OF_DAY, Integer.parseInt(id));
                then.set(Calendar.MINUTE, Integer.parseInt(val));
                diff_time_off = then.getTime().getTime() - currentTime.getTime();
                if (diff_time_off < 0) {
                    diff_time_off = (1000 * 60 * 60 * 24) + diff_time_off;
                }
            }

            String text = "ON";
            long remaining;

            // The sooner event is shown and a tie goes to OFF. With only an on time the off side
            // is MAX_VALUE and ON is chosen; with only an off time OFF is chosen.
            if (diff_time_off > diff_time_on) {
                text = "ON";
                remaining = diff_time_on;
            } else {
                text = "OFF";
                remaining = diff_time_off;
            }


            long oneHour = 1000 * 60 * 60;
            String counterText;
            // Over an hour gives hours and minutes, e.g. 7h45m as "07:45 Hrs". Exactly an hour
            // gives "60 Min". Less gives minutes only, e.g. 30 minutes as "30 Min". Minutes are
            // truncated, not rounded.
            if (remaining > oneHour) {
                counterText = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(remaining),
                        TimeUnit.MILLISECONDS.toMinutes(remaining) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)));
                counterText = counterText + " Hrs";
            } else if (remaining == oneHour) {
                counterText = "60";
                counterText = counterText + " Min";
            } else {
                counterText = "" + String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(remaining) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)));
                counterText = counterText + " Min";
            }


            String countdownText = "   AC will turn " + text
                    + " in " + counterText + "   ";

            // The label reads, for example, "   AC will turn ON in 07:45 Hrs   "; the padding
            // spaces are part of the text.
            txtACTimer.setText(countdownText);
            txtACTimer.setVisibility(View.VISIBLE);
        }


        // Each button shows its stored time with On or Off and the active icon, or its default
        // label and icon when empty.
        if (selectedOnTime != null) {
            Drawable img1 = getResources().getDrawable(R.drawable.timeron);
            btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img1, null, null);

            btnTimer.setText(selectedOnTime + " On");
        } else {
            Drawable img1 = getResources().getDrawable(R.drawable.timer_off);
            btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img1, null, null);

            btnTimer.setText("Timer On");
        }

        if (selectedOffTime != null) {
            Drawable img = getResources().getDrawable(R.drawable.timeron);
            btnTimeroff.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

            btnTimeroff.setText(selectedOffTime + " Off");

        } else {
            Drawable img1 = getResources().getDrawable(R.drawable.timer_off);
            btnTimeroff.setCompoundDrawablesWithIntrinsicBounds(null, img1, null, null);

            btnTimeroff.setText("Timer Off");
        }

        // Hiding is decided from the button texts just set, so the label disappears only when both
        // show their defaults, that is when both times are null.
        if (btnTimeroff.getText().toString().equalsIgnoreCase("Timer Off") && btnTimer.getText().toString().equalsIgnoreCase("Timer On")) {
            txtACTimer.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Recomputes the countdown after one timer changes. With type "ON", time is the new on time
     * and is compared with the stored off time. With type "OFF", the argument holds the off time
     * and is swapped against the stored on time below. Any other type leaves both diffs at
     * Long.MAX_VALUE.
     */
    private void SetCounterLabel(String time, String type) {

        // time is parsed into diff_time_on whatever the type; a null time leaves it at MAX_VALUE,
        // as after a timer removal.
        long diff_time_on = Long.MAX_VALUE;

        if (time != null) {

            String dp[] = time.split(":");
            String id = dp[0];
            String val = dp[1];
            id = id.replace(":", "");
            Date currentTime = Calendar.getInstance().getTime();
            Calendar then = Calendar.getInstance();
            then.set(Calendar.HOUR_OF_DAY, Integer.parseInt(id));
            then.set(Calendar.MINUTE, Integer.parseInt(val));
            diff_time_on = then.getTime().getTime() - currentTime.getTime();
            if (diff_time_on < 0) {
                diff_time_on = (1000 * 60 * 60 * 24) + diff_time_on;
            }
        }

        long diff_time_off = Long.MAX_VALUE;

        // Example for "ON": at 21:30, with a new on time of 23:00 and a stored off time of 22:00,
        // diff_on is 1h30m and diff_off is 30m, so the label says the AC turns OFF in 30 Min.
        if (type.equalsIgnoreCase("ON")) {

            if (selectedOffTime != null) {

                String dp[] = selectedOffTime.split(":");
                String id = dp[0];
                String val = dp[1];
                id = id.replace(":", "");
                Date currentTime = Calendar.getInstance().getTime();
                Calendar then = Calendar.getInstance();
                then.set(Calendar.HOUR_OF_DAY, Integer.parseInt(id));
                then.set(Calendar.MINUTE, Integer.parseInt(val));
                diff_time_off = then.getTime().getTime() - currentTime.getTime();
                if (diff_time_off < 0) {
                    diff_time_off = (1000 * 60 * 60 * 24) + diff_time_off;
                }
            }
        } else if (type.equalsIgnoreCase("OFF")) {

            // Example for "OFF": at 21:30, with a new off time of 22:00 and no on time, the swap
            // below puts 30m on the off side and MAX_VALUE on the on side, giving "turn OFF in 30
            // Min".
            long diff_selected_on = Long.MAX_VALUE;

            if (selectedOnTime != null) {

                String dp[] = selectedOnTime.split(":");
                String id = dp[0];
                String val = dp[1];
                id = id.replace(":", "");
                Date currentTime = Calendar.getInstance().getTime();
                Calendar then = Calendar.getInstance();
                then.set(Calendar.HOUR_OF_DAY, Integer.parseInt(id));
                then.set(Calendar.MINUTE, Integer.parseInt(val));
                diff_selected_on = then.getTime().getTime() - currentTime.getTime();
                if (diff_selected_on < 0) {
                    diff_selected_on = (1000 * 60 * 60 * 24) + diff_selected_on;
                }
            }
            // the given time is the off time here, the stored on time is compared against it
            diff_time_off = diff_time_on;
            diff_time_on = diff_selected_on;
        } else {
            diff_time_on = Long.MAX_VALUE;
        }


        String text = "ON";
        long remaining;

        // As in updateTimerButtons, a tie goes to OFF.
        if (diff_time_off > diff_time_on) {
            text = "ON";
            remaining = diff_time_on;
        } else {
            text = "OFF";
            remaining = diff_time_off;
        }

        // When both sides are MAX_VALUE the OFF branch takes MAX_VALUE, so the previous text is
        // kept and only the visibility below changes.
        if (remaining != Long.MAX_VALUE) {
            Log.v("selected timer", "" + remaining);
            long oneHour = 1000 * 60 * 60;
            String counterText;
            if (remaining > oneHour) {
                counterText = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toHours(remaining),
                        TimeUnit.MILLISECONDS.toMinutes(remaining) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)));
                counterText = counterText + " Hrs";
            } else if (remaining == oneHour) {
                counterText = "60";
                counterText = counterText + " Min";
            } else {
                counterText = "" + String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(remaining) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining)));
                counterText = counterText + " Min";
            }

            String countdownText = "   AC will turn " + text
                    + " in " + counterText + "   ";
            txtACTimer.setText(countdownText);
        }

        // Visibility comes from the button labels, so callers must set the button text before
        // calling; timeronLabelsetStatus, for example, resets btnTimer to "Timer On" first.
        if (btnTimeroff.getText().toString().equalsIgnoreCase("Timer Off") && btnTimer.getText().toString().equalsIgnoreCase("Timer On")) {
            txtACTimer.setVisibility(View.INVISIBLE);
        } else {
            txtACTimer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The presenter's log callbacks only write to logcat.
     */
    @Override
    public void logError(String s) {
        Log.v("error", s);
    }

    @Override
    public void logSuccess(String s) {
        Log.v("error success", s);
    }

    @Override
    public void logError(DpLogBean dpLogBean) {
        Log.v("error", dpLogBean + "");
    }

    @Override
    public void logSuccess(DpLogBean dpLogBean) {

    }

    @Override
    public void deviceRemoved() {

    }

    @Override
    public void logDpReport(String s) {

    }

    /**
     * Going online hides the overlay and re-allows clicks; going offline shows the overlay with
     * the offline text and also opens the offline dialog.
     */
    @Override
    public void deviceOnlineStatusChanged(boolean b) {
        if (b) {
            setViewGone(mOffLineView);
            isClick = true;
        } else {
            setViewVisible(mOffLineView);
            mOffLineTip.setText(getString(R.string.device_offLine));
            showDevIsNotOnlineTip();
        }
    }

    /**
     * Network loss also ends the loading indicator started in onCreate and shows the overlay, but
     * opens no dialog.
     */
    @Override
    public void onNetworkStatusChanged(boolean b) {
        if (b) {
            setViewGone(mOffLineView);
            isClick = true;

        } else {
            ProgressUtil.hideLoading();
            setViewVisible(mOffLineView);
        }
    }

    /**
     * Shows a non-cancelable message whose only button closes the dialog and then this screen.
     */
    public void showAlert(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                RemoteActivity.this.finish();
            }
        });
        builder.show();
    }

    @Override
    public void devInfoUpdate() {

        Log.v("info", "infoupdate");
    }

    /**
     * Counts the network as available when it is connected or still connecting; no active network
     * returns false.
     */
    boolean isNetworkConnectionAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null) {
            return false;
        }

        NetworkInfo.State network = info.getState();

        return (network == NetworkInfo.State.CONNECTED ||
                network == NetworkInfo.State.CONNECTING);

    }

    /**
     * Seeds mCalendar from the stored on time ("07:30" gives hour 7 and minute 30), or from now
     * when there is none. It then dismisses the progress dialog and opens the picker only when the
     * on button started this.
     */
    private void setButtonTime() {

        Log.v("selectedsetButton", "" + selectedOnTime);
        if (selectedOnTime != null) {
            String dp[] = selectedOnTime.split(":");
            String id = dp[0];
            String val = dp[1];
            id = id.replace(":", "");
            mCalendar = Calendar.getInstance();
            mCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(id));
            mCalendar.set(Calendar.MINUTE, Integer.parseInt(val));

        } else {
            mCalendar = Calendar.getInstance();
        }
        mAuthProgressDialog.dismiss();
        if (isTimeron) {
            showTimeronDialog();
        }
    }


    private void showTimeronDialog() {
        // Opens the on-time picker at mCalendar's hour and minute and hands it the stored on time;
        // its results come back through onTimeSet and onRemoveTimer.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this, mCalendar.get(mCalendar.HOUR_OF_DAY), mCalendar.get(mCalendar.MINUTE), true, selectedOnTime);
        tpd.show(getFragmentManager(), "timePicker");
    }

    /**
     * Replaces the on schedule. It fetches the Timer_on task, starts a removal for each of its
     * timers whether enabled or not, and then adds the new time. The removals run asynchronously,
     * and addTimer is called as soon as they are started, without waiting for their callbacks. A
     * fetch error ends the loading and shows an alert, and nothing is added.
     */
    private void RemoveExistingonTimers(final String time) {

        mTuyaTimerManager.getTimerWithTask("Timer_on", mDevId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask task) {

                timerList = task.getTimerList();
                if (timerList != null && timerList.size() > 0) {
                    for (int i = 0; i < timerList.size(); i++) {
                        int status = timerList.get(i).getStatus();
                        DpId = timerList.get(i).getDpId();
                        String dps = timerList.get(i).getValue();
                        String dp[] = dps.split(":");
                        String id = dp[0];
                        String val = dp[1];
                        String key = id.replace("{", "");
                        val = val.replace("}", "");
                        // timerId_on must be set before removeTimerForOn, which reads the field
                        // when it issues the request, so each pass removes its own timer.
                        timerId_on = timerList.get(i).getTimerId();
                        removeTimerForOn();
                    }
                }
                // Also runs when the task has no timers, so a first on time is simply added.
                addTimer(time);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ProgressUtil.hideLoading();
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
            }
        });

    }

    /**
     * On success the on task is re-enabled through enableOnTimerTask, using the time field that onTimeSet
     * set.
     */
    private void removeTimerForOn() {
        // The removal uses whatever timerId_on holds at call time; an error shows an alert but
        // does not stop the add.
        mTuyaTimerManager.removeTimer("Timer_on", mDevId, timerId_on, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                enableOnTimerTask(time);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
            }
        });
    }

    private void enableOnTimerTask(final String time) {
        // Switches the whole Timer_on task on; the time argument is not used by the request, and
        // success does nothing more.
        mTuyaTimerManager.operateTimerInTask("Timer_on", mDevId, true, new IResultStatusCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
            }
        });
    }


    /**
     * Removes the given on timer and, on success, switches the task off and resets the on button;
     * either failure ends the loading and alerts.
     */
    private void removeTimeronLabelClick(String timerId) {
        mTuyaTimerManager.removeTimer("Timer_on", mDevId, timerId, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                timeronLabelsetStatus();
            }

            @Override
            public void onError(String s, String s1) {

                ProgressUtil.hideLoading();
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
            }
        });
    }

    /**
     * Clearing selectedOnTime and resetting btnTimer come first, so SetCounterLabel recomputes
     * with only the off time and hides the label if none remains.
     */
    private void timeronLabelsetStatus() {
        mTuyaTimerManager.operateTimerInTask("Timer_on", mDevId, false, new IResultStatusCallback() {
            @Override
            public void onSuccess() {

                selectedOnTime = null;
                btnTimer.setText("Timer On");
                Drawable img = getResources().getDrawable(R.drawable.timer_off);
                btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

                SetCounterLabel(null, "ON");
                ProgressUtil.hideLoading();

            }

            @Override
            public void onError(String s, String s1) {

                Log.v("task", "error operate time " + s1);
                ProgressUtil.hideLoading();
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);

            }
        });
    }

    /**
     * Adds one Timer_on timer at the HH:mm time, with the loop string "0000000", that sets dp 1 to
     * 1, the value onClick sends to switch the AC on. On success the time becomes selectedOnTime
     * and the button and countdown are updated; on failure an analytics event is logged and an
     * alert shown.
     */
    private void addTimer(final String time) {
        Map<String, Object> data = new HashMap<>();
        data.put("1", 1);
        String dps = JSON.toJSONString(data);
        mTuyaTimerManager.addTimerWithTask("Timer_on", mDevId, "0000000",
                data, time + "", new IResultStatusCallback() {
                    @Override
                    public void onSuccess() {
                        Log.v("task", "add time success");
                        // The captured time, not the field, becomes the stored on time.
                        selectedOnTime = time;
                        Drawable img1 = getResources().getDrawable(R.drawable.timeron);

                        btnTimer.setCompoundDrawablesWithIntrinsicBounds(null, img1, null, null);

                        btnTimer.setText(selectedOnTime + " On");
                        SetCounterLabel(time, "ON");
                        ProgressUtil.hideLoading();
                    }

                    @Override
                    public void onError(String s, String s1) {
                        application.addEventAnalytics("Remote", "Remote clicked", "Failed");
                        ProgressUtil.hideLoading();
                        Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
                    }
                });
    }


    /**
     * Off-side counterpart of setButtonTime, seeding mCalendar2 from selectedOffTime or from now,
     * then opening the off picker only when the off button started this.
     */
    private void setButtoffTime() {
        if (selectedOffTime != null) {
            String dp[] = selectedOffTime.split(":");
            String id = dp[0];
            String val = dp[1];
            id = id.replace(":", "");
            mCalendar2 = Calendar.getInstance();
            mCalendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(id));
            mCalendar2.set(Calendar.MINUTE, Integer.parseInt(val));
        } else {
            mCalendar2 = Calendar.getInstance();
        }
        mAuthProgressDialog.dismiss();
        if (isTimeroff) {
            showTimeroffDialog();
        }
    }

    /**
     * Opens the off-time picker; its results come back through onTimeoffSet and onRemoveTimerOff.
     */
    private void showTimeroffDialog() {
        TimePickerOffDialog tpd2 = TimePickerOffDialog.newInstance(this, mCalendar2.get(mCalendar2.HOUR_OF_DAY), mCalendar2.get(mCalendar2.MINUTE), true, selectedOffTime);

        tpd2.show(getFragmentManager(), "timePickeroff");
    }

    /**
     * Off-side counterpart of RemoveExistingonTimers: it starts a removal for every Timer_off
     * timer, then adds the new off time through offTimer without waiting for those removals. A
     * fetch error ends the loading and alerts.
     */
    private void RemoveExistingOffTimers(final String time) {

        mTuyaTimerManager.getTimerWithTask("Timer_off", mDevId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask task) {
                timerList = task.getTimerList();
                Log.v("task timer list", "" + timerList);
                if (timerList != null && timerList.size() > 0) {
                    for (int i = 0; i < timerList.size(); i++) {
                        int status = timerList.get(i).getStatus();
                        DpId = timerList.get(i).getDpId();
                        String dps = timerList.get(i).getValue();
                        String dp[] = dps.split(":");
                        String id = dp[0];
                        String val = dp[1];
                        String key = id.replace("{", "");
                        val = val.replace("}", "");
                        // Set before removeTimerForOff, which reads the field when it sends the
                        // request.
                        timerId_off = timerList.get(i).getTimerId();
                        removeTimerForOff();
                    }
                }
                offTimer(time);
            }

            @Override
            public void onError(String s, String s1) {
                Log.v("onError", "getTimerOnwithTask");
                ProgressUtil.hideLoading();
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
            }
        });
    }

    /**
     * Removes one off timer, then switches the Timer_off task off and resets the off button; any
     * failure ends the loading and alerts.
     */
    private void removeTimeroffLabelClick(String timerId) {
        mTuyaTimerManager.removeTimer("Timer_off", mDevId, timerId, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                timeroffLabelsetStatus();
            }

            @Override
            public void onError(String s, String s1) {
                ProgressUtil.hideLoading();
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
            }
        });
    }

    /**
     * SetCounterLabel(null, "OFF") swaps the null time onto the off side, so the countdown is
     * recomputed from the on time alone.
     */
    private void timeroffLabelsetStatus() {

        mTuyaTimerManager.operateTimerInTask("Timer_off", mDevId, false, new IResultStatusCallback() {
            @Override
            public void onSuccess() {

                selectedOffTime = null;
                btnTimeroff.setText("Timer Off");
                Drawable img = getResources().getDrawable(R.drawable.timer_off);
                btnTimeroff.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

                SetCounterLabel(null, "OFF");

                ProgressUtil.hideLoading();
            }

            @Override
            public void onError(String s, String s1) {
                ProgressUtil.hideLoading();
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
            }
        });
    }

    /**
     * On success the off task is re-enabled through enableOffTimerTask.
     */
    private void removeTimerForOff() {
        // Uses the current timerId_off; an error alerts but does not stop offTimer.
        mTuyaTimerManager.removeTimer("Timer_off", mDevId, timerId_off, new IResultStatusCallback() {
            @Override
            public void onSuccess() {
                enableOffTimerTask(time_off);
            }

            @Override
            public void onError(String s, String s1) {
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
            }
        });
    }

    private void enableOffTimerTask(final String time_off) {

        // Switches the whole Timer_off task on; the time_off argument is not used in the request.
        mTuyaTimerManager.operateTimerInTask("Timer_off", mDevId, true, new IResultStatusCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(String s, String s1) {
                Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
            }
        });
    }

    //Timer Off
    private void offTimer(final String offTime) {
        // Adds a Timer_off timer that sets dp 1 to 0 at offTime. On success the display is taken
        // from the time_off field, which onTimeoffSet set to the same value that was passed down
        // as offTime.
        Map<String, Object> data = new HashMap<>();
        data.put("1", 0);
        mTuyaTimerManager.addTimerWithTask("Timer_off", mDevId, "0000000",
                data, offTime + "", new IResultStatusCallback() {
                    @Override
                    public void onSuccess() {
                        selectedOffTime = time_off;

                        Drawable img1 = getResources().getDrawable(R.drawable.timeron);
                        btnTimeroff.setCompoundDrawablesWithIntrinsicBounds(null, img1, null, null);

                        btnTimeroff.setText(time_off + " Off");

                        SetCounterLabel(time_off, "OFF");


                        ProgressUtil.hideLoading();
                    }

                    @Override
                    public void onError(String s, String s1) {

                        ProgressUtil.hideLoading();
                        Constants.showAlert("Something went wrong.Please try again", RemoteActivity.this);
                    }
                });
    }

    /**
     * Handles a confirmed on time. If the picker's static isTimechanged flag is false, the time is
     * refused with an alert. Otherwise, with a network, the HH:mm text is checked in order: equal
     * to the off time, equal to the existing on time, the clock already at the existing on time,
     * or equal to the current minute. Any match alerts; otherwise the loading shows and the timers
     * are replaced.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        boolean isTimechange = TimePickerDialog.isTimechanged;

        mCalendar.set(mCalendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(mCalendar.MINUTE, minute);
        Calendar now = Calendar.getInstance();
        // Both times are formatted as HH:mm, the same form as the stored times, so plain string
        // comparison works.
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("HH:mm");
        String currentTime = df.format(now.getTime());
        // Example: at 14:05, picking 14:05 is refused, while picking 14:06 proceeds unless 14:06
        // is already the on or off time.
        if (isTimechange) {
            if (isNetworkConnectionAvailable()) {
                vibrator.vibrate(500);
                time = new java.text.SimpleDateFormat("HH:mm").format(mCalendar.getTime());
                if (selectedOffTime != null && selectedOffTime.equalsIgnoreCase(time)) {
                    Constants.showAlert("You have set timer off for this time. Please set the timer for a different time.", RemoteActivity.this);
                } else if (selectedOnTime != null && selectedOnTime.equalsIgnoreCase(time)) {
                    Constants.showAlert("Timer ON value can't be same as current time.", RemoteActivity.this);
                } else if (selectedOnTime != null && currentTime.equalsIgnoreCase(selectedOnTime)) {
                    Constants.showAlert("Timer ON value can't be same as current time.", RemoteActivity.this);
                } else if (currentTime.equalsIgnoreCase(time)) {
                    Constants.showAlert("Timer ON value can't be same as current time.", RemoteActivity.this);
                } else {
                    ProgressUtil.showLoading(RemoteActivity.this, "", R.string.loading, false);
                    RemoveExistingonTimers(time);
                }

            } else {
                Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.", RemoteActivity.this);
            }
        } else {
            Constants.showAlert("Timer ON value can't be same as current time.", RemoteActivity.this);
        }
    }

    /**
     * Off-side counterpart of onTimeSet, using mCalendar2 and time_off. Its checks run in the
     * order on time, existing off time, clock at the existing off time, then current minute.
     */
    @Override
    public void onTimeoffSet(RadialPickerLayout view, int hourOfDay, int minute) {

        boolean isTimechangeOff = TimePickerOffDialog.isTimechanged;


        mCalendar2.set(mCalendar2.HOUR_OF_DAY, hourOfDay);
        mCalendar2.set(mCalendar2.MINUTE, minute);
        Calendar now = Calendar.getInstance();
        java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("HH:mm");
        String currentTime = df.format(now.getTime());


        if (isTimechangeOff) {
            if (isNetworkConnectionAvailable()) {
                // time_off is stored before validation so that offTimer and removeTimerForOff can
                // read the picked time later.
                time_off = new java.text.SimpleDateFormat("HH:mm").format(mCalendar2.getTime());
                vibrator.vibrate(500);
                Log.v("timerId_off", "" + timerId_off);

                if (selectedOnTime != null && selectedOnTime.equalsIgnoreCase(time_off)) {
                    Constants.showAlert("You have set timer on for this time. Please set the timer for a different time.", RemoteActivity.this);


                } else if (selectedOffTime != null && selectedOffTime.equalsIgnoreCase(time_off)) {
                    Constants.showAlert("Timer OFF value can't be same as current time.", RemoteActivity.this);
                } else if (selectedOffTime != null && selectedOffTime.equalsIgnoreCase(currentTime)) {
                    Constants.showAlert("Timer OFF value can't be same as current time.", RemoteActivity.this);
                } else if (currentTime.equalsIgnoreCase(time_off)) {
                    Constants.showAlert("Timer OFF value can't be same as current time.", RemoteActivity.this);
                } else {
                    ProgressUtil.showLoading(RemoteActivity.this, "", R.string.loading, false);

                    RemoveExistingOffTimers(time_off);
                }
            } else {
                Constants.showAlert("There is no network availability. Please check your WiFi or Data connection.", RemoteActivity.this);
            }
        } else {
            Constants.showAlert("Timer OFF value can't be same as current time.", RemoteActivity.this);
        }
    }

    /**
     * Called by the off picker to clear the off schedule. It fetches Timer_off and removes each
     * enabled timer whose value is false or 0; each removal then switches the task off and resets
     * the button.
     */
    @Override
    public void onRemoveTimerOff() {
        vibrator.vibrate(500);
        ProgressUtil.showLoading(RemoteActivity.this, "", R.string.loading, false);
        mTuyaTimerManager.getTimerWithTask("Timer_off", mDevId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask task) {
                timerList = task.getTimerList();
                boolean removing = false;
                if (timerList != null && timerList.size() > 0) {
                    for (int i = 0; i < timerList.size(); i++) {
                        int status = timerList.get(i).getStatus();
                        DpId = timerList.get(i).getDpId();
                        String dps = timerList.get(i).getValue();
                        String dp[] = dps.split(":");
                        String id = dp[0];
                        String val = dp[1];
                        String key = id.replace("{", "");
                        val = val.replace("}", "");
                        // Only enabled off-valued timers are removed; any others remain on the
                        // device.
                        if (status == 1) {
                            if (val.equalsIgnoreCase("false") || val.equalsIgnoreCase("0")) {
                                timerId_off = timerList.get(i).getTimerId();
                                removeTimeroffLabelClick(timerId_off);
                                removing = true;
                            }
                        }

                    }
                }
                // With no enabled timer to remove, no remove callback will hide the loading.
                if (!removing) {
                    ProgressUtil.hideLoading();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ProgressUtil.hideLoading();
            }
        });
    }

    /**
     * On-side counterpart of onRemoveTimerOff, removing enabled Timer_on timers whose value is
     * true or 1.
     */
    @Override
    public void onRemoveTimer() {
        vibrator.vibrate(500);
        ProgressUtil.showLoading(RemoteActivity.this, "", R.string.loading, false);
        mTuyaTimerManager.getTimerWithTask("Timer_on", mDevId, new IGetTimerWithTaskCallback() {
            @Override
            public void onSuccess(TimerTask task) {
                timerList = task.getTimerList();
                boolean removing = false;
                if (timerList != null && timerList.size() > 0) {
                    for (int i = 0; i < timerList.size(); i++) {
                        int status = timerList.get(i).getStatus();
                        DpId = timerList.get(i).getDpId();
                        String dps = timerList.get(i).getValue();
                        String dp[] = dps.split(":");
                        String id = dp[0];
                        String val = dp[1];
                        String key = id.replace("{", "");
                        val = val.replace("}", "");
                        if (status == 1) {
                            if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1")) {
                                timerId_on = timerList.get(i).getTimerId();
                                removeTimeronLabelClick(timerId_on);
                                removing = true;
                            }
                        }

                    }
                }
                // With no enabled timer to remove, no remove callback will hide the loading.
                if (!removing) {
                    ProgressUtil.hideLoading();
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                ProgressUtil.hideLoading();
            }
        });
    }


    /**
     * Supplies the carousel pages: one CustomViewGroup per entry of numbers, labelled with its
     * temperature and tagged with its position.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return numbers.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CustomViewGroup customViewGroup = new CustomViewGroup(container.getContext());
            customViewGroup.getButton().setText("" + numbers[position]);

            // Enforces the mode rules when a page is touched. Auto and Fan start a fake drag,
            // disable the pager and explain why with a toast. Cooling and Dry re-enable it and end
            // any fake drag, the only place in this class where a fake drag ends.
            customViewGroup.getButton().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (btnMode.getText().toString().equalsIgnoreCase("Auto Mode")) {
                        if (!viewPager.isFakeDragging()) {
                            viewPager.beginFakeDrag();
                        }
                        viewPager.setEnabled(false);
                        showTempToast("Can’t adjust temperature in auto mode");
                    } else if (btnMode.getText().toString().equalsIgnoreCase("Fan Mode")) {
                        if (!viewPager.isFakeDragging()) {
                            viewPager.beginFakeDrag();
                        }
                        viewPager.setEnabled(false);
                        showTempToast("Can’t adjust temperature in fan mode");
                    } else if (btnMode.getText().toString().equalsIgnoreCase("Cooling Mode")) {
                        viewPager.setEnabled(true);
                        if (viewPager.isFakeDragging()) {
                            viewPager.endFakeDrag();
                        }
                    } else if (btnMode.getText().toString().equalsIgnoreCase("Dry Mode")) {
                        viewPager.setEnabled(true);
                        if (viewPager.isFakeDragging()) {
                            viewPager.endFakeDrag();
                        }
                    }
                    // Returning false leaves the event unconsumed, so the ViewPager still receives
                    // it and can swipe when enabled.
                    return false;
                }
            });
            customViewGroup.getButton().setGravity(Gravity.CENTER);
            customViewGroup.getButton().setTag(position);
            container.addView(customViewGroup);
            return customViewGroup;
        }

        /**
         * Removes the page view when the pager destroys that page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
