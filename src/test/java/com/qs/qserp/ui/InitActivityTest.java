package com.qs.qserp.ui;

import android.Manifest;

import com.qs.qserp.testing.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InitActivityTest extends AppTest {

    @Test
    public void startUpAsksPermissionsChecksVersionAndRoutesToLoginForm() {
        assertTrue(s.launch() instanceof LoginActivity);
        assertEquals(java.util.Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA), s.asked);
    }
}
