package com.priterel.cubebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.priterel.cubebox.Activity.IntroActivity;
import com.priterel.cubebox.Activity.NetworkErrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    @Test
    public void unreachableServerOpensTheNetworkErrorPageAndItsRetryReturnsOk() {
        AppRun.port();
        IntroActivity intro = AppRun.start(IntroActivity.class, new Intent());
        ShadowActivity shadow = shadowOf(intro);
        assertTrue(AppRun.until(() -> shadow.peekNextStartedActivityForResult() != null, 15000));
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        assertEquals(NetworkErrorActivity.class.getName(), next.intent.getComponent().getClassName());

        NetworkErrorActivity error = AppRun.start(NetworkErrorActivity.class, next.intent);
        error.findViewById(R.id.btn_retry).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(error).getResultCode());
        assertTrue(error.isFinishing());
    }
}
