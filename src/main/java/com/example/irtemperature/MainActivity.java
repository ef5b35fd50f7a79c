package com.example.irtemperature;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every screen that registers in onCreate, so that a double back press or a USB detach can
 * close the whole app at once.
 */
public class MainActivity {

    private static MainActivity instance;
    private final List<Activity> activities = new ArrayList<>();

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
