/*
 * Registers a user: the screen collects name, gender, age, a number and an optional head picture,
 * stores them as a row in the users table, appends number and name to a spreadsheet, then returns
 * to SearchActivity. The picture is chosen from the gallery (request 1) or the camera (request 2).
 * onActivityResult passes either one to cropPhoto, and the crop result (request 3) is read back
 * from mUritempFile into head and also saved under path. head stays null until a crop returns, and
 * img2bytes turns it into PNG bytes, or null, for the image column. Gender comes from two toggle
 * buttons and starts as male.
 */
package com.example.irtemperature;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AddUserActivity extends Activity {
    private DatabaseHelper dbHelper;
    /**
     * Database file name handed to DatabaseHelper together with schema version 1.
     */
    private static final String DB = "gwddatabase.db";    //数据库名称
    /**
     * Spreadsheet directory; createExcelDir makes it before each Add click writes the file.
     */
    private static String filePath = "/sdcard/excelDirs/";
    /**
     * setPicToView writes the cropped head picture here as head.jpg.
     */
    private static String path = "/sdcard/myHead/";//sd路径
    private static final String TAG = "AddUserActivity";  //TAG
    private Button genderMale, genderFemale;   //生成男、女  按钮
    private ImageView imgvHead;   //imageView 头像
    private EditText etName;        //姓名EditText
    private EditText etGender;      //性别EditText
    private EditText etAge;       //年龄
    private EditText etNumber;    //学号，数据库存储的ID
    private TextView tvBack;
    private Button btnAdd; //添加用户到数据库
    private String uName;   //用户名输入框输入的名字 String
    private String uGender;
    /**
     * uAge and uNumber are parsed on each Add click; a parse failure ends the click before any
     * database work.
     */
    private int uAge = 0;   //用户年龄int
    private int uNumber = 0;
    /**
     * Cropped head picture; while it is still null, img2bytes returns null and the image column
     * gets no data.
     */
    private Bitmap head = null;
    /**
     * Crop output location, set by cropPhoto and read under request 3, so a crop must have been
     * started from this object before that result is handled.
     */
    private Uri mUritempFile;
    private SQLiteDatabase readsqliteDatabase;//只读，查询
    private SQLiteDatabase writesqliteDatabase;//只写，增删改


    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Adds this screen to the MainActivity instance, the same object whose exit() onKeyDown
        // calls.
        MainActivity.getInstance().addActivity(this);

        // Follows the system auto-rotate setting, read as 0 when absent: on lets portrait flip
        // with the sensor, off keeps fixed portrait.
        boolean autoRotate = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        if (autoRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Resizing makes the keyboard shrink the layout instead of covering the input fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.add_user);
        dbHelper = new DatabaseHelper(AddUserActivity.this,DB, null, 1);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        genderMale = findViewById(R.id.gender_male);
        genderFemale = findViewById(R.id.gender_female);
        imgvHead = findViewById(R.id.imgv_add_head);
        etName = findViewById(R.id.et_name);
        etGender = findViewById(R.id.et_gender);
        etAge = findViewById(R.id.et_age);
        etNumber = findViewById(R.id.et_num);
        tvBack = findViewById(R.id.tv_adduser_back);
        btnAdd = findViewById(R.id.btn_add);   //添加用户按钮

        // Male starts selected, matching its white highlight, so a user who touches neither button
        // is stored as male.
        genderMale.setBackgroundColor(Color.WHITE);
        uGender = "male";
        // Each gender button whitens itself, resets the other to the background color and sets
        // uGender, so only one looks selected.
        genderMale.setOnClickListener(new View.OnClickListener() {  //给genderMale设置点击事件
            @Override
            public void onClick(View v) {
                genderMale.setBackgroundColor(Color.WHITE);
                genderFemale.setBackground(AddUserActivity.this.getDrawable(R.color.background));
                genderFemale.setGravity(Gravity.CENTER);
                genderMale.setGravity(Gravity.CENTER);
                uGender = "male";

            }
        });

        genderFemale.setOnClickListener(new View.OnClickListener() {  //给genderFemale设置点击事件
            @Override
            public void onClick(View v) {
                genderFemale.setBackgroundColor(Color.WHITE);
                genderMale.setBackground(AddUserActivity.this.getDrawable(R.color.background));
                genderFemale.setGravity(Gravity.CENTER);
                genderMale.setGravity(Gravity.CENTER);
                uGender = "female";

            }
        });

        // On API 23+ camera and storage permissions are requested with code 1, and the source
        // dialog opens straight away without waiting for the answer.
        imgvHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    requestPermissions(new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
                showTypeDialog();
            }
        });

        // Going back this way inserts nothing and simply opens SearchActivity.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(AddUserActivity.this, SearchActivity.class);
                startActivity(i);
            }
        });

        // The order is: parse and validate the input, reject a number already in use, insert the
        // row, write the spreadsheet, then open SearchActivity.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creates the spreadsheet folder first so that the file written after the insert
                // has somewhere to go.
                createExcelDir();
                uName = etName.getText().toString();  //获取用户名输入框输入的名字

                try {
                    // Integer.valueOf throws NumberFormatException on empty or non-numeric text,
                    // e.g. an empty age box, which lands in the catch below.
                    uAge = Integer.valueOf(etAge.getText().toString());   //获取用户R输入的年龄

                    uNumber = Integer.valueOf(etNumber.getText().toString());//获取用户输入的学号（编号）

                    // An empty name or gender shows its message and stops before the insert.
                    if(uName.equals("")||uGender.equals("")){
                        Toast.makeText(AddUserActivity.this, R.string.name_gender_not_null, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // When uGender matches neither string resource, only a warning toast appears
                    // and the click still goes on to the insert.
                    if(uGender.equals(getText(R.string.male))||uGender.equals(getText(R.string.female))) {

                    }else{
                        Toast.makeText(AddUserActivity.this, R.string.gender_error, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AddUserActivity.this, R.string.age_num_not_null, Toast.LENGTH_SHORT).show();
                    return;
                }

                readsqliteDatabase = dbHelper.getReadableDatabase(); //获取SQLiteDatabase实例
                // The empty selection means no filter, so the cursor walks every row of users; it
                // is closed before the duplicate check.
                Cursor cCheckOverlap = readsqliteDatabase.query("users", new String[]{"id", "name", "number"}, "", new String[]{

                }, null, null, null);
                while (cCheckOverlap.moveToNext()) {
                    String id = cCheckOverlap.getString(cCheckOverlap.getColumnIndex("id")); //查询用户的编号
                    String name = cCheckOverlap.getString(cCheckOverlap.getColumnIndex("name")); //查询用户的名字
                    String fNumber = cCheckOverlap.getString(cCheckOverlap.getColumnIndex("number")); //查询用户输入的学号
                }
                cCheckOverlap.close();

                // An existing number aborts with num_exist, so the number acts as the unique key
                // for users.
                if (dbHelper.isUserExist(readsqliteDatabase, uNumber)) { //若用户的学号存在
                    Toast.makeText(AddUserActivity.this, R.string.num_exist, Toast.LENGTH_SHORT).show();
                    return;  //学号存在
                }
                ContentValues values = new ContentValues();//获取ContentValues实例
                values.put("name", uName);
                values.put("gender", uGender);
                values.put("age", uAge);
                values.put("number",uNumber);
                // Insertion time in milliseconds since the epoch.
                values.put("time",System.currentTimeMillis());
                // PNG bytes of the head picture, or null when no crop has returned.
                values.put("image",img2bytes(head));

                writesqliteDatabase = dbHelper.getReadableDatabase();
                try {  //向users表中插入新生成用户信息（名字、年龄、编号等）数据
                    // SQLiteDatabase.insert reports most SQL errors by returning -1 rather than
                    // throwing, so the failure toast mainly covers exceptions from the spreadsheet
                    // calls.
                    writesqliteDatabase.insert("users",null,values);
                    //生成excel文件
                    String filename= filePath + "ueser_temperature" + ".xls";
                    ExcelUtil.getInstance().SaveToExcelUtil(AddUserActivity.this, filename);
                    ExcelUtil.getInstance().writeToExcel(uNumber,uName,-1.0F);

                    Toast.makeText(AddUserActivity.this,R.string.add_success,Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(AddUserActivity.this,R.string.add_failed,Toast.LENGTH_SHORT).show();

                }
                writesqliteDatabase.close();

                //  重新初始化数据库查询光标
                readsqliteDatabase = dbHelper.getReadableDatabase(); //获取SQLiteDatabase实例
                dbHelper.getUserInfo(readsqliteDatabase,uNumber);
                readsqliteDatabase.close();
                // SearchActivity opens after both the success and the failure toast, because the
                // catch does not return.
                Intent intent = new Intent();
                intent.setClass(AddUserActivity.this,SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a two-choice dialog; each choice starts an activity for result and dismisses the
     * dialog. The gallery uses request 1 and returns a content Uri in data. The camera uses
     * request 2 and writes head.jpg in the external storage root, a path onActivityResult builds
     * again itself.
     */
    private void showTypeDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this,R.layout.head_dialog,null);
        TextView tvSelectPhoto = view.findViewById(R.id.tv_select_photo);
        TextView tvSelectCamera = view.findViewById(R.id.tv_select_camera);
        tvSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
                intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                startActivityForResult(intentFromGallery, 1);
                dialog.dismiss();
            }
        });
        tvSelectCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"head.jpg")));
                startActivityForResult(intentFromCapture,2);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Makes filePath when it is missing, and returns early if external storage is not mounted. On
     * API 23+ it also requests permissions with code 1; the request does not block, and mkdirs
     * runs right after it.
     */
    private void createExcelDir(){
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestPermissions(new String[]{
                            Manifest.permission.READ_CALENDAR,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS},
                    1);
        }

        // 首先检查是否有该路径
        File destDir = new File(filePath);
        if (!destDir.isDirectory()) {
            destDir.mkdirs();
        }

    }



    /**
     * 双击返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press within 2000 ms of the last one calls MainActivity's exit(); otherwise the
        // hint shows and the timer restarts. The timer is FullscreenActivity.clickTimer, shared
        // with that class. E.g. presses at t and t+1500 ms exit, while presses at t and t+2500 ms
        // only show the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - FullscreenActivity.clickTimer) > 2000) {
                Toast.makeText(AddUserActivity.this, R.string.doubleclicktoquit,
                        Toast.LENGTH_SHORT).show();
                FullscreenActivity.clickTimer = System.currentTimeMillis();
            } else {
                MainActivity.getInstance().exit();
            }
        }
        return false;
    }

   //处理相册、拍照和裁剪的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG,"剪裁RESUEST CODE: "+requestCode);
        // Request codes 1 (gallery) and 2 (camera) both go to cropPhoto when RESULT_OK; code 3 is
        // the crop result.
        switch (requestCode){
            case 1:
                Log.e(TAG,"剪裁 1 ");
                if(resultCode == RESULT_OK){
                    Log.e(TAG,"CAI JIAN TU PAIN");
                    cropPhoto(data.getData());
                }
                break;
            case 2:
                Log.e(TAG,"剪裁 2 ");
                if(resultCode == RESULT_OK){
                    Log.e(TAG,"CAI JIAN TU PAIN1");
                    cropPhoto(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/head.jpg")));
                }
                break;
            case 3:
                Log.e(TAG,"剪裁 3 ");
                // The crop result is accepted whenever data is non-null, and the image is read
                // from the file cropPhoto named, not from data.
                if (data != null) {
                    Log.e(TAG,"CAI JIAN TU PAIN2");
                    try {
                        InputStream headStream = getContentResolver().openInputStream(mUritempFile);
                        head = BitmapFactory.decodeStream(headStream); //Bitmap头像为图片类型
                        headStream.close();
                        // head is also kept in the field so that the next Add click stores it
                        // through img2bytes.
                        setPicToView(head);      //在setPicToView里面保存图片
                        imgvHead.setImageBitmap(head); //设置图片
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
                break;

                default:break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Starts the system crop action on uri with request 3. It asks for a 1:1 frame scaled to
     * 150x150 px, written to small.jpg in external storage, and keeps that Uri in mUritempFile for
     * onActivityResult.
     */
    public void cropPhoto(Uri uri){
        Intent intentForCrop = new Intent("com.android.camera.action.CROP");
        intentForCrop.setDataAndType(uri,"image/*");
        intentForCrop.putExtra("crop","true");

        intentForCrop.putExtra("aspectX",1); //裁剪框的比例
        intentForCrop.putExtra("aspectY",1);

        intentForCrop.putExtra("outputX",150);
        intentForCrop.putExtra("outputY",150);

        mUritempFile = Uri.parse("file:///"+ Environment.getExternalStorageDirectory().getPath()+"/small.jpg");  //随便命名一个
        intentForCrop.putExtra(MediaStore.EXTRA_OUTPUT,mUritempFile);
        intentForCrop.putExtra("data", Bitmap.CompressFormat.JPEG.toString());  //图片格式
        startActivityForResult(intentForCrop,3);
    }

   /**
    * Writes p as JPEG at quality 100 to path/head.jpg, making the folder if needed and doing
    * nothing when storage is not mounted. Each call overwrites the same file, and the finally
    * block flushes and closes the stream whether or not compress succeeded.
    */
   private void setPicToView(Bitmap p){
        FileOutputStream pictrueForHead = null;
       if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
           return;
       }

       File destDir = new File(path);
       if(!destDir.isDirectory()){
           destDir.mkdirs();
       }

       String fileName = path + "head" + ".jpg";//图片名字

       try {
           pictrueForHead =  new FileOutputStream(fileName); //数据字节流到文件流
           p.compress(Bitmap.CompressFormat.JPEG,100,pictrueForHead);

       } catch (FileNotFoundException e) {
           e.printStackTrace();
       } finally {
           if (pictrueForHead != null) {
               try {
                   pictrueForHead.flush();
                   pictrueForHead.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
       }
   }

    /**
     * 头像转数据存获取
     *
     * @param bit
     * @return
     */
    public byte[] img2bytes(Bitmap bit) {
        // PNG is lossless, so the quality of 100 is ignored; a null bitmap gives null bytes.
        if (bit != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
        return null;
    }


    // 从数据库中获取存类型因为数据库存是bytes，这里需要转换一下
    /**
     * 头像数据转Bitmap
     */
    public Bitmap bytes2img(byte[] bit) {
        // Reverses img2bytes by decoding the whole array; null stays null, and bytes that do not
        // decode also give null.
        if (bit != null) {
            return BitmapFactory.decodeByteArray(bit, 0, bit.length);
        }
        return null;
    }
}
