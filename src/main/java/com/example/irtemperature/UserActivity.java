/*
 * Shows one user's profile and body-temperature history, and records new readings that arrive by
 * broadcast. onCreate binds views to static fields, registers a receiver for value and unit
 * broadcasts, and wires the avatar, back, range-tab and measure controls. The measure button sends
 * FullscreenActivity's start action; the reading comes back as TEMP_VALUE_UPDATE, and
 * addLineChartData stores it in SQLite through DatabaseHelper and plots it. Every redraw takes one
 * path: getTempFromDB reloads parallel time and temperature lists, setLineChartData takes the day,
 * week or all-days slice chosen by showMode, createXLabel builds labels and axis range, and
 * updateLineChart rebuilds the data set. Avatar changes chain a gallery or camera pick, a crop
 * activity and onActivityResult, which stores the image in the database and shows it.
 */
package com.example.irtemperature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class UserActivity extends Activity implements OnChartGestureListener, OnChartValueSelectedListener
{
	private static final String TAG = "UserActivity";
	/**
	 * Broadcast actions this activity listens for. A sender must use these exact strings, because
	 * the receiver's switch and the IntentFilter match them literally.
	 */
	public static final  String TEMP_UNIT_CHANGE  = "com.example.temp_ui.temp.unit.change";
	public static final  String TEMP_VALUE_UPDATE = "com.example.temp_ui.temp.value.pudate";

	private static YAxis leftAxis;//左侧Y轴
	private static XAxis xAxis; //X轴
	private static TextView tvTemp;

	private static RadioGroup radioGroup;

	private static Button      btnMeasure;
	private static ImageView   imageUser;
	private static TextView    tvUserBack;
	private static TextView    userName;
	private static TextView    userGender;
	private static TextView    userAge;
	private static TextView    userNum;
	private static LineChart   lineChart;
	private static DatabaseHelper   dbHelper = null;
	/**
	 * Per-range caches of rows with "temperature" and "time" keys. setLineChartData refills a
	 * cache from the database lists only when it is empty, so code that changes stored data has to
	 * clear the matching cache.
	 */
	private static ArrayList<ContentValues> temp1Day    = new ArrayList<>(); //一天温度数据
	private static ArrayList<ContentValues> temp7Days   = new ArrayList<>(); //7天的温度数据
	private static ArrayList<ContentValues> tempAllDays = new ArrayList<>(); //所有的温度数据

	/**
	 * Points currently handed to the chart. X is hours of the day in day mode, 7 minus
	 * days-before-latest in week mode, and days since the first reading in all mode.
	 */
	private static ArrayList<Entry> tempValues  = new ArrayList<>(); //温度数据
	/**
	 * Parallel lists refilled by getTempFromDB: index i of tempAll is the temperature measured at
	 * time index i of timeAll.
	 */
	private static ArrayList<Float> tempAll     = new ArrayList<>(); //温度数据
	private static ArrayList<Long>  timeAll     = new ArrayList<>(); //时间数据

	/**
	 * Axis labels indexed by integer X value; the axis formatter in updateLineChart looks them up
	 * and returns an empty string for any index outside the list.
	 */
	private static ArrayList<String> xAxisLabel = new ArrayList<>(); //x轴显示的label

	private static UserBean user = null;

	private static SQLiteDatabase readsqliteDatabase  = null;
	private static SQLiteDatabase writesqliteDatabase = null;

	private static String path = "/sdcard/myHead/";

	private static final String DB = "gwddatabase.db";
	private Bitmap head;        // 头像Bitmap
	/**
	 * One of SHOW_ONE_DAY, SHOW_ONE_WEEK or SHOW_ALL. It steers setLineChartData,
	 * addLineChartData, setXAxisRange and createXLabel alike.
	 */
	private static  int showMode = 0;
	private static final int SHOW_ONE_DAY = 0;
	private static final int SHOW_ONE_WEEK = 1;
	private static final int SHOW_ALL = 2;
	/**
	 * Changes only how the value is displayed; readings are stored and plotted in Celsius whatever
	 * this flag says.
	 */
	private static boolean USE_UNITF = false;
	public static int countflag = 0;
	public static boolean isBroadcast = true;
	/**
	 * Kept static and nulled in onStop so that registerBroadcast registers at most one receiver
	 * between stops.
	 */
	private static BroadcastReceiver broadcastReceiver = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        MainActivity.getInstance().addActivity(this);
		// check screen rotation mode
		boolean isRotationOpen = false;
		// The system auto-rotate setting reads 1 when enabled; then the screen may follow the
		// sensor between the two portrait orientations, otherwise it stays fixed upright.
		int mode = android.provider.Settings.System.getInt(this.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION,0);
		isRotationOpen = (mode == 1);

		if(isRotationOpen)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //方向
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.user); //填充显示内容为user.xml

		// When FullscreenActivity.isChangOri is set, the whole root layout is drawn turned 180
		// degrees.
		if (FullscreenActivity.isChangOri)
		{
			LinearLayout linearLayout = findViewById(R.id.alluser);
			linearLayout.setRotation(180);
		}

		//解决调用系统相机不能拍照问题

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

		StrictMode.setVmPolicy(builder.build());

		builder.detectFileUriExposure();

		registerBroadcast();
		mediaPrepare();

		// Each database access below opens a readable or writable handle from this helper and
		// closes it right after the single call that needs it.
		dbHelper = new DatabaseHelper(this,DB,null,1);

		tvUserBack = findViewById(R.id.tv_user_back);
		imageUser  = findViewById(R.id.imgv_user);
		userName   = findViewById(R.id.tv_user_name);
		userGender = findViewById(R.id.tv_user_gender);
		userAge    = findViewById(R.id.tv_user_age);
		userNum    = findViewById(R.id.tv_user_num);
		tvTemp     = findViewById(R.id.tv_temp); //中间显示的温度
		radioGroup = findViewById(R.id.radioGroup);
		btnMeasure = findViewById(R.id.btn_user_measure1); //测量按钮
		lineChart  = findViewById(R.id.mLineChart); //图表


		// initLineChart draws with whatever user the static field still holds; initUserInfo then
		// loads the user from the intent, clears every cache and redraws, so this order must be
		// kept.
		initLineChart();
		initUserInfo();  //对用户数据进行显示、保存

		//图片==》头像
		imageUser.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Permissions are requested on API 23 and above, but the dialog opens at once
				// without waiting for the user's answer.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				//申请权限
				{
					String[] mPermissionList = new String[]
							{
									android.Manifest.permission.CAMERA,android.Manifest.permission.WRITE_EXTERNAL_STORAGE
									,android.Manifest.permission.READ_EXTERNAL_STORAGE
							};
						requestPermissions(mPermissionList, 1);
				}

				showTypeDialog();
				Log.e(TAG, "image view clicked!");
			}
		});

		tvUserBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent2 = new Intent();

				intent2.setClass(UserActivity.this, SearchActivity.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
			}
		});

		//选项卡：一天、7天、所有的温度
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 通过RadioButton的Id获取
				switch (checkedId)
				{
					// showMode has to be set before setLineChartData runs, since it selects which
					// slice is loaded and how X values and labels are built.
					case R.id.rbtn_show_day:
						showMode = SHOW_ONE_DAY;
						setLineChartData();
						Log.e(TAG,"show one day");
						break;
					case R.id.rbtn_show_week:
						showMode = SHOW_ONE_WEEK;
						setLineChartData();
						Log.e(TAG,"show one week");
						break;
					case R.id.rbtn_show_all:
						showMode = SHOW_ALL;
						setLineChartData();
						Log.e(TAG,"show all");
						break;
				}
			}
		});

		// 测量
		btnMeasure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
			    Log.e(TAG, " start measure!");
			    // The click sound plays before the double-click check, so even a tap that is then
			    // ignored makes a sound.
			    if(player != null)
			    	player.start();
				if (MutiClickUtil.isFastDoubleClick())
				{
					return;
				}
				    // Resets FullscreenActivity's measure mode and speech flag, then asks it
				    // through a broadcast to start a measurement; no reading is taken here.
				    Intent intent = new Intent();
					isBroadcast = true;
					FullscreenActivity.temp_mode = 0;
					FullscreenActivity.isSpeakFirstTime = true;
					intent.setAction(FullscreenActivity.USER_START_MEASURE);
					sendBroadcast(intent);
			}
		});

	}

	private void initUserInfo()
	{
		// The user comes as a parcelable extra under SearchActivity.USER_INFO; when it is absent
		// the view fields keep their layout defaults and nothing is drawn.
		user = this.getIntent().getParcelableExtra(SearchActivity.USER_INFO);

		// The lists are static and are refilled only when empty, so they are cleared here so that
		// a previous user's readings are not drawn for this one.
		tempAll.clear();
		timeAll.clear();
		temp1Day.clear();
		temp7Days.clear();
		tempAllDays.clear();
		tempValues.clear();

		if(user != null)
		{
			imageUser.setImageDrawable(new BitmapDrawable(user.getHeadImage()));
			userName.setText(user.getUsername());
			userGender.setText(getString(R.string.gender)+": "+user.getGender());
			userAge.setText(getString(R.string.age)+": "+user.getAge());
			userNum.setText(getString(R.string.number)+": "+user.getUserNumber());
			Log.e(TAG, "Show User " + user.getUsername() + "  data len:"+timeAll.size());

			setLineChartData();
		}
	}

	private static MediaPlayer player = null;

	/**
	 * Releases any earlier player before creating a new one for the measure-button sound; the
	 * player is static and shared between instances.
	 */
	void mediaPrepare() {
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(this, R.raw.m11);
		try {
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 初始化图标，设置样式
	 */
	private void initLineChart()
	{
		// Sets the chart style once: no description, white background with borders, horizontal
		// zoom only, and a 500 ms animation along X.
		lineChart.setOnChartValueSelectedListener(this);
		Description description = lineChart.getDescription();
		description.setEnabled(false);
		lineChart.setBackgroundColor(Color.WHITE);
        lineChart.setDrawBorders(true);

		lineChart.setScaleEnabled(true); //缩放
		lineChart.setScaleXEnabled(true); //定义X、Y轴是否可以进行缩放
		lineChart.setScaleYEnabled(false);
		lineChart.animateX(500); //动画

		lineChart.setNoDataText(getString(R.string.no_data)); //没有数据时显示的文字

		//X 轴设置
		xAxis = lineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //设置x轴显示在底部
		xAxis.setDrawLabels(true); //设置X轴的刻度数字
		// Applies the range for the current mode with the labels present now; createXLabel calls
		// it again once the labels for the loaded data are built.
		setXAxisRange(xAxis);

		//  左侧Y轴
		leftAxis = lineChart.getAxisLeft();
		// Asks for about 8 Y labels without forcing exact spacing, and leaves 50 percent headroom
		// above the highest point.
		leftAxis.setLabelCount(8, false);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(50f);

		// Reference lines at 35 and 37.2 degrees on the Celsius axis; they do not change when the
		// display unit is Fahrenheit.
		LimitLine limitLine35 = new LimitLine(35f,"35℃");
		limitLine35.setLineColor(Color.BLUE);
		limitLine35.setTextColor(Color.BLUE);
		LimitLine limitLine37 = new LimitLine(37.2f,"37.2℃");
		limitLine37.setLineColor(Color.RED);
		limitLine37.setTextColor(Color.RED);
		leftAxis.addLimitLine(limitLine35);
		leftAxis.addLimitLine(limitLine37);

		//  右侧Y轴
		YAxis rightAxis = lineChart.getAxisRight();
		rightAxis.setEnabled(false);


		//marker
		CustomMarkerView customMarkerView = new CustomMarkerView(this);
		customMarkerView.setChartView(lineChart);
		lineChart.setMarker(customMarkerView);

		// Draws the current user's data with the new styling.
		setLineChartData();
	}


	/**
	 * add LineChart Data(from the upper layer)
	 * @param temp the measured temperature
	 */
	public void addLineChartData(float temp)
	{
		// Stores one new reading (Celsius) for the current user and shows it. user must be set
		// because its number keys both the delete and the insert. The time is the current clock,
		// and the X position is the fraction of hours into the day.
		long   tim;
		float  val;
		tim = System.currentTimeMillis();
		val = getXFromTime(tim);

		ContentValues   values;
		values = new ContentValues();
		values.put("number", user.getUserNumber());
		values.put("temperature", temp);
		values.put("time", tim);

		String       funcDateFormat = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdd        = new SimpleDateFormat(funcDateFormat);
		String timestring                 = sdd.format(new Date(tim));
		long    lastTime = 0;

		// When the newest reading of the shown day belongs to an earlier calendar day, the day
		// chart starts afresh. Emptying tempValues also makes the near-duplicate check below false
		// for this reading.
		if(!tempValues.isEmpty() && !temp1Day.isEmpty())  // 避免异常
		{
			lastTime = temp1Day.get(temp1Day.size() - 1).getAsLong("time");
			Date current = new Date(tim);
			Date last = new Date(lastTime);

			if (!isSameDay(current, last))   //如果跨天，重新绘制图表
			{
				Log.e(TAG, "NOT SAME DAY, CLEAR CHART!");
				tempValues.clear();
				clearChart();
			}
		}

		//在连续的时间间隔小于约10min里，只显示每个时间点的最新值。先删除数据库里的数据。
		float lx1 = val;
		float lx0 = getXFromTime(lastTime);

		Log.e(TAG, "X-" + lx1 + "lastTime:"+lastTime+"  last-"+lx0+"  "+timestring);
		if(!tempValues.isEmpty() && !temp1Day.isEmpty() && lx1-lx0 < 0.166) //当前显示的数据里有值 && 小于约10min
		{
			lastTime = temp1Day.get(temp1Day.size() - 1).getAsLong("time");

			writesqliteDatabase = dbHelper.getWritableDatabase();
			dbHelper.deleteTempData(writesqliteDatabase, user.getUserNumber(), lastTime);
			writesqliteDatabase.close();

			sdd = new SimpleDateFormat(funcDateFormat);
			timestring = sdd.format(new Date(tim));
			Log.e(TAG, "Delete: "+temp1Day.get(temp1Day.size() - 1).getAsLong("temperature")+"  "+timestring);
			// In day mode the last chart point and its row are both dropped; in the other modes
			// only the row is dropped, since tempValues then holds daily averages, not single
			// readings.
			switch (showMode)
			{
				case SHOW_ONE_DAY:
				{
					tempValues.remove(tempValues.size()-1);    //删除最后一个，替换为最新的
					temp1Day.remove(temp1Day.size()-1);
					break;
				}
				case SHOW_ONE_WEEK:
				case SHOW_ALL:
					temp1Day.remove(temp1Day.size()-1);
					break;
			}
		}
		// The new row is always inserted, whether or not an older one was deleted above.
		writesqliteDatabase = dbHelper.getWritableDatabase();
		dbHelper.addTempData(writesqliteDatabase,values); //把数据都插进数据库
		writesqliteDatabase.close();

		sdd = new SimpleDateFormat(funcDateFormat);
		timestring = sdd.format(new Date(tim));
		Log.e(TAG,"ADD data to database! number:"+temp+"  "+timestring);

		// No break after SHOW_ONE_DAY: day mode adds the chart point and then falls into the
		// shared branch that appends the row to temp1Day.
		switch (showMode) {
			case SHOW_ONE_DAY:
				tempValues.add(new Entry(val, temp));
			case SHOW_ONE_WEEK:
			case SHOW_ALL:
				temp1Day.add(values);
				break;
		}
		// The week and all lists are read again from the database with the new reading, and
		// setLineChartData redraws those views; the day view is redrawn below.
		temp7Days.clear();
		tempAllDays.clear();
		if (showMode != SHOW_ONE_DAY) {
			setLineChartData();
		}

		int size = tempValues.size();
		Log.e(TAG, "SIZE:" + size + " add temp:" + temp+"℃");

		// Only day mode redraws straight from tempValues; the other modes were redrawn by
		// setLineChartData above.
		if (showMode == SHOW_ONE_DAY) {
			updateLineChart();
		}
	}

	/**
	 * Rebuilds the chart from tempValues each time instead of appending to an existing data set;
	 * with no points the chart is cleared so its no-data text shows.
	 */
	private void updateLineChart()
	{
		if (tempValues.size() <= 0) {
			Log.e(TAG, "Clear chart!");
			clearChart();
		} else {
			//创建数据集
			LineDataSet set1 = new LineDataSet(tempValues, getString(R.string.temperature)); //view the changes

			// Maps an X value to its label by truncation, so x = 14.5 in day mode shows "14h".
			xAxis.setValueFormatter(new IAxisValueFormatter() {
				@Override
				public String getFormattedValue(float value, AxisBase axis) {
					if (value >= 0 && value < xAxisLabel.size())
						return xAxisLabel.get((int) value);
					else
						return "";
				}
			});
			// Point labels are printed with one decimal, for example 36.84 becomes "36.8".
			set1.setValueFormatter(new IValueFormatter()
			{
				@Override
				public String getFormattedValue(float value, Entry entry, int dataSetIndex,
												ViewPortHandler viewPortHandler) {
					return String.format("%.1f", value);
				}
			});
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			set1.setFormSize(6f);
			set1.setColor(getResources().getColor(R.color.colorPrimary));
			set1.setDrawCircles(true);
			set1.setCircleRadius(2f);
			set1.setDrawFilled(false);
			set1.enableDashedHighlightLine(10f, 5f, 0f);
			set1.setHighlightLineWidth(1f);
			set1.setHighlightEnabled(true);
			set1.setHighLightColor(Color.MAGENTA);
			// Draws a smoothed curve through the points in place of straight segments.
			set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

			List<ILineDataSet> iLineDataSetList = new ArrayList<>();
			iLineDataSetList.add(set1);

			LineData lineData = new LineData(iLineDataSetList);
			lineChart.setData(lineData);
			lineData.setValueTextSize(15);
			lineChart.invalidate();
		}
	}

	/**
	 * Empties the shared point list as well, so a later updateLineChart also finds nothing to
	 * draw.
	 */
	private static void clearChart()
	{
		tempValues.clear();
		lineChart.invalidate();
		lineChart.clear();
	}

	/**
	 * LineChart显示数据
	 */
	private void setLineChartData()
	{
		// Reloads all of the user's readings, then derives the points for the current mode from
		// the cached slice, builds the labels and redraws.
		getTempFromDB();    //从数据库读取数据到数组里，所有的数据
		switch (showMode)
		{
			case SHOW_ONE_DAY:
			{
				Log.e(TAG, "SHOW ONE DAY");
				// Rebuilt only when the cache is empty, which keeps rows added by addLineChartData
				// without reading the database again.
				if(temp1Day.isEmpty())
					temp1Day = getTheLastDay();
				tempValues.clear();
				xAxisLabel.clear();
				for (ContentValues value1 : temp1Day)
				{
					float currdata = value1.getAsFloat("temperature");
					long time = value1.getAsLong("time");
					tempValues.add(new Entry(getXFromTime(time), currdata));
					SimpleDateFormat sdd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String timestring = sdd.format(new Date(time));
					Log.e(TAG,"温度: "+currdata+"  "+timestring);
				}
				createXLabel();
				break;

			}
			case SHOW_ONE_WEEK:
			{
				if(temp7Days.isEmpty())
					temp7Days = getTheLast7Day(); //近7天，所有数据
				// One averaged point per calendar day within seven days of the latest reading.
				ArrayList<ContentValues> tempday = getTempInDay(temp7Days); //每天平均温度
				tempValues.clear();
				xAxisLabel.clear();
				if(!temp7Days.isEmpty()) {
					long   lastTime = temp7Days.get(temp7Days.size() - 1).getAsLong("time"); //最后一天数据
					Date   startTime = new Date(lastTime);
					Calendar start = Calendar.getInstance();
					start.setTime(startTime);
				    Log.e(TAG, "start time: "+start.get(Calendar.YEAR)+"/"+start.get(Calendar.MONTH)+"/"+start.get(Calendar.DAY_OF_MONTH));
					for (ContentValues value1 : tempday) {
						float currdata = value1.getAsFloat("temperature");
						int  year  = value1.getAsInteger("year");
						int  month = value1.getAsInteger("month");
						int  day   = value1.getAsInteger("day");
						String s = year + "/" + month + "/" + day+" 00:00:00";
						Date   cur   = string2Date(s); //现在的点
						long   t = getTimeDistance(cur, startTime);
						Log.e(TAG,"DIS:"+t);
						// t is the whole-day distance to the latest reading's day, so the latest
						// day sits at x = 7 and a day three days earlier sits at x = 4. The result
						// lines up with the week labels, whose index 7 is the latest day.
						tempValues.add(new Entry(7-t, currdata));
						Log.e(TAG, "7温度: " + currdata + "  " + year + "年" + month + "月" + day + "日 " + t);
					}
				}
				createXLabel();
				break;
			}
			case SHOW_ALL:
			{
				// One averaged point per day for the user's whole history.
				if(tempAllDays.isEmpty())
					tempAllDays = getAllDays();
				ArrayList<ContentValues> tempday = getTempInDay(tempAllDays); //每天平均温度
				tempValues.clear();
				xAxisLabel.clear();

				if(!tempAllDays.isEmpty()) {
					long   firstTime = tempAllDays.get(0).getAsLong("time"); //第一天数据
					Date   startTime = new Date(firstTime);
					long   lastTime1 = tempAllDays.get(tempAllDays.size()-1).getAsLong("time"); //最后一天数据
					Date   endTime = new Date(lastTime1);
					long   days      = getTimeDistance(startTime, endTime); //相差天数
					for (ContentValues value1 : tempday) {
						float currdata = value1.getAsFloat("temperature");
						int  year  = value1.getAsInteger("year");
						int  month = value1.getAsInteger("month");
						int  day   = value1.getAsInteger("day");
						String s = year + "/" + month + "/" + day+" 00:00:00";
						Date   cur   = string2Date(s); //现在的点
						long   t = getTimeDistance(cur, startTime);
						Log.e(TAG,"DIS:"+t);
						// t is the day distance from the first reading's day, so the first day
						// sits at x = 0 and matches label index 0 in createXLabel.
						tempValues.add(new Entry(t, currdata));
						Log.e(TAG, "all温度: " + currdata + "  " + year + "年" + month + "月" + day + "日");
					}

				}
				createXLabel();
				break;
			}
		}

			// Runs in every mode, after the points and labels are rebuilt.
			updateLineChart();

	}

	/**
	 * 模拟温度数据，只是为了验证一天之后，界面的可视化显示是否没有问题
	 */
	private ArrayList<ContentValues> createData()
	{
		// Builds rows for user number 1000 from fixed timestamp strings with random temperatures;
		// it does not write to the database.
		ArrayList<ContentValues> data = new ArrayList<>();
		//先造数据
		String[] dd = { "2020/03/2 00:00:00" ,"2020/03/2 12:00:00", "2020/03/2 23:59:59",
				"2020/03/5 00:00:01" ,"2020/03/5 12:00:00", "2020/03/06 23:59:59",
				"2020/03/7 00:00:00","2020/03/7 12:01:03","2020/03/7 23:59:59",
				"2020/03/10 00:00:00" ,"2020/03/11 12:01:03","2020/03/11 12:01:03", "2020/03/12 23:59:59",
				"2020/03/15 00:00:01" ,"2020/03/15 12:00:00",
				"2020/03/17 00:59:59" ,"2020/03/17 05:00:00","2020/03/17 6:30:00","2020/03/17 7:59:59"};
		ArrayList<Date> datas = new ArrayList<>();
		for(String s:dd)
			datas.add(string2Date(s));
		Random r = new Random();
		for (Date t : datas) {
			// nextInt(10) gives 0 to 9, so temperatures are 36.0 to 36.9 in steps of 0.1.
			float temperature = 36 + r.nextInt(10) / 10f;
			long tim = t.getTime();
			ContentValues   values;
			values = new ContentValues();
			values.put("number", 1000);
			values.put("time", tim);
			values.put("temperature", temperature);
			data.add(values);
		}
		Log.e(TAG,"CREATE:"+data.size());
		return data;
	}

	/**
	 * 打开Excel 文件
	 *
	 */
	public static void openFile(Context context, File file) {
		// Asks another app to show the file with the spreadsheet MIME type; if no activity can
		// handle it, the exception is printed and the call returns normally.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //判断版本是否低于7.0
			uri = FileProvider.getUriForFile(context,
					"com.example.irtemperature.myProvider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
		} else {
			uri = Uri.fromFile(file);
		}

		// 设置intent的data和Type属性。
		intent.setDataAndType(uri, "application/vnd.ms-excel");
		// 跳转
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//底部上传图片的提示弹框
	private void showTypeDialog()
	{
		// Offers two sources for a new avatar; their request codes 1 and 2 are handled in
		// onActivityResult.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View mView               = View.inflate(this, R.layout.head_dialog, null);
		TextView tvPhoto         = mView.findViewById(R.id.tv_select_photo);
		TextView tvCamera        = mView.findViewById(R.id.tv_select_camera);

		tvPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_PICK,
						null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request 1: gallery pick; the chosen image Uri comes back in the result intent's
				// data.
				UserActivity.this.startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});

		tvCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// Request 2: the camera writes its picture to head.jpg in the external storage
				// root, which onActivityResult reads back from the same path.
				intent2.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(),
								"head.jpg")));
				UserActivity.this.startActivityForResult(intent2, 2);// 采用ForResult打开
				dialog.dismiss();
			}
		});

		dialog.setView(mView);
		dialog.show();

	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery (1) and camera (2) results both go to the crop step; the crop result (3) is
		// decoded, saved to the database and to a file, and shown.
		switch (requestCode) {
			case 1:
				Log.e(TAG, "剪裁 1 ");
				if (resultCode == Activity.RESULT_OK)
				{
					Uri uri = data.getData();
					cropPhoto(uri);
				}
				break;
			case 2:
				Log.e(TAG, "剪裁 2 ");
				if (resultCode == Activity.RESULT_OK)
				{
					File temp = new File(Environment.getExternalStorageDirectory()
							+ "/head.jpg");
					cropPhoto(Uri.fromFile(temp));// 裁剪图片
				}

				break;
			case 3:
				Log.e(TAG, "剪裁 3 ");
				// The cropped image is read from mUritempFile, the output Uri that cropPhoto set,
				// not from the result intent, so cropPhoto must have run earlier in this instance.
				if (data != null) {
					Log.e(TAG, "剪裁 33 ");
					try {
						Log.e(TAG, "剪裁 332 "+mUritempFile);
						InputStream headStream = getContentResolver().openInputStream(mUritempFile);
						Bitmap head = BitmapFactory.decodeStream(headStream);
						headStream.close();
						Log.e(TAG, "剪裁 3333 ");
						writesqliteDatabase = dbHelper.getWritableDatabase();
						Log.e(TAG, "剪裁 3332 ");
						int userNumber = user.getUserNumber();
						Log.e(TAG, "剪裁 3331 ");
						// The bitmap is stored as PNG bytes under the current user's number; the
						// JPEG copy on external storage is written separately below.
						byte[] icon = img2Bytes(head);
						Log.e(TAG, "剪裁 3330 ");
						dbHelper.updateUserImage(writesqliteDatabase, userNumber, icon);
						Log.e(TAG, "剪裁 3329 ");
						writesqliteDatabase.close();
						Log.e(TAG, "剪裁 3328");

						// 头像图片获得后的设置

						setPicToView(head);//保存在SD卡中
						Log.e(TAG, "剪裁 3327 ");
						imageUser.setImageBitmap(head);

						Log.e(TAG, "剪裁 3326 ");
						((ImageView)findViewById(R.id.imgv_user)).setBackground(new BitmapDrawable(head));

					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Uri mUritempFile;

	/**
	 * Starts the system crop activity asking for a square 150 by 150 image written to small.jpg in
	 * the external storage root; the result comes back with request code 3.
	 */
	public void cropPhoto(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150); // 输出图片大小

		intent.putExtra("outputY", 150);
		mUritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUritempFile);
		intent.putExtra("data", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 3);
	}

	// 将剪裁后的图片保存到SD卡
	private void setPicToView(Bitmap photo)
	{
		// 初始化文件路径
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return;

		// Writes the avatar as JPEG at quality 100 to head.jpg under path, creating the folder
		// first when needed; nothing is written when external storage is not mounted.
		File file = new File(path);
		if(!file.exists())
			file.mkdirs();

		String filename  = "head.jpg";
		String imagename = path + filename;

		FileOutputStream fileOutputStream = null;

		try
		{
			fileOutputStream = new FileOutputStream(imagename);
			photo.compress(Bitmap.CompressFormat.JPEG, 100,
					fileOutputStream);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The stream is flushed and closed even when compress fails; a failure to open the
			// file is only printed.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}


	}



	/**
	 * 设置坐标轴范围
	 * @param xAxis
	 */
	private void setXAxisRange(XAxis xAxis)
	{
		// Day mode spans 0 to 24 hours with 13 forced labels, one every 2 hours; week mode spans 0
		// to 7 with one label per day.
		switch (showMode)
		{
			case SHOW_ONE_DAY:
				xAxis.setAxisMaximum(24);
				xAxis.setAxisMinimum(0f);
				xAxis.setLabelCount(13, true);
				break;
			case SHOW_ONE_WEEK:
				xAxis.setAxisMaximum(7f);
				xAxis.setAxisMinimum(0f);
				xAxis.setLabelCount(8, true);
				break;
			default:
				// All mode spans one unit per label. Example: 16 labels give a maximum of 16 and
				// 17 forced labels; 30 labels exceed 20, giving 30/2+1 = 16 labels, so about every
				// second day is named.
				xAxis.setAxisMaximum(xAxisLabel.size());
				xAxis.setAxisMinimum(0f);
				if(xAxisLabel.size() > 20)
					xAxis.setLabelCount(xAxisLabel.size()/2+1, true);
				else
					xAxis.setLabelCount(xAxisLabel.size()+1, true);
				break;
		}
	}


	/**
	 * 从数据库中获取数据
	 */
	private void getTempFromDB()
	{
		 // Does nothing without a user or helper, which leaves tempAll and timeAll as they were.
		 if(user == null || dbHelper == null)
		 	return;
		 readsqliteDatabase = dbHelper.getReadableDatabase();
		ArrayList<ContentValues> datas = dbHelper.getTempData(readsqliteDatabase,user.getUserNumber());
		readsqliteDatabase.close();

		Log.e(TAG,"User:"+user.getUsername()+" number:"+user.getUserNumber()+" ReadFromDB:"+datas.size());
		tempAll.clear();
		timeAll.clear();
		int i = 0;
		// Copies each row into the two parallel lists in the order the helper returned them; the
		// time is formatted only for the log.
		for(i = 0;i < datas.size();i++)
		{
			float  tmp = datas.get(i).getAsFloat("temperature");
			long   t   = datas.get(i).getAsLong("time");
			SimpleDateFormat sdd = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String timestring    = sdd.format(new Date(t));
			Log.e(TAG,"User:"+user.getUsername()+" number "+datas.get(i).getAsInteger("number") +" "+tmp+" "+timestring);
			tempAll.add(tmp);
			timeAll.add(t);
		}
	}

	/**
	 * 获取与最新数据同一天的数据
	 * @return
	 */
	private ArrayList<ContentValues> getTheLastDay()
	{
		// Takes the calendar day of the last row in timeAll and returns every reading on that same
		// day, in list order.
		ArrayList<ContentValues> oneDayTemp = new ArrayList<>();
		if(!timeAll.isEmpty())
		{
			int len = timeAll.size() - 1;
			long lastTime = timeAll.get(len);      //最新时间数据
			Date cur = new Date(lastTime);  //当前时间
			int i = 0;
			for (i = 0; i <= len; i++) {
				Date currTime = new Date(timeAll.get(i));  //当前时间
				if (isSameDay(currTime, cur)) {
					ContentValues values = new ContentValues();
					values.put("temperature", tempAll.get(i));
					values.put("time", timeAll.get(i));
					oneDayTemp.add(values);
				}
			}
		}
		return oneDayTemp;
	}

	/**
	 * 获取最新数据之前7天内的数据
	 * @return
	 */
	private ArrayList<ContentValues> getTheLast7Day()
	{
		// Returns every reading whose day is less than seven days before the day of the last row,
		// which is the latest day plus the six days before it.
		ArrayList<ContentValues> oneWeekTemp = new ArrayList<>();
		if(!timeAll.isEmpty()) {

			int len = timeAll.size() - 1;
			long lastTime = timeAll.get(len);      //最新时间数据
			Date cur = new Date(lastTime);  //当前时间
			int i = 0;
			for (i = 0; i <= len; i++) {
				Date prev = new Date(timeAll.get(i));  //当前时间
				if (isLast7Days(prev, cur)) {
					ContentValues values = new ContentValues();
					values.put("temperature", tempAll.get(i));
					values.put("time", timeAll.get(i));
					oneWeekTemp.add(values);
				}
			}
		}
		return oneWeekTemp;
	}

	/**
	 * 获取所有的时间
	 * @return
	 */
	private ArrayList<ContentValues> getAllDays()
	{
		// Copies all readings into rows with only "temperature" and "time" keys.
		ArrayList<ContentValues> allDayTemp = new ArrayList<>();
		if(!timeAll.isEmpty()) {

			int len = timeAll.size() - 1;
			int i = 0;
			for (i = 0; i <= len; i++) {
				ContentValues values = new ContentValues();
				values.put("temperature", tempAll.get(i));
				values.put("time", timeAll.get(i));
				allDayTemp.add(values);
			}
		}
		return allDayTemp;
	}

	/**
	 * 每天的数据即每天都需要输出平均数
	 * @param dayTemp 温度数据
	 * @return
	 */
	private ArrayList<ContentValues> getTempInDay(ArrayList<ContentValues> dayTemp)
	{
		// Averages runs of consecutive rows that share a month and day, so the input must be
		// ordered by time. Example: 36.2 and 36.4 on day 2, then 36.8 on day 5, give 36.3 for day
		// 2 and 36.8 for day 5. Each output row also holds year, 1-based month and day.
		int len = dayTemp.size() - 1;
		ArrayList<ContentValues> tempDay = new ArrayList<>();  //每天的温度平均值，包含着年月日
		if(!dayTemp.isEmpty()) {
			double currData = 0f;
			long  defaultTime = dayTemp.get(0).getAsLong("time");
			Date startTime = new Date(defaultTime);
			Calendar startCal = Calendar.getInstance();
			startCal.setTime(startTime);

			Date    currTime = new Date();
			Calendar currCal = Calendar.getInstance();
			int count = 0;
			for (int i = 0; i <= len; i++) {
				currTime.setTime(dayTemp.get(i).getAsLong("time"));
				currCal.setTime(currTime);
				float temp = dayTemp.get(i).getAsFloat("temperature");
				// The year is not compared, so two adjacent runs from the same month and day of
				// different years merge into one average.
				if ((currCal.get(Calendar.DAY_OF_MONTH) == startCal.get(Calendar.DAY_OF_MONTH))
						&& (currCal.get(Calendar.MONTH) == startCal.get(Calendar.MONTH))) {
					currData += temp;
					count++;
				}
				else {
					// A new day closes the current run: its average is stored with the run's date,
					// and the new row starts the next run.
					ContentValues values = new ContentValues();
					values.put("temperature", (float) (currData / count));
					values.put("day", startCal.get(Calendar.DAY_OF_MONTH));
					values.put("month", startCal.get(Calendar.MONTH) + 1);
					values.put("year", startCal.get(Calendar.YEAR));
					tempDay.add(values);
					startTime.setTime(dayTemp.get(i).getAsLong("time"));
					startCal.setTime(startTime);
					currData = temp;
					count = 1;
				}
			}
			// The last run has no following day to close it, so it is written out after the loop.
			ContentValues values = new ContentValues();
			values.put("temperature", (float) (currData / count));
			values.put("day", startCal.get(Calendar.DAY_OF_MONTH));
			values.put("month", startCal.get(Calendar.MONTH) + 1);
			values.put("year", startCal.get(Calendar.YEAR));
			tempDay.add(values);
		}
		return tempDay;
	}

	/**
	 * 判断两个日期是否是同一天
	 * @param DateOne
	 * @param DateTwo
	 * @return
	 */
	public static boolean isSameDay(Date DateOne,Date DateTwo)
	{
		// Compares year, month and day of month in the default calendar and time zone; a null on
		// either side gives false.
		boolean   isSameDay = false;
		if(DateOne == null || DateTwo == null)
		{
			return isSameDay;
		}

		Calendar calDateA = Calendar.getInstance();
		calDateA.setTime(DateTwo);
		Calendar calDateB = Calendar.getInstance();
		calDateB.setTime(DateOne);

		isSameDay = calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
				&& calDateA.get(Calendar.MONTH) == calDateB.get(Calendar.MONTH)
				&& calDateA.get(Calendar.DAY_OF_MONTH) == calDateB.get(Calendar.DAY_OF_MONTH);
		return isSameDay;
	}

	/**
	 * 判断两个日期，是否相差7天之内
	 * @param prev
	 * @param current
	 * @return
	 */
	public static boolean isLast7Days(Date prev,Date current)
	{
		// Both dates are moved to midnight, and the whole-day difference current minus prev must
		// be below 7. A null on either side gives false.
		boolean   isWithin7Days = false;
		Calendar calPrev = Calendar.getInstance();
		if(prev == null)
		{
			return isWithin7Days;
		}
		else {
			calPrev.setTime(prev);
			calPrev.set(Calendar.HOUR_OF_DAY, 0);
			calPrev.set(Calendar.MINUTE, 0);
			calPrev.set(Calendar.SECOND, 0);
			calPrev.set(Calendar.MILLISECOND, 0);
		}

		Calendar calCurrent = Calendar.getInstance();
		if(current == null)
		{
			return isWithin7Days;
		}
		else {
			calCurrent.setTime(current);
			calCurrent.set(Calendar.HOUR_OF_DAY, 0);
			calCurrent.set(Calendar.MINUTE, 0);
			calCurrent.set(Calendar.SECOND, 0);
			calCurrent.set(Calendar.MILLISECOND, 0);
		}

		long startTime = calPrev.getTime().getTime();
		long endTime = calCurrent.getTime().getTime();
		// Example: current on day 17 and prev on day 11 differ by 6, giving true; prev on day 10
		// differs by 7, giving false. prev later than current gives a negative difference, which
		// also counts as true.
		isWithin7Days = (endTime-startTime)/(24*60*60*1000) < 7;
		return isWithin7Days;
	}
	/**
	 * 获取两个天数相差多少天（不同时间差值可以被算为一天）
	 * @param prev
	 * @param current
	 * @return
	 */
	public static long getTimeDistance(Date prev,Date current)
	{
		// Moves both dates to the start of their day and returns the absolute number of whole days
		// between them, so argument order does not matter and two times on the same day give 0.
		long distance = 0;
		Calendar calPrev = Calendar.getInstance();
		calPrev.setTime(prev);
		calPrev.set(Calendar.HOUR_OF_DAY, calPrev.getMinimum(Calendar.HOUR_OF_DAY));
		calPrev.set(Calendar.MINUTE, calPrev.getMinimum(Calendar.MINUTE));
		calPrev.set(Calendar.SECOND, calPrev.getMinimum(Calendar.SECOND));
		calPrev.set(Calendar.MILLISECOND, calPrev.getMinimum(Calendar.MILLISECOND));

		Log.e(TAG,"GET INSTANCE: "+calPrev.get(Calendar.YEAR)+"/"+calPrev.get(Calendar.MONTH)+"/"+calPrev.get(Calendar.DAY_OF_MONTH));

		Calendar calCurrent = Calendar.getInstance();
		calCurrent.setTime(current);
		calCurrent.set(Calendar.HOUR_OF_DAY, calPrev.getMinimum(Calendar.HOUR_OF_DAY));
		calCurrent.set(Calendar.MINUTE, calPrev.getMinimum(Calendar.MINUTE));
		calCurrent.set(Calendar.SECOND, calPrev.getMinimum(Calendar.SECOND));
		calCurrent.set(Calendar.MILLISECOND, calPrev.getMinimum(Calendar.MILLISECOND));

		Log.e(TAG,"GET INSTANCE1: "+calCurrent.get(Calendar.YEAR)+"/"+calCurrent.get(Calendar.MONTH)+"/"+calCurrent.get(Calendar.DAY_OF_MONTH));
		long startTime = calPrev.getTime().getTime();
		long endTime = calCurrent.getTime().getTime();
		distance = Math.abs((endTime-startTime)/(24*60*60*1000));
		return distance;
	}

	/**
	 * 根据显示模式设置对应的X轴label
	 */
	private void createXLabel()
	{
		// Fills xAxisLabel for the current mode, then resets the axis range because all mode sizes
		// the axis by the label count.
		switch (showMode) {
			case SHOW_ONE_DAY:
				// 25 labels, "0h" to "24h", one per whole hour so that index equals the X value.
				for(int hour = 0;hour <= 24;hour++)
				{
					xAxisLabel.add(hour + "h");
				}
				break;
			case SHOW_ONE_WEEK: {
				// Week labels read "day/month" for the latest reading's day and each of the seven
				// days before it; index 7 is the latest day, matching x = 7 - t.
				if(temp7Days.isEmpty())  //绘制的是这两个数组中的数据
					return;
				long lastTime = temp7Days.get(temp7Days.size() - 1).getAsLong("time");
				Date nowTime = new Date();
				nowTime.setTime(lastTime);
				Calendar start = Calendar.getInstance();
				start.setTime(nowTime);
				Log.e(TAG, "" + start.get(Calendar.YEAR) + "/" + start.get(Calendar.MONTH) + "/" + start.get(Calendar.DAY_OF_MONTH));
				int day = 0;
				for (day = 0; day <= 7; day++) {
					// Steps back whole 24-hour blocks: day 0 is seven days before the latest
					// reading and day 7 is the reading's own day.
					nowTime.setTime(lastTime - (7 - day) * 24 * 60 * 60 * 1000);
					start.setTime(nowTime);
					int month = start.get(Calendar.MONTH) + 1;
					int day1 = start.get(Calendar.DAY_OF_MONTH);
					Log.e(TAG, "" + start.get(Calendar.YEAR) + "/" + month + "/" + day1);
					xAxisLabel.add(day1 + "/" + month);
				}
			}
			break;
				default:  //SHOW ALL
				{
					// One "day/month" label per day from the first reading's day through the last
					// one's, so label index equals the day offset used as X in all mode.
					if(tempAllDays.isEmpty())
						return;
					long lastTime = tempAllDays.get(tempAllDays.size() - 1).getAsLong("time");
					Date lastTime1 = new Date(lastTime);

					long firstTime = tempAllDays.get(0).getAsLong("time");
					Date firstTime1 = new Date(firstTime);
					Calendar start = Calendar.getInstance();
					start.setTime(firstTime1);
					long days = getTimeDistance(firstTime1, lastTime1);
					int day = 0;
					for (day = 0; day <= days; day++) {
						firstTime1.setTime(firstTime);
						start.setTime(firstTime1);
						int month = start.get(Calendar.MONTH) + 1;
						int day1 = start.get(Calendar.DAY_OF_MONTH);
						xAxisLabel.add(day1 + "/" + month);
						Log.e(TAG,days+" ALL:"+month+"/"+day1);
						firstTime += 24 * 60 * 60 * 1000;
					}
				}
				break;
		}
		setXAxisRange(xAxis);
	}

	/**
	 * Parses with the same pattern the logs print; DateFormat.parse with a ParsePosition returns
	 * null instead of throwing when the text does not match.
	 */
	public static Date string2Date(String d)
	{
		String       funcDateFormat = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdd        = new SimpleDateFormat(funcDateFormat);
		Date t                      = sdd.parse(d, new ParsePosition(0));
		return t;
	}
	public static String date2String(Date d)
	{
		String       funcDateFormat = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdd        = new SimpleDateFormat(funcDateFormat);
		return sdd.format(d);
	}

	/**
	 * 根据时间戳 转换为X
	 * @param d
	 * @return
	 */
	public static float getXFromTime(long d)
	{
		// Turns a timestamp into fractional hours since local midnight. Example: 14:30:36 gives 14
		// + 30/60 + 36/3600 = 14.51.
		float result = 0f;
		Date date = new Date(d);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		result = hour + minute / 60f + seconds / 3600f;
		return result;
	}

	/**
	 * Encodes the bitmap as PNG, which is lossless, so the quality argument has no effect; a null
	 * bitmap gives null.
	 */
	public byte[] img2Bytes(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		}
		return null;
	}


	private static String filePath = "/sdcard/excelDirs/";
	/**
	 * Ensures the export folder exists when external storage is mounted, requesting permissions
	 * first on API 23 and above without waiting for the answer.
	 */
	private void createExcelDir()
	{
		// 初始化文件路径
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				return;
	    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	    	{
	    		String[] mPermissionList = new String[]
	    		{
	    				android.Manifest.permission.READ_CALENDAR,android.Manifest.permission.WRITE_EXTERNAL_STORAGE
	    				,android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
	    		};
	    		requestPermissions(mPermissionList,1);
	    	}

			File file = new File(filePath);
			if(!file.isDirectory())
			{
				file.mkdirs();
			}
	}

	/*接收温度单位变化和温度值更新的广播*/
	private void  registerBroadcast()
	{
		// Registers the receiver only when none is held, so the calls from both onCreate and
		// onResume add one receiver.
		if(broadcastReceiver == null)
		{
		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) //接收广播的方法
			{
				String action = intent.getAction();
				Log.e(TAG, "Broadcast: unit change or value update");
				String   show;
				switch (action)
				{

					case TEMP_VALUE_UPDATE:
					{
						// A zero islow extra means a numeric reading in the temperature extra; any
						// other value means the temperature extra holds text to show as it is.
						int isLow = intent.getIntExtra("islow",0);

						if(isLow == 0)
						{
							float tempera_value = intent.getFloatExtra("temperature", 0);
							show = String.format("%4.1f", USE_UNITF ? temC2TempF(tempera_value) : tempera_value);

							// Only readings below 43.5 are stored and charted; higher ones show
							// "High" in red and are not saved.
							if(tempera_value < 43.5)
							{
								addLineChartData(tempera_value);

								String unit = USE_UNITF ? "℉" : "℃";

								tvTemp.setText(show + unit);
								tvTemp.setTextColor(0xF774E4FD);
								// Colour bands in Celsius: 37.5 up to 38.0 yellow, 38.0 up to 38.5
								// orange, 38.5 and above red, anything lower keeps the default
								// colour set just above.
								if (tempera_value >= 37.5 && tempera_value < 38.0) {
									tvTemp.setTextColor(Color.YELLOW);
								}
								else if (tempera_value >= 38.0 && tempera_value < 38.5) {
									tvTemp.setTextColor(0xFFFFA353);
								} else if (tempera_value >= 38.5) {
									tvTemp.setTextColor(Color.RED);
								}

								//实时在列表可视化出来
								int pos = SearchActivity.getRecordPos();
								SearchActivity.recordClick.add(pos);
							}
							else
							{
								tvTemp.setText("High");
								tvTemp.setTextColor(Color.RED);
							}
						}
						else
						{
						show = intent.getStringExtra("temperature");
						tvTemp.setText(show);
						tvTemp.setTextColor(Color.BLUE);
						}

						Log.e(TAG,"Broadcast temp: "+show+" ℃");
						break;
					}
					case TEMP_UNIT_CHANGE:
						// A unit extra of 1 switches display to Fahrenheit; any other value, or
						// none, means Celsius. It affects readings shown after this broadcast.
						int    unit = intent.getIntExtra("unit", 0);
						USE_UNITF = unit == 1;
						break;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(TEMP_UNIT_CHANGE);
		filter.addAction(TEMP_VALUE_UPDATE);
		registerReceiver(broadcastReceiver, filter);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// 在不需要时注销掉广播
		Log.e(TAG,"ON STOP!");
		// Unregistering a receiver that is not registered throws IllegalArgumentException; only
		// that case, identified by its message, is ignored.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
				// Ignore this exception. This is exactly what is desired
			} else {
				// unexpected, re-throw
				throw e;
			}
		}
		// Cleared so that registerBroadcast registers a fresh receiver when the activity resumes.
		broadcastReceiver = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The first back press shows a hint and stamps FullscreenActivity.clickTimer; a second
		// press within 2000 ms exits through MainActivity's exit.
		if(keyCode == KeyEvent.KEYCODE_BACK &&  event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(System.currentTimeMillis() - FullscreenActivity.clickTimer > 2000)
			{
				Toast.makeText(this,R.string.doubleclicktoquit, Toast.LENGTH_SHORT).show();
				FullscreenActivity.clickTimer = System.currentTimeMillis();
			}
			else
			{
				MainActivity.getInstance().exit();
			}
		}
		return false;
	}

		@Override
		protected void onResume()
		{
			super.onResume();
			// Redraws the chart and registers the receiver again, since onStop removed it, then
			// reapplies the rotation choice made in onCreate.
			initLineChart();
			registerBroadcast();
			boolean  isRotationOpen = false;
			int mode = android.provider.Settings.System.getInt(this.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION,0);
			isRotationOpen = (mode == 1);

			if(isRotationOpen)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			else
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		@Override
		protected void onUserLeaveHint()
		{
			super.onUserLeaveHint();
		}

		@Override
		protected void onNewIntent(Intent intent)
		{
			super.onNewIntent(intent);
			// Stores the new intent so getIntent returns it; the shown user is not reloaded here.
			setIntent(intent);
		}

		@Override
		protected void onRestart()
		{
			super.onRestart();
		}



	   @Override
		public void onConfigurationChanged(Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
			}
			else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
			}

		}

		/**
		 * Callbacks required by the chart listener interfaces; all are empty.
		 */
		@Override
		public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

		}

		@Override
		public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

		}

		@Override
		public void onChartLongPressed(MotionEvent me) {

		}

		@Override
		public void onChartDoubleTapped(MotionEvent me) {

		}

		@Override
		public void onChartSingleTapped(MotionEvent me) {

		}

		@Override
		public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

		}

		@Override
		public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

		}

		@Override
		public void onChartTranslate(MotionEvent me, float dX, float dY) {

		}

	@Override
	public void onValueSelected(Entry e, Highlight h)
	{

	}




	@Override
	public void onNothingSelected() {

	}

	/**
	 * Celsius to Fahrenheit: 37.0 gives 32 + 66.6 = 98.6.
	 */
	float  temC2TempF(float temper)
	{
		return 32 + temper * 1.8f;
	}



}
