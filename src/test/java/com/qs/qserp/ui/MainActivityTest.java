/*
 * Checks what MainActivity shows after login, and the two ways back to the form. The drawer header
 * carries the name with its role, the account and the company, and the first fragment is
 * HomeInspectFragment. A logout from the drawer, or the same account logging in on another device,
 * returns to LoginActivity with a toast and an emptied stored password. After a logout the form
 * keeps the account name.
 */
package com.qs.qserp.ui;

import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.qs.qserp.AppApplication;
import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.ui.vd.HomeInspectFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    /**
     * Reads a TextView by id from the first header view of the navigation drawer.
     */
    private static String header(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }

    @Test
    public void loginShowsUserAndCompanyInDrawerAndTheHomePage() {
        MainActivity main = s.loginAs("zhangsan");
        assertEquals("张三  (店长)", header(main, R.id.tv_name));
        assertEquals("zhangsan", header(main, R.id.tv_account));
        assertEquals("成都顺达汽车维修有限公司", header(main, R.id.tv_info));
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeInspectFragment);
    }

    @Test
    public void logoutReturnsToTheForm() {
        s.loginAs("zhangsan");
        s.drawer(R.id.nav_logout);
        s.waitFor(LoginActivity.class);
        assertTrue(s.toasted("账号退出登录"));
        assertEquals("zhangsan", s.text(R.id.email));
        assertEquals("", AppApplication.getPassword());
    }

    @Test
    public void sameAccountLoggedInElsewhereForcesLogout() {
        s.loginAs("lisi");
        s.otherDevice("lisi");
        s.waitFor(LoginActivity.class);
        assertTrue(s.toasted("账号在其他地方登录"));
        assertEquals("", AppApplication.getPassword());
    }
}
