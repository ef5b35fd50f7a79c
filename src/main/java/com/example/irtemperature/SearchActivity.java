/*
 * Lists stored users from a SQLite database and lets the user filter them by number or name while
 * typing, delete one from a swipe menu, or open one through a list-click broadcast. onCreate sets
 * the orientation and views, registers the receiver, loads every user into the static mList with a
 * parallel isMeasure flag list, and then binds the swipe list to an adapter over mList. Searches
 * and deletions rebuild or edit mList in place and then notify the adapter, so mList and isMeasure
 * must change together at the same indexes. The receiver is dropped in onStop and rebuilt in
 * onStart. recordPos carries the opened row back into onResume.
 */
package com.example.irtemperature;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.irtemperature.config.SwipeMenuConfig;
import com.example.irtemperature.helper.SwipeMenu;
import com.example.irtemperature.helper.SwipeMenuListView;
import com.melnykov.fab.FloatingActionButton;

import java.io.File;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends Activity{

    private static final String TAG = "SearchActivity";
    /**
     * Bundle key under which the tapped user's UserBean is passed to UserActivity as a Parcelable.
     */
    public static final String USER_INFO = "com.example.temp_ui.user_information";//传递的key
    /**
     * Broadcast action the list-click receiver listens for; the sender puts the row index in the
     * "position" int extra.
     */
    public static final String LISTVIEW_ITEM_CLICK = "com.example.temp_ui.itemclick";//传递的key
    // 返回，退出
    private TextView tvBack;
    private TextView tvAdd;
    private SearchView svSearch;
    private SwipeMenuListView mListView;
    private MyAdapter myAdapter;
    private FloatingActionButton reset;
    // 搜索数据
    private DatabaseHelper dbHelper;
    private SQLiteDatabase writesqliteDatabase;
    private SQLiteDatabase readsqliteDatabase;
    private Context mContext;
    /**
     * Holds the list position of the last user opened from the list. It stays -1 until a
     * list-item broadcast arrives.
     */
    private static int recordPos=-1;
    private FloatingActionButton fab;
    /**
     * Static and shared between instances; resetMlist clears it.
     */
    public static ArrayList<Integer> recordClick = new ArrayList<>();
    /**
     * Parallel to mList: entry i is 0 for user i until setIsMeasure marks it 1, and every add,
     * remove and clear on mList is repeated here.
     */
    public static ArrayList<Integer> isMeasure;
    /**
     * Static, so the loaded list outlives an instance; it is created once on the first initData,
     * then cleared and refilled.
     */
    private static ArrayList<UserBean> mList = null;
    /**
     * Directory for the Excel workbook; createExcelDir creates it when external storage is
     * mounted.
     */
    private static String filePath = "/sdcard/excelDirs/";
    LocalBroadcastManager localBroadcastManager;
    /**
     * Static and null whenever no receiver is registered; registerBroadcast checks for null so it
     * does not register twice, and onStop sets it back to null.
     */
    private static BroadcastReceiver broadcastReceiver = null;
    /**
     * Database file name passed to DatabaseHelper together with schema version 1.
     */
    private static final String DB = "gwddatabase.db";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with MainActivity so that its exit() can close this activity
        // along with the others.
        MainActivity.getInstance().addActivity(this);

        // Reads the system auto-rotate setting (1 is on, 0 is the default when it is absent): when
        // it is on, the screen may flip between the two portrait directions; otherwise it is
        // locked to normal portrait.
        boolean isAutoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        if(isAutoRotate){
            // 随传感器旋转的竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            // 设置竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Android requires requestWindowFeature to be called before setContentView, so the title
        // is removed first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.search);
        LinearLayout linearLayout = findViewById(R.id.allsearch);

        // Turns the whole layout upside down when FullscreenActivity has flagged a reversed
        // orientation.
        if(FullscreenActivity.isChangOri) {
            linearLayout.setRotation(180);
        }
        tvBack = findViewById(R.id.tv_search_back);
        tvAdd = findViewById(R.id.tv_search_add);
        // 搜索监听
        svSearch = findViewById(R.id.sv_search);
        // Runs before initData, so mList may still be null here; the receiver reads it only when a
        // broadcast arrives.
        registerBroadcast();
        // 点击返回，回到主界面
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出
                Intent intent = new Intent();
                // Starts FullscreenActivity instead of finishing, so this activity stays in the
                // back stack.
                intent.setClass(SearchActivity.this,FullscreenActivity.class);
                startActivity(intent);
            }
        });
        // 添加用户
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, AddUserActivity.class);
                startActivity(intent);
            }
        });

        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // 输入框控件点击确认执行的方法
                // 匹配结果，并显示在列表

                readsqliteDatabase = dbHelper.getReadableDatabase();
                // Text of digits only, within int range, is queried by user number; anything else,
                // including empty text, goes to the name query. For example "12" searches number
                // 12 and "Li" searches names. Submit uses the Ex variants of both queries.
                Cursor cursor = null;
                // 为数字
                if (!s.isEmpty() && isNumeric(s)) {
                    // isNumeric rejects values above Integer.MAX_VALUE and empty text is excluded,
                    // so this parse cannot fail.
                    int i = Integer.valueOf(s);
                    cursor = dbHelper.fuzzyQueryWithNumberEx(readsqliteDatabase, i);
                } else {
                    cursor = dbHelper.fuzzyQueryWithNameEx(readsqliteDatabase, s);
                }

                if(cursor != null)
                    updateUserList(cursor);
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // 输入框控件中的文本改变时，执行的方法
                // 匹配结果，并显示在列表

                readsqliteDatabase = dbHelper.getReadableDatabase();
                // Uses the same routing as submit but with the non-Ex queries, so the list is
                // filtered again on each keystroke; clearing the box sends "" to the name query.
                Cursor cursor = null;
                // 为数字
                if (!s.isEmpty() && isNumeric(s)) {
                    int i = Integer.valueOf(s);
                    cursor = dbHelper.fuzzyQueryWithNumber(readsqliteDatabase, i);
                } else {
                    cursor = dbHelper.fuzzyQueryWithName(readsqliteDatabase, s);
                }

                if(cursor != null)
                    updateUserList(cursor);

                return false;
            }
        });
        // mContext must be set before initListView, which builds the menu creator and the adapter
        // from it.
        mContext = this;

        initData();
        initListView();

    }

    private void createExcelDir() {
        // Does nothing unless external storage is mounted.
        String state = Environment.getExternalStorageState();

        if(!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The permission request, with request code 1, is asynchronous, so the directory below
            // is created before any answer arrives.
            requestPermissions(new String[]{Manifest.permission.READ_CALENDAR,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS},1);
        }

        File dir = new File(filePath);
        if(!dir.isDirectory()) {
            dir.mkdirs();
        }

    }

    // 遍历sqlite，用户数据
    private void initData() {
        // dbHelper is created here, so initData must run before any search, delete or add handler
        // uses it.
        dbHelper = new DatabaseHelper(this,DB, null,1);

        // 打开数据库
        readsqliteDatabase = dbHelper.getReadableDatabase();

        // 初始化数据源
        if(mList == null ) {// 第一次
            mList = new ArrayList<>();
            isMeasure = new ArrayList<>();
        }

        // Both lists are rebuilt from scratch on every call, because the static lists may still
        // hold entries from an earlier instance.
        mList.clear();
        isMeasure.clear();
        // Each returned row becomes a UserBean whose isMeasure flag starts at 0.
        Cursor cursor = dbHelper.queryUsers(readsqliteDatabase,-1);
        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String gender = cursor.getString(cursor.getColumnIndex("gender"));
            int age = cursor.getInt(cursor.getColumnIndex("age"));
            int number = cursor.getInt(cursor.getColumnIndex("number"));
            // The time column holds epoch milliseconds, formatted in the device's time zone as
            // year/month/day hours:minutes:seconds.
            long timeLong = cursor.getLong(cursor.getColumnIndex("time"));
            String timeString = new SimpleDateFormat("yyyy/MM/dd " +
                    "HH:mm:ss").format(new Date(timeLong));

            UserBean userBean = new UserBean(name,gender,age,number,timeString);
            byte[] inImage;
            // The image blob is optional; a null blob leaves the UserBean without a head image.
            if( (inImage = cursor.getBlob(cursor.getColumnIndex("image"))) != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(inImage,0,inImage.length);
                userBean.setHeadImage(bitmap);// 设置头像
            }
            mList.add(userBean);
            isMeasure.add(0);

        }

        // The cursor and database can be closed before the adapter is built, because every row's
        // data has already been copied into UserBeans.
        cursor.close();
        // 关闭数据库
        readsqliteDatabase.close();

    }

    // 初始化listview
    private void initListView() {

        mListView = findViewById(R.id.lv_users);
        // 设置列表项
        mListView.setMenuCreator(SwipeMenuConfig.initCreator(mContext));
        // 初始化适配器，并设置到列表中
        myAdapter = new MyAdapter(mContext, mList);
        // The adapter reads mList directly, so later in-place edits only need
        // notifyDataSetChanged.
        mListView.setAdapter(myAdapter);

        // 侧滑菜单监听
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The user number, not the list position, identifies the database rows to delete.
                int deleteID = mList.get(position).getUserNumber();
                switch (index) {
                    // Both menu entries fall through to the same delete path; any other index does
                    // nothing.
                    case 0:
                    case 1: // 删除
                        writesqliteDatabase = dbHelper.getWritableDatabase();

                        boolean userDeleted = dbHelper.deleteUser(writesqliteDatabase,deleteID);
                        // Readings are deleted only after the user row has been removed; if either
                        // step fails, the row stays in the list and a toast reports the failure.
                        boolean readingsDeleted = userDeleted && dbHelper.deleteAllTempData(writesqliteDatabase,deleteID);
                        if(userDeleted && readingsDeleted)
                        {
                            // Removing the same index from both lists keeps isMeasure aligned with
                            // mList.
                            mList.remove(position);
                            isMeasure.remove(position);
                            myAdapter.notifyDataSetChanged();
                        }
                        else{
                            Toast.makeText(SearchActivity.this,R.string.delete_failed,Toast.LENGTH_SHORT).show();
                        }
                        writesqliteDatabase.close();
                        break;
                }
                return false;
            }
        });


    }

    // 更新用户列表
    private void updateUserList(Cursor cursor) {
        // 清空
        mList.clear();
        // Cleared together with mList so that both are refilled in step; the caller's cursor is
        // used up and closed here.
        isMeasure.clear();
        // 匹配
        while(cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String gender = cursor.getString(cursor.getColumnIndex("gender"));
            int age = cursor.getInt(cursor.getColumnIndex("age"));
            int number = cursor.getInt(cursor.getColumnIndex("number"));
            long timeLong = cursor.getLong(cursor.getColumnIndex("time"));
            String timeString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(timeLong));

            UserBean userBean = new UserBean(name,gender,age,number,timeString);
            byte[] inImage;
            if( (inImage = cursor.getBlob(cursor.getColumnIndex("image"))) != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(inImage,0,inImage.length);
                userBean.setHeadImage(bitmap);// 设置头像
            }
            mList.add(userBean);
            isMeasure.add(0);
        }// END WHILE
        cursor.close();

        // 适配器更新
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Matches zero or more ASCII digits, so "" and "007" are numeric and "-5" or "1.5" are not;
     * digits beyond the int range, which no user number reaches, are not numeric either.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        // Strings of under 10 digits are at most 999999999, which always fits in an int, so
        // BigInteger is needed only for longer ones. For example "2147483648" compares above the
        // maximum and returns false.
        return str.length() < 10 || new BigInteger(str).compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) <= 0;
    }

    public static int getRecordPos()
    {
        // Stays -1 until the first list-click broadcast opens a user.
        return recordPos;
    }


    public static void  setIsMeasure(int pos)
    {

        // Marks that user as measured; initData must already have created isMeasure, and pos must
        // be a valid index into it.
        isMeasure.set(pos,1);
    }

    private void addToDatabase(ContentValues cv1) {
        // 用户是否存在
        readsqliteDatabase = dbHelper.getReadableDatabase();
        // number arrives as a String in the ContentValues and is parsed to check for an existing
        // user; a value that is not a number throws NumberFormatException.
        int number = Integer.parseInt((String)cv1.get("number"));
        if(dbHelper.isUserExist(readsqliteDatabase,number)) {
            Toast.makeText(SearchActivity.this,R.string.user_exist,Toast.LENGTH_SHORT).show();
        } else {
            // 添加到数据库
            writesqliteDatabase.insert("users", null, cv1);

            // After the insert, the new user also gets a row in the workbook with -1 as its
            // temperature value.
            String useExcelPath = filePath + "/ueser_temperature.xls";
            ExcelUtil.getInstance().SaveToExcelUtil(this, useExcelPath);
            ExcelUtil.getInstance()
                     .writeToExcel(Integer.parseInt((String) cv1.get("number")),(String)cv1.get("name"),-1f);

            Toast.makeText(SearchActivity.this,R.string.add_success,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes a row for this user into the same workbook with 0 as its temperature value.
     */
    private void writeToExcel(int number,String username) {
        String useExcelPath = filePath + "/ueser_temperature.xls";
        ExcelUtil.getInstance().SaveToExcelUtil(this, useExcelPath);
        ExcelUtil.getInstance()
                .writeToExcel(number,username,0f);
    }

    private void registerBroadcast() {
        // This guard means the calls from onCreate and onStart register only one receiver until
        // onStop clears the field.
        if(broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    switch (action) {
                        case LISTVIEW_ITEM_CLICK: {
                            // Positions outside mList are ignored, including the default of -1
                            // used when the extra is missing.
                            int position = intent.getIntExtra("position", -1);
                            if (position >= 0 && position < mList.size()) {
                                Bundle mBundle = new Bundle();
                                UserBean userBean = mList.get(position);
                                // Stored before leaving the list so that onResume can scroll back
                                // to this row on return.
                                recordPos=position;
                                mBundle.putParcelable(USER_INFO, userBean);
                                // Reuses the incoming broadcast intent: it adds the user bundle
                                // and the NEW_TASK flag, then retargets the intent at
                                // UserActivity.
                                intent.putExtras(mBundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // 跳转到用户界面
                                intent.setClass(SearchActivity.this, UserActivity.class);

                                startActivity(intent);
                            }
                        }
                    }
                }// END ONRECEIVE
            };
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter(LISTVIEW_ITEM_CLICK);
            // Registered through the activity's own registerReceiver, which matches the
            // unregisterReceiver call in onStop.
            registerReceiver(broadcastReceiver,intentFilter);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcast();
    }
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // that case is ignored and any other message is rethrown.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            if(e.getMessage().contains("Receiver not registered")) {
                // 接收器未注册，忽略
            } else {
                throw e;
            }
        }

        // Clearing the field lets the next onStart build and register a new receiver.
        broadcastReceiver = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN) {
            // 2s内再次点击返回键，退出系统
            if(System.currentTimeMillis() - FullscreenActivity.clickTimer > 2000) {
                Toast.makeText(this,R.string.doubleclicktoquit,Toast.LENGTH_SHORT).show();
                FullscreenActivity.clickTimer = System.currentTimeMillis();
            } else {
                MainActivity.getInstance().exit();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Returns the list to the row of the user last opened from it.
        mListView.setSelectionFromTop(recordPos,0);
        svSearch.setFocusable(true);
        svSearch.setFocusableInTouchMode(true);

        // Read again on each resume so that a change to the auto-rotate setting made elsewhere
        // takes effect.
        boolean isAutoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        if(isAutoRotate){
            // 随传感器旋转的竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            // 设置竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void resetMlist()
    {
        // With an empty list the loop never runs, so recordClick and the workbook are left
        // untouched.
        if(mList ==null)return;
        for(int i=0;i<mList.size();i++)
        {
            UserBean userBean=mList.get(i);
            isMeasure.set(i,0);
            recordClick.clear();
            // Keeps only the text before the first space, so "Tom x" becomes "Tom".
            String[] temp=userBean.getUsername().split( " ");
            userBean.setUsername(temp[0].trim());

            String useExcelPath = filePath + "/ueser_temperature.xls";
            // The workbook is reopened and reset once for each user, inside the loop.
            ExcelUtil.getInstance().SaveToExcelUtil(this, useExcelPath);
            ExcelUtil.getInstance()
                    .resetToUnmeasure();
        }
    }
}
