/*
 * Shows six instruction images as pages of a ViewPager inside a container sized from the screen
 * height, with a row of circles below that follows the current page and can set it. An Intent
 * extra chooses the page transition, and the back label returns to FullscreenActivity. Everything
 * is built in onCreate, in this order: adapter, container size, transition, indicator.
 */
package com.example.irtemperature;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class InstructionsActivity extends Activity {

    RelativeLayout relativeLayout;
    private List<View> list = new ArrayList<>();
    private ViewPager viewPager;
    private MagicIndicator indicator;
    private TextView back;

    /**
     * Context.getDrawable(int) exists from API 21 and View.setBackground from API 16, which these
     * annotations cover.
     */
    @Override
    @TargetApi(value = 21)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.getInstance().addActivity(this);
        setContentView(R.layout.instructions);
        viewPager = findViewById(R.id.viewpage1);
        back = findViewById(R.id.inst_back);
        relativeLayout = findViewById(R.id.rela);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The full display height in pixels; it is used only to size the pager container below.
        int imageHeight = displayMetrics.heightPixels;

        final View view1 = new View(this);
        view1.setBackground(this.getDrawable(R.drawable.instructions_1));

        final View view2 = new View(this);
        view2.setBackground(this.getDrawable(R.drawable.instructions_2));

        final View view3 = new View(this);
        view3.setBackground(this.getDrawable(R.drawable.instructions_3));

        final View view4 = new View(this);
        view4.setBackground(this.getDrawable(R.drawable.instructions_4));

        final View view5 = new View(this);
        view5.setBackground(this.getDrawable(R.drawable.instructions_5));

        final View view6 = new View(this);
        view6.setBackground(this.getDrawable(R.drawable.instructions_6));

        list.add(view1);
        list.add(view2);
        list.add(view3);
        list.add(view4);
        list.add(view5);
        list.add(view6);
        // Each page is a bare View whose background is one image, so the image is drawn to fill
        // the page size.
        viewPager.setAdapter(new ViewPagerAdapter(list));
        viewPager.setCurrentItem(0, true);

        ViewGroup.LayoutParams param = relativeLayout.getLayoutParams();
        // The container takes 80% of the screen height and a width of 5/8 of that: a 1920-pixel
        // display gives 1536 by 960.
        param.height = (int) (imageHeight * 0.80);
        param.width = param.height * 5 / 8;
        relativeLayout.setLayoutParams(param);

        // initIndicator reads list.size(), so it relies on all six views having been added above.
        initPager();
        initIndicator();

        //back to the main activity
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns to the FullscreenActivity below, which closes this screen.
                intent.setClass(InstructionsActivity.this, FullscreenActivity.class);
                // SINGLE_TOP together with CLEAR_TOP keeps the existing FullscreenActivity and
                // delivers this intent to its onNewIntent; CLEAR_TOP alone would finish and
                // recreate it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                InstructionsActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * The transition comes from the TransformerType.TYPE extra; a missing extra, NORMAL or any
     * unmatched value leaves the pager with its default sliding.
     */
    private void initPager() {
        int defaultType = TransformerType.NORMAL;
        int type = getIntent().getIntExtra(TransformerType.TYPE, defaultType);
        switch (type) {
            case TransformerType.NORMAL:
                break;
            case TransformerType.SCALE:
                viewPager.setPageTransformer(true, new ScalePageTransformer());
                break;
            case TransformerType.ROTATE:
                viewPager.setPageTransformer(true, new RotatePageTransformer());
                break;
        }
    }

    /**
     * onPageSelected(0) matches the indicator to the first page before the navigator is attached;
     * tapping a circle moves the pager, and ViewPagerHelper.bind forwards the pager's page events
     * so the circles follow swipes.
     */
    private void initIndicator() {
        indicator = findViewById(R.id.bottom_indicator);
        indicator.onPageSelected(0);
        ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(this);
        scaleCircleNavigator.setCircleCount(list.size());
        scaleCircleNavigator.setNormalCircleColor(Color.DKGRAY);
        scaleCircleNavigator.setSelectedCircleColor(Color.CYAN);
        scaleCircleNavigator.setCircleClickListener(new ScaleCircleNavigator.OnCircleClickListener() {
            @Override
            public void onClick(int index) {
                viewPager.setCurrentItem(index);
            }
        });
        indicator.setNavigator(scaleCircleNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

}
