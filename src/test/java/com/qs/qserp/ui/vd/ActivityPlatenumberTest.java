package com.qs.qserp.ui.vd;

import android.widget.Spinner;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.camera.PlateActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ActivityPlatenumberTest extends AppTest {

    /** A short plate is refused; a known plate opens the vehicle info with the shop's data of that vehicle. */
    @Test
    public void looksUpKnownVehicle() {
        s.loginAs("zhangsan");
        s.start(ActivityPlatenumber.class);
        s.type(R.id.et_platenumber, "川A3N6");
        s.menu(R.id.action_next);
        assertTrue(s.toasted("车牌号至少6位"));
        assertTrue(s.current() instanceof ActivityPlatenumber);

        s.type(R.id.et_platenumber, "川A3N6H2");
        s.menu(R.id.action_next);
        s.waitFor(ActivityVehicleinfo.class);
        s.waitUntil("vehicle data", () -> s.text(R.id.tv_brand).equals("宝马  3系"));
        assertEquals("川A3N6H2  (蓝牌照)", s.text(R.id.tv_platenumber));
        assertEquals("孙浩", s.text(R.id.et_username));
        assertEquals("72300", s.text(R.id.et_miles));
    }

    /** The scan screen hands the confirmed plate and type back to the plate entry; an empty plate is refused. */
    @Test
    public void scanFillsPlate() {
        s.loginAs("zhangsan");
        s.start(ActivityPlatenumber.class);
        s.click(R.id.img_scan);
        s.waitFor(PlateActivity.class);
        s.click(R.id.btn_confirm);
        assertTrue(s.toasted("请输入车牌号"));
        s.type(R.id.et_plate, "川b6f2w9");
        ((Spinner) s.view(R.id.sp_platetype)).setSelection(0); // 黄牌照
        s.click(R.id.btn_confirm);
        s.waitFor(ActivityPlatenumber.class);
        assertEquals("川B6F2W9", s.text(R.id.et_platenumber));
        assertEquals(0, ((Spinner) s.view(R.id.plate_type)).getSelectedItemPosition());
    }
}
