/*
 * Drives the e-invoice flow end to end under Robolectric: scan() clicks the home's scan button,
 * builds the scanner from the intent it started, and feeds it synthetic camera frames that frame()
 * draws from left-code strings built by left(). Each test starts from the home built in
 * startHome() and follows started intents with next() into the invoice list, one invoice's detail,
 * the classifying screen or the manual-entry screen. Scanned lines are read back from the home
 * activity's private preferences (detailQuantity and the MyObjectN entries), and saved records
 * from the MyDBHelper database. Decoding finishes off the main thread, so the tests wait for its
 * results with await before asserting.
 */
package com.dorrirel.cloudmoney;

import static com.dorrirel.cloudmoney.Screens.await;
import static com.dorrirel.cloudmoney.Screens.dialogMessage;
import static com.dorrirel.cloudmoney.Screens.idle;
import static com.dorrirel.cloudmoney.Screens.next;
import static com.dorrirel.cloudmoney.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dorrirel.cloudmoney.activities.DetailCategoryActivity;
import com.dorrirel.cloudmoney.activities.InvoiceImportActivity;
import com.dorrirel.cloudmoney.activities.InvoiceImportDetailActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.scanner.ManulInvoiceActivity;
import com.dorrirel.cloudmoney.scanner.ZBarScannerActivity;
import com.dorrirel.cloudmoney.sql.MyDBHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 7: scanning an e-invoice, the cloud-invoice list, one invoice's detail, classifying its lines
 * into records, and the manual-entry screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InvoiceTest {

    /** Left code of invoice AB12345678 (ROC 1050125, seller 87654321, total 150): 牛奶 2 x 35, 麵包 1 x 30, 咖啡 1 x 50. */
    static final String INVOICE_A = left("AB12345678", "1050125", 150, "3:牛奶:2:35:麵包:1:30:咖啡:1:50");
    /** Left code of invoice CD00000001 (ROC 1050301, total 60): Tea 3 x 20. */
    static final String INVOICE_C = left("CD00000001", "1050301", 60, "1:Tea:3:20");

    /**
     * Built fresh before each test; its private preferences hold the scanned invoice lines that
     * the tests read back.
     */
    private MainActivity home;

    /**
     * Concatenates fixed-width fields: a 10-char number, a 7-digit ROC date, four fixed chars,
     * eight fixed digits, then the total as eight lowercase hex digits, so the total always starts
     * at index 29; for example, 150 gives 00000096 at indexes 29 to 36.
     */
    static String left(String number, String rocDate, int total, String items) {
        // Splits only at the first colon, so "1:Tea:3:20" gives f[0] = "1" and f[1] = "Tea:3:20";
        // f[0] is written twice, followed by ":1:" and the item triples, so items must start with
        // a count and contain at least one colon or f[1] does not exist.
        String[] f = items.split(":", 2);
        return number + rocDate + "5566" + "00000080" + String.format("%08x", total) + "00000000" + "87654321"
                + "abcdefghijklmnopqrstuvwx" + ":**********:" + f[0] + ":" + f[0] + ":1:" + f[1];
    }

    /** A 640x480 NV21 preview frame showing the given text as a QR code (UTF-8 bytes, no ECI, as invoices are printed). */
    static byte[] frame(String text) throws Exception {
        // NV21 holds a full 640*480 = 307200-byte luma plane followed by half as many chroma
        // bytes, 460800 in all; filling with 255 makes the luma white.
        byte[] data = new byte[640 * 480 * 3 / 2];
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            // The UTF-8 bytes are re-read as ISO-8859-1 so each byte becomes one char; ZXing's
            // default byte-mode charset then writes exactly those bytes, so Chinese item names
            // reach the decoder as UTF-8.
            BitMatrix qr = new QRCodeWriter().encode(new String(text.getBytes(StandardCharsets.UTF_8),
                    StandardCharsets.ISO_8859_1), BarcodeFormat.QR_CODE, 400, 400);
            // Dark modules go into the luma plane only, offset by 120 columns and 40 rows, which
            // centres the 400x400 code (120 + 400 + 120 = 640, 40 + 400 + 40 = 480).
            for (int y = 0; y < 400; y++)
                for (int x = 0; x < 400; x++)
                    if (qr.get(x, y))
                        data[(y + 40) * 640 + x + 120] = 0;
        }
        // With null text the frame stays plain white, with nothing to decode.
        return data;
    }

    @Before
    public void startHome() {
        // setup() runs the home through create, start, resume and visible, so its buttons can be
        // clicked directly.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the intro, opened while logged out
    }

    /** The home's scan button, then one frame per text; returns the scanner. */
    private ActivityController<ZBarScannerActivity> scan(String... texts) throws Exception {
        // Robolectric only records the intent this click starts; the scanner activity is built
        // from that recorded intent on the next line.
        home.findViewById(R.id.imgBtn_sacnner_invoice).performClick();
        ActivityController<ZBarScannerActivity> scanner = Robolectric.buildActivity(ZBarScannerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // The scanner's private camera field gives access to the shadow camera, through whose
        // preview callback the frames are pushed.
        Camera camera = ReflectionHelpers.getField(scanner.get(), "mCamera");
        for (String text : texts)
            feed(camera, text);
        return scanner;
    }

    /** One preview frame, once the scanner has asked for it; like a one-shot callback, it is then dropped. */
    private static void feed(final Camera camera, String text) throws Exception {
        // Feeding before the scanner registers its callback would invoke nothing and lose the
        // frame, so the test waits for the callback first.
        await(() -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
        shadowOf(camera).invokePreviewCallback(frame(text));
        camera.setPreviewCallback(null);
    }

    /** Waits until the scanner has stored an invoice and finished, then closes it as the system does. */
    private static void finished(ActivityController<ZBarScannerActivity> scanner) throws Exception {
        // The decode runs off the main thread, so the finish is polled rather than checked once.
        await(scanner.get()::isFinishing);
        // Driving pause, stop and destroy is what lets the scanner release its camera and end its
        // decode thread, both of which the first test checks; each later scan gets a fresh
        // scanner.
        scanner.pause().stop().destroy();
    }

    /** Scans A and C; returns the cloud-invoice list opened from the home's cloud button. */
    private InvoiceImportActivity scanTwoAndOpenList() throws Exception {
        // A is scanned before C, so A's three lines take stored slots 0 to 2 and C's line slot 3;
        // the list tests depend on this order.
        for (String code : new String[]{INVOICE_A, INVOICE_C})
            finished(scan(code));
        home.findViewById(R.id.imgBtn_link_cloudinvoice).performClick();
        return next(home, InvoiceImportActivity.class);
    }

    @Test
    public void scannedInvoiceIsAddedAfterTheStoredOnesAndOtherFramesAreSkipped() throws Exception {
        // The blank frame decodes to nothing and is skipped; the second QR text is not an
        // invoice's left code, so the scanner shows it as a toast and stays open.
        ActivityController<ZBarScannerActivity> scanner = scan(null, "**:牛奶:2:35");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("**:牛奶:2:35", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.get().isFinishing());

        Camera camera = ReflectionHelpers.getField(scanner.get(), "mCamera");
        // The decode thread is captured while the scanner is alive so that its end can be checked
        // after destroy.
        Thread decodeThread = ((Handler) ReflectionHelpers.getField(scanner.get(), "decodeHandler")).getLooper().getThread();
        feed(camera, INVOICE_A);
        finished(scanner);
        assertEquals(InvoiceImportActivity.class.getName(),
                shadowOf(scanner.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(camera).isReleased());
        // The join waits at most five seconds; if the thread is still alive after that, the next
        // assertion fails.
        decodeThread.join(5000);
        assertFalse(decodeThread.isAlive());

        // A second scan appends rather than replaces: A's three lines plus C's one line give the
        // count of 4.
        finished(scan(INVOICE_C));
        SharedPreferences prefs = home.getPreferences(Context.MODE_PRIVATE);
        assertEquals(4, prefs.getInt("detailQuantity", 0));
        // Slot 0 holds A's first line: ROC year 105 plus 1911 gives 2016, so 1050125 becomes
        // 20160125; detailSum holds the unit price 35 and detailQuantity the 2, not their product
        // 70.
        assertTrue(prefs.getString("MyObject0", "").contains("\"detailTitle\":\"牛奶\",\"detailSum\":35,"
                + "\"detailDate\":\"20160125\",\"detailNum\":\"AB12345678\",\"detailLocate\":\"87654321\",\"detailQuantity\":2"));
        // Slot 3 holds C's only line, after A's slots 0 to 2.
        assertTrue(prefs.getString("MyObject3", "").contains("\"detailTitle\":\"Tea\",\"detailSum\":20,\"detailDate\":\"20160301\""));
    }

    @Test
    public void cloudListShowsInvoicesByNumberAndEditModeDeletesOne() throws Exception {
        InvoiceImportActivity list = scanTwoAndOpenList();
        ListView rows = (ListView) list.findViewById(R.id.listViewInvoice);
        // The count is of invoices, not lines: A's three lines and C's one line give two rows.
        assertEquals("共2筆", text(list, R.id.textViewInvoiceCount));
        assertEquals("2016 / 01 / 25", text(rows.getChildAt(0), R.id.textViewInvoiceDate));
        assertEquals("AB12345678", text(rows.getChildAt(0), R.id.textViewInvoiceNumber));
        // each line's price times its quantity: the code's own total field (8 hex digits after number, date, random)
        assertEquals("$ " + Integer.parseInt(INVOICE_A.substring(29, 37), 16), text(rows.getChildAt(0), R.id.textViewInvoiceTotalSum));
        assertEquals("CD00000001", text(rows.getChildAt(1), R.id.textViewInvoiceNumber));
        // Outside edit mode each row's delete control is hidden.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.textViewIncoieDelete).getVisibility());

        // The options menu is built by hand on a RoboMenu and the edit item is passed in directly;
        // no action bar is clicked.
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(R.id.action_bar_menu_expense_list_edit));
        idle();
        View delete = rows.getChildAt(0).findViewById(R.id.textViewIncoieDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Deleting takes two clicks in the same row: the delete control, then the row's second
        // delete button.
        delete.performClick();
        rows.getChildAt(0).findViewById(R.id.button_invoice_import_double_delete).performClick();
        idle();
        // Removing A drops its three stored lines, leaving C's single line, and C moves up to row
        // 0.
        assertEquals("共1筆", text(list, R.id.textViewInvoiceCount));
        assertEquals("CD00000001", text(rows.getChildAt(0), R.id.textViewInvoiceNumber));
        assertEquals(1, home.getPreferences(Context.MODE_PRIVATE).getInt("detailQuantity", 0));
    }

    @Test
    public void thirtyTwoInvoicesOfTwoDatesListOldestFirstInNumberOrder() {
        // Writes 32 entries straight into the home's preferences without scanning; even i get
        // 20160125 and odd i get 20160301, with numbers CD00000010 to CD00000041.
        SharedPreferences.Editor prefs = home.getPreferences(Context.MODE_PRIVATE).edit().putInt("detailQuantity", 32);
        for (int i = 0; i < 32; i++)
            prefs.putString("MyObject" + i, "{\"detailTitle\":\"Tea\",\"detailSum\":20,\"detailDate\":\""
                    + (i % 2 == 0 ? "20160125" : "20160301") + "\",\"detailNum\":\"CD000000" + (10 + i)
                    + "\",\"detailLocate\":\"87654321\",\"detailQuantity\":1}");
        // commit() writes synchronously, so the list opened next reads all 32 entries.
        prefs.commit();
        home.findViewById(R.id.imgBtn_link_cloudinvoice).performClick();
        InvoiceImportActivity list = next(home, InvoiceImportActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listViewInvoice);
        assertEquals("共32筆", text(list, R.id.textViewInvoiceCount));
        assertEquals("2016 / 01 / 25", text(rows.getChildAt(0), R.id.textViewInvoiceDate));
        // Rows are sorted by date and then by number: the earlier date's entries are i = 0, 2, 4
        // and so on, so rows 0 and 1 are CD00000010 and CD00000012, not 10 and 11 as in insertion
        // order.
        assertEquals("CD00000010", text(rows.getChildAt(0), R.id.textViewInvoiceNumber));
        assertEquals("CD00000012", text(rows.getChildAt(1), R.id.textViewInvoiceNumber));
    }

    @Test
    public void invoiceDetailPagesAndDeletes() throws Exception {
        InvoiceImportActivity list = scanTwoAndOpenList();
        ((ListView) list.findViewById(R.id.listViewInvoice)).getChildAt(0).findViewById(R.id.buttonInvoiceCheck).performClick();
        // The check button on row 0 opens A's detail.
        InvoiceImportDetailActivity detail = next(list, InvoiceImportDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        assertEquals("AB12345678", text(root, R.id.textView_invoice_import_number));
        assertEquals("2016 / 01 / 25", text(root, R.id.invoice_detail_date));
        assertEquals("87654321", text(root, R.id.invoice_detail_locate));
        // The shown total is the code's own total field, 150, which equals 2 x 35 + 30 + 50.
        assertEquals("$ 150", text(root, R.id.textView_invoice_detail_total));
        ListView lines = (ListView) detail.findViewById(R.id.listview_invoice_import_detail);
        // Each line shows its name with its quantity and the unit price 35, not the line total.
        assertEquals("牛奶 * 2", text(lines.getChildAt(0), R.id.textView_invoice_detail_item_title));
        assertEquals("$ 35", text(lines.getChildAt(0), R.id.textView_invoice_detail_item_sum));
        // The paging buttons hide at the ends: previous on the first invoice and, as checked
        // below, next on the last.
        assertEquals(View.GONE, root.findViewById(R.id.imageButton_invoice_detail_previous).getVisibility());

        root.findViewById(R.id.imageButton_invoice_detail_next).performClick();
        assertEquals("CD00000001", text(root, R.id.textView_invoice_import_number));
        assertEquals(View.GONE, root.findViewById(R.id.imageButton_invoice_detail_next).getVisibility());
        // The previous text label pages back just as the image button does.
        root.findViewById(R.id.textView_invoice_detail_previious).performClick();
        assertEquals("AB12345678", text(root, R.id.textView_invoice_import_number));

        // Deleting from the detail removes A and closes the screen; the stored count falls from 4
        // to C's 1.
        root.findViewById(R.id.imageView_invoice_import_detail_delete).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(1, home.getPreferences(Context.MODE_PRIVATE).getInt("detailQuantity", 0));
    }

    /** Touch events on the drag layer, in its own coordinates; a pause between moves lets a frame lay out the dot. */
    private static void drag(View layer, float fromX, float fromY, float toX, float toY) {
        // All four events share one down time, and their event times step by 10 ms.
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, fromX, fromY, 0));
        idle();
        // The second move jumps straight to the target and the up there drops the selected line;
        // the final idle lets both lists update before the test reads them.
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /**
     * getChildAt covers only the rows currently laid out, not every adapter item, which is enough
     * for these short lists.
     */
    private static List<String> names(ListView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(text(list.getChildAt(i), id));
        return names;
    }

    @Test
    public void classifyingTurnsLinesIntoRecordsOnTheInvoiceDate() throws Exception {
        InvoiceImportActivity list = scanTwoAndOpenList();
        ((ListView) list.findViewById(R.id.listViewInvoice)).getChildAt(0).findViewById(R.id.imageButton_invoice_detail).performClick();
        // The detail image button on row 0 opens A's lines for classifying.
        DetailCategoryActivity classify = next(list, DetailCategoryActivity.class);
        final ListView top = (ListView) classify.findViewById(R.id.listView_detail_category_unclassified);
        ListView classified = (ListView) classify.findViewById(R.id.listView_detail_category_classified);
        View layer = classify.findViewById(R.id.relativeLayout_lights_dot_main);
        View traffic = classify.findViewById(R.id.relative_layout_btn_expense_category_traffic);
        // Drop points are computed as if the unclassified list, the classified list and then a
        // grid of category cells the size of the traffic button stack down from the drag layer's
        // top; each drag starts at x 10, 10 px into the grid's third row.
        float gridTop = top.getHeight() + classified.getHeight();
        int w = traffic.getWidth(), h = traffic.getHeight();
        assertEquals(Arrays.asList("牛奶  x 2   35", "麵包  x 1   30", "咖啡  x 1   50"),
                names(top, R.id.textView_detail_category_unclassified_name));

        // 牛奶 onto 交通 (middle of the top row)
        top.performItemClick(top.getChildAt(0), 0, 0);
        idle();
        // Clicking a line selects it, shown by the 0xFF90CAF9 background; the next drag moves the
        // selected line.
        assertEquals(0xFF90CAF9, ((ColorDrawable) top.getChildAt(0).getBackground()).getColor());
        // The point (1.5w, gridTop + h/2) is the centre of the second cell in the grid's first
        // row, the traffic category.
        drag(layer, 10, gridTop + 2 * h + 10, w * 1.5f, gridTop + h / 2f);
        assertEquals(Arrays.asList("麵包  x 1   30", "咖啡  x 1   50"), names(top, R.id.textView_detail_category_unclassified_name));
        assertEquals(Arrays.asList("牛奶  x 2   35"), names(classified, R.id.textView_detail_category_classified_name));

        // 麵包 onto the first classified row merges; 咖啡 onto 飲食 adds a row, which goes back to the list
        top.performItemClick(top.getChildAt(0), 0, 0);
        // y = top height + a quarter of the classified list's height falls inside its first row,
        // so 麵包 merges into 牛奶's classified row.
        drag(layer, 10, gridTop + 2 * h + 10, 20, top.getHeight() + classified.getHeight() / 4f);
        top.performItemClick(top.getChildAt(0), 0, 0);
        // x = w/2 is the first cell of the grid's first row, 飲食, which adds a second classified
        // row.
        drag(layer, 10, gridTop + 2 * h + 10, w / 2f, gridTop + h / 2f);
        assertEquals(Arrays.asList("牛奶  x 2   35 / 麵包  x 1   30", "咖啡  x 1   50"),
                names(classified, R.id.textView_detail_category_classified_name));
        // Deleting classified row 1 sends 咖啡 back to the unclassified list.
        classified.getChildAt(1).findViewById(R.id.button_detail_category_classified_delete).performClick();
        idle();
        assertEquals(Arrays.asList("咖啡  x 1   50"), names(top, R.id.textView_detail_category_unclassified_name));
        assertEquals(1, classified.getChildCount());

        // clickMenuItem on the shadow passes this item to the activity's menu handling without an
        // action bar.
        shadowOf(classify).clickMenuItem(R.id.action_bar_menu_detail_category_save);
        assertTrue(classify.isFinishing());
        // Reads every detail row ordered by Sort, together with its record's date and id.
        Cursor c = MyDBHelper.getDatabase(RuntimeEnvironment.getApplication()).rawQuery("SELECT m.RecordDate, d.ItemName,"
                + " d.ItemMoney, d.RecordID FROM MainRecord m JOIN RecordDetail d ON d.RecordID = m.RecordID ORDER BY d.Sort", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext())
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getLong(3));
        c.close();
        // Both lines share record 1 on the invoice date; 牛奶 is saved as 70, its unit price 35
        // times quantity 2, and 咖啡, sent back unclassified, is not saved.
        assertEquals(Arrays.asList("20160125 牛奶 70 1", "20160125 麵包 30 1"), rows);
        // Saving removes all three of A's stored lines, not only the two classified ones, leaving
        // C's single line.
        assertEquals(1, home.getPreferences(Context.MODE_PRIVATE).getInt("detailQuantity", 0));
    }

    @Test
    public void savingWithNothingClassifiedShowsItsDialog() throws Exception {
        InvoiceImportActivity list = scanTwoAndOpenList();
        ((ListView) list.findViewById(R.id.listViewInvoice)).getChildAt(1).findViewById(R.id.imageButton_invoice_detail).performClick();
        // Row 1 is C, whose single Tea line stays unclassified.
        DetailCategoryActivity classify = next(list, DetailCategoryActivity.class);
        shadowOf(classify).clickMenuItem(R.id.action_bar_menu_detail_category_save);
        // With nothing classified, the save stops at this dialog: the screen stays open and all 4
        // stored lines remain.
        assertEquals("商品未分類.", dialogMessage());
        assertFalse(classify.isFinishing());
        assertEquals(4, home.getPreferences(Context.MODE_PRIVATE).getInt("detailQuantity", 0));
    }

    @Test
    public void manualInvoiceOpensWithItsForm() {
        // Built directly without an intent, unlike the scanner, which is reached from home.
        ManulInvoiceActivity manual = Robolectric.buildActivity(ManulInvoiceActivity.class).setup().get();
        ViewGroup bar = (ViewGroup) manual.findViewById(R.id.imageButton_manul_invoice_save).getParent();
        // The save button's parent must hold exactly three children, each a shown ImageButton;
        // isShown also requires every ancestor to be visible.
        assertEquals(3, bar.getChildCount());
        for (int i = 0; i < 3; i++)
            assertTrue(bar.getChildAt(i) instanceof ImageButton && bar.getChildAt(i).isShown());
    }
}
