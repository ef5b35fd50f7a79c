/*
 * Drives the main screen and its neighbours through Robolectric, many tests with a
 * ThermometerDevice from attach() whose fields are set before startMain. Tests press the screen's
 * buttons and read results from static fields of FullscreenActivity through reflection. They
 * compare texts, background drawable ids, spoken clip sequences, stored settings and finishing
 * screens. Some call private methods such as getAverage, calBodyTemperature and startAuto directly
 * to check one step with chosen inputs. AppTestBase resets the state these statics carry between
 * tests.
 */
package com.example.irtemperature;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.irtemperature.host.ThermometerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * Reads a TextView's current text as a plain string.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawableId(Drawable drawable) {
        // The resource id the drawable was loaded from, as Robolectric records it, so backgrounds
        // can be compared with R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void measure(Activity activity) {
        // MutiClickUtil.lastClickTime is zeroed before every press, so each measure in a test
        // starts from the same state as the first.
        ReflectionHelpers.setStaticField(MutiClickUtil.class, "lastClickTime", 0L);
        activity.findViewById(R.id.btn_measure).performClick();
        idle();
    }

    private static void showStored(Activity activity, String field, float value) {
        ReflectionHelpers.setStaticField(FullscreenActivity.class, field, value);
        // Always presses the body mode button, whatever field was set; the display tests use it to
        // redraw after changing a stored value.
        activity.findViewById(R.id.btn_btemp).performClick();
    }

    @Test
    public void waitScreenStartsTheMainScreen() {
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        // WaitActivity is expected to start the main screen while being set up, with no input.
        Intent next = shadowOf(wait).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstStartAgreementIsStoredOnAgree() {
        // The agreement flag is not written here, so the first-start dialog appears.
        Robolectric.buildActivity(FullscreenActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        // Agree should store false under the flag, so later starts skip the dialog, as startMain
        // arranges.
        assertFalse(context().getSharedPreferences("SP_IS_FIRST_ENTER_APP", Context.MODE_PRIVATE)
                .getBoolean("SP_IS_FIRST_ENTER_APP", true));
    }

    @Test
    public void firstStartCancelFinishes() {
        FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Cancelling the agreement finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void privacyLinkShowsThePolicyWhoseAgreeClosesBothDialogs() {
        Robolectric.buildActivity(FullscreenActivity.class).setup();
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView info = agreement.findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) info.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // The first link in the agreement text must cover exactly the words Privacy Policy.
        assertEquals("Privacy Policy", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(info);

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) privacy.findViewById(R.id.tv_content)).getText().toString().startsWith("Privacy Policy"));
        // Agreeing in the policy dialog closes it and the agreement beneath it, and stores the
        // flag like the plain agree.
        privacy.findViewById(R.id.btn_agree).performClick();
        assertFalse(privacy.isShowing());
        assertFalse(agreement.isShowing());
        assertFalse(context().getSharedPreferences("SP_IS_FIRST_ENTER_APP", Context.MODE_PRIVATE)
                .getBoolean("SP_IS_FIRST_ENTER_APP", true));
    }

    @Test
    public void privacyDisagreeFinishes() {
        FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) info.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(info);
        // Disagreeing in the policy dialog finishes the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disagree).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void connectReadsTheCalibration() {
        ThermometerDevice device = ThermometerDevice.attach();
        device.ntcGroup = 2;
        device.a = 5.0;
        device.b = 0.95;
        device.ost = 7;
        device.k38 = 1.2;
        device.k30 = 0.8;
        device.k32 = 0.9;
        device.k40 = 1.3;
        // Device fields are set before start, so the connect step reads them during setup.
        FullscreenActivity main = startMain().get();

        assertEquals(main.getString(R.string.tv_connect), text(main, R.id.tv_connect));
        // Each device field lands in a FullscreenActivity static: a in A, b in RB and
        // NTCResistance.ratio, ost in OST, and the four k values in their record fields.
        assertEquals(5.0, ReflectionHelpers.<Double>getStaticField(FullscreenActivity.class, "A"), 1e-6);
        assertEquals(0.95, ReflectionHelpers.<Double>getStaticField(FullscreenActivity.class, "RB"), 1e-6);
        assertEquals(0.95, NTCResistance.ratio, 1e-6);
        assertEquals(7, (int) ReflectionHelpers.<Integer>getStaticField(FullscreenActivity.class, "OST"));
        assertEquals(1.2, FullscreenActivity.recordK38, 1e-9);
        assertEquals(0.8, FullscreenActivity.recordK30, 1e-9);
        assertEquals(0.9, FullscreenActivity.recordK32, 1e-9);
        assertEquals(1.3, FullscreenActivity.recordK40, 1e-9);
        // With these values K equals K38, 1.2.
        assertEquals(1.2, FullscreenActivity.K, 1e-9);
        // The device's default version is expected to pick mode 1.
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(main, "selMode"));
        // onResume searches again, after onCreate's fixed group 1, so the device's group stands.
        assertTrue(NTCResistance.getNTCGoup() == NTCResistance.NTC_RESITANCE_GROUPS[2]);
    }

    @Test
    public void withoutTheThermometerTheScreenSaysDisconnectedAndMeasureDoesNothing() {
        FullscreenActivity main = startMain().get();
        // With no attach() call, the status text is the disconnected string and a measure leaves
        // the body reading at zero.
        assertEquals(main.getString(R.string.tv_disconnect), text(main, R.id.tv_connect));
        measure(main);
        assertEquals(0f, FullscreenActivity.getBodyTemperature(), 0);
    }

    @Test
    public void calibrationRules() {
        // All 0xFF in the OST word means no offset; a version not starting with G picks the
        // HF1NTC formula, "G1" the CNTC2 one.
        ThermometerDevice device = ThermometerDevice.attach();
        device.ost = -1;
        device.version = "A123";
        FullscreenActivity main = startMain().get();
        // An OST read as -1 is stored as 0.
        assertEquals(0, (int) ReflectionHelpers.<Integer>getStaticField(FullscreenActivity.class, "OST"));
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(main, "selMode"));

        device.version = "G1.2";
        // searchUSBDevice is public, so the same screen reconnects after the version changes,
        // without a restart.
        main.searchUSBDevice();
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(main, "selMode"));
    }

    @Test
    public void measureShowsTheBodyTemperatureComputedFromTheCounts() {
        ThermometerDevice device = ThermometerDevice.attach();
        FullscreenActivity main = startMain().get();
        measure(main);
        // The device's default counts are expected to give 36.5 degrees body and 25 room, with the
        // normal background tok.
        assertEquals("36.5℃", text(main, R.id.tv_tempc));
        assertEquals(25.0f, ReflectionHelpers.<Float>getStaticField(FullscreenActivity.class, "room_temp"), 0.01f);
        assertEquals(R.drawable.tok, drawableId(main.findViewById(R.id.tv_tempc).getBackground()));

        // A burst of one report, or of more reports than the nine sample slots, gives the same.
        for (int burst : new int[]{1, 12}) {
            // burst changes how many reports each measure gets, and the result must stay 36.5
            // either way.
            device.burst = burst;
            measure(main);
            assertEquals("36.5℃", text(main, R.id.tv_tempc));
        }
    }

    @Test
    public void roomSurfaceAndBodyFollowTheCalibration() {
        // A version starting with G0 uses the CNTC1 divider: 615069 / 4100 - 75 = 75.02, which
        // lies between 31 (76.926) and 32 (73.718) degrees in table group 1. With K38 above K30 the
        // K moves with the distance of room and surface from 25 and 38 degrees.
        ThermometerDevice device = ThermometerDevice.attach();
        device.version = "G0.1";
        device.ntc = 4100;
        device.k38 = 1.2;
        device.k30 = 0.8;
        FullscreenActivity main = startMain().get();
        measure(main);
        float room = ReflectionHelpers.getStaticField(FullscreenActivity.class, "room_temp");
        // 615069 / 4100 is 150.017, so dpi is 75.017 and the room is 31 + (75.017 - 76.926) /
        // (73.718 - 76.926), about 31.595.
        double dpi = 615069 / 4100f - 75.0f;
        double expectedRoom = 31 + (dpi - 76.926) / (73.718 - 76.926);
        assertEquals(expectedRoom, room, 0.01);

        // The first pass works from the room alone: 1.2 - 6.595 * 0.5 * 0.4 / 8 is about 1.035.
        // The surface it gives feeds the second pass.
        double kFirst = 1.2 - Math.abs(25 - room) * 0.5 * 0.4 / 8;
        double surfaceFirst = Math.pow(94 * 1e7 / kFirst + Math.pow(room + 273.15f, 4), 0.25) - 273.15;
        // The second pass weighs the room's distance by 0.7 and the first surface's distance below
        // 38 by 0.5. The final surface is computed again with this K.
        double k = 1.2 - (Math.abs(25 - room) * 0.7 + (38 - surfaceFirst) * 0.5) * 0.4 / 8;
        assertEquals(k, FullscreenActivity.K, 1e-4);
        float surface = ReflectionHelpers.getStaticField(FullscreenActivity.class, "surface_temp");
        assertEquals(Math.pow(94 * 1e7 / k + Math.pow(room + 273.15f, 4), 0.25) - 273.15, surface, 0.01);
    }

    @Test
    public void averageLeavesOutTheMinimumAndTheMaximum() {
        ThermometerDevice.attach();
        FullscreenActivity main = startMain().get();
        float[] body = ReflectionHelpers.getStaticField(FullscreenActivity.class, "body_temp_arr");
        float[] room = ReflectionHelpers.getStaticField(FullscreenActivity.class, "room_temp_arr");
        float[] surface = ReflectionHelpers.getStaticField(FullscreenActivity.class, "surface_temp_arr");
        // The minimum 36.5 and the maximum 37.0 are dropped, so (36.7 + 36.6) / 2 = 36.65. The
        // room and surface copies are shifted by 10 and 3 and give 26.65 and 33.65.
        float[] samples = {36.5f, 36.7f, 36.6f, 37.0f};
        for (int i = 0; i < samples.length; i++) {
            body[i] = samples[i];
            room[i] = samples[i] - 10;
            surface[i] = samples[i] - 3;
        }
        // countMeasureTemp tells getAverage how many slots are filled, and it is expected back at
        // zero afterwards.
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "countMeasureTemp", samples.length);
        ReflectionHelpers.callInstanceMethod(main, "getAverage");
        assertEquals(36.65f, FullscreenActivity.getBodyTemperature(), 1e-4f);
        assertEquals(26.65f, ReflectionHelpers.<Float>getStaticField(FullscreenActivity.class, "room_temp"), 1e-4f);
        assertEquals(33.65f, ReflectionHelpers.<Float>getStaticField(FullscreenActivity.class, "surface_temp"), 1e-4f);
        assertEquals(0, (int) ReflectionHelpers.<Integer>getStaticField(FullscreenActivity.class, "countMeasureTemp"));
    }

    @Test
    public void bodyTemperatureComesFromTheTableAndFallsBackToTheFit() {
        ThermometerDevice.attach();
        FullscreenActivity main = startMain().get();
        // Surface 34.05 and room 25 address row 61 (surface 34.0) and column 11: the table's 36.7
        // replaces the fit's 36.8 for 34.05.
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "room_temp", 25f);
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "surface_temp", 34.05f);
        ReflectionHelpers.callInstanceMethod(main, "calBodyTemperature",
                ReflectionHelpers.ClassParameter.from(float.class, 34.05f));
        assertEquals(36.7f, FullscreenActivity.getBodyTemperature(), 1e-4f);
        // Past the table's last row the lookup fails and the fit stays, less 0.2 above 42.
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "surface_temp", 50f);
        ReflectionHelpers.callInstanceMethod(main, "calBodyTemperature",
                ReflectionHelpers.ClassParameter.from(float.class, 50f));
        // The fit at 50 gives 297.5 - 376.155 + 154.97 = 76.315, and less 0.2 that is 76.115.
        assertEquals(0.1190f * 2500 - 7.5231f * 50 + 154.97f - 0.2f, FullscreenActivity.getBodyTemperature(), 0.05f);
    }

    @Test
    public void displayRules() {
        ThermometerDevice.attach();
        FullscreenActivity main = startMain().get();
        View temp = main.findViewById(R.id.tv_tempc);
        // Before the first reading a body value out of range shows dashes.
        showStored(main, "body_temp", 0f);
        assertEquals("----℃", text(main, R.id.tv_tempc));

        // A measure gives a reading, after which out-of-range values show Low or High instead of
        // dashes.
        measure(main);
        showStored(main, "body_temp", 31.9f);
        assertEquals("Low", text(main, R.id.tv_tempc));
        assertEquals(R.drawable.tcold, drawableId(temp.getBackground()));
        showStored(main, "body_temp", 43.1f);
        assertEquals("High", text(main, R.id.tv_tempc));
        assertEquals(R.drawable.thot, drawableId(temp.getBackground()));
        // 37.2 gets thot_l, 37.45 gets thot and 37.1 gets the normal tok.
        showStored(main, "body_temp", 37.2f);
        assertEquals(R.drawable.thot_l, drawableId(temp.getBackground()));
        showStored(main, "body_temp", 37.45f);
        assertEquals(R.drawable.thot, drawableId(temp.getBackground()));
        showStored(main, "body_temp", 37.1f);
        assertEquals(R.drawable.tok, drawableId(temp.getBackground()));

        // Surface mode says Low under 15 and High over 55 degrees.
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "surface_temp", 14.9f);
        // The surface mode button redraws from surface_temp.
        main.findViewById(R.id.btn_stemp).performClick();
        assertEquals("Low", text(main, R.id.tv_tempc));
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "surface_temp", 55.1f);
        main.findViewById(R.id.btn_stemp).performClick();
        assertEquals("High", text(main, R.id.tv_tempc));
    }

    /**
     * Data sources of every MediaPlayer the screen prepares, in order, filled by the media info
     * provider.
     */
    private final List<String> clips = new ArrayList<>();

    private FullscreenActivity speakingMain() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            clips.add(ReflectionHelpers.getField(source, "dataSource"));
            // Each clip reports 500 ms and no preparation delay, so playback can chain in the
            // sandbox.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        FullscreenActivity main = startMain().get();
        // The speaker is switched on, and any clips from that toggle are cleared so only the
        // result's clips are counted.
        main.findViewById(R.id.btn_speaker).performClick();
        clips.clear();
        return main;
    }

    private static String clip(int id) {
        // Raw resources are addressed by this URI, which the app's data sources are expected to
        // match.
        return "android.resource://com.example.irtemperature/" + id;
    }

    private void speak(FullscreenActivity main, float body, float surface) {
        clips.clear();
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "body_temp", body);
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "surface_temp", surface);
        // startAuto is private; it is called with an empty string to speak the stored values
        // without measuring.
        ReflectionHelpers.callInstanceMethod(main, "startAuto", ReflectionHelpers.ClassParameter.from(String.class, ""));
    }

    @Test
    public void spokenResultChainsTheClipsOfTheValue() {
        ThermometerDevice.attach();
        FullscreenActivity main = speakingMain();
        measure(main);
        // Three clips: the phrase, the unit, then the value 36.5 as one clip.
        assertEquals(List.of(clip(R.raw.body_tem_is), clip(R.raw.degreecelsius), clip(R.raw.m36_5)), clips);
        MediaPlayer intro = ReflectionHelpers.getField(main, "playtemmode");
        // The intro player playtemmode is expected to be playing after the measure.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(intro).getState());
    }

    @Test
    public void spokenSuffixesAndOutOfRangeClips() {
        FullscreenActivity main = speakingMain();
        // 38.7 adds highfever as a fourth clip, 38.1 adds maybefever and 37.5 adds low_fever; 37.4
        // adds none.
        speak(main, 38.7f, 36f);
        assertEquals(clip(R.raw.highfever), clips.get(3));
        speak(main, 38.1f, 36f);
        assertEquals(clip(R.raw.maybefever), clips.get(3));
        speak(main, 37.5f, 36f);
        assertEquals(clip(R.raw.low_fever), clips.get(3));
        speak(main, 37.4f, 36f);
        assertEquals(3, clips.size());
        // A surface of 30.6 ends with toolow, and a body of 43.5 ends with toohigh.
        speak(main, 36.5f, 30.6f);
        assertEquals(clip(R.raw.toolow), clips.get(clips.size() - 1));
        speak(main, 43.5f, 36f);
        assertEquals(clip(R.raw.toohigh), clips.get(clips.size() - 1));

        main.findViewById(R.id.switch_unit).performClick();
        speak(main, 36.5f, 33f);
        // After the unit switch, 36.5 becomes 36.5 * 1.8 + 32 = 97.7 and is spoken with the
        // Fahrenheit clips.
        assertEquals(List.of(clip(R.raw.body_tem_is), clip(R.raw.degreefahrenheit), clip(R.raw.f97_7)), clips);
    }

    @Test
    public void modeButtonsReshowTheStoredValueAndLabelTheTitleBar() {
        ThermometerDevice.attach();
        FullscreenActivity main = startMain().get();
        measure(main);
        main.findViewById(R.id.btn_rtemp).performClick();
        assertEquals("25.0℃", text(main, R.id.tv_tempc));
        // The room button sets temp_mode 1, marks its own button as selected and the body button
        // as not.
        assertEquals(1, FullscreenActivity.temp_mode);
        assertEquals(R.drawable.tem_button_mode3_sel, drawableId(main.findViewById(R.id.btn_rtemp).getBackground()));
        assertEquals(R.drawable.tem_button_mode1, drawableId(main.findViewById(R.id.btn_btemp).getBackground()));
        TitlebarView titlebar = main.findViewById(R.id.title_bar);
        // The title bar's first child is its label, which follows the mode.
        assertEquals(main.getString(R.string.rtemp_mode), ((TextView) titlebar.getChildAt(0)).getText().toString());
        main.findViewById(R.id.btn_stemp).performClick();
        assertEquals(main.getString(R.string.stemp_mode), ((TextView) titlebar.getChildAt(0)).getText().toString());
        main.findViewById(R.id.btn_btemp).performClick();
        // Returning to body mode shows the stored 36.5 again without a new measure.
        assertEquals("36.5℃", text(main, R.id.tv_tempc));
    }

    @Test
    public void unitSwitchShowsFahrenheitAndBroadcastsTheUnit() {
        ThermometerDevice.attach();
        FullscreenActivity main = startMain().get();
        measure(main);
        main.findViewById(R.id.switch_unit).performClick();
        // 36.5 * 9 / 5 + 32 = 97.7.
        assertEquals("97.7℉", text(main, R.id.tv_tempc));
        ImageView icon = main.findViewById(R.id.temprature);
        assertEquals(R.drawable.centigrade, drawableId(icon.getDrawable()));
        // The last broadcast sent must be UserActivity.TEMP_UNIT_CHANGE carrying unit 1.
        Intent unit = shadowOf(context()).getBroadcastIntents().get(shadowOf(context()).getBroadcastIntents().size() - 1);
        assertEquals(UserActivity.TEMP_UNIT_CHANGE, unit.getAction());
        assertEquals(1, unit.getIntExtra("unit", -1));
    }

    @Test
    public void speakerButtonToggles() {
        FullscreenActivity main = startMain().get();
        Button speaker = main.findViewById(R.id.btn_speaker);
        speaker.performClick();
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(FullscreenActivity.class, "speaker_enable"));
        assertEquals(R.drawable.speaker_on1, drawableId(speaker.getBackground()));
        speaker.performClick();
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(FullscreenActivity.class, "speaker_enable"));
        assertEquals(R.drawable.speaker_off1, drawableId(speaker.getBackground()));
        // Turning the speaker off also shows a toast.
        assertEquals(main.getString(R.string.speaker_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsAreSavedOnPauseAndLoadedOnStart() throws Exception {
        ActivityController<FullscreenActivity> controller = startMain();
        FullscreenActivity main = controller.get();
        main.findViewById(R.id.btn_rtemp).performClick();
        main.findViewById(R.id.switch_unit).performClick();
        main.findViewById(R.id.btn_speaker).performClick();
        // Pausing is expected to write the settings as a properties file named config in the cache
        // directory.
        controller.pause();
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(new File(main.getCacheDir(), "config"))) {
            saved.load(in);
        }
        assertEquals("1", saved.getProperty("UNIT"));
        assertEquals("1", saved.getProperty("MODE"));
        assertEquals("true", saved.getProperty("SPEAKER"));
        controller.stop().destroy();

        // The statics are cleared first, so the values seen after the restart must come from the
        // file.
        FullscreenActivity.temp_mode = 0;
        ReflectionHelpers.setStaticField(FullscreenActivity.class, "speaker_enable", false);
        FullscreenActivity again = startMain().get();
        assertEquals(1, FullscreenActivity.temp_mode);
        // UNIT 1 shows as a checked unit switch.
        assertTrue(((android.widget.Switch) again.findViewById(R.id.switch_unit)).isChecked());
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(FullscreenActivity.class, "speaker_enable"));
        assertEquals(R.drawable.speaker_on1, drawableId(again.findViewById(R.id.btn_speaker).getBackground()));
    }

    @Test
    public void flipTurnsTheMainScreenTheUserListAndTheUserPage() {
        FullscreenActivity main = startMain().get();
        main.findViewById(R.id.change_ori).performClick();
        // Each click turns the main frame by 180 degrees.
        assertEquals(180f, main.findViewById(R.id.allframe).getRotation(), 0);
        SearchActivity list = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Screens opened while flipped start turned as well.
        assertEquals(180f, list.findViewById(R.id.allsearch).getRotation(), 0);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(180f, user.findViewById(R.id.alluser).getRotation(), 0);
        main.findViewById(R.id.change_ori).performClick();
        assertEquals(360f, main.findViewById(R.id.allframe).getRotation(), 0);
        // A second click gives 360 degrees and clears isChangOri.
        assertFalse(FullscreenActivity.isChangOri);
    }

    @Test
    public void debugLogCopiesAndClears() {
        ThermometerDevice.attach();
        FullscreenActivity main = startMain().get();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        main.findViewById(R.id.btn_copy).performClick();
        // The copied log is expected to contain the K38 line of the connect step.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("K38 Value"));
        main.findViewById(R.id.btn_clear).performClick();
        main.findViewById(R.id.btn_copy).performClick();
        // After clearing, the copy is a single newline.
        assertEquals("\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void calibrationFieldsRecomputeFromTheLastCounts() {
        ThermometerDevice device = ThermometerDevice.attach();
        device.k32 = 0.7;
        device.ntc = 3600;
        FullscreenActivity main = startMain().get();
        measure(main);
        String before = text(main, R.id.tv_tempc);
        float room = ReflectionHelpers.getStaticField(FullscreenActivity.class, "room_temp");

        ((EditText) main.findViewById(R.id.pwdText)).setText("0.5");
        // Typing in pwdText sets K directly and recomputes the surface from the last room reading.
        assertEquals(0.5, FullscreenActivity.K, 1e-6);
        float surface = ReflectionHelpers.getStaticField(FullscreenActivity.class, "surface_temp");
        assertEquals(Math.pow(94 * 1e7 / 0.5 + Math.pow(room + 273.15f, 4), 0.25) - 273.15, surface, 0.01);
        // The shown value changes with it, so the body reading is recomputed too.
        assertFalse(before.equals(text(main, R.id.tv_tempc)));

        ((EditText) main.findViewById(R.id.k1Text)).setText("G2002");
        // k1Text sets numText behind a fixed prefix.
        assertEquals("编号：G2002", FullscreenActivity.numText);

        ((EditText) main.findViewById(R.id.k2Text)).setText("0.5");
        // k2Text weights the room's distance below 25, scaled by 1 - K32 over 6, so with a room of
        // 25 the K would be 1.0.
        assertEquals(1.0 - 0.5 * (25 - room) * (1.0 - 0.7) / 6, FullscreenActivity.K, 1e-6);
    }

    @Test
    public void secondBackWithinTwoSecondsClosesEveryScreen() {
        WaitActivity wait = Robolectric.buildActivity(WaitActivity.class).setup().get();
        FullscreenActivity main = startMain().get();
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        SearchActivity list = Robolectric.buildActivity(SearchActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows a toast.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.doubleclicktoquit), ShadowToast.getTextOfLatestToast());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A second back, here at once, finishes every screen built in this test, the wait screen
        // included, through the list kept by MainActivity.
        assertTrue(main.isFinishing());
        assertTrue(list.isFinishing());
        assertTrue(wait.isFinishing());
        assertTrue(instructions.isFinishing());
    }

    @Test
    public void detachingTheThermometerClosesEveryScreen() {
        ThermometerDevice device = ThermometerDevice.attach();
        ActivityController<FullscreenActivity> controller = startMain();
        // The screen is paused and resumed with the device attached before the detach.
        controller.pause().resume();
        device.detach();
        idle();
        // Detaching and running the looper is expected to finish the main screen.
        assertTrue(controller.get().isFinishing());
    }
}
