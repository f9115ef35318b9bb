/*
 * Checks that the shake switch stored through MySharedPreferencesEdit is what BootReceiver acts on
 * at boot. With the switch unset no service starts; with it on, ShakeToChangeWallpaperService
 * starts. The flag lands in the MySharedPreferencesEdit preferences file under ServiceState.
 */
package com.torberio.wallpaper.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torberio.wallpaper.receiver.BootReceiver;
import com.torberio.wallpaper.service.ShakeToChangeWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MySharedPreferencesEditTest {

    @Before
    public void freshInstance() throws Exception {
        // _instance is the static singleton, and nulling it by reflection makes getInstance build
        // a new one over this test's application.
        Field f = MySharedPreferencesEdit.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** SettingView's shake switch and BootReceiver (once data.MySharedPreferencesEdit) share one file. */
    @Test
    public void bootRestartsTheShakeServiceOnlyWhenSwitchedOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing has been stored yet, so the flag reads as off and no service may start.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        MySharedPreferencesEdit.getInstance(app).setServiceState(true);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ShakeToChangeWallpaperService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Reads the raw file with mode 0, which is MODE_PRIVATE, to pin down the file and key
        // names that other code relies on.
        assertEquals(true, app.getSharedPreferences("MySharedPreferencesEdit", 0).getBoolean("ServiceState", false));
    }
}
