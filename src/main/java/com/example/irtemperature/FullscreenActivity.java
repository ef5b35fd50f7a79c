/*
 * Drives a USB infrared thermometer from one screen by exchanging 9-byte bulk reports whose first
 * byte names the report type. On connect, searchUSBDevice reads calibration values (NTC group, A,
 * B, offset, K, per-temperature K values, version) into static fields. Each measurement decodes
 * raw IRT, NTC, reference and offset counts, turns the NTC count into room temperature, derives
 * surface temperature from a fourth-power radiation formula using K, and looks up body temperature
 * in a spreadsheet asset. Samples are trimmed of min and max, averaged, then shown in °C or °F
 * with colour, blinking and optional audio. Unit, mode and speaker state persist in a cache
 * properties file.
 */
package com.example.irtemperature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.tts.TextToSpeechBeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import me.trojx.dancingnumber.DancingNumberView;

/**
 * Most measurement and USB state is static, so it outlives a single activity object within the
 * process; onResume rebuilds the connection and reloads settings instead of relying on instance
 * fields.
 */
public class FullscreenActivity extends AppCompatActivity {

    public static final String TAG = "FullscreenActivity";

    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";

    /**
     * Gates showInfo: when false nothing is appended to the debug log, and onCreate hides the
     * log's scroll view.
     */
    private static final Boolean DEBUG_ENABLE = true;
    /**
     * Only hides the NTC switch; calRoomTemperatureWithMap still reads its checked state to choose
     * between the divider formula and the per-version formulas.
     */
    private static final Boolean HIDE_NTC_SWITCHER = true;

    /**
     * When true, getTemperature and getMultiKValue keep issuing short follow-up reads until a
     * report of another type or a failed read ends the burst; when false they handle only the
     * first report, and getTemperature then returns before averaging.
     */
    private static final Boolean READ_MULTI_ADC_VALUE = true;

    /**
     * Compared against UsbDevice.getVendorId and getProductId in searchUSBDevice; the first
     * attached device matching both is used.
     */
    private static final int PID = 13364;
    private static final int VID = 4626;

    /**
     * Every report is 9 bytes: byte 0 is the report type, and bytes 1..8 carry either two 32-bit
     * or four 16-bit little-endian values, as decoded in the get...Value methods.
     */
    private static final int RX_BUF_LEN = 9;
    private static final int TX_BUF_LEN = 9;
    /**
     * Codes written to byte 0 of writeBuf; a reply is accepted only when its byte 0 matches the
     * expected code, and the measure request is answered with REPORT_TYPE_ADC_VALUES reports.
     */
    private static final int REPORT_TYPE_MEASURE = 0;
    private static final int REPORT_TYPE_GET_A_VALUE = 1;
    private static final int REPORT_TYPE_GET_B_VALUE = 2;
    private static final int REPORT_TYPE_SAVE_A_VALUE = 3;
    private static final int REPORT_TYPE_SAVE_B_VALUE = 4;
    private static final int REPORT_TYPE_T_VALUE = 5;
    private static final int REPORT_TYPE_NT_VALUE = 6;
    private static final int REPORT_TYPE_ADC_VALUES = 7;
    private static final int REPORT_TYPE_GET_VERSION = 43;

    private static final int REPORT_TYPE_GET_TA_VALUE = 11;
    private static final int REPORT_TYPE_GET_TB_VALUE = 12;

    private static final int REPORT_TYPE_GET_OST_VALUE = 13;

    private static final int REPORT_TYPE_GET_K_VALUE = 14;
    private static final int REPORT_TYPE_SAVE_K_VALUE = 15;

    private static final int REPORT_TYPE_GET_MULTI_B_VALUE = 16;
    private static final int REPORT_TYPE_GET_MULTI_K_VALUE = 17;
    private static final int REPORT_TYPE_SAVE_MULTI_B_VALUE = 18;
    private static final int REPORT_TYPE_SAVE_MULTI_K_VALUE = 19;

    /**
     * These save codes are written in hex: 0x1F..0x22 are 31..34, so they sit above the decimal
     * get codes 21..24 without colliding.
     */
    private static final int REPORT_TYPE_SAVE_NTC_COUNT = 0x1F;       //设置NTC组数和NTC编号
    private static final int REPORT_TYPE_SAVE_NTC_SNUM = 0x20;



    private static final int REPORT_TYPE_GET_NTC_COUNT_SNUM = 21;       //获取NTC组数和对应编号
    private static final int REPORT_TYPE_GET_NTC_SNUM = 22;
    private static final int REPORT_TYPE_GET_IRT_COUNT_SNUM = 23;       //获取IRT组数和对应编号
    private static final int REPORT_TYPE_GET_IRT_SNUM = 24;

    private static final int REPORT_TYPE_SAVE_IRT_COUNT=0x21;
    private static final int REPORT_TYPE_SAVE_IRT_SNUM=0x22;

    private static final int REPORT_TYPE_GET_TIMER_ADC_ONE=52;
    private static final int REPORT_TYPE_GET_TIMER_ADC_TWO=53;
    private static final int REPORT_TYPE_GET_TIMER_ADC_THREE=54;
    private static final int REPORT_TYPE_GET_TIMER_ADC_FOUR=55;
    private static final int REPORT_TYPE_GET_TIMER_ADC_FIVE=56;



    /**
     * Read only by calSurfaceTemperature, the A-based formula; the K-based formulas do not use
     * them.
     */
    private static final double S = 0.001225; //传感器面积<cm^2>
    private static final double O = 5.7e-12; // Stefan-Boltzmann constant
    private static final double E = 0.98; // E辐射率

    /**
     * Last counts decoded from a REPORT_TYPE_ADC_VALUES reply; the K text watchers reuse ADC_IRT
     * to recompute temperatures without a new device read.
     */
    public static int ADC_IRT = 0;
    public static int ADC_NTC = 0;
    public static int ADC_REF = 0;
    public static int ADC_OFFSET = 0;


    /**
     * Assigned in isFirstEnterApp and reused by both agree handlers, so isFirstEnterApp must have
     * run before either agree path.
     */
    static SharedPreferences spHelper;
    /**
     * Defaults until the device answers: getAValue replaces A, getKValue and getMultiKValue
     * replace K, and calRoomTemperatureWithMap and the text watchers overwrite K on every
     * recalculation.
     */
    private static double A = 4.1910;
    private static double B = 0.968303;
    public static double K = 7.20276e-07;
    /**
     * Set by getReportTypeGetVersion; getMultiKValue returns at once while it is false, so the
     * version query must run first.
     */
    private static boolean isVersion = false;

    /**
     * RB is the NTC B value read by getBValue and passed to NTCResistance; TN and TI come from the
     * second payload word of the B and A replies, only when that word is positive.
     */
    private static double RB = 0.968303;
    private static double TN = 25;
    private static double R1 = 100.37891;

    private static double TI = 34;

    /**
     * Signed offset count from getOSTValue, added to ADC_IRT minus ADC_REF in every surface
     * formula.
     */
    private static int OST = 0;


    /**
     * Per-measurement sample buffers of RX_BUF_LEN (9) entries: getTemperature stores one body,
     * room and surface value per ADC report at index countMeasureTemp, and getAverage consumes the
     * first countMeasureTemp entries and resets the count to 0.
     */
    private static int countMeasureTemp = 0;
    private static float body_temp_arr[] = new float[RX_BUF_LEN];
    private static float room_temp_arr[] = new float[RX_BUF_LEN];
    private static float surface_temp_arr[] = new float[RX_BUF_LEN];
    private static FullscreenActivity instance;

    public static FullscreenActivity getInstance() {
        if (instance == null)
            instance = new FullscreenActivity();
        return instance;
    }

    /**
     * Receiver for USER_START_MEASURE; null means registerBroadcast will build and register a new
     * one, and onPause and onStop set it back to null.
     */
    public static BroadcastReceiver broadcastReceiver = null;

    private static final int TEMP_UNIT_C        = 0;
    private static final int TEMP_UNIT_F        = 1;

    private static final int BODY_TEMP_MODE     = 0;
    private static final int ROOM_TEMP_MODE     = 1;
    private static final int SURFACE_TEMP_MODE  = 2;

    /**
     * Celsius body-temperature limits for the audio suffixes in startAuto;
     * TEMP_LITTLE_HOT_THRESHOLD also selects the hot background in showTemperature.
     */
    private static final float TEMP_COLD_THRESHOLD = 35.5f;
    private static final float TEMP_MIDDLE_HOT_THRESHOLD = 38.0f;
    private static final float TEMP_LITTLE_HOT_THRESHOLD = 37.45f;
    private static final float TEMP_HIGH_HOT_THRESHOLD = 38.6f;

    /**
     * Latest results, always stored in Celsius; Fahrenheit is produced only at display and speech
     * time through temC2TempF.
     */
    private static float body_temp = 0;
    private static float room_temp = 0;
    private static float surface_temp = 0;
    /**
     * Selected mode (BODY, ROOM or SURFACE); persisted as MODE in the config file and read by
     * showTemperature, showMeasureMode, switchTemperature and startAuto.
     */
    static int temp_mode = BODY_TEMP_MODE;



    /**
     * Created by init; onPause and onStop write into it, so init must have run before the activity
     * pauses.
     */
    private Properties properties;

    private static final String USB_ACTION = "android.hardware.usb.action.USB_STATE";

    /**
     * Registered on every onResume for attach and detach; onPause and onStop both unregister it
     * inside try/catch because the second call finds it already unregistered.
     */
    private static USBBroadcastReceiver usbStateReceiver = null;

    /**
     * player is the click sound started on touch-up of the measure button; textToSpeech and mtts
     * are rebuilt by initTTS on create and on every resume; speaker_enable gates all audio output.
     */
    private static MediaPlayer player = null;
    private static TextToSpeech textToSpeech = null;
    private static TextToSpeechBeta mtts = null;
    private static boolean speaker_enable = false;

    TextView tvTemp;
    TextView tvInfo;
    DancingNumberView dnvTemp;
    TitlebarView titlebarView;
    Button btnSTemp;
    Button btnBTemp;
    Button btnRTemp;
    Button btnSpeaker;
    Button btnMeasure;
    Button btncopy;
    Button btnclear;

    TextView tv_connect;

    private Switch tempUnitSwitch;
    private Switch ntcCalculateSwitch;
    private int temp_unit = TEMP_UNIT_C;


    public static final String USER_START_MEASURE = "com.example.temp_ui.temp.start.mearsure";

    LocalBroadcastManager localBroadcastManager;

    private static UsbManager usbManager = null;
    private static UsbDevice myDevice = null;
    private static UsbDeviceConnection myConnection = null;
    private static UsbInterface myInterface = null;
    private static UsbEndpoint readEP = null;
    private static UsbEndpoint writeEP = null;
    /**
     * Shared request and reply buffers; only the first TX_BUF_LEN or RX_BUF_LEN bytes are
     * transferred. Nothing in this class clears writeBuf between commands, so bytes 1..8 of a
     * request carry whatever an earlier command left, such as the 0x01 that sendOSValue writes
     * into byte 1.
     */
    byte[] writeBuf = new byte[128];
    byte[] readBuf = new byte[128];


    private static HashMap<String, UsbDevice> deviceList = null;


    ScrollView scrollView;

    /**
     * Time of the last unanswered back press; onKeyDown exits only when a second press comes
     * within 2000 ms of it.
     */
    public static long clickTimer = System.currentTimeMillis();
    /**
     * Static gate for the USER_START_MEASURE broadcast: the first broadcast measures and clears
     * it, later ones return at once.
     */
    public static boolean isSpeakFirstTime = true;

    //ntc
    EditText editText;
    //matT
    EditText editk1Text;
    //matT
    EditText editk2Text;
    AlertDialog dialog;
    AlertDialog dialog1;


    MediaPlayer playtemmode;

    /**
     * selMode picks the NTC formula in calRoomTemperatureWithMap: -1 until a version reply
     * arrives, 0 or 1 for versions starting 'G0' or 'G1', 2 for versions not starting with 'G'.
     */
    private boolean isKFirst = true;
    private boolean isGD = false;
    private int selMode = -1;
    /**
     * Coefficients for the editk2Text formula: k1 weights the distance of surface temperature from
     * 38, k2 the distance of room temperature from 25; k22 is the fallback when that field is
     * empty.
     */
    float k1 = 0.0f;
    float k2 = 0.0f;
    float k11 = 0.2f;
    float k22 = 0.0f;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Adds this activity to MainActivity's list; the detach receiver and a double back press
        // both call exit() on that same instance.
        super.onCreate(savedInstanceState);
        MainActivity.getInstance().addActivity(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS}, 1);
        }
        // On API 24 and later, installs a VM policy built with no detections enabled, replacing
        // any policy set before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // Makes showTemperature print dashes instead of Low or High until getTemperature clears it
        // on the first measurement.
        isFirstOpen=true;

        setContentView(R.layout.activity_fullscreen);

        tvInfo = findViewById(R.id.tv_info);
        dnvTemp = findViewById(R.id.nv_tempc);
        tvTemp = findViewById(R.id.tv_tempc);
        titlebarView = findViewById(R.id.title_bar);
        btnBTemp = findViewById(R.id.btn_btemp);
        btnRTemp = findViewById(R.id.btn_rtemp);
        btnSTemp = findViewById(R.id.btn_stemp);
        btnSpeaker = findViewById(R.id.btn_speaker);
        btnMeasure = findViewById(R.id.btn_measure);
        btnRecord = findViewById(R.id.btn_user_measure);

        tv_connect = findViewById(R.id.tv_connect);
        tv_connect.setText("");
        tvTemp.setVisibility(View.VISIBLE);
        tv_connect.setVisibility(View.INVISIBLE);
        dnvTemp.setVisibility(View.INVISIBLE);

        tempUnitSwitch = findViewById(R.id.switch_unit);

        temperatureSwitch = findViewById(R.id.temprature);


        editText = findViewById(R.id.pwdText);

        editk1Text = findViewById(R.id.k1Text);

        editk2Text = findViewById(R.id.k2Text);

        tv_inst = findViewById(R.id.tv_inst);
        btncopy = findViewById(R.id.btn_copy);
        btnclear = findViewById(R.id.btn_clear);

        // Copies the accumulated debug text infoStr, not what the on-screen log shows, since
        // showInfo blanks that TextView.
        btncopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", infoStr);
                mClipboardManager.setPrimaryClip(mClipData);
            }
        });

        btnclear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the log buffer; showInfo then appends a lone newline, so infoStr holds
                // "\n" afterwards rather than an empty string.
                infoStr = "";
                showInfo(infoStr);
            }
        });


        // Copy and clear start hidden; their handlers act only once something makes the buttons
        // visible.
        btncopy.setVisibility(View.INVISIBLE);
        btnclear.setVisibility(View.INVISIBLE);


        // 翻转主界面
        oriChange = findViewById(R.id.change_ori);

        // isChangOri is static, so a flipped layout stays flipped when the activity is recreated
        // in the same process.
        if(isChangOri){
            LinearLayout layout = findViewById(R.id.allframe);
            layout.setRotation(180);
        }

        oriChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isChangOri) {
                    LinearLayout layout = findViewById(R.id.allframe);
                    layout.setRotation(180);
                    isChangOri = true;
                } else {
                    LinearLayout layout = findViewById(R.id.allframe);
                    // A rotation of 360 draws the same as 0, returning the layout upright.
                    layout.setRotation(360);
                    isChangOri = false;
                }

            }
        });

        tv_inst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FullscreenActivity.this, InstructionsActivity.class);
                startActivity(intent);
            }
        });

        editText.setVisibility(View.INVISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field falls back to recordTK, the K from the last room-temperature
                // calculation or device reply; the new K is applied to the last ADC_IRT and room
                // temperature without a device read.
                String input = s.toString();
                if ((input == null) || (input.equals(""))) {
                    input = String.valueOf(recordTK);
                }
                K = Float.parseFloat(input);
                calSurfaceTemperatureK(ADC_IRT);
                calBodyTemperature(surface_temp);
                showTemperature();
            }

        });


        editk1Text.setVisibility(View.INVISIBLE);
        //设置Edittext为可输入文本。
        editk1Text.setInputType(InputType.TYPE_CLASS_TEXT);
        editk1Text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every edit first resets the label to the default number G1001, and
                // afterTextChanged replaces it only for a 5-character entry; any other length
                // leaves the default.
                numText = "编号：" + "G1001";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("exitK1 :", s + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if ((input == null) || (input.equals(""))) {
                    input = "G1001";
                }
                if(input.length() == 5){
                    numText = "编号：" + input;
                }
            }

        });

        editk2Text.setVisibility(View.INVISIBLE);
        //设置输入为正负小数内容。
        editk2Text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editk2Text.addTextChangedListener(new TextWatcher() {
            //更改文字前触发的事件。
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //改变文字时触发的事件。
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            //文字输入结束，执行计算。
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();

                // Empty input uses k22 (0.0), so with k1 still at its initial 0 the formula yields
                // K = recordK38.
                if ((input == null) || (input.equals(""))) {
                    input = String.valueOf(k22);
                }

                // A lone sign is allowed while typing but Float.parseFloat would reject it, so the
                // update waits for a digit.
                if(input.equals("-") || input.equals("+")){
                    return;
                }

                k2 = Float.parseFloat(input);
                // Moves K from recordK38 toward recordK32 by (K38 − K32)/6 per weighted degree.
                // Example: k2 = 0.5, k1 = 0, room 21 °C gives 0.5 × 4 = 2, so K = K38 − 2 × (K38 −
                // K32)/6, one third of the way toward K32.
                K = recordK38 - ((double) (k2 * (25 - room_temp)) + (double) (k1 * (38 - surface_temp))) * (recordK38 - recordK32) / 6;
                calSurfaceTemperatureK(ADC_IRT);
                calBodyTemperature(surface_temp);
                showTemperature();
            }

        });


        tempUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only swaps the unit icon; the unit value itself changes in the click listener
                // further down, which runs on the same tap.
                if (isChecked) {
                    temperatureSwitch.setBackgroundResource(0);
                    temperatureSwitch.setImageDrawable(getResources().getDrawable(R.drawable.centigrade));
                } else {
                    temperatureSwitch.setBackgroundResource(0);
                    temperatureSwitch.setImageDrawable(getResources().getDrawable(R.drawable.fagoting));
                }
            }
        });

        ntcCalculateSwitch = findViewById(R.id.switch_ntc);
        scrollView = findViewById(R.id.scrollView11);

        if (HIDE_NTC_SWITCHER) {
            ntcCalculateSwitch.setVisibility(View.INVISIBLE);
        }

        if (!DEBUG_ENABLE) {
            scrollView.setVisibility(View.INVISIBLE);
        }


        // Sets spHelper and, on a first start, shows the agreement dialog whose agree handlers
        // depend on spHelper.
        handleFirstEnterApp();

        registerBroadcast();

        // USB
        // --------------------------------------------------------------------------------
        usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        // Opens the device and pulls calibration only if permission is already granted; nothing in
        // this class requests permission, so without it the screen just reports disconnected.
        searchUSBDevice();
        // --------------------------------------------------------------------------------
        mediaPrepare();
        initTTS();

        // 加载保存的配置（单位、模式、语音开关）
        init();

        // Highlights the button of the mode restored by init.
        switchTemperature(temp_mode);


        // Runs after searchUSBDevice, so it overrides the NTC group that getNTCCountSnum just set
        // during onCreate; the device's group is applied again when onResume repeats the search.
        NTCResistance.setNTCGroup(1);


        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FullscreenActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });


        btnMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Drops a repeated tap within MutiClickUtil's interval so a second burst of
                    // bulk transfers is not started.
                    if (MutiClickUtil.isFastDoubleClick()) {
                        return;
                    }
                // writeEP stays null until a device is opened, so taps do nothing while
                // disconnected. Resetting countMeasureTemp starts a fresh sample burst.
                if (writeEP != null) {
                    countMeasureTemp = 0;
                    getTemperature();
                }
            }
        });

        btnMeasure.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press visuals only: ACTION_DOWN cuts off any text-to-speech in progress and
                // ACTION_UP plays the click sound. Returning false lets the click listener still
                // fire and start the measurement.
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN: {
                        textToSpeech.stop();
                        btnMeasure.setTextSize(25);
                        btnMeasure.setBackground(getDrawable(R.drawable.button_measure2));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        btnMeasure.setTextSize(25);
                        btnMeasure.setBackground(getDrawable(R.drawable.button_measure1));
                        if (player != null && !player.isPlaying()) {
                            player.start();
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });


        btnBTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching mode re-renders the stored value of that mode without measuring again.
                temp_mode = BODY_TEMP_MODE;
                btnSTemp.setBackground(getDrawable(R.drawable.tem_button_mode2));
                btnBTemp.setBackground(getDrawable(R.drawable.tem_button_mode1_sel));
                btnRTemp.setBackground(getDrawable(R.drawable.tem_button_mode3));
                showMeasureMode(temp_mode);
                showTemperature();
                updateTempBar();
            }
        });
        btnRTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp_mode = ROOM_TEMP_MODE;
                btnSTemp.setBackground(getDrawable(R.drawable.tem_button_mode2));
                btnBTemp.setBackground(getDrawable(R.drawable.tem_button_mode1));
                btnRTemp.setBackground(getDrawable(R.drawable.tem_button_mode3_sel));
                showMeasureMode(temp_mode);
                showTemperature();
                updateTempBar();
            }
        });
        btnSTemp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp_mode = SURFACE_TEMP_MODE;
                btnSTemp.setBackground(getDrawable(R.drawable.tem_button_mode2_sel));
                btnBTemp.setBackground(getDrawable(R.drawable.tem_button_mode1));
                btnRTemp.setBackground(getDrawable(R.drawable.tem_button_mode3));
                showMeasureMode(temp_mode);
                showTemperature();
                updateTempBar();
            }
        });

        btnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakerToggle();
            }
        });

        tempUnitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means Fahrenheit. The new unit is broadcast to other listeners and
                // applied here at once; onPause saves it as UNIT.
                if (tempUnitSwitch.isChecked())
                    temp_unit = TEMP_UNIT_F;
                else
                    temp_unit = TEMP_UNIT_C;
                Intent intent = new Intent();
                intent.setAction(UserActivity.TEMP_UNIT_CHANGE);
                intent.putExtra("unit", temp_unit);
                sendBroadcast(intent);
                showTemperature();
            }
        });

    }

    /**
     * Loads UNIT, MODE and SPEAKER from the cache config file. If the file is missing or a key is
     * absent, the exception is logged and current values stay; because UNIT and MODE are parsed
     * before SPEAKER, a failure midway can leave only some fields updated.
     */
    void init() {
        properties = new Properties();
        try {
            FileInputStream s = new FileInputStream(new File(getCacheDir(), "config"));
            properties.load(s);
            s.close();
            temp_unit = Integer.valueOf(properties.getProperty("UNIT"));
            temp_mode = Integer.valueOf(properties.getProperty("MODE"));
            speaker_enable = properties.getProperty("SPEAKER").equals("true");
            Log.e("Main", "unit: " + temp_unit + " mode: " + temp_mode + " speaker: " + speaker_enable + " r:" + properties.getProperty("SPEAKER"));
            Intent intent = new Intent();
            intent.setAction(UserActivity.TEMP_UNIT_CHANGE);
            intent.putExtra("unit", temp_unit);
            sendBroadcast(intent);
            showTemperature();
            showMeasureMode(temp_mode);

            tempUnitSwitch.setChecked(temp_unit != TEMP_UNIT_C);
            // speakerToggle flips the flag, so it is cleared first to land on true and to set the
            // speaker-on icon.
            if (speaker_enable) {
                speaker_enable = false;
                speakerToggle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Main", "Load Error!");
        }
    }


    // 第一个页面按钮（体温，室温，物温。即btnBTemp, btnRTemp, btnSTemp按钮）的背景样式根据当前物理模式进行切换，有选中和未选中的区别。

    @SuppressLint("NewApi")
    private void switchTemperature(int mode) {
        // Only button backgrounds change; an unknown mode falls back to the body-mode look.
        switch (mode) {
            case BODY_TEMP_MODE:
                btnSTemp.setBackground(getDrawable(R.drawable.tem_button_mode2));
                btnBTemp.setBackground(getDrawable(R.drawable.tem_button_mode1_sel));
                btnRTemp.setBackground(getDrawable(R.drawable.tem_button_mode3));
                break;
            case ROOM_TEMP_MODE:
                btnSTemp.setBackground(getDrawable(R.drawable.tem_button_mode2));
                btnBTemp.setBackground(getDrawable(R.drawable.tem_button_mode1));
                btnRTemp.setBackground(getDrawable(R.drawable.tem_button_mode3_sel));
                break;
            case SURFACE_TEMP_MODE:
                btnSTemp.setBackground(getDrawable(R.drawable.tem_button_mode2_sel));
                btnBTemp.setBackground(getDrawable(R.drawable.tem_button_mode1));
                btnRTemp.setBackground(getDrawable(R.drawable.tem_button_mode3));
                break;
            default:
                btnSTemp.setBackground(getDrawable(R.drawable.tem_button_mode2));
                btnBTemp.setBackground(getDrawable(R.drawable.tem_button_mode1_sel));
                btnRTemp.setBackground(getDrawable(R.drawable.tem_button_mode3));
        }
    }

    // 运算规则：去除最大值和最小值，剩余数据取平均值，每个测温模式分别取自己的值。

    private void getAverage() {
        float body_temp_max, body_temp_min;
        float surface_temp_max, surface_temp_min;
        float room_temp_max, room_temp_min;
        int body_temp_count=0;
        int surface_temp_count = 0;
        int room_temp_count = 0;
        int body_temp_max_idx=0;
        int surface_temp_max_idx=0;
        int room_temp_max_idx=0;
        int body_temp_min_idx=0;

        int surface_temp_min_idx=0;
        int room_temp_min_idx=0;

        float body_temp_avg = 0;
        float surface_temp_avg = 0;
        float room_temp_avg = 0;

        // With no samples the previous averages are kept; only the count reset and the log line
        // happen.
        if (countMeasureTemp > 0) {
            body_temp_max = body_temp_arr[0];
            body_temp_min = body_temp_arr[0];
            surface_temp_max = surface_temp_arr[0];
            surface_temp_min = surface_temp_arr[0];
            room_temp_max = room_temp_arr[0];
            room_temp_min = room_temp_arr[0];

            // One pass finds the min and max index of each quantity. Seeds come from index 0 and
            // strict comparisons keep the first occurrence, so if all values are equal both
            // indices stay 0 and only one sample is dropped.
            for (int i = 0; i < countMeasureTemp; i++) {

                if (body_temp_arr[i] < body_temp_min) {
                    body_temp_min = body_temp_arr[i];
                    body_temp_min_idx = i;
                }
                if (body_temp_arr[i] > body_temp_max) {
                    body_temp_max = body_temp_arr[i];
                    body_temp_max_idx = i;
                }

                if (surface_temp_arr[i] < surface_temp_min){
                    surface_temp_min = surface_temp_arr[i];
                    surface_temp_min_idx = i;
                }
                if (surface_temp_arr[i] > surface_temp_max) {
                    surface_temp_max = surface_temp_arr[i];
                    surface_temp_max_idx = i;
                }

                if (room_temp_arr[i] < room_temp_min){
                    room_temp_min = room_temp_arr[i];
                    room_temp_min_idx = i;
                }
                if (room_temp_arr[i] > room_temp_max) {
                    room_temp_max = room_temp_arr[i];
                    room_temp_max_idx = i;
                }
            }

            // Second pass sums everything except the min and max index. Example body samples 36.5,
            // 36.7, 36.6, 37.0: indices 0 and 3 are skipped, leaving (36.7 + 36.6)/2 = 36.65. With
            // fewer than three samples nothing is skipped, so some always remain.
            boolean trim = countMeasureTemp > 2;
            for (int i = 0; i < countMeasureTemp; i++) {
                if (!trim || i != body_temp_min_idx && i != body_temp_max_idx) {
                    body_temp_avg += body_temp_arr[i];
                    body_temp_count++;
                }
                if (!trim || i != surface_temp_min_idx && i != surface_temp_max_idx) {
                    surface_temp_avg += surface_temp_arr[i];
                    surface_temp_count++;
                }
                if (!trim || i != room_temp_min_idx && i != room_temp_max_idx) {
                    room_temp_avg += room_temp_arr[i];
                    room_temp_count++;
                }
            }

            // The averages overwrite the last single-sample values that showTemperature and
            // startAuto read.
            body_temp = body_temp_avg / body_temp_count;
            surface_temp = surface_temp_avg / surface_temp_count;
            room_temp = room_temp_avg / room_temp_count;
        }
        countMeasureTemp = 0;
        showInfo("平均物温:" + surface_temp + " 平均环温:" + room_temp + " 平均体温:" + body_temp);

    }

    /**
     * Celsius to Fahrenheit, e.g. 37.0 × 1.8 + 32 = 98.6.
     */
    private static float temC2TempF(float temc) {
        return temc * 1.8f + 32;
    }

    /**
     * isFirstOpen is true from onCreate until the first measurement; btnRecord opens
     * SearchActivity and oriChange flips the layout.
     */
    boolean isFirstOpen = true;
    Button btnRecord;
    ImageView temperatureSwitch;
    Button oriChange;

    /**
     * numText holds the number label maintained by editk1Text; countZero counts measure requests
     * sent and countGroup counts ADC reports received, both only for the debug log.
     */
    static String numText = "";
    static int countZero = 0;
    static int countGroup = 0;

    // 发送测量命令并读取ADC数据，计算各温度后取平均值显示
    @SuppressLint("NewApi")
    public void getTemperature() {

        // Refuses a new measurement while the spoken body or room result is still playing, since
        // playtemmode is the first player of that announcement.
        if((playtemmode != null) && playtemmode.isPlaying()){
            return;
        }
        // After the first measurement, out-of-range body values display Low or High instead of
        // dashes.
        isFirstOpen=false;
        dnvTemp.setVisibility(View.INVISIBLE);
        tvTemp.setVisibility(View.VISIBLE);
        tvTemp.setText(" " + getString(R.string.tv_nonec));

        int i;
        if (writeEP != null) {
            // Sends REPORT_TYPE_MEASURE with a 500 ms timeout; bulkTransfer blocks the calling
            // thread, here the UI thread for button taps.
            writeBuf[0] = REPORT_TYPE_MEASURE;
            i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            countZero++;
            showInfo("发送：00 ，次数：" + countZero);
            Log.e("getADCValue", "total write: " + i + " bytes");
        }

        if (readEP != null) {
            // The first reply may take up to 1200 ms; later reads in the loop wait 300 ms, so the
            // burst ends once the device pauses that long.
            i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 1200);

            int j = 0;
            while (i > 0 && readBuf[0] == REPORT_TYPE_ADC_VALUES) {
                // Little-endian 16-bit pairs: bytes 1-2 IRT, 3-4 NTC, 5-6 reference, 7-8 offset.
                // Example: readBuf[1] = 0x34, readBuf[2] = 0x12 gives 0x12 × 256 + 0x34 = 4660.
                // The & 0xff undoes Java's signed bytes.
                ADC_IRT = (readBuf[2] & 0xff) * 256 + (readBuf[1] & 0xff);
                ADC_NTC = (readBuf[4] & 0xff) * 256 + (readBuf[3] & 0xff);
                ADC_OFFSET = (readBuf[8] & 0xff) * 256 + (readBuf[7] & 0xff);
                ADC_REF = (readBuf[6] & 0xff) * 256 + (readBuf[5] & 0xff);



                // Order matters: room temperature comes first because it also rewrites K, then
                // surface uses that K with ADC_IRT, and body uses surface and room.
                calRoomTemperatureWithMap(ADC_NTC);
                calSurfaceTemperatureK(ADC_IRT);
                calBodyTemperature(surface_temp);

                showInfo("物温: " + surface_temp + " 环温: " + room_temp + " 体温: " + body_temp);

                // Stores this sample for getAverage; each ADC report in the burst adds one entry
                // until the buffers are full, and later reports of the burst are read and dropped.
                if (countMeasureTemp < RX_BUF_LEN) {
                    body_temp_arr[countMeasureTemp] = body_temp;
                    surface_temp_arr[countMeasureTemp] = surface_temp;
                    room_temp_arr[countMeasureTemp] = room_temp;
                    countMeasureTemp++;
                }

                countGroup++;
                showInfo("IRT:" + ADC_IRT + " " + "NTC:" + ADC_NTC + "组数: " + countGroup);

                // In single-report mode the method returns here, skipping averaging and speech, so
                // the display keeps its previous text.
                if (!READ_MULTI_ADC_VALUE) {
                    return;
                }
                i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 300);
                // Marks that at least one report was handled, which enables the spoken result
                // after the loop.
                j = 1;
            }
            // isSpark makes the following showTemperature blink the averaged value.
            if(countMeasureTemp>0) {
                getAverage();
                isSpark = true;
                showTemperature();
            }
            // Speech reads the averaged values already shown; the argument is just the displayed
            // string.
            if(j == 1)
                startAuto(tvTemp.getText().toString());
        }
    }


    void mediaPrepare() {
        // MediaPlayer.create returns an already prepared player or null; an exception from the
        // extra prepare call is only printed.
        player = MediaPlayer.create(this, R.raw.m11);
        try {
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void searchUSBDevice() {

        // usbManager is assigned in onCreate before the first call, so this guard matters only if
        // the service is unavailable.
        if (usbManager != null) {

            deviceList = usbManager.getDeviceList();
            Log.e("MainActivity", "Find "+deviceList.size()+" devices");
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                Log.e("MainActivity", "VID:" + device.getVendorId() + " PID:" + device.getProductId());
                // Only the first device matching both ids is taken; myDevice is static and keeps
                // the last match even after a detach.
                if ((device.getVendorId() == VID) && (device.getProductId() == PID)) {
                    myDevice = device;
                    break;
                }
            }

            // Needs permission already granted; otherwise the screen reports disconnected and no
            // endpoints are set.
            if ((myDevice != null) && usbManager.hasPermission(myDevice)) {
                Log.e("MainActivity", "hasPermission");
                showDeviceState(1);
                if (myConnection != null) {
                    myConnection.close();
                }
                myConnection = usbManager.openDevice(myDevice);
                if (myConnection == null) {
                    Log.e("MainActivity", "connect is null!");
                    showDeviceState(0);
                    return;
                }

                boolean claimed;
                myInterface = myDevice.getInterface(0);
                // force = true lets the interface be claimed even if a kernel driver currently
                // holds it.
                claimed = myConnection.claimInterface(myInterface, true);
                Log.e("MainActivity", "ClaimInterface: " + claimed);

                int endpointCount = myInterface.getEndpointCount();

                Log.e("MainActivity", "Endpoint count:" + endpointCount);
                for (int j = 0; j < endpointCount; j++) {
                    // The IN direction, device to host, becomes the read endpoint; every other
                    // endpoint is taken as the write endpoint, and with several endpoints the last
                    // one of each direction wins.
                    if (myInterface.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) {
                        readEP = myInterface.getEndpoint(j);
                    } else {
                        writeEP = myInterface.getEndpoint(j);
                    }
                }
                // Calibration handshake, one request and reply each. getReportTypeGetVersion must
                // precede getMultiKValue, which returns early until isVersion is set;
                // getMultiKValue runs last so its K38 replaces the K from getKValue.
                getNTCCountSnum();

                getAValue();
                getBValue();
                getOSTValue();
                getKValue();
                getReportTypeGetVersion();
                sendOSValue();

                getMultiKValue();
            } else {

                Log.e("MainActivity", "noPermission");
                showDeviceState(0);
            }
        }
    }

    /**
     * clo counts blink ticks of spark (even hides, odd shows); isSpark asks showTemperature for
     * one blink sequence.
     */
    private int clo=0;
    private boolean isSpark = false;

    // 根据表格算体温公式
    private void calBodyTemperature(float surface) {
        // Quadratic fit of body temperature from surface temperature. Example: surface 34.0 gives
        // 0.1190 × 1156 − 7.5231 × 34 + 154.97 ≈ 36.75, which hits no correction band and rounds
        // to 36.7.
        body_temp = 0.1190f *surface*surface-7.5231f*surface+154.97f;

        // Band corrections lower the fit: −0.2 inside (36.8, 37.2), −0.6 inside (37.2, 38.3), −0.2
        // above 42; exact boundaries such as 37.2 are left unchanged.
        if(body_temp >36.8f && body_temp < 37.2f){
            body_temp -= 0.2f;
        }
        else if(body_temp >37.2f && body_temp < 38.3f){
            body_temp -= 0.6f;
        }else if(body_temp > 42){
            body_temp -= 0.2f;
        }


        // BigDecimal rounding to one decimal, half up, so an exact 36.75 shows as 36.8.
        if (body_temp < 200)
            body_temp = new BigDecimal(body_temp).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();


        // Table coordinates: rows step 0.1 °C of surface temperature from 28 °C, columns step 1 °C
        // of room temperature from 15 °C, rounded by the + 0.5. Example: room 25.0 gives
        // (int)(25.5 − 15 + 1) = 11; surface 34.0 gives about 6.0/0.1 + 1 = 61, and truncation can
        // land one lower if the float falls just short. row reads the static surface_temp, which
        // equals the argument in every caller here.
        int row = (int)((surface_temp - 28) / 0.1 + 1);
        int col = (int)(room_temp + 0.5 - 15 + 1);

        // Values below the table start are clamped to row or column 1, keeping the lookup off row
        // and column 0.
        if(row<=0){
            row = 1;
        }

        if(col<=0){
            col = 1;
        }

        // When the cell exists and parses, readExcel replaces the fitted value; otherwise its
        // exception is caught there and the fitted value stays.
        readExcel(row,col);
    }

/**
 * Opens the spreadsheet asset on every call and parses the cell at (col, row) of the first sheet
 * into body_temp, rounded to one decimal. Any failure, including a cell outside the sheet or
 * non-numeric contents, is printed and leaves body_temp as it was.
 */
public void readExcel(int row,int col)
{
    try {
        InputStream in = getAssets().open("tobjTotbodyNew.xls");
        Workbook wb = Workbook.getWorkbook(in);
        in.close();
        wb.getNumberOfSheets();
        //打开第一张Sheet
        Sheet sheet = wb.getSheet(0);
        sheet.getRows();
        sheet.getColumns();


        // showRow and showCol are only logged; the lookup below uses the unshifted 0-based row and
        // col.
        int showRow = row + 1;
        Log.e("33", "行数:" + showRow);
        int showCol = col + 1;
        Log.e("33", "列数:" + showCol);

        showInfo("行数:" + showRow + "     列数:" + showCol);


        Log.e("33", "0,0:" + sheet.getCell(0, 0).getContents());
        Log.e("33", "1,0:" + sheet.getCell(1, 0).getContents());
        Log.e("33", "ii,jj:" + sheet.getCell(col, row).getContents());
        // jxl's getCell takes the column first, then the row.
        body_temp = Float.parseFloat(sheet.getCell(col, row).getContents());
        body_temp = new BigDecimal(body_temp).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

        //得到第一列第一行的单元格
        Cell cell1 = sheet.getCell(0, 0);
        String result = cell1.getContents();
        System.out.println(result);
        wb.close();

    } catch (Exception e) {
        System.out.println(e);
    }
}

    // 物温公式
    void calSurfaceTemperature(int adc) {
        // Inverts a radiation balance: the IRT count difference (adc − ADC_REF + OST) is scaled by
        // 2.4978/4095 and /912, divided by A·20.11·S·O·E, added to the fourth power of room
        // temperature in kelvin, and the fourth root minus 273.15 gives °C.
        surface_temp = (float) (Math.pow(Math.pow((room_temp + 273.15f), 4f) +
                ((((adc - ADC_REF + OST) * 2.4978f) / 4095.0f) / 912.0f) / (A * 20.11f * S * O * E), 0.25) - 273.15f);
    }

    /**
     * recordK30, recordK32, recordK38 and recordK40 are the K values the device reports for ids
     * 30, 32, 38 and 40 in getMultiKValue; recordTK is the latest room-corrected K or the single K
     * from getKValue.
     */
    public static double recordK30;
    public static double recordK32;
    public static double recordK38;
    public static double recordK40;
    public static double recordTK;

    private void calSurfaceTemperatureK(int adc) {
        // T = ((adc − ADC_REF + OST) × 1e7 / K + (room + 273.15)^4)^(1/4) − 273.15. Example:
        // difference 50, K = 0.5, room 25 °C gives 1e9 + 7.902e9 = 8.902e9, fourth root 307.17 K,
        // so 34.0 °C. A negative inner sum gives NaN.
        surface_temp = (float) (Math.pow(((adc - ADC_REF + OST) * 1e7 / K) +
                Math.pow((room_temp + 273.15f), 4f), 0.25) - 273.15f);
    }

    private void calSurfaceTemperatureK1(int adc) {
        // Same formula with the fixed recordK38 instead of the current K.
        surface_temp = (float) (Math.pow(((adc - ADC_REF + OST) * 1e7 / recordK38) +
                Math.pow((room_temp + 273.15f), 4f), 0.25) - 273.15f);
    }


    // 根据NTC阻值算环境温度，并按环温和物温动态修正K值
    void calRoomTemperatureWithMap(int adc_ntc) {
        // A zero count leaves room_temp and K untouched.
        if (adc_ntc == 0)
            return;

        // With n = adc_ntc + ADC_OFFSET, the divider form gives 150·n/(8190 − n), e.g. n = 4095
        // gives 150; the result is handed to NTCResistance.getTemperature as the resistance.
        double resistance = (150.0*(adc_ntc + ADC_OFFSET * 1.0))/(8190 - (adc_ntc + ADC_OFFSET * 1.0));

        // With the switch unchecked the formula follows selMode from the version reply, and
        // selMode −1 keeps the divider form. Example n = 4095 with selMode 0: 615069/4095 − 75 ≈
        // 75.2.
        if (!ntcCalculateSwitch.isChecked()) {
            if (selMode == 0) {
                resistance = 615069 / ((adc_ntc + ADC_OFFSET * 1.0f)) - 75.0f;//CNTC1
            } else if (selMode == 1) {
                resistance = 614250 / ((adc_ntc + ADC_OFFSET * 1.0f)) - 75.0f - 0;//CNTC2
            } else if (selMode == 2) {
                resistance = 1228500 / ((adc_ntc + ADC_OFFSET * 1.0f)) - 150.0f;//HF1NTC
            }
        }

        room_temp =(float)NTCResistance.getTemperature(resistance);

        double dRoom = 25.0f - room_temp;
        double abs_dRoom = dRoom < 0 ?-dRoom:dRoom;
        double delta_K = recordK38 - recordK30;

        // First pass: K drops from recordK38 by half of (K38 − K30)/8 per degree the room is away
        // from 25 °C. Example K38 = 1.0, K30 = 0.6, room 21: 4 × 0.5 × 0.4/8 = 0.1, so K = 0.9.
        recordTK = recordK38 - abs_dRoom * 0.5*delta_K/8;
        K = recordTK;

        // Surface is computed with the provisional K only to measure its distance from 38 °C;
        // getTemperature recomputes surface with the final K right after this method.
        calSurfaceTemperatureK(ADC_IRT);

        double dSurface = 38.0f - surface_temp;
        delta_K = recordK38 - recordK30;

        // Final K weights the room distance by 0.7 and the surface distance by 0.5. Continuing the
        // example with surface 34: (4 × 0.7 + 4 × 0.5) × 0.4/8 = 0.24, so K = 0.76. A surface
        // above 38 makes dSurface negative and raises K.
        K = recordK38 - (abs_dRoom * 0.7 + dSurface*0.5)*delta_K/8;

        showInfo(String.format("\u25b3K Value: %f", K));


    }

    void getAValue() {
        int i;
        if (writeEP != null) {
            writeBuf[0] = REPORT_TYPE_GET_A_VALUE;
            i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + i + " bytes");
        }

        if (readEP != null) {
            i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if (i > 0) {
                switch (readBuf[0]) {
                    case REPORT_TYPE_GET_A_VALUE: {
                        int tmp1 = 0;
                        int tmp3 = 0;
                        // Payload words are little-endian 32-bit: the loop starts at high byte 4
                        // and shifts down to byte 1. Example bytes 1..4 = 0x5F 0x10 0x00 0x00 give
                        // 0x105F = 4191, so A = 4.191.
                        for (int j = 4; j > 0; j--)
                            tmp1 = (tmp1 << 8) + (readBuf[j] & 0xff);
                        A = tmp1 / 1000.0f;
                        for (int j = 8; j > 4; j--)
                            tmp3 = (tmp3 << 8) + (readBuf[j] & 0xff);
                        // TI changes only for a positive second word; zero keeps the previous
                        // value.
                        if (tmp3 > 0)
                            TI = tmp3 / 10.0f;
                        Log.e(TAG, "A Value:" + A);
                        break;
                    }
                }
            }
        }
    }

    void sendOSValue() {
        if (writeEP != null) {
            // Command 0x39 with byte 1 = 0x01 is sent without reading a reply; byte 1 stays 0x01
            // in writeBuf for later requests.
            writeBuf[0] = 0x39;
            writeBuf[1] = 0x01;
            int i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + i + " bytes");
        }
    }

    void getBValue() {
        int i;
        if (writeEP != null) {
            writeBuf[0] = REPORT_TYPE_GET_B_VALUE;
            i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + i + " bytes");
        }

        if (readEP != null) {
            i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if (i > 0) {
                switch (readBuf[0]) {
                    case REPORT_TYPE_GET_B_VALUE: {
                        int tmp1 = 0;
                        int tmp3 = 0;
                        for (int j = 4; j > 0; j--)
                            tmp1 = (tmp1 << 8) + (readBuf[j] & 0xff);
                        for (int j = 8; j > 4; j--)
                            tmp3 = (tmp3 << 8) + (readBuf[j] & 0xff);
                        if (tmp3 > 0)
                            TN = tmp3 / 10.0f;
                        // RB is the first word in millionths, e.g. 968303 gives 0.968303; it is
                        // pushed into NTCResistance, so later room calculations use the device's B
                        // value.
                        RB = tmp1 / 1000000.0f;

                        // 设置NTC的B值
                        NTCResistance.setResitance(RB);

                        Log.e(TAG, "B Value:" + RB + " NT:" + TN);
                        showInfo(String.format("B Value: %f  TN: %.1f\u2103", RB, TN));
                        break;
                    }
                }
            }
        }
    }

    //获取K的方法
    void getKValue() {
        int i;
        if (writeEP != null) {
            writeBuf[0] = REPORT_TYPE_GET_K_VALUE;
            i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + i + " bytes");
        }

        if (readEP != null) {
            i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if (i > 0) {
                switch (readBuf[0]) {
                    case REPORT_TYPE_GET_K_VALUE: {
                        int tmp1 = 0;
                        int tmp3 = 0;
                        for (int j = 4; j > 0; j--)
                            tmp1 = (tmp1 << 8) + (readBuf[j] & 0xff);
                        for (int j = 8; j > 4; j--)
                            tmp3 = (tmp3 << 8) + (readBuf[j] & 0xff);

                        // K is the first word in hundred-thousandths, e.g. 72 gives 0.00072;
                        // recordTK gets the same value so the K field's empty-input fallback
                        // starts from it.
                        K = tmp1 / 100000.0;

                        recordTK = K;


                        Log.e(TAG, "K Value:" + K);
                        showInfo(String.format("K Value: %f", K));
                        break;
                    }
                }
            }
        }
    }

    void getMultiKValue() {
        int i;
        // Returns without touching the device until getReportTypeGetVersion has set isVersion.
        if(!isVersion)
            return;
        if (writeEP != null) {
            writeBuf[0] = REPORT_TYPE_GET_MULTI_K_VALUE;
            i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
        }
        if (readEP != null) {
            i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);

            // The device answers with a series of K reports; each is decoded until a read times
            // out after 300 ms or a report of another type arrives.
            while (i > 0 && readBuf[0] == REPORT_TYPE_GET_MULTI_K_VALUE) {
                int tmp1 = 0, tmp3 = 0;
                for (int j = 4; j > 0; j--)
                    tmp1 = (tmp1 << 8) + (readBuf[j] & 0xff);
                for (int j = 8; j > 4; j--)
                    tmp3 = (tmp3 << 8) + (readBuf[j] & 0xff);

                double  kk = tmp1 / 100000.0;
                // The second word is the id in tenths, so 380 gives id 38; ids other than 30, 32,
                // 38 and 40 are ignored, and id 38 also becomes the active K.
                int id = tmp3 / 10;
                if(id == 38){
                    K = kk;
                    recordK38 = K;
                    showInfo(String.format("K38 Value: %f",recordK38));
                }
                if(id == 40){
                    recordK40 = kk;
                    showInfo(String.format("K40 Value: %f",recordK40));
                }
                if(id == 30){
                    recordK30 = kk;
                    showInfo(String.format("K30 Value: %f",recordK30));
                }
                if(id == 32){
                    recordK32 = kk;
                    showInfo(String.format("K32 Value: %f",recordK32));
                }
                if (!READ_MULTI_ADC_VALUE)
                    return;
                i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 300);
                isKFirst = false;
            }
        }
    }
    void getReportTypeGetVersion() {
        int i;
        // isVersion turns true as soon as a read endpoint exists, whether or not the reply
        // arrives; selMode and isGD change only for a reply of this type.
        isVersion = false;
        if (writeEP != null) {
            writeBuf[0] = REPORT_TYPE_GET_VERSION;
            i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
        }

        if (readEP != null) {
            i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            isVersion = true;
            if (i > 0) {
                switch (readBuf[0]) {
                    case REPORT_TYPE_GET_VERSION:
                        // Bytes 1..4 are ASCII. 'G' followed by '0' or '1' sets selMode 0 or 1,
                        // 'G' with another second character leaves selMode unchanged, and any
                        // other first byte sets selMode 2.
                        if(readBuf[1] == 'G') {
                            if(readBuf[2] == '0'){
                                selMode = 0;
                            }else if(readBuf[2] == '1'){
                                selMode = 1;
                            }
                            showInfo(String.format("Version:" + (char)readBuf[1] + (char)readBuf[2] + (char)readBuf[3] + (char)readBuf[4]));
                            isGD = true;
                        } else {
                            selMode = 2;
                            showInfo(String.format("Version:" + (char)readBuf[1] + (char)readBuf[2] + (char)readBuf[3] + (char)readBuf[4]));
                            isGD = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    void getTBValue() {
        int i;
        if (writeEP != null) {
            writeBuf[0] = REPORT_TYPE_GET_TB_VALUE;
            i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + i + " bytes");
        }

        if (readEP != null) {
            i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if (i > 0) {
                switch (readBuf[0]) {
                    case REPORT_TYPE_GET_TB_VALUE: {
                        // Same little-endian layout written with explicit shifts; TN is in tenths,
                        // e.g. 250 gives 25.0.
                        int tmp3 = ((readBuf[4] & 0xff) << 24) + ((readBuf[3] & 0xff) << 16) + ((readBuf[2] & 0xff) << 8) + (readBuf[1] & 0xff);
                        TN = tmp3 / 10.0f;
                        Log.e(TAG, "TB Value:" + TN);
                        break;
                    }
                }
            }
        }
    }

    void getOSTValue() {
        int i;
        if (writeEP != null) {
            writeBuf[0] = REPORT_TYPE_GET_OST_VALUE;
            i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
            Log.e("getADCValue", "total write: " + i + " bytes");
        }

        if (readEP != null) {
            i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);
            if (i > 0) {
                switch (readBuf[0]) {
                    case REPORT_TYPE_GET_OST_VALUE: {
                        int tmp1 = 0;
                        // Four bytes, little-endian, wrapping through int overflow: 0xFF in all
                        // four bytes yields −1, which is treated as no offset and replaced by 0.
                        for (int k = 4; k > 0; k--)
                            tmp1 = (tmp1 << 8) + (readBuf[k] & 0xff);
                        OST = tmp1;
                        if (OST == -1)
                            OST = 0;
                        Log.e(TAG, "OST Value:" + OST + " tmp:" + tmp1);
                        showInfo(String.format("OST Value: %d", OST));
                        break;
                    }
                }
            }
        }
    }

    void getNTCCountSnum() {
        int i;
        if (writeEP != null) {
            writeBuf[0] = REPORT_TYPE_GET_NTC_COUNT_SNUM;
            i = myConnection.bulkTransfer(writeEP, writeBuf, TX_BUF_LEN, 500);
        }

        if (readEP != null) {
            i = myConnection.bulkTransfer(readEP, readBuf, RX_BUF_LEN, 500);

            if (i > 0) {
                switch (readBuf[0]) {
                    case REPORT_TYPE_GET_NTC_COUNT_SNUM: {
                        int tmp1 = 0;
                        int tmp3 = 0;
                        for (int j = 4; j > 0; j--)
                            tmp1 = (tmp1 << 8) + (readBuf[j] & 0xff);
                        for (int j = 8; j > 4; j--)
                            tmp3 = (tmp3 << 8) + (readBuf[j] & 0xff);
                        // The full second word is passed as the NTC group while the log shows only
                        // its low byte; the count in the first word is only logged.
                        NTCResistance.setNTCGroup(tmp3);

                        showInfo(String.format("NTC COUNT: %d  SensorNum: %d", (tmp1 & 0xff),(tmp3 & 0xff)));
                        showInfo(String.format("NTC 20\u2103 Resistance: %f",NTCResistance.getResitanceWithTemp(20.0)));

                        break;
                    }
                }
            }
        }

    }

    @TargetApi(21)
    @RequiresApi(api = 16)
    private void showTemperature() {
        float show_temp = 0;
        // Picks the °C value of the current mode; an unknown mode shows 0.
        switch (temp_mode) {
            case BODY_TEMP_MODE:
                show_temp = body_temp;
                break;
            case ROOM_TEMP_MODE:
                show_temp = room_temp;
                break;
            case SURFACE_TEMP_MODE:
                show_temp = surface_temp;
                break;
            default:
                break;
        }

        switchTemperature(temp_mode);
        if (temp_unit == TEMP_UNIT_C) {
            // Body values outside 32..43 °C are not printed as numbers: dashes before the first
            // measurement, Low or High afterwards. Other values print with width 4 and one
            // decimal, e.g. 25.0 becomes "25.0℃".
            if(temp_mode==BODY_TEMP_MODE && body_temp < 32){
                if(isFirstOpen){
                    tvTemp.setText(String.format("----\u2103"));
                    dnvTemp.setText(" " + String.format("----\u2103"));
                }else {
                    tvTemp.setText(String.format("Low"));
                    dnvTemp.setText(" " + String.format("Low"));
                    tvTemp.setBackground(getDrawable(R.drawable.tcold));
                }
            }else if(temp_mode==BODY_TEMP_MODE && body_temp > 43){
                if(isFirstOpen){
                    tvTemp.setText(String.format("----\u2103"));
                    dnvTemp.setText(" " + String.format("----\u2103"));
                }else {

                    tvTemp.setText(String.format("High"));
                    dnvTemp.setText(" " + String.format("High"));
                    tvTemp.setBackground(getDrawable(R.drawable.thot));
                }
            }else {
                tvTemp.setText(String.format("%4.1f\u2103", show_temp));
                dnvTemp.setText(" " + String.format("%4.1f\u2103", show_temp));
            }
        } else {
            // The same limits are checked in °C; only the printed value is converted, e.g. 37.0 °C
            // prints as 98.6℉.
            if(temp_mode==BODY_TEMP_MODE && body_temp < 32){
                if(isFirstOpen){
                    tvTemp.setText(String.format("----\u2109"));
                    dnvTemp.setText(" " + String.format("----\u2109"));
                }else {
                    tvTemp.setText(String.format("Low"));
                    dnvTemp.setText(" " + String.format("Low"));
                    tvTemp.setBackground(getDrawable(R.drawable.tcold));
                }
            }else if(temp_mode==BODY_TEMP_MODE && body_temp > 43){
                if(isFirstOpen){
                    tvTemp.setText(String.format("----\u2109"));
                    dnvTemp.setText(" " + String.format("----\u2109"));
                }else {
                    tvTemp.setText(String.format("High"));
                    dnvTemp.setText(" " + String.format("High"));
                    tvTemp.setBackground(getDrawable(R.drawable.thot));
                }
            }
            else  {
                tvTemp.setText(String.format("%4.1f\u2109", temC2TempF(show_temp)));
                dnvTemp.setText(" " + String.format("%4.1f\u2109", temC2TempF(show_temp)));
            }
        }

        //物温小于15度报过低，大于55度报过高
        if(temp_mode==SURFACE_TEMP_MODE && surface_temp < 15){
            // Surface mode replaces the number with Low below 15 °C or High above 55 °C in either
            // unit; dnvTemp keeps the number.
            tvTemp.setText(String.format("Low"));
        }else if(temp_mode==SURFACE_TEMP_MODE && surface_temp > 55){
            tvTemp.setText(String.format("High"));
        }



        // Background: cold below 32, hot from 37.45, slightly hot from 37.2, otherwise normal; the
        // 37.45 test comes first so 37.3 gets the slightly-hot drawable. Modes other than body
        // always get the normal background.
        if(temp_mode==BODY_TEMP_MODE && body_temp < 32){
            tvTemp.setBackground(getDrawable(R.drawable.tcold));
        }else if (body_temp >= TEMP_LITTLE_HOT_THRESHOLD && temp_mode==BODY_TEMP_MODE) {
            tvTemp.setBackground(getDrawable(R.drawable.thot));
        } else if(body_temp >= 37.2f && temp_mode==BODY_TEMP_MODE){
            tvTemp.setBackground(getDrawable(R.drawable.thot_l));
        }else {
            tvTemp.setBackground(getDrawable(R.drawable.tok));
        }

        //动画频闪
        if (isSpark) {
            // Only getTemperature sets isSpark, so mode or unit changes redraw without blinking.
            spark();
        }
    }

    public void spark() {
        // A new Timer per call fires every 500 ms on its own thread and posts each toggle to the
        // UI thread. After ten ticks, about 5 s and five hide/show cycles, it leaves the text
        // visible, resets clo and cancels itself. clo is an instance field, so overlapping calls
        // share one counter.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clo%2 == 0) {
                            tvTemp.setVisibility(View.INVISIBLE);
                            clo++;
                        } else if (clo%2 == 1) {
                            clo++;
                            tvTemp.setVisibility(View.VISIBLE);
                        }
                        if (clo>=10) {
                            clo = 0;
                            tvTemp.setVisibility(View.VISIBLE);
                            timer.cancel();
                        }
                    }
                });
            }
        }, 1, 500);
        // Cleared at once so the next showTemperature call does not start another timer.
        isSpark = false;
    }

    public void initTTS() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        if (mtts != null) {
            mtts.shutdown();
            mtts = null;
        }

        // Both engines are created on every call, from onCreate and each onResume; their settings
        // are applied only when initialisation reports SUCCESS. The speak path below uses
        // textToSpeech.
        mtts = new TextToSpeechBeta(this,
                new TextToSpeechBeta.OnInitListener() {
                    @Override
                    public void onInit(int status, int ver) {
                        if (status == TextToSpeech.SUCCESS) {
                            mtts.setEngineByPackageName("com.google.tts");
                            mtts.setLanguage(Locale.US);
                            mtts.setPitch(0.8f);
                            mtts.setSpeechRate(1.8f);
                        }
                    }
                }
        );

        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status == TextToSpeech.SUCCESS)
                {
                    textToSpeech.setPitch(0.1f);
                    textToSpeech.setSpeechRate(2.0f);
                    textToSpeech.setLanguage(Locale.US);
                    textToSpeech.setLanguage(Locale.ENGLISH);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private void startAuto(String text) {
        // Spoken output is built from raw sound resources chained with setNextMediaPlayer: intro,
        // number, unit and, in body mode, an optional fever suffix. Nothing plays when the speaker
        // is off.
        if (!speaker_enable)
            return;

        MediaPlayer playsuffix = null;

        if(playtemmode != null){
            playtemmode.stop();
            playtemmode.release();
        }
        playtemmode = null;

        int soundId = 0;
        switch (temp_mode) {
            case BODY_TEMP_MODE: {
                playtemmode = MediaPlayer.create(this, R.raw.body_tem_is);
                MediaPlayer playunit = null;
                if (temp_unit == TEMP_UNIT_C) {
                    String tempString = String.format("%.1f", body_temp).replace(".", "_").replace(",", "_");
                    // Number clips are looked up by name: "m" plus the one-decimal Celsius value
                    // or "f" plus the Fahrenheit value, with '.' or ',' turned into '_', e.g. 36.5
                    // becomes m36_5. The comma covers locales that format decimals with a comma;
                    // getIdentifier returns 0 when no such clip exists.
                    soundId = getResources().getIdentifier("m" + tempString, "raw", getPackageName());
                    playunit = MediaPlayer.create(this, R.raw.degreecelsius);
                } else if (temp_unit == TEMP_UNIT_F) {
                    String tempString = String.format("%.1f", temC2TempF(body_temp)).replace(".", "_").replace(",", "_");
                    soundId = getResources().getIdentifier("f" + tempString, "raw", getPackageName());
                    playunit = MediaPlayer.create(this, R.raw.degreefahrenheit);
                }

                // The number is spoken only when its clip exists and surface is at least 30.7 °C;
                // otherwise control falls through to the too-high and too-low clips below.
                if(soundId != 0 && !(surface_temp < 30.7)){
                    MediaPlayer playnumber = MediaPlayer.create(this, soundId);
                    if(playtemmode != null){
                        playtemmode.setNextMediaPlayer(playnumber);
                    }
                    if(playnumber != null){
                        playnumber.setNextMediaPlayer(playunit);
                    }
                    // The suffix follows the highest threshold reached: at least 38.6 high fever,
                    // at least 38.0 maybe fever, at least 37.45 low fever, each also requiring
                    // surface above 30 °C.
                    if(body_temp >= TEMP_HIGH_HOT_THRESHOLD && surface_temp > 30.0f){
                        playsuffix = MediaPlayer.create(this, R.raw.highfever);
                        if(playunit != null)
                            playunit.setNextMediaPlayer(playsuffix);
                    }else if(body_temp >= TEMP_MIDDLE_HOT_THRESHOLD && surface_temp > 30.0f){
                        playsuffix = MediaPlayer.create(this, R.raw.maybefever);
                        if(playunit != null)
                            playunit.setNextMediaPlayer(playsuffix);
                    }else if(body_temp >= TEMP_LITTLE_HOT_THRESHOLD && surface_temp > 30.0f){
                        playsuffix = MediaPlayer.create(this, R.raw.low_fever);
                        if(playunit != null){
                            playunit.setNextMediaPlayer(playsuffix);
                        }
                    }

                    // Starts the chain only when none of its players is playing; starting the
                    // first player is enough because each one hands over to the next.
                    if (playtemmode != null && !playtemmode.isPlaying() && !playnumber.isPlaying()  && !playunit.isPlaying() && (playsuffix == null || (playsuffix != null && !playsuffix.isPlaying())) ) {
                        playtemmode.start();
                    }
                    break;
                }

                // Fallback when the number is not spoken: above 43 °C the too-high clip, surface
                // below 30.7 °C the too-low clip, otherwise silence.
                if (body_temp > 43.00f) {
                    playsuffix = MediaPlayer.create(this, R.raw.toohigh);
                } else if (surface_temp < 30.7) {
                    playsuffix = MediaPlayer.create(this, R.raw.toolow);
                }

                if (playsuffix != null)
                    playsuffix.start();
                return;
            }
            case ROOM_TEMP_MODE: {
                playtemmode = MediaPlayer.create(this, R.raw.room_tem);
                MediaPlayer playunit = null;
                if (temp_unit == TEMP_UNIT_C) {
                    String tempString = String.format("%.1f", room_temp).replace(".", "_").replace(",", "_");
                    soundId = getResources().getIdentifier("m" + tempString, "raw", getPackageName());
                    playunit = MediaPlayer.create(this, R.raw.degreecelsius);
                } else if (temp_unit == TEMP_UNIT_F) {
                    String tempString = String.format("%.1f", temC2TempF(room_temp)).replace(",", "_").replace(".", "_");
                    soundId = getResources().getIdentifier("f" + tempString, "raw", getPackageName());
                    playunit = MediaPlayer.create(this, R.raw.degreefahrenheit);
                }

                // Room mode skips the number below 20 °C, and its too-low and too-high clips test
                // room temperature.
                if(soundId != 0 && !(room_temp < 20.0)){
                    MediaPlayer playnumber = MediaPlayer.create(this, soundId);
                    if(playtemmode != null){
                        playtemmode.setNextMediaPlayer(playnumber);
                        if(playnumber != null){
                            playnumber.setNextMediaPlayer(playunit);
                        }
                    }

                    if (playtemmode != null && !playtemmode.isPlaying() && !playnumber.isPlaying()  && !playunit.isPlaying()) {
                        playtemmode.start();
                    }
                    break;
                }

                if (room_temp > 43.00f) {
                    playsuffix = MediaPlayer.create(this, R.raw.toohigh);
                } else if (room_temp < 20.0) {
                    playsuffix = MediaPlayer.create(this, R.raw.toolow);
                }

                if (playsuffix != null)
                    playsuffix.start();
                return;
            }
            case SURFACE_TEMP_MODE: {
                // Surface mode keeps its intro in a local player, so the busy check at the start
                // of getTemperature does not see it.
                MediaPlayer playsurface = MediaPlayer.create(this, R.raw.suf_tem);
                MediaPlayer playunit = null;
                if (temp_unit == TEMP_UNIT_C) {
                    String tempString = String.format("%.1f", surface_temp).replace(".", "_").replace(",", "_");
                    soundId = getResources().getIdentifier("m" + tempString, "raw", getPackageName());
                    playunit = MediaPlayer.create(this, R.raw.degreecelsius);
                } else if (temp_unit == TEMP_UNIT_F) {
                    String tempString = String.format("%.1f", temC2TempF(surface_temp)).replace(".", "_").replace(",", "_");
                    soundId = getResources().getIdentifier("f" + tempString, "raw", getPackageName());
                    playunit = MediaPlayer.create(this, R.raw.degreefahrenheit);
                }

                // Without a matching number clip, only an out-of-range clip can play: above 43 °C
                // or below 20 °C.
                if (soundId == 0) {
                    if (surface_temp > 43.00f) {
                        playsuffix = MediaPlayer.create(this, R.raw.toohigh);
                    } else if (surface_temp < 20.0) {
                        playsuffix = MediaPlayer.create(this, R.raw.toolow);
                    }

                    if (playsuffix != null)
                        playsuffix.start();
                    return;
                }

                MediaPlayer playnumber = MediaPlayer.create(this, soundId);
                if(playsurface != null){
                    playsurface.setNextMediaPlayer(playnumber);
                    if(playnumber != null){
                        playnumber.setNextMediaPlayer(playunit);
                    }
                    if (!playsurface.isPlaying() && !playnumber.isPlaying()  && !playunit.isPlaying()) {
                        playsurface.start();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Speaks through text-to-speech at normal pitch and rate, replacing anything queued; gated
     * like the clips by speaker_enable.
     */
    private void speaker(String text) {
        if (!speaker_enable)
            return;
        textToSpeech.setPitch(1f);
        textToSpeech.setSpeechRate(1f);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Flips speaker_enable and its icon; only turning it off shows a toast. onPause saves the new
     * value.
     */
    private void speakerToggle() {
        if (speaker_enable) {
            speaker_enable = false;
            btnSpeaker.setBackgroundResource(R.drawable.speaker_off1);
            Toast.makeText(FullscreenActivity.this, R.string.speaker_off, Toast.LENGTH_SHORT).show();
        } else {
            speaker_enable = true;
            btnSpeaker.setBackgroundResource(R.drawable.speaker_on1);
        }
    }


    private void updateTempBar() {
        float tempC = 0.0f;
        switch (temp_mode) {
            case BODY_TEMP_MODE:
                tempC = body_temp;
                break;
            case ROOM_TEMP_MODE:
                tempC = room_temp;
                break;
            case SURFACE_TEMP_MODE:
                tempC = surface_temp;
                break;
            default:
                break;
        }
    }

    private void showMeasureMode(int mode) {
        // The label follows the temp_mode field.
        switch (temp_mode) {
            case BODY_TEMP_MODE:
                titlebarView.setLeftText(getString(R.string.btemp_mode));
                break;
            case ROOM_TEMP_MODE:
                titlebarView.setLeftText(getString(R.string.rtemp_mode));
                break;
            case SURFACE_TEMP_MODE:
                titlebarView.setLeftText(getString(R.string.stemp_mode));
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void showDeviceState(int state) {
        // Any non-zero state counts as connected.
        if (state != 0) {
            tv_connect.setText(getString(R.string.tv_connect));
            Toast.makeText(FullscreenActivity.this, getString(R.string.tv_connect), Toast.LENGTH_SHORT).show();
        } else {
            tv_connect.setText(getString(R.string.tv_disconnect));
            Toast.makeText(FullscreenActivity.this, getString(R.string.tv_disconnect), Toast.LENGTH_SHORT).show();
        }
    }

    private static String infoStr = "";
    public static boolean isChangOri = false;

    private void showInfo(String string) {
        if (DEBUG_ENABLE) {
            // Appends to infoStr, which the copy button puts on the clipboard; the TextView itself
            // is blanked and only the scroll position moves.
            infoStr += string + "\n";
            tvInfo.setText("");
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within 2 s: the first press stores the time and shows a hint,
        // the second exits through MainActivity. Returning false leaves the event unconsumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (System.currentTimeMillis() - clickTimer > 2000) {
                Toast.makeText(FullscreenActivity.this, R.string.doubleclicktoquit, Toast.LENGTH_SHORT).show();
                clickTimer = System.currentTimeMillis();
            } else {
                MainActivity.getInstance().exit();
            }
        }
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Detach closes the whole app through USBBroadcastReceiver; attach is in the filter but
        // onReceive ignores it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        usbStateReceiver = new USBBroadcastReceiver();
        registerReceiver(usbStateReceiver, filter);
        // Resume repeats the setup: a new measure receiver if pause cleared the old reference, a
        // new USB search and calibration read, a settings reload and fresh speech engines.
        registerBroadcast();
        searchUSBDevice();
        init();
        initTTS();
        // Stays portrait either way; the sensor variant is used only while system auto-rotate is
        // on.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {


        // Unregistering throws if it already happened, e.g. onStop after onPause; the exception is
        // only printed.
        try {
            unregisterReceiver(usbStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the reference makes onResume's registerBroadcast create and register a new
        // receiver.
        broadcastReceiver = null;

        // Saves UNIT, MODE and SPEAKER as text; init parses them back with Integer.valueOf and
        // equals("true"). onStop repeats the same save.
        try {
            FileOutputStream s = new FileOutputStream(new File(getCacheDir(), "config"));
            properties.setProperty("UNIT", "" + temp_unit);
            properties.setProperty("MODE", "" + temp_mode);
            properties.setProperty("SPEAKER", "" + speaker_enable);
            properties.store(s, null);
            s.flush();
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(usbStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        broadcastReceiver = null;

        try {
            FileOutputStream s = new FileOutputStream(new File(getCacheDir(), "config"));
            properties.setProperty("UNIT", "" + temp_unit);
            properties.setProperty("MODE", "" + temp_mode);
            properties.setProperty("SPEAKER", "" + speaker_enable);
            properties.store(s, null);
            s.flush();
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class USBBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any device detaching closes the whole app, not only the thermometer, because the
            // device is not checked; attach events are ignored.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                MainActivity.getInstance().exit();
            }
        }
    }

    private void registerBroadcast() {
        // Builds the receiver at most once until onPause or onStop clear the reference; it is
        // registered with the activity context, not with the LocalBroadcastManager fetched here.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case USER_START_MEASURE:
                            if (writeEP != null) {
                                // Only the first broadcast in the process measures;
                                // isSpeakFirstTime is static and is cleared after that.
                                if(!isSpeakFirstTime)
                                    return;
                                countMeasureTemp = 0;
                                getTemperature();
                                Intent intent2 = new Intent();
                                intent2.setAction(UserActivity.TEMP_VALUE_UPDATE);
                                // The reply carries islow 0 with body_temp as a float, or islow 1
                                // with the string "Low" when surface is at most 30.7 °C, so
                                // receivers must check islow before reading temperature.
                                if(surface_temp > 30.70f){
                                    intent2.putExtra("islow", 0);
                                    intent2.putExtra("temperature", body_temp);
                                }else{
                                    intent2.putExtra("islow", 1);
                                    intent2.putExtra("temperature", "Low");
                                }

                                sendBroadcast(intent2);
                                isSpeakFirstTime = false;
                                    }
                            break;
                        default:
                            break;
                    }
                }
            };
            localBroadcastManager =
                    LocalBroadcastManager.getInstance(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(USER_START_MEASURE);

            registerReceiver(broadcastReceiver, intentFilter);
        }
    }
    public static float getBodyTemperature() {
        return body_temp;
    }

    TextView tv_inst;

    /**
     * The preference file and the key share one name; an absent key counts as a first start.
     */
    public boolean isFirstEnterApp() {
        spHelper = getSharedPreferences(SP_IS_FIRST_ENTER_APP, Context.MODE_PRIVATE);
        return spHelper.getBoolean(SP_IS_FIRST_ENTER_APP, true);
    }
    private void handleFirstEnterApp() {
        if (isFirstEnterApp()) {
            startDialog();
        }
    }
    /**
     * The dialog is non-cancelable, so only agree or cancel closes it: cancel finishes the
     * activity, agree stores false in preferences and dismisses.
     */
    private void startDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setContentView(R.layout.widget_user_dialog);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);

            TextView info = window.findViewById(R.id.tv_1);
            TextView cancel = window.findViewById(R.id.tv_cancel);
            TextView agree = window.findViewById(R.id.tv_agree);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the flag is stored before the dialog goes
                    // away.
                    spHelper.edit().putBoolean(SP_IS_FIRST_ENTER_APP, false).commit();
                    dialog.dismiss();
                }
            });

            String info1 = "Welcome to Tempora! In order to protect your personal rights, please read Privacy Policy and Terms of Use carefully before you use our products:\n" +
                    "If you click \"Agree and Continue\", this means that you have read and agreed to all the contents of the above agreement.\n" +
                    "If you agree to the above agreement, please click \"Agree and Continue\" to start using our products and services!";
            info.setText(info1);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(info1);
            // "Privacy Policy" 链接的位置
            int indexOf = info1.indexOf("P");
            // The link starts at the first capital 'P', which begins "Privacy Policy", and spans
            // its 14 characters; tapping it opens the privacy text from assets.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Toast.makeText(FullscreenActivity.this, "Privacy Policy", Toast.LENGTH_SHORT).show();
                    showPrivacy("privacy.txt");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.backgrounduser));
                    ds.setUnderlineText(false);
                }
            }, indexOf, indexOf + 14, 0);
            info.setMovementMethod(LinkMovementMethod.getInstance());
            info.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Layout-bound handlers; onClickAgree dismisses dialog1 as well, so it expects the privacy
     * dialog to have been shown first.
     */
    public void onClickDisagree(View view) {
        finish();
    }

    public void onClickAgree(View view) {
        spHelper.edit().putBoolean(SP_IS_FIRST_ENTER_APP, false).commit();
        dialog1.dismiss();
        dialog.dismiss();
    }

    /**
     * Shows the asset text in a dialog sized to 4/5 of the screen width and 1/2 of its height,
     * e.g. 1080 × 1920 pixels gives 864 × 960.
     */
    public void showPrivacy(String fileName) {
        String string = initAssets(fileName);

        View showPrivacyView = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView tvTitle = showPrivacyView.findViewById(R.id.tv_title);
        tvTitle.setText("Privacy Policy");
        TextView tvContent = showPrivacyView.findViewById(R.id.tv_content);
        tvContent.setText(string);

        //自定义Dialog宽高
        dialog1 = new AlertDialog.Builder(this).setView(showPrivacyView).show();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = dialog1.getWindow().getAttributes();
        params.width = metrics.widthPixels * 4 / 5;
        params.height = metrics.heightPixels * 1 / 2;
        dialog1.getWindow().setAttributes(params);
        dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    //读取assets目录下的txt文件的方法
    public String initAssets(String fileName) {
        // Returns null when the asset cannot be opened; showPrivacy passes that result straight to
        // setText.
        String text = null;
        try {
            text = getString(getAssets().open(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }
    //读取InputStream的方法
    public static String getString(InputStream in) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(in, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // Reads UTF-8 line by line and appends '\n' after each line, so Windows line ends
            // become plain '\n' and non-empty input always ends with a newline.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
