package com.torberio.wallpaper;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationComesFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XMApplication);
    }
}
