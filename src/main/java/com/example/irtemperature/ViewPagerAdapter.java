/*
 * Serves a fixed list of prepared page views to a ViewPager. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key, so isViewFromObject can
 * match by identity. destroyItem removes the view again. The page count follows the list's current
 * size.
 */
package com.example.irtemperature;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    List<View> insList = new ArrayList<>();

    public ViewPagerAdapter(List<View> insList) {
        this.insList = insList;
    }

    @Override
    public int getCount() {
        return insList.size();
    }

    // 判断是不是同一个对象
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    // 创建page时会执行
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) { // 将页面view加入容器，并返回该view
        container.addView(insList.get(position));
        return insList.get(position);
    }

    // 销毁page时执行
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(insList.get(position));
    }

}
