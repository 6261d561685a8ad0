/*
 * Edits the first service of an offer and checks that its price, count and a removed good reach
 * the offer row after saving.
 */
package com.qs.qserp.ui.vd;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.qs.qserp.R;
import com.qs.qserp.model.vd.ERPGoodsSnp;
import com.qs.qserp.model.vd.ERPService;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.util.List;

import static com.qs.qserp.ui.vd.OfferSteps.await;
import static com.qs.qserp.ui.vd.OfferSteps.list;
import static com.qs.qserp.ui.vd.OfferSteps.offer;
import static com.qs.qserp.ui.vd.OfferSteps.rows;
import static com.qs.qserp.ui.vd.OfferSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityOfferEditTest extends AppTest {

    @Test
    public void theEditedPriceCountAndRemovedGoodGoBackToTheOfferRow() {
        s.loginAs("zhangsan");
        RecyclerView rv = offer(s, 1, 100, 4);
        ERPService before = OfferSteps.<ERPService>rows(rv).get(0);
        int goodsCount = before.getGoods().size();
        tap(s, rv, 0, R.id.rl_edit);
        s.waitFor(ActivityOfferEdit.class);

        s.click(R.id.rl_edit);
        s.type(R.id.edt_price, "100");
        // A count of 0 is refused with a toast; 2 is then accepted.
        s.type(R.id.edt_number, "0");
        s.click(R.id.txt_submit);
        assertTrue(s.toasted("数量不能为0"));
        s.type(R.id.edt_number, "2");
        s.click(R.id.txt_submit);
        RecyclerView goods = list(s);
        // Read before deleting so its snp_id can be matched later.
        ERPGoodsSnp removed = OfferSteps.<ERPGoodsSnp>rows(goods).get(0);
        tap(s, goods, 0, R.id.rl_detele);
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The edit list shrinks by one, unlike the saved row checked below.
        await(s, "goods left", goods, goodsCount - 1);
        s.click(R.id.txt_save);

        s.waitFor(ActivityInspectOffer.class);
        ERPService after = OfferSteps.<ERPService>rows(list(s)).get(0);
        assertEquals(100f, after.getPrice(), 0);
        assertEquals(2, after.getCount());
        List<ERPGoodsSnp> kept = after.getGoods();
        // The removed good is not dropped: the row keeps the original number of goods, with that
        // good last and its delete flag set to 1.
        assertEquals(goodsCount, kept.size());
        assertEquals(removed.getSnp_id(), kept.get(goodsCount - 1).getSnp_id());
        assertEquals(1, kept.get(goodsCount - 1).getDelete());
    }
}
