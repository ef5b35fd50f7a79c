// Stand-in for the MagicIndicator library (no registry here serves it): joins an indicator to a
// ViewPager so that it follows the pages.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {

    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.onPageScrollStateChanged(state);
            }
        });
    }
}
