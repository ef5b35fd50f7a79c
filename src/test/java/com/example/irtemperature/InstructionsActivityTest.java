/*
 * Starts the instructions screen with each transformer type and checks that its pager, its dot
 * navigator and its back button work together.
 */
package com.example.irtemperature;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstructionsActivityTest extends AppTestBase {

    /**
     * The type travels as an extra under TransformerType.TYPE, and setup() runs the activity to
     * resumed.
     */
    private static InstructionsActivity open(int transformerType) {
        Intent intent = new Intent(context(), InstructionsActivity.class).putExtra(TransformerType.TYPE, transformerType);
        return Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();
    }

    @Test
    public void circlesFollowThePagesAndATappedCircleOpensItsPage() {
        InstructionsActivity activity = open(TransformerType.NORMAL);
        ViewPager pager = activity.findViewById(R.id.viewpage1);
        assertEquals(6, pager.getAdapter().getCount());
        // With NORMAL the pager gets no transformer, so its private field stays null.
        assertNull(ReflectionHelpers.getField(pager, "mPageTransformer"));
        // The navigator is read as the MagicIndicator's first child.
        ScaleCircleNavigator navigator = (ScaleCircleNavigator) ((MagicIndicator) activity.findViewById(R.id.bottom_indicator)).getChildAt(0);

        pager.setCurrentItem(2);
        // Selecting a page reaches the navigator through onPageSelected.
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(navigator, "currentIndex"));

        // circleX is private, so the tap is aimed at circle 4's centre through reflection, at mid
        // height.
        float x = ReflectionHelpers.callInstanceMethod(navigator, "circleX", ReflectionHelpers.ClassParameter.from(int.class, 4));
        long now = SystemClock.uptimeMillis();
        // A lone up event is enough, since the navigator acts on ACTION_UP alone. The pager is
        // then expected on page 4, with the highlight following it.
        navigator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, navigator.getHeight() / 2f, 0));
        idle();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(4, (int) ReflectionHelpers.<Integer>getField(navigator, "currentIndex"));

        activity.findViewById(R.id.inst_back).performClick();
        // The back button is expected to start the main screen.
        assertEquals(FullscreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transformerTypePicksThePageTransformer() {
        ViewPager scaled = open(TransformerType.SCALE).findViewById(R.id.viewpage1);
        // SCALE and ROTATE each install their own transformer class.
        assertTrue(ReflectionHelpers.getField(scaled, "mPageTransformer") instanceof ScalePageTransformer);
        ViewPager rotated = open(TransformerType.ROTATE).findViewById(R.id.viewpage1);
        assertTrue(ReflectionHelpers.getField(rotated, "mPageTransformer") instanceof RotatePageTransformer);
    }
}
