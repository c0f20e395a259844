/*
 * Tests the scavenger hunt screen: a scanned code marks its goal as found, raises the found/total
 * counter, shows a dialog or the goal's image, and reports the find to the server. The first test
 * sends a generated QR image through ScanQRActivity's real camera preview callback and passes the
 * scanner's result back to the hunt. The other test skips the camera with scanned, which hands
 * back a result intent carrying the code under "QR", the same extra the scanner sets. The
 * springboard, open, row and text helpers come from ReservationAndPriorityTest.
 */
package com.velnotra.saltlakecomiccon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kr4.simpleqrscanner.zbar.ZBarScannerView;
import com.velnotra.saltlakecomiccon.activities.detail.ScanQRActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ScavengerHuntActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.open;
import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.row;
import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.springboard;
import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScavengerHuntTest extends AppTestCase {

    /** A 640x480 NV21 camera frame showing the QR code of the text. */
    private static byte[] frame(String text) throws Exception {
        int w = 640, h = 480;
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes: 640*480*3/2 =
        // 460800 bytes in total.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Luma 255 is white, and chroma 128 is neutral, so the frame starts plain white before the
        // code is drawn.
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The 300x300 code is centred: (640 - 300) / 2 = 170 across and (480 - 300) / 2 =
                // 90 down. Only its dark modules are written, as luma 0.
                if (code.get(x, y)) nv21[(y + 90) * w + x + 170] = 0;
            }
        }
        return nv21;
    }

    /** Taps scan and hands the scanner's answer back to the hunt. */
    private static void scanned(ScavengerHuntActivity hunt, String code) throws Exception {
        hunt.findViewById(R.id.scan_button).performClick();
        // The click must start ScanQRActivity; the assertion fails before any result is delivered
        // if it starts something else.
        Intent scan = waitForNextActivity(hunt);
        assertEquals(ScanQRActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(hunt).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("QR", code));
    }

    private static String dialogTitle() {
        // Reads the most recent alert dialog, so it must be called after the dialog in question is
        // shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void scanningAHiddenCodeFindsItsGoalAndReportsIt() throws Exception {
        ScavengerHuntActivity hunt = open(springboard("503"), "Scavenger Hunt", ScavengerHuntActivity.class);
        assertEquals("0/3", text(hunt.getWindow().getDecorView(), R.id.total_scanned));
        ListView goals = (ListView) hunt.findViewById(R.id.scavenger_table);
        // A goal that has not been found shows "???" in place of its name.
        assertEquals("???", text(row(goals, 1), R.id.eventName));

        hunt.findViewById(R.id.scan_button).performClick();
        Intent scan = waitForNextActivity(hunt);
        // The camera permission is granted before the scanner is built, so that setup can open the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final ScanQRActivity scanner = Robolectric.buildActivity(ScanQRActivity.class, scan).setup().get();
        // Private fields are read by name, so renaming mScannerView or its camera field breaks
        // this test.
        ZBarScannerView view = ReflectionHelpers.getField(scanner, "mScannerView");
        Camera camera = ReflectionHelpers.getField(view, "camera");
        shadowOf(camera).invokePreviewCallback(frame("SLCC-HUNT-ROBOT"));
        // A decoded frame finishes the scanner, so polling isFinishing waits for the decode.
        waitFor("the scan", scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("SLCC-HUNT-ROBOT", result.getStringExtra("QR"));

        // Feeding the scanner's own result intent back ties the two halves together: the hunt
        // receives exactly what the scanner produced.
        shadowOf(hunt).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("Success", dialogTitle());
        assertEquals("Found: The Robot\nSomewhere in the exhibit hall.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("The Robot", text(row(goals, 1), R.id.eventName));
        // The report is sent asynchronously; the server then holds goal 32 as the only completed
        // goal for user 503 in event 8839.
        waitFor("the report", () -> server.completedGoals("503", "8839").equals(List.of("32")));
    }

    @Test
    public void eachFindRaisesTheCountAndTheLastCongratulates() throws Exception {
        springboard("501");   // goal 21, no hunt goal, is already done
        // Waiting here lets the stored goal 21 arrive before the hunt opens, which shows that a
        // goal from outside the hunt does not count toward the 0/3.
        waitFor("the completed goals", () -> MainApplication.getInstance().completed_goals.contains("21"));
        final ScavengerHuntActivity hunt = Robolectric.buildActivity(ScavengerHuntActivity.class).setup().get();
        View screen = hunt.getWindow().getDecorView();
        assertEquals("0/3", text(screen, R.id.total_scanned));
        scanned(hunt, "SLCC-HUNT-DRAGON");
        assertEquals("1/3", text(screen, R.id.total_scanned));
        // A goal with an image shows the overlay instead of a text dialog, so the latest dialog is
        // still the earlier "Processing" one.
        assertTrue(hunt.findViewById(R.id.qr_overlay).isShown());
        assertEquals("Processing", dialogTitle());   // no text dialog over the image
        waitFor("the goal's image", () -> ((ImageView) hunt.findViewById(R.id.qr_image)).getDrawable() != null);
        hunt.findViewById(R.id.qr_close).performClick();
        assertTrue(!hunt.findViewById(R.id.qr_overlay).isShown());

        // Scanning a code that was already found leaves the count unchanged.
        scanned(hunt, "SLCC-HUNT-DRAGON");
        assertEquals("1/3", text(screen, R.id.total_scanned));
        scanned(hunt, "SLCC-HUNT-ROBOT");
        assertEquals("2/3", text(screen, R.id.total_scanned));
        scanned(hunt, "SLCC-HUNT-WIZARD");
        assertEquals("3/3", text(screen, R.id.total_scanned));
        assertEquals("Congratulations!", dialogTitle());
        assertEquals("You found every hidden code! Show this screen at the info booth for your prize.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Four goals: 21 from before plus the three found here; the server's points total for user
        // 501 is then 70.
        waitFor("the reports", () -> server.completedGoals("501", "8839").size() == 4);
        assertEquals(70, server.points("501", "8839"));

        // A new screen shows 3/3 and the congratulation again, taken from the stored finds rather
        // than from this session.
        ScavengerHuntActivity again = Robolectric.buildActivity(ScavengerHuntActivity.class).setup().get();
        assertEquals("3/3", text(again.getWindow().getDecorView(), R.id.total_scanned));
        assertEquals("Congratulations!", dialogTitle());
    }
}
