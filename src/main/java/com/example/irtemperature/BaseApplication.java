package com.example.irtemperature;

import android.app.Application;

/**
 * This is the Application class.
 * Registers the FZCY, FZHP and FZKAT fonts from the assets.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per process before any activity, so the fonts are registered before the first
        // layout inflates.
        FontsOverride.setDefaultFont(this, "FZCY", "fonts/FZCYJW.TTF");
        FontsOverride.setDefaultFont(this, "FZHP", "fonts/FZHPJW.TTF");
        FontsOverride.setDefaultFont(this, "FZKAT", "fonts/FZKATJW.TTF");
    }
}
