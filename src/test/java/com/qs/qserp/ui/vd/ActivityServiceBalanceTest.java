/*
 * Checks checkout of record 4, reached from its offer screen. Checkout is refused without a pay
 * type, succeeds once a pay type and memo are given, and is refused for the same bill on a second
 * attempt.
 */
package com.qs.qserp.ui.vd;

import android.widget.RadioGroup;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static com.qs.qserp.ui.vd.OfferSteps.offer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityServiceBalanceTest extends AppTest {

    /** Opens checkout from the offer of a bill awaiting it (record 4), as the 结账 button does. */
    private RadioGroup openCheckout() {
        offer(s, 4, 300, 3);
        s.click(R.id.txt_save);
        s.waitFor(ActivityServiceBalance.class);
        RadioGroup payTypes = s.view(R.id.rg_pay_type);
        s.waitUntil("pay types", () -> payTypes.getChildCount() == 5);
        return payTypes;
    }

    @Test
    public void aBillIsCheckedOutOnceWithTheChosenPayType() {
        s.loginAs("zhangsan");
        RadioGroup payTypes = openCheckout();
        // Pay-type buttons are addressed as radio_sta plus their index, so radio_sta + 1 is the
        // second one.
        assertEquals("微信支付", s.text(R.id.radio_sta + 1));
        s.click(R.id.btn_save);
        assertTrue(s.toasted("请选择支付方式"));
        assertTrue(s.current() instanceof ActivityServiceBalance);

        s.type(R.id.et_memo, "已开发票");
        s.click(R.id.radio_sta + 1);
        s.click(R.id.btn_save);
        // Success is seen as the checkout screen closing, followed by the 结账成功 toast.
        s.waitUntil("checked out", () -> !(s.current() instanceof ActivityServiceBalance));
        assertTrue(s.toasted("结账成功"));

        s.back();
        // The second attempt chooses a different pay type, so the refusal does not depend on which
        // pay type was picked.
        openCheckout();
        s.click(R.id.radio_sta);
        s.click(R.id.btn_save);
        s.waitUntil("refused", () -> s.toasted("该单已结账"));
    }
}
