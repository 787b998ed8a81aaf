/*
 * The start: launches the app's launcher activity under Robolectric, from the package's launch
 * intent as Android does, with the thermometer stand-in attached, and writes a screenshot of the
 * window to target/start-screenshot.png. Run it with mvn -q -Pstart test; -Dstart=WaitActivity
 * (or another launcher entry of the manifest) launches that entry's intent instead.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.UsbThermometer;

/**
 * NATIVE graphics mode makes the window draw into the bitmap as real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device is attached before launch, so the activity finds it in UsbManager when it
        // starts.
        UsbThermometer.attach(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String start = System.getProperty("start");
        if (start != null) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            launch = null;
            // Every launcher activity of this package whose class name ends in "." plus the
            // property is taken. If several match, the last one wins.
            for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(main, 0)) {
                if (entry.activityInfo.name.endsWith("." + start)) {
                    launch = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
                }
            }
            if (launch == null) {
                throw new IllegalArgumentException(start + " is not a launcher entry of the manifest");
            }
        }
        // The class comes from the chosen intent's component, and that same intent is passed in
        // when the activity is built.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The main looper is run until idle so work posted during startup is done before drawing.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory and made absolute for the printed message.
        File file = new File("target/start-screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getSimpleName() + "; screenshot: " + file);
    }
}
