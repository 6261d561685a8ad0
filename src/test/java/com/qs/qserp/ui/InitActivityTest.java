/*
 * Drives the app's start-up through the session s. A plain launch asks four permissions in a fixed
 * order and lands on LoginActivity. A version published with publishVersion is offered in a dialog
 * that carries its release note. Accepting it writes the apk under AppApplication.path as
 * qserp-<version>.apk and hands an install intent outward, and declining goes on to the login
 * form.
 */
package com.qs.qserp.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;

import com.qs.qserp.AppApplication;
import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InitActivityTest extends AppTest {

    @Test
    public void startUpAsksPermissionsChecksVersionAndRoutesToLoginForm() {
        assertTrue(s.launch() instanceof LoginActivity);
        // The list is compared in order, so the permissions must be requested in exactly this
        // sequence.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA), s.asked);
    }

    @Test
    public void newerVersionIsOfferedAndItsApkHandedToTheInstaller() throws Exception {
        byte[] apk = "APK 1.3.9".getBytes(StandardCharsets.UTF_8);
        s.publishVersion("26", false, "修复登录问题", apk);
        s.tapIcon();
        s.waitUntil("update offer", () -> s.dialogText().contains("发现新版本，是否升级？"));
        assertTrue(s.dialogText().contains("修复登录问题"));
        s.dialogButton(DialogInterface.BUTTON_POSITIVE);
        s.waitUntil("installer started", () -> !s.external().isEmpty());
        Intent install = s.external().get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is named after the published version, here 26, and must hold the
        // published bytes unchanged.
        assertArrayEquals(apk, Files.readAllBytes(new File(AppApplication.path, "qserp-26.apk").toPath()));
    }

    @Test
    public void declinedUpdateGoesOnToTheLoginForm() {
        // A one-byte apk is enough, because the offer is declined before any install is checked.
        s.publishVersion("25.1", false, "修复登录问题", new byte[]{1});
        s.tapIcon();
        s.waitUntil("update offer", () -> s.dialogText().contains("发现新版本"));
        s.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        s.waitFor(LoginActivity.class);
    }
}
