package com.velnotra.saltlakecomiccon;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnotra.saltlakecomiccon.activities.ActivityPassView;
import com.velnotra.saltlakecomiccon.activities.EpicManageActivity;
import com.velnotra.saltlakecomiccon.activities.SpringBoardActivity;
import com.velnotra.saltlakecomiccon.activities.detail.PriorityActivity;
import com.velnotra.saltlakecomiccon.activities.detail.ReservationActivity;
import com.velnotra.saltlakecomiccon.listadapters.EpicAdapter;
import com.velnotra.saltlakecomiccon.listadapters.PriorityAdapter;
import com.velnotra.saltlakecomiccon.model.EpicProduct;
import com.velnotra.saltlakecomiccon.model.PriorityItem;
import com.velnotra.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Clock;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.open;
import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.row;
import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.shown;
import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.springboard;
import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.text;
import static com.velnotra.saltlakecomiccon.ReservationAndPriorityTest.waitForText;
import static com.velnotra.saltlakecomiccon.ScheduleTest.waitForBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoOpsAndPassTest extends AppTestCase {

    /**
     * Day 1 is server.firstDay(); for example, clockAt(1, 13, 10) fixes the clock at 13:10 on that
     * day in the system zone.
     */
    private void clockAt(int day, int hour, int minute) {
        ZoneId zone = ZoneId.systemDefault();
        server.setClock(Clock.fixed(server.firstDay().plusDays(day - 1).atTime(hour, minute).atZone(zone).toInstant(), zone));
    }

    private ActivityPassView openPass(Intent intent) throws Exception {
        assertEquals(ActivityPassView.class.getName(), intent.getComponent().getClassName());
        // The QR image loads asynchronously, so the pass is returned only once it has a drawable.
        final ActivityPassView pass = Robolectric.buildActivity(ActivityPassView.class, intent).setup().get();
        waitFor("the QR image", () -> ((ImageView) pass.findViewById(R.id.qr_image)).getDrawable() != null);
        return pass;
    }

    /** The springboard's pass row with this title, or null. */
    private View passRow(ViewGroup passes, String title) {
        // Linear scan over the pass rows, matched on product_name text.
        for (int i = 0; i < passes.getChildCount(); i++) {
            if (text(passes.getChildAt(i), R.id.product_name).equals(title)) return passes.getChildAt(i);
        }
        return null;
    }

    private int ribbon(ActivityPassView pass) {
        // The resource the badge background was built from, compared against R.drawable ids.
        return shadowOf(pass.findViewById(R.id.badge_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void attachesAndRemovesPhotoOps() throws Exception {
        EpicManageActivity screen = open(springboard("501"), "Photo Ops", EpicManageActivity.class);
        // The status line shows the user's email once the photos have loaded.
        waitForText(screen, R.id.status_view, "demo@example.com");
        ListView list = (ListView) screen.findViewById(R.id.epic_product_table);
        assertTrue(list.isShown());
        // Lets the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View photo = list.getChildAt(0), autograph = row(list, 1);
        assertEquals("Photo Op: Alex Rivera", text(photo, R.id.product_name));
        // ATTACH marks an op not yet attached and REMOVE one already attached.
        assertEquals("ATTACH", text(photo, R.id.product_button));
        assertEquals("REMOVE", text(autograph, R.id.product_button));
        assertTrue(text(autograph, R.id.product_description).startsWith("Group 3 @ "));
        assertTrue(!shown(autograph, R.id.epic_icon));

        photo.findViewById(R.id.product_button).performClick();
        // The label flips at once on click; the adapter item's flag is then polled until the
        // server has answered.
        assertEquals("REMOVE", text(photo, R.id.product_button));
        waitFor("the attach", () -> ((EpicProduct) list.getAdapter().getItem(0)).attached);
        // Two ops are attached for user 501 in event 8839: the new one and the one already
        // attached.
        assertEquals(2, server.attachedPhotoOps("501", "8839").size());
        // the row on screen, redrawn, now removes what it attached
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again because the redraw can replace the view.
        list.getChildAt(0).findViewById(R.id.product_button).performClick();
        // After the removal only the op that was already attached, "9002", remains.
        waitFor("the removal", () -> server.attachedPhotoOps("501", "8839").equals(List.of("9002")));
    }

    @Test
    public void noPhotosBoughtOffersTheStorePage() throws Exception {
        // The springboard is set up for user 503 before the server stops, and the screen is then
        // built directly.
        springboard("503");
        StandInServer.stop();
        EpicManageActivity screen = Robolectric.buildActivity(EpicManageActivity.class).setup().get();
        waitForText(screen, R.id.status_view, "Photos Failed to Load");
        assertTrue(!screen.findViewById(R.id.no_photos).isShown());
        server = StandInServer.start();
        // The retry button of the failure dialog reloads against the restarted server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForText(screen, R.id.status_view, "No Photos Purchased");
        assertTrue(screen.findViewById(R.id.no_photos).isShown());
        screen.findViewById(R.id.no_photo_button).performClick();
        // The store page opens as an https ACTION_VIEW intent.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https", store.getData().getScheme());
    }

    @Test
    public void unverifiedEmailCanRetryAndResend() throws Exception {
        springboard("502");
        EpicManageActivity screen = Robolectric.buildActivity(EpicManageActivity.class).setup().get();
        waitForText(screen, R.id.status_view, "Email Not Verified");
        assertTrue(screen.findViewById(R.id.email_verify).isShown());

        screen.findViewById(R.id.resend_email).performClick();
        // The Success dialog appears at once on resend; the email is then recorded by the server.
        assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        waitFor("the email", () -> server.activationEmails().equals(List.of("pending@example.com")));

        screen.findViewById(R.id.try_again).performClick();
        // Try again hides the verify panel while it reloads.
        assertTrue(!screen.findViewById(R.id.email_verify).isShown());
        waitForText(screen, R.id.status_view, "Email Not Verified");
        // Two photo requests: the first load and the retry.
        assertEquals(2, server.requests().stream().filter(r -> r.endsWith("/RFID/app_get_photos/502/8839")).count());
    }

    @Test
    public void panelPassIsValidOnlyAroundItsPanel() throws Exception {
        SpringBoardActivity board = springboard("501");
        ReservationActivity reservations = open(board, "Panel Reservations", ReservationActivity.class);
        // Totals read booked/allowed; booking the first panel takes it from 0/3 to 1/3.
        waitForText(reservations, R.id.reserved_panel_total, "0/3");
        row((ListView) reservations.findViewById(R.id.reservation_item_table), 0).findViewById(R.id.product_button).performClick();
        waitForText(reservations, R.id.reserved_panel_total, "1/3");
        // The springboard lists the booked panel as a pass (mode 9: no button, no image); a tap opens it.
        SpringBoardActivity again = Robolectric.buildActivity(SpringBoardActivity.class, board.getIntent()).setup().get();
        final ViewGroup passes = (ViewGroup) again.findViewById(R.id.springboard_passes);
        waitFor("the pass", () -> passRow(passes, "Opening Ceremony") != null);
        View opening = passRow(passes, "Opening Ceremony");
        assertTrue(!shown(opening, R.id.button_area) && !shown(opening, R.id.image_area));
        opening.findViewById(R.id.item_background).performClick();
        Intent intent = shadowOf(again).getNextStartedActivity();

        // At 7:00 the pass asks the server to validate panel 1001 for event 8839.
        clockAt(1, 7, 0);
        ActivityPassView early = openPass(intent);
        assertEquals("Opening Ceremony", text(early.getWindow().getDecorView(), R.id.priority_name));
        waitFor("the check", () -> server.requests().stream().anyMatch(r -> r.contains("/RFID/validatePanelTime/1001/8839")));
        clockAt(1, 9, 45);
        final ActivityPassView valid = openPass(intent);
        waitFor("the pass to be valid", () -> !valid.findViewById(R.id.expire_view).isShown());
        // The early pass was answered before the valid one was asked: it stays marked expired.
        assertTrue(early.findViewById(R.id.expire_view).isShown());
        // An expired pass hides its badge.
        assertTrue(!early.findViewById(R.id.badge_status).isShown());
    }

    @Test
    public void fastPassRibbonFollowsTheBookedTime() throws Exception {
        springboard("501");
        PriorityActivity priority = Robolectric.buildActivity(PriorityActivity.class).setup().get();
        // Fast passes allowed are two; booking one needs the row button and then the date picker.
        waitForText(priority, R.id.priority_total, "0/2");
        ListView list = (ListView) priority.findViewById(R.id.priority_item_table);
        row(list, 0).findViewById(R.id.product_button).performClick();
        ListView picker = (ListView) priority.findViewById(R.id.date_selector_list);
        row(picker, 0).performClick();
        row(picker, 0).performClick();
        waitForText(priority, R.id.priority_total, "1/2");
        ArrayList<PriorityItem> booked = new ArrayList<>();
        booked.add((PriorityItem) list.getAdapter().getItem(0));
        // A display-mode-9 adapter over the booked item alone gives a row whose tap opens the
        // pass.
        new PriorityAdapter(priority, booked, 9, priority, true).getView(0, null, list).findViewById(R.id.item_background).performClick();
        Intent intent = shadowOf(priority).getNextStartedActivity();

        clockAt(1, 13, 10);
        final ActivityPassView during = openPass(intent);
        assertTrue(during.findViewById(R.id.badge_status).isShown());
        // At 13:10 the ribbon is smribbongood; at 13:30, on the next pass, it is smribbon.
        waitFor("the good ribbon", () -> ribbon(during) == R.drawable.smribbongood);
        clockAt(1, 13, 30);
        final ActivityPassView after = openPass(intent);
        waitFor("the plain ribbon", () -> ribbon(after) == R.drawable.smribbon);
    }

    @Test
    public void photoOpRowsByDisplayMode() throws Exception {
        springboard("501");
        EpicManageActivity screen = Robolectric.buildActivity(EpicManageActivity.class).setup().get();
        waitForText(screen, R.id.status_view, "demo@example.com");
        ListView list = (ListView) screen.findViewById(R.id.epic_product_table);
        ArrayList<EpicProduct> ops = new ArrayList<>();
        ops.add((EpicProduct) list.getAdapter().getItem(1));
        // In display mode 0 this item's row has no button area.
        assertTrue(!shown(new EpicAdapter(screen, ops, 0, list).getView(0, null, list), R.id.button_area));

        // a row reused for a product with no image shows none
        EpicProduct noImage = (EpicProduct) list.getAdapter().getItem(0);
        // An empty imageURL stands for a product with no image.
        noImage.imageURL = "";
        EpicAdapter both = new EpicAdapter(screen, new ArrayList<>(List.of(ops.get(0), noImage)), 0, list);
        View reused = both.getView(0, null, list);
        waitForBitmap((ImageView) reused.findViewById(R.id.product_image));
        // The row that loaded a bitmap for position 0 is reused as the convertView for position 1
        // and must end with no drawable.
        assertNull(((ImageView) both.getView(1, reused, list).findViewById(R.id.product_image)).getDrawable());

        // In display mode 9 the row has no button and its tap opens the pass for that item.
        View row = new EpicAdapter(screen, ops, 9, list).getView(0, null, list);
        assertTrue(!shown(row, R.id.button_area));
        row.findViewById(R.id.item_background).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull(intent);
        // The qr extra carries the QR URL for this product in event 8839.
        assertEquals("https://qr.example/qrcode/EP8839-9002?l=pen", intent.getStringExtra("qr"));
        ActivityPassView pass = openPass(intent);
        assertEquals("Autograph: Morgan Lee", text(pass.getWindow().getDecorView(), R.id.priority_name));
    }
}
