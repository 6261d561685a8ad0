/*
 * Tests the detail screen of one inspection item, ActivityInspectItemDetail, on a record that
 * InspectFixture creates before each test and removes after it. openBrakes logs in as the
 * fixture's user, opens the record's checklist and taps row 4 to reach 制动系统 with its three
 * sub-items; rating and pictures then read from that screen. The first case rates each sub-item,
 * writes a memo, takes a photo through the simulated camera of cameraReturns, waits until the
 * upload is reachable, saves, and checks the server record. It then deletes the local photo and
 * waits for the screen to fetch it from the image host. The second case deletes a stored photo and
 * shows that the item becomes read-only once the report is generated.
 */
package com.qs.qserp.ui.vd;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.lorlalin.domain.vd.VDPicture;
import com.qs.qserp.AppApplication;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.testing.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityInspectItemDetailTest extends AppTest {
    /**
     * JUnit makes a new instance for each test, so f is null in removeRecord only when the
     * fixture's constructor threw.
     */
    private InspectFixture f;

    @Before
    public void receiveVehicle() {
        f = new InspectFixture();
    }

    @After
    public void removeRecord() {
        if (f != null) {
            f.remove();
        }
    }

    /** The checklist of the record, then a tap on the row of 制动系统 (row 4: 发动机舱, 2 items, 底盘制动, it). */
    private ActivityInspectItemDetail openBrakes() {
        s.loginAs(InspectFixture.USER);
        s.start(ActivityInspectItem.class, "recordid", f.recordid, "platenumber", f.plate);
        RecyclerView items = s.view(R.id.recyclerViewItem);
        s.waitUntil("checklist", () -> !((BaseQuickAdapter<?, ?>) items.getAdapter()).getData().isEmpty());
        s.tapRow(items, 4);
        ActivityInspectItemDetail d = s.waitFor(ActivityInspectItemDetail.class);
        RecyclerView subs = s.view(R.id.rv_inspect_item_sub);
        // Three sub-item rows mean the brake item has loaded; rating indexes these rows 0 to 2.
        s.waitUntil("sub-items", () -> subs.getAdapter().getItemCount() == 3);
        return d;
    }

    private RadioButton rating(int row, int index) {
        RecyclerView subs = s.view(R.id.rv_inspect_item_sub);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. The radio
        // buttons are the children of the status layout, in display order.
        ViewGroup buttons = subs.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.auto_wraped_layout_status);
        return (RadioButton) buttons.getChildAt(index);
    }

    private BaseQuickAdapter<VDPicture, ?> pictures() {
        // The cast takes the picture list's adapter as one holding VDPicture items.
        return (BaseQuickAdapter<VDPicture, ?>) ((RecyclerView) s.view(R.id.rv_pictures)).getAdapter();
    }

    /** The camera app writes its picture where the app asked and returns to the screen, as on a device. */
    private void cameraReturns(Activity a, Intent camera) throws Exception {
        // The picture goes to the Uri that the app put in EXTRA_OUTPUT, as a 1600 x 1200 JPEG
        // whose pixels are all black.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = a.getContentResolver().openOutputStream(out)) {
            ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", os);
        }
        // Leaving for the camera and coming back is replayed as pause, stop, restart and start,
        // then the result, then resume. Android delivers them in this order, so the screen handles
        // the result before it resumes.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(a);
        device.callActivityOnStop(a);
        device.callActivityOnRestart(a);
        device.callActivityOnStart(a);
        // The result carries no data Intent; the picture exists only at the output Uri written
        // above.
        shadowOf(a).callOnActivityResult(201, Activity.RESULT_OK, null);
        device.callActivityOnResume(a);
        s.pump();
    }

    /**
     * Sends a plain GET to the URL, returns just the HTTP status, and disconnects whether or not
     * the call throws.
     */
    private static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void itemRecordedWithRatingsMemoAndPhotoShownAgainFromImageUrl() throws Exception {
        ActivityInspectItemDetail d = openBrakes();
        assertEquals("检测录入制动系统", d.getTitle().toString());
        // Index 2 of the first row's ratings is 需更换.
        assertEquals("需更换", rating(0, 2).getText().toString());
        rating(0, 2).performClick();
        rating(1, 1).performClick();
        rating(2, 0).performClick();
        // Clicking index 2 of row 0 leaves index 0 unchecked, so the buttons of a row act as one
        // choice.
        assertFalse(rating(0, 0).isChecked());
        s.type(R.id.et_memo, "前片剩余2mm");

        s.tapRow(s.view(R.id.rv_pictures), 0);
        // The newest external intent is the camera request started by tapping picture row 0.
        Intent camera = s.external().get(s.external().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        cameraReturns(d, camera);
        // Row 0 keeps its place as the camera slot, so one photo makes two rows and the photo sits
        // at index 1.
        s.waitUntil("photo added", () -> pictures().getItemCount() == 2);
        String name = pictures().getItem(1).getPictureurl();
        // The image path is user/recordid/name, the same path that the server record later stores
        // as pictureurl.
        String url = AppApplication.IMAGE_URL + InspectFixture.USER + "/" + f.recordid + "/" + name;
        // A failed connection counts as not yet uploaded, so the wait keeps retrying until the
        // status is 200.
        s.waitUntil("photo uploaded to " + url, () -> {
            try {
                return status(url) == 200;
            } catch (Exception e) {
                return false;
            }
        });

        s.menu(R.id.action_save);
        s.waitFor(ActivityInspectItem.class);
        assertTrue(s.toasted("保存成功"));
        assertEquals("已检测(1)", s.text(R.id.rb_inspected));
        JsonNode record = InspectFixture.ok("get_inspectitem_record", "{\"recordid\":\"" + f.recordid + "\",\"itemid\":\"11\"}");
        assertEquals("前片剩余2mm", record.path("memo").asText());
        // findValuesAsText gathers every rs of the sub-records. The clicks at indexes 2, 1 and 0
        // were stored as 3, 2 and 1, each being the clicked index plus one.
        assertEquals("[3, 2, 1]", record.path("itemSubRecords").findValuesAsText("rs").toString());
        assertEquals(InspectFixture.USER + "/" + f.recordid + "/" + name, record.path("pictures").path(0).path("pictureurl").asText());

        // on a device without the taken file the photo comes from the image host
        Files.delete(Paths.get(AppApplication.tmpPic, InspectFixture.USER, "" + f.recordid, name));
        // The log's current size marks where reading starts, so only lines written after the item
        // is reopened are searched.
        long mark = Files.size(Session.ROBOT_LOG);
        s.tapRow(s.view(R.id.recyclerViewItem), 4);
        s.waitFor(ActivityInspectItemDetail.class);
        s.waitUntil("photo fetched from " + url, () -> {
            try {
                byte[] log = Files.readAllBytes(Session.ROBOT_LOG);
                // From the mark onward, the log must show the image host's GET of this exact path
                // answered with 200.
                return new String(log, (int) mark, log.length - (int) mark, "UTF-8")
                        .contains("GET images.app.example/" + InspectFixture.USER + "/" + f.recordid + "/" + name + " -> 200");
            } catch (Exception e) {
                return false;
            }
        });
        // The saved rating comes back on reopening, so index 2 of row 0 is checked.
        assertTrue(rating(0, 2).isChecked());
    }

    @Test
    public void photoRemovedAndFinishedInspectionNotChanged() {
        // A photo is stored on the server before the screen opens, so the list shows the camera
        // slot plus this photo.
        InspectFixture.ok("add_picture", "{\"id\":0,\"recordid\":" + f.recordid + ",\"itemid\":11,\"picturetypecode\":100,"
                + "\"pictureurl\":\"a1b2c3.jpg\"}");
        openBrakes();
        s.waitUntil("stored photo", () -> pictures().getItemCount() == 2);
        s.tapRow(s.view(R.id.rv_pictures), 1);
        assertTrue(s.dialogText().contains("是否确认删除此图片？"));
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        s.waitUntil("photo removed", () -> s.toasted("图片已删除"));
        assertEquals(1, pictures().getItemCount());
        // Deleting in the screen also removes the picture from the server record, which now has
        // none.
        assertEquals(0, InspectFixture.ok("get_inspectitem_record", "{\"recordid\":\"" + f.recordid + "\",\"itemid\":\"11\"}")
                .path("pictures").size());

        // once the report is made the item is read-only and a save is refused
        f.rate(21, 211, 1);
        InspectFixture.ok("generate_inspect_report", "{\"recordid\":" + f.recordid + "}");
        s.back();
        s.tapRow(s.view(R.id.recyclerViewItem), 4);
        s.waitFor(ActivityInspectItemDetail.class);
        // After the report the reopened item has no picture rows at all, not even the camera slot,
        // and its memo is disabled.
        s.waitUntil("read-only record", () -> pictures().getItemCount() == 0 && !s.view(R.id.et_memo).isEnabled());
        assertFalse(rating(0, 0).isEnabled());
        // Save is still in the menu, but it is refused with a toast and the screen stays open.
        s.menu(R.id.action_save);
        assertTrue(s.toasted("检测已完成，无法修改数据"));
        assertTrue(s.current() instanceof ActivityInspectItemDetail);
    }
}
