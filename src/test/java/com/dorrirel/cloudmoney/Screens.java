package com.dorrirel.cloudmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemDAO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/** What the screen tests share: the main looper, views by id, dialogs, started activities, records. */
final class Screens {

    private Screens() {
    }

    /** Runs what is due on the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (threads answer through it); fails after 10 s. */
    static void await(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (done.call()) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view with this id, then idles. */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** A finger put down on the view, then idles. */
    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
    }

    /** Puts text into the EditText with this id. */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the TextView with this id below root. */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id on the screen. */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Whether the view with this id is visible. */
    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The fragment home shows in its container, or null. */
    static Fragment shownFragment(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The latest dialog's message, or null when no dialog was shown. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses the latest dialog's positive button, then idles. */
    static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets up the activity that from started last, of the class its intent names, then idles. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity next = Robolectric.buildActivity(cls, intent).setup().get();
            idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The same, for an activity that must be a cls. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Activity next = next(from);
        assertEquals(cls, next.getClass());
        return cls.cast(next);
    }

    /** yyyyMMdd of today moved by the given number of days. */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return format(c);
    }

    /** The date as yyyyMMdd. */
    static String format(Calendar c) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    /** One record as the app stores it, with one detail line per name/money pair; returns its id. */
    static long put(String date, String type, String... nameMoney) {
        ItemDAO dao = new ItemDAO(RuntimeEnvironment.getApplication());
        Item main = dao.insertMainRecord(new Item(date, type, System.currentTimeMillis()));
        for (int i = 0; i < nameMoney.length; i += 2) {
            Item detail = new Item();
            detail.setRecordDetailID(main.getMainRecordID());
            detail.setItemName(nameMoney[i]);
            detail.setItemMoney(nameMoney[i + 1]);
            detail.setSort(i / 2);
            dao.insertRecordDetail(detail);
        }
        dao.close();
        return main.getMainRecordID();
    }
}
