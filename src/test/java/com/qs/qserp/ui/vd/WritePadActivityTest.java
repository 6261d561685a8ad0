/*
 * Starts screens directly with an intent and checks what they hand back or show. The signature
 * test draws on the pad's first child view with synthetic touch strokes, then reads the result
 * intent and the bitmap file it names. The second test first shows a work screen refusing to open
 * before sign-in, then opens four screens in turn from the current activity and reads each title.
 */
package com.qs.qserp.ui.vd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.BottomNavActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app starts, started as a device's shell starts them (am start: no caller). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritePadActivityTest extends AppTest {

    /** Drawn, cleared, drawn again and described: OK saves the second stroke where asked and returns it; cancel saves nothing. */
    @Test
    public void signatureIsSavedWhereAskedAndReturned() throws Exception {
        s.loginAs(StockSteps.USER);
        // A fresh temporary folder, so the closing count of files sees only what this test saved.
        File dir = Files.createTempDirectory("sign").toFile();
        WritePadActivity pad = s.start(WritePadActivity.class, WritePadActivity.KEY_SIGN_PATH, dir.getPath(),
                WritePadActivity.KEY_WITH_DESC, true);
        View paint = ((FrameLayout) s.view(R.id.tablet_view)).getChildAt(0);
        stroke(paint, 100, 100, 300, 300);
        s.click(R.id.tablet_clear);
        // Drawn after the clear: 200 wide by 50 tall.
        stroke(paint, 50, 300, 250, 350);
        s.type(R.id.signature_desc, "车主本人签字");
        s.click(R.id.tablet_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        Intent result = shadowOf(pad).getResultIntent();
        assertEquals("车主本人签字", result.getStringExtra(WritePadActivity.KEY_SIGN_DESC));
        File sign = new File(result.getStringExtra(WritePadActivity.KEY_SIGN_PATH));
        assertEquals(dir, sign.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(sign.getPath());
        // The file is expected to be about 600 px tall (±1). With only the second stroke, 200×50
        // is 4:1, so about 2400 wide, past the 3×600 = 1800 bound; had the cleared stroke stayed,
        // the box from (50,100) to (300,350) would be 250×250 and fail.
        assertEquals(600, image.getHeight(), 1);
        assertTrue("only the 200x50 stroke: " + image.getWidth(), image.getWidth() > 3 * image.getHeight());

        // No KEY_WITH_DESC extra this time, so the description row is expected to be hidden.
        WritePadActivity plain = s.start(WritePadActivity.class, WritePadActivity.KEY_SIGN_PATH, dir.getPath());
        assertEquals(View.GONE, s.view(R.id.ll_signature).getVisibility());
        s.click(R.id.tablet_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());
        // Still one file, the signature saved by OK above; cancel added none.
        assertEquals(1, dir.list().length);
    }

    /** Signed in, each opens with its title; before sign-in a work screen says so and closes. */
    @Test
    public void otherShellStartedScreensOpen() {
        // Built and created before any login; the screen is expected to finish itself during
        // create and to toast.
        ActivityController<ActivityPayOffer> early = Robolectric.buildActivity(ActivityPayOffer.class).create();
        assertTrue(early.get().isFinishing());
        assertTrue(s.toasted("用户数据异常，请重新登录"));
        // Ends the refused activity's lifecycle before signing in.
        early.destroy();

        s.loginAs(StockSteps.USER);
        Class<?>[] screens = {ActivityRepairAssign.class, ActivityPayOffer.class, ClientSpectActicity.class, BottomNavActivity.class};
        // Titles line up with the screens by index.
        String[] titles = {"维修派工", "提交结账", "客户管理", "TabbarTest"};
        for (int i = 0; i < screens.length; i++) {
            // The intent names only the class, with no extras, and carries NEW_TASK as a shell
            // start does.
            s.start(new Intent(s.current(), screens[i]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            assertEquals(titles[i], s.current().getTitle().toString());
            // Back closes it, so the next screen starts from the same activity below.
            s.back();
        }
    }

    /** A finger drawing a straight stroke from (x1, y1) to (x2, y2). */
    private void stroke(View v, float x1, float y1, float x2, float y2) {
        // All four events share down time t; the moves and the up come 20, 40 and 60 ms later, the
        // first move at the midpoint, e.g. (100,100)→(300,300) passes (200,200).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
        s.pump();
    }
}
