package com.example.irtemperature;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every activity that registers itself in onCreate, so that exit() can finish them all:
 * this is how the app quits.
 */
public class MainActivity {
    private static MainActivity instance;
    private List<Activity> activityList = new ArrayList<Activity>();

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // Finishes the activities only; the process itself is left to Android.
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}
