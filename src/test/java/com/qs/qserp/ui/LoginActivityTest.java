/*
 * Exercises the login form through the session s. A wrong password comes back as an error on the
 * password field with the form still shown. An empty or one-letter name is stopped by the form
 * with a field error and no dialog. For a blocked account, the activation dialog sends an SMS
 * code, which is read from the robot log after a mark. A wrong code is refused first, and then the
 * real one opens MainActivity.
 */
package com.qs.qserp.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import com.qs.qserp.R;
import com.qs.qserp.testing.AppTest;
import com.qs.qserp.testing.XmppDevice;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

public class LoginActivityTest extends AppTest {

    /**
     * Gives the error text of the EditText with this id, or null when it has none, so a wait can
     * poll for it appearing.
     */
    private String error(int id) {
        CharSequence e = ((EditText) s.view(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void wrongPasswordShowsFieldError() {
        s.launch();
        s.login("zhangsan", "wrong-pass");
        s.waitUntil("password error", () -> error(R.id.password) != null);
        assertEquals(s.current().getString(R.string.error_incorrect_password), error(R.id.password));
        assertTrue(s.view(R.id.login_form).isShown());
    }

    @Test
    public void emptyOrOneLetterNameIsRefusedByTheForm() {
        s.launch();
        s.login("", "zs123456");
        // These errors are asserted straight after the tap with no wait.
        assertEquals(s.current().getString(R.string.error_field_required), error(R.id.email));
        s.login("z", "zs123456");
        assertEquals(s.current().getString(R.string.error_invalid_email), error(R.id.email));
        assertTrue(s.view(R.id.login_form).isShown());
        assertNull(s.dialog());
    }

    @Test
    public void blockedUserActivatesWithTheSmsCode() throws Exception {
        // Activation changes the server's state, so the case is skipped unless the server still
        // reports "block":0 for wangwu; a second run against the same servers would find the
        // account active.
        assumeTrue("wangwu was activated by an earlier run: restart the servers",
                XmppDevice.ask("wangwu", "get-inititems", "").contains("\"block\":0"));
        s.launch();
        s.login("wangwu", "ww123456");
        s.waitUntil("activation dialog", () -> s.dialogText().startsWith("手机号验证"));
        // The mark is taken before Send, so activationCode reads only a code logged after this
        // tap.
        long mark = s.robotLogMark();
        s.click(R.id.btn_send);
        String code = s.activationCode("wangwu", mark);
        s.waitUntil("code sent", () -> s.toasted("验证码已发送至138****0003"));

        // Picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        s.type(R.id.et_code, code.equals("000000") ? "111111" : "000000");
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        s.waitUntil("wrong code refused", () -> s.toasted("验证码错误"));
        assertTrue(s.current() instanceof LoginActivity && s.dialogText().startsWith("手机号验证"));

        s.type(R.id.et_code, code);
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        s.waitFor(MainActivity.class);
        assertTrue(s.toasted("激活成功"));
    }
}
