/*
 * Starts the app the way a launcher would, from the package's launch intent, against a started
 * BudgetService, then checks that a fresh install opens MainActivity logged out with
 * ProductShowActivity started on top. The texts of both screens' visible views are printed to
 * standard output, and the intro's window is drawn into target/screen.png.
 */
package com.dorrirel.cloudmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.activities.ProductShowActivity;
import com.dorrirel.cloudmoney.utils.ApiCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import budgetservice.BudgetService;

/**
 * The app's start, as a launcher does it: also the README's start command, which prints the texts
 * on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void freshInstallStartsHomeWithTheIntroOnTop() throws Exception {
        // ApiCall.baseUrl is pointed at the local service before any activity starts, so every
        // call the screens make goes there; the finally block stops the service even when an
        // assertion fails.
        BudgetService service = BudgetService.start();
        ApiCall.baseUrl = service.baseUrl();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class is loaded by the name in the launch intent rather than named in the test,
            // so the test follows whatever activity the package declares as its launcher.
            Activity home = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            assertEquals(MainActivity.class, home.getClass());
            assertFalse(((CloudMoneyApp) home.getApplication()).isUserLogin());

            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(ProductShowActivity.class.getName(), next.getComponent().getClassName());
            Activity intro = Robolectric.buildActivity(ProductShowActivity.class, next).setup().get();

            for (Activity screen : new Activity[]{home, intro}) {
                System.out.println(screen.getClass().getSimpleName() + ":");
                printTexts(screen.getWindow().getDecorView());
            }
            View top = intro.getWindow().getDecorView();
            // NATIVE graphics mode makes draw produce real pixels; the bitmap takes the decor
            // view's laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
            top.draw(new Canvas(bitmap));
            // mkdirs creates target when it is missing, and FileOutputStream overwrites the PNG on
            // each run.
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            service.stop();
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
