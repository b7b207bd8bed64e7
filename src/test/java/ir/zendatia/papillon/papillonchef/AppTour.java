package ir.zendatia.papillon.papillonchef;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import ir.tapsell.plus.PrefsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The start: runs the app from its launcher and writes a picture of each screen it reaches to target/screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {

    @Test
    public void tour() throws Exception {
        Blk launcher = Robolectric.buildActivity(Blk.class).setup().get();
        Intent splash = shadowOf(launcher).getNextStartedActivity();
        Ac_Splash splashActivity = Robolectric.buildActivity(Ac_Splash.class, splash).setup().get();
        snap(splashActivity, "1_splash");
        PrefsProvider.getFirstTimePrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isItF_db_9", false).commit();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(splashActivity).getNextStartedActivity();
        MP mainScreen = Robolectric.buildActivity(MP.class, main).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        snap(mainScreen, "2_main");
    }

    static void snap(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
