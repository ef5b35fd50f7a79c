/*
 * Base of the Robolectric tests. Before each test it puts back the static fields of the app's
 * classes as a new process would hold them, using reflection where a field is private. After each
 * test it deletes the files written to external storage. It also offers helpers for building user
 * records, running the main looper and starting the main screen.
 */
package com.example.irtemperature;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.example.irtemperature.host.ThermometerDevice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app keeps much of its state in static fields, which outlive a test in Robolectric's
 * sandbox: each test starts from the state of a fresh process.
 */
public abstract class AppTestBase {

    /**
     * Removed after every test, together with /sdcard/myHead.
     */
    static final String SHEET_DIR = "/sdcard/excelDirs";

    @Before
    public void freshProcess() {
        // Storage is marked mounted so the app's writes to /sdcard can succeed in the sandbox.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ThermometerDevice's attached field is cleared; tests that need the device call attach()
        // themselves.
        ReflectionHelpers.setStaticField(ThermometerDevice.class, "attached", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "instance", null);
        ReflectionHelpers.setStaticField(MutiClickUtil.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(ExcelUtil.class, "instance", null);
        // The three stored readings start at zero.
        for (String name : new String[]{"body_temp", "room_temp", "surface_temp"}) {
            ReflectionHelpers.setStaticField(FullscreenActivity.class, name, 0f);
        }
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "speaker_enable", false);
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "isVersion", false);
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "infoStr", "");
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "broadcastReceiver", null);
        FullscreenActivity.temp_mode = 0;
        FullscreenActivity.isChangOri = false;
        FullscreenActivity.isSpeakFirstTime = true;
        FullscreenActivity.clickTimer = 0;
        NTCResistance.setResitance(1);
        ReflectionHelpers.setStaticField(SearchActivity.class, "mList", null);
        ReflectionHelpers.setStaticField(SearchActivity.class, "broadcastReceiver", null);
        ReflectionHelpers.setStaticField(SearchActivity.class, "recordPos", -1);
        // An empty recordClick makes MyAdapter draw every name in black.
        SearchActivity.recordClick = new ArrayList<>();
        ReflectionHelpers.setStaticField(UserActivity.class, "broadcastReceiver", null);
        ReflectionHelpers.setStaticField(UserActivity.class, "showMode", 0);
    }

    @After
    public void removeSheet() {
        deleteTree(new File(SHEET_DIR));
        deleteTree(new File("/sdcard/myHead"));
    }

    static void deleteTree(File file) {
        // Depth first: a directory's children are deleted before it, since File.delete fails on a
        // non-empty directory. listFiles gives null for a plain file or a missing path, which ends
        // the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // The result is ignored, so a missing path is no error.
        file.delete();
    }

    static android.content.ContentValues user(String name, int number) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("name", name);
        values.put("gender", "male");
        values.put("age", 30);
        values.put("number", number);
        // Gender and age are fixed; the time is the current clock in milliseconds, so it differs
        // between runs.
        values.put("time", System.currentTimeMillis());
        return values;
    }

    static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task already queued on the main looper, so work the app posted finishes
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen as a returning user sees it: the agreement was given before. */
    static ActivityController<FullscreenActivity> startMain() {
        // commit() writes at once, so the flag is in place before the activity is built. setup()
        // then takes it through create, start and resume.
        context().getSharedPreferences("SP_IS_FIRST_ENTER_APP", Context.MODE_PRIVATE).edit()
                .putBoolean("SP_IS_FIRST_ENTER_APP", false).commit();
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        idle();
        return controller;
    }
}
