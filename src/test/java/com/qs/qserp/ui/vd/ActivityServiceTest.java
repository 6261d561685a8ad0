/*
 * Walks the service picker reached from record 2's offer. It picks a service through the category
 * drawers, adds a new category with its first service, removes one on the chosen-services review,
 * and saves back to the offer. The list returned by the first await is read again later, so it
 * must reflect the changes the other screens make.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPService;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.List;

import static com.qs.qserp.ui.vd.OfferSteps.await;
import static com.qs.qserp.ui.vd.OfferSteps.drawer;
import static com.qs.qserp.ui.vd.OfferSteps.list;
import static com.qs.qserp.ui.vd.OfferSteps.offer;
import static com.qs.qserp.ui.vd.OfferSteps.rows;
import static com.qs.qserp.ui.vd.OfferSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityServiceTest extends AppTest {

    @Test
    public void servicesPickedByCategoryAndANewOneReviewedAndReturnedToTheOffer() {
        s.loginAs("zhangsan");
        offer(s, 2, 100, 2);
        s.menu(R.id.action_next);
        s.waitFor(ActivityService.class);
        // 美容 -> 精致洗车: the category's services are listed, the one tapped is chosen.
        tap(s, drawer(s, FilterFragment.class, 5), 2, 0);
        tap(s, drawer(s, FilterOneFragment.class, 3), 0, 0);
        RecyclerView rv = list(s);
        List<ERPService> services = await(s, "美容 services", rv, 3);
        assertEquals("美容", s.text(R.id.txt_category));
        // The first service already carries count 1. Adding row 1 therefore brings the chosen
        // total to two.
        assertEquals(1, services.get(0).getCount());
        tap(s, rv, 1, R.id.txt_add);
        assertEquals("已选服务： × 2", s.text(R.id.tv_service));

        // A new category with its first service: both names are required.
        s.menu(R.id.action_add);
        drawer(s, AddServiceFragment.class, 5);
        // Confirming the drawer opens the name form. Submitting with only the service name is
        // refused, with a prompt naming the missing main category.
        OfferSteps.click(s, R.id.btn_confirm);
        s.type(R.id.edt_nextName, "前挡贴膜");
        s.click(R.id.txt_submit);
        assertTrue(s.toasted("请输入主分类名称"));
        s.type(R.id.edt_name, "贴膜");
        s.click(R.id.txt_submit);
        await(s, "new service", rv, 4);
        // The new service is appended as the fourth row of the same list and counted as chosen,
        // which takes the total to three.
        assertEquals("前挡贴膜", services.get(3).getName());
        assertEquals("已选服务： × 3", s.text(R.id.tv_service));

        // 已选服务: 全车打蜡 is dropped there; back keeps the review's list.
        s.click(R.id.rl_more);
        s.waitFor(ActivityServiceDetail.class);
        RecyclerView chosen = list(s);
        await(s, "chosen", chosen, 3);
        // Row 1 of the review is 全车打蜡. Removing it needs the dialog's positive button, and the
        // list drops from three to two.
        tap(s, chosen, 1, R.id.rl_edit);
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        await(s, "chosen", chosen, 2);
        s.back();
        s.waitFor(ActivityService.class);
        assertEquals("已选服务： × 2", s.text(R.id.tv_service));
        // Back on the picker, row 1's count has dropped to zero, so the removal made on the review
        // carries over.
        assertEquals(0, services.get(1).getCount());

        s.menu(R.id.action_save);
        s.waitFor(ActivityInspectOffer.class);
        List<ERPService> offer = rows(list(s));
        // The offer now lists four services, with the new one last. It has id 0 and carries this
        // offer's record id 2.
        assertEquals(4, offer.size());
        assertEquals("精致洗车", offer.get(2).getName());
        assertEquals("前挡贴膜", offer.get(3).getName());
        assertEquals(0, offer.get(3).getId());
        assertEquals(2, offer.get(3).getRecord_id());
    }
}
