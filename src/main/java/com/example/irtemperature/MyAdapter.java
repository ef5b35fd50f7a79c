/*
 * Binds each UserBean of a shared list to a recycled item_user row and turns a row tap into a
 * broadcast carrying the row index, so handling is left to whatever receives
 * SearchActivity.LISTVIEW_ITEM_CLICK. The name colour is read from SearchActivity.recordClick on
 * every bind, so a change there shows once the list redraws.
 */
package com.example.irtemperature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the user list: head image, name, gender, age, number and time. A tap on a row sends
 * SearchActivity.LISTVIEW_ITEM_CLICK with the row's position; a row measured since the list was
 * opened (in SearchActivity.recordClick) shows its name in red.
 */
public class MyAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference: changes to this list show once the adapter is told the data changed, and
     * positions index straight into it.
     */
    private final List<UserBean> list;

    public MyAdapter(Context context, List<UserBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes when rows are inserted or removed above.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle. A recycled view still holds
        // the previous user's texts and listener, so every field below is set again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user, parent, false);
        }
        UserBean user = list.get(position);
        ImageView head = convertView.findViewById(R.id.imgv_item_head);
        TextView name = convertView.findViewById(R.id.tv_item_name);
        TextView info = convertView.findViewById(R.id.tv_item_info);
        TextView time = convertView.findViewById(R.id.tv_item_time);

        head.setImageBitmap(user.getHeadImage());
        name.setText(user.getUsername());
        name.setTextColor(SearchActivity.recordClick.contains(position) ? Color.RED : Color.BLACK);
        // A user built with only a name has a null gender, and then the whole info line is blank
        // rather than showing null with a zero age and number.
        info.setText(user.getGender() == null ? ""
                : user.getGender() + "  " + user.getAge() + "  " + user.getUserNumber());
        time.setText(user.getTime());

        // A new listener on each bind captures this call's position; an old one would report the
        // row's former position after recycling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchActivity.LISTVIEW_ITEM_CLICK);
                intent.putExtra("position", position);
                context.sendBroadcast(intent);
            }
        });
        return convertView;
    }
}
