/*
 * Drives MainActivity under Robolectric through three behaviours: first launch, the
 * clipboard-service switch and the back-button rate dialog. Each test seeds quick_TinyDB flags
 * before setup. Setup reads IS_FIRST_USE to decide whether to open the guide, and IS_SERVICE_ON to
 * decide whether to start ClipBroadService. Each read of the shadow application's started or
 * stopped queue takes that intent off the queue.
 */
package com.dorvanex.rapidsave.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.quick_common.quick_Common;
import com.dorvanex.rapidsave.quick_service.ClipBroadService;
import com.dorvanex.rapidsave.quick_tinyDB.quick_TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsEmptyHistoryAndOpensGuideOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Going through the manifest's launch intent checks that MainActivity is the declared
        // launcher, not just that it can be built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(MainActivity.class, main.getClass());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFirstUse).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rcvImageSave).getVisibility());
        assertEquals(quick_GuideActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The first launch stores IS_FIRST_USE as true, and the second build below reads it.
        assertTrue(new quick_TinyDB(app).getBoolean(quick_Common.IS_FIRST_USE));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Null means no guide opened this time; the first guide intent was already taken off the
        // queue by the check above.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedServiceFlagStartsServiceAndSwitchFollowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        quick_TinyDB tinyDB = new quick_TinyDB(app);
        // Preset so that no guide opens and only the stored service flag is under test.
        tinyDB.putBoolean(quick_Common.IS_FIRST_USE, true);
        tinyDB.putBoolean(quick_Common.IS_SERVICE_ON, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipBroadService.class.getName(), started.getComponent().getClassName());

        // Built from the captured intent so the service runs during the test and can be destroyed
        // afterwards.
        ServiceController<ClipBroadService> service =
                Robolectric.buildService(ClipBroadService.class, started).create().startCommand(0, 1);
        // Reads the switch after a pause and resume, once the screen is back in front.
        Switch toggle = controller.pause().resume().get().findViewById(R.id.switchServiceFirstUse);
        assertTrue(toggle.isChecked());
        // Unchecking clears the stored flag and stops the same component that was started.
        toggle.setChecked(false);
        assertFalse(tinyDB.getBoolean(quick_Common.IS_SERVICE_ON));
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
    }

    @Test
    public void backShowsRateDialogUntilRated() {
        Application app = RuntimeEnvironment.getApplication();
        new quick_TinyDB(app).putBoolean(quick_Common.IS_FIRST_USE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No rating is stored yet, so back opens the dialog instead of finishing.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the click posted to the main looper before the finish is checked.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        // A fresh activity: Rate opens this package's store page and keeps the screen open.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("market://details?id=com.dorvanex.rapidsave",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(main.isFinishing());
        // The rating is remembered across activity instances, so back now finishes at once.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
