/*
 * Shows a portrait-only list of ten placeholder users, 用户0 to 用户9, that lives only in memory, with
 * a swipe menu on each row; menu item 1 removes the row from mList and refreshes the adapter.
 */
package com.example.irtemperature;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.example.irtemperature.config.SwipeMenuConfig;
import com.example.irtemperature.helper.SwipeMenu;
import com.example.irtemperature.helper.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class DifferentMenuActivity extends Activity {

    private Context mContext;
    private SwipeMenuListView mListView;
    private List<UserBean> mList;
    private MyAdapter myAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //强制竖屏
        setContentView(R.layout.activity_list);
        mContext = DifferentMenuActivity.this;
        // initData must run first: the adapter is built from mList, which is still null before
        // that call.
        initData();
        initListView();
    }

    /**
     * 数据
     */
    private void initData() {
        mList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            UserBean userBean = new UserBean("用户" + i);
            mList.add(userBean);
        }
    }

    /**
     * 列表布局
     */
    private void initListView() {
        mListView = findViewById(R.id.listView);
        // The creator from SwipeMenuConfig decides which buttons each row gets, and so which index
        // values reach the click listener below.
        mListView.setMenuCreator(SwipeMenuConfig.initCreator(mContext));
        myAdapter = new MyAdapter(mContext, mList);
        mListView.setAdapter(myAdapter);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                final UserBean userBean = mList.get(position);
                switch (index) {
                    case 0://编辑
                        break;
                    case 1://删除
                        // position indexes mList directly, so the removal must be followed by
                        // notifyDataSetChanged for the list view to drop the row.
                        mList.remove(position);
                        myAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });

    }

}
