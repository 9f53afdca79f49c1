package com.zenrimex.cyvabex.webview;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page's link, handed to the app through the bridge, opens as a browser opens it.
 */
@RunWith(AppTestRunner.class)
public class JsBridgeTest {

    @Test
    public void intentLinkOpensTheAppItNamesThroughItsBrowsableEntry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new JsBridge(app).openBrowser("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;"
                + "component=com.example.scanner/.ScanActivity;end");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertEquals("com.example.scanner", started.getPackage());
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }
}
