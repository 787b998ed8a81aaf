/*
 * Replaces one of Typeface's static default fonts at runtime with a font loaded from the app's
 * assets, by writing the named static field through reflection. Only code that reads that field
 * after the call sees the new font.
 */
package com.example.irtemperature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class FontsOverride {
    // 重新设置字体
    public static void setDefaultFont(Context context,
                                      String staticTypefaceFieldName, String fontAssetName) {
        final Typeface regular = Typeface.createFromAsset(context.getAssets(),
                fontAssetName);
        replaceFont(staticTypefaceFieldName, regular);
    }

    @SuppressLint("NewApi")
    protected static void replaceFont(String staticTypefaceFieldName,
                                      final Typeface newTypeface) {
        try {
            // The field is looked up by its exact name on Typeface. A wrong name ends in the
            // NoSuchFieldException catch, which only prints and leaves the default font in place.
            final Field staticField = Typeface.class
                    .getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
