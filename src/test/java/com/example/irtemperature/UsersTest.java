/*
 * Robolectric tests that drive the screens end to end. They cover the searchable user list and its
 * swipe menus, the add-user form with its checks and a head photo from the gallery or the camera
 * through a crop, the user page's day, week and all-days charts, and measuring through
 * ThermometerDevice with startMain(), including the broadcasts between the main screen and the
 * user page. The helpers write straight into the database file, which the activities then read.
 * Tests that press measure more than once reset MutiClickUtil's static lastClickTime, so that each
 * press gets through.
 */
package com.example.irtemperature;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.example.irtemperature.host.MediaStoreProvider;
import com.example.irtemperature.host.ThermometerDevice;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsersTest extends AppTestBase {

    /**
     * A new helper is built on each call, always on the same file and version, so rows written
     * through one are read by the next.
     */
    private static DatabaseHelper db() {
        return new DatabaseHelper(context(), "gwddatabase.db", null, 1);
    }

    private static void addUser(String name, int number) {
        // One helper opens the database and another runs the insert; this works because both use
        // the same file.
        db().addUser(db().getWritableDatabase(), user(name, number));
    }

    private static void addReading(int number, String time, float temperature) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        // The time is stored as epoch milliseconds parsed from "yyyy/MM/dd HH:mm:ss" text.
        values.put("time", UserActivity.string2Date(time).getTime());
        values.put("temperature", temperature);
        db().addTempData(db().getWritableDatabase(), values);
    }

    /**
     * This reads the adapter, not the child views, so rows that are off screen are counted too.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((UserBean) list.getAdapter().getItem(i)).getUsername());
        }
        return names;
    }

    private static void swipeLeft(ListView list, int row) {
        // Pending layout runs first, so that getChildAt finds the row's view.
        idle();
        View rowView = list.getChildAt(row);
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten 60 px moves and a final UP at x - 600 make a 600 px leftward drag over 200 ms, which
        // the tests below show opens the row's menu.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 600, y, 0));
    }

    /** The menu item views of a row, which a swipe to the left shows beside it. */
    private static ViewGroup menuOf(ListView list, int row) {
        // Child 0 of a row view is its content and child 1 is its menu.
        return (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(1);
    }

    private static UserActivity openUser(int number, String name) {
        // UserActivity takes the user to show from the USER_INFO extra.
        Intent intent = new Intent(context(), UserActivity.class)
                .putExtra(SearchActivity.USER_INFO, new UserBean(name, "male", 30, number, ""));
        return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
    }

    private static List<Entry> chartEntries(UserActivity user) {
        LineChart chart = user.findViewById(R.id.mLineChart);
        // With no chart data this returns an empty list, so a page with no readings gives size 0.
        return chart.getData() == null ? new ArrayList<>() : chart.getData().getDataSets().get(0).getEntries();
    }

    @Test
    public void userListSearchesAndOpensAUsersPage() {
        addUser("Alice", 101);
        addUser("Bob", 102);
        addUser("Alina", 203);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.lv_users);
        SearchView searchView = search.findViewById(R.id.sv_search);
        // With no query, users appear in the order they were added.
        assertEquals(List.of("Alice", "Bob", "Alina"), names(list));

        // Typed text filters names by substring; submitting the same field needs the whole name,
        // so "Alic" finds nobody.
        searchView.setQuery("Ali", false);
        assertEquals(List.of("Alice", "Alina"), names(list));
        searchView.setQuery("Alic", true);
        assertEquals(List.of(), names(list));
        searchView.setQuery("Alina", true);
        assertEquals(List.of("Alina"), names(list));
        // Typed digits match numbers that contain them (101, 102, but not 203); submitted digits
        // must equal the number exactly.
        searchView.setQuery("10", false);
        assertEquals(List.of("Alice", "Bob"), names(list));
        searchView.setQuery("10", true);
        assertEquals(List.of(), names(list));
        // Digits beyond the int range match no number, typed or submitted.
        searchView.setQuery("99999999999", false);
        assertEquals(List.of(), names(list));
        searchView.setQuery("99999999999", true);
        assertEquals(List.of(), names(list));
        // An empty query restores the full list, and layout runs before the row click below.
        searchView.setQuery("", false);
        idle();

        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        idle();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), opened.getComponent().getClassName());
        UserBean user = opened.getParcelableExtra(SearchActivity.USER_INFO);
        assertEquals("Bob", user.getUsername());
        assertEquals(102, user.getUserNumber());

        search.findViewById(R.id.tv_search_add).performClick();
        assertEquals(AddUserActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        search.findViewById(R.id.tv_search_back).performClick();
        assertEquals(FullscreenActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromAUsersPageTheListStandsAtTheirRowShownAsMeasured() {
        ThermometerDevice.attach();
        startMain();
        // Twenty users make the list long enough that row 12 needs a scroll.
        for (int i = 0; i < 20; i++) {
            addUser("User" + i, 100 + i);
        }
        org.robolectric.android.controller.ActivityController<SearchActivity> search =
                Robolectric.buildActivity(SearchActivity.class).setup();
        // The list click arrives as a broadcast that carries the row position.
        context().sendBroadcast(new Intent(SearchActivity.LISTVIEW_ITEM_CLICK).putExtra("position", 12));
        idle();
        Intent opened = shadowOf(search.get()).getNextStartedActivity();
        // The list is paused and stopped, as it would be under the user page, so it can be
        // restarted after the measurement.
        search.pause().stop();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, opened).setup().get();
        user.findViewById(R.id.btn_user_measure1).performClick();
        idle();

        // Back on the list, row 12 stands at the top with its name in red after the measurement.
        search.restart().start().resume();
        idle();
        ListView list = search.get().findViewById(R.id.lv_users);
        assertEquals(12, list.getFirstVisiblePosition());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_item_name);
        assertEquals("User12", name.getText().toString());
        assertEquals(Color.RED, name.getCurrentTextColor());
    }

    @Test
    public void swipeMenuDeletesTheUserAndTheirReadings() {
        addUser("Alice", 101);
        addUser("Bob", 102);
        addReading(102, "2026/03/10 08:00:00", 36.5f);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = search.findViewById(R.id.lv_users);

        swipeLeft(list, 1);
        ViewGroup menu = menuOf(list, 1);
        // The row is scrolled by exactly the menu's width, so the whole menu shows.
        assertEquals(menu.getWidth(), list.getChildAt(1).getScrollX());
        assertEquals("删除", ((TextView) menu.getChildAt(1)).getText().toString());
        // The second menu item, labelled 删除, removes the user from the list, their database row
        // and all their readings.
        menu.getChildAt(1).performClick();
        idle();

        assertEquals(List.of("Alice"), names(list));
        SQLiteDatabase database = db().getReadableDatabase();
        assertFalse(db().isUserExist(database, 102));
        assertTrue(db().getTempData(database, 102).isEmpty());
        assertTrue(db().isUserExist(database, 101));
    }

    @Test
    public void demoListDeletesARowAndEditKeepsIt() {
        Activity demo = Robolectric.buildActivity(DifferentMenuActivity.class).setup().get();
        ListView list = demo.findViewById(R.id.listView);
        // The demo list starts with ten rows, named 用户0 onward.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("用户0", names(list).get(0));

        swipeLeft(list, 1);
        // The first menu item keeps the row and closes the menu again.
        menuOf(list, 1).getChildAt(0).performClick();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(0, list.getChildAt(1).getScrollX());

        swipeLeft(list, 1);
        // The second item removes row 1, so 用户2 moves up into its place.
        menuOf(list, 1).getChildAt(1).performClick();
        idle();
        assertEquals(9, list.getAdapter().getCount());
        assertEquals("用户2", names(list).get(1));
    }

    @Test
    public void swipingBackOrTouchingAnotherRowClosesTheMenu() {
        Activity demo = Robolectric.buildActivity(DifferentMenuActivity.class).setup().get();
        ListView list = demo.findViewById(R.id.listView);
        swipeLeft(list, 1);
        assertTrue(list.getChildAt(1).getScrollX() > 0);
        // Opening a menu on row 3 closes the one already open on row 1.
        swipeLeft(list, 3);
        assertEquals(0, list.getChildAt(1).getScrollX());
        assertTrue(list.getChildAt(3).getScrollX() > 0);
    }

    @Test
    public void addUserStoresTheUserAndTheSheetRow() throws Exception {
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("Carol");
        ((EditText) add.findViewById(R.id.et_age)).setText("28");
        ((EditText) add.findViewById(R.id.et_num)).setText("301");
        // Choosing the female button stores the gender as "female".
        add.findViewById(R.id.gender_female).performClick();
        add.findViewById(R.id.btn_add).performClick();

        // On success the form shows a toast and then returns to the list.
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(SearchActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        SQLiteDatabase database = db().getReadableDatabase();
        assertTrue(db().isUserExist(database, 301));
        android.database.Cursor cursor = db().queryUsers(database, 301);
        cursor.moveToNext();
        assertEquals("female", cursor.getString(cursor.getColumnIndex("gender")));

        // Adding a user also writes their number and name into the first data row of the sheet
        // file.
        Workbook book = Workbook.getWorkbook(new File(SHEET_DIR, "ueser_temperature.xls"));
        Sheet sheet = book.getSheet(0);
        assertEquals("301", sheet.getCell(0, 1).getContents());
        assertEquals("Carol", sheet.getCell(1, 1).getContents());
        book.close();
    }

    @Test
    public void addUserRefusesMissingInputAndADuplicateNumber() {
        addUser("Alice", 101);
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("Dan");
        ((EditText) add.findViewById(R.id.et_num)).setText("101");
        // Age is left empty: the age and number check fires first, even though no gender is
        // chosen.
        add.findViewById(R.id.btn_add).performClick();
        assertEquals(add.getString(R.string.age_num_not_null), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_age)).setText("40");
        // With an age given, the taken number 101 is refused before the missing gender is checked.
        add.findViewById(R.id.btn_add).performClick();
        assertEquals(add.getString(R.string.num_exist), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_name)).setText("");
        ((EditText) add.findViewById(R.id.et_num)).setText("5120");
        // With a new number, the empty name and the missing gender are refused, and nothing is
        // stored.
        add.findViewById(R.id.btn_add).performClick();
        assertEquals(add.getString(R.string.name_gender_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(db().isUserExist(db().getReadableDatabase(), 5120));
        // Any intent started must have no component, so no screen switch took place on a refusal.
        for (Intent started; (started = shadowOf(add).getNextStartedActivity()) != null; ) {
            assertEquals(null, started.getComponent());
        }
        assertEquals(1, db().queryUsers(db().getReadableDatabase(), 101).getCount());
    }

    /** Picks a photo from the gallery and hands back the cropped file, as the crop intent would. */
    private static void pickHeadPhoto(Activity activity, int headViewId) throws Exception {
        // Tapping the head image opens a dialog; its select-photo item starts ACTION_PICK for a
        // result.
        activity.findViewById(headViewId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_select_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a picked image URI makes the activity start the crop intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        cropHeadPhoto(activity);
    }

    /** Hands back the cropped file for the crop intent that a pick or a photo started. */
    private static void cropHeadPhoto(Activity activity) throws Exception {
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        // A 150x150 bitmap is written to small.jpg in external storage, where the crop's
        // EXTRA_OUTPUT points; the activity reads that file back on RESULT_OK.
        Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "small.jpg"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(output.getPath().endsWith("small.jpg"));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void headPhotoFromTheCropIsShownAndStoredWithTheUser() throws Exception {
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        pickHeadPhoto(add, R.id.imgv_add_head);
        assertHeadShownAndStored(add);
    }

    @Test
    public void headPhotoFromTheCameraGoesToTheCrop() throws Exception {
        MediaStoreProvider.setUp();
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        add.findViewById(R.id.imgv_add_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera capture is started with request code 2 and an output URI for the photo.
        assertEquals(2, capture.requestCode);
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // This writes the photo to head.jpg, as the camera would.
        File photo = new File(Environment.getExternalStorageDirectory(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // The capture result starts a crop of that file; peek leaves the intent queued for
        // cropHeadPhoto.
        assertEquals(Uri.fromFile(photo), shadowOf(add).peekNextStartedActivityForResult().intent.getData());
        cropHeadPhoto(add);
        assertHeadShownAndStored(add);
    }

    private static void assertHeadShownAndStored(AddUserActivity add) {
        // The cropped photo must be shown as a bitmap before saving, and saving must store it as
        // the user's image blob.
        assertNotNull(((BitmapDrawable) ((ImageView) add.findViewById(R.id.imgv_add_head)).getDrawable()).getBitmap());
        ((EditText) add.findViewById(R.id.et_name)).setText("Eve");
        ((EditText) add.findViewById(R.id.et_age)).setText("22");
        ((EditText) add.findViewById(R.id.et_num)).setText("401");
        add.findViewById(R.id.btn_add).performClick();
        android.database.Cursor cursor = db().queryUsers(db().getReadableDatabase(), 401);
        cursor.moveToNext();
        assertNotNull(cursor.getBlob(cursor.getColumnIndex("image")));
    }

    @Test
    public void userPageChartsTheLastDayTheWeekAndAllDays() {
        addUser("Alice", 101);
        addReading(101, "2026/02/01 10:00:00", 36.0f);
        addReading(101, "2026/03/07 10:00:00", 37.0f);
        addReading(101, "2026/03/10 08:00:00", 36.4f);
        addReading(101, "2026/03/10 09:30:00", 36.8f);
        UserActivity user = openUser(101, "Alice");
        assertEquals("Alice", ((TextView) user.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(user.getString(R.string.number) + ": 101", ((TextView) user.findViewById(R.id.tv_user_num)).getText().toString());

        List<Entry> day = chartEntries(user);
        // The day view charts only the two 03/10 readings, at x = hour of day: 08:00 gives 8 and
        // 09:30 gives 9.5.
        assertEquals(2, day.size());
        assertEquals(8f, day.get(0).getX(), 1e-4f);
        assertEquals(9.5f, day.get(1).getX(), 1e-4f);

        user.findViewById(R.id.rbtn_show_week).performClick();
        List<Entry> week = chartEntries(user);
        assertEquals(2, week.size());
        // The week view gives one point per day: 03/07 at x 4 and 03/10 at x 7, which is three
        // days later. Its y of 36.6 is the mean of 36.4 and 36.8.
        assertEquals(4f, week.get(0).getX(), 0);
        assertEquals(37.0f, week.get(0).getY(), 1e-4f);
        assertEquals(7f, week.get(1).getX(), 0);
        assertEquals(36.6f, week.get(1).getY(), 1e-4f);

        user.findViewById(R.id.rbtn_show_all).performClick();
        List<Entry> all = chartEntries(user);
        assertEquals(3, all.size());
        // The all view counts x in days from the first reading: 02/01 gives 0, 03/07 gives 27 + 7
        // = 34 and 03/10 gives 37, with one point per day.
        assertEquals(0f, all.get(0).getX(), 0);
        assertEquals(34f, all.get(1).getX(), 0);
        assertEquals(37f, all.get(2).getX(), 0);
    }

    @Test
    public void aTapOnTheChartShowsTheMarkerWithThatValue() {
        addUser("Alice", 101);
        addReading(101, "2026/03/10 08:00:00", 36.4f);
        addReading(101, "2026/03/10 16:00:00", 36.8f);
        UserActivity user = openUser(101, "Alice");
        LineChart chart = user.findViewById(R.id.mLineChart);
        idle();
        long t = SystemClock.uptimeMillis();
        // A tap at 70% of the width lands nearer the 16:00 reading, and the draw lets the marker
        // take its value.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, chart.getWidth() * 0.7f, chart.getHeight() / 2f, 0));
        chart.draw(new android.graphics.Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // The marker is read from the chart's private marker field.
        CustomMarkerView marker = ReflectionHelpers.getField(chart, "marker");
        assertEquals("36.8℃", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void measureFromTheUserPageStoresAndShowsTheReading() {
        ThermometerDevice.attach();
        startMain();
        addUser("Alice", 101);
        UserActivity user = openUser(101, "Alice");
        user.findViewById(R.id.btn_user_measure1).performClick();
        idle();
        // One press stores one reading, shows it and charts it.
        assertEquals("36.5℃", ((TextView) user.findViewById(R.id.tv_temp)).getText().toString());
        assertEquals(1, db().getTempData(db().getReadableDatabase(), 101).size());
        assertEquals(1, chartEntries(user).size());

        // A second reading within ten minutes replaces the first.
        ReflectionHelpers.setStaticField(MutiClickUtil.class, "lastClickTime", 0L);
        ThermometerDevice.attach().irt = 2110;
        user.findViewById(R.id.btn_user_measure1).performClick();
        idle();
        List<ContentValues> readings = db().getTempData(db().getReadableDatabase(), 101);
        assertEquals(1, readings.size());
        // The stored value is the one the main screen computed last.
        assertEquals(FullscreenActivity.getBodyTemperature(), readings.get(0).getAsFloat("temperature"), 1e-4f);
        assertEquals(1, chartEntries(user).size());

        // In the week view a new reading replaces the day's average in its chart.
        user.findViewById(R.id.rbtn_show_week).performClick();
        ReflectionHelpers.setStaticField(MutiClickUtil.class, "lastClickTime", 0L);
        ThermometerDevice.attach().irt = 2130;
        user.findViewById(R.id.btn_user_measure1).performClick();
        idle();
        assertEquals(1, chartEntries(user).size());
        assertEquals(FullscreenActivity.getBodyTemperature(), chartEntries(user).get(0).getY(), 1e-4f);

        // Left in the all view and opened again at five past midnight, the page has no day list.
        user.findViewById(R.id.rbtn_show_all).performClick();
        // onStop is called directly, so the page is left in the all view before it is opened
        // again.
        ReflectionHelpers.callInstanceMethod(user, "onStop");
        TimeZone zone = TimeZone.getDefault();
        long day = 24 * 3600 * 1000L;
        // The offset is 300000 minus the time elapsed since the last UTC midnight, which makes
        // local time 00:05 now.
        TimeZone.setDefault(new SimpleTimeZone((int) (300000 - System.currentTimeMillis() % day), "midnight"));
        try {
            user = openUser(101, "Alice");
            ReflectionHelpers.setStaticField(MutiClickUtil.class, "lastClickTime", 0L);
            user.findViewById(R.id.btn_user_measure1).performClick();
            idle();
            // With no day list, the reading is added and does not replace the one taken moments
            // before, so two are stored.
            assertEquals(2, db().getTempData(db().getReadableDatabase(), 101).size());
        } finally {
            // The zone is restored even if the test fails, so later tests do not run shifted.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void measureBroadcastMeasuresOnceUntilTheUserPageAsksAgain() {
        ThermometerDevice.attach();
        startMain();
        // Broadcasts sent earlier are skipped, so that only the replies to these two requests are
        // counted.
        int before = shadowOf(context()).getBroadcastIntents().size();
        context().sendBroadcast(new Intent(FullscreenActivity.USER_START_MEASURE));
        context().sendBroadcast(new Intent(FullscreenActivity.USER_START_MEASURE));
        idle();
        int replies = 0;
        for (Intent sent : shadowOf(context()).getBroadcastIntents().subList(before, shadowOf(context()).getBroadcastIntents().size())) {
            if (UserActivity.TEMP_VALUE_UPDATE.equals(sent.getAction())) {
                replies++;
                assertEquals(0, sent.getIntExtra("islow", -1));
            }
        }
        // Two requests get a single reply, and its islow extra is 0.
        assertEquals(1, replies);
    }

    @Test
    public void userPageShowsLowHighAndTheColourOfTheReading() {
        ThermometerDevice.attach().irt = 2030;
        startMain();
        addUser("Alice", 101);
        UserActivity user = openUser(101, "Alice");
        TextView temp = user.findViewById(R.id.tv_temp);
        user.findViewById(R.id.btn_user_measure1).performClick();
        idle();
        // This raw sensor value shows as Low, in blue.
        assertEquals("Low", temp.getText().toString());
        assertEquals(Color.BLUE, temp.getCurrentTextColor());

        context().sendBroadcast(new Intent(UserActivity.TEMP_VALUE_UPDATE).putExtra("islow", 0).putExtra("temperature", 38.2f));
        idle();
        assertEquals("38.2℃", temp.getText().toString());
        // 38.2 is shown in orange, 0xFFFFA353; 43.5 below shows as High.
        assertEquals(0xFFFFA353, temp.getCurrentTextColor());
        context().sendBroadcast(new Intent(UserActivity.TEMP_VALUE_UPDATE).putExtra("islow", 0).putExtra("temperature", 43.5f));
        idle();
        assertEquals("High", temp.getText().toString());

        // After the main screen's switch to °F the value is shown in °F.
        context().sendBroadcast(new Intent(UserActivity.TEMP_UNIT_CHANGE).putExtra("unit", 1));
        context().sendBroadcast(new Intent(UserActivity.TEMP_VALUE_UPDATE).putExtra("islow", 0).putExtra("temperature", 36.5f));
        idle();
        // After the unit switch, 36.5 becomes 36.5 × 9/5 + 32 = 97.7 ℉.
        assertEquals("97.7℉", temp.getText().toString());
        // The unit is set back to °C.
        context().sendBroadcast(new Intent(UserActivity.TEMP_UNIT_CHANGE).putExtra("unit", 0));
        idle();
    }

    @Test
    public void newHeadImageIsStoredForTheUser() throws Exception {
        addUser("Alice", 101);
        UserActivity user = openUser(101, "Alice");
        // Picking a new photo on the user page stores it as the image of existing user 101.
        pickHeadPhoto(user, R.id.imgv_user);
        android.database.Cursor cursor = db().queryUsers(db().getReadableDatabase(), 101);
        cursor.moveToNext();
        assertNotNull(cursor.getBlob(cursor.getColumnIndex("image")));
    }
}
