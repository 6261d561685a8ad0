package com.qs.qserp.ui.vd;

import android.widget.Spinner;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.camera.PlateActivity;
import org.junit.Test;

public class ScratchGreenTest extends AppTest {
    @Test
    public void green() {
        s.loginAs("lisi");
        s.start(ActivityPlatenumber.class);
        s.click(R.id.img_scan);
        s.waitFor(PlateActivity.class);
        s.type(R.id.et_plate, "川AD12345");
        ((Spinner) s.view(R.id.sp_platetype)).setSelection(5);
        s.click(R.id.btn_confirm);
        s.waitFor(ActivityPlatenumber.class);
        System.out.println("GREEN: " + s.text(R.id.et_platenumber) + " sel " + ((Spinner) s.view(R.id.plate_type)).getSelectedItemPosition() + " toast " + s.toast());
        s.start(ActivityPlatenumber.class, "platenumber", "川AD12345", "platetypecode", "99");
        System.out.println("GREEN2: " + s.text(R.id.et_platenumber) + " sel " + ((Spinner) s.view(R.id.plate_type)).getSelectedItemPosition() + " toast " + s.toast());
    }
}
