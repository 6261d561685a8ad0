/*
 * Exercises the service offer screen through the OfferSteps helpers, which open it, wait for row
 * counts, read row models and tap row views. The tests cover paging while goods are picked, saving
 * and removing a service, repeated save replies, and submitting to checkout and back. Server state
 * persists between the steps of a test, so a later offer call sees what an earlier one saved.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoodsSnp;
import com.qs.qserp.model.vd.ERPService;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.qs.qserp.ui.vd.OfferSteps.await;
import static com.qs.qserp.ui.vd.OfferSteps.drawer;
import static com.qs.qserp.ui.vd.OfferSteps.list;
import static com.qs.qserp.ui.vd.OfferSteps.offer;
import static com.qs.qserp.ui.vd.OfferSteps.rows;
import static com.qs.qserp.ui.vd.OfferSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityInspectOfferTest extends AppTest {

    @Test
    public void goodsPickedForAFirstPageRowLandOnItAfterTheNextPageLoaded() {
        s.loginAs("zhangsan");
        // Scrolling to the last row loads the next page. await returns the models once 11 rows
        // exist, with the first-page row at index 0 and the new one at index 10.
        RecyclerView rv = offer(s, 3, 200, 10);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        List<ERPService> services = await(s, "second page", rv, 11);
        assertEquals("电池健康检测", services.get(0).getName());
        assertEquals("内饰清洗", services.get(10).getName());

        // Goods are picked for row 0 after the second page has arrived. Two taps on the same good
        // give one entry with count 2, and row 10 must stay without goods.
        tap(s, rv, 0, R.id.txt_addGod);
        s.waitFor(ActivityGoods.class);
        RecyclerView goods = list(s);
        await(s, "goods", goods, 10);
        tap(s, goods, 0, R.id.txt_add);
        tap(s, goods, 0, R.id.txt_add);
        s.menu(R.id.action_save);
        s.waitFor(ActivityInspectOffer.class);

        List<ERPGoodsSnp> booked = services.get(0).getGoods();
        assertEquals(1, booked.size());
        assertEquals("极护5W-40全合成机油4L", booked.get(0).getName());
        assertEquals(2, booked.get(0).getCount());
        assertTrue(services.get(10).getGoods().isEmpty());
    }

    @Test
    public void aSavedServiceStaysOnTheOfferUntilRemoved() {
        s.loginAs("zhangsan");
        // The offer has two rows before the save and three after reopening. It drops back to two
        // after the delete, and still has two after going back and opening once more.
        offer(s, 2, 100, 2);
        s.menu(R.id.action_next);
        s.waitFor(ActivityService.class);
        tap(s, drawer(s, FilterFragment.class, 5), 1, 0);
        tap(s, drawer(s, FilterOneFragment.class, 6), 2, 0);
        await(s, "维修 services", list(s), 6);
        s.menu(R.id.action_save);
        s.waitFor(ActivityInspectOffer.class);
        assertEquals("四轮定位", OfferSteps.<ERPService>rows(list(s)).get(2).getName());
        s.click(R.id.txt_save);
        // A successful save closes the screen, so the wait is for another activity to become
        // current.
        s.waitUntil("saved", () -> !(s.current() instanceof ActivityInspectOffer));
        assertTrue(s.toasted("保存成功"));

        RecyclerView rv = offer(s, 2, 100, 3);
        assertEquals("四轮定位", OfferSteps.<ERPService>rows(rv).get(2).getName());
        tap(s, rv, 2, R.id.rl_detele);
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(s, "removed", rv, 2);
        assertTrue(s.toasted("删除成功"));
        s.back();
        offer(s, 2, 100, 2);
    }

    @Test
    public void aFailedSaveCanBeSentAgain() {
        s.loginAs("zhangsan");
        // Record 4 awaits checkout on the server, but this screen was opened before that.
        double total = 0;
        for (ERPService service : OfferSteps.<ERPService>rows(offer(s, 4, 200, 3))) {
            total += service.getPrice() * service.getCount();
            for (ERPGoodsSnp goods : service.getGoods()) {
                total += goods.getPrice() * goods.getCount();
            }
        }
        assertEquals("提交结账:" + new java.text.DecimalFormat("#.##").format(total), s.text(R.id.txt_submit));
        // Each pass notes the toast count and waits for it to grow, so the second reply cannot be
        // taken for the first; both replies must carry the same refusal.
        for (int tap = 1; tap <= 2; tap++) {
            int toasts = ShadowToast.shownToastCount();
            s.click(R.id.txt_save);
            s.waitUntil("reply " + tap, () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("已提交结账,请勿修改", s.toast());
        }
    }

    @Test
    public void aSubmittedBillGoesToCheckoutAndBackToService() {
        s.loginAs("zhangsan");
        offer(s, 3, 200, 10);
        s.click(R.id.txt_submit);
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        s.waitUntil("submitted", () -> !(s.current() instanceof ActivityInspectOffer));
        assertTrue(s.toasted("已提交结账"));

        // Reopened with a different middle argument, the submitted bill hides the submit button
        // and the save button reads 结账. The save menu item then sends the bill back.
        offer(s, 3, 300, 10);
        assertEquals(View.GONE, s.view(R.id.txt_submit).getVisibility());
        assertEquals("结账", s.text(R.id.txt_save));
        s.menu(R.id.action_save);
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        s.waitUntil("sent back", () -> !(s.current() instanceof ActivityInspectOffer));
        assertTrue(s.toasted("已退回服务中"));
    }
}
